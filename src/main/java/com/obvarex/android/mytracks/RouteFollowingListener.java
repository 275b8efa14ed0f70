/*
 * Receives the route-following choice together with the alert distance and buffer width.
 */
package com.obvarex.android.mytracks;

public interface RouteFollowingListener {
    void onRouteFollowingConfirmed(boolean startFollowing, int followAlertDistance, int followBufferWidth);
}
