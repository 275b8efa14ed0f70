/*
 * Tests the speed and altitude charts against positions written straight into the local database.
 * Each test starts from an empty tPosition table, no current route and a fixed distance-unit
 * setting. It then opens SpeedAltitudeChartActivity with a two-element time array naming the
 * interval. The first test traces how sampled speeds become a grid of averaged km/h points. The
 * second checks that the screen gives back its database connection when stopped and takes it again
 * on restart, and the third checks the message shown when the interval has no positions.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedAltitudeChartActivityTest {
    private static final long T0 = 1_700_000_000_000L;
    private TrackDatabase db;

    @Before
    public void open() {
        // Resetting the static path and helper makes the database open fresh instead of through a
        // connection an earlier test left.
        TrackDatabase.databaseDirPath = "";
        DatabaseHelper.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        db = new TrackDatabase(context);
        db.openDatabase();
        // Clearing positions keeps rows from earlier tests out of the charts.
        TrackDatabase.database.delete("tPosition", null, null);
        MyApplication.myRoute = null;
        TrackUtils.setSettingString(context, "pref_distance_unit", "1");
    }

    @After
    public void close() {
        db.closeDatabase();
        DatabaseHelper.instance = null;
    }

    /**
     * Every row is at the same place, so only time, speed and altitude vary.
     */
    private static void position(long time, float speed, float alt) {
        ContentValues v = new ContentValues();
        v.put("lat", 48.0);
        v.put("lng", 11.0);
        v.put("speed", speed);
        v.put("alt", alt);
        v.put("positionTime", time);
        TrackDatabase.database.insert("tPosition", null, v);
    }

    private static LineChart chart(long[] time, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeedAltitudeChartActivity.class)
                .putExtra("com.obvarex.android.mytracks.intentExtraName_routeTime", time);
        SpeedAltitudeChartActivity activity = Robolectric.buildActivity(SpeedAltitudeChartActivity.class, intent).setup().get();
        return activity.findViewById(id);
    }

    @Test
    public void speedIsAMovingAverageInKmhOnATimeGrid() {
        for (int i = 0; i < 5; i++) {
            // One sample every 10 s, with speeds of 1 to 5 m/s and altitudes of 100 to 140.
            position(T0 + i * 10_000L, i + 1, 100 + 10 * i);
        }
        // The interval is 40000 ms long and covers all five samples.
        long[] time = {T0, T0 + 40_000L};
        LineChart speed = chart(time, R.id.chartSpeed);
        List<Entry> entries = speed.getData().getDataSetByIndex(0).getValues();
        // grid of (end - begin) / points = 8 s; each grid point takes the nearer sample's average
        float[] x = {0, 8_000, 16_000, 24_000, 32_000};
        // Each value is an average speed times 3.6. The 16 s and 24 s points both lie nearest the
        // 20 s sample, whose average of 1, 2 and 3 m/s is 2 m/s, or 7.2 km/h. The 32 s point takes
        // the 30 s sample's 2.5 m/s, which is 9.0 km/h.
        float[] y = {3.6f, 5.4f, 7.2f, 7.2f, 9.0f};
        assertEquals(5, entries.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(x[i], entries.get(i).getX(), 0.01f);
            assertEquals(y[i], entries.get(i).getY(), 0.01f);
        }
        // The altitude chart sits in the same window and gets the same five points.
        LineDataSet altitude = ((LineChart) speed.getRootView().findViewById(R.id.chartAltitude)).getData().getDataSetByIndex(0);
        assertEquals(5, altitude.getEntryCount());
    }

    @Test
    public void theChartClosesItsDatabaseWhenStoppedAndReopensIt() {
        position(T0, 1, 100);
        position(T0 + 10_000L, 2, 110);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeedAltitudeChartActivity.class)
                .putExtra("com.obvarex.android.mytracks.intentExtraName_routeTime", new long[]{T0, T0 + 10_000L});
        ActivityController<SpeedAltitudeChartActivity> controller = Robolectric.buildActivity(SpeedAltitudeChartActivity.class, intent).setup();
        // The count after setup, while the screen holds its connection.
        int open = TrackDatabase.openCount;
        controller.pause().stop();
        // Stopping drops the open count by exactly one, and restart plus resume bring it back.
        assertEquals(open - 1, TrackDatabase.openCount);
        controller.restart().resume();
        assertEquals(open, TrackDatabase.openCount);
    }

    @Test
    public void noPositionsAreReported() {
        long[] time = {T0, T0 + 40_000L};
        // The range holds no positions, because open() emptied the table.
        View root = chart(time, R.id.chartSpeed).getRootView();
        // a snackbar still up from before goes first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView snack = root.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_found_any_data), snack.getText().toString());
    }
}
