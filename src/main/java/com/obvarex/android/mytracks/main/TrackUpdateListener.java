package com.obvarex.android.mytracks.main;

/**
 * Callback taking a long value and a flag, shaped like RouteUpdateListener.
 */
public interface TrackUpdateListener {
    void onUpdate(long value, boolean flag);
}
