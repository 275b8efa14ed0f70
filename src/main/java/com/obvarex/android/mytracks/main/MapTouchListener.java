/*
 * Touch handler with two modes chosen by type. Mode 0 lets the user drag the touched view inside
 * its FrameLayout parent by shifting its margins. Any other mode only passes each event to a
 * GestureDetector.
 */
package com.obvarex.android.mytracks.main;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class MapTouchListener implements View.OnTouchListener {
    public final int type;
    public final Object target;

    public MapTouchListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.type) {
            case 0:
                final FragmentMap fragmentMap = (FragmentMap) this.target;
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                int action = motionEvent.getAction();
                // ACTION_DOWN (0) records the touch point in the fragment's two int fields;
                // ACTION_MOVE (2) shifts the view by the offset from that point.
                if (action == 0) {
                    fragmentMap.pendingZoomLevel = x;
                    fragmentMap.pendingMapType = y;
                } else if (action == 2) {
                    int x2 = x - fragmentMap.pendingZoomLevel;
                    int y2 = y - fragmentMap.pendingMapType;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    // New params keep the width and height and reset the right and bottom margins
                    // to 0. Example: down at (30,30), move at (40,25), margins 40,60 become 50,55.
                    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
                    layoutParams2.setMargins(layoutParams.leftMargin + x2, layoutParams.topMargin + y2, 0, 0);
                    view.setLayoutParams(layoutParams2);
                }
                return true;
            default:
                ((GestureDetector) this.target).onTouchEvent(motionEvent);
                // Returning false lets the view's own handling still run after the detector.
                return false;
        }
    }
}
