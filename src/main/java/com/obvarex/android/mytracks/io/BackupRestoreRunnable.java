/*
 * Runs one of four static BackupRestoreActivity callbacks, chosen by the kind code fixed at
 * construction, so one Runnable class can be posted for each backup or restore step.
 */
package com.obvarex.android.mytracks.io;

public final class BackupRestoreRunnable implements Runnable {
    public final int kind;
    public final BackupRestoreActivity activity;

    public BackupRestoreRunnable(BackupRestoreActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BackupRestoreActivity.copyRestoredData(this.activity);
                return;
            case 1:
                BackupRestoreActivity.onRestoreTaskFinished(this.activity);
                return;
            case 2:
                BackupRestoreActivity.onBackupTaskFinished(this.activity);
                return;
            // Any code other than 0, 1 or 2, such as 3 or -1, runs the backup copy.
            default:
                BackupRestoreActivity.copyBackupData(this.activity);
                return;
        }
    }
}
