package com.obvarex.android.mytracks.main;

import android.view.ViewTreeObserver;

import logging.LogHelper;

public final class MapPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final FragmentMap map;

    public MapPreDrawListener(FragmentMap map) {
        this.map = map;
    }

    @Override
    public final boolean onPreDraw() {
        FragmentMap map = this.map;
        if (!map.cameraMoving) {
            map.mapHeightPadding = map.mapFrame.getMeasuredHeight();
            map.mapWidthPadding = map.mapFrame.getMeasuredWidth();
            map.cameraMoving = true;
            StringBuilder sb = new StringBuilder("Measure map:H");
            sb.append(map.mapHeightPadding);
            sb.append(",W");
            LogHelper.appendAndDebug(map.mapWidthPadding,"MyTracks", sb);
        }
        return true;
    }
}
