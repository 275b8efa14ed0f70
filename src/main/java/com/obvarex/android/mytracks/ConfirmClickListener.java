package com.obvarex.android.mytracks;

import android.content.DialogInterface;

/** OK of FollowSettingsDialogFragment (kind 0): hands the choice, buffer width and alarm distance to the host screen. */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final FollowSettingsDialogFragment dialog;
    public final int kind;

    public ConfirmClickListener(FollowSettingsDialogFragment dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.listener.onRouteFollowingConfirmed(dialog.isFollowing, dialog.bufferWidth, dialog.alarmDistance);
    }
}
