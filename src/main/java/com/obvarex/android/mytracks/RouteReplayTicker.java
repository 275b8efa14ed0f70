/*
 * Self-rescheduling replay step posted on the activity's mHandler, showing one photo every 1600
 * ms. Type 0 shows photos along the route while shouldShowPhoto agrees, then switches the view
 * animator to child 1 and sends message 133. Any other type shows the remaining end photos and
 * then ends and resets the replay. The runnable reads and advances the activity's current photo
 * index, so it shares that counter with the activity.
 */
package com.obvarex.android.mytracks;

public final class RouteReplayTicker implements Runnable {
    public final RouteReplayActivity activity;
    public final int actionType;

    public RouteReplayTicker(RouteReplayActivity a, int type) {
        actionType = type;
        activity = a;
    }

    @Override
    public void run() {
        switch (actionType) {
            case 0:
                if (activity.shouldShowPhoto(activity.getCurrentPhotoIndex(), activity.getCurrentLocation(), activity.getNextLocationIndex())) {
                    activity.showPhotoAndMarkerAt(activity.getCurrentPhotoIndex());
                    // The index is advanced before the bound check; with 3 photos, showing index 2
                    // moves it to 3, and 3 < 3 fails, which ends the loop.
                    activity.setCurrentPhotoIndex(activity.getCurrentPhotoIndex() + 1);
                    if (activity.getCurrentPhotoIndex() < activity.getPhotoSize()) {
                        activity.mHandler.postDelayed(this, 1600);
                    } else {// photo finished
                        // removeCallbacks drops any still-queued copy of this runnable so the loop
                        // cannot run again.
                        activity.mHandler.removeCallbacks(this);
                        activity.getViewAnimator().setDisplayedChild(1);
                        activity.mHandler.sendEmptyMessageDelayed(133, 1600);
                    }
                } else {
                    activity.mHandler.removeCallbacks(this);
                    activity.getViewAnimator().setDisplayedChild(1);
                    // With no photo due, the replay resumes after the normal step delay rather
                    // than the 1600 ms photo delay.
                    activity.mHandler.sendEmptyMessageDelayed(133, activity.getDelayOfEachStep());
                }
                break;
            default:
                if (activity.getCurrentPhotoIndex() < activity.getPhotoSize()) {
                    activity.showPhotoAndMarkerAt(activity.getCurrentPhotoIndex());
                    activity.setCurrentPhotoIndex(activity.getCurrentPhotoIndex() + 1);
                    activity.mHandler.postDelayed(this, 1600);
                } else {// photo finished
                    activity.mHandler.removeCallbacks(this);
                    // The replay is ended and reset before the view animator is switched back to
                    // child 1.
                    activity.endReplayAndReset();
                    activity.getViewAnimator().setDisplayedChild(1);
                }

        }
    }
}
