/*
 * Drives route sharing end to end against the loopback server. The first test puts a route, its
 * positions and a marker straight into the database and opens the share screen from the long-press
 * menu of the route list. It then picks a group through the group screen, leaves out one of two
 * photos and reads back what the server stored. The second test starts from a route that is
 * already on the server, known only by its srid extra with MyApplication.myRoute cleared, and
 * checks that it appears in the group's route list. Photos answers the media queries of the first
 * test.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.mytracks.main.MainActivity5;
import com.obvarex.android.mytracks.main.MyRouteListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Share my route with a group: from the long-press menu of my routes, leaving one photo out. */
@RunWith(RobolectricTestRunner.class)
public class RouteShareActivityTest extends ServerJobSupport {
    private static final String TRACKS_SERVER = "https://www.tracks-server.example/mt/jspp/";
    /**
     * Route start time in epoch ms. The positions, the marker and the photo times are offsets from
     * it, so they fall inside the route's 600000 ms.
     */
    private static final long BEGIN = 1_700_000_000_000L;

    /** The phone's photos (MediaStore): two taken during the route, in the camera folder. */
    public static final class Photos extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow whatever projection the caller asks for. Each row carries four
            // values, so a projection of another length makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 1; i <= 2; i++) {
                // Photo 1 is taken at BEGIN + 60000 and photo 2 at BEGIN + 120000, both between
                // the route's BEGIN and BEGIN + 600000.
                cursor.addRow(new Object[]{i, BEGIN + i * 60000, "/sdcard/DCIM/Camera/p" + i + ".jpg", 0});
            }
            return cursor;
        }
    }

    /**
     * Switching the bottom bar to the route list and idling lets navigation create the fragment
     * before it is looked up. The list is the fragment tagged f0 inside the current destination.
     */
    private static MyRouteListFragment myRoutes(MainActivity5 main) {
        ((com.google.android.material.navigation.NavigationBarView) main.findViewById(R.id.bottom_nav_view))
                .setSelectedItemId(R.id.fragmentTrackList);
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (MyRouteListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().findFragmentByTag("f0");
    }

    @Test
    public void myRouteIsUploadedWithPointsMarkersAndChosenPhoto() throws Exception {
        // Registering Photos under MediaStore's authority sends the app's photo queries to it.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // a device creates the manifest's providers at start; Robolectric only when asked
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MainActivity5 main = startApp();
        ContentValues route = new ContentValues();
        route.put("routeName", "Ridge walk");
        route.put("beginTime", BEGIN);
        route.put("endTime", BEGIN + 600000);
        route.put("duration", 600000);
        route.put("distance", 1200f);
        // The route row is inserted directly. lid is its row id, used at the end to read back the
        // srid that the share stored.
        long lid = TrackDatabase.database.insert("tRoute", null, route);
        // Three positions 100000 ms apart, with lat rising 0.01 each step; they become the pts
        // string asserted below.
        for (int i = 0; i < 3; i++) {
            ContentValues p = new ContentValues();
            p.put("lat", 31.5 + i * 0.01);
            p.put("lng", 121.25);
            p.put("positionTime", BEGIN + i * 100000);
            TrackDatabase.database.insert("tPosition", null, p);
        }
        // The marker time, BEGIN + 150000, lies inside the route, so the marker is expected in the
        // upload's mkl list.
        TrackDatabase.insertMarker(BEGIN + 150000, new double[]{31.51, 0}, new double[]{121.25, 0}, "Top", 1);

        MyRouteListFragment list = myRoutes(main);
        ListView routes = list.requireView().findViewById(R.id.route_list);
        waitFor(() -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        // The long press is made by calling the listener directly for the first row. The menu it
        // starts is answered with result code 5, which must lead to the share screen.
        routes.getOnItemLongClickListener().onItemLongClick(routes, routes.getChildAt(0), 0, 0L);
        Intent longPress = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(longPress, 5, null);
        Intent shareIntent = started(main, RouteShareActivity.class);
        RouteShareActivity share = Robolectric.buildActivity(RouteShareActivity.class, shareIntent).setup().visible().get();
        assertEquals("Ridge walk", ((TextView) share.findViewById(R.id.routeShareRouteName)).getText().toString());

        share.findViewById(R.id.routeShareBtnGroup).performClick();
        buildGroupFrom(share, "Hikers");

        share.findViewById(R.id.routeShareBtnPhotos).performClick();
        Intent photosIntent = started(share, SelectPhotosActivity.class);
        SelectPhotosActivity photos = Robolectric.buildActivity(SelectPhotosActivity.class, photosIntent).setup().visible().get();
        CheckBox shared = photos.findViewById(R.id.checkboxShare);
        assertTrue(shared.isChecked()); // photos of the route are shared unless left out
        shared.setPressed(true);
        // Clicking the first checkbox leaves out p1, so only p2 stays shared and the count reads
        // 1.
        shared.performClick();
        // Back ends the photo screen. Its result code is handed to the share screen by hand,
        // because the two activities were built separately.
        photos.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(share).receiveResult(photosIntent, shadowOf(photos).getResultCode(), null);
        assertEquals("1", ((TextView) share.findViewById(R.id.routeSharePhotoCount)).getText().toString());

        share.findViewById(R.id.routeShareBtnShare).performClick();
        waitForText(share, R.string.route_shared);
        // The share stores the server's srid on the local route, which is found again by lid.
        long srid = TrackDatabase.getRouteById(String.valueOf(lid)).getSrid();
        JSONObject detail = JSON.parseObject(ask(TRACKS_SERVER + "getSharedRouteDetail.jsp?ri=" + srid, null).getString("msg"));
        assertEquals("Ridge walk", detail.getString("rnm"));
        // Each position adds a lat,lng pair in time order: 31.5, 31.51 and 31.52, each with lng
        // 121.25.
        assertEquals("31.5,121.25,31.51,121.25,31.52,121.25", detail.getString("pts"));
        assertEquals("Top", detail.getJSONArray("mkl").getJSONObject(0).getString("ttl"));
        List<JSONObject> phl = detail.getJSONArray("phl").toJavaList(JSONObject.class);
        assertEquals(1, phl.size());
        assertEquals("/sdcard/DCIM/Camera/p2.jpg", phl.get(0).getString("path"));
    }

    @Test
    public void aRouteOnTheServerIsSharedWithAnotherGroup() throws Exception {
        MainActivity5 main = startApp();
        // Uploaded as another device; msg carries the new srid as a string, and it is compared as
        // a string at the end.
        String srid = ask(TRACKS_SERVER + "uploadSharedRoute.jsp?gi=0", "{\"aid\":\"OTHER\",\"rnm\":\"Ridge\"}").getString("msg");
        // Clearing myRoute leaves the srid extra as the only route the screen can share.
        MyApplication.myRoute = null;
        Intent intent = new Intent(main, RouteShareActivity.class).putExtra("com.obvarex.android.mytracks.routeSrid", Long.parseLong(srid));
        RouteShareActivity share = Robolectric.buildActivity(RouteShareActivity.class, intent).setup().visible().get();
        share.findViewById(R.id.routeShareBtnGroup).performClick();
        buildGroupFrom(share, "Hikers");
        share.findViewById(R.id.routeShareBtnShare).performClick();
        waitForText(share, R.string.route_shared);

        // The group built above is found through this device's id, and its sgid then selects the
        // group's shared routes.
        String gi = JSON.parseArray(ask("https://www.group-server.example/mt/jspp/downloadGroups2.jsp",
                "{\"aid\":\"" + TrackUtils.getDeviceIdHex(share) + "\"}").getString("msg")).getJSONObject(0).getString("sgid");
        JSONObject listed = JSON.parseArray(ask(TRACKS_SERVER + "getSharedRoutes.jsp?ap=mtk&gi=" + gi + "&st=0", null)
                .getString("msg")).getJSONObject(0);
        assertEquals(srid, listed.getString("srid"));
    }
}
