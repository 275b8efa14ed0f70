/*
 * Shows a followed route on a Google map: it loads selected markers from several database tables,
 * draws track polylines in batches on the UI thread, and builds a buffer polygon (plus an optional
 * alarm corridor) around the route with JTS. markerIndex and selectedMarkers are shared state.
 * loadMarkers must run before addMarker or saveMarker, because it creates both of them.
 * selectedMarkers is also published to MyApplication.selectedMarkers, so other code reads the same
 * list. startRouteFollowing hands route loading to RouteLoader on a single worker thread.
 * queueTrack then posts drawTracks to the activity's handler, so polylines are added on the main
 * thread.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.MarkerBean;

import mapping.MarkerIndex;

import java.util.ArrayList;
import java.util.Arrays;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.TopologyException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MapRouteRenderer {

    public final MainActivity5 activity;
    public final GoogleMap map;
    public final TrackDatabase dbHelper;
    public final int sourceId;
    public final int bufferSize;
    public final MarkerManager.Collection markerOverlay;
    public final PolylineManager.Collection lineOverlay;
    public final PolygonManager.Collection areaOverlay;
    public final double minDistance;
    public final double maxDistance;
    public final int lineColor;
    /**
     * Starts at 12, and the constructor replaces it with the width preference, which is stored as
     * a string.
     */
    public int lineWidth;
    /**
     * Collects the position of every marker that addMarker adds.
     */
    public LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Counts only markers added through addMarker; clearMarkers does not reset it.
     */
    public int markerCount;
    public boolean initialized;
    /**
     * Holds the Polygon overlays that clearOverlays removes from areaOverlay.
     */
    public ArrayList routeOverlays;
    /**
     * Holds the Polyline overlays that drawTracks adds and clearOverlays removes.
     */
    public ArrayList trackOverlays;
    /**
     * Holds MarkerBean entries for the markers on the map, in the order addMarker adds them;
     * saveMarker inserts at the front.
     */
    public ArrayList selectedMarkers;
    public MarkerIndex markerIndex;
    /**
     * A single thread, so RouteLoader tasks run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Counts tracks queued but not yet posted for drawing. Each full batch of 5 subtracts 5.
     */
    public int pendingTracks = 0;
    public double currentLat;
    public double currentLng;
    public int mapHeight;
    public int mapWidth;

    public MapRouteRenderer(MainActivity5 activity, TrackDatabase dbHelper, GoogleMap map,
                            int sourceId, int bufferSize, MarkerManager.Collection markerOverlay,
                            PolylineManager.Collection lineOverlay, PolygonManager.Collection areaOverlay,
                            double minDistance, double maxDistance) {
        this.activity = activity;
        this.map = map;
        this.dbHelper = dbHelper;
        this.sourceId = sourceId;
        this.bufferSize = bufferSize;
        this.markerOverlay = markerOverlay;
        this.lineOverlay = lineOverlay;
        this.areaOverlay = areaOverlay;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        lineColor = TrackUtils.getPrefInt(activity, "pref_route_line_color", TrackUtils.blueColor);
        lineWidth = 12;

        // A missing preference gives "18", so the width becomes 18. A non-numeric value such as
        // "abc" is logged, and the width stays 12.
        try {
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
            String widthStr = prefs.getString("pref_route_line_width", "18");
            lineWidth = Integer.parseInt(widthStr);
        } catch (NumberFormatException e) {
            Log.e("MyTracks", "Exception", e);
        }
    }

    /**
     * Returns null when there are fewer than 2 points or when buffering fails. When alarmDistance
     * > 0, it also sets the global alarm corridor and distance as a side effect.
     */
    public final PolygonOptions buildRouteBuffer(ArrayList list, int bufferMeters, int alarmDistance) {
        int size = list.size();
        if (size < 2)
            return null;

        // The metre-to-coordinate scale is computed once from the first point. That one factor is
        // then used for the whole line.
        double distanceScale = TrackUtils.computeDistanceScale((LatLng) list.get(0), bufferMeters);
        Coordinate points[] = new Coordinate[size];
        int index = 0;
        for (Object p: list) {
            LatLng ll = (LatLng) p;
            // coordinates are built as (longitude, latitude)
            points[index++] = new Coordinate(ll.longitude, ll.latitude);
        }
        GeometryFactory builder = new GeometryFactory();
        Geometry geometry = builder.createLineString(points);

        Geometry buffer;
        try {
            // JTS can throw TopologyException on degenerate input, and very long lines can exhaust
            // memory. Both cases end with a snackbar and a null return.
            buffer = geometry.buffer(distanceScale);
        } catch (TopologyException | OutOfMemoryError e) {
            Log.e("MyTracks", "Error of getting buffer-1.", e);
            activity.showMessageWithSnackBar("Error of getting buffer.");
            return null;
        }
        if (buffer == null) {
            activity.showMessageWithSnackBar("Error of getting buffer.");
            return null;
        }

        // A failure here does not stop the route buffer. alarmCorridor is stored as null, but
        // alarmDistance is still recorded.
        if (alarmDistance > 0) {
            Geometry trackerBuffer;
            try {
                double nextDistanceScale = TrackUtils.computeDistanceScale((LatLng) list.get(0), alarmDistance);
                trackerBuffer = geometry.buffer(nextDistanceScale);
            } catch (TopologyException | OutOfMemoryError e) {
                Log.e("MyTracks", "Error of getting buffer-2.", e);
                trackerBuffer = null;
            }

            MyApplication.alarmCorridor = trackerBuffer;
            MyApplication.alarmDistance = alarmDistance;
        }

        // The buffer is treated as one JTS polygon. Each of its interior rings becomes a hole in
        // the map polygon.
        org.locationtech.jts.geom.Polygon bufferResult = (org.locationtech.jts.geom.Polygon) buffer;
        LinearRing areaHoles[] = new LinearRing[bufferResult.getNumInteriorRing()];
        for (index = 0; index < areaHoles.length; index++) areaHoles[index] = bufferResult.getInteriorRingN(index);

        PolygonOptions rectOptions = new PolygonOptions();
        ArrayList arrayList2 = new ArrayList<>();
        // JTS x is longitude and y is latitude, so LatLng(y, x) puts the values back in map order.
        for (Coordinate ll : bufferResult.getExteriorRing().getCoordinates()) {
            arrayList2.add(new LatLng(ll.y, ll.x));
        }
        rectOptions.addAll(arrayList2);

        if (areaHoles.length > 0) {
            for (index = 0; index < areaHoles.length; index++) {
                ArrayList arrayList4 = new ArrayList<>();
                for (Coordinate point : areaHoles[index].getCoordinates()) {
                    arrayList4.add(new LatLng(point.y, point.x));
                }
                rectOptions.addHole(arrayList4);
            }
        }

        rectOptions.strokeColor(Color.RED);
        rectOptions.fillColor(Color.YELLOW);
        return rectOptions;
    }

    /**
     * Removes every drawn polyline and polygon from its manager, skipping null entries. It then
     * installs fresh empty lists and clears the markers.
     */
    public final void clearOverlays() {
        if (trackOverlays != null) {
            for (Object overlay2 : trackOverlays) {
                Polyline pl = (Polyline) overlay2;
                if (pl != null)
                    lineOverlay.remove(pl);
            }
        }
        trackOverlays = new ArrayList();

        if (routeOverlays != null) {
            for (Object overlay : routeOverlays) {
                Polygon pl = (Polygon) overlay;
                if (pl != null)
                    areaOverlay.remove(pl);
            }
        }
        routeOverlays = new ArrayList();

        clearMarkers();
    }

    /**
     * Keeps the MarkerIndex object but empties both of its maps. It then publishes a new empty
     * selectedMarkers list, so MyApplication and this class share it.
     */
    public final void clearMarkers() {
        if (markerIndex != null) {
            Set<Marker> keys = markerIndex.markerToId.keySet();
            for(Marker marker: keys) {
                if(marker != null)
                    markerOverlay.remove(marker);
            }
            markerIndex.markerToId.clear();
            markerIndex.idToMarker.clear();
        }
        selectedMarkers = new ArrayList();
        MyApplication.selectedMarkers = selectedMarkers;
    }

    /**
     * Moves the camera before the duplicate check, so after a loading loop the camera rests on the
     * last bean passed in. The marker icon is rendered in the background and applied through
     * BitmapResultCallback.
     */
    public final void addMarker(MarkerBean markerInfo, boolean skipDuplicate) {
        LatLng latLng = new LatLng(markerInfo.getLatitude(), markerInfo.getLongitude());
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        int colorId = markerInfo.getColor();
        // An out-of-range colour falls back to 0. For example, -1, or a value equal to
        // routeIconResIds.length, becomes 0.
        if (colorId < 0 || colorId >= TrackUtils.routeIconResIds.length)
            colorId = 0;

        // Route markers flagged selected were already added by the first tMarker query in
        // loadMarkers. Skipping them avoids a second marker for the same row.
        if (skipDuplicate && markerInfo.getSelected())
            return;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.anchor(0.5F, 0.5F);
        markerOptions.title(markerInfo.getTitle());
        markerOptions.snippet(TrackUtils.formatTimestamp(19, markerInfo.getMakeTime()) + TrackUtils.formatLatLngDebug(latLng));
        Marker marker = markerOverlay.addMarker(markerOptions);
        // The tag carries the bean's mid, so a tapped marker can be mapped back to its database
        // row.
        marker.setTag(markerInfo.getMid());

        BackgroundTaskRunner.runInBackground(colorId, activity, markerInfo.getTitle(), new BitmapResultCallback(marker, 0));
        boundsBuilder.include(latLng);
        markerCount++;

        // Both maps are kept in step, so a marker can be looked up from its id and the id from its
        // marker.
        long markerId = markerInfo.getMid();
        MarkerIndex index = markerIndex;
        index.markerToId.put(marker, markerId);
        index.idToMarker.put(markerId, marker);

        selectedMarkers.add(markerInfo);
    }

    /**
     * Replaces markerIndex and selectedMarkers without removing markers already on the map. It
     * then adds selected tMarker rows, optionally the markers of selected routes and shared
     * routes, and finally selected imported markers.
     */
    public final void loadMarkers() {
        markerIndex = new MarkerIndex();
        selectedMarkers = new ArrayList();

        List beans = new ArrayList<>();
        Cursor cursor = TrackDatabase.database.query("tMarker",
                new String[]{"_id","lat0","lng0","lat1","lng1","markerDesc","color","makeTime","selected"}, " selected > 0 ",
                null,null,null,null);
        while(cursor.moveToNext()){
            // Only lat0 and lng0 (columns 1 and 2) set the position. markerDesc becomes the title,
            // and every bean here is flagged selected.
            MarkerBean bean = new MarkerBean(cursor.getLong(0),cursor.getDouble(1),cursor.getDouble(2),
                    cursor.getString(5),"", cursor.getInt(6),cursor.getLong(7),true);
            beans.add(bean);
        }
        cursor.close();
        for(Object obj: beans){
            MarkerBean bean = (MarkerBean)obj;
            addMarker(bean, false);
        }
        Log.d("MyTracks", "Selected markers shown:" + beans.size());

        if (TrackUtils.getSettingBoolean(activity, "pref_show_markers_on_followed_route", false)) {
            beans = new ArrayList<>();
            cursor = TrackDatabase.database.query("tRoute", new String[]{"_id", "beginTime", "endTime"},
                    "selected > 0", null, null, null, " beginTime DESC ");
            while (cursor.moveToNext()) {
                long beginTime = cursor.getLong(1);
                long endTime = cursor.getLong(2);
                // The window is half-open. With beginTime 1000 and endTime 2000, makeTime 1000 is
                // included and 2000 is excluded.
                String sql = " makeTime >= " + beginTime + " and makeTime < " + endTime;

                Cursor c2 = TrackDatabase.database.query("tMarker", new String[]{"_id", "lat0", "lng0", "markerDesc", "color", "makeTime", "selected"},
                        sql, null, null, null, null);
                while (c2.moveToNext()) {
                    // The selected flag comes from the row, so addMarker can skip markers that the
                    // first query already added.
                    MarkerBean bean = new MarkerBean(c2.getLong(0), c2.getDouble(1), c2.getDouble(2),
                            c2.getString(3), "", c2.getInt(4), c2.getLong(5), c2.getInt(6) > 0);
                    beans.add(bean);
                }
                c2.close();
            }
            cursor.close();

            cursor = TrackDatabase.database.query("tInAppShareRoute", new String[]{"sid"}, "selected > 0",
                    null, null, null, " beginTime DESC ");
            while (cursor.moveToNext()) {
                long sid = cursor.getLong(0);

                Cursor c2 = TrackDatabase.database.query("tShareRouteMarker", new String[]{"_id", "lat0", "lng0", "markerDesc", "color", "makeTime"},
                        "sid=" + sid, null, null, null, " makeTime DESC ");
                // Rows arrive newest first. For example, shared _id 42 becomes 10000042. Each bean
                // is unselected, so addMarker never skips it.
                while (c2.moveToNext()) {
                    // shared-route marker ids are offset by 10000000
                    MarkerBean bean = new MarkerBean(c2.getLong(0) + 10000000, c2.getDouble(1), c2.getDouble(2),
                            c2.getString(3), "", c2.getInt(4), c2.getLong(5), false);
                    beans.add(bean);
                }
                c2.close();
            }
            cursor.close();

            for (Object obj : beans) {
                MarkerBean bean = (MarkerBean) obj;
                addMarker(bean, true);
            }
            Log.d("MyTracks", "Selected route markers shown:" + beans.size());
        }

        beans = new ArrayList<>();
        cursor = TrackDatabase.database.query("tImportedMarker",
                new String[]{"_id", "lat", "lng", "markerDesc", "color", "makeTime"}, " selected > 0 ",
                null,null,null,null);
        // Imported rows use the lat and lng columns, are always flagged selected and are all
        // added.
        while(cursor.moveToNext()) {
            MarkerBean bean = new MarkerBean(
                    cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2),
                    cursor.getString(3), "",
                    cursor.getInt(4), cursor.getLong(5), true);
            beans.add(bean);
        }
        cursor.close();

        for(Object obj: beans) {
            MarkerBean bean = (MarkerBean)obj;
            addMarker(bean, false);
        }

        Log.d("MyTracks", "Selected imported markers shown:" + beans.size());

        // loadMarkers replaced selectedMarkers at its start, so the new list must be published
        // again.
        MyApplication.selectedMarkers = selectedMarkers;
    }

    /**
     * Each of the four following preferences defaults to -1 when unset. The overlay lists are
     * replaced before loading starts.
     */
    public final void startRouteFollowing() {
        trackOverlays = new ArrayList();
        routeOverlays = new ArrayList();

        Context context = activity;
        long routeId = TrackUtils.getPrefLong(context, "pref_route_following_id", -1L);
        int followingType = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getInt("pref_route_following_type", -1);
        int bufferWidth = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getInt("pref_route_following_buffer", -1);
        int alarmDistance = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getInt("pref_route_following_alarm", -1);

        // The global alarm state is cleared first, so it stays null and 0 unless buildRouteBuffer
        // sets it for a positive alarm distance.
        MyApplication.alarmCorridor = null;
        MyApplication.alarmDistance = 0;

        // Dash 30 and gap 20 form the stroke pattern passed to RouteLoader.
        PatternItem[] sources = {
                new Dash(30),
                new Gap(20)
        };
        List sourceList = Arrays.asList(sources);
        RouteLoader task = new RouteLoader(this, sourceList, followingType, routeId, bufferWidth, alarmDistance);
        executor.execute(task);
    }

    /**
     * Leftovers below 5 stay in list until later calls fill it. For example, after 7 calls one
     * batch of 5 has been posted, list holds 2 and pendingTracks is 2.
     */
    public final void queueTrack(RouteFilterKey filterKey, ArrayList list) {
        list.add(filterKey);
        pendingTracks++;
        // tracks are handed to the UI thread in batches of 5
        if (list.size() >= 5) {
            // The batch is copied because list is cleared right away, while the posted lambda runs
            // later.
            ArrayList batch = new ArrayList<>(list);
            Log.d("MyTracks", "number of tracks to draw: " + pendingTracks);
            activity.mHandler.post(() -> drawTracks(batch));
            list.clear();
            pendingTracks -= 5;
        }
    }

    /**
     * Updates an existing map marker in place, starts its icon render, and stores the point in the
     * database. Only when the insert returns an id other than -1 is the marker indexed and its
     * bean put at the front of selectedMarkers.
     */
    public final void saveMarker(Marker marker, String markerName, int markerColor) {
        long now = System.currentTimeMillis();
        LatLng position = marker.getPosition();
        marker.setTitle(markerName.trim());
        marker.setSnippet(TrackUtils.formatDateTimeRelative(16, now, activity.strYesterday, true) + TrackUtils.formatLatLngDebug(position));

        BitmapResultCallback callback = new BitmapResultCallback(marker, 1);
        BackgroundTaskRunner.runInBackground(markerColor, activity, markerName.trim(), callback);

        // a single point is stored with equal first and second coordinates
        double latitude = position.latitude;
        double[] latitudes = {latitude, latitude};
        double longitude = position.longitude;
        double[] longitudes = {longitude, longitude};

        long markerId = TrackDatabase.insertMarker(now, latitudes, longitudes, markerName, markerColor);
        if (markerId != -1L) {
            marker.setTag(markerId);
            MarkerIndex index = markerIndex;
            index.markerToId.put(marker, markerId);
            index.idToMarker.put(markerId, marker);
            MarkerBean bean = new MarkerBean(markerId, position.latitude, position.longitude, markerName.trim(), "", markerColor, now, true);
            selectedMarkers.add(0, bean);
            Log.d("MyTracks", "one marker saved:" + markerName);
        } else {
            activity.showMessageWithSnackBar(2131952309);
            Log.e("MyTracks", "ERROR in saving marker.");
        }
    }

    /** Draws a batch of followed tracks handed over by queueTrack. */
    public final void drawTracks(ArrayList batch) {
        for (Object item : batch) {
            RouteFilterKey key = (RouteFilterKey) item;
            // clickable is set on the key's own style before the polyline is added, and the label
            // tag identifies the track when it is clicked.
            Polyline polyline = lineOverlay.addPolyline(key.style.clickable(true));
            polyline.setTag(key.label);
            polyline.setPoints(key.points);
            // Recording the polyline lets clearOverlays remove it later.
            trackOverlays.add(polyline);
        }
    }
}
