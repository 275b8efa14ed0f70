/*
 * Checks the shared-routes page of the track list against a local test server that is started
 * before each test and stopped after it. The test uploads two routes with different countries, one
 * of them with an entry under phl, and stars one from another device id. It then enables global
 * tracks, goes online, starts the app and switches the track tab's pager to page 3. From there it
 * checks in order: the download and stars, the photo, country, type and all filter tabs, ticking
 * and opening a route, pull to refresh, and long-press delete.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RoutePhotoActivity3;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SharedRouteListTest extends ListTestSupport {

    @Before
    public void startServer() throws IOException {
        serve();
    }

    @After
    public void stopServer() {
        unserve();
    }

    @Test
    public void sharedRoutesDownloadedInTabsStarredAndOpened() throws Exception {
        JSONObject coast = route("Coast path", 10);
        coast.put("ctr", "AT");
        coast.put("phl", new JSONArray(Arrays.asList(new JSONObject())));
        // The upload answer's msg field holds the new route's id, which the star request needs.
        long coastId = post("uploadSharedRoute.jsp?gi=0", coast).getLongValue("msg");
        JSONObject city = route("City ride", 11);
        city.put("ctr", "US");
        post("uploadSharedRoute.jsp?gi=0", city);
        // A star from another device id, which the app should later store against Coast path.
        post("uploadGroupRouteStar.jsp?ri=" + coastId + "&st=1&ai=third-device", new JSONObject());

        openDatabase();
        // commit writes the setting at once, before the app starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_global_tracks_allowed", true).commit();
        goOnline();
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ((ViewPager2) tracks.getView().findViewById(R.id.viewPager)).setCurrentItem(3, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SharedRouteFragment shared = null;
        // Finds the shared-routes page among the child fragments; if none is found, shared stays
        // null and the next line throws.
        for (Fragment page : tracks.getChildFragmentManager().getFragments()) {
            if (page instanceof SharedRouteFragment) shared = (SharedRouteFragment) page;
        }
        ListView list = shared.getView().findViewById(R.id.list);
        // the routes shared with everyone come down, then their stars
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The stars arrive after the route list, so this waits separately for the star count to be
        // stored.
        waitFor(() -> count("select stars from tInAppShareRoute where routeName = 'Coast path'") == 1);

        // tabs: with photos, of a country (the device's first, then one picked), of a route type
        shared.getView().findViewById(R.id.tabPhotos).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The first tap filters by the device's country, and City ride is expected. A second tap
        // opens a dialog to pick another country.
        shared.getView().findViewById(R.id.tabCountry).performClick();
        assertEquals("City ride", ((com.obvarex.android.mytracks.bean.SharedRouteBean) list.getAdapter().getItem(0)).getRouteName());
        shared.getView().findViewById(R.id.tabCountry).performClick();
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog rows follow shared.countryCodes, so the index of "AT" is the row to click.
        int austria = Arrays.asList(shared.countryCodes).indexOf("AT");
        countries.getListView().performItemClick(null, austria, austria);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Coast path", ((com.obvarex.android.mytracks.bean.SharedRouteBean) list.getAdapter().getItem(0)).getRouteName());
        shared.getView().findViewById(R.id.tabType).performClick();
        assertEquals(1, list.getAdapter().getCount());
        shared.getView().findViewById(R.id.tabAll).performClick();
        // The all tab brings both routes back.
        assertEquals(2, list.getAdapter().getCount());

        // ticking selects a route for the map; tapping opens it
        shadowOf(list).populateItems();
        // Row 1 is Coast path, the route the query below expects to be selected.
        list.getChildAt(1).findViewById(R.id.routeCheckBox).performClick();
        assertEquals(1, count("select count(*) from tInAppShareRoute where selected = 1 and routeName = 'Coast path'"));
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RoutePhotoActivity3.class.getName(), opened.getComponent().getClassName());

        // pull to refresh brings a route shared since; long-press "delete" takes one out of the list
        post("uploadSharedRoute.jsp?gi=0", route("Hill run", 12));
        // Calls the refresh handler directly instead of pulling the list down.
        new RouteMenuCallback(shared, 2).onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 3);
        longPressAction(list, 0, R.id.llDelete, 0);
        assertEquals(2, list.getAdapter().getCount());
        // The delete is kept as a deleted = 1 flag in tGroupRouteRelation rather than by removing
        // the row.
        assertEquals(1, count("select count(*) from tGroupRouteRelation where deleted = 1"));
    }
}
