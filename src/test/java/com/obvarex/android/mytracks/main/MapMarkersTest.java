/*
 * Drives the map tab through MapTabSupport to take one marker through its whole life. A tap on the
 * map centre opens a popup whose marker item shows the mark panel, and the naming screen sets the
 * marker's name and colour. The test then checks the marker on the map and its tMarker row. Taps
 * on the marker and its info window open LongPressRouteListActivity each time, for a rename and
 * recolour, a geo: navigation intent and a delete. Each answer goes back to the app through
 * MapTabSupport.answer.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obvarex.android.mytracks.LongPressRouteListActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapMarkersTest {
    @After
    public void cleanUp() {
        // Closes the static database handle and clears the static location, alarm and
        // selected-marker state, so the next test's MapTabSupport opens its own fresh database.
        MapTabSupport.cleanUp();
    }


    /**
     * Answers the marker's description and its colour as a decimal string, or null when no row has
     * that id; the delete step relies on that null.
     */
    private static String[] markerRow(long id) {
        Cursor c = TrackDatabase.database.rawQuery("select markerDesc, color from tMarker where _id = ?", new String[]{String.valueOf(id)});
        String[] row = c.moveToNext() ? new String[]{c.getString(0), String.valueOf(c.getInt(1))} : null;
        c.close();
        return row;
    }

    @Test
    public void addRenameRecolourNavigateAndDeleteAMarkerOnTheMap() throws Exception {
        MapTabSupport app = new MapTabSupport();
        // The camera target is the centre of the shown map, so the tap lands inside the map view.
        LatLng spot = app.map.googleMap.getCameraPosition().target;
        app.tapMap(spot);
        app.choosePopupItem(R.id.popupmenu_marker);
        assertEquals(android.view.View.VISIBLE, app.map.markPanel.getVisibility());
        app.map.rootView.findViewById(R.id.buttonMark).performClick();
        // answer runs the screen the app started for a result, lets the lambda act as the user,
        // then hands the result code and intent back to the main activity.
        app.answer(LongPressRouteListActivity.class, naming -> {
            ((EditText) naming.findViewById(R.id.etName)).setText("Bridge");
            naming.findViewById(R.id.imageView22).performClick();
            naming.findViewById(R.id.btnConfirm).performClick();
        });
        Marker marker = app.map.selectedMarker;
        // The new marker's tag holds its tMarker _id, which links the map object to its row.
        long id = (Long) marker.getTag();
        assertEquals("Bridge", marker.getTitle());
        // The colour column stores an int; tapping imageView22 is expected to store 2.
        assertArrayEquals(new String[]{"Bridge", "2"}, markerRow(id));
        assertEquals(android.view.View.VISIBLE, app.map.recordPanel.getVisibility());

        // rename and recolour through the info window
        app.tapMap(marker.getPosition());
        // A tap on the marker must first show its info window; tapInfoWindow then taps just above
        // the icon.
        assertTrue(marker.isInfoWindowShown());
        app.tapInfoWindow(marker);
        app.answer(LongPressRouteListActivity.class, menu -> {
            menu.findViewById(R.id.llEdit).performClick();
            ((EditText) menu.findViewById(R.id.etName)).setText("Old bridge");
            menu.findViewById(R.id.imageView11).performClick();
            menu.findViewById(R.id.btnConfirm).performClick();
        });
        assertEquals("Old bridge", marker.getTitle());
        assertArrayEquals(new String[]{"Old bridge", "3"}, markerRow(id));

        // navigate: a geo: intent for the maps app
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Registers an activity under the maps package with a VIEW, geo-scheme, DEFAULT filter, so
        // the package manager has a match for the navigation intent.
        filter.addDataScheme("geo");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(maps, filter);
        app.tapMap(marker.getPosition());
        app.tapInfoWindow(marker);
        LongPressRouteListActivity menu = app.answer(LongPressRouteListActivity.class,
                m -> m.findViewById(R.id.llNavigate).performClick());
        // The geo intent is started from the menu screen, not from the main activity, so it is
        // read from that screen's shadow.
        Intent geo = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", geo.getPackage());
        // Expected form is geo:0,0?q=lat,lng(label), with the current title as the label.
        assertTrue(geo.getData().toString().startsWith("geo:0,0?q=" + marker.getPosition().latitude + ","));
        assertTrue(geo.getData().toString().endsWith("(Old bridge)"));

        // delete
        app.tapMap(marker.getPosition());
        app.tapInfoWindow(marker);
        app.answer(LongPressRouteListActivity.class, m -> {
            m.findViewById(R.id.llDelete).performClick();
            m.findViewById(R.id.btnConfirm).performClick();
        });
        assertNull(markerRow(id));
        // Deleting must also drop the marker from the overlay's marker-to-id index, not only from
        // the table.
        assertFalse(app.map.overlayManager.markerIndex.markerToId.containsKey(marker));
    }
}
