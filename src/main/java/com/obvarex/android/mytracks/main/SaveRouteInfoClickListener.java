/*
 * Click handler forwarding to SaveRouteInfoActivity: type 0 calls onCancelClick and any other type
 * calls onOkClick, passing the clicked view.
 */
package com.obvarex.android.mytracks.main;

import android.view.View;

public final class SaveRouteInfoClickListener implements View.OnClickListener {
    public final int type;
    public final SaveRouteInfoActivity activity;

    public SaveRouteInfoClickListener(SaveRouteInfoActivity saveRouteInfoActivity, int i) {
        this.type = i;
        this.activity = saveRouteInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.activity.onCancelClick(view);
                return;
            // Any value other than 0, not only 1, reaches the OK handler.
            default:
                this.activity.onOkClick(view);
                return;
        }
    }
}
