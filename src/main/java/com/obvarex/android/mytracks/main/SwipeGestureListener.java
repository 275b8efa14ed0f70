/*
 * Gesture callback for the map that slides the side panel in on a leftward fling and otherwise
 * does nothing.
 */
package com.obvarex.android.mytracks.main;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detects a left swipe on the map and slides in the side panel.
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
    public final FragmentMap map;
    
    public SwipeGestureListener(FragmentMap map)
    {
        this.map = map;
    }
    
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        try
        {
            // A left swipe means the finger moved more than 120 px leftwards with horizontal speed
            // above 200 px/s; for example, from x 500 to x 350 is 150 px.
            boolean isSwipeLeft = event1 != null && event2 != null && event1
                    .getX() - event2.getX() > 120 && Math.abs(velocityX) > 200;
            if (isSwipeLeft)
            {
                Log.d("MyTracks", "main:setting Swipe" + (isSwipeLeft ? " left" : "") + "---");
                map.slideInView(map.sidePanel);
            }
        }
        catch (Exception ex)
        {
            Log.e("MyTracks", "Exception:isSwipeLeft", ex);
        }
        // Returns false, so the fling is never reported as consumed.
        return false;
    }
}
