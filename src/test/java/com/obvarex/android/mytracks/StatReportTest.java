/*
 * Statistics open from the main menu only behind the subscription gate: without a future deadline
 * in preferences the menu starts PayActivity5, and with one it starts StatActivity2. There the
 * test switches to monthly grouping and exports. The export asks for a new document and, once a
 * file Uri comes back, writes the CSV whose five lines are checked one by one.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/** Statistics from the main menu (subscribers only) and the CSV report written to the file the user picks. */
@RunWith(RobolectricTestRunner.class)
public class StatReportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TrackDatabase.openCount = 0; // the static connection other tests may have left open
        TrackDatabase.databaseDirPath = "";
        DatabaseHelper.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        // Unit "1" makes the report show distances in km and speeds in km/h.
        TrackUtils.setSettingString(context, "pref_distance_unit", "1");
    }

    /**
     * Closes once for every opening still counted, since the activities built here open the
     * database and may leave it open.
     */
    @After
    public void tearDown() {
        while (TrackDatabase.openCount > 0) new TrackDatabase(context).closeDatabase();
        DatabaseHelper.instance = null;
    }

    /**
     * All routes fall in 2024 at 10:00 local time. The name is made from the day, so it must
     * differ between routes.
     */
    private static void route(int type, int month, int day, long duration, float distance, float maxSpeed) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, month - 1, day, 10, 0);
        ContentValues v = new ContentValues();
        v.put("routeName", "r" + day);
        v.put("routeType", type);
        v.put("beginTime", c.getTimeInMillis());
        v.put("endTime", c.getTimeInMillis() + duration);
        v.put("duration", duration);
        v.put("distance", distance);
        v.put("maxSpeed", maxSpeed);
        TrackDatabase.database.insert("tRoute", null, v);
    }

    @Test
    public void monthlyReportFromTheMainMenuForSubscribers() throws Exception {
        // route() writes through the static connection, which building MainActivity5 opens, so the
        // activity must exist before any insert.
        MainActivity5 main = Robolectric.buildActivity(MainActivity5.class).setup().get();
        route(16, 1, 8, 3_600_000L, 20_000f, 12f);
        route(16, 2, 9, 1_800_000L, 10_000f, 15f);
        ShadowActivity mainShadow = shadowOf(main);
        mainShadow.clickMenuItem(R.id.menuStat);
        // Without a subscription the statistics item leads to the pay screen instead.
        assertEquals(PayActivity5.class.getName(), mainShadow.getNextStartedActivity().getComponent().getClassName());

        // paid: the subscription deadline the billing code stores
        TrackUtils.setPrefLong(context, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", System.currentTimeMillis() + 86_400_000L);
        // With the yearly deadline one day ahead, the same item now starts StatActivity2. The
        // intent it started is passed to the new activity.
        mainShadow.clickMenuItem(R.id.menuStat);
        StatActivity2 stat = Robolectric.buildActivity(StatActivity2.class, mainShadow.getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Monthly grouping must be chosen before export, because the report follows the current
        // grouping.
        stat.findViewById(R.id.btnMonth).performClick();
        stat.findViewById(R.id.btnExport).performClick();
        ShadowActivity shadow = shadowOf(stat);
        // Export asks the system to create a document. Its suggested name carries an 8-digit date
        // and a 6-digit time.
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).matches("MyTracks-monthly-report-\\d{8}-\\d{6}\\.csv"));

        File file = new File(stat.getCacheDir(), "report.csv");
        // Answering with a file Uri in the cache directory makes the activity write the report to
        // that file.
        shadow.receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // The five lines are the header, one line per month, the overall line and a final empty
        // line.
        assertEquals(5, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("," + stat.getString(R.string.month) + ","));
        // latest month first; speeds as stored (km/h), the units as the screen shows them
        assertEquals("1,2024-02,Cycling,1,\"10.00\", km,00:30:00,\"20.0\",\"15.0\", km/h", lines.get(1));
        assertEquals("2,2024-01,Cycling,1,\"20.00\", km,01:00:00,\"20.0\",\"12.0\", km/h", lines.get(2));
        // Overall line worked through: 20 km + 10 km = 30.00 km over 1 h + 0.5 h = 01:30:00, which
        // gives an average of 20.0 km/h. The maximum of 12 and 15 is 15.0.
        assertEquals(stat.getString(R.string.overall) + ", ,Cycling,2,\"30.00\", km,01:30:00,\"20.0\",\"15.0\", km/h", lines.get(3));
        assertEquals("", lines.get(4));
    }
}
