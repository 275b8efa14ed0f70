/*
 * Checks that photos taken during my route show on the route map, in the detail screen's grid and
 * pager, and on the screen that picks which of them are shared. setUp opens the static database,
 * installs a fake media store holding two photos taken during the route, registers Picasso's
 * provider and stores a route as MyApplication.myRoute before any activity is built. One test goes
 * from the grid into the pager; the other walks from the share menu through RouteShareActivity to
 * SelectPhotosActivity and toggles the shared flag.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The route's photos: placed on the map by the nearest position time, grid and pager; which are shared. */
@RunWith(RobolectricTestRunner.class)
public class RoutePhotosTest {
    private static final long T0 = RoutePhotoActivity2Test.T0;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TrackDatabase.openCount = 0; // the static connection other tests may have left open
        TrackDatabase.databaseDirPath = "";
        DatabaseHelper.instance = null;
        new TrackDatabase(context).openDatabase();
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis());
        // taken 104 s and 306 s after the start: nearest positions are the 11th (100 s) and the 32nd (310 s)
        FakeMediaStore.install(T0 + 104_000L, T0 + 306_000L);
        // Picasso.get() takes its context from this provider, which Robolectric does not start by
        // itself.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        long routeId = RoutePhotoActivity2Test.insertRoute(0);
        // Read back from the database, so the screens get the route as the app stores it.
        MyApplication.myRoute = TrackDatabase.getRouteById(String.valueOf(routeId));
    }

    @After
    public void tearDown() {
        while (TrackDatabase.openCount > 0) new TrackDatabase(context).closeDatabase();
        DatabaseHelper.instance = null;
    }

    @Test
    public void photosOfTheRouteTimeShowInTheGridOnTheMapAndInThePager() {
        // commit() writes the setting at once, before the activity below reads it.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_show_photos", true).commit();
        RoutePhotoActivity2 detail = Robolectric.buildActivity(RoutePhotoActivity2.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.hsvSmallPhoto).getVisibility());
        GridView grid = detail.findViewById(R.id.gvPhoto);
        // Both fake photos fall within the route's time, so the grid holds two.
        assertEquals(2, grid.getAdapter().getCount());
        List<Marker> photoMarkers = detail.alPhotoMarkers;
        // Each marker takes the latitude of the point nearest its photo's time: 48.005 for the
        // photo at 104 s, 48.0155 for the one at 306 s.
        assertEquals(48.005, photoMarkers.get(0).getPosition().latitude, 1e-6);
        assertEquals(48.0155, photoMarkers.get(1).getPosition().latitude, 1e-6);

        // Clicking the second thumbnail opens the pager at index 1, shows that photo's own time in
        // format 19 and opens its marker's info window.
        shadowOf(grid).performItemClick(1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rlPhotos).getVisibility());
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vpPhoto)).getCurrentItem());
        assertEquals(TrackUtils.formatTimestamp(19, T0 + 306_000L), ((TextView) detail.findViewById(R.id.tvPhotoTime)).getText().toString());
        assertTrue(photoMarkers.get(1).isInfoWindowShown());
    }

    @Test
    public void choosingTheSharedPhotosFromTheShareScreen() {
        RoutePhotoActivity2 detail = Robolectric.buildActivity(RoutePhotoActivity2.class).setup().get();
        // Each screen is built by hand from the intent the previous one started, since Robolectric
        // launches no activity on its own.
        shadowOf(detail).clickMenuItem(R.id.menu_item_share_route);
        RouteShareActivity share = Robolectric.buildActivity(RouteShareActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.routeShareBtnPhotos).performClick();
        Intent choose = shadowOf(share).getNextStartedActivityForResult().intent;
        SelectPhotosActivity select = Robolectric.buildActivity(SelectPhotosActivity.class, choose).setup().get();
        ShadowLooper.idleMainLooper();

        CheckBox shared = select.findViewById(R.id.checkboxShare);
        assertTrue("photos are shared unless the user takes them out", shared.isChecked());
        shared.setPressed(true);
        shared.performClick();
        // Unchecking the first photo clears its shared flag in the database at once.
        assertFalse(TrackDatabase.isLocalPhotoShared("/sdcard/DCIM/Camera/p1.jpg"));
        ((ViewPager) select.findViewById(R.id.vpPhoto)).setCurrentItem(1);
        // Paging to the second photo reuses the same checkbox, which now shows that photo's state,
        // still shared.
        ShadowLooper.idleMainLooper();
        assertEquals(select.getString(R.string.photo_current, 2, 2), ((TextView) select.findViewById(R.id.tvPhotoIndex2)).getText().toString());
        assertTrue(shared.isChecked());
        // Compared character for character, the four trailing spaces included.
        assertEquals("1/1    ", ((TextView) select.findViewById(R.id.tvPhotoIndex1)).getText().toString());
        // Only the photo that was unchecked lost its flag; the second is still stored as shared.
        assertTrue(TrackDatabase.isLocalPhotoShared("/sdcard/DCIM/Camera/p2.jpg"));
    }
}
