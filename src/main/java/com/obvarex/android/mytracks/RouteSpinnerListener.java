/*
 * Feeds spinner selections into a LongPressRouteListActivity, with kind choosing the spinner: 0
 * sets the route type, 1 sets the arrow frequency index, and any other value sets the distance
 * mark index.
 */
package com.obvarex.android.mytracks;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public final class RouteSpinnerListener implements AdapterView.OnItemSelectedListener {

    // selects which spinner of the activity this listener serves
    public final int kind;
    public final LongPressRouteListActivity activity;

    public RouteSpinnerListener(LongPressRouteListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    private final void onNothingSelectedAny(AdapterView<?> parent) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch(this.kind) {
            case 0:
                Log.d("MyTracks", "route type selected---");
                // Route types are offset by 10 from the spinner position, so position 2 stores
                // type 12.
                LongPressRouteListActivity.setRouteType(activity, position+10);
                return;
            case 1:
                LongPressRouteListActivity.setArrowFrequencyIndex(activity, position);
                return;
            default:
                // The two index spinners store the raw position unchanged.
                LongPressRouteListActivity.setDistanceMarkIndex(activity, position);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // Clearing the selection leaves the route type as it was, but resets either index to -1.
        switch(this.kind) {
            case 0:
                return;
            case 1:
                LongPressRouteListActivity.setArrowFrequencyIndex(activity, -1);
                break;
            default:
                LongPressRouteListActivity.setDistanceMarkIndex(activity, -1);
        }
    }
}
