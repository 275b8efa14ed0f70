package drive

import android.content.ContentValues
import android.content.IntentSender
import android.util.Log

import com.obvarex.android.mytracks.TrackDatabase

import e.i_2

import java.io.File
import java.util.concurrent.ExecutorService

import y5.e_2
import y5.f_2
import y5.k_2

class DriveCallback(
    val task: DriveExporter,
    val type: Int
) : f_2<Any?>, e_2 {
    override fun onSuccess(result: Any?) {
        when (type) {
            0 -> {
                val driveId = result as String
                if (task.mode == 1) {
                    val lid = task.route!!.lid
                    val values = ContentValues()
                    values.put("driveId", driveId)
                    TrackDatabase.db.update("tRoute", values, f9.d_2.h(lid, "_id="), null)
                }
                if (File(task.cacheDir, task.tempFileName).delete())
                    Log.d("MyTracks", "temp file deleted---")
                else Log.e("MyTracks", "temp file can't be deleted---")
                task.mainHandler.post(ExportRunnable(task, 0))
            }
            2 -> {
                val authorizationResult = result as p4.a_2
                val pendingIntent = authorizationResult.I
                if (pendingIntent != null) {
                    val intentSender: IntentSender = pendingIntent.intentSender
                    task.launcher.a(i_2(intentSender, null, 0, 0))
                } else {
                    Log.i("MyTracks", "Drive Access already granted---")
                    task.initDriveService(authorizationResult)
                }
            }
            3 -> {
                val folderId = result as String?
                task.folderId = folderId
                if (folderId == null) {
                    if (task.driveService != null) {
                        Log.d("MyTracks", "createMyTracksFolder.")
                        val helper = task.driveService!!
                        val service = helper.f as ExecutorService
                        val created = a.a_2.e(ExportResultCallback(helper, 1), service)
                        created.c(k_2.a, DriveCallback(task, 5))
                        created.k(DriveCallback(task, 6))
                    }
                } else task.mainHandler.post(ExportRunnable(task, 0))
            }
            else -> {
                val folderId = result as String?
                task.folderId = folderId
                if (folderId != null) {
                    Log.d("MyTracks", "MyTracksFolder:$folderId")
                    task.mainHandler.post(ExportRunnable(task, 0))
                } else Log.e("MyTracks", "Couldn't create folder-.")
            }
        }
    }

    override fun onFailure(e: Exception) {
        when (type) {
            1 -> {
                Log.e("MyTracks", "Couldn't write to Drive.", e)
                task.reportStatus("Error: unable to write to Drive.")
                task.listener?.onComplete()
            }
            4 -> {
                Log.e("MyTracks", "Couldn't query folder.", e)
                task.reportStatus("Error: unable to query folder on Drive:$e")
                task.listener?.onComplete()
            }
            else -> {
                Log.e("MyTracks", "Couldn't create folder--.", e)
                task.reportStatus("Error: unable to create folder on Drive.")
                task.listener?.onComplete()
            }
        }
    }
}
