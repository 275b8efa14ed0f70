// Stand-in for the Google Maps SDK's GoogleMap (com.google.android.gms.maps): no map tiles are drawn. It keeps
// the markers, polylines, polygons, camera, settings and listeners the app gives it; camera updates are applied
// at once and the camera listeners are told on the main thread; the SupportMapFragment's plain view draws the
// overlays and turns taps, long presses and drags into the listener calls a device's map would make.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable redraw = this::redraw;
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    Location myLocation;
    int paddingLeft, paddingTop, paddingRight, paddingBottom;
    View view;

    InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap() {
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        if (options == null) throw new NullPointerException("MarkerOptions must not be null.");
        Marker marker = new Marker("m" + nextId++, options, markers, redraw);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        if (options == null) throw new NullPointerException("PolylineOptions must not be null");
        Polyline polyline = new Polyline("pl" + nextId++, options, polylines, redraw);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        if (options == null) throw new NullPointerException("PolygonOptions must not be null");
        Polygon polygon = new Polygon("pg" + nextId++, options, polygons, redraw);
        polygons.add(polygon);
        redraw();
        return polygon;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        if (options == null) throw new NullPointerException("GroundOverlayOptions must not be null");
        GroundOverlay overlay = new GroundOverlay("go" + nextId++, options, groundOverlays);
        groundOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        groundOverlays.clear();
        redraw();
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * These are fixed limits here. In the SDK the maximum zoom depends on the map type and on the
     * place shown.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    /**
     * The duration is ignored and the update is applied at once. The SDK animates over durationMs
     * and can call onCancel, which this stub never calls.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    /** Camera updates are applied at once, so there is never an animation to stop. */
    public void stopAnimation() {
    }

    void applyCamera(CameraUpdate update, int reason, CancelableCallback callback) {
        int width = width() - paddingLeft - paddingRight;
        int height = height() - paddingTop - paddingBottom;
        CameraPosition next = update.move.apply(camera, width, height, density());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, Math.max(0, Math.min(90, next.tilt)), next.bearing);
        redraw();
        OnCameraMoveStartedListener started = cameraMoveStartedListener;
        if (started != null) started.onCameraMoveStarted(reason);
        // Move, finish and idle each run once, together in one posted task, after the camera has
        // already jumped. The SDK calls onCameraMove repeatedly while the camera moves.
        mainHandler.post(() -> {
            OnCameraMoveListener move = cameraMoveListener;
            if (move != null) move.onCameraMove();
            if (callback != null) callback.onFinish();
            OnCameraIdleListener idle = cameraIdleListener;
            if (idle != null) idle.onCameraIdle();
        });
    }

    // ---- appearance ----

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    /**
     * This always returns true here. The SDK returns false when the style cannot be parsed.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        redraw();
        return true;
    }

    MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Here padding only shrinks the area that camera updates fit into, and it triggers no redraw.
     * In the SDK padding also shifts the map's centre, but this stub's Projection keeps the centre
     * at the middle of the view.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Shows the location that the LocationSource set by the app reports; there is no other source here. */
    public void setMyLocationEnabled(boolean enabled) {
        // No location permission is checked here. The SDK throws a SecurityException when enabling
        // this without one.
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) activateSource(); else locationSource.deactivate();
        }
        redraw();
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) locationSource.deactivate();
        locationSource = source;
        if (source != null && myLocationEnabled) activateSource();
    }

    private void activateSource() {
        locationSource.activate(location -> {
            myLocation = location;
            redraw();
        });
    }

    /**
     * The bitmap holds only what the view paints here: the flat background and the overlays, with
     * no map tiles. With no view it is a blank 1 x 1 image.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        int width = Math.max(1, width());
        int height = Math.max(1, height());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (view != null) view.draw(new Canvas(bitmap));
        mainHandler.post(() -> callback.onSnapshotReady(bitmap));
    }

    // ---- listeners ----

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { mapLongClickListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    /**
     * The listener is stored but never called, because the view here handles no marker drags. The
     * SDK calls it when a draggable marker is long-pressed and moved.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { markerDragListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) { infoWindowLongClickListener = listener; }
    public void setOnPolylineClickListener(OnPolylineClickListener listener) { polylineClickListener = listener; }
    public void setOnPolygonClickListener(OnPolygonClickListener listener) { polygonClickListener = listener; }
    // ground overlays are not painted, so no tap reaches this listener
    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) { }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListener = listener; }
    public void setOnCameraMoveListener(OnCameraMoveListener listener) { cameraMoveListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback != null && view != null) mainHandler.post(this::mapLoaded);
    }

    void mapLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    }

    // ---- what the map view reports ----

    /** A tap on the view: an open info window, then a marker, a clickable line or area, else the map itself. */
    void tap(int x, int y) {
        for (Marker marker : new ArrayList<>(markers)) {
            if (marker.isInfoWindowShown() && MapSurface.infoWindowContains(this, marker, x, y)) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
                return;
            }
        }
        Marker hit = MapSurface.markerAt(this, x, y);
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                if (hit.getTitle() != null) hit.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
            }
            return;
        }
        for (Marker marker : new ArrayList<>(markers)) marker.hideInfoWindow();
        Polyline line = MapSurface.polylineAt(this, x, y);
        if (line != null && polylineClickListener != null) {
            polylineClickListener.onPolylineClick(line);
            return;
        }
        Polygon area = MapSurface.polygonAt(this, x, y);
        if (area != null && polygonClickListener != null) {
            polygonClickListener.onPolygonClick(area);
            return;
        }
        if (mapClickListener != null) mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
    }

    void longPress(int x, int y) {
        for (Marker marker : new ArrayList<>(markers)) {
            if (marker.isInfoWindowShown() && MapSurface.infoWindowContains(this, marker, x, y)) {
                if (infoWindowLongClickListener != null) infoWindowLongClickListener.onInfoWindowLongClick(marker);
                return;
            }
        }
        if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(x, y)));
    }

    void pan(float dx, float dy) {
        if (uiSettings.isScrollGesturesEnabled()) {
            applyCamera(CameraUpdateFactory.scrollBy(dx, dy), OnCameraMoveStartedListener.REASON_GESTURE, null);
        }
    }

    void zoomGesture(float amount) {
        if (uiSettings.isZoomGesturesEnabled()) {
            applyCamera(CameraUpdateFactory.zoomBy(amount), OnCameraMoveStartedListener.REASON_GESTURE, null);
        }
    }

    private void redraw() {
        if (view != null) view.invalidate();
    }

    private int width() {
        return view == null ? 0 : view.getWidth();
    }

    private int height() {
        return view == null ? 0 : view.getHeight();
    }

    float density() {
        return view == null ? 1f : view.getResources().getDisplayMetrics().density;
    }

    // ---- listener types ----

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay overlay);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
