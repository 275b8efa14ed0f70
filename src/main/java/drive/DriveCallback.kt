/*
 * Routes the outcome of each Drive export step through one listener whose integer type picks the
 * branch. On success, type 0 finishes an upload, 2 handles authorization, 3 a folder lookup and
 * other types a folder creation. Successes continue the chain by starting the next background task
 * with a new DriveCallback, launching the consent screen, or posting ExportRunnable to the
 * exporter's main handler. Every failure stops the helper's executor, reports an error and
 * completes the listener.
 */
package drive

import android.content.ContentValues
import android.util.Log

import androidx.activity.result.IntentSenderRequest

import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.obvarex.android.mytracks.TrackDatabase

import java.io.File

class DriveCallback(
    val task: DriveExporter,
    val type: Int
) : OnSuccessListener<Any?>, OnFailureListener {
    override fun onSuccess(result: Any?) {
        when (type) {
            0 -> {
                val driveId = result as String
                // Only mode 1 records the upload, storing the Drive id on the tRoute row whose _id
                // is the route's lid, so route must be set in that mode.
                if (task.mode == 1) {
                    val lid = task.route!!.lid
                    val values = ContentValues()
                    values.put("driveId", driveId)
                    TrackDatabase.database.update("tRoute", values, "_id=?", arrayOf(lid.toString()))
                }
                // The temp upload file is removed in every mode, and a failed delete is only
                // logged.
                if (File(task.cacheDir, task.tempFileName).delete())
                    Log.d("MyTracks", "temp file deleted---")
                else Log.e("MyTracks", "temp file can't be deleted---")
                task.mainHandler.post(ExportRunnable(task, 0))
            }
            2 -> {
                val authorizationResult = result as AuthorizationResult
                val pendingIntent = authorizationResult.pendingIntent
                // A resolution means the user still has to grant the Drive scope, so the consent
                // screen is launched; otherwise the Drive client is built at once.
                if (authorizationResult.hasResolution() && pendingIntent != null) {
                    task.launcher.launch(IntentSenderRequest.Builder(pendingIntent.intentSender).build())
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
                        // Creation runs on the helper's executor, and its success returns as type
                        // 5 to the else branch and its failure as type 6.
                        val created = Tasks.call(helper.executor, ExportResultCallback(helper, 1))
                        created.addOnSuccessListener(TaskExecutors.MAIN_THREAD, DriveCallback(task, 5))
                        created.addOnFailureListener(DriveCallback(task, 6))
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
        // driveService is null until authorization succeeds, so the safe calls let an
        // authorization failure through; otherwise the helper's executor stops before the error is
        // reported.
        task.driveService?.executor?.shutdown()
        when (type) {
            1 -> {
                Log.e("MyTracks", "Couldn't write to Drive.", e)
                task.reportStatus("Error: unable to write to Drive.")
                task.listener?.onComplete()
            }
            2 -> {
                Log.e("MyTracks", "Couldn't authorize Drive access.", e)
                task.reportStatus("Error: no access to Google Drive.")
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
