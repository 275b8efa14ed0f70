package com.obvarex.android.mytracks.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.SharedRouteBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

// J9/J10: the group and global shared-route lists (SharedRouteAdapter): rows, the ad slot, starring, search
@RunWith(RobolectricTestRunner.class)
public class SharedRouteAdapterTest {

    /** The list fragment the adapter reports a route's check box to. */
    public static final class Owner extends Fragment implements TrackUpdateListener {
        long id;
        Boolean checked;

        @Override
        public void onUpdate(long value, boolean flag) {
            id = value;
            checked = flag;
        }
    }

    private static SharedRouteBean route(long srid, String aid, String sharer, String name, String desc, int photos) {
        return new SharedRouteBean(0L, srid, aid, sharer, name, desc, 10, 1_700_000_000_000L, 1_700_000_600_000L,
                600_000L, 2500f, 4f, 6f, photos, 3, 0, 1, 1_700_000_700_000L, "FR", 0, false, 0, 5);
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Owner owner = new Owner();

    private SharedRouteAdapter adapter(int adPosition, SharedRouteBean... routes) {
        return new SharedRouteAdapter(context, new ArrayList<>(Arrays.asList(routes)), new ArrayList<>(Arrays.asList(7L)),
                adPosition, 2, null, owner);
    }

    @Test
    public void rowsShowTheRouteAndTheAdSlotShowsTheBanner() {
        String me = TrackUtils.getDeviceIdHex(context);
        // as the list fragments build it: the routes, then a placeholder for the ad slot
        SharedRouteAdapter adapter = adapter(1, route(7L, me, "Ann", "Lake loop", " ", 0),
                route(8L, "other", "Bob", "Ridge", "steep", 4), new SharedRouteBean());
        FrameLayout parent = new FrameLayout(context);

        View first = adapter.getView(0, null, parent);
        assertEquals("Lake loop", ((TextView) first.findViewById(R.id.tv_route_item_name)).getText().toString());
        assertEquals("Ann", ((TextView) first.findViewById(R.id.sharedBy)).getText().toString());
        assertEquals("FR", ((TextView) first.findViewById(R.id.mr_country)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_route_item_desc).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.route_item_photo_count).getVisibility());
        assertEquals("3", ((TextView) first.findViewById(R.id.share_route_item_stars)).getText().toString());

        View ad = adapter.getView(1, null, parent);
        assertEquals(View.GONE, ad.findViewById(R.id.routeDataLayout).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.adView).getVisibility());

        // rows after the ad slot show the route one place before them
        View third = adapter.getView(2, null, parent);
        assertEquals("Bob", ((TextView) third.findViewById(R.id.sharedBy)).getText().toString());
        assertEquals("4", ((TextView) third.findViewById(R.id.route_item_photo_count)).getText().toString());
    }

    @Test
    public void checkingARouteReportsItsServerId() {
        SharedRouteBean ridge = route(8L, "other", "Bob", "Ridge", "steep", 0);
        SharedRouteAdapter adapter = adapter(-1, ridge);
        CheckBox box = adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.routeCheckBox);

        box.performClick();

        assertEquals(8L, owner.id);
        assertTrue(owner.checked);
        assertTrue(ridge.getSelected());
    }

    @Test
    public void searchMatchesNameSharerOrDescriptionAndDropsTheAdSlot() {
        SharedRouteAdapter adapter = adapter(1, route(7L, "a", "Ann", "Lake loop", "", 0),
                route(8L, "b", "Bob", "Ridge", "past the LAKE", 0), route(9L, "c", "Cy", "Forest", "", 0), new SharedRouteBean());

        filter(adapter, "lake");
        assertEquals(2, adapter.getCount());
        assertEquals(-1, adapter.adPosition);
        assertEquals(8L, ((SharedRouteBean) adapter.getItem(1)).getSrid());

        filter(adapter, "cy");
        assertEquals(9L, ((SharedRouteBean) adapter.getItem(0)).getSrid());
        assertEquals(1, adapter.getCount());

        // an empty search shows every row again
        filter(adapter, "");
        assertEquals(4, adapter.getCount());
    }

    private static void filter(SharedRouteAdapter adapter, String text) {
        AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(text, count -> done.set(true));
        long end = System.currentTimeMillis() + 10_000L;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("filter finished", done.get());
    }
}
