/*
 * Click handler that routes to SaveRouteInfoActivity2 by type, passing the clicked view: 0 edit, 1
 * OK, 2 show-type, and any other value confirm.
 */
package com.obvarex.android.mytracks.main;

import android.view.View;

public final class SaveRouteInfoClickListener2 implements View.OnClickListener {
    public final int type;
    public final SaveRouteInfoActivity2 activity;

    public SaveRouteInfoClickListener2(SaveRouteInfoActivity2 saveRouteInfoActivity2, int i) {
        this.type = i;
        this.activity = saveRouteInfoActivity2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.activity.onEditClick(view);
                return;
            case 1:
                this.activity.onOkClick(view);
                return;
            case 2:
                this.activity.onShowTypeClick(view);
                return;
            // Every value below 0 or above 2 lands here, so a new action needs its own case before
            // this default.
            default:
                this.activity.onConfirmClick(view);
                return;
        }
    }
}
