/*
 * Dialog click listener that forwards the dialog and the clicked button index to the static
 * confirm-backup or confirm-restore handler on BackupRestoreActivity, chosen by the mode given at
 * construction.
 */
package com.obvarex.android.mytracks.io;

import android.content.DialogInterface;

public final
class BackupRestoreClickListener
implements DialogInterface.OnClickListener
{
    // 0 runs the backup handler, any other value the restore handler
    public final int mode;
    public final BackupRestoreActivity activity;

    public BackupRestoreClickListener(BackupRestoreActivity backupRestoreActivity, int mode) {
        this.mode = mode;
        this.activity = backupRestoreActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Case 0 returns after the backup handler; case 1 and default both leave the switch and
        // reach the restore call below.
        switch (this.mode) { default: break;
            case 0: BackupRestoreActivity.onConfirmBackupClick(this.activity, dialogInterface, which); return;
            case 1: 
        }
        BackupRestoreActivity.onConfirmRestoreClick(this.activity, dialogInterface, which);
    }

}
