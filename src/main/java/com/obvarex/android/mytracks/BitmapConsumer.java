/*
 * Passes a loaded Bitmap to the marker-bitmap handler of one route activity, chosen by kind,
 * together with the marker stored at construction.
 */
package com.obvarex.android.mytracks;

import android.graphics.Bitmap;

public final class BitmapConsumer implements n0.a_2 {

    public final int kind;
    public final t5.k_2 target;
    public BitmapConsumer(final t5.k_2 marker, final int i) {
        this.kind = i;
        this.target = marker;
    }
    @Override
    public final void accept(final Object obj) {
        // Kinds 0 to 4 each map to one handler. Every other value, negatives included, goes to
        // RouteReplayActivity. The cast throws ClassCastException if the accepted object is not a
        // Bitmap.
        switch (this.kind) {
            case 0:
                ImportedRouteDetailActivity.onMarkerBitmapLoaded(target, (Bitmap) obj);
                break;

            case 1:
                RoutePhotoActivity2.onMarkerBitmapLoaded1(target, (Bitmap) obj);
                break;
            case 2:
                RoutePhotoActivity2.onMarkerBitmapLoaded2(target, (Bitmap) obj);
                break;
            case 3:
                RoutePhotoActivity2.onMarkerBitmapLoaded3(target, (Bitmap) obj);
                break;
            case 4:
                RoutePhotoActivity3.onMarkerBitmapLoaded(target, (Bitmap) obj);
                break;
            default:
                RouteReplayActivity.onMarkerBitmapLoaded(target, (Bitmap) obj);
                break;
        }
    }
}
