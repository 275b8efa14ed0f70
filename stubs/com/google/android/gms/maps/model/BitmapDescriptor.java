// Stand-in for the Google Maps SDK's BitmapDescriptor (com.google.android.gms.maps.model): the image of a
// marker, kept as a bitmap, a drawable resource id or a default pin hue (made by BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The image to draw, for the stand-in map view: the bitmap, the decoded resource, or null for a default pin. */
    public Bitmap getBitmap(Resources resources) {
        return bitmap != null ? bitmap : resourceId != 0 ? BitmapFactory.decodeResource(resources, resourceId) : null;
    }

    /** The hue of a default pin, for the stand-in map view. */
    public float getHue() {
        return hue;
    }
}
