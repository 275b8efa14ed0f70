/*
 * Checks two map features through MapTabSupport, with routes written straight into the database by
 * recorded, inside the setup callback handed to the MapTabSupport constructor. The first test
 * ticks one of two routes in the track list and expects only that route drawn as a track overlay,
 * named after it. The second stores route-following preferences for one route, expects a route
 * overlay and an alarm corridor, then starts recording with voice ticked. It feeds one fix on the
 * route, one beside it and one well off it, and asks the sound pool's Robolectric shadow whether
 * the alarm was played.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.SoundPool;

import com.google.android.gms.maps.model.Polyline;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Show and follow routes: routes checked in a list are drawn on the map; the followed one gets a corridor, and leaving it sounds the alarm. */
@RunWith(RobolectricTestRunner.class)
public class FollowRoutesTest {
    @After
    public void cleanUp() {
        MapTabSupport.cleanUp();
    }

    /**
     * One day in milliseconds, used to date the stored routes a day back.
     */
    private static final long DAY = 86_400_000L;

    /** A route recorded a day ago: five points going north along a meridian. */
    private static long recorded(String name, double lng, long begin, boolean selected) {
        ContentValues route = new ContentValues();
        route.put("routeName", name);
        route.put("beginTime", begin);
        route.put("endTime", begin + 10_000L);
        route.put("distance", 444f);
        route.put("selected", selected ? 1 : 0);
        // The points carry no route id; their positionTime values, begin+1000 to begin+5000 ms,
        // all lie inside the route's 10 s begin-to-end window.
        long id = TrackDatabase.database.insert("tRoute", null, route);
        for (int i = 0; i < 5; i++) {
            ContentValues point = new ContentValues();
            // Latitudes run from 46.000 to 46.004, about 111 m apart.
            point.put("lat", 46.0 + i * 0.001);
            point.put("lng", lng);
            point.put("positionTime", begin + 1000L * (i + 1));
            TrackDatabase.database.insert("tPosition", null, point);
        }
        return id;
    }

    private static boolean selected(long id) {
        // Reads the route's selected flag; any value above zero counts as selected.
        Cursor c = TrackDatabase.database.rawQuery("select selected from tRoute where _id = ?", new String[]{String.valueOf(id)});
        c.moveToNext();
        boolean on = c.getInt(0) > 0;
        c.close();
        return on;
    }

    @Test
    public void aRouteCheckedInMyRoutesIsDrawnOnTheMap() throws Exception {
        long[] ids = new long[2];
        long begin = System.currentTimeMillis() - DAY;
        MapTabSupport app = new MapTabSupport(() -> {
            ids[0] = recorded("Ridge", 7.0, begin, false);
            // The second route starts a minute later on a meridian 0.05 degrees east, so its point
            // times do not overlap the first route's window.
            ids[1] = recorded("Valley", 7.05, begin + 60_000L, false);
        });
        app.drainRenderer();
        // Nothing is selected yet, so no track overlay may be drawn.
        assertTrue(app.map.overlayManager.trackOverlays.isEmpty());

        app.showTab(R.id.fragmentTrackList);
        app.findTagged(R.id.routeCheckBox, ids[0]).performClick();
        // Ticking Ridge's box sets only Ridge's flag in the database.
        assertTrue(selected(ids[0]));
        assertFalse(selected(ids[1]));

        app.showTab(R.id.fragmentMap);
        assertEquals(1, app.map.overlayManager.trackOverlays.size());
        Polyline drawn = (Polyline) app.map.overlayManager.trackOverlays.get(0);
        assertEquals(5, drawn.getPoints().size());
        // The overlay's tag begins with the route name followed by "(".
        assertTrue(String.valueOf(drawn.getTag()).startsWith("Ridge("));
    }

    @Test
    public void theFollowedRouteHasACorridorAndLeavingItSoundsTheAlarm() throws Exception {
        MapTabSupport app = new MapTabSupport(() -> {
            // Stored as selected, and then made the followed route by the preferences below.
            long id = recorded("Ridge", 7.0, System.currentTimeMillis() - DAY, true);
            // as the route's detail screen stores the choice to follow it
            android.content.Context context = RuntimeEnvironment.getApplication();
            TrackUtils.setPrefLong(context, "pref_route_following_id", id);
            TrackUtils.setPrefInt(context, "pref_route_following_type", 1);
            TrackUtils.setPrefInt(context, "pref_route_following_buffer", 50);
            // The fixes below are placed against this alarm value of 100: one about 40 m off the
            // route and one about 230 m off it.
            TrackUtils.setPrefInt(context, "pref_route_following_alarm", 100);
        });
        app.drainRenderer();
        assertEquals(1, app.map.overlayManager.routeOverlays.size());
        // Loading the followed route must also have built the alarm corridor.
        assertNotNull(MyApplication.alarmCorridor);

        app.map.rootView.findViewById(R.id.btnChooseMapType).performClick();
        // Voice is ticked in the map-type panel before recording starts, since the alarm is
        // checked through the played sounds.
        app.map.rootView.findViewById(R.id.cbVoiceChecked).performClick();
        app.map.rootView.findViewById(R.id.button_start_pause).performClick();
        app.startedService();
        app.fix(46.001, 7.0);
        app.fix(46.0015, 7.0005); // about 40 m beside the route: inside the 100 m alarm corridor
        // Reads the private sound pool of app.gpl by reflection, so its Robolectric shadow can
        // report which resources were played.
        SoundPool sounds = ReflectionHelpers.getField(app.gpl, "mSoundPool");
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.alarm));
        app.fix(46.002, 7.003); // about 230 m off the route
        // The last fix lies past the corridor, so the alarm sound must now have been played.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.alarm));
    }
}
