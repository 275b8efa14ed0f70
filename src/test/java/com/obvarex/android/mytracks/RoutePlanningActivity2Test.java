/*
 * Tests the route planning screen, which offers my position and the stored markers as start and
 * end and returns navigation parameters to its caller. Each test empties tMarker, adds Bridge and
 * Abbey with only Abbey selected, and opens the screen with my position, latitude 10 and longitude
 * 20, passed in the intent. One test plans a route and reads the result intent; the other checks
 * that the same start and end leave Navigate disabled.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanningActivity2Test {
    private TrackDatabase db;

    @Before
    public void open() {
        TrackDatabase.databaseDirPath = "";
        DatabaseHelper.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        db = new TrackDatabase(context);
        db.openDatabase();
        // Emptied first so the spinners list only the two markers added below.
        TrackDatabase.database.delete("tMarker", null, null);
        marker("Bridge", 3, 4, false);
        marker("Abbey", 1, 2, true);
    }

    @After
    public void close() {
        db.closeDatabase();
        DatabaseHelper.instance = null;
    }

    private static void marker(String name, double lat, double lng, boolean selected) {
        ContentValues v = new ContentValues();
        v.put("markerDesc", name);
        v.put("lat0", lat);
        v.put("lng0", lng);
        v.put("selected", selected ? 1 : 0);
        v.put("makeTime", 1_700_000_000_000L);
        TrackDatabase.database.insert("tMarker", null, v);
    }

    private static RoutePlanningActivity2 start() {
        Location here = new Location("test");
        here.setLatitude(10);
        here.setLongitude(20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutePlanningActivity2.class)
                .putExtra("com.obvarex.android.mytracks.intentExtraName_position_ao", here);
        return Robolectric.buildActivity(RoutePlanningActivity2.class, intent).setup().get();
    }

    private static void select(Spinner spinner, int position) {
        // Calls the listener at once with position as both position and id, and a null view; the
        // spinner's own selection is not changed.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    @Test
    public void planFromMyPositionToAMarkerPassingTheSelectedMarkers() {
        RoutePlanningActivity2 activity = start();
        activity.findViewById(R.id.bicycling).performClick();
        // Start 0 is my position and end 2 is Bridge, as the label shows; the result then lists
        // the mode, my position, Bridge's coordinates, the selected Abbey's, and the label.
        select(activity.findViewById(R.id.spStart), 0);
        select(activity.findViewById(R.id.spEnd), 2);
        activity.findViewById(R.id.btnNavigate).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Result code 10 carries the parameters under the navigationParams extra.
        assertEquals(10, shadow.getResultCode());
        assertArrayEquals(new String[]{"bicycling", "10.0,20.0", "3.0,4.0", "1.0,2.0", "My position -> Bridge"},
                shadow.getResultIntent().getStringArrayExtra("com.obvarex.android.mytracks.navigationParams"));
    }

    @Test
    public void sameOriginAndDestinationCannotBePlanned() {
        RoutePlanningActivity2 activity = start();
        // Position 1 in both spinners names the same place, which leaves Navigate disabled.
        select(activity.findViewById(R.id.spStart), 1);
        select(activity.findViewById(R.id.spEnd), 1);
        assertFalse(((Button) activity.findViewById(R.id.btnNavigate)).isEnabled());
    }
}
