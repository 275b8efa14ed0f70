package com.obvarex.android.mytracks.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.mytracks.R;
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

// The rows of the shared-route lists (SharedRouteAdapter) in my group's list after the trial: the route's
// fields, the ad slot first, and the toolbar search over name, sharer and description
@RunWith(RobolectricTestRunner.class)
public class SharedRouteAdapterTest extends ListTestSupport {
    private ListView list;

    @Before
    public void startServer() throws IOException {
        serve();
    }

    @After
    public void stopServer() {
        unserve();
    }

    /** Three routes shared with my group (the last shared first in the list), the group list opened after the trial. */
    private void openGroupList() throws Exception {
        openDatabase();
        String me = TrackUtils.getDeviceIdHex(context);
        JSONObject member = new JSONObject();
        member.put("gnm", "Hikers");
        member.put("mnm", "Me");
        member.put("aid", me);
        post("uploadGroupBuilding2.jsp", member);
        JSONObject asked = new JSONObject();
        asked.put("aid", me);
        long sgid = JSON.parseArray(post("downloadGroups2.jsp", asked).getString("msg")).getJSONObject(0).getLongValue("sgid");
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

        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis() - 8 * 86_400_000L);
        goOnline();
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ((ViewPager2) tracks.getView().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Fragment page : tracks.getChildFragmentManager().getFragments()) {
            if (page instanceof GroupRouteListFragment) list = page.getView().findViewById(R.id.sharedRouteListView);
        }
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheRouteAndTheAdSlotShowsTheBanner() throws Exception {
        openGroupList();
        View ad = row(0);
        assertEquals(View.GONE, ad.findViewById(R.id.routeDataLayout).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.adView).getVisibility());

        // rows after the ad slot show the route one place before them
        View lake = row(1);
        assertEquals("Lake loop", text(lake, R.id.tv_route_item_name));
        assertEquals("Ann", text(lake, R.id.sharedBy));
        assertEquals("FR", text(lake, R.id.mr_country));
        assertEquals(View.GONE, lake.findViewById(R.id.tv_route_item_desc).getVisibility());
        assertEquals(View.INVISIBLE, lake.findViewById(R.id.route_item_photo_count).getVisibility());
        View ridge = row(2);
        assertEquals("Bob", text(ridge, R.id.sharedBy));
        assertEquals("past the LAKE", text(ridge, R.id.tv_route_item_desc));
        assertEquals("4", text(ridge, R.id.route_item_photo_count));
    }

    @Test
    public void searchMatchesNameSharerOrDescriptionAndDropsTheAdSlot() throws Exception {
        openGroupList();
        search("lake");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Lake loop", text(row(0), R.id.tv_route_item_name));
        assertEquals("Ridge", ((SharedRouteBean) list.getAdapter().getItem(1)).getRouteName());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.routeDataLayout).getVisibility());

        search("cy");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Forest", ((SharedRouteBean) list.getAdapter().getItem(0)).getRouteName());
    }
}
