/*
 * Hands each value given to b to a static MainActivity5 handler picked by type. Types 0, 1 and 2
 * expect an Integer for search collapse, menu invalidation and search state; any other type
 * expects a Location.
 */
package com.obvarex.android.mytracks.main;

import android.location.Location;

public final class LiveDataObserver implements androidx.lifecycle.d0_2 {

    public final int type;
    public final MainActivity5 activity;

    public LiveDataObserver(MainActivity5 activity, int type){
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void b(Object udo) {
        // The cast is decided by type alone, so a value of the wrong class throws
        // ClassCastException.
        switch (type) {
            case 1:
        MainActivity5.invalidateMenuOnRequest(activity, (Integer) udo);
                break;
            case 2:
        MainActivity5.onSearchStateChanged(activity, (Integer) udo);
                break;
            case 0:
        MainActivity5.onSearchCollapseRequest(activity, (Integer) udo);
        break;
            default:
                MainActivity5.updateCurrentLocation(activity, (Location) udo);
                break;
        }
    }

}
