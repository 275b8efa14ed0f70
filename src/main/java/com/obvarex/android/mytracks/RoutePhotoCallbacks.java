/*
 * Connects RoutePhotoActivity2 to several callback interfaces at once. b, c and d forward to
 * onMapCallback, onMapClicked and onMarkerEvent whatever the kind is. Only f uses kind, to choose
 * which launcher-result handler gets the object.
 */
package com.obvarex.android.mytracks;

import com.google.android.gms.maps.model.LatLng;

public final class RoutePhotoCallbacks implements r5.d_2, r5.b_2, r5.c_2, e.b_2 {

    // Selects which result handler f() dispatches to.
    public final int kind;

    public final RoutePhotoActivity2 activity;

    public RoutePhotoCallbacks(final RoutePhotoActivity2 activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void b() {
        RoutePhotoActivity2.onMapCallback(activity);
    }
    @Override
    public void c(LatLng latLng) {
        RoutePhotoActivity2.onMapClicked(activity, latLng);
    }
    @Override
    public void d(t5.k_2 marker) {
        RoutePhotoActivity2.onMarkerEvent(activity, marker);
    }

    @Override
    public void f(final Object obj) {
        // Kinds 3 to 7 have their own handlers. Kinds 0 to 2 and any other value go to
        // onOtherLauncherResult. The argument must be an e.a_2, or the cast throws.
        switch (this.kind) {
            case 3:
                RoutePhotoActivity2.onLauncherResult3(activity, (e.a_2) obj);
                break;
            case 4:
                RoutePhotoActivity2.onLauncherResult4(activity, (e.a_2) obj);
                break;
            case 5:
                RoutePhotoActivity2.onLauncherResult5(activity, (e.a_2) obj);
                break;
            case 6:
                RoutePhotoActivity2.onLauncherResult6(activity, (e.a_2) obj);
                break;
            case 7:
                RoutePhotoActivity2.onLauncherResult7(activity, (e.a_2) obj);
                break;
            default:
                RoutePhotoActivity2.onOtherLauncherResult(activity, (e.a_2) obj);
                break;
        }

    }
}
