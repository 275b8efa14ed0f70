package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.mytracks.group2.BuildGroupFragment;
import com.obvarex.android.mytracks.group2.GroupActivity;
import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Base of the server-backed job tests: the server replacement on loopback, the app started from its launcher. */
public abstract class ServerJobSupport {
    protected AppServer server;

    @Before
    public void startServer() throws IOException {
        // the static connection other tests may have left open
        TrackDatabase.databaseDirPath = "";
        TrackDatabase.openCount = 0;
        TrackDatabase.database = null;
        DatabaseHelper.instance = null;
        server = AppServer.start(0);
        System.setProperty(ServerClient.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        while (TrackDatabase.openCount > 0) new TrackDatabase(RuntimeEnvironment.getApplication()).closeDatabase();
        DatabaseHelper.instance = null;
        System.clearProperty(ServerClient.SERVER_PROPERTY);
        server.stop();
    }

    /** The device is online; the launcher forwards to the main screen, which is started as the app starts it. */
    protected static MainActivity5 startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity5.class, next).setup().get();
    }

    /** The activity that the given one started last, checked to be of the given class. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Runs the main looper (and its clock) until the condition holds (replies of the server arrive from OkHttp's threads);
     * gives up after 30 s of real time and 30 s of the looper's clock (a snackbar waits for the one before it to time
     * out), room for a loaded machine.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        for (int round = 1; ; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end && round > 600) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the group screen from the intent a screen started, builds a group there and comes back with it. */
    protected static void buildGroupFrom(Activity from, String name) {
        Intent intent = started(from, GroupActivity.class);
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, intent).setup().visible().get();
        groups.viewPager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        BuildGroupFragment build = (BuildGroupFragment) groups.getSupportFragmentManager().findFragmentByTag("f0");
        build.etGroupName.setText(name);
        build.nicknameInput.setText("Ann");
        build.requireView().findViewById(R.id.button).performClick();
        waitFor(() -> groups.listGroup != null);
        shadowOf(from).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the view or one inside it shows the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void dump(View view, StringBuilder all) {
        if (view instanceof TextView) all.append('[').append(((TextView) view).getText()).append(view.isShown() ? "" : " hidden").append(']');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), all);
    }

    /** Waits until the activity's window shows the string (a snackbar's text, for one). */
    protected static void waitForText(Activity activity, int res, Object... args) {
        String text = activity.getString(res, args);
        try {
            waitFor(() -> shows(activity.getWindow().getDecorView(), text));
        } catch (AssertionError e) {
            StringBuilder all = new StringBuilder();
            dump(activity.getWindow().getDecorView(), all);
            throw new AssertionError("no \"" + text + "\" on the screen: " + all);
        }
    }

    /** Asks the server replacement directly, as another device would. */
    protected static JSONObject ask(String url, String body) throws IOException {
        Request.Builder b = new Request.Builder().url(url);
        if (body != null) b.post(RequestBody.create(body, okhttp3.MediaType.get("application/json")));
        try (Response r = ServerClient.client.newCall(b.build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }
}
