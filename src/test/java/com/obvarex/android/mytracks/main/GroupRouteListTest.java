package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.mytracks.LongPressRouteListActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RoutePhotoActivity3;
import com.obvarex.android.mytracks.TrackUtils;

import java.io.IOException;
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

    @Test
    public void groupRoutesDownloadedOpenedRefreshedAndRemoved() throws Exception {
        openDatabase();
        String me = TrackUtils.getDeviceIdHex(context);
        JSONObject member = new JSONObject();
        member.put("gnm", "Hikers " + System.nanoTime());
        member.put("mnm", "Me");
        member.put("aid", me);
        assertEquals(0, post("uploadGroupBuilding2.jsp", member).getIntValue("err"));
        JSONObject asked = new JSONObject();
        asked.put("aid", me);
        long sgid = JSON.parseArray(post("downloadGroups2.jsp", asked).getString("msg")).getJSONObject(0).getLongValue("sgid");
        post("uploadSharedRoute.jsp?gi=" + sgid, route("Coast path", 10));

        goOnline();
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ((ViewPager2) tracks.getView().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GroupRouteListFragment group = null;
        for (Fragment page : tracks.getChildFragmentManager().getFragments()) {
            if (page instanceof GroupRouteListFragment) group = (GroupRouteListFragment) page;
        }
        ListView list = group.getView().findViewById(R.id.sharedRouteListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // tap opens the shared route's screen
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RoutePhotoActivity3.class.getName(), opened.getComponent().getClassName());

        // ticking a route selects it to show on the map (inside the trial)
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.routeCheckBox).performClick();
        assertEquals(1, count("select count(*) from tInAppShareRoute where selected = 1 and routeName = 'Coast path'"));

        // pull to refresh brings a route shared since
        post("uploadSharedRoute.jsp?gi=" + sgid, route("Forest loop", 11));
        ((SwipeRefreshLayout) group.getView().findViewById(R.id.swipeRefreshContainer)).setRefreshing(true);
        new RouteListCallback(group, 2).onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 2);

        // the toolbar search filters this list too
        search("forest");
        waitFor(() -> list.getAdapter().getCount() == 1);
        search("");
        waitFor(() -> list.getAdapter().getCount() == 2);

        // long-press, then "delete" takes the route out of this group's list
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LongPressRouteListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Forest loop", opened.getStringExtra("com.obvarex.android.mytracks.intentExtraName_routeName"));
        shadowOf(main).receiveResult(opened, 3, null);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, count("select count(*) from tGroupRouteRelation where deleted = 1"));
    }

    @Test
    public void offlineOrWithoutGroupsTheListSaysSo() throws Exception {
        openDatabase();
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ((ViewPager2) tracks.getView().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GroupRouteListFragment group = null;
        for (Fragment page : tracks.getChildFragmentManager().getFragments()) {
            if (page instanceof GroupRouteListFragment) group = (GroupRouteListFragment) page;
        }
        // offline: nothing is asked of the server
        assertTrue(group.groups.isEmpty());

        // back online, the app comes to the front again and asks for the groups
        goOnline();
        controller.pause().stop().start().resume();
        GroupRouteListFragment online = group;
        waitFor(() -> online.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.shared_route_no_groups), online.statusText.getText().toString());
    }

    @Test
    public void offlineTheTracksTabCanBeLeftAndOpenedAgain() {
        openDatabase();
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ((ViewPager2) tracks.getView().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        openTab(R.id.fragmentDetail);
        tracks = openTab(R.id.fragmentTrackList);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(tracks instanceof FragmentTrackList);
    }
}
