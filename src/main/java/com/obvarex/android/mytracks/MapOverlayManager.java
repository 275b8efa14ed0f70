/*
 * Draws one track on a GoogleMap. The track has a polyline built from buffered LatLng points, two
 * endpoint markers, per-point markers (bearing arrows or plain dots) and numbered start and end
 * markers rendered from TextViews. When the marker and polyline collections are given, markers and
 * the polyline are added and removed through them; otherwise they go straight to the map. The
 * endpoint markers always go straight to the map. The usual order is: drawPolyline to create an
 * empty line, then addPoints to buffer and push points, then zoomToTrack or zoomToBounds to fit
 * the camera. Before calling the build methods, set trackPoints, startBeans, endBeans, startTime,
 * endTime and totalDistance.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolylineManager;
import com.google.maps.android.ui.IconGenerator;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvarex.android.mytracks.bean.NumberMarkerBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MapOverlayManager {
    public final Context context;
    public final GoogleMap map;
    public final MarkerManager.Collection markerCollection;
    /**
     * When non-null, this collection adds and removes the track polyline; when null, the map is
     * used directly.
     */
    public final PolylineManager.Collection clusterManager;
    public Polyline polyline;
    /**
     * All points of the current polyline. drawPolyline (when it replaces a line) and clearPolyline
     * replace it with an empty list, and every setPoints call pushes the whole list.
     */
    public ArrayList pendingPoints;
    public ArrayList startMarkers;
    public ArrayList endMarkers;
    public Marker startMarker;
    public Marker endMarker;
    public ArrayList trackMarkers;
    public ArrayList trackPoints;
    public long startTime;
    public long endTime;
    public float totalDistance;
    /**
     * Both constructors fix this to "1", so resetMarkers always removes the track markers.
     */
    public final String unitMode;
    public String distanceUnit;
    /**
     * Always false here; it is passed through to TrackUtils.formatSpeed.
     */
    public boolean metric;
    /**
     * Used as the z-index of each new polyline, 0 unless changed.
     */
    public float scaleRatio = 0.0f;
    public ArrayList startBeans;
    public ArrayList endBeans;
    public final IconGenerator iconGenerator;
    public final BitmapDescriptor startIcon;
    public final BitmapDescriptor endIcon;
    public final BitmapDescriptor arrowIcon;
    public final BitmapDescriptor plainIcon;

    /**
     * Without collections, every marker and the polyline are added to and removed from the map
     * directly. polyline and trackPoints start out null.
     */
    public MapOverlayManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        markerCollection = null;
        clusterManager = null;
        pendingPoints = new ArrayList();
        unitMode = "1";
        distanceUnit = TrackUtils.getSettingString(context, "pref_distance_unit", "1");
        metric = false;
        iconGenerator = new IconGenerator(context);
        startIcon = createIconFromResource(2131231086);
        endIcon = createIconFromResource(2131231106);
        arrowIcon = BitmapDescriptorFactory.fromResource(2131230889);
        plainIcon = BitmapDescriptorFactory.fromResource(2131230901);
    }

    /**
     * With these collections, add and remove go through them; the endpoint markers still use the
     * map itself.
     */
    public MapOverlayManager(Context context, GoogleMap map,
                             MarkerManager.Collection markerCollection, PolylineManager.Collection clusterManager) {
        this.context = context;
        this.map = map;
        this.markerCollection = markerCollection;
        this.clusterManager = clusterManager;
        pendingPoints = new ArrayList();
        polyline = null;
        trackPoints = null;
        metric = false;
        unitMode = "1";
        distanceUnit = TrackUtils.getSettingString(context, "pref_distance_unit", "1");
        iconGenerator = new IconGenerator(context);
        startIcon = createIconFromResource(2131230996);
        endIcon = createIconFromResource(2131231106);
        arrowIcon = BitmapDescriptorFactory.fromResource(2131230889);
        plainIcon = BitmapDescriptorFactory.fromResource(2131230901);
    }

    /**
     * The drawable is wrapped in an ImageView and rendered by the shared IconGenerator, so the
     * icon carries the generator's frame. arrowIcon and plainIcon instead use the bare resource.
     */
    public final BitmapDescriptor createIconFromResource(int resourceId) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(resourceId);
        iconGenerator.setContentView(iv);
        return BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon());
    }

    /**
     * Replaces the previous endpoint pair. The 5000 ms threshold picks the labels: with startTime
     * 0 and endTime 4000, only the end marker gets a title, the distance. With endTime 9000, both
     * get timestamp titles and the end snippet reads distance, then duration.
     */
    public final void updateEndpointMarkers(LatLng startLatLng, LatLng endLatLng) {
        if (startMarker != null) startMarker.remove();
        if (endMarker != null) endMarker.remove();
        MarkerOptions startOpts = new MarkerOptions();
        startOpts.position(startLatLng);
        startOpts.icon(startIcon);
        MarkerOptions endOpts = new MarkerOptions();
        endOpts.position(endLatLng);
        endOpts.icon(endIcon);
        long duration = endTime - startTime;
        if (duration > 5000) {
            startOpts.title(TrackUtils.formatTimestamp(19, startTime));
            endOpts.title(TrackUtils.formatTimestamp(19, endTime));
            endOpts.snippet(TrackUtils.formatDistance(totalDistance, distanceUnit, true)
                    + ",  " + TrackUtils.formatDuration(duration));
        } else {
            endOpts.title(TrackUtils.formatDistance(totalDistance, distanceUnit, true));
        }
        startMarker = map.addMarker(startOpts);
        endMarker = map.addMarker(endOpts);
    }

    /**
     * Returns null for an empty list. A single point gives bounds of zero size.
     */
    public static LatLngBounds boundsOf(ArrayList points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (!points.isEmpty()) {
            for (int i = 0; i < points.size(); i++) {
                LatLng x = (LatLng) points.get(i);
                builder.include(x);
            }
            return builder.build();
        } else
            return null;
    }

    /**
     * With no polyline yet, points are only buffered. They reach the map at the next setPoints
     * call after drawPolyline, from addPoints, refreshPolyline or zoomToTrack.
     */
    public final void addPoints(List points) {
        pendingPoints.addAll(points);
        if (polyline == null) return;
        polyline.setPoints(pendingPoints);
    }

    /**
     * Creates a new, empty, clickable line. Replacing an existing line also discards the buffered
     * points; with no previous line, already-buffered points are kept for the next setPoints.
     */
    public final void drawPolyline(int color, int width) {
        Polyline existing = polyline;
        PolylineManager.Collection cm = clusterManager;
        if (existing != null) {
            pendingPoints = new ArrayList();
            if (cm == null) {
                existing.remove();
            } else {
                cm.remove(existing);
            }
        }
        PolylineOptions opts = new PolylineOptions();
        opts.color(color);
        opts.width(width);
        opts.clickable(true);
        opts.zIndex(scaleRatio);
        if (cm == null) {
            polyline = map.addPolyline(opts);
        } else {
            polyline = cm.addPolyline(opts);
        }
    }

    /**
     * The map argument only gates the call; the points go to this.polyline, so drawPolyline must
     * have run first.
     */
    public final void refreshPolyline(GoogleMap other) {
        if (other != null) {
            polyline.setPoints(pendingPoints);
        }
    }

    /**
     * Clears in this order: the polyline and its points, then trackPoints, then track markers,
     * numbered end and start markers, and finally the endpoint pair. trackMarkers ends up as a new
     * empty list.
     */
    public final void resetMarkers() {
        clearPolyline();
        trackPoints = null;
        if (unitMode.equals("1")) {
            if (trackMarkers != null) {
                for (int i = 0; i < trackMarkers.size(); i++) {
                    MarkerManager.Collection cm = markerCollection;
                    if (cm == null) {
                        Marker m = (Marker) trackMarkers.get(i);
                        m.remove();
                    } else {
                        cm.remove((Marker) trackMarkers.get(i));
                    }
                }
            }
            trackMarkers = new ArrayList();
        }
        clearEndMarkers();
        clearStartMarkers();
        clearEndpointMarkers();
    }

    /**
     * Null entries are skipped. The list is always replaced with an empty one, even if it was
     * null, so buildStartMarkers can add to it.
     */
    public final void clearStartMarkers() {
        if (startMarkers != null) {
            Iterator it = startMarkers.iterator();
            while (it.hasNext()) {
                Marker m = (Marker) it.next();
                if (m != null) {
                    MarkerManager.Collection cm = markerCollection;
                    if (cm == null) {
                        m.remove();
                    } else {
                        cm.remove(m);
                    }
                }
            }
        }
        startMarkers = new ArrayList();
    }

    /**
     * Buffered points are dropped even when no line exists. polyline becomes null, so a later
     * drawPolyline creates a new line without removing anything.
     */
    public final void clearPolyline() {
        pendingPoints = new ArrayList();
        Polyline existing = polyline;
        if (existing != null) {
            PolylineManager.Collection cm = clusterManager;
            if (cm == null) {
                existing.remove();
            } else {
                cm.remove(existing);
            }
            polyline = null;
        }
    }

    public final void clearEndMarkers() {
        if (endMarkers != null) {
            Iterator it = endMarkers.iterator();
            while (it.hasNext()) {
                Marker m = (Marker) it.next();
                if (m != null) {
                    MarkerManager.Collection cm = markerCollection;
                    if (cm == null) {
                        m.remove();
                    } else {
                        cm.remove(m);
                    }
                }
            }
        }
        endMarkers = new ArrayList();
    }

    /**
     * Removes the pair from the map but keeps the field references.
     */
    public final void clearEndpointMarkers() {
        if (startMarker != null) startMarker.remove();
        if (endMarker != null) endMarker.remove();
    }

    public static BitmapDescriptor viewToBitmapDescriptor(TextView view) {
        // A spec built from size 0 and mode 0 is MeasureSpec.UNSPECIFIED, so the TextView measures
        // to its natural size. It is then laid out at that size and drawn into an ARGB_8888 bitmap
        // of the same dimensions.
        int spec = View.MeasureSpec.makeMeasureSpec(0, 0);
        view.measure(spec, spec);
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Does nothing when the map or trackPoints is null. Otherwise trackMarkers becomes a new list
     * holding one marker per DirectionArrow.
     */
    public final void buildTrackMarkers() {
        GoogleMap current = map;
        if (current != null && trackPoints != null) {
            trackMarkers = new ArrayList();
            ArrayList tp = trackPoints;
            Iterator it = tp.iterator();
            while (it.hasNext()) {
                DirectionArrow p = (DirectionArrow) it.next();
                float ms = p.speed;
                float dist = p.distance;
                long t = p.time;
                LatLng loc = p.latLng;
                float angle = p.bearing;
                MarkerOptions options;
                String title;
                String snippet;
                // A negative bearing means no direction: a centered plain dot without rotation.
                if (angle < 0.0f) {
                    options = new MarkerOptions();
                    options.position(loc);
                    options.icon(plainIcon);
                    options.anchor(0.5f, 0.5f);
                    title = TrackUtils.formatTimestamp(19, t);
                    options.title(title);
                    snippet = TrackUtils.formatDistance(dist, distanceUnit, true)
                            + ",  " + TrackUtils.formatDuration(t - startTime)
                            + ",  " + TrackUtils.formatSpeed(ms, distanceUnit, metric, true)
                            + TrackUtils.formatLatLngDebug(loc);
                    options.snippet(snippet);
                } else {
                    options = new MarkerOptions();
                    options.position(loc);
                    options.icon(arrowIcon);
                    // Rotation is the bearing modulo 360, so 370 becomes 10 degrees. The arrow is
                    // centered on its point by the 0.5/0.5 anchor.
                    options.rotation(angle % 360.0f);
                    options.anchor(0.5f, 0.5f);
                    title = TrackUtils.formatTimestamp(19, t);
                    options.title(title);
                    // The snippet lists distance, time elapsed since startTime and speed, joined
                    // by commas. The formatLatLngDebug text is appended with no separator.
                    snippet = TrackUtils.formatDistance(dist, distanceUnit, true)
                            + ",  " + TrackUtils.formatDuration(t - startTime)
                            + ",  " + TrackUtils.formatSpeed(ms, distanceUnit, metric, true)
                            + TrackUtils.formatLatLngDebug(loc);
                    options.snippet(snippet);
                }
                MarkerManager.Collection cm = markerCollection;
                if (cm == null) {
                    trackMarkers.add(map.addMarker(options));
                } else {
                    trackMarkers.add(cm.addMarker(options));
                }
            }
        }
    }

    /**
     * Clears the previous start markers first, and needs startBeans to be non-null. Each bean
     * becomes a marker whose icon is its number, drawn as bold white 11 sp text (color -1 is
     * opaque white, style 1 is Typeface.BOLD) over a background drawable.
     */
    public final void buildStartMarkers() {
        clearStartMarkers();
        Iterator it = startBeans.iterator();
        while (it.hasNext()) {
            NumberMarkerBean bean = (NumberMarkerBean) it.next();
            double lat = bean.getLatitude();
            double lon = bean.getLongitude();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(lat, lon));
            int num = bean.getNumber();
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setText(String.valueOf(num));
            textView.setTextColor(-1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            textView.setTypeface(Typeface.defaultFromStyle(1));
            textView.setBackgroundResource(2131230956);
            markerOptions.icon(viewToBitmapDescriptor(textView));
            // The title comes straight from the bean, unlike the end markers, which format the
            // bean's make time.
            markerOptions.title(bean.getTitle());
            markerOptions.snippet(bean.getSnippet() + TrackUtils.formatCoordinatesDebug(lat, lon));
            MarkerManager.Collection cm = markerCollection;
            if (cm == null) {
                startMarkers.add(map.addMarker(markerOptions));
            } else {
                startMarkers.add(cm.addMarker(markerOptions));
            }
        }
    }

    /**
     * Works like buildStartMarkers with endBeans, but uses 12 sp text, another background drawable
     * and the bean's formatted make time as the title.
     */
    public final void buildEndMarkers() {
        clearEndMarkers();
        Iterator it = endBeans.iterator();
        while (it.hasNext()) {
            NumberMarkerBean bean = (NumberMarkerBean) it.next();
            double lat = bean.getLatitude();
            double lon = bean.getLongitude();
            long time = bean.getMakeTime();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(lat, lon));
            int num = bean.getNumber();
            TextView textView = new TextView(context);
            textView.setText(String.valueOf(num));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(-1);
            textView.setTypeface(Typeface.defaultFromStyle(1));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            textView.setBackgroundResource(2131231271);
            markerOptions.icon(viewToBitmapDescriptor(textView));
            markerOptions.title(TrackUtils.formatTimestamp(19, time));
            markerOptions.snippet(bean.getSnippet() + TrackUtils.formatCoordinatesDebug(lat, lon));
            MarkerManager.Collection cm = markerCollection;
            if (cm == null) {
                endMarkers.add(map.addMarker(markerOptions));
            } else {
                endMarkers.add(cm.addMarker(markerOptions));
            }
        }
    }

    public final void zoomToBounds(GoogleMap gmap, int width, int height) {
        if (gmap != null) {
            // At least two points are needed before the camera moves.
            if (pendingPoints.size() >= 2) {
                LatLngBounds b = boundsOf(pendingPoints);
                if (b != null) {
                    // The padding is a tenth of the smaller side, and that much is also taken off
                    // the height. For 1080 by 1920 the padding is 108 and the bounds fit a 1080 by
                    // 1812 box.
                    int min = Math.min(width, height);
                    int pad = min / 10;
                    gmap.animateCamera(CameraUpdateFactory.newLatLngBounds(b, width, height - pad, pad));
                }
            }
        }
    }

    /**
     * Pushes the buffered points into the polyline first, so drawPolyline must have run. With
     * includeEndpoints set and two or more points, the endpoint markers are placed on the first
     * and last point before the camera is fitted as in zoomToBounds.
     */
    public final void zoomToTrack(GoogleMap gmap, int width, int height, boolean includeEndpoints) {
        if (gmap != null) {
            polyline.setPoints(pendingPoints);
            if (pendingPoints.size() >= 2) {
                if (includeEndpoints) {
                    LatLng start = (LatLng) pendingPoints.get(0);
                    LatLng end = (LatLng) pendingPoints.get(pendingPoints.size() - 1);
                    updateEndpointMarkers(start, end);
                }
                LatLngBounds b = boundsOf(pendingPoints);
                if (b != null) {
                    int min = Math.min(width, height);
                    int pad = min / 10;
                    gmap.animateCamera(CameraUpdateFactory.newLatLngBounds(b, width, height - pad, pad));
                }
            }
        }
    }

    // Sends the new color to the polyline's map delegate
    public final void setColor(int color) {
        Polyline p = this.polyline;
        if (p != null) {
            p.setColor(color);
        }
    }

    // Sends the new width to the polyline's map delegate
    public final void setWidth(int width) {
        Polyline p = this.polyline;
        if (p != null) {
            p.setWidth((float) width);
        }
    }
}
