/*
 * Exercises the detail screen of a route shared with a group, against a local AppServer started
 * for each test. setUp opens the shared static database, marks the device online over validated
 * Wi-Fi, starts the server and puts its URL in the system property named by
 * ServerClient.SERVER_PROPERTY. tearDown clears the property, stops the server and closes every
 * database open, so later tests find no leftover state. Each test goes through open(), which
 * inserts the list's row and group relation and sets MyApplication.sharedRoute before the activity
 * is built. The tests then drive clicks and lifecycle steps and check the local database, the
 * preferences and the server's own record of the route.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obvarex.android.mytracks.bean.SharedRouteBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A group route's detail: points from the list's row or downloaded, markers, star, edit, follow, remove. */
@RunWith(RobolectricTestRunner.class)
public class RoutePhotoActivity3Test {
    private static final long T0 = RoutePhotoActivity2Test.T0;
    private static final long GROUP = 5;
    private final Context context = RuntimeEnvironment.getApplication();
    private final OkHttpClient http = new OkHttpClient();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        TrackDatabase.openCount = 0; // the static connection other tests may have left open
        // Reset before openDatabase, as every test class here does, so each test starts from the
        // same static database state.
        TrackDatabase.databaseDirPath = "";
        DatabaseHelper.instance = null;
        new TrackDatabase(context).openDatabase();
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis());
        // the device is online
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // One capability set holding Wi-Fi transport plus INTERNET and VALIDATED, attached to the
        // active network of the shadowed ConnectivityManager.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Port 0 lets the server take any free port; url() then gives the real address, so the
        // property can only be set after start.
        server = AppServer.start(0);
        System.setProperty(ServerClient.SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        // Cleared so code run by later tests does not send requests to this stopped server.
        System.clearProperty(ServerClient.SERVER_PROPERTY);
        server.stop();
        while (TrackDatabase.openCount > 0) new TrackDatabase(context).closeDatabase();
        DatabaseHelper.instance = null;
    }

    /**
     * Builds a URL under the server's /mt/jspp/ path; a null body gives a GET, anything else a
     * JSON POST, and try-with-resources closes the response after its text is read.
     */
    private String call(String path, String body) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + "/mt/jspp/" + path);
        if (body != null) request.post(RequestBody.create(body, MediaType.get("application/json")));
        try (Response r = http.newCall(request.build()).execute()) {
            return r.body().string();
        }
    }

    /** The group list's row of a route shared with the group (its points as the list keeps them), opened as the list opens it. */
    private ActivityController<RoutePhotoActivity3> open(long srid, String points) {
        // The points column holds what the list stored; an empty string leaves the activity to
        // download them, as the first test checks.
        ContentValues v = new ContentValues();
        v.put("sid", srid); v.put("routeName", "Hill climb"); v.put("routeType", 16); v.put("beginTime", T0);
        v.put("endTime", T0 + 600_000L); v.put("duration", 600_000L); v.put("distance", 2000f); v.put("points", points);
        TrackDatabase.database.insert("tInAppShareRoute", null, v);
        // Links the route to GROUP in the relation table; the last test reads this row's deleted
        // flag.
        ContentValues g = new ContentValues();
        g.put("sgid", GROUP); g.put("sid", srid); g.put("shareTime", T0);
        TrackDatabase.database.insert("tGroupRouteRelation", null, g);
        // The intent below carries no extras; the route's details are put in
        // MyApplication.sharedRoute here, before the activity is built.
        MyApplication.sharedRoute = new SharedRouteBean(GROUP, srid, "someone", "Ann", "Hill climb", "", 16, T0, T0 + 600_000L,
                600_000L, 2000f, 12f, 20f, 0, 0, 0, 0, T0, "", 0, false, 0, 0);
        MyApplication.isMetricUnits = false; // not starred by me
        ActivityController<RoutePhotoActivity3> controller = Robolectric.buildActivity(RoutePhotoActivity3.class,
                new Intent(context, RoutePhotoActivity3.class)).setup();
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs what start-up posted.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so
     * callbacks from background work can run; fails the test if the condition is still false at
     * the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pointsAndMarkersAreDownloadedAndTheStarIsUploadedOnLeaving() throws Exception {
        String aid = TrackUtils.getDeviceIdHex(context);
        // A route uploaded under another owner's id, with three points and one marker titled
        // Summit.
        String route = "{\"aid\":\"other\",\"rnm\":\"Hill climb\",\"pts\":\"48.0,11.0,48.001,11.0,48.002,11.0\","
                + "\"mkl\":[{\"lat\":48.001,\"lng\":11.0,\"ttl\":\"Summit\",\"clr\":3,\"mkt\":" + (T0 + 1000) + "}]}";
        // The server's reply gives the new route's id as text in msg.
        long srid = Long.parseLong(JSON.parseObject(call("uploadSharedRoute.jsp?gi=0", route)).getString("msg"));
        // No points in the list's row, so the screen has to fetch them from the server.
        ActivityController<RoutePhotoActivity3> controller = open(srid, "");
        RoutePhotoActivity3 activity = controller.get();

        // The first polyline appears only once the download is done; it then has the three
        // uploaded points, and the same points are saved in the local row.
        await(() -> !RoutePhotoActivity2Test.polylines(activity).isEmpty());
        assertEquals(3, RoutePhotoActivity2Test.polylines(activity).get(0).getPoints().size());
        assertEquals("48.0,11.0,48.001,11.0,48.002,11.0", TrackDatabase.getSharedRoutePoints(srid));
        // Markers are read by reflection from the markers field of the activity's mMap; any one
        // titled Summit passes.
        List<Marker> markers = ReflectionHelpers.getField(ReflectionHelpers.<GoogleMap>getField(activity, "mMap"), "markers");
        boolean summit = false;
        for (Marker m : markers) summit |= "Summit".equals(m.getTitle());
        assertTrue(summit);

        activity.findViewById(R.id.route_photo_star).performClick();
        // The star is stored locally at once; the server learns of it only after the screen stops,
        // which the await then waits for.
        assertEquals(1, TrackDatabase.getStarredShareIds().size());
        controller.pause().stop();
        // starsOnServer gives -1 on any failed call, so the await keeps polling until the count is
        // exactly 1.
        await(() -> starsOnServer(srid) == 1);
        // back on the screen, the star taken back is uploaded too
        controller.restart().resume();
        activity.findViewById(R.id.route_photo_star).performClick();
        controller.pause().stop();
        await(() -> starsOnServer(srid) == 0);
    }

    /**
     * msg in the detail reply is itself a JSON string, parsed a second time for sta; any exception
     * returns -1, which matches neither count the test awaits.
     */
    private int starsOnServer(long srid) {
        try {
            return JSON.parseObject(JSON.parseObject(call("getSharedRouteDetail.jsp?ri=" + srid, null)).getString("msg")).getIntValue("sta");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void editFollowAndRemoveFromTheGroupList() {
        // This row already holds its points, so the screen has nothing to download.
        RoutePhotoActivity3 activity = open(1001, "48.0,11.0,48.001,11.0,48.002,11.0").get();
        ShadowActivity shadow = shadowOf(activity);
        // Each menu item shows a DialogFragment, found by its tag once the looper has run the
        // fragment transaction.
        shadow.clickMenuItem(R.id.menu_photoroute_edit);
        ShadowLooper.idleMainLooper();
        AlertDialog edit = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditSharedRoute")).getDialog();
        ((EditText) edit.findViewById(R.id.et_route_edit_name)).setText("Hill climb 2");
        // The positive button saves the new name into the local tInAppShareRoute row.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Cursor c = TrackDatabase.database.rawQuery("select routeName from tInAppShareRoute where sid = 1001", null);
        c.moveToFirst();
        assertEquals("Hill climb 2", c.getString(0));
        c.close();

        shadow.clickMenuItem(R.id.menu_follow_route_forever);
        ShadowLooper.idleMainLooper();
        AlertDialog follow = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditRouteFollowing")).getDialog();
        ((CheckBox) follow.findViewById(R.id.checkbox_follow_route)).setChecked(true);
        ((EditText) follow.findViewById(R.id.et1_route_follow)).setText("40");
        // Following checked with 40 entered stores following type 3 and this route's id 1001 in
        // preferences.
        follow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, TrackUtils.getPrefInt(context, "pref_route_following_type", -1));
        assertEquals(1001, TrackUtils.getPrefLong(context, "pref_route_following_id", -1));

        shadow.clickMenuItem(R.id.menu_more_routes);
        // Removal goes through LongPressRouteListActivity, built from the intent this screen
        // started; its result is handed back with receiveResult, since Robolectric does not pass
        // results between separately built activities.
        Intent remove = shadow.getNextStartedActivityForResult().intent;
        LongPressRouteListActivity confirm = Robolectric.buildActivity(LongPressRouteListActivity.class, remove).setup().get();
        confirm.findViewById(R.id.btnConfirm).performClick();
        shadow.receiveResult(remove, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // The relation row is kept and marked deleted = 1, and this screen then finishes with
        // result code 11.
        c = TrackDatabase.database.rawQuery("select deleted from tGroupRouteRelation where sid = 1001", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        assertEquals(11, shadow.getResultCode());
    }
}
