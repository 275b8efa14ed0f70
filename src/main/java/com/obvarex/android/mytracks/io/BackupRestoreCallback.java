package com.obvarex.android.mytracks.io;

public final
class BackupRestoreCallback
implements e.b_2
{
    // 0 hands the result to the backup handler, any other value to the restore handler
    public final int mode;
    public final BackupRestoreActivity activity;

    public BackupRestoreCallback(BackupRestoreActivity backupRestoreActivity, int mode) {
        this.mode = mode;
        this.activity = backupRestoreActivity;
    }

    @Override
    public final void f(Object object) {
        switch (this.mode) { default: break;
            case 0: BackupRestoreActivity.onBackupResult(this.activity, (e.a_2)object); return;
            case 1: 
        }
        BackupRestoreActivity.onRestoreResult(this.activity, (e.a_2)object);
    }

}
