/*
 * Runs the real SQLite schema under Robolectric. It checks the schema version, the table set and a
 * seeded row, then records a synthetic route through savePosition, saveRoutePause and
 * insertMarker. That route is read back as distance and maximum speed, moving time, time-sorted
 * markers, detected pauses and marker deletion. The last test shows that marker ids offset by
 * 10,000,000 refer to tShareRouteMarker instead of the own marker table.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.NumberMarkerBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TrackDatabaseTest {
    /**
     * T0 is a fixed epoch time. END is 300 s later, exactly spanning the 31 positions taken every
     * 10 s, from 0 to 300 s.
     */
    private static final long T0 = 1_700_000_000_000L;
    private static final long END = T0 + 300_000L;

    private TrackDatabase db;

    @Before
    public void open() {
        TrackDatabase.databaseDirPath = "";
        DatabaseHelper.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        db = new TrackDatabase(context);
        db.openDatabase();
    }

    @After
    public void close() {
        db.closeDatabase();
        DatabaseHelper.instance = null;
    }

    @Test
    public void databaseOpensAtVersion37WithItsTables() {
        // A fresh database is at schema version 37.
        assertEquals(37, TrackDatabase.database.getVersion());
        Set<String> tables = new HashSet<>();
        try (Cursor c = TrackDatabase.database.rawQuery("select name from sqlite_master where type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String t : new String[]{"tPosition", "tRoute", "tRoutePause", "tAO", "tMarker", "tAddress", "tUploadedPhoto",
                "tInAppShareRoute", "tShareRoutePhoto", "tLocalPhotoShared", "tShareRouteMarker", "tShareRouteReview",
                "tShareRouteMyStar", "tGroup", "tGroupRouteRelation", "tCountry", "tSetting", "tGoogleChargePermission",
                "tAppInstall", "tLayer", "tImportedLocation", "tImportedRoute", "tImportedMarker"}) {
            assertTrue(t, tables.contains(t));
        }
        // The schema also seeds tGoogleChargePermission with one feature row whose number is 4.
        try (Cursor c = TrackDatabase.database.rawQuery("select feature, number from tGoogleChargePermission", null)) {
            assertTrue(c.moveToNext());
            assertEquals("trial_geocoding_planning", c.getString(0));
            assertEquals(4, c.getInt(1));
        }
    }

    // Positions every 10 s going north, a stop of 110 s, one GPS spike 0.01° east at 15 m/s, a pause, markers
    private List<double[]> recordRoute() {
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= 30; i++) {
            // Latitude climbs 0.001° per step up to point 13 (47.013), stays there through point
            // 23, then climbs again to 47.020 at point 30.
            double lat = 47.0 + 0.001 * Math.min(i, 13) + 0.001 * Math.max(0, i - 23);
            double lng = i == 5 ? 8.01 : 8.0;
            // 15 m/s is 54 km/h and 10 m/s is 36 km/h, the two maximum speeds the tests expect.
            // Points 13 to 23 have speed 0.
            float speed = i == 5 ? 15f : (i >= 13 && i <= 23 ? 0f : 10f);
            Location location = new Location("gps");
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setSpeed(speed);
            location.setTime(T0 + i * 10_000L);
            TrackDatabase.savePosition(location, location);
            points.add(new double[]{lat, lng});
        }
        ContentValues route = new ContentValues();
        route.put("routeName", "Morning walk");
        route.put("beginTime", T0);
        route.put("endTime", END);
        route.put("duration", END - T0);
        // The route covers T0 to END. Its row id ties the pause below to it.
        long rid = TrackDatabase.database.insert("tRoute", "_id", route);
        // A pause from 60 s to 120 s into the route; moving time must leave it out.
        TrackDatabase.saveRoutePause(rid, T0 + 60_000L, T0 + 120_000L);
        // Markers are inserted out of time order (200 s, then 30 s). The one at END + 100 s lies
        // outside the route.
        TrackDatabase.insertMarker(T0 + 200_000L, new double[]{47.01, 47.01}, new double[]{8.0, 8.0}, "Bridge", 3);
        TrackDatabase.insertMarker(T0 + 30_000L, new double[]{47.003, 47.003}, new double[]{8.0, 8.0}, "Spring", 1);
        TrackDatabase.insertMarker(END + 100_000L, new double[]{47.05, 47.05}, new double[]{8.0, 8.0}, "Later", 2);
        return points;
    }

    /**
     * Reference length from Location.distanceBetween over consecutive points. Without the spike it
     * joins point 4 straight to point 6.
     */
    private static float pathLength(List<double[]> points, boolean withSpike) {
        float total = 0f;
        double[] previous = null;
        float[] result = new float[1];
        for (int i = 0; i < points.size(); i++) {
            if (!withSpike && i == 5) continue;
            double[] p = points.get(i);
            if (previous != null) {
                Location.distanceBetween(previous[0], previous[1], p[0], p[1], result);
                total += result[0];
            }
            previous = p;
        }
        return total;
    }

    @Test
    public void recordedRouteComesBackOut() {
        List<double[]> points = recordRoute();
        // In the fresh table the first route gets id "1".
        long rid = TrackDatabase.getRouteById("1").getLid();

        // A speed limit of 0 keeps every point, the spike included. The distance is compared
        // within 0.5%.
        float[] distanceAndMaxSpeed = TrackDatabase.getDistanceAndMaxSpeed(0, T0, END);
        float expected = pathLength(points, true);
        assertEquals(expected, distanceAndMaxSpeed[0], expected * 0.005f);
        assertEquals(54f, distanceAndMaxSpeed[1], 0.01f);

        // 300 s minus the 60 s pause gives 240,000 ms. The window from 150 s to 300 s is 150 s
        // with no pause inside it.
        assertEquals(240_000L, TrackDatabase.getMovingTime(rid, T0, END));
        // a part of the route after the pause has no pause in it
        assertEquals(150_000L, TrackDatabase.getMovingTime(rid, T0 + 150_000L, END));

        // Markers come back in time order, Spring (30 s) before Bridge (200 s). Later falls
        // outside the window.
        ArrayList<MarkerBean> markers = TrackDatabase.getSortedMarkers(2, T0, END);
        assertEquals(2, markers.size());
        assertEquals("Spring", markers.get(0).getTitle());
        assertEquals("Bridge", markers.get(1).getTitle());

        // Two markers lie in the route's window. After they are deleted, a wider window finds only
        // Later.
        assertEquals(2, TrackDatabase.deleteMarkersInTimeRange(T0, END));
        assertEquals(1, TrackDatabase.getSortedMarkers(2, T0, END + 200_000L).size());
    }

    @Test
    public void speedThresholdDropsTheSpike() {
        List<double[]> points = recordRoute();
        // A limit of 40 drops the 54 km/h point, so the path skips it and the maximum becomes 36
        // km/h.
        float[] distanceAndMaxSpeed = TrackDatabase.getDistanceAndMaxSpeed(40, T0, END);
        float expected = pathLength(points, false);
        assertEquals(expected, distanceAndMaxSpeed[0], expected * 0.005f);
        assertEquals(36f, distanceAndMaxSpeed[1], 0.01f);
    }

    @Test
    public void stopLongerThanTheMinimumBecomesAPauseMarker() {
        recordRoute();
        // With a 60 s minimum, the single stop starting at point 13 (T0 + 130 s) becomes pause
        // number 1 with a snippet of 1 min 50 s. A 120 s minimum finds no pause.
        ArrayList<NumberMarkerBean> pauses = TrackDatabase.getPauseMarkers(60, T0, END);
        assertEquals(1, pauses.size());
        assertEquals(T0 + 130_000L, pauses.get(0).getMakeTime());
        assertEquals(1, pauses.get(0).getNumber());
        assertEquals("Pause: 00:01:50", pauses.get(0).getSnippet());
        assertEquals(0, TrackDatabase.getPauseMarkers(120, T0, END).size());
    }

    @Test
    public void sharedRouteMarkerIdsAddressTheSharedTable() {
        // A row for shared route 77 in the shared marker table, beside an own marker.
        ContentValues shared = new ContentValues();
        shared.put("sid", 77);
        shared.put("markerDesc", "Summit");
        shared.put("makeTime", T0);
        long sharedId = TrackDatabase.database.insert("tShareRouteMarker", "_id", shared);
        long ownId = TrackDatabase.insertMarker(T0, new double[]{47.0, 47.0}, new double[]{8.0, 8.0}, "Own", 0);

        // Adding 10,000,000 to the shared row's id makes the update go to tShareRouteMarker. Color
        // and description change, but makeTime stays T0 although T0 + 1 is passed.
        assertEquals(1, TrackDatabase.updateMarker(5, "Top", 10_000_000L + sharedId, T0 + 1));
        try (Cursor c = TrackDatabase.database.rawQuery("select markerDesc, color, makeTime from tShareRouteMarker", null)) {
            assertTrue(c.moveToNext());
            assertEquals("Top", c.getString(0));
            assertEquals(5, c.getInt(1));
            assertEquals(T0, c.getLong(2));
        }
        // Deletion through the offset id removes the shared row only, so the own marker is still
        // listed and can then be deleted by its plain id.
        assertEquals(1, TrackDatabase.deleteMarker(10_000_000L + sharedId));
        assertEquals(1, TrackDatabase.getSortedMarkers(0, 0, T0 + 1).size());
        assertEquals(1, TrackDatabase.deleteMarker(ownId));
    }
}
