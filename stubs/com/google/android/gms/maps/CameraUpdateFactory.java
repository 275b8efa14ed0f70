// Stand-in for the Google Maps SDK's CameraUpdateFactory (com.google.android.gms.maps): camera moves to a
// position, a zoom, a camera position, or a box fitted into the view with padding (plain Web Mercator).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((c, w, h, d) -> position);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate((c, w, h, d) -> {
            LatLng target = new Projection(c, w, h, d).fromScreenLocation(
                    new Point(Math.round(w / 2f + xPixel), Math.round(h / 2f + yPixel)));
            return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, w, h, d) -> fit(c, bounds, w, h, padding, d));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((c, w, h, d) -> fit(c, bounds, width, height, padding, d));
    }

    /** Centres the box and takes the largest zoom at which it fits into width x height less the padding. */
    private static CameraPosition fit(CameraPosition current, LatLngBounds bounds, int width, int height, int padding, float density) {
        double x1 = Projection.mercatorX(bounds.southwest.longitude);
        double x2 = Projection.mercatorX(bounds.northeast.longitude);
        if (x2 < x1) x2 += 1;
        double y1 = Projection.mercatorY(bounds.northeast.latitude);
        double y2 = Projection.mercatorY(bounds.southwest.latitude);
        LatLng center = Projection.fromMercator((x1 + x2) / 2 % 1.0, (y1 + y2) / 2);
        double room = 256.0 * density;
        double spanX = Math.max(x2 - x1, 1e-9);
        double spanY = Math.max(y2 - y1, 1e-9);
        double fitX = Math.max(1, width - 2 * padding) / (spanX * room);
        double fitY = Math.max(1, height - 2 * padding) / (spanY * room);
        float zoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
        // Keeps the current tilt and bearing, whereas the Maps SDK documents a bounds update as
        // ending with bearing 0 and tilt 0.
        return new CameraPosition(center, zoom, current.tilt, current.bearing);
    }
}
