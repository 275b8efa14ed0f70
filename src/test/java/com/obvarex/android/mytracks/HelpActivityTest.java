package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import app.billing.BillingManager;

/**
 * Checks the help screen's topic list and its banner, with the install age set through the
 * APP_INSTALL_TIME preference and the ad-free purchase handed straight to BillingManager. A third
 * test reaches the help screen from the main menu and then closes the static database connection
 * the main screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;

    /**
     * The install time is stored before the activity is built so the screen reads it during setup;
     * for example, 8 days is now minus 691_200_000 ms.
     */
    private HelpActivity openInstalledDaysAgo(int days) {
        Context context = RuntimeEnvironment.getApplication();
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis() - days * DAY);
        return Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    @Test
    public void listsTheHelpTopicsWithTheirTexts() {
        HelpActivity activity = openInstalledDaysAgo(1);
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expandlistViewHelp)).getExpandableListAdapter();
        // The list has seven groups. Headings are stored under "helphead" and texts under
        // "helptext", and the first group's first child is the quick-start text.
        assertEquals(7, adapter.getGroupCount());
        assertEquals(activity.getString(R.string.str_help0), ((Map<?, ?>) adapter.getGroup(0)).get("helphead"));
        assertEquals(activity.getString(R.string.str_help_quick1), ((Map<?, ?>) adapter.getChild(0, 0)).get("helptext"));
        // without the ad-free purchase the banner shows, within the trial too
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(activity.getString(R.string.key_banner_ad_help), ((AdView) container.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void noBannerOnceTheAdFreePurchaseIsMade() throws Exception {
        BillingManager.instance = null; // one manager per application, as in the app
        // the store stand-in sells nothing: the purchase is handed in here, as the store would report it
        BillingManager.getInstance(RuntimeEnvironment.getApplication()).processPurchases("inapp", Collections.singletonList(
                new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"mytracks_no_ads_1\",\"purchaseState\":1,"
                        + "\"purchaseTime\":" + (System.currentTimeMillis() - DAY) + ",\"purchaseToken\":\"tk\"}", "")));
        // Eight days since install is past the trial, so the banner is hidden here only because of
        // the purchase.
        HelpActivity activity = openInstalledDaysAgo(8);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view_container).getVisibility());
    }

    @Test
    public void opensFromTheMainMenu() {
        TrackDatabase.openCount = 0; // the static connection other tests may have left open
        DatabaseHelper.instance = null;
        // Location and notification permissions are granted before the main screen is set up.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS);
        com.obvarex.android.mytracks.main.MainActivity5 main =
                Robolectric.buildActivity(com.obvarex.android.mytracks.main.MainActivity5.class).setup().get();
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menuHelp);
        // The help screen is built from the intent the menu click started, so it opens the same
        // way the main menu opens it.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(7, ((ExpandableListView) help.findViewById(R.id.expandlistViewHelp)).getExpandableListAdapter().getGroupCount());
        while (TrackDatabase.openCount > 0) new TrackDatabase(main).closeDatabase();
        DatabaseHelper.instance = null;
    }
}
