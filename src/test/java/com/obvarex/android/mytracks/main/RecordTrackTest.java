/*
 * Robolectric tests of recording a route from the app's launch screen onward. startApp runs before
 * each test: it resets the database statics, launches through PermissionActivity into
 * MainActivity5 and hands the started service intent to a ServiceController for GPL. It then feeds
 * one fix, so recording always begins after one location at 48.001. feed pushes fixes through the
 * shadow LocationManager, each 0.001 degree further north, and the lat field carries on across
 * calls. stop and settle drain the map tab's executor and the looper before the tests check
 * tPosition, tRoute, tRoutePause, preferences, the polyline and the dashboard text.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationBarView;
import com.obvarex.android.mytracks.DatabaseHelper;
import com.obvarex.android.mytracks.GPL;
import com.obvarex.android.mytracks.PermissionActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

// Record a track (start, pause, resume, stop, save or discard) and the live dashboard, from the app's start:
// locations go through the framework LocationManager to the location service GPL, which the app starts.
@RunWith(RobolectricTestRunner.class)
public class RecordTrackTest {
    /**
     * Intent extra read on each service intent: 1 after launch, 3 once the activity stops while
     * recording, -1 when it stops while paused.
     */
    private static final String EXTRA_INTERVAL = "com.obvarex.android.mytracks.intentExtraName_locationInterval";
    // one step of 0.001 degree of latitude at 48 degrees north, in meters
    private static final double STEP = 111.2;

    private Application app;
    private ActivityController<MainActivity5> controller;
    private MainActivity5 main;
    private ServiceController<GPL> gpl;
    /**
     * Latitude of the last fed fix; it starts at 48.0, so startApp's fix is at 48.001.
     */
    private double lat = 48.0;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // a fresh database for each test: the statics outlive the application of the test before
        TrackDatabase.databaseDirPath = "";
        TrackDatabase.openCount = 0;
        TrackDatabase.database = null;
        DatabaseHelper.instance = null;
        // Fixes the distance unit setting to "1" so the dashboard strings asserted later come out
        // the same on every run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_distance_unit", "1").commit();
        // With both permissions granted, PermissionActivity goes straight on to the main screen,
        // whose intent is taken from the launcher below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        controller = Robolectric.buildActivity(MainActivity5.class, shadowOf(launcher).getNextStartedActivity()).setup();
        main = controller.get();
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GPL.class.getName(), service.getComponent().getClassName());
        // Launching starts GPL with interval 1.
        assertEquals(1, service.getIntExtra(EXTRA_INTERVAL, 0));
        // Flags 0 and start id 1; later commands use other start ids.
        gpl = Robolectric.buildService(GPL.class, service).create().startCommand(0, 1);
        feed(1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Feeds n locations, each 0.001 degree further north, at 500 m and 5.56 m/s (20 km/h). */
    private void feed(int n) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < n; i++) {
            // Moves the looper clock on two seconds, so fixes are spaced in time and the timers
            // run between them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            lat += 0.001;
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(11.0);
            location.setAltitude(500);
            location.setSpeed(5.56f);
            location.setAccuracy(5f);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
            // Runs the listener callbacks and what they post, so the fix is stored and drawn
            // before the next step.
            idle();
        }
    }

    private FragmentMap mapTab() {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The map tab is the host's primary navigation fragment, which the cast assumes.
        return (FragmentMap) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Stops the route and waits for the background distance recount and what it hands on. */
    private void stop() throws Exception {
        click(R.id.button_stop);
        settle();
    }

    /** Waits for the map tab's background work (distance recount, saving) and what it posts back. */
    private void settle() throws Exception {
        FragmentMap map = mapTab();
        // Each round waits for the executor and then runs what its results post back, which may
        // queue more executor work; three rounds cover recount, saving and what follows them.
        for (int i = 0; i < 3; i++) {
            map.executorViewModel.executor.submit(() -> { }).get();
            idle();
        }
    }

    private static long count(String table) {
        return android.database.DatabaseUtils.queryNumEntries(TrackDatabase.database, table);
    }

    private Intent saveScreen() {
        // Takes the next activity started for result and checks that it is the save screen, whose
        // intent must be answered later.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(SaveRouteInfoActivity2.class.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    @Test
    public void recordPauseResumeStopAndSave() throws Exception {
        long before = System.currentTimeMillis();
        // Pressing start makes the stop button visible.
        click(R.id.button_start_pause);
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_stop).getVisibility());
        // Fixes at 48.002 to 48.004, each stored and drawn.
        feed(3);
        assertEquals(3, count("tPosition"));
        assertEquals(3, mapTab().routeRenderer.polyline.getPoints().size());

        click(R.id.button_start_pause);
        // Fixes at 48.005 and 48.006 come while paused: neither stored nor drawn.
        feed(2);
        assertEquals(3, count("tPosition"));
        assertEquals(3, mapTab().routeRenderer.polyline.getPoints().size());

        click(R.id.button_start_pause);
        // Fixes at 48.007 to 48.009 after resuming.
        feed(3);
        // the first location after a pause only marks where the route goes on
        assertEquals(5, count("tPosition"));

        stop();
        Intent intent = saveScreen();
        SaveRouteInfoActivity2 screen = Robolectric.buildActivity(SaveRouteInfoActivity2.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.route_name)).setText("Morning walk");
        ((EditText) screen.findViewById(R.id.route_description)).setText("by the river");
        screen.findViewById(R.id.submit_sync).performClick();
        // Result code 1 means save.
        assertEquals(1, shadowOf(screen).getResultCode());
        // The save screen was built apart from main, so its result is handed back by hand.
        shadowOf(main).receiveResult(intent, 1, shadowOf(screen).getResultIntent());
        settle();
        long after = System.currentTimeMillis();

        Cursor route = TrackDatabase.database.rawQuery("select routeName, routeDesc, distance, beginTime, endTime, duration, _id, maxSpeed from tRoute", null);
        assertEquals(1, route.getCount());
        route.moveToFirst();
        assertEquals("Morning walk", route.getString(0));
        assertEquals("by the river", route.getString(1));
        // the stored points run from 48.002 to 48.009 degrees: seven steps, the pause's gap included
        assertEquals(7 * STEP, route.getFloat(2), 1.0);
        // The top speed is stored in km/h: 5.56 × 3.6 = 20.016.
        assertEquals(5.56 * 3.6, route.getFloat(7), 0.01);
        long begin = route.getLong(3), end = route.getLong(4);
        assertTrue(before <= begin && begin <= end && end <= after);
        Cursor pause = TrackDatabase.database.rawQuery("select toTime - fromTime from tRoutePause where routeId = ?",
                new String[]{route.getString(6)});
        assertTrue(pause.moveToFirst());
        // The duration is end minus begin minus the one pause's length.
        assertEquals(end - begin - pause.getLong(0), route.getLong(5));
        pause.close();
        route.close();
        // A begin time of 0 after the save means nothing is being recorded.
        assertEquals(0L, TrackUtils.getPrefLong(main, "ROUTE_BEGIN_TIME", -1L));
        assertEquals(View.GONE, main.findViewById(R.id.button_stop).getVisibility());
    }

    @Test
    public void theRouteKeepsTheDistanceRecountedAtStop() throws Exception {
        click(R.id.button_start_pause);
        // The row id is read at start to find this route after the save.
        long id = TrackUtils.getPrefLong(main, "ROUTE_ID", -1L);
        feed(3);
        stop();
        Intent intent = saveScreen();
        // fixes and timer ticks while the save screen is open change the live distance, not the recount
        feed(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SaveRouteInfoActivity2 screen = Robolectric.buildActivity(SaveRouteInfoActivity2.class, intent).setup().get();
        screen.findViewById(R.id.submit_sync).performClick();
        shadowOf(main).receiveResult(intent, 1, shadowOf(screen).getResultIntent());
        settle();
        Cursor route = TrackDatabase.database.rawQuery("select distance from tRoute where _id = ?", new String[]{String.valueOf(id)});
        route.moveToFirst();
        // the three points stored until Stop span two steps
        assertEquals(2 * STEP, route.getFloat(0), 1.0);
        route.close();
    }

    @Test
    public void aRouteStartedRightAfterTheLastOneStartsFromZero() throws Exception {
        // With auto-save, stopping saves without the save screen.
        TrackUtils.setSettingBoolean(main, "pref_auto_save_route_when_stopped", true);
        click(R.id.button_start_pause);
        feed(3);
        stop();
        click(R.id.button_start_pause);
        // the service gets what the app sent it: the reset after the save, then the start
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) gpl.withIntent(i).startCommand(0, 9);
        // The new route's first fix repeats the last route's end at 48.004, then 48.005 and
        // 48.006.
        lat -= 0.001; // where the last route ended
        feed(3);
        // Three fixes span two steps, so the live distance began at zero.
        assertEquals(2 * STEP, TrackUtils.getPrefFloat(main, "ROUTE_DISTANCE"), 1.0);
    }

    @Test
    public void discardDeletesTheRouteAndAutoSaveNeedsNoScreen() throws Exception {
        click(R.id.button_start_pause);
        feed(2);
        stop();
        Intent intent = saveScreen();
        SaveRouteInfoActivity2 screen = Robolectric.buildActivity(SaveRouteInfoActivity2.class, intent).setup().get();
        // Tapping edit before submit turns the result into a discard, code -2.
        screen.findViewById(R.id.edit).performClick();
        screen.findViewById(R.id.submit_sync).performClick();
        assertEquals(-2, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(intent, -2, shadowOf(screen).getResultIntent());
        idle();
        assertEquals(0, count("tRoute"));
        assertEquals(0L, TrackUtils.getPrefLong(main, "ROUTE_BEGIN_TIME", -1L));
        // The discard resets the begin time and the live distance to 0.
        assertEquals(0f, TrackUtils.getPrefFloat(main, "ROUTE_DISTANCE"), 0f);

        // a stop without any stored point drops the route at once
        click(R.id.button_start_pause);
        // Pressing start already creates the route row.
        assertEquals(1, count("tRoute"));
        // Clears the queue so the null check below proves that no save screen was opened.
        shadowOf(app).clearNextStartedActivities();
        stop();
        assertEquals(0, count("tRoute"));
        assertNull(shadowOf(main).getNextStartedActivity());

        TrackUtils.setSettingBoolean(main, "pref_auto_save_route_when_stopped", true);
        click(R.id.button_start_pause);
        feed(3);
        stop();
        assertNull(shadowOf(main).getNextStartedActivity());
        Cursor route = TrackDatabase.database.rawQuery("select routeName, distance from tRoute", null);
        assertEquals(1, route.getCount());
        route.moveToFirst();
        // An auto-saved route is named with the default name and a space, followed by further
        // text.
        assertTrue(route.getString(0).startsWith(main.getString(R.string.defaultname) + " "));
        // Fixes at 48.007 to 48.009 span two steps.
        assertEquals(2 * STEP, route.getFloat(1), 1.0);
        route.close();
    }

    @Test
    public void recordingSurvivesARestartAndKeepsTheServiceInTheBackground() throws Exception {
        click(R.id.button_start_pause);
        feed(2);
        long begin = TrackUtils.getPrefLong(main, "ROUTE_BEGIN_TIME", 0L);
        controller.recreate();
        main = controller.get();
        idle();
        // The recreated activity restores the begin time from the saved preference.
        assertEquals(begin, main.lRouteBeginTime);
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_stop).getVisibility());
        feed(1);
        // The two fixes before the restart and one after make three stored positions, all drawn.
        assertEquals(3, count("tPosition"));
        assertEquals(3, mapTab().routeRenderer.polyline.getPoints().size());

        shadowOf(app).clearStartedServices();
        controller.pause().stop();
        Intent background = shadowOf(app).getNextStartedService();
        // Once the activity stops while recording, the service is told interval 3.
        assertEquals(3, background.getIntExtra(EXTRA_INTERVAL, 0));
        gpl.withIntent(background).startCommand(0, 2);
        idle();
        feed(1);
        // A fix in the background is still stored: four positions.
        assertEquals(4, count("tPosition"));
        controller.restart().resume();
        idle();
        // Pauses the recording before leaving the screen again.
        click(R.id.button_start_pause);
        shadowOf(app).clearStartedServices();
        controller.pause().stop();
        // paused: nothing to record, the service is told to stop
        Intent close = shadowOf(app).getNextStartedService();
        assertEquals(-1, close.getIntExtra(EXTRA_INTERVAL, 0));
        gpl.withIntent(close).startCommand(0, 3);
        // Interval -1 makes the service stop itself.
        assertTrue(shadowOf(gpl.get()).isStoppedBySelf());
    }

    @Test
    public void aRouteOfMoreThanADayIsSavedAndANewOneBegins() throws Exception {
        click(R.id.button_start_pause);
        long firstId = TrackUtils.getPrefLong(main, "ROUTE_ID", -1L);
        long dayAgo = System.currentTimeMillis() - 25 * 3_600_000L;
        // Backdates the begin 25 hours, more than a day, before the activity is recreated.
        TrackUtils.setPrefLong(main, "ROUTE_BEGIN_TIME", dayAgo);
        controller.recreate();
        main = controller.get();
        idle();
        // The next fix is what saves the long route and starts the new one.
        feed(1);
        settle();
        Cursor route = TrackDatabase.database.rawQuery("select routeName, endTime from tRoute where _id = ?",
                new String[]{String.valueOf(firstId)});
        assertTrue(route.moveToFirst());
        assertTrue(route.getString(0).startsWith(main.getString(R.string.defaultname) + " "));
        // The saved route ends after its backdated begin.
        assertTrue(route.getLong(1) > dayAgo);
        route.close();
        // After two more seconds a new route has begun, with a fresh begin time and id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TrackUtils.getPrefLong(main, "ROUTE_BEGIN_TIME", 0L) > dayAgo);
        assertNotEquals(firstId, TrackUtils.getPrefLong(main, "ROUTE_ID", -1L));
        assertEquals(2, count("tRoute"));
    }

    @Test
    public void dashboardShowsTheRecordedRoute() throws Exception {
        NavigationBarView tabs = main.findViewById(R.id.bottom_nav_view);
        tabs.setSelectedItemId(R.id.fragmentDetail);
        idle();
        feed(1);
        // Before recording starts, the time shows the empty text.
        assertEquals(main.getString(R.string.empty), text(R.id.text_view_time));

        // the screen comes back to a recording that began an hour ago
        long begin = System.currentTimeMillis() - 3_600_000L;
        // A begin time an hour back makes the recreated screen show a recording that is already
        // running.
        TrackUtils.setPrefLong(main, "ROUTE_BEGIN_TIME", begin);
        controller.recreate();
        main = controller.get();
        idle();
        tabs = main.findViewById(R.id.bottom_nav_view);
        tabs.setSelectedItemId(R.id.fragmentMap);
        idle();
        feed(3);
        tabs.setSelectedItemId(R.id.fragmentDetail);
        idle();
        // Elapsed seconds before and after the last two fixes bound the time shown.
        long first = (System.currentTimeMillis() - begin) / 1000;
        feed(2);
        long last = (System.currentTimeMillis() - begin) / 1000;
        // five steps from the location before; 5.56 m/s is 20 km/h, a pace of 2'59" per km
        assertEquals("556", text(R.id.text_view_speed));
        assertEquals("2'59\"", text(R.id.text_view_subtitle));
        // average speed (556 m in an hour, under 2 km/h: no pace) and top speed
        assertEquals("- / 2'59\"", text(R.id.text_view_distance));
        assertEquals("500", text(R.id.text_view_averagespeed));
        // This view shows the last fix's latitude: 48.001 from startApp plus one, three and two
        // fixes gives 48.007.
        assertEquals("48.007000", text(R.id.text_view_altitude));
        // This view shows the fixes' longitude, 11.0.
        assertEquals("11.000000", text(R.id.text_view_grade));
        String[] time = text(R.id.text_view_time).split(":");
        // Reads the time text as hours:minutes:seconds and turns it into seconds.
        long seconds = Long.parseLong(time[0]) * 3600 + Long.parseLong(time[1]) * 60 + Long.parseLong(time[2]);
        assertTrue(first <= seconds && seconds <= last);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
