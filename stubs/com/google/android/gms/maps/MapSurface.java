// Part of the stand-in for the Google Maps SDK (com.google.android.gms.maps): the plain view a
// SupportMapFragment shows. It paints a flat background (no tiles), the polygons, polylines, markers, the
// my-location dot and open info windows of its GoogleMap, and turns taps, long presses, drags and double taps
// into the GoogleMap's listener calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MapSurface extends View {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        // Only single tap, long press, one-finger drag and double tap are recognised. Pinch zoom,
        // rotate and tilt gestures, which the SDK's map handles, do nothing here.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.tap((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.longPress((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float dx, float dy) {
                map.pan(dx, dy);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                map.zoomGesture(1);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(background());
        Projection projection = map.getProjection();
        List<Polygon> polygons = new ArrayList<>(map.polygons);
        polygons.sort(Comparator.comparingDouble(Polygon::getZIndex));
        for (Polygon polygon : polygons) {
            if (!polygon.isVisible()) continue;
            Path path = path(projection, polygon.getPoints(), true);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        List<Polyline> lines = new ArrayList<>(map.polylines);
        lines.sort(Comparator.comparingDouble(Polyline::getZIndex));
        for (Polyline line : lines) {
            if (!line.isVisible()) continue;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            paint.setPathEffect(dashes(line.getPattern()));
            canvas.drawPath(path(projection, line.getPoints(), false), paint);
        }
        paint.setPathEffect(null);
        if (map.isMyLocationEnabled() && map.myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff1a73e8);
            canvas.drawCircle(p.x, p.y, 8 * map.density(), paint);
        }
        List<Marker> markers = new ArrayList<>(map.markers);
        markers.sort(Comparator.comparingDouble(Marker::getZIndex));
        for (Marker marker : markers) {
            if (!marker.isVisible()) continue;
            Rect box = iconBox(map, marker);
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
            canvas.save();
            // The icon turns about the centre of its box here. The SDK rotates a marker about its
            // anchor point.
            canvas.rotate(marker.getRotation(), box.exactCenterX(), box.exactCenterY());
            if (bitmap != null) {
                paint.setAlpha(Math.round(255 * marker.getAlpha()));
                canvas.drawBitmap(bitmap, null, box, paint);
                paint.setAlpha(255);
            } else {
                paint.setStyle(Paint.Style.FILL);
                BitmapDescriptor icon = marker.getIcon();
                paint.setColor(Color.HSVToColor(new float[]{icon == null ? 0 : icon.getHue(), 0.9f, 0.9f}));
                canvas.drawCircle(box.exactCenterX(), box.top + box.width() / 2f, box.width() / 2f, paint);
                canvas.drawRect(box.centerX() - 2 * map.density(), box.top + box.width() / 2f, box.centerX() + 2 * map.density(), box.bottom, paint);
            }
            canvas.restore();
        }
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown()) drawInfoWindow(canvas, marker);
        }
    }

    private int background() {
        boolean styled = map.getMapStyle() != null;
        switch (map.getMapType()) {
            case GoogleMap.MAP_TYPE_NONE: return Color.WHITE;
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID: return 0xff3b4a3a;
            case GoogleMap.MAP_TYPE_TERRAIN: return styled ? 0xff2e3a30 : 0xffdfe8d3;
            default: return styled ? 0xff242f3e : 0xffe8eaed;
        }
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }

    private static DashPathEffect dashes(List<PatternItem> pattern) {
        if (pattern == null || pattern.isEmpty()) return null;
        List<Float> intervals = new ArrayList<>();
        boolean wantDrawn = true;
        for (PatternItem item : pattern) {
            float length = Math.max(1f, lengthOf(item));
            if (isDrawn(item) != wantDrawn) intervals.add(0f);
            intervals.add(length);
            wantDrawn = !isDrawn(item);
        }
        if (intervals.size() % 2 == 1) intervals.add(0f);
        float[] array = new float[intervals.size()];
        for (int i = 0; i < array.length; i++) array[i] = intervals.get(i);
        return new DashPathEffect(array, 0);
    }

    private static float lengthOf(PatternItem item) {
        if (item instanceof com.google.android.gms.maps.model.Dash) return ((com.google.android.gms.maps.model.Dash) item).length;
        if (item instanceof com.google.android.gms.maps.model.Gap) return ((com.google.android.gms.maps.model.Gap) item).length;
        // A Dot counts as a 1-pixel dash here. The SDK draws dots as circles as wide as the line.
        return 1f;
    }

    private static boolean isDrawn(PatternItem item) {
        return !(item instanceof com.google.android.gms.maps.model.Gap);
    }

    /** Where a marker's icon is drawn: its bitmap's size, or a 24 x 36 dp pin, placed by its anchor. */
    static Rect iconBox(GoogleMap map, Marker marker) {
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        Bitmap bitmap = marker.getIcon() == null || map.view == null ? null : marker.getIcon().getBitmap(map.view.getResources());
        float density = map.density();
        int w = bitmap != null ? bitmap.getWidth() : Math.round(24 * density);
        int h = bitmap != null ? bitmap.getHeight() : Math.round(36 * density);
        int left = Math.round(p.x - marker.getAnchorU() * w);
        int top = Math.round(p.y - marker.getAnchorV() * h);
        return new Rect(left, top, left + w, top + h);
    }

    static Marker markerAt(GoogleMap map, int x, int y) {
        List<Marker> markers = new ArrayList<>(map.markers);
        markers.sort(Comparator.comparingDouble(Marker::getZIndex));
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Rect box = iconBox(map, marker);
            box.inset(-Math.round(8 * map.density()), -Math.round(8 * map.density()));
            if (marker.isVisible() && box.contains(x, y)) return marker;
        }
        return null;
    }

    static Polyline polylineAt(GoogleMap map, int x, int y) {
        Projection projection = map.getProjection();
        for (int i = map.polylines.size() - 1; i >= 0; i--) {
            Polyline line = map.polylines.get(i);
            if (!line.isVisible() || !line.isClickable()) continue;
            float reach = Math.max(line.getWidth() / 2, 12 * map.density());
            List<LatLng> points = line.getPoints();
            for (int j = 1; j < points.size(); j++) {
                Point a = projection.toScreenLocation(points.get(j - 1));
                Point b = projection.toScreenLocation(points.get(j));
                if (distanceToSegment(x, y, a, b) <= reach) return line;
            }
        }
        return null;
    }

    static Polygon polygonAt(GoogleMap map, int x, int y) {
        Projection projection = map.getProjection();
        for (int i = map.polygons.size() - 1; i >= 0; i--) {
            Polygon polygon = map.polygons.get(i);
            if (!polygon.isVisible() || !polygon.isClickable()) continue;
            boolean inside = false;
            List<LatLng> points = polygon.getPoints();
            for (int j = 0, k = points.size() - 1; j < points.size(); k = j++) {
                Point a = projection.toScreenLocation(points.get(j));
                Point b = projection.toScreenLocation(points.get(k));
                if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (float) (y - a.y) / (b.y - a.y) + a.x) inside = !inside;
            }
            if (inside) return polygon;
        }
        return null;
    }

    private static double distanceToSegment(int x, int y, Point a, Point b) {
        double dx = b.x - a.x, dy = b.y - a.y;
        double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / (dx * dx + dy * dy)));
        return Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
    }

    /** The info window of a marker: the adapter's view (window or contents), else its title and snippet. */
    private View infoView(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View view = adapter == null ? null : adapter.getInfoWindow(marker);
        if (view == null && adapter != null) view = adapter.getInfoContents(marker);
        if (view != null) {
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }

    static boolean infoWindowContains(GoogleMap map, Marker marker, int x, int y) {
        return infoWindowBox(map, marker).contains(x, y);
    }

    /** An info window sits centred above the marker's icon: 200 x 64 dp. */
    private static Rect infoWindowBox(GoogleMap map, Marker marker) {
        Rect icon = iconBox(map, marker);
        float density = map.density();
        // The size is fixed whatever the window shows, and the marker's info-window anchor is not
        // used. The SDK sizes the window to its view and places it by that anchor.
        int w = Math.round(200 * density), h = Math.round(64 * density);
        return new Rect(icon.centerX() - w / 2, icon.top - h, icon.centerX() + w / 2, icon.top);
    }

    private void drawInfoWindow(Canvas canvas, Marker marker) {
        Rect box = infoWindowBox(map, marker);
        View view = infoView(marker);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(box, paint);
        canvas.save();
        canvas.clipRect(box);
        canvas.translate(box.left, box.top);
        if (view != null) {
            view.draw(canvas);
        } else {
            paint.setColor(Color.BLACK);
            paint.setTextSize(14 * map.density());
            canvas.drawText(String.valueOf(marker.getTitle()), 8 * map.density(), 24 * map.density(), paint);
            if (marker.getSnippet() != null) canvas.drawText(marker.getSnippet(), 8 * map.density(), 48 * map.density(), paint);
        }
        canvas.restore();
    }
}
