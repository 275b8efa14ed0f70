/*
 * Sends a dialog button press to one of two static MainActivity5 handlers, picked by the type
 * fixed at construction: 0 for the location-settings dialog, any other value for confirming
 * removal of all shares.
 */
package com.obvarex.android.mytracks.main;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int type;
    public final MainActivity5 activity;

    public DialogButtonListener(MainActivity5 activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (type) {
            case 0:
                MainActivity5.onLocationSettingsDialogClick(activity, dialogInterface, i);
                break;
            default:
                MainActivity5.onRemoveAllSharesConfirmed(activity, dialogInterface, i);
        }
    }

}
