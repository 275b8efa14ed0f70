package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;


import androidx.fragment.app.Fragment;

import com.obvarex.android.mytracks.LongPressRouteListActivity;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RoutePhotoActivity2;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.MyRouteBean;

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
        insertRoute("Morning walk", 10, now - 7200_000L, now - 3600_000L, 0);
        insertRoute("Evening ride", 11, now - 3600_000L, now - 600_000L, 2);
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        assertTrue(tracks instanceof FragmentTrackList);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MyRouteListFragment mine = (MyRouteListFragment) tracks.getChildFragmentManager().getFragments().get(0);
        ListView list = mine.getView().findViewById(R.id.route_list);
        assertEquals(2, list.getAdapter().getCount());

        // tap opens the route screen with the tapped route
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RoutePhotoActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals("Evening ride", MyApplication.myRoute.getRouteName());

        // long-press opens the route's actions
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LongPressRouteListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("action_longpress_routelist", opened.getStringExtra("com.obvarex.android.mytracks.intentExtraName_action"));
        assertEquals("Morning walk", opened.getStringExtra("com.obvarex.android.mytracks.intentExtraName_routeName"));

        // folders by type, then by photo
        ((CheckBox) mine.getView().findViewById(R.id.cbxShowInFolder)).setChecked(true);
        ShadowLooper.idleMainLooper();
        ExpandableListView folders = mine.getView().findViewById(R.id.expandableRoute);
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(2, folders.getExpandableListAdapter().getGroupCount());
        ((Spinner) mine.getView().findViewById(R.id.spFoldMode)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, TrackUtils.getPrefInt(main, "PREF_FOLDER_IN_MY_ROUTE_LIST", -1));
        assertEquals(1, folders.getExpandableListAdapter().getChildrenCount(0));

        // the scroll position is kept when the screen stops
        controller.pause().stop();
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

        search("RIDE");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Evening ride", ((MyRouteBean) list.getAdapter().getItem(0)).getRouteName());
    }
}
