/*
 * Stores the selected spinner position in the activity: kind 0 sets speedMarkIndex and any other
 * kind sets distanceMarkIndex. The position is stored unchanged, as an index into the spinner's
 * entries. Clearing the selection changes nothing.
 */
package com.obvarex.android.mytracks;

import android.view.View;
import android.widget.AdapterView;

// The marker-frequency spinners of AddMarkerActivity: kind 0 = speed arrows, 1 = distance marks
public final class AddMarkerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final AddMarkerActivity activity;
    public final int kind;

    public AddMarkerSelectionListener(AddMarkerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 0) {
            activity.speedMarkIndex = position;
        } else {
            activity.distanceMarkIndex = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
