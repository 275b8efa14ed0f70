/*
 * Deferred task that hands a position, captured at construction, to the static backup-result or
 * restore-result display method on BackupRestoreActivity, picked by mode.
 */
package com.obvarex.android.mytracks.io;

public final
class BackupRestoreRunnable2
implements Runnable
{
    // 0 runs the backup handler, any other value the restore handler
    public final int mode;
    public final BackupRestoreActivity activity;
    public final int position;

    public BackupRestoreRunnable2(BackupRestoreActivity backupRestoreActivity, int position, int mode) {
        this.mode = mode;
        this.activity = backupRestoreActivity;
        this.position = position;
    }

    @Override
    public final void run() {
        // Only mode 0 returns inside the switch; every other value falls through to the restore
        // call.
        switch (this.mode) { default: break;
            case 0: BackupRestoreActivity.showBackupResult(this.activity, this.position); return;
            case 1: 
        }
        BackupRestoreActivity.showRestoreResult(this.activity, this.position);
    }

}
