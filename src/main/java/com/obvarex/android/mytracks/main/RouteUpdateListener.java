/*
 * Single-method callback receiving a long value and a boolean flag.
 */
package com.obvarex.android.mytracks.main;

public interface RouteUpdateListener {
    void onUpdate(long value, boolean flag);
}
