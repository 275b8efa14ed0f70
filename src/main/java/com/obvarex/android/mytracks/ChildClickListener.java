package com.obvarex.android.mytracks;

import android.view.View;
import android.widget.ExpandableListView;

public final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final int kind;

    public ChildClickListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onChildClick(final ExpandableListView parent, final View u, final int i, final int i_0, final long j) {
        switch (this.kind) {
            case 0:
                return HelpActivity.onChildClick(parent, u, i, i_0, j);
            default:
                return false;
        }
    }

}
