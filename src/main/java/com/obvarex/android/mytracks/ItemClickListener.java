/*
 * Sends list item clicks to the static click handler of one of four route-photo or statistics
 * activities, chosen by kind.
 */
package com.obvarex.android.mytracks;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final MyAppCompatActivity activity;

    public ItemClickListener(final MyAppCompatActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View u, final int i, final long j) {
        // The stored activity is cast to the class that matches the kind, so a mismatch throws
        // ClassCastException when the item is clicked. Any kind other than 0, 1 or 2 goes to
        // StatActivity3.
        switch (this.kind) {
            case 0:
                RoutePhotoActivity2.onListItemClick((RoutePhotoActivity2) this.activity, (AdapterView<?>) adapterView, u, i, j);
                break;
            case 1:
                RoutePhotoActivity3.onListItemClick((RoutePhotoActivity3) this.activity, (AdapterView<?>) adapterView, u, i, j);
                break;
            case 2:
                StatActivity2.onListItemClick((StatActivity2) this.activity, (AdapterView<?>) adapterView, u, i, j);
                break;
            default:
                StatActivity3.onListItemClick((StatActivity3) this.activity,(AdapterView<?>)adapterView,u,i,j);
                break;
        }
    }

}
