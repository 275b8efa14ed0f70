/*
 * Tests the send-location screen opened from the main menu. Positions reach it by running the
 * location service it starts and injecting them through LocationManager's shadow. A one-off send
 * must put the position into the shared text. A live broadcast must record its begin time, share a
 * page link carrying the device id, the interval and the begin time, and let a later position
 * reach that page through the service's upload. Opening the screen a second time must refuse
 * another broadcast, and sending after the trial must lead to the payment screen without a
 * broadcast starting.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioButton;

import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/** Send my location once, and a live broadcast whose positions the location service uploads. */
@RunWith(RobolectricTestRunner.class)
public class SendLocationActivityTest extends ServerJobSupport {
    /**
     * The menu item starts the activity, which is then built from the started intent so it gets
     * the extras the main screen put there.
     */
    private SendLocationActivity open(MainActivity5 main) {
        shadowOf(main).clickMenuItem(R.id.menuLiveBroadCast);
        return Robolectric.buildActivity(SendLocationActivity.class, started(main, SendLocationActivity.class))
                .setup().visible().get();
    }

    /** The location service as the screen starts it, fed one position through the framework's LocationManager. */
    private static void runServiceWith(double lat, double lng) {
        // Takes the next service the screen started and checks that it is GPL before building it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GPL.class.getName(), service.getComponent().getClassName());
        // The service is created and started by hand here; without this, the simulated position
        // reaches none of its listeners.
        Robolectric.buildService(GPL.class, service).create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(8f);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the position to listeners registered on the manager, so the
        // service must already be running.
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * The send button starts a chooser, and the shared text sits in the intent that the chooser
     * wraps as EXTRA_INTENT.
     */
    private static String text(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void positionIsSentOnceAndBroadcastLive() throws Exception {
        MainActivity5 main = startApp();
        SendLocationActivity send = open(main);
        runServiceWith(31.5, 121.25);
        // Send stays disabled until the first position arrives.
        waitFor(() -> send.findViewById(R.id.btn_send).isEnabled());

        ((RadioButton) send.findViewById(R.id.rb_sendToPartner)).setChecked(true);
        send.findViewById(R.id.btn_send).performClick();
        assertTrue(text(shadowOf(send).getNextStartedActivity()).contains("/mt/pt.html?ll=31.5,121.25&t="));

        ((RadioButton) send.findViewById(R.id.rb_liveBroad)).setChecked(true);
        send.findViewById(R.id.btn_send).performClick();
        waitForText(send, R.string.begin_broadcast_msg);
        long begin = MyApplication.getLiveBroadcastBeginTime();
        String aid = TrackUtils.getDeviceIdHex(send);
        assertTrue(text(shadowOf(send).getNextStartedActivity()).contains("/mt/liveb.html?a=" + aid + "&itv=60&bt=" + begin));

        runServiceWith(31.6, 121.3);
        String page = "https://www.share.example/mt/liveb.html?a=" + aid + "&itv=60&bt=" + begin;
        // The page is polled until it lists the second position, which travels from the service
        // through the server.
        waitFor(() -> get(page).contains(": 31.6,121.3"));

        SendLocationActivity again = open(main);
        assertFalse(again.findViewById(R.id.rb_liveBroad).isEnabled());
        waitForText(again, R.string.one_live_broadcast_only);
    }

    @Test
    public void liveBroadcastAfterTheTrialAsksForASubscription() {
        MainActivity5 main = startApp();
        // Install time is set 11 days back, 950400000 ms. Sending must then open PayActivity5 and
        // leave the broadcast begin time at 0.
        TrackUtils.setPrefLong(main, "APP_INSTALL_TIME", System.currentTimeMillis() - 11L * 24 * 3600 * 1000);
        SendLocationActivity send = open(main);
        runServiceWith(31.5, 121.25);
        waitFor(() -> send.findViewById(R.id.btn_send).isEnabled());
        send.findViewById(R.id.btn_send).performClick();
        assertEquals(PayActivity5.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0L, MyApplication.getLiveBroadcastBeginTime());
    }

    /**
     * IOException is wrapped in AssertionError so the call can sit inside waitFor's
     * BooleanSupplier, which cannot throw checked exceptions.
     */
    private static String get(String url) {
        try (Response r = ServerClient.client.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
