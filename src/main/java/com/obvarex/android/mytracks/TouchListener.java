/*
 * Sends touch events on by kind. Kinds 0 and 1 go to the touch handlers of the two route photo
 * activities. Any other kind treats the target as f7.k_2 and calls its t() on each finger release,
 * while it keeps the flag m and the time o of the last release in that object.
 */
package com.obvarex.android.mytracks;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class TouchListener implements View.OnTouchListener {

    public final int kind;

    public final Object target;
    public TouchListener(final Object target, final int i) {
        this.kind = i;
        this.target = target;
    }
    @Override
    public final boolean onTouch(final View u, final MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return RoutePhotoActivity2.onViewTouch((RoutePhotoActivity2) this.target, u, motionEvent);

            case 1:
                return RoutePhotoActivity3.onViewTouch((RoutePhotoActivity3) this.target, u, motionEvent);
            default:
                final f7.k_2 tapTarget = (f7.k_2) this.target;
                // Action 1 is ACTION_UP; releases more than 300 ms apart clear the flag first.
                if (motionEvent.getAction() != 1) {
                    return false;
                }
                // A negative elapsed time is treated like a long gap. For example, releases at
                // 1000 and 1250 ms leave m true when t() runs, but releases at 1000 and 1400 ms
                // clear m first. After t(), m is set back to true either way.
                final long uptimeMillis = SystemClock.uptimeMillis() - tapTarget.o;
                if (uptimeMillis < 0 || uptimeMillis > 300) {
                    tapTarget.m = false;
                }
                tapTarget.t();
                tapTarget.m = true;
                tapTarget.o = SystemClock.uptimeMillis();
                break;
        }
        // The default branch also returns false, so the touch is not consumed.
        return false;
    }

}
