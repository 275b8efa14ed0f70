/*
 * Sends clicks to one of four static handlers of AddMarkerActivity, picked by kind: 0 handles the
 * marker button, 1 removes a marker, 2 shows the frequency panel, and any other value cancels.
 */
package com.obvarex.android.mytracks;

import android.view.View;

public final class MarkerClickListener implements View.OnClickListener {

    // selects which click handler of the activity this listener forwards to
    public final int kind;
    public final AddMarkerActivity activity;

    public MarkerClickListener(AddMarkerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(this.kind) {
            case 0:
                AddMarkerActivity.onMarkerButtonClick(activity, view);
                return;
            case 1:
                AddMarkerActivity.removeMarker(activity, view);
                return;
            case 2:
                AddMarkerActivity.showFrequencyPanel(activity, view);
                return;
            // Any kind outside 0 to 2, negative values included, lands here.
            default:
                AddMarkerActivity.cancelMarker(activity, view);
        }
    }
}
