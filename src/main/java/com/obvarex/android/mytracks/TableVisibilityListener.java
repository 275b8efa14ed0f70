package com.obvarex.android.mytracks;

import android.view.View;
import android.widget.CompoundButton;

/** The route-following checkbox of FollowSettingsDialogFragment: keeps its choice and shows the buffer and alarm fields while it is on. */
public final class TableVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    public final FollowSettingsDialogFragment dialog;
    public final View table;

    public TableVisibilityListener(FollowSettingsDialogFragment dialog, View table) {
        this.dialog = dialog;
        this.table = table;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.isFollowing = isChecked;
        table.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
