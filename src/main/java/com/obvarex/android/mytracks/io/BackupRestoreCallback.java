/*
 * Receives an activity result and passes it, together with the stored activity, to a static
 * handler on BackupRestoreActivity; the mode fixed at construction picks backup or restore.
 */
package com.obvarex.android.mytracks.io;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final
class BackupRestoreCallback
implements ActivityResultCallback<ActivityResult>
{
    // 0 hands the result to the backup handler, any other value to the restore handler
    public final int mode;
    public final BackupRestoreActivity activity;

    public BackupRestoreCallback(BackupRestoreActivity backupRestoreActivity, int mode) {
        this.mode = mode;
        this.activity = backupRestoreActivity;
    }

    @Override
    public final void onActivityResult(ActivityResult object) {
        // Only case 0 returns inside the switch; case 1 is empty and leaves the switch just as
        // default does, so the restore call below is reached.
        switch (this.mode) { default: break;
            case 0: BackupRestoreActivity.onBackupResult(this.activity, object); return;
            case 1: 
        }
        BackupRestoreActivity.onRestoreResult(this.activity, object);
    }

}
