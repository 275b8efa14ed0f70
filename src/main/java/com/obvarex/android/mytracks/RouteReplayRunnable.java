/*
 * Runnable that runs one replay step on a RouteReplayActivity, fixed by actionType. 0 shows photos
 * during the route, 1 shows photos at its end, and any other value starts dynamic replay.
 */
package com.obvarex.android.mytracks;

public final class RouteReplayRunnable implements Runnable {
    public final RouteReplayActivity activity;
    public final int actionType;

    public RouteReplayRunnable(RouteReplayActivity a, int type) {
        actionType = type;
        activity = a;
    }

    @Override
    public void run() {
        switch (actionType) {
            case 0:
                activity.showPhotosDuringRoute();
                break;
            case 1:
                activity.showPhotosAtRouteEnd();
                break;
            default:
                activity.startReplayDynamically();
                break;
        }
    }
}
