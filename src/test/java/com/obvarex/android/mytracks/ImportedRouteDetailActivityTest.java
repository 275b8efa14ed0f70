/*
 * Exercises the imported-route detail screen against a real TrackDatabase. The screen is reached
 * either from the main screen's imported list or directly, by setting MyApplication.selectedRoute
 * and starting it with a plain intent. The tests cover moving the route into tRoute, with the
 * cases where the move is refused, editing, following, deleting through the confirm screen, replay
 * with video into FakeMediaStore, and CSV export. setUp and tearDown reset the static database
 * state, because the connection and the helper are shared across tests.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Imported-route detail: reached from the imported list, drawn, moved into my routes, edited, followed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class ImportedRouteDetailActivityTest {
    /**
     * The same begin time as the photo tests.
     */
    private static final long T0 = RoutePhotoActivity2Test.T0;
    /**
     * Id of the imported route inserted by the current test, used in the queries that check it.
     */
    private long routeId;

    @Before
    public void setUp() {
        // Resets the open count, the database directory path and the helper singleton, and grants
        // location and notification permissions, before each test.
        TrackDatabase.openCount = 0; // the static connection other tests may have left open
        TrackDatabase.databaseDirPath = "";
        DatabaseHelper.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        while (TrackDatabase.openCount > 0) new TrackDatabase(RuntimeEnvironment.getApplication()).closeDatabase();
        DatabaseHelper.instance = null;
    }

    /** An imported walk of 21 points 10 s apart, with one marker. */
    static long insertImported(long duration) {
        // The route row's begin and end times span the given duration, and its distance is fixed
        // at 1112 m.
        ContentValues v = new ContentValues();
        v.put("routeName", "Imported walk");
        v.put("routeType", 10);
        v.put("beginTime", T0);
        v.put("endTime", T0 + duration);
        v.put("duration", duration);
        v.put("distance", 1112f);
        long id = TrackDatabase.database.insert("tImportedRoute", null, v);
        // Points 0..20 make 21 points. With a duration of 600_000 ms they are 30_000 ms apart and
        // the last is at T0+600_000. Latitude rises 0.0005 each step, from 48.0 to 48.01.
        for (int i = 0; i <= 20; i++) {
            ContentValues p = new ContentValues();
            p.put("rid", id);
            p.put("lat", 48.0 + i * 0.0005);
            p.put("lng", 11.0);
            p.put("alt", 500);
            // i is multiplied by the long duration, so the product is computed as a long before
            // the division by 20.
            p.put("positionTime", T0 + i * duration / 20);
            TrackDatabase.database.insert("tImportedLocation", null, p);
        }
        ContentValues m = new ContentValues();
        // The marker's latitude 48.005 equals that of point 10.
        m.put("rid", id); m.put("lat", 48.005); m.put("lng", 11.0); m.put("markerDesc", "Spring"); m.put("makeTime", T0 + 1000);
        TrackDatabase.database.insert("tImportedMarker", null, m);
        return id;
    }

    /**
     * Returns the integer in the first column of the first row.
     */
    private static int count(String sql) {
        Cursor c = TrackDatabase.database.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private ImportedRouteDetailActivity openDirectly(long duration) {
        Context context = RuntimeEnvironment.getApplication();
        // The database is opened here because this path does not go through the main screen. The
        // install time is set to now.
        new TrackDatabase(context).openDatabase();
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis());
        routeId = insertImported(duration);
        // Reads back the first imported route row and builds the bean the screen takes from
        // MyApplication.selectedRoute. The fields after the first six are fixed values, apart from
        // the distance, which matches the row.
        Cursor c = TrackDatabase.database.rawQuery("select _id, routeName, routeType, beginTime, endTime, duration from tImportedRoute", null);
        c.moveToFirst();
        com.obvarex.android.mytracks.bean.MyRouteBean bean = new com.obvarex.android.mytracks.bean.MyRouteBean(c.getLong(0), 0, c.getString(1), "",
                c.getInt(2), c.getLong(3), c.getLong(4), c.getLong(5), 1112f, 0f, 0f, 0, 0, 0, 0L, 0, 0, false, 0, 0);
        c.close();
        MyApplication.selectedRoute = bean;
        ImportedRouteDetailActivity activity = Robolectric.buildActivity(ImportedRouteDetailActivity.class,
                new Intent(context, ImportedRouteDetailActivity.class)).setup().get();
        // Idles the looper so work the screen posted during setup, such as drawing the route, has
        // run.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void importedRouteFromTheListIsDrawnAndMovedIntoMyRoutes() {
        MainActivity5 main = Robolectric.buildActivity(MainActivity5.class).setup().get();
        // The route is inserted after the main screen's setup, and the insert uses the
        // TrackDatabase.database connection open at that point.
        routeId = insertImported(600_000L);
        main.findViewById(R.id.fragmentTrackList).performClick();
        ShadowLooper.idleMainLooper();
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment tracks = host.getChildFragmentManager().getPrimaryNavigationFragment();
        ((ViewPager2) tracks.requireView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        Fragment imported = tracks.getChildFragmentManager().findFragmentByTag("f1");
        ListView list = imported.requireView().findViewById(R.id.lvImportedRouteList);
        shadowOf(list).performItemClick(0);
        // The list click only records the started intent, so the detail screen is built from that
        // intent.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ImportedRouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        ImportedRouteDetailActivity activity = Robolectric.buildActivity(ImportedRouteDetailActivity.class, detail).setup().get();
        ShadowLooper.idleMainLooper();
        // All 21 imported points form the first polyline.
        assertEquals(21, RoutePhotoActivity2Test.polylines(activity).get(0).getPoints().size());

        // This menu item asks for confirmation. Accepting it copies the route, its 21 positions
        // and its marker into tRoute, tPosition and tMarker, and empties the three imported
        // tables.
        shadowOf(activity).clickMenuItem(R.id.action_beautymap);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("select count(*) from tRoute where routeName = 'Imported walk' and beginTime = " + T0));
        assertEquals(21, count("select count(*) from tPosition"));
        assertEquals(1, count("select count(*) from tMarker where markerDesc = 'Spring'"));
        assertEquals(0, count("select count(*) from tImportedRoute") + count("select count(*) from tImportedLocation")
                + count("select count(*) from tImportedMarker"));
        // The clock is advanced 3 s before the result code 11 and finishing are checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(11, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moveRefusesShortRoutesAndRoutesOverlappingRecordedTime() {
        // A 30_000 ms route is refused, and no confirmation dialog appears.
        ImportedRouteDetailActivity activity = openDirectly(30_000L);
        shadowOf(activity).clickMenuItem(R.id.action_beautymap);
        assertNull(ShadowAlertDialog.getLatestDialog());
        activity.finish();

        // The first route row is removed so that openDirectly's query picks the newly inserted
        // route.
        TrackDatabase.database.delete("tImportedRoute", null, null);
        ImportedRouteDetailActivity longer = openDirectly(600_000L);
        ContentValues p = new ContentValues();
        // A recorded position at T0+300_000 lies inside the imported span T0..T0+600_000, so this
        // route is refused too: no tRoute row is written and the imported route stays.
        p.put("lat", 1.0); p.put("lng", 1.0); p.put("positionTime", T0 + 300_000L);
        TrackDatabase.database.insert("tPosition", null, p);
        shadowOf(longer).clickMenuItem(R.id.action_beautymap);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(0, count("select count(*) from tRoute"));
        assertEquals(1, count("select count(*) from tImportedRoute"));
    }

    @Test
    public void editWritesTheImportedRoute() {
        ImportedRouteDetailActivity activity = openDirectly(600_000L);
        shadowOf(activity).clickMenuItem(R.id.menu_importedroute_editroute);
        ShadowLooper.idleMainLooper();
        DialogFragment edit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditImportedRoute");
        AlertDialog dialog = (AlertDialog) edit.getDialog();
        ((EditText) dialog.findViewById(R.id.et_route_edit_name)).setText("  Lake walk ");
        ((EditText) dialog.findViewById(R.id.et_route_edit_width)).setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Cursor c = TrackDatabase.database.rawQuery("select routeName, width from tImportedRoute where _id = " + routeId, null);
        c.moveToFirst();
        assertEquals("Lake walk", c.getString(0));
        assertEquals(12, c.getInt(1));
        c.close();
    }

    @Test
    public void followStoresTypeTwoAndDeleteRemovesTheRouteAndItsPoints() {
        ImportedRouteDetailActivity activity = openDirectly(600_000L);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_importedroute_following);
        ShadowLooper.idleMainLooper();
        FollowSettingsDialogFragment follow = (FollowSettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditRouteFollowing");
        AlertDialog dialog = (AlertDialog) follow.getDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.checkbox_follow_route)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.et1_route_follow)).setText("30");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2, TrackUtils.getPrefInt(context, "pref_route_following_type", -1));
        assertEquals(routeId, TrackUtils.getPrefLong(context, "pref_route_following_id", -1));
        assertEquals(1, count("select selected from tImportedRoute where _id = " + routeId));

        // Delete starts the confirm screen for a result. That screen is built from the same
        // intent, confirmed, and its result is handed back by hand. Afterwards the route and its
        // points are gone and the screen's result code is 11.
        shadow.clickMenuItem(R.id.menu_importedroute_delete);
        Intent delete = shadow.getNextStartedActivityForResult().intent;
        LongPressRouteListActivity confirm = Robolectric.buildActivity(LongPressRouteListActivity.class, delete).setup().get();
        confirm.findViewById(R.id.btnConfirm).performClick();
        shadow.receiveResult(delete, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals(0, count("select count(*) from tImportedRoute") + count("select count(*) from tImportedLocation"));
        assertEquals(11, shadow.getResultCode());
    }

    @Test
    public void replayWithVideoAnimatesTheImportedRouteAndPublishesTheMp4() throws Exception {
        // An empty media store, with no photos and no inserts, receives the published video.
        FakeMediaStore.install();
        TrackUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "pref_record_video", true);
        ImportedRouteDetailActivity activity = openDirectly(600_000L);
        activity.findViewById(R.id.ibReplayRoute).performClick();
        ShadowLooper.idleMainLooper();
        com.obvarex.android.mytracks.video.AnimationSettingFragment settings = (com.obvarex.android.mytracks.video.AnimationSettingFragment)
                activity.getSupportFragmentManager().findFragmentByTag("settingDialog");
        ((EditText) settings.requireView().findViewById(R.id.exposure_input)).setText("1");
        settings.requireView().findViewById(R.id.button_confirm).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = shadowOf(activity);
        // Replay first asks for a screen capture. An OK result is fed back, after which the
        // recording service is started with the file name in "fname".
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
        Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String name = record.getStringExtra("fname");
        // The route name's space appears as a hyphen in the file name: "Imported walk" gives
        // "MyTrack-Imported-walk-".
        assertTrue(name, name.startsWith("MyTrack-Imported-walk-"));
        // the recorder's MP4 (MediaProjection and the encoder are device parts)
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(activity.getExternalCacheDir(), name))) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // the replay steps are timed by the wall clock, which the looper's clock does not move here
        for (int i = 0; i < 400 && org.robolectric.util.ReflectionHelpers.<Boolean>getField(activity, "isAnimationReplaying"); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // A further 5 s of looper time passes before the published media entry is checked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(21, RoutePhotoActivity2Test.polylines(activity).get(0).getPoints().size());
        // Exactly one media entry is inserted, and its IS_PENDING is false after the update merges
        // into the stored record.
        assertEquals(1, FakeMediaStore.inserted.size());
        assertEquals(Boolean.FALSE, FakeMediaStore.inserted.get(0).getAsBoolean(android.provider.MediaStore.MediaColumns.IS_PENDING));
    }

    @Test
    public void exportWritesTheImportedPointsToThePickedFile() throws Exception {
        ImportedRouteDetailActivity activity = openDirectly(600_000L);
        ShadowActivity shadow = shadowOf(activity);
        // This menu item starts the format choice screen for a result. CSV is picked there, and
        // its result is handed back by hand.
        shadow.clickMenuItem(R.id.menu_importedroute_move);
        Intent choose = shadow.getNextStartedActivityForResult().intent;
        LongPressRouteListActivity dialog = Robolectric.buildActivity(LongPressRouteListActivity.class, choose).setup().get();
        ((android.widget.RadioButton) dialog.findViewById(R.id.rbCsv)).setChecked(true);
        dialog.findViewById(R.id.btnConfirm).performClick();
        shadow.receiveResult(choose, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The next started intent asks for a file to create, with a title ending in ".csv".
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE), create.getStringExtra(Intent.EXTRA_TITLE).endsWith(".csv"));
        java.io.File file = new java.io.File(activity.getCacheDir(), "walk.csv");
        // A cache file uri is returned as the picked location.
        shadow.receiveResult(create, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        // A no-op is submitted to the screen's ioExecutor and waited on for up to 10 s, and the
        // looper is idled, before the file is read.
        java.util.concurrent.ExecutorService io = org.robolectric.util.ReflectionHelpers.getField(activity, "ioExecutor");
        io.submit(() -> { }).get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        String csv = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        // 48.005 is the latitude of point 10 (48.0 + 10 × 0.0005).
        assertTrue(csv, csv.contains("48.005"));
    }
}
