/*
 * Drives the periodic-recording receiver with the window's alarm broadcasts and follows what
 * happens next. The helper alarm sends the broadcast with the interval extra, then reads which
 * service intent the receiver started. The begin test builds the GPL service from that intent,
 * records three fixes through MapTabSupport and presses stop, then checks the saved route row and
 * the cleared begin time. The end tests check two cases: a running route is paused and the service
 * stops itself, or, with no route, the receiver stops the service directly. Each test starts from
 * MapTabSupport.freshDatabase.
 */
package com.obvarex.android.mytracks.autorecording;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.obvarex.android.mytracks.GPL;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.main.MapTabSupport;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Periodic auto-recording: the window's alarms (-101 begins, -102 ends) reach the receiver declared in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicRecordingReceiverTest {
    @After
    public void cleanUp() {
        MapTabSupport.cleanUp();
    }

    /**
     * Extra key that carries the alarm's code; the assertions on -101 and -102 show the receiver
     * passes the same value on into the service intent it starts.
     */
    private static final String INTERVAL = "com.obvarex.android.mytracks.intentExtraName_locationInterval";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MapTabSupport.freshDatabase();
    }

    /** What the window's alarm broadcasts; the service intent the app then started, if any. */
    private Intent alarm(int code) {
        // Clearing first makes getNextStartedService return only a service this broadcast started,
        // so a null result means the receiver started nothing.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(app, PeriodicRecordingReceiver.class).putExtra(INTERVAL, code));
        MapTabSupport.idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void theWindowsBeginStartsARouteThatTheMapTabThenSaves() throws Exception {
        Intent start = alarm(-101);
        assertEquals(GPL.class.getName(), start.getComponent().getClassName());
        assertEquals(-101, start.getIntExtra(INTERVAL, 0));
        // Creating the service and delivering startCommand with the receiver's intent is what
        // begins the route; ROUTE_BEGIN_TIME and ROUTE_ID are read only after it.
        Robolectric.buildService(GPL.class, start).create().startCommand(0, 1);
        assertTrue(TrackUtils.getPrefLong(app, "ROUTE_BEGIN_TIME", 0L) > 0);
        long routeId = TrackUtils.getPrefLong(app, "ROUTE_ID", -1L);

        // Auto-save is switched on so that stopping the route saves it; the test then expects a
        // stored name beginning with "Route ".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_auto_save_route_when_stopped", true).commit();
        MapTabSupport map = new MapTabSupport();
        for (double lat : new double[]{46.0, 46.001, 46.002}) map.fixAfter(3, lat, 7.0); // the background interval
        View stop = map.map.rootView.findViewById(R.id.button_stop);
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        // An empty task is submitted and awaited, then the main looper idled, twice over. This
        // lets stop work queued on the executor and then on the main thread run before the route
        // row is read.
        map.map.executorViewModel.executor.submit(() -> { }).get();
        MapTabSupport.idle();
        map.map.executorViewModel.executor.submit(() -> { }).get();
        MapTabSupport.idle();

        Cursor route = TrackDatabase.database.rawQuery("select routeName, endTime from tRoute where _id = ?",
                new String[]{String.valueOf(routeId)});
        assertTrue(route.moveToNext());
        assertTrue(route.getString(0), route.getString(0).startsWith("Route "));
        assertTrue(route.getLong(1) > 0);
        route.close();
        // A begin time of zero after the save shows no route is running any more.
        assertEquals(0L, TrackUtils.getPrefLong(app, "ROUTE_BEGIN_TIME", -1L));
    }

    @Test
    public void theWindowsEndPausesARunningRouteAndStopsTheService() {
        // A begin time one minute (60000 ms) in the past marks a route as already running, which
        // changes how both alarms are handled.
        TrackUtils.setPrefLong(app, "ROUTE_BEGIN_TIME", System.currentTimeMillis() - 60_000L);
        assertNull(alarm(-101)); // a route already runs: nothing new begins
        Intent end = alarm(-102);
        assertEquals(-102, end.getIntExtra(INTERVAL, 0));
        // The service started with the end intent must record PAUSE_FROM_TIME and stop itself,
        // which the shadow reports through isStoppedBySelf.
        GPL service = Robolectric.buildService(GPL.class, end).create().startCommand(0, 1).get();
        MapTabSupport.idle();
        assertTrue(TrackUtils.getPrefLong(app, "PAUSE_FROM_TIME", 0L) > 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theWindowsEndWithoutARouteStopsTheService() {
        // With no route running, the end alarm starts no service; instead GPL shows up as the next
        // stopped service.
        assertNull(alarm(-102));
        assertEquals(GPL.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
