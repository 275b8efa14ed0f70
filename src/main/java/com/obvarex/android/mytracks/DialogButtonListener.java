/*
 * Routes a dialog button click by an action code fixed at construction. Codes 1, 2 and 4 forward
 * the click and button index to static handlers on other screens. Code 3 calls an empty private
 * helper, so nothing happens. Code 0, codes 5 to 12 and any unlisted value simply dismiss the
 * dialog.
 */
package com.obvarex.android.mytracks;

import android.content.DialogInterface;

import com.obvarex.android.mytracks.io.BackupRestoreActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * Read on every click to pick the branch; being final, one listener always performs the same
     * action.
     */
    public final int buttonAction;

    public DialogButtonListener(int dialogButtonAction) {
        buttonAction = dialogButtonAction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (buttonAction) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                ImportedRouteDetailActivity.onImportDialogClick(dialog, which);
                break;
            case 2:
                RoutePhotoActivity2.onPhotoDialogClick(dialog, which);
                break;
            case 3:
                // ignoreClick has an empty body, so code 3 neither dismisses the dialog nor
                // forwards the click.
                ignoreClick(dialog, which);
                break;
            case 4:
                // Code 4 passes the click to the backup/restore screen's static handler, together
                // with the button index.
                BackupRestoreActivity.ignoreDialogClick(dialog, which);
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
                break;
            case 8:
                dialog.dismiss();
                break;
            case 9:
                dialog.dismiss();
                break;
            case 10:
                dialog.dismiss();
                break;
            case 11:
                dialog.dismiss();
                break;
            case 12:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
        }
    }

    private void ignoreClick(DialogInterface dialogInterface, int index) {

    }
}
