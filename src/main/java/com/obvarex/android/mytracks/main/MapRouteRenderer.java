package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.MarkerBean;

import app.dispatch.RunnableTask;
import mapping.MarkerIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MapRouteRenderer {

    public final MainActivity5 activity;
    public final r5.g_2 map;
    public final TrackDatabase dbHelper;
    public final int sourceId;
    public final int bufferSize;
    public final s9.c_2 markerOverlay;
    public final s9.e_2 lineOverlay;
    public final s9.d_2 areaOverlay;
    public final double minDistance;
    public final double maxDistance;
    public final int lineColor;
    public int lineWidth;
    public t5.i_2 boundsBuilder;
    public int markerCount;
    public boolean initialized;
    public ArrayList routeOverlays;
    public ArrayList trackOverlays;
    public ArrayList selectedMarkers;
    public MarkerIndex markerIndex;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public int pendingTracks = 0;

    public MapRouteRenderer(MainActivity5 activity, TrackDatabase dbHelper, r5.g_2 map,
                            int sourceId, int bufferSize, s9.c_2 markerOverlay,
                            s9.e_2 lineOverlay, s9.d_2 areaOverlay,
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

        try {
            SharedPreferences prefs = j2.w_2.a(activity);
            String widthStr = prefs.getString("pref_route_line_width", "18");
            lineWidth = Integer.parseInt(widthStr);
        } catch (NumberFormatException e) {
            Log.e("MyTracks", "Exception", e);
        }
    }

    public final t5.o_2 buildRouteBuffer(ArrayList list, int bufferMeters, int nextZoom) {
        MainActivity5 m5 = activity;
        int size = list.size();
        if (size < 2)
            return null;

        double distanceScale = TrackUtils.computeDistanceScale((LatLng) list.get(0), bufferMeters);
        ed.a_2 points[] = new ed.a_2[size];
        int index = 0;
        for (Object p: list) {
            LatLng ll = (LatLng) p;
            // coordinates are built as (longitude, latitude)
            points[index++] = new ed.d_2(ll.longitude, ll.latitude);
        }
        ed.l_2 builder = new ed.l_2();
        ed.h geometry = builder.a(points);

        ed.h buffer;
        try {
            buffer = geometry.d(distanceScale);
        } catch (ed.y_2 | OutOfMemoryError e) {
            Log.e("MyTracks", "Error of getting buffer-1.", e);
            m5.showMessageWithSnackBar("Error of getting buffer.");
            return null;
        }
        if (buffer == null) {
            m5.showMessageWithSnackBar("Error of getting buffer.");
            return null;
        }

        if (nextZoom > 0) {
            ed.h trackerBuffer;
            try {
                double nextDistanceScale = TrackUtils.computeDistanceScale((LatLng) list.get(0), nextZoom);
                trackerBuffer = geometry.d(nextDistanceScale);
            } catch (ed.y_2 | OutOfMemoryError e) {
                Log.e("MyTracks", "Error of getting buffer-2.", e);
                trackerBuffer = null;
            }

            MyApplication.trackRecorder = trackerBuffer;
            MyApplication.refreshInterval = nextZoom;
        }

        ed.v_2 bufferResult = (ed.v_2) buffer;
        ed.q_2 areaHoles[] = bufferResult.x;

        t5.o_2 rectOptions = new t5.o_2();
        ArrayList arrayList2 = new ArrayList<>();
        for (ed.a_2 ll : bufferResult.q.q.q) {
            arrayList2.add(new LatLng(ll.f, ll.b));
        }
        rectOptions.b(arrayList2);

        if (areaHoles.length > 0) {
            for (index = 0; index < areaHoles.length; index++) {
                ArrayList arrayList4 = new ArrayList<>();
                for (ed.a_2 point : areaHoles[index].q.q) {
                    arrayList4.add(new LatLng(point.f, point.b));
                }
                rectOptions.d(arrayList4);
            }
        }

        rectOptions.x = Color.RED;
        rectOptions.y = Color.YELLOW;
        return rectOptions;
    }

    public final void clearOverlays() {
        if (trackOverlays != null) {
            for (Object overlay2 : trackOverlays) {
                t5.p_2 pl = (t5.p_2) overlay2;
                if (pl != null)
                    lineOverlay.j(pl);
            }
        }
        trackOverlays = new ArrayList();

        if (routeOverlays != null) {
            for (Object overlay : routeOverlays) {
                t5.n_2 pl = (t5.n_2) overlay;
                if (pl != null)
                    areaOverlay.j(pl);
            }
        }
        routeOverlays = new ArrayList();

        clearMarkers();
    }

    public final void clearMarkers() {
        if (markerIndex != null) {
            Set keys = ((HashMap)markerIndex.markerToId).keySet();
            for(Object key: keys) {
                t5.k_2 marker = (t5.k_2)key;
                if(marker != null)
                    markerOverlay.j(marker);
            }
            ((HashMap)markerIndex.markerToId).clear();
            ((HashMap)markerIndex.idToMarker).clear();
        }
        selectedMarkers = new ArrayList();
        MyApplication.recentRoutes = selectedMarkers;
    }

    public final void addMarker(MarkerBean markerInfo, boolean skipDuplicate) {
        LatLng latLng = new LatLng(markerInfo.getLatitude(), markerInfo.getLongitude());
        map.c(sc.g_2.L(latLng));

        int colorId = markerInfo.getColor();
        if (colorId < 0 || colorId >= TrackUtils.routeIconResIds.length)
            colorId = 0;

        if (skipDuplicate && markerInfo.getSelected())
            return;

        t5.l_2 markerOptions = new t5.l_2();
        markerOptions.b = latLng;
        markerOptions.y = 0.5F;
        markerOptions.I = 0.5F;
        markerOptions.f = markerInfo.getTitle();
        markerOptions.q = TrackUtils.formatTimestamp(19, markerInfo.getMakeTime()) + TrackUtils.formatLatLngDebug(latLng);
        t5.k_2 marker = markerOverlay.m(markerOptions);
        marker.k(markerInfo.getMid());

        BackgroundTaskRunner.runInBackground(colorId, activity, markerInfo.getTitle(), new BitmapResultCallback(marker, 0));
        boundsBuilder.b(latLng);
        markerCount++;

        long markerId = markerInfo.getMid();
        MarkerIndex index = markerIndex;
        ((HashMap)index.markerToId).put(marker, markerId);
        ((HashMap)index.idToMarker).put(markerId, marker);

        selectedMarkers.add(markerInfo);
    }

    public final void loadMarkers() {
        markerIndex = new MarkerIndex(14);
        selectedMarkers = new ArrayList();

        List beans = new ArrayList<>();
        Cursor cursor = TrackDatabase.database.query("tMarker",
                new String[]{"_id","lat0","lng0","lat1","lng1","markerDesc","color","makeTime","selected"}, " selected > 0 ",
                null,null,null,null);
        while(cursor.moveToNext()){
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
                String sql = " makeTime >= " + beginTime + " and makeTime < " + endTime;

                Cursor c2 = TrackDatabase.database.query("tMarker", new String[]{"_id", "lat0", "lng0", "markerDesc", "color", "makeTime", "selected"},
                        sql, null, null, null, null);
                while (c2.moveToNext()) {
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

        MyApplication.recentRoutes = selectedMarkers;
    }

    public final void startRouteFollowing() {
        trackOverlays = new ArrayList();
        routeOverlays = new ArrayList();

        Context context = activity;
        long routeId = TrackUtils.getPrefLong(context, "pref_route_following_id", -1L);
        int bufferMeters = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", 0).getInt("pref_route_following_type", -1);
        int nextZoom = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", 0).getInt("pref_route_following_buffer", -1);
        int nextStop = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", 0).getInt("pref_route_following_alarm", -1);

        MyApplication.trackRecorder = null;
        MyApplication.refreshInterval = 0;

        t5.m_2[] sources = {
                new t5.f_2(0),
                new t5.f_2(1)
        };
        List sourceList = Arrays.asList(sources);
        RouteLoader task = new RouteLoader(this, sourceList, bufferMeters, routeId, nextZoom, nextStop);
        executor.execute(task);
    }

    public final void queueTrack(RouteFilterKey filterKey, ArrayList list) {
        list.add(filterKey);
        pendingTracks++;
        // tracks are handed to the UI thread in batches of 5
        if (list.size() >= 5) {
            ArrayList batch = new ArrayList<>(list);
            Log.d("MyTracks", "number of tracks to draw: " + pendingTracks);
            activity.mHandler.post(new RunnableTask(14, this, batch));
            list.clear();
            pendingTracks -= 5;
        }
    }

    public final void saveMarker(t5.k_2 marker, String markerName, int markerColor) {
        long now = System.currentTimeMillis();
        LatLng position = marker.a();
        marker.l(markerName.trim());
        MainActivity5 m5 = activity;
        marker.j(TrackUtils.formatDateTimeRelative(16, now, m5.strYesterday, true) + TrackUtils.formatLatLngDebug(position));

        BitmapResultCallback callback = new BitmapResultCallback(marker, 1);
        BackgroundTaskRunner.runInBackground(markerColor, activity, markerName.trim(), callback);

        // a single point is stored with equal first and second coordinates
        double latitude = position.latitude;
        double[] latitudes = {latitude, latitude};
        double longitude = position.longitude;
        double[] longitudes = {longitude, longitude};

        long markerId = TrackDatabase.insertMarker(now, latitudes, longitudes, markerName, markerColor);
        if (markerId != -1L) {
            marker.k(markerId);
            MarkerIndex index = markerIndex;
            ((HashMap)index.markerToId).put(marker, markerId);
            ((HashMap)index.idToMarker).put(markerId, marker);
            MarkerBean bean = new MarkerBean(markerId, position.latitude, position.longitude, markerName.trim(), "", markerColor, now, true);
            selectedMarkers.add(0, bean);
            Log.d("MyTracks", "one marker saved:" + markerName);
        } else {
            m5.showMessageWithSnackBar(2131952309);
            Log.e("MyTracks", "ERROR in saving marker.");
        }
    }
}
