/*
 * Tests the route detail screen against a real database. A fixture route of 61 positions is
 * inserted, and the screen is opened either through the main activity's route list or directly via
 * MyApplication.myRoute. Each menu action is driven by building the child activity it starts,
 * clicking through it, and handing its result back with receiveResult. Assertions then read
 * tRoute, tPosition and tMarker with raw SQL, or reach into the activity's map and marker fields
 * by reflection. Static database state is reset around every test, and two tests add an AppServer
 * or a PrintManager shadow.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.widget.RadioButton;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;
import com.alibaba.fastjson.JSON;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** My-route detail: reached from my routes list, drawn, and its menu (edit, delete, eraser, follow, markers). */
@RunWith(RobolectricTestRunner.class)
public class RoutePhotoActivity2Test {
    /**
     * Fixed route start time in epoch milliseconds; position, marker and expected times are all
     * offsets from it.
     */
    static final long T0 = 1_700_000_000_000L;
    /**
     * Id of the route the current test inserted, used by the SQL checks.
     */
    private long routeId;

    @Before
    public void setUp() {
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

    /** A 10-minute ride north along 11°E: 61 positions 10 s apart, climbing 1 m each. */
    static long insertRoute(long srid) {
        // Route totals are written directly, not computed from the positions, so 3336 is the
        // starting distance the eraser test compares against.
        ContentValues v = new ContentValues();
        v.put("routeName", "Ride");
        v.put("routeType", 16);
        v.put("sid", srid);
        v.put("beginTime", T0);
        v.put("endTime", T0 + 600_000L);
        v.put("duration", 600_000L);
        v.put("distance", 3336f);
        v.put("maxSpeed", 5.56f);
        v.put("averageSpeed", 20f);
        // Positions are inserted with no route id, so they belong to the route only through their
        // times.
        long id = TrackDatabase.database.insert("tRoute", null, v);
        for (int i = 0; i <= 60; i++) {
            ContentValues p = new ContentValues();
            // Latitude rises 0.0005° per step, 0.03° over 60 steps, which is roughly 3336 m, the
            // stored distance; altitude climbs from 500 to 560 m.
            p.put("lat", 48.0 + i * 0.0005);
            p.put("lng", 11.0);
            p.put("alt", 500 + i);
            p.put("speed", 5.56f);
            // Position i is at T0 + i × 10 s, so i = 60 lands exactly on endTime; the map drops
            // that one, which is why 60 points are drawn.
            p.put("positionTime", T0 + i * 10_000L);
            TrackDatabase.database.insert("tPosition", null, p);
        }
        return id;
    }

    private RoutePhotoActivity2 openFromMyRoutes() {
        // The distance unit setting is written before the main activity is built, so the detail
        // formats its values with it.
        TrackUtils.setSettingString(RuntimeEnvironment.getApplication(), "pref_distance_unit", "1");
        MainActivity5 main = Robolectric.buildActivity(MainActivity5.class).setup().get();
        // The insert comes after the main activity is set up because insertRoute writes through
        // TrackDatabase.database and nothing else on this path opens it first.
        routeId = insertRoute(0);
        main.findViewById(R.id.fragmentTrackList).performClick();
        ShadowLooper.idleMainLooper();
        // The route list is found by walking the fragments: the nav host, its primary page, then
        // the first child page, which holds my routes.
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment tracks = host.getChildFragmentManager().getPrimaryNavigationFragment();
        Fragment mine = tracks.getChildFragmentManager().getFragments().get(0);
        ListView list = mine.requireView().findViewById(R.id.route_list);
        // Clicking row 0 is expected to start the detail; that intent is then built into a real
        // activity.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RoutePhotoActivity2.class.getName(), detail.getComponent().getClassName());
        RoutePhotoActivity2 activity = Robolectric.buildActivity(RoutePhotoActivity2.class, detail).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static List<Polyline> polylines(Object activity) {
        // Reads the mMap field of the activity, then the polylines field of that map, so tests can
        // count the drawn lines and their points.
        GoogleMap map = ReflectionHelpers.getField(activity, "mMap");
        return ReflectionHelpers.getField(map, "polylines");
    }

    @Test
    public void myRouteFromTheListIsDrawnAndEdited() {
        RoutePhotoActivity2 activity = openFromMyRoutes();
        List<Polyline> lines = polylines(activity);
        assertEquals(1, lines.size());
        assertEquals(60, lines.get(0).getPoints().size()); // positions before the end time
        assertEquals("Ride", ((TextView) activity.findViewById(R.id.tvRouteName)).getText().toString());
        // altitude columns: lowest, highest, ascent, descent
        assertEquals("500 m", ((TextView) activity.findViewById(R.id.tvAltitudeMax)).getText().toString());
        assertEquals("557 m", ((TextView) activity.findViewById(R.id.tvDistanceTotal)).getText().toString());

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_item_edit_route);
        // The edit dialog is started for a result; the test builds it, fills it, and returns its
        // code and data through receiveResult.
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        LongPressRouteListActivity dialog = Robolectric.buildActivity(LongPressRouteListActivity.class, edit).setup().get();
        ((EditText) dialog.findViewById(R.id.etRouteName)).setText("Evening ride");
        dialog.findViewById(R.id.btnConfirm).performClick();
        ShadowActivity dialogShadow = shadowOf(dialog);
        // The detail's result handler is expected to write the new name to tRoute and to the title
        // view, both checked below.
        shadow.receiveResult(edit, dialogShadow.getResultCode(), dialogShadow.getResultIntent());
        ShadowLooper.idleMainLooper();

        Cursor c = TrackDatabase.database.rawQuery("select routeName from tRoute where _id = ?", new String[]{String.valueOf(routeId)});
        c.moveToFirst();
        assertEquals("Evening ride", c.getString(0));
        c.close();
        assertEquals("Evening ride", ((TextView) activity.findViewById(R.id.tvRouteName)).getText().toString());
        // Back is sent through the dispatcher so any registered callback runs; after the edit, the
        // result code is 11.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(11, shadow.getResultCode());
    }

    /** The detail as the list opens it (MyApplication.myRoute, a plain intent), inside the trial. */
    private RoutePhotoActivity2 openDirectly(long srid) {
        Context context = RuntimeEnvironment.getApplication();
        // The database is opened explicitly here, because no main activity is built on this path
        // before insertRoute writes.
        new TrackDatabase(context).openDatabase();
        // An install time of now keeps the detail inside the trial, so gated items open instead of
        // redirecting to the pay screen.
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis());
        routeId = insertRoute(srid);
        // The detail takes its route from MyApplication.myRoute, so the intent carries no extras.
        MyApplication.myRoute = TrackDatabase.getRouteById(String.valueOf(routeId));
        RoutePhotoActivity2 activity = Robolectric.buildActivity(RoutePhotoActivity2.class,
                new Intent(context, RoutePhotoActivity2.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the int in the first column of the first row, so it serves for counts and for single
     * values such as selected or color; arguments are stringified for rawQuery.
     */
    private static int count(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        Cursor c = TrackDatabase.database.rawQuery(sql, a);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void deleteRemovesTheRouteAndTheMarkersOfItsTime() {
        RoutePhotoActivity2 activity = openDirectly(0);
        ContentValues m = new ContentValues();
        // Both markers share one position and differ only in time: one minute into the ride, and
        // one hour after start, past the ten-minute end.
        m.put("lat0", 48.01); m.put("lng0", 11.0); m.put("markerDesc", "inside"); m.put("makeTime", T0 + 60_000L);
        TrackDatabase.database.insert("tMarker", null, m);
        m.put("markerDesc", "outside"); m.put("makeTime", T0 + 3_600_000L);
        TrackDatabase.database.insert("tMarker", null, m);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_item_delete_route);
        Intent delete = shadow.getNextStartedActivityForResult().intent;
        LongPressRouteListActivity dialog = Robolectric.buildActivity(LongPressRouteListActivity.class, delete).setup().get();
        dialog.findViewById(R.id.btnConfirm).performClick();
        shadow.receiveResult(delete, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        assertEquals(0, count("select count(*) from tRoute where _id = ?", routeId));
        // Only the marker outside the route's time range survives, so deletion picks markers by
        // time, not position.
        assertEquals(1, count("select count(*) from tMarker"));
        // The detail hands 11 back to its caller and finishes.
        assertEquals(11, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eraserDeletesThePositionsInsideItsFrameAndRecomputesTheDistance() {
        RoutePhotoActivity2 activity = openDirectly(0);
        shadowOf(activity).clickMenuItem(R.id.menu_item_show_rubber);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // lays the frame out
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivRubberImage).getVisibility());
        // Clicking the radio group is what brings up the erase confirmation here.
        activity.findViewById(R.id.radioGroupRubber).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(ask);
        // Confirming erases the positions under the frame; where the frame lands on screen is not
        // fixed by the test, so the checks only bound the count.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        int left = count("select count(*) from tPosition");
        // Between 1 and 60 of the 61 positions must remain.
        assertTrue("some but not all positions deleted: " + left, left > 0 && left < 61);
        // The line keeps one point fewer than the rows left, just as an untouched route draws 60
        // points from 61 rows.
        assertEquals(left - 1, polylines(activity).get(0).getPoints().size());
        Cursor c = TrackDatabase.database.rawQuery("select distance from tRoute where _id = ?", new String[]{String.valueOf(routeId)});
        c.moveToFirst();
        // The distance is recomputed from the remaining positions and falls below the stored 3336.
        assertTrue(c.getFloat(0) < 3336f);
        c.close();
    }

    @Test
    public void followIsGatedByTheTrialThenStoresTheFollowingSettings() {
        RoutePhotoActivity2 activity = openDirectly(0);
        Context context = RuntimeEnvironment.getApplication();
        // The install time is moved back 11 days after the screen is open, so the follow gate is
        // evaluated when the item is clicked.
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis() - 11 * 86_400_000L);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_item_route_follow);
        assertEquals(PayActivity5.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis());
        shadow.clickMenuItem(R.id.menu_item_route_follow);
        ShadowLooper.idleMainLooper();
        // The follow settings dialog is looked up by the fragment tag it is shown with.
        FollowSettingsDialogFragment follow = (FollowSettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditRouteFollowing");
        AlertDialog dialog = (AlertDialog) follow.getDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox_follow_route)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.et1_route_follow)).setText("50");
        ((EditText) dialog.findViewById(R.id.et2_route_follow)).setText("100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Saving marks the route selected in tRoute and stores its id, type, buffer 50 and alarm
        // 100 in preferences.
        assertEquals(1, count("select selected from tRoute where _id = ?", routeId));
        assertEquals(routeId, TrackUtils.getPrefLong(context, "pref_route_following_id", -1));
        assertEquals(1, TrackUtils.getPrefInt(context, "pref_route_following_type", -1));
        assertEquals(50, TrackUtils.getPrefInt(context, "pref_route_following_buffer", -1));
        assertEquals(100, TrackUtils.getPrefInt(context, "pref_route_following_alarm", -1));
    }

    @Test
    public void aPinPlacedOnTheMapIsSavedAsAMarkerOfTheRoute() {
        RoutePhotoActivity2 activity = openDirectly(0);
        ShadowActivity shadow = shadowOf(activity);
        // The marking dialog is answered with its llyRemoveMarkers option first; the tap and mark
        // button below rely on the mode that result leaves the detail in.
        shadow.clickMenuItem(R.id.menu_item_marking);
        Intent add = shadow.getNextStartedActivityForResult().intent;
        AddMarkerActivity adding = Robolectric.buildActivity(AddMarkerActivity.class, add).setup().get();
        adding.findViewById(R.id.llyRemoveMarkers).performClick();
        shadow.receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());

        View map = activity.findViewById(R.id.mapRoutePhoto2);
        // The tap lands at the map's centre, half its width and half its height.
        tap(map, map.getWidth() / 2, map.getHeight() / 2);
        activity.findViewById(R.id.buttonMark).performClick();
        Intent name = shadow.getNextStartedActivityForResult().intent;
        assertEquals(EditDeleteMarkerActivity.class.getName(), name.getComponent().getClassName());
        EditDeleteMarkerActivity naming = Robolectric.buildActivity(EditDeleteMarkerActivity.class, name).setup().get();
        ((EditText) naming.findViewById(R.id.etMarkerName)).setText("Bridge");
        naming.findViewById(R.id.btnYes).performClick();
        shadow.receiveResult(name, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());

        Cursor c = TrackDatabase.database.rawQuery("select markerDesc, makeTime from tMarker", null);
        assertTrue(c.moveToFirst());
        assertEquals("Bridge", c.getString(0));
        assertEquals(T0 + 200_000L + 1_000L, c.getLong(1)); // begin + duration / 3 + 1 s for the first marker
        c.close();
    }

    /**
     * Sends a down event, then an up event 50 ms later at the same point, then idles 400 ms so any
     * delayed click handling has run.
     */
    static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void exportToThePhoneWritesTheChosenFileType() throws Exception {
        RoutePhotoActivity2 activity = openDirectly(0);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_item_share_placemark_stop);
        // The choice dialog is answered with GPX checked; the detail then asks the system to
        // create a document.
        Intent choose = shadow.getNextStartedActivityForResult().intent;
        LongPressRouteListActivity dialog = Robolectric.buildActivity(LongPressRouteListActivity.class, choose).setup().get();
        ((RadioButton) dialog.findViewById(R.id.rbGpx)).setChecked(true);
        dialog.findViewById(R.id.btnConfirm).performClick();
        shadow.receiveResult(choose, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested title is MyTrack_, the route name, the begin time as yyyyMMddHHmmss in the
        // default time zone, and .gpx.
        assertEquals("MyTrack_Ride_" + new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new java.util.Date(T0)) + ".gpx",
                create.getStringExtra(Intent.EXTRA_TITLE));
        File file = new File(activity.getCacheDir(), "ride.gpx");
        // A file URI in the cache directory is returned as the chosen document, so the export
        // lands in a file the test can read.
        shadow.receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ExecutorService io = ReflectionHelpers.getField(activity, "ioExecutor");
        // An empty task is queued on ioExecutor and awaited for up to 10 s; if the executor runs
        // tasks in order, the export queued before it has finished by then.
        io.submit(() -> { }).get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        String gpx = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(gpx.contains("<gpx"));
        // All 61 positions are written as trkpt, including the end-time one the map leaves out.
        assertEquals(61, gpx.split("<trkpt").length - 1);
    }

    /** The framework's print service: keeps the job it is given. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * The fields are static and so outlive a single test; the print test clears job before
         * opening the screen.
         */
        static String job;
        static PrintDocumentAdapter document;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = name;
            document = adapter;
            return null;
        }
    }

    @Test
    @Config(shadows = PrintService.class)
    public void printSendsTheMapAsAPictureNamedAfterTheRoute() {
        PrintService.job = null;
        RoutePhotoActivity2 activity = openDirectly(0);
        shadowOf(activity).clickMenuItem(R.id.menu_item_share_internal_stop);
        // 600 ms of looper time lets the delayed map capture run before print is called.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Ride", PrintService.job);
        android.graphics.Bitmap picture = ReflectionHelpers.getField(PrintService.document, "mBitmap");
        View map = activity.findViewById(2131296580);
        assertEquals(map.getWidth(), picture.getWidth());
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // onLayout gets only the attributes and a callback; the adapter is expected to report one
        // photo page without touching the null arguments.
        PrintService.document.onLayout(null, new PrintAttributes.Builder().build(), null,
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                        info[0] = i;
                    }
                }, null);
        assertEquals(1, info[0].getPageCount());
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_PHOTO, info[0].getContentType());
    }

    @Test
    public void chartAndReplayOpenFromTheMenu() {
        RoutePhotoActivity2 activity = openDirectly(0);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_item_speed_chart);
        Intent chart = shadow.getNextStartedActivity();
        assertEquals(SpeedAltitudeChartActivity.class.getName(), chart.getComponent().getClassName());
        // The chart receives the route's begin and end times as a two-element array.
        assertArrayEquals(new long[]{T0, T0 + 600_000L}, chart.getLongArrayExtra("com.obvarex.android.mytracks.intentExtraName_routeTime"));
        shadow.clickMenuItem(R.id.menu_item_map_replay);
        assertEquals(RouteReplayActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editingASharedRouteRenamesItOnTheServer() throws Exception {
        // This test starts its own server and clears the property in finally, so no other test
        // sees it.
        AppServer server = AppServer.start(0);
        System.setProperty(ServerClient.SERVER_PROPERTY, server.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            OkHttpClient http = new OkHttpClient();
            // A shared route named Ride is uploaded for this device's id; the reply's msg is the
            // new shared id 1001, which becomes the local route's sid.
            String body = "{\"aid\":\"" + TrackUtils.getDeviceIdHex(context) + "\",\"rnm\":\"Ride\"}";
            try (Response r = http.newCall(new Request.Builder().url(server.url() + "/mt/jspp/uploadSharedRoute.jsp?gi=0")
                    .post(RequestBody.create(body, MediaType.get("application/json"))).build()).execute()) {
                assertEquals("1001", JSON.parseObject(r.body().string()).getString("msg"));
            }
            RoutePhotoActivity2 activity = openDirectly(1001);
            ShadowActivity shadow = shadowOf(activity);
            shadow.clickMenuItem(R.id.menu_item_edit_route);
            Intent edit = shadow.getNextStartedActivityForResult().intent;
            // The edit result is composed by hand instead of through the dialog, carrying the new
            // name, description, type and times, and returned with code 4.
            Intent result = new Intent(edit).putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", "Lake loop")
                    .putExtra("com.obvarex.android.mytracks.intentExtraName_routeDesc", "around")
                    .putExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", 16)
                    .putExtra("com.obvarex.android.mytracks.intentExtraName_routeBegin", T0)
                    .putExtra("com.obvarex.android.mytracks.intentExtraName_routeEnd", T0 + 600_000L);
            shadow.receiveResult(edit, 4, result);
            String name = null;
            // The rename reaches the server asynchronously, so the route is polled every 20 ms for
            // up to 200 tries, about 4 s.
            for (int i = 0; i < 200 && !"Lake loop".equals(name); i++) {
                Thread.sleep(20);
                try (Response r = http.newCall(new Request.Builder().url(server.url() + "/mt/jspp/getSharedRouteDetail.jsp?ri=1001").build()).execute()) {
                    // msg holds a JSON string that is parsed a second time to reach rnm.
                    name = JSON.parseObject(JSON.parseObject(r.body().string()).getString("msg")).getString("rnm");
                }
            }
            assertEquals("Lake loop", name);
        } finally {
            System.clearProperty(ServerClient.SERVER_PROPERTY);
            server.stop();
        }
    }

    /**
     * Hands a finished child activity's result code and data back to the starting activity, for
     * the intent it was asked with.
     */
    private static void answer(ShadowActivity shadow, Intent asked, Activity dialog) {
        shadow.receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void aMarkerOfTheRouteIsRenamedThenDeletedFromItsInfoWindow() {
        // The marker is inserted before the screen opens, so it is loaded with the route and
        // appears in alMarkers.
        new TrackDatabase(RuntimeEnvironment.getApplication()).openDatabase();
        ContentValues m = new ContentValues();
        m.put("lat0", 48.01); m.put("lng0", 11.0); m.put("markerDesc", "Bridge"); m.put("color", 2); m.put("makeTime", T0 + 60_000L);
        long markerId = TrackDatabase.database.insert("tMarker", null, m);
        RoutePhotoActivity2 activity = openDirectly(0);
        List<Marker> markers = ReflectionHelpers.getField(activity, "alMarkers");
        assertEquals(1, markers.size());
        // The info window listener is taken from the map by reflection, so the test can click a
        // marker's window without any rendering.
        GoogleMap.OnInfoWindowClickListener infoWindow = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mMap"), "infoWindowClickListener");
        ShadowActivity shadow = shadowOf(activity);

        infoWindow.onInfoWindowClick(markers.get(0));
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        assertEquals("Bridge", edit.getStringExtra("com.obvarex.android.mytracks.intentExtraName_markerName"));
        EditDeleteMarkerActivity editing = Robolectric.buildActivity(EditDeleteMarkerActivity.class, edit).setup().get();
        editing.findViewById(R.id.llyEditMarkerEdit).performClick();
        ((EditText) editing.findViewById(R.id.etMarkerName)).setText("Old bridge");
        editing.findViewById(R.id.btnYes).performClick();
        answer(shadow, edit, editing);
        Cursor c = TrackDatabase.database.rawQuery("select markerDesc, color from tMarker where _id = ?", new String[]{String.valueOf(markerId)});
        assertTrue(c.moveToFirst());
        assertEquals("Old bridge", c.getString(0));
        // The colour stays 2 because only the name was edited.
        assertEquals(2, c.getInt(1));
        c.close();

        // The same marker object is clicked again; it is still on the map after the rename.
        infoWindow.onInfoWindowClick(markers.get(0));
        Intent delete = shadow.getNextStartedActivityForResult().intent;
        EditDeleteMarkerActivity deleting = Robolectric.buildActivity(EditDeleteMarkerActivity.class, delete).setup().get();
        deleting.findViewById(R.id.llyEditMarkerDelete).performClick();
        deleting.findViewById(R.id.btnYes).performClick();
        answer(shadow, delete, deleting);
        assertEquals(0, count("select count(*) from tMarker"));
    }

    @Test
    public void colourPickedInTheEditDialogColoursTheRoute() {
        RoutePhotoActivity2 activity = openDirectly(0);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_item_edit_route);
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        LongPressRouteListActivity dialog = Robolectric.buildActivity(LongPressRouteListActivity.class, edit).setup().get();
        dialog.findViewById(R.id.etRouteColor).performClick();
        Intent pick = shadowOf(dialog).getNextStartedActivityForResult().intent;
        // The picker opens with the route's current colour, TrackUtils.blueColor, since none was
        // set on insert.
        assertEquals(TrackUtils.blueColor, pick.getIntExtra("com.obvarex.android.mytracks.intentExtraName_routeColor", 0));
        com.obvarex.android.mytracks.colorpicker.ColorPickerActivity picker =
                Robolectric.buildActivity(com.obvarex.android.mytracks.colorpicker.ColorPickerActivity.class, pick).setup().get();
        android.widget.GridView grid = picker.findViewById(R.id.color_picker_grid);
        // Picking grid item 11 fills the hex field; typing a new hex afterwards overrides the
        // pick, and the typed value is what is returned.
        shadowOf(grid).performItemClick(11);
        assertEquals("FFE53935", ((EditText) picker.findViewById(R.id.color_picker_hex)).getText().toString());
        ((EditText) picker.findViewById(R.id.color_picker_hex)).setText("FF112233"); // typed as hex
        picker.findViewById(R.id.color_picker_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result goes to the edit dialog first, then the dialog's result goes to the
        // detail; both hand-offs are needed before the colour reaches tRoute.
        answer(shadowOf(dialog), pick, picker);
        dialog.findViewById(R.id.btnConfirm).performClick();
        answer(shadow, edit, dialog);

        // count reads the colour column as an int, so it compares directly with the ARGB literal,
        // and the drawn line carries the same value.
        assertEquals(0xFF112233, count("select color from tRoute where _id = ?", routeId));
        assertEquals(0xFF112233, polylines(activity).get(0).getColor());
    }
}
