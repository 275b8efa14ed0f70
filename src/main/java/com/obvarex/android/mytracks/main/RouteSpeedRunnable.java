/*
 * Reloads FragmentMap's route distance from TrackDatabase for the span from the route start to the
 * given time, and derives the average speed from it. It then posts a SaveRouteRunnable carrying
 * the save flag to the fragment's UI handler.
 */
package com.obvarex.android.mytracks.main;

import android.net.Uri;
import android.os.Handler;

import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

public final class RouteSpeedRunnable implements Runnable {
    public final FragmentMap map;
    public final long time;
    public final boolean save;

    public RouteSpeedRunnable(FragmentMap fragmentMap, long time, boolean save) {
        this.map = fragmentMap;
        this.time = time;
        this.save = save;
    }

    @Override
    public final void run() {
        FragmentMap fragmentMap = this.map;
        long beginTime = fragmentMap.mainActivity.lRouteBeginTime;
        float maxSpeed = fragmentMap.maxSpeed;
        Uri uri = TrackUtils.externalImagesUri;
        int speedLimit = 0;
        // The limit is max speed plus 50% below 8 or plus 20% from 8 up, truncated: 5.0 gives 7
        // and 10.0 gives 12. At or below 0.1 it stays 0.
        if (maxSpeed > 0.1f) {
            speedLimit = (int) ((maxSpeed * (maxSpeed < 8.0f ? 1.5d : 1.2d)));
        }
        float[] distanceAndMaxSpeed = TrackDatabase.getDistanceAndMaxSpeed(speedLimit, beginTime, this.time);
        fragmentMap.routeDistance = distanceAndMaxSpeed[0];
        fragmentMap.stopDistance = distanceAndMaxSpeed[0];
        fragmentMap.averageSpeed = (fragmentMap.routeDistance * 3600.0f) / fragmentMap.routeDuration;
        Handler handler = fragmentMap.uiHandler;
        // Without a UI handler, the new values stay on the fragment and no save step follows.
        if (handler == null) {
            return;
        }
        handler.post(new SaveRouteRunnable(fragmentMap, this.save));
    }
}
