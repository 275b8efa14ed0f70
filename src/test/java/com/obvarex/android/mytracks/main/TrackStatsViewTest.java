/*
 * Checks the chart values TrackStatsView.computeStats writes for a fix. These are minutes since
 * the route's begin, altitude averaged with the previous fix plus the stored calibration, and
 * speed averaged the same way. With false as the last constructor argument, the values come out in
 * feet and miles per hour. A begin time of 0 gives NaN for all three values.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.util.Pair;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The route chart of the dashboard and the replay: its values (minutes since the route began, smoothed altitude with calibration, smoothed speed)
@RunWith(RobolectricTestRunner.class)
public class TrackStatsViewTest {
    /**
     * An arbitrary begin time; each fix time below is measured from it.
     */
    private static final long BEGIN = 1_000_000L;

    /**
     * Only time, altitude and speed are set, the only fields these tests depend on.
     */
    private static Location location(long time, double altitude, float speed) {
        Location location = new Location("");
        location.setTime(time);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        return location;
    }

    @Test
    public void imperialPointsAreSmoothedCalibratedAndConverted() {
        Context context = RuntimeEnvironment.getApplication();
        // Stores a 10 m altitude calibration in the app's named preferences before the view is
        // built.
        context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).edit()
                .putFloat("pref_altitude_calibration", 10f).commit();
        TrackStatsView stats = new TrackStatsView(context, new LinearLayout(context), BEGIN, false);
        // computeStats writes into this three-slot array, and the same array is passed on each
        // call.
        double[] point = new double[3];
        // The first fix only sets up the smoothing; the values asserted come from the second call.
        stats.computeStats(location(BEGIN + 60_000L, 100, 10f), point);
        Pair values = stats.computeStats(location(BEGIN + 120_000L, 110, 20f), point);

        // 120,000 ms after begin is 2.0 minutes.
        assertEquals(2.0, point[0], 1e-9);
        // (100 + 110) / 2 = 105 m, plus 10 m calibration = 115 m, times 3.28083989376 gives about
        // 377.30 ft.
        assertEquals((105 + 10) * 3.28083989376, point[1], 1e-6);
        // (10 + 20) / 2 = 15 m/s, which is 54 km/h or about 33.55 mph.
        assertEquals(15 * 3.6 * 0.621371192, point[2], 1e-6);
        // The Pair's first value is the same altitude that was written into point[1].
        assertEquals(point[1], (Double) values.first, 1e-9);
    }

    @Test
    public void withoutARouteBeginningThereIsNoChartValue() {
        Context context = RuntimeEnvironment.getApplication();
        // Begin time 0 means no route beginning, so no chart point can be made.
        TrackStatsView stats = new TrackStatsView(context, new LinearLayout(context), 0L, true);
        double[] point = new double[3];
        stats.computeStats(location(BEGIN, 100, 10f), point);

        assertTrue(Double.isNaN(point[0]) && Double.isNaN(point[1]) && Double.isNaN(point[2]));
    }
}
