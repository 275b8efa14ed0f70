/*
 * Checks the review screen of a shared route against the loopback server. One review is uploaded
 * as another device and one is written straight into the local database, and the route's detail
 * from the server becomes MyApplication.sharedRoute before the screen opens. The list must then
 * hold both, and the downloaded one must be stored too. Text written on the screen first needs a
 * nickname from a dialog, and a second tap of send puts it on the server.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obvarex.android.mytracks.bean.SharedRouteBean;
import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reviews of a group route: the stored ones, newer ones downloaded, one written after the nickname is asked. */
@RunWith(RobolectricTestRunner.class)
public class RouteReviewActivityTest extends ServerJobSupport {
    private static final String TRACKS_SERVER = "https://www.tracks-server.example/mt/jspp/";

    @Test
    public void reviewsAreReadDownloadedAndWritten() throws Exception {
        MainActivity5 main = startApp();
        // The upload answers with the new route's id as its msg string, and every later request
        // names the route by it.
        long srid = Long.parseLong(ask(TRACKS_SERVER + "uploadSharedRoute.jsp?gi=0",
                "{\"aid\":\"OTHER\",\"mnm\":\"Bo\",\"rnm\":\"Ridge\",\"dis\":1200.5,\"pts\":\"31.5,121.25,31.6,121.3\"}")
                .getString("msg"));
        ask(TRACKS_SERVER + "uploadReview.jsp", "{\"sid\":" + srid + ",\"aid\":\"OTHER\",\"mnm\":\"Bo\",\"rvw\":\"Steep\",\"mkt\":2000}");
        // Stored locally with time 1000, earlier than the server's entry at 2000, so the screen
        // starts with one entry of each origin.
        TrackDatabase.writeShareRouteReview(srid, "THIRD", "Cy", "Windy", 1000L);
        // The screen reads its route from this static field, so the field is set before the
        // activity is built.
        MyApplication.sharedRoute = JSON.parseObject(ask(TRACKS_SERVER + "getSharedRouteDetail.jsp?ri=" + srid, null)
                .getString("msg"), SharedRouteBean.class);

        RouteReviewActivity reviews = Robolectric.buildActivity(RouteReviewActivity.class,
                new Intent(main, RouteReviewActivity.class)).setup().visible().get();
        assertEquals("Ridge", ((TextView) reviews.findViewById(R.id.tvRouteTitle)).getText().toString());
        String distance = ((TextView) reviews.findViewById(R.id.tvDistance)).getText().toString();
        // The route distance of 1200.5 is only checked to show up with 1.2 in it; the unit and
        // rounding are left to the screen.
        assertTrue(distance, distance.contains("1.2"));
        ListView list = reviews.findViewById(R.id.lvReviewList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Two rows in the database show that the downloaded entry was stored beside the local one.
        assertEquals(2, TrackDatabase.readShareRouteReview(srid).size());

        EditText text = reviews.findViewById(R.id.editReview);
        text.setText("Fine views");
        reviews.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap of send, made while no nickname is known, is expected to open this dialog.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(reviews.getString(R.string.str_ask_nickname), shadowOf(ask).getTitle().toString());
        ((EditText) shadowOf(ask).getView()).setText("Ann");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Send is tapped again once the nickname is set; the list then grows to three and the
        // input is emptied.
        reviews.findViewById(R.id.send).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("", text.getText().toString());
        assertEquals("2", ((TextView) reviews.findViewById(R.id.tvReviewNumber)).getText().toString());

        // Read back from the server as another device would, with mt=2000; Ann's new entry must be
        // the first one listed.
        JSONArray onServer = JSON.parseArray(ask(TRACKS_SERVER + "downloadReviews.jsp?ri=" + srid + "&mt=2000", null)
                .getString("msg"));
        assertEquals("Ann", onServer.getJSONObject(0).getString("mnm"));
        assertEquals("Fine views", onServer.getJSONObject(0).getString("rvw"));
    }
}
