/*
 * Inserts routes straight into tRoute, then opens StatActivity2 and checks its weekly list for the
 * route type chosen in the spinner. Setup clears the static connection state and opens the
 * database, so the helpers can insert through TrackDatabase.database before the screen is built.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatActivity2Test {
    private TrackDatabase db;

    @Before
    public void open() {
        TrackDatabase.databaseDirPath = "";
        TrackDatabase.openCount = 0;
        TrackDatabase.database = null;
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

    /**
     * The name is made from beginTime to keep it distinct per route. endTime is beginTime plus
     * duration, matching the stored duration.
     */
    private static void route(int type, long beginTime, long duration, float distance, float maxSpeed) {
        ContentValues v = new ContentValues();
        v.put("routeName", "r" + beginTime);
        v.put("routeType", type);
        v.put("beginTime", beginTime);
        v.put("endTime", beginTime + duration);
        v.put("duration", duration);
        v.put("distance", distance);
        v.put("maxSpeed", maxSpeed);
        TrackDatabase.database.insert("tRoute", null, v);
    }

    /**
     * month is 1-based and converted for Calendar's 0-based months. clear() zeroes seconds and
     * milliseconds, so the result is exactly 10:00 in the default time zone.
     */
    private static long localTime(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 10, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void weeklyStatisticsOfTheChosenTypeWithWeekNumberCountedOnce() {
        // Monday 2024-01-08 is in sqlite week %W 02; TrackDatabase adds one (03) and the list adds nothing more
        route(16, localTime(2024, 1, 8), 3_600_000L, 20_000f, 12f);
        // A second type-16 route in the same week; the week's row should sum both.
        route(16, localTime(2024, 1, 9), 1_800_000L, 10_000f, 15f);
        // A type-10 route gives the spinner a second entry. The test expects it at position 0 as
        // Walking, leaving the type-16 routes at position 1.
        route(10, localTime(2024, 1, 10), 600_000L, 1_000f, 2f);
        StatActivity2 activity = Robolectric.buildActivity(StatActivity2.class).setup().get();
        ShadowLooper.idleMainLooper();

        Spinner types = activity.findViewById(R.id.spRouteType);
        assertEquals(2, types.getCount());
        assertEquals("Walking", types.getItemAtPosition(0));

        // Selecting the second type reloads the list through the spinner's listener, which runs on
        // the looper.
        types.setSelection(1);
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.lvStat);
        // Both type-16 routes fall in one week and give one row. Its name and the mMonth field
        // carry the week number once, and mTracks counts the two routes.
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.nameText);
        assertEquals("2024-03", name.getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.mTracks)).getText().toString());
        assertEquals("03", ((TextView) activity.findViewById(R.id.mMonth)).getText().toString());
    }
}
