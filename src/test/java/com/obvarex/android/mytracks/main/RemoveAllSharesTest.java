/*
 * Checks that removing all of this device's shares deletes its routes on a test server and reports
 * the count in a snackbar. One AppServer is started for the whole class, and ServerClient is
 * pointed at it through a system property; both are undone after the last test. The test uploads
 * one route under this device's id and stores two local route rows, one linked to that upload. It
 * then picks the menu item on the track list tab and confirms the dialog. Finally it waits for the
 * snackbar text and asks the server whether the route still exists.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.ServerClient;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.ResponseBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import appserver.AppServer;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Remove all my shares: the routes this device shared are removed from the server; its answer shows in a snackbar. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAllSharesTest {
    @After
    public void cleanUp() {
        // Runs after every test so whatever MapTabSupport holds is reset before the next test
        // builds a new one.
        MapTabSupport.cleanUp();
    }

    /**
     * Shared by every test in the class; it is set in startServer and stopped in stopServer.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppServer.start(0);
        // Puts the running server's own URL into ServerClient.SERVER_PROPERTY before any test
        // makes a call.
        System.setProperty(ServerClient.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared before the server stops, so later test classes never see the
        // address of a stopped server.
        System.clearProperty(ServerClient.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Sends one synchronous request through ServerClient.client and parses the whole reply body as
     * a ResponseBean. A null body leaves the builder's default GET; any other body is posted as
     * JSON.
     */
    private static ResponseBean call(String endpoint, String body) throws IOException {
        Request.Builder request = new Request.Builder().url("https://www.tracks-server.example/mt/jspp/" + endpoint);
        if (body != null) request.post(RequestBody.create(body, MediaType.get("application/json")));
        // try-with-resources closes the response, and with it the connection, even when parsing
        // throws.
        try (Response r = ServerClient.client.newCall(request.build()).execute()) {
            return JSON.parseObject(r.body().string(), ResponseBean.class);
        }
    }

    /** A route on the server, shared by this device, as RouteShareActivity uploads it. */
    private static long upload(String aid) throws IOException {
        // Every upload uses the same fixed route fields; only aid changes from call to call.
        JSONObject route = JSON.parseObject("{\"mnm\":\"Ann\",\"rnm\":\"Ridge\",\"dis\":1200.5,\"pts\":\"31.5,121.25,31.6,121.3\"}");
        route.put("aid", aid);
        // The server answers with the new route id as the message text. If that text is not a
        // number, parseLong throws and the test fails here.
        return Long.parseLong(call("uploadSharedRoute.jsp?gi=0", route.toJSONString()).getMessage());
    }

    /**
     * Polls up to 500 rounds, idling the main looper and then sleeping 10 ms, which is at least 5
     * s of sleep in all. It returns null if no snackbar text appears, so the assertEquals below
     * fails with a null value.
     */
    private static String awaitSnackbar(MapTabSupport app) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            MapTabSupport.idle();
            String text = app.snackbarText();
            if (text != null) return text;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void theSharedRoutesOfThisDeviceAreRemoved() throws Exception {
        MapTabSupport app = new MapTabSupport();
        // mine is the server id of the only route uploaded for this device.
        long mine = upload(TrackUtils.getDeviceIdHex(app.activity));
        // Two local rows: one whose sid points at the uploaded route, and one with sid 0 that has
        // no server copy. beginTime is offset by sid, so the two rows differ.
        for (long sid : new long[]{mine, 0L}) {
            ContentValues row = new ContentValues();
            row.put("routeName", "route " + sid);
            row.put("beginTime", 1_000L + sid);
            row.put("sid", sid);
            TrackDatabase.database.insert("tRoute", null, row);
        }
        ((BottomNavigationView) app.activity.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.fragmentTrackList);
        // Lets the tab switch settle before the options menu is used.
        MapTabSupport.idle();
        app.menu(R.id.menuRemoveAllShares);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The count is 1 because only one route was uploaded under this device's id.
        assertEquals("Shared routes removed: 1", awaitSnackbar(app));
        // A non-zero error code means the server no longer finds the uploaded route.
        assertNotEquals(0, call("getSharedRouteDetail.jsp?ri=" + mine, null).getErrorCode());
    }
}
