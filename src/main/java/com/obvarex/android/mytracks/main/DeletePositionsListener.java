/*
 * Deletes the current route's stored positions that fall inside a map rectangle when a dialog
 * button is pressed, then reports how many went and redraws the route. The fragment supplies the
 * activity, whose route start time limits the delete.
 */
package com.obvarex.android.mytracks.main;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.R;

public final class DeletePositionsListener implements DialogInterface.OnClickListener {

    public final FragmentMap fragment;
    public final LatLng start;
    public final LatLng end;

    public DeletePositionsListener(FragmentMap fragment, LatLng startLatLng, LatLng endLatLng) {
        this.fragment = fragment;
        this.start = startLatLng;
        this.end = endLatLng;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity5 activity = fragment.mainActivity;
        if (activity == null) return;
        long lRouteBeginTime = activity.lRouteBeginTime;
        int number;
        // A start time of 1000 ms or less counts as no route, so -1 stands in and the failure
        // message shows. Matching is strict: start must be the north-west corner and end the
        // south-east, or no row fits.
        if (lRouteBeginTime > 1000L) {
            String where = " positionTime >= " + lRouteBeginTime + " and lat < " + start.latitude
                    + " and lat > " + end.latitude + " and lng > " + start.longitude + " and lng < " + end.longitude;
            number = TrackDatabase.database.delete("tPosition", where, null);
        } else {
            number = -1;
        }
        // Zero deleted rows also takes the failure branch.
        if (number > 0) {
            fragment.showSnackBar(fragment.getString(R.string.msg_positions_deleted, number));
            fragment.drawCurrentRoute(false);
            fragment.updateRouteTimer();
        } else {
            fragment.showSnackBar(fragment.getString(R.string.msg_positions_delete_failed));
        }
    }
}
