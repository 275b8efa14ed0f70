package com.obvarex.android.mytracks.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationBarView;
import com.obvarex.android.mytracks.DatabaseHelper;
import com.obvarex.android.mytracks.PermissionActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Starts the app from its launcher and opens the list tabs through the bottom navigation. */
public abstract class ListTestSupport {
    protected Context context;
    protected ActivityController<MainActivity5> controller;
    protected MainActivity5 main;

    /** Opens the database the app will use, so rows can be seeded before the app starts. */
    protected void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        TrackDatabase.openCount = 0;
        DatabaseHelper.instance = null;
        TrackDatabase.databaseDirPath = "";
        new TrackDatabase(context).openDatabase();
    }

    /** Closes the static connection the app and the test opened, so the next test starts on its own database. */
    @org.junit.After
    public void closeDatabase() {
        while (TrackDatabase.openCount > 0) {
            new TrackDatabase(RuntimeEnvironment.getApplication()).closeDatabase();
        }
        DatabaseHelper.instance = null;
        TrackDatabase.databaseDirPath = "";
    }

    protected static long insertRoute(String name, int type, long begin, long end, int photos) {
        ContentValues values = new ContentValues();
        values.put("routeName", name);
        values.put("routeType", type);
        values.put("beginTime", begin);
        values.put("endTime", end);
        values.put("duration", end - begin);
        values.put("distance", 1234.5f);
        values.put("photos", photos);
        return TrackDatabase.database.insert("tRoute", null, values);
    }

    /** The launcher forwards to MainActivity5, which is started with the Intent it built. */
    protected MainActivity5 startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity5.class, next).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** Taps a bottom-navigation item and answers the fragment it shows. */
    protected Fragment openTab(int itemId) {
        NavigationBarView nav = main.findViewById(R.id.bottom_nav_view);
        nav.setSelectedItemId(itemId);
        idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (filters and loaders work on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    protected static long count(String sql) {
        try (android.database.Cursor cursor = TrackDatabase.database.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** A validated Wi-Fi connection, as the server-backed lists ask for. */
    protected static void goOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Types a query into the toolbar's search field (shown on the list tabs). */
    protected void search(String query) {
        android.view.MenuItem item = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.menuSearch);
        if (!item.isVisible()) throw new AssertionError("no search on this tab");
        item.expandActionView();
        ((androidx.appcompat.widget.SearchView) item.getActionView()).setQuery(query, false);
    }

    /** Long-presses a row and answers with what the actions screen gives back for the clicked action. */
    protected void longPressAction(android.widget.ListView list, int position, int action, int choice) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        com.obvarex.android.mytracks.LongPressRouteListActivity actions = Robolectric.buildActivity(com.obvarex.android.mytracks.LongPressRouteListActivity.class, intent).setup().get();
        actions.findViewById(action).performClick();
        if (choice != 0) actions.findViewById(choice).performClick();
        actions.findViewById(R.id.btnConfirm).performClick();
        shadowOf(main).receiveResult(intent, shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
        idle();
    }

    /** The text of a file the app wrote ("" while it is not there). */
    protected static String read(java.io.File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** The server replacement, started for a test and reached through the setting the app reads. */
    private static appserver.AppServer server;

    protected static void serve() throws java.io.IOException {
        server = appserver.AppServer.start(0);
        System.setProperty(com.obvarex.android.mytracks.ServerClient.SERVER_PROPERTY, server.url());
    }

    protected static void unserve() {
        System.clearProperty(com.obvarex.android.mytracks.ServerClient.SERVER_PROPERTY);
        server.stop();
    }

    /** What another member's device sends to the server. */
    protected static com.alibaba.fastjson.JSONObject post(String endpoint, Object body) throws java.io.IOException {
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.url() + "/mt/jspp/" + endpoint)
                .post(okhttp3.RequestBody.create(com.alibaba.fastjson.JSON.toJSONString(body), okhttp3.MediaType.get("application/json"))).build();
        try (okhttp3.Response response = com.obvarex.android.mytracks.ServerClient.client.newCall(request).execute()) {
            return com.alibaba.fastjson.JSON.parseObject(response.body().string());
        }
    }

    /** A route another device shares (SharedRouteBean's JSON names). */
    protected static com.alibaba.fastjson.JSONObject route(String name, int type) {
        com.alibaba.fastjson.JSONObject route = new com.alibaba.fastjson.JSONObject();
        route.put("aid", "other-device");
        route.put("mnm", "Ann");
        route.put("rnm", name);
        route.put("dsc", "shared by Ann");
        route.put("rtp", type);
        route.put("bgt", 1_714_550_400_000L);
        route.put("edt", 1_714_554_000_000L);
        route.put("dis", 5200f);
        route.put("ctr", "AT");
        return route;
    }
}
