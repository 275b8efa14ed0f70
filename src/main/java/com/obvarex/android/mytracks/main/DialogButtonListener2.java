/*
 * Dialog button handler that forwards to its owning MyRouteListFragment. Kind 0 calls
 * applySelectAll, and any other kind calls deleteSelectedRoutes. The dialog and the button index
 * are ignored.
 */
package com.obvarex.android.mytracks.main;

import android.content.DialogInterface;

public final class DialogButtonListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final MyRouteListFragment owner;

    public DialogButtonListener2(MyRouteListFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                owner.applySelectAll();
                break;
            default:
                owner.deleteSelectedRoutes();
                break;
        }
    }
}
