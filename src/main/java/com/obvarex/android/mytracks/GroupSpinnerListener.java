/*
 * Relays spinner selections to a MarkerShareActivity through its static accessors. Choosing a row
 * stores that row's group id and enables the share button. Losing the selection stores -1 and
 * disables it.
 */
package com.obvarex.android.mytracks;

import android.view.View;
import android.widget.AdapterView;

// The group chosen on the marker share screen: its id is kept and sharing is allowed
public final class GroupSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final MarkerShareActivity activity;

    public GroupSpinnerListener(MarkerShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes getListGroup directly, so that list must hold the spinner rows in the
        // same order.
        MarkerShareActivity.setSelectedGroupId(activity, MarkerShareActivity.getListGroup(activity).get(position).getSgid());
        MarkerShareActivity.getBtnShare(activity).setEnabled(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        MarkerShareActivity.setSelectedGroupId(activity, -1L);
        MarkerShareActivity.getBtnShare(activity).setEnabled(false);
    }
}
