/*
 * Tests the group-route page, the pager item at index 2 of the Tracks tab, against a server that
 * ListTestSupport starts before each test and stops after it. Data is set up by posting JSON to
 * server endpoints: myGroup creates a group with this device's hex id as its member and reads back
 * its server id, and routes are then shared into that group. The tests then go online, start the
 * app, open the page and wait on the list adapter while the downloads complete. They cover
 * opening, ticking, refreshing, searching and removing routes; how rows render after the trial;
 * the message shown when there are no groups; and leaving the tab while offline.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.mytracks.LongPressRouteListActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RoutePhotoActivity3;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.SharedRouteBean;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupRouteListTest extends ListTestSupport {
    @Before
    public void startServer() throws IOException {
        serve();
    }

    @After
    public void stopServer() {
        unserve();
    }

    /** A group of mine on the server; its server id. */
    private long myGroup() throws IOException {
        String me = TrackUtils.getDeviceIdHex(context);
        JSONObject member = new JSONObject();
        // The nanoTime suffix gives each run a group name not used before.
        member.put("gnm", "Hikers " + System.nanoTime());
        member.put("mnm", "Me");
        member.put("aid", me);
        // The upload must answer with err 0 before the group is looked up.
        assertEquals(0, post("uploadGroupBuilding2.jsp", member).getIntValue("err"));
        JSONObject asked = new JSONObject();
        asked.put("aid", me);
        // The msg field holds a JSON array as a string; its first entry is taken as the group just
        // created, and its sgid is returned.
        return JSON.parseArray(post("downloadGroups2.jsp", asked).getString("msg")).getJSONObject(0).getLongValue("sgid");
    }

    /** The group routes page of the Tracks tab. */
    private GroupRouteListFragment openGroupPage() {
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ((ViewPager2) tracks.getView().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GroupRouteListFragment group = null;
        // Looks among the Tracks fragment's child pages; the result stays null if none has that
        // type.
        for (Fragment page : tracks.getChildFragmentManager().getFragments()) {
            if (page instanceof GroupRouteListFragment) group = (GroupRouteListFragment) page;
        }
        return group;
    }

    @Test
    public void groupRoutesDownloadedOpenedRefreshedAndRemoved() throws Exception {
        openDatabase();
        long sgid = myGroup();
        // The route is shared before the app starts, so the first download must already list it.
        post("uploadSharedRoute.jsp?gi=" + sgid, route("Coast path", 10));

        goOnline();
        startApp();
        GroupRouteListFragment group = openGroupPage();
        ListView list = group.getView().findViewById(R.id.sharedRouteListView);
        // Waits until the download has filled the adapter with the one route.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // tap opens the shared route's screen
        shadowOf(list).performItemClick(0);
        // getNextStartedActivity removes the intent it returns, so later calls see only activities
        // started after this point.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RoutePhotoActivity3.class.getName(), opened.getComponent().getClassName());

        // ticking a route selects it to show on the map (inside the trial)
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.routeCheckBox).performClick();
        assertEquals(1, count("select count(*) from tInAppShareRoute where selected = 1 and routeName = 'Coast path'"));

        // pull to refresh brings a route shared since
        post("uploadSharedRoute.jsp?gi=" + sgid, route("Forest loop", 11));
        ((SwipeRefreshLayout) group.getView().findViewById(R.id.swipeRefreshContainer)).setRefreshing(true);
        // onRefresh is called directly, standing in for the swipe gesture, once the refreshing
        // flag is set by hand.
        new RouteListCallback(group, 2).onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 2);

        // the toolbar search filters this list too
        search("forest");
        // The search matches regardless of case: "forest" keeps only Forest loop, and an empty
        // search brings both routes back.
        waitFor(() -> list.getAdapter().getCount() == 1);
        search("");
        waitFor(() -> list.getAdapter().getCount() == 2);

        // long-press, then "delete" takes the route out of this group's list
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LongPressRouteListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Forest loop", opened.getStringExtra("com.obvarex.android.mytracks.intentExtraName_routeName"));
        // Feeds result code 3 from the long-press screen back to the main activity, the choice
        // this test uses for delete.
        shadowOf(main).receiveResult(opened, 3, null);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        // The group-route relation is kept and flagged as deleted, not removed.
        assertEquals(1, count("select count(*) from tGroupRouteRelation where deleted = 1"));
    }

    private static String text(View row, int id) {
        // Returns the text of the TextView with the given id inside a row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // the rows of the shared-route lists (SharedRouteAdapter) after the trial: the ad slot first, the route's fields,
    // and the toolbar search over sharer and description, which drops the ad slot
    @Test
    public void afterTheTrialRowsFollowTheAdSlotAndTheSearchMatchesSharerOrDescription() throws Exception {
        openDatabase();
        long sgid = myGroup();
        // Three routes are shared in this order: Forest by Cy with an empty description, Ridge by
        // Bob with four photo entries, and Lake loop with a blank description and country FR; Lake
        // loop is therefore the latest shared.
        JSONObject forest = route("Forest", 10);
        forest.put("mnm", "Cy");
        forest.put("dsc", "");
        post("uploadSharedRoute.jsp?gi=" + sgid, forest);
        JSONObject ridge = route("Ridge", 10);
        ridge.put("mnm", "Bob");
        ridge.put("dsc", "past the LAKE");
        ridge.put("phl", new JSONArray(Arrays.asList(new JSONObject(), new JSONObject(), new JSONObject(), new JSONObject())));
        post("uploadSharedRoute.jsp?gi=" + sgid, ridge);
        JSONObject lake = route("Lake loop", 10);
        lake.put("dsc", " ");
        lake.put("ctr", "FR");
        post("uploadSharedRoute.jsp?gi=" + sgid, lake);
        // Setting the install time eight days back puts the app past the trial, which brings in
        // the ad slot.
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis() - 8 * 86_400_000L);
        goOnline();
        startApp();
        ListView list = openGroupPage().getView().findViewById(R.id.sharedRouteListView);
        // Three routes plus the ad slot make four rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // getView is called with a null convertView, so each row is inflated fresh.
        View ad = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, ad.findViewById(R.id.routeDataLayout).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.adView).getVisibility());
        // rows after the ad slot show the route one place before them (the last shared first)
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lake loop", text(row, R.id.tv_route_item_name));
        assertEquals("Ann", text(row, R.id.sharedBy));
        assertEquals("FR", text(row, R.id.mr_country));
        // A description of a single space counts as empty, so the description view is hidden and
        // the photo count is left invisible for a route without photos.
        assertEquals(View.GONE, row.findViewById(R.id.tv_route_item_desc).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.route_item_photo_count).getVisibility());
        row = list.getAdapter().getView(2, null, list);
        assertEquals("Bob", text(row, R.id.sharedBy));
        assertEquals("past the LAKE", text(row, R.id.tv_route_item_desc));
        // The four photo entries are shown as the count "4".
        assertEquals("4", text(row, R.id.route_item_photo_count));

        search("lake");
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Once a search is active, the first row shows route data and no ad; Ridge matches "lake"
        // through its upper-case description.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.routeDataLayout).getVisibility());
        assertEquals("Ridge", ((SharedRouteBean) list.getAdapter().getItem(1)).getRouteName());
        search("cy");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // "cy" matches only Forest, through its sharer Cy.
        assertEquals("Forest", ((SharedRouteBean) list.getAdapter().getItem(0)).getRouteName());
    }

    @Test
    public void offlineOrWithoutGroupsTheListSaysSo() throws Exception {
        openDatabase();
        startApp();
        GroupRouteListFragment group = openGroupPage();
        // offline: nothing is asked of the server
        assertTrue(group.groups.isEmpty());

        // back online, the app comes to the front again and asks for the groups
        goOnline();
        // Running the activity through pause, stop, start and resume brings it back to the front,
        // which makes the page ask for the groups now that it is online.
        controller.pause().stop().start().resume();
        GroupRouteListFragment online = group;
        waitFor(() -> online.emptyLayout.getVisibility() == View.VISIBLE);
        // This test never creates a group, so the page shows the no-groups message.
        assertEquals(main.getString(R.string.shared_route_no_groups), online.statusText.getText().toString());
    }

    @Test
    public void offlineTheTracksTabCanBeLeftAndOpenedAgain() {
        openDatabase();
        startApp();
        openGroupPage();
        openTab(R.id.fragmentDetail);
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After leaving the tab and opening it again offline, the tab still resolves to a
        // FragmentTrackList.
        assertTrue(tracks instanceof FragmentTrackList);
    }
}
