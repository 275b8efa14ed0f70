/*
 * Runs a Drive export as a chain of steps, each step a new ExportRunnable with its own type. The
 * steps share state through the DriveExporter task: route, tempFileName, folderId and the format
 * held in driveAccount. Step 0 picks the next route, names its temporary file and hands step 1 to
 * task.executor. Step 1 writes the route into cacheDir in that format and posts step 2 to the main
 * handler. Step 2 uploads the file on the helper's executor and passes the result to
 * DriveCallback. The chain ends in step 0 once no route is left.
 */
package drive

import android.util.Log
import app.geometry.XmlUtils
import app.kmz.KmzExporter
import app.misc.KmlExporter
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.obvarex.android.mytracks.MyApplication
import com.obvarex.android.mytracks.bean.MyRouteBean
import csv.CsvExporter
import export.GpxExporter
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The steps of a Drive export, one route after another: 0 picks the next route (main thread),
 * 1 writes it to a temporary file (io executor), 2 uploads that file into the app's folder.
 */
class ExportRunnable(
    val task: DriveExporter,
    val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val routes = task.track!!
                // Resumes after the last exported route: null starts at 0, otherwise the index is
                // indexOf + 1. When routes has more than one entry, unselected routes are skipped,
                // while a single route goes regardless of its flag. For example, with A, B
                // (unselected) and C after A, the index moves from 1 to 2.
                var index = if (task.route == null) 0 else routes.indexOf(task.route) + 1
                // from a list, only the selected routes go
                while (index < routes.size && routes.size > 1 && !(routes[index] as MyRouteBean).selected) index++
                if (index >= routes.size) {
                    // Past the end: the event is logged, done is reported, the helper's executor
                    // is shut down so it takes no further Drive calls, and the listener is told
                    // the export is complete.
                    MyApplication.logEvent("ExportMRToDriveEnd")
                    task.reportStatus("Google Drive: done.")
                    task.driveService?.executor?.shutdown()
                    task.listener?.onComplete()
                    return
                }
                val route = routes[index] as MyRouteBean
                task.route = route
                // Locale.US keeps the stamp's digits ASCII, and the default time zone applies.
                // Name, stamp and format combine as, for example, Walk_ plus fourteen digits plus
                // .gpx.
                val time = SimpleDateFormat("_yyyyMMddHHmmss", Locale.US).format(Date(route.beginTime))
                task.tempFileName = XmlUtils.toTrackName(route.routeName) + time + "." + task.driveAccount
                task.reportStatus(task.tempFileName)
                task.executor.execute(ExportRunnable(task, 1))
            }
            1 -> {
                val context = task.context
                val db = task.database
                val route = task.route!!
                // This stream is closed in finally whatever the writer did. A second close after a
                // writer has closed it is harmless for a FileOutputStream.
                val outputStream = FileOutputStream(File(task.cacheDir, task.tempFileName!!))
                try {
                    when (task.driveAccount) {
                        "kml" -> {
                            val exportTask = KmlExporter(context, db, route, task.mode, outputStream, task.tempFileName, task.listener)
                            exportTask.writeKml()
                            // Closing the writer flushes the KML into the file before the upload
                            // and also closes outputStream.
                            exportTask.writer?.let {
                                it.close()
                                exportTask.writer = null
                            }
                        }
                        "kmz" -> KmzExporter(context, db, route, task.mode, outputStream, task.listener).let { it.writeKmz(); check(!it.failed) { "KMZ not written" } }
                        "csv" -> {
                            val csvTask = CsvExporter(context, db, route, task.mode, outputStream, task.tempFileName, task.listener)
                            csvTask.writeCsv()
                            // Closing the writer flushes the CSV into the file before the upload,
                            // because writeCsv leaves it open.
                            csvTask.writer?.let {
                                it.close()
                                csvTask.writer = null
                            }
                        }
                        else -> {
                            // writeGpx reads the static fileName for its progress lines, so it has
                            // to be set before the call.
                            GpxExporter.fileName = task.tempFileName
                            GpxExporter.writeGpx(context, db, route, task.mode, outputStream, task.listener)
                        }
                    }
                } catch (e: RuntimeException) {
                    // Any RuntimeException from a writer, including the failed check after KMZ, is
                    // handed to DriveCallback on the main thread. The return then skips the
                    // upload.
                    Log.e("MyTracks", "Couldn't write the file for Drive.", e)
                    task.mainHandler.post { DriveCallback(task, 1).onFailure(e) }
                    return
                } finally {
                    outputStream.close()
                }
                // Reached only after the write and close succeeded. Step 2 then runs on the main
                // thread.
                task.mainHandler.post(ExportRunnable(task, 2))
            }
            else -> {
                val helper = task.driveService!!
                val mimeType = when (task.driveAccount) {
                    "kml" -> "application/vnd.google-earth.kml+xml"
                    "kmz" -> "application/vnd.google-earth.kmz"
                    "csv" -> "text/csv"
                    else -> "application/gpx+xml"
                }
                val file = File(task.cacheDir, task.tempFileName!!)
                // The upload runs on the helper's single thread, and task.folderId must already
                // hold the folder's id.
                val upload = Tasks.call(helper.executor, ExportResultCallback(helper, 2, task.folderId, file, mimeType))
                // Success is delivered on the main thread to DriveCallback type 0, and failure
                // goes to type 1.
                upload.addOnSuccessListener(TaskExecutors.MAIN_THREAD, DriveCallback(task, 0))
                upload.addOnFailureListener(DriveCallback(task, 1))
            }
        }
    }
}
