/*
 * Sends child-row clicks of an expandable list to HelpActivity's handler when kind is 0. Any other
 * kind returns false, which reports the click as not handled.
 */
package com.obvarex.android.mytracks;

import android.view.View;
import android.widget.ExpandableListView;

public final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final int kind;

    public ChildClickListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
        switch (this.kind) {
            case 0:
                return HelpActivity.onChildClick(parent, v, groupPosition, childPosition, id);
            default:
                return false;
        }
    }

}
