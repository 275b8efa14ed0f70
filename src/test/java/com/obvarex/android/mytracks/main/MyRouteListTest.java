/*
 * Robolectric tests of the list of the user's own routes inside the tracks tab. Each test seeds
 * routes with insertRoute before startApp, opens the tab and idles the main looper until the child
 * list fragment is filled. It then drives taps, long presses, checkboxes, the folder view, the
 * fold mode spinner and the toolbar search. The tests check the intents started from main, the
 * preferences, the adapters and the database rows. The helpers and the main, context and
 * controller fields come from ListTestSupport. Times are offsets from System.currentTimeMillis, so
 * the order of the rows follows the begin times the test chooses.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;


import androidx.fragment.app.Fragment;

import com.obvarex.android.mytracks.LongPressRouteListActivity;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.PayActivity5;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RoutePhotoActivity2;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyRouteListTest extends ListTestSupport {

    @Test
    public void myRoutesListedOpenedAndFoldered() {
        openDatabase();
        long now = System.currentTimeMillis();
        // Morning walk runs from two hours to one hour ago and Evening ride from one hour to ten
        // minutes ago; their second arguments differ (10 against 11), which the type folding below
        // splits into two groups.
        insertRoute("Morning walk", 10, now - 7200_000L, now - 3600_000L, 0);
        insertRoute("Evening ride", 11, now - 3600_000L, now - 600_000L, 2);
        // The rows must be in the database before startApp, because the list is filled when the
        // tab opens.
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        assertTrue(tracks instanceof FragmentTrackList);
        // Advances the looper one second so the tab's posted work runs, the child fragment exists
        // and its adapter is filled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Child fragment 0 of the tracks tab is the list of own routes; the cast fails the test if
        // another fragment is there.
        MyRouteListFragment mine = (MyRouteListFragment) tracks.getChildFragmentManager().getFragments().get(0);
        ListView list = mine.getView().findViewById(R.id.route_list);
        assertEquals(2, list.getAdapter().getCount());

        // tap opens the route screen with the tapped route
        shadowOf(list).performItemClick(0);
        // getNextStartedActivity removes the intent from the queue, so the long-press check below
        // sees only the intent that the long press starts.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RoutePhotoActivity2.class.getName(), opened.getComponent().getClassName());
        // Row 0 holds the route that began later, so the newer route comes first; the tapped route
        // reaches the route screen through the static MyApplication.myRoute.
        assertEquals("Evening ride", MyApplication.myRoute.getRouteName());

        // long-press opens the route's actions
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LongPressRouteListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("action_longpress_routelist", opened.getStringExtra("com.obvarex.android.mytracks.intentExtraName_action"));
        assertEquals("Morning walk", opened.getStringExtra("com.obvarex.android.mytracks.intentExtraName_routeName"));

        // folders by type, then by photo
        ((CheckBox) mine.getView().findViewById(R.id.cbxShowInFolder)).setChecked(true);
        // Runs the queued work that swaps the flat list for the expandable list after the checkbox
        // change.
        ShadowLooper.idleMainLooper();
        ExpandableListView folders = mine.getView().findViewById(R.id.expandableRoute);
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(2, folders.getExpandableListAdapter().getGroupCount());
        // the folders have no search
        assertFalse(((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.menuSearch).isVisible());
        ((Spinner) mine.getView().findViewById(R.id.spFoldMode)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, TrackUtils.getPrefInt(main, "PREF_FOLDER_IN_MY_ROUTE_LIST", -1));
        assertEquals(1, folders.getExpandableListAdapter().getChildrenCount(0));

        // the scroll position is kept when the screen stops
        controller.pause().stop();
        // The list was never scrolled, so the stored position is 0; the default of -1 separates a
        // missing write from a saved top position.
        assertEquals(0, TrackUtils.getPrefInt(main, "PREF_MY_ROUTE_LIST_POSITION", -1));
    }

    @Test
    public void toolbarSearchFiltersMyRoutes() throws Exception {
        openDatabase();
        long now = System.currentTimeMillis();
        insertRoute("Morning walk", 10, now - 7200_000L, now - 3600_000L, 0);
        insertRoute("Evening ride", 11, now - 3600_000L, now - 600_000L, 2);
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MyRouteListFragment mine = (MyRouteListFragment) tracks.getChildFragmentManager().getFragments().get(0);
        ListView list = mine.getView().findViewById(R.id.route_list);

        // The query is in capitals and the name in lower case, so the single match shows the
        // filter ignores case and Morning walk drops out.
        search("RIDE");
        // The count is polled through waitFor instead of being read at once after typing.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Evening ride", ((MyRouteBean) list.getAdapter().getItem(0)).getRouteName());
    }

    /**
     * Repeats the opening steps of the first test: open the tracks tab, idle one second and take
     * its first child fragment.
     */
    private MyRouteListFragment openMyRoutes() {
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return (MyRouteListFragment) tracks.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void afterTrialTickingAndStatsAskForSubscriptionAndAnAdRowShows() {
        openDatabase();
        long now = System.currentTimeMillis();
        // Route i runs from 2i hours to i hours ago: Walk 1 from 2 h to 1 h ago, up to Walk 4 from
        // 8 h to 4 h ago.
        for (int i = 1; i <= 4; i++) {
            insertRoute("Walk " + i, 10, now - i * 7200_000L, now - i * 3600_000L, 0);
        }
        // An install time 30 days back puts the app past its trial, which the asserts below show
        // as the payment screen and an extra ad row.
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", now - 30 * 86400_000L);
        startApp();
        MyRouteListFragment mine = openMyRoutes();
        ListView list = mine.getView().findViewById(R.id.route_list);
        // the routes and an ad row among them
        assertEquals(5, list.getAdapter().getCount());
        // populateItems lays out the rows, so getChildAt returns real views.
        shadowOf(list).populateItems();
        View route = list.getChildAt(0);
        // The ad row has no visible route data layout; if the ad row is at position 0, the first
        // route row is at position 1.
        if (route.findViewById(R.id.routeDataLayout).getVisibility() != View.VISIBLE) route = list.getChildAt(1);
        route.findViewById(R.id.routeCheckBox).performClick();
        assertEquals(PayActivity5.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The refused tick leaves no route selected in the database.
        assertEquals(0, TrackDatabase.getSelectedRouteCount());
        mine.getView().findViewById(R.id.btnMyStats).performClick();
        assertEquals(PayActivity5.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brokenRouteIsNotOpenedAndUntickingTheFollowedRouteStopsFollowing() {
        openDatabase();
        long now = System.currentTimeMillis();
        // The id is kept so that Followed can be marked selected and followed before the app
        // starts.
        long followed = insertRoute("Followed", 10, now - 7200_000L, now - 3600_000L, 0);
        // Clock jumped begins 10 minutes ago and ends 15 minutes ago, so it ends before it begins;
        // its later begin time makes it row 0.
        insertRoute("Clock jumped", 10, now - 600_000L, now - 900_000L, 0);
        TrackDatabase.setRouteSelected(followed, true);
        TrackUtils.setPrefLong(context, "pref_route_following_id", followed);
        TrackUtils.setPrefInt(context, "pref_route_following_type", 1);
        startApp();
        MyRouteListFragment mine = openMyRoutes();
        ListView list = mine.getView().findViewById(R.id.route_list);

        // a route that ends before it begins is not opened
        shadowOf(list).performItemClick(0);
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(list).populateItems();
        // Row 1 is Followed, ticked from the start, so this click unticks it.
        list.getChildAt(1).findViewById(R.id.routeCheckBox).performClick();
        assertEquals(0, TrackDatabase.getSelectedRouteCount());
        // The getters default to 0, not -1, so these asserts prove that -1 was written for the
        // following id and type, not just left unset.
        assertEquals(-1L, TrackUtils.getPrefLong(main, "pref_route_following_id", 0L));
        assertEquals(-1, TrackUtils.getPrefInt(main, "pref_route_following_type", 0));
        // With no route selected the export button is hidden.
        assertEquals(View.GONE, mine.getView().findViewById(R.id.btnExport).getVisibility());
    }

    @Test
    public void aRefusedTickLeavesTheRowUnticked() {
        openDatabase();
        long now = System.currentTimeMillis();
        // Ends five minutes before it begins, like the broken route in the test before.
        insertRoute("Clock jumped", 10, now - 600_000L, now - 900_000L, 0);
        startApp();
        MyRouteListFragment mine = openMyRoutes();
        ListView list = mine.getView().findViewById(R.id.route_list);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.routeCheckBox).performClick();
        // Rebinding the rows shows the checkbox as drawn from the bean's state, not the state the
        // click left on the widget.
        shadowOf(list).populateItems();
        assertFalse(mine.routeList.get(0).getSelected());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.routeCheckBox)).isChecked());

        // the same in the folders, whose rows the delete reads
        ((CheckBox) mine.getView().findViewById(R.id.cbxShowInFolder)).setChecked(true);
        ShadowLooper.idleMainLooper();
        ExpandableListView folders = mine.getView().findViewById(R.id.expandableRoute);
        folders.expandGroup(0);
        // A null convert view makes the adapter build a fresh row, bound to the first route of the
        // first folder.
        View row = folders.getExpandableListAdapter().getChildView(0, 0, true, null, folders);
        row.findViewById(R.id.route_item_checkbox).performClick();
        // Folder children are maps of strings; "selected" stays "0" after the refused tick.
        assertEquals("0", ((java.util.Map<?, ?>) folders.getExpandableListAdapter().getChild(0, 0)).get("selected"));
        // Passing the row back as convert view rebinds it from the child data, as the list does
        // when it recycles a row.
        row = folders.getExpandableListAdapter().getChildView(0, 0, true, row, folders);
        assertFalse(((CheckBox) row.findViewById(R.id.route_item_checkbox)).isChecked());
    }

    @Test
    public void foldersByMonthAndYear() {
        openDatabase();
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MAY, 3, 10, 0, 0);
        // Calendar.set leaves the current milliseconds in place, which moves each begin time by
        // less than a second.
        long may = cal.getTimeInMillis();
        insertRoute("May walk", 10, may, may + 3600_000L, 0);
        // May ride begins one day (86,400,000 ms) after May walk and ends 25 hours after May walk
        // began, still in May 2024.
        insertRoute("May ride", 11, may + 86400_000L, may + 90000_000L, 0);
        cal.set(2025, Calendar.JUNE, 3, 10, 0, 0);
        long june = cal.getTimeInMillis();
        insertRoute("June walk", 10, june, june + 3600_000L, 0);
        // a route from before 2000 (a reset clock) gets no folder of its own
        cal.set(1990, Calendar.JANUARY, 5, 10, 0, 0);
        insertRoute("Clock reset", 10, cal.getTimeInMillis(), cal.getTimeInMillis() + 3600_000L, 0);
        // Mode 2 (months) is saved before startup, so the folders open in that mode without
        // touching the spinner.
        TrackUtils.setPrefInt(context, "PREF_FOLDER_IN_MY_ROUTE_LIST", 2);
        startApp();
        MyRouteListFragment mine = openMyRoutes();
        ExpandableListView folders = mine.getView().findViewById(R.id.expandableRoute);
        // the saved folder mode (months) comes back
        assertEquals(2, folders.getExpandableListAdapter().getGroupCount());
        assertEquals("2025-06", ((java.util.Map<?, ?>) folders.getExpandableListAdapter().getGroup(0)).get("title"));
        assertEquals(2, folders.getExpandableListAdapter().getChildrenCount(1));
        ((Spinner) mine.getView().findViewById(R.id.spFoldMode)).setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals("2024", ((java.util.Map<?, ?>) folders.getExpandableListAdapter().getGroup(1)).get("title"));

    }

    @Test
    public void longPressDeletesARouteWithItsMarkersOrExportsIt() throws Exception {
        openDatabase();
        long now = System.currentTimeMillis();
        insertRoute("Morning walk", 10, now - 7200_000L, now - 3600_000L, 0);
        // Evening ride runs from 50 minutes to 10 minutes ago, so the position and the first
        // marker, both 33 min 20 s ago, fall inside it; the second marker, 83 min 20 s ago, falls
        // inside Morning walk.
        insertRoute("Evening ride", 11, now - 3000_000L, now - 600_000L, 0);
        Location location = new Location("gps");
        location.setLatitude(48.2);
        location.setLongitude(16.3);
        location.setTime(now - 2000_000L);
        // One stored position inside Evening ride gives the exported file a track point.
        TrackDatabase.savePosition(location, location);
        TrackDatabase.insertMarker(now - 2000_000L, new double[]{48.2, 48.2}, new double[]{16.3, 16.3}, "On the ride", 1);
        TrackDatabase.insertMarker(now - 5000_000L, new double[]{48.1, 48.1}, new double[]{16.1, 16.1}, "On the walk", 1);
        startApp();
        MyRouteListFragment mine = openMyRoutes();
        ListView list = mine.getView().findViewById(R.id.route_list);

        // export: the file picker is offered with the route's name, and the picked file gets the GPX
        longPressAction(list, 0, R.id.llOutput, R.id.rbPhone);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        String title = picker.getStringExtra(Intent.EXTRA_TITLE);
        assertTrue(title, title.startsWith("Evening ride_"));
        File file = new File(context.getCacheDir(), title);
        // Answers the document picker as if the user had chosen a file in the cache directory,
        // which the export then writes.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The closing gpx tag marks a complete file, so the read below sees the whole track.
        waitFor(() -> read(file).contains("</gpx>"));
        assertTrue(read(file).contains("<trkpt"));

        // delete: the route goes, and the markers made during it
        longPressAction(list, 0, R.id.llDelete, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, count("select count(*) from tRoute"));
        assertEquals(1, count("select count(*) from tMarker where markerDesc = 'On the walk'"));
        assertEquals(1, count("select count(*) from tMarker"));
    }
}
