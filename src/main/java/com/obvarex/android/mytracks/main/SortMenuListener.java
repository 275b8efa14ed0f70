/*
 * Re-sorts the marker list from a popup menu. The chosen item is mapped to a sort code from 1 to
 * 6, and markers are reloaded from TrackDatabase in that order. The list view then gets a fresh
 * adapter, and the current filter is applied again.
 */
package com.obvarex.android.mytracks.main;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;

public final class SortMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final FragmentMarkerList markerList;

    public SortMenuListener(FragmentMarkerList markerList) {
        this.markerList = markerList;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int sortOrder;
        if (item.getItemId() == R.id.action_sortby_time_asc) {
            sortOrder = 1;
        } else if (item.getItemId() == R.id.action_sortby_time_desc) {
            sortOrder = 2;
        } else if (item.getItemId() == R.id.action_sortby_selected_top) {
            sortOrder = 3;
        } else if (item.getItemId() == R.id.action_sortby_selected_below) {
            sortOrder = 4;
        } else if (item.getItemId() == R.id.action_sortby_title_asc) {
            sortOrder = 5;
        } else {
            // An item outside the six sort entries returns false so the click is left unhandled
            // here.
            if (item.getItemId() != R.id.action_sortby_title_desc) {
                return false;
            }

            sortOrder = 6;
        }

        FragmentMarkerList fragment = this.markerList;
        long now = System.currentTimeMillis();
        // The query gets 0 and the current time as its two bounds.
        fragment.markers = TrackDatabase.getSortedMarkers(sortOrder, 0L, now);
        // A new adapter is built around the reloaded list instead of updating the old one, keeping
        // the fragment's thumbnail and checkbox handlers.
        fragment.adapter = new MarkerListAdapter(fragment.requireContext(), fragment.markers, fragment.thumbnailClickListener, fragment.markerCallback);
        fragment.markerListView.setAdapter(fragment.adapter);
        // Filtering runs after the new adapter is attached, so it applies to the fresh list.
        fragment.filterMarkers();
        return true;
    }
}
