/*
 * Runs the map tab's measuring tools through MapTabSupport. A tap on the map centre opens the
 * popup that starts a tool. The add-point button places each point at the camera's centre, so
 * addPoint pans first and then taps. Between taps the hint shows the live distance or area up to
 * the current centre. The tests link points into a new imported route, check the hint's units and
 * rounding, and check that after the trial the tools open the pay screen. cleanUp resets the
 * static database and app state after each test.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.PayActivity5;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Measure a distance or an area on the map, or link points into a new imported route. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    @After
    public void cleanUp() {
        MapTabSupport.cleanUp();
    }


    /**
     * Starts a fresh app, taps the map centre to open the popup and picks the tool's item from it.
     */
    private static MapTabSupport startTool(int popupItem) {
        MapTabSupport app = new MapTabSupport();
        app.tapMap(app.map.googleMap.getCameraPosition().target);
        app.choosePopupItem(popupItem);
        return app;
    }

    /** Pans the map so that its centre is at a point, then taps "add point" there. */
    private static void addPoint(MapTabSupport app, double lat, double lng) {
        // The looper is idled after the camera move, so the tool sees the new centre before the
        // button reads it.
        app.map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        MapTabSupport.idle();
        app.map.rootView.findViewById(R.id.btn_measure_point).performClick();
    }

    private static String hint(MapTabSupport app) {
        return ((TextView) app.map.rootView.findViewById(R.id.tv_measure_hint)).getText().toString();
    }

    @Test
    public void linkedPointsBecomeANewImportedRoute() {
        MapTabSupport app = startTool(R.id.popupmenu_link_markers);
        assertEquals(View.VISIBLE, app.map.measurePanel.getVisibility());
        addPoint(app, 46.0, 7.0);
        addPoint(app, 46.0, 7.01);
        addPoint(app, 46.01, 7.01);
        app.map.rootView.findViewById(R.id.btn_measure_done).performClick(); // takes the last point back
        // The stop happens with the camera at 46.0, 7.01, so the route keeps the two points
        // 46.0,7.0 and 46.0,7.01; the confirm dialog then saves it.
        app.map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(46.0, 7.01)));
        MapTabSupport.idle();
        app.map.rootView.findViewById(R.id.btn_measure_stop).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapTabSupport.idle();

        Cursor route = TrackDatabase.database.rawQuery("select _id, routeName, distance from tImportedRoute", null);
        assertTrue(route.moveToNext());
        long rid = route.getLong(0);
        assertTrue(route.getString(1).startsWith("Linked points "));
        // 0.01° of longitude at latitude 46° is about 111.32 km × cos 46° (0.695) × 0.01, which is
        // roughly 773 m; the test allows ±2 m.
        assertEquals(773, route.getDouble(2), 2);
        route.close();
        Cursor points = TrackDatabase.database.rawQuery("select lat, lng from tImportedLocation where rid = ? order by positionTime",
                new String[]{String.valueOf(rid)});
        // Two points, ordered by positionTime, with the second at longitude 7.01, so the
        // taken-back point was not stored.
        assertEquals(2, points.getCount());
        points.moveToLast();
        assertEquals(7.01, points.getDouble(1), 1e-9);
        points.close();
        // Saving ends the tool and the record panel shows again.
        assertEquals(View.VISIBLE, app.map.recordPanel.getVisibility());
    }

    @Test
    public void distanceAndAreaAreShownWhileThePointsAreSet() {
        MapTabSupport app = startTool(R.id.popupmenu_distance_measure);
        addPoint(app, 46.0, 7.0);
        app.map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(46.0, 7.01)));
        MapTabSupport.idle();
        // About 773 m from the first point to the centre, shown in whole metres.
        assertTrue(hint(app), hint(app).matches("77[0-9] m"));
        app.map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(46.0, 7.1)));
        MapTabSupport.idle();
        // At 7.1 the span is 0.1°, about 7.73 km, so the hint switches to kilometres with three
        // decimals.
        assertTrue(hint(app), hint(app).matches("7\\.7[0-9]{2} km"));
        app.map.rootView.findViewById(R.id.btn_measure_stop).performClick();
        // Stop clears the hint.
        assertEquals("", hint(app));

        app.tapMap(app.map.googleMap.getCameraPosition().target);
        app.choosePopupItem(R.id.popupmenu_area_measure);
        addPoint(app, 46.0, 7.0);
        addPoint(app, 46.0, 7.01);
        app.map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(46.01, 7.01)));
        MapTabSupport.idle();
        // A right triangle with legs of about 773 m (east) and 1112 m (0.01° north): 0.5 × 773 ×
        // 1112 ≈ 429,800 m², about 43 ha. The pattern accepts 42 or 43.
        assertTrue(hint(app), hint(app).matches("4[23]\\.[0-9]{2} ha"));
    }

    @Test
    public void afterTheTrialTheToolsAskForASubscription() {
        // With the install time 11 days back, choosing a tool is expected to open PayActivity5 and
        // leave the measure panel GONE.
        TrackUtils.setPrefLong(RuntimeEnvironment.getApplication(), "APP_INSTALL_TIME", System.currentTimeMillis() - 11 * 86_400_000L);
        MapTabSupport app = startTool(R.id.popupmenu_area_measure);
        assertEquals(PayActivity5.class.getName(), shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, app.map.measurePanel.getVisibility());
    }
}
