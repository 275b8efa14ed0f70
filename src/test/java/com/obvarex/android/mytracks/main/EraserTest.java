/*
 * Drives the map tab's eraser end to end through MapTabSupport. A recording is started and four
 * fixes are fed along a meridian, then the eraser is opened and the camera is moved so that one
 * fix sits under the rubber rectangle before the delete is confirmed. The assertions check the
 * stored rows, the snackbar count, the redrawn polyline, and that closing the eraser brings the
 * record panel back. A second test opens the eraser with no route recording and expects only a
 * dialog.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Erase the recorded points that lie inside the eraser's rectangle on the map. */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    @After
    public void cleanUp() {
        // Runs after every test, even a failing one, so each test starts from a fresh
        // MapTabSupport.
        MapTabSupport.cleanUp();
    }


    private static int positions(double lat) {
        // Matches latitudes within 1e-7 degrees instead of testing equality, so the count does not
        // depend on the exact double stored; for example, positions(46.002) is 1 after the fixes
        // and 0 after the erase.
        Cursor c = TrackDatabase.database.rawQuery("select count(*) from tPosition where abs(lat - ?) < 1e-7", new String[]{String.valueOf(lat)});
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void thePointsUnderTheRectangleOfTheRunningRouteAreErased() {
        MapTabSupport app = new MapTabSupport();
        app.map.rootView.findViewById(R.id.button_start_pause).performClick();
        app.startedService();
        // The fixes are 0.001 degrees apart, so only the third one, 46.002, is meant to end up
        // under the rectangle.
        for (double lat : new double[]{46.0, 46.001, 46.002, 46.003}) app.fix(lat, 7.0);
        assertEquals(1, positions(46.002));

        app.menu(R.id.menuEraser);
        View rubber = app.map.rootView.findViewById(R.id.ivRubberImage);
        assertEquals(View.VISIBLE, rubber.getVisibility());
        MapTabSupport.idle();
        // the map is zoomed and panned so that the point 46.002 lies in the middle of the rectangle
        app.map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.002, 7.0), 17f));
        View mapView = app.map.mapFrame;
        // Scrolls the camera by the pixel offset from the map's centre to the rubber's centre, so
        // the point centred above lands in the middle of the rubber; with a map 1080 wide and a
        // rubber from 400 to 700, dx = 540 - 550 = -10.
        app.map.googleMap.moveCamera(CameraUpdateFactory.scrollBy(
                mapView.getWidth() / 2f - (rubber.getLeft() + rubber.getRight()) / 2f,
                mapView.getHeight() / 2f - (rubber.getTop() + rubber.getBottom()) / 2f));
        MapTabSupport.idle();
        Point inside = app.map.googleMap.getProjection().toScreenLocation(new LatLng(46.002, 7.0));
        // Checks that the projection places the point strictly inside the rubber's bounds, so the
        // erase assertions below rest on a known layout.
        assertTrue(inside.x > rubber.getLeft() && inside.x < rubber.getRight() && inside.y > rubber.getTop() && inside.y < rubber.getBottom());

        app.map.rootView.findViewById(R.id.button_rubber_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapTabSupport.idle();
        // Only the centred fix goes; at zoom 17 its neighbours 0.001 degrees away lie outside the
        // rectangle.
        assertEquals(0, positions(46.002));
        assertEquals(1, positions(46.001));
        assertEquals(1, positions(46.003));
        assertEquals("1 points deleted", app.snackbarText());
        assertEquals(2, app.map.routeRenderer.polyline.getPoints().size());

        app.map.rootView.findViewById(R.id.button_rubber_close).performClick();
        // Closing the eraser hides the rubber and shows the recording panel again.
        assertEquals(View.GONE, rubber.getVisibility());
        assertEquals(View.VISIBLE, app.map.recordPanel.getVisibility());
    }

    @Test
    public void withoutARunningRouteTheEraserOnlyExplains() {
        MapTabSupport app = new MapTabSupport();
        app.menu(R.id.menuEraser);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With no route recording, a dialog is shown and the rubber panel stays hidden.
        assertEquals(View.GONE, app.map.rubberPanel.getVisibility());
    }
}
