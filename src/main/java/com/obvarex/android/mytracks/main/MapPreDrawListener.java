/*
 * Records the map frame's measured size once per arming. While cameraMoving is false, it copies
 * height and width into the fragment and into the overlay manager if one exists, then sets the
 * flag so later passes skip. MapEventObserver re-arms it by clearing the flag.
 */
package com.obvarex.android.mytracks.main;

import android.view.ViewTreeObserver;

import android.util.Log;

public final class MapPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final FragmentMap map;

    public MapPreDrawListener(FragmentMap map) {
        this.map = map;
    }

    @Override
    public final boolean onPreDraw() {
        if (!map.cameraMoving) {
            map.mapHeightPadding = map.mapFrame.getMeasuredHeight();
            map.mapWidthPadding = map.mapFrame.getMeasuredWidth();
            map.cameraMoving = true;
            if (map.overlayManager != null) {
                map.overlayManager.mapHeight = map.mapHeightPadding;
                map.overlayManager.mapWidth = map.mapWidthPadding;
            }
            StringBuilder sb = new StringBuilder("Measure map:H");
            sb.append(map.mapHeightPadding);
            sb.append(",W");
            sb.append(map.mapWidthPadding);
            Log.d("MyTracks", sb.toString());
        }
        // Returning true lets the current draw pass go ahead.
        return true;
    }
}
