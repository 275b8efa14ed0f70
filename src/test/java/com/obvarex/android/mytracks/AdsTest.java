/*
 * Checks when the imported-route detail screen shows its ads, keyed on how long ago the app was
 * installed and on whether an ad-free purchase exists. Each test opens the screen through
 * ImportedRouteTestSupport with an install age. It reads the banner from the ad container. It
 * detects an interstitial by the analytics event that is logged while the screen finishes and
 * pauses.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import app.billing.BillingManager;

/** Banner and interstitial on a route screen: only after the free trial and without an ad-free purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Leaves the screen and tells whether an interstitial was asked to show. */
    private static boolean interstitialOnLeaving(ActivityController<ImportedRouteDetailActivity> controller) {
        // The log is cleared first, so that only events logged while leaving are counted, not
        // those logged when the screen opened.
        ShadowLog.clear();
        controller.get().finish();
        controller.pause();
        // The main looper is idled so that work posted by finish and pause runs before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // An interstitial counts as shown when a FirebaseAnalytics log line starts with "event
        // InterstitialShow_".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event InterstitialShow_"));
    }

    private static FrameLayout banner(ActivityController<ImportedRouteDetailActivity> controller) {
        return controller.get().findViewById(R.id.ad_view_container);
    }

    @Test
    public void afterTheFreeTrialABannerAndAnInterstitialOnLeaving() {
        // Eight days since install is treated as past the trial.
        ActivityController<ImportedRouteDetailActivity> controller = ImportedRouteTestSupport.openImportedRoute(8);
        FrameLayout container = banner(controller);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The banner is expected as the container's first child.
        AdView ad = (AdView) container.getChildAt(0);
        assertEquals(controller.get().getString(R.string.IMPORTEDROUTEDETAILACTIVITY_BANNER_ID), ad.getAdUnitId());
        assertTrue(interstitialOnLeaving(controller));
    }

    @Test
    public void noAdsInsideTheTrialNorAfterAnAdFreePurchase() throws Exception {
        ActivityController<ImportedRouteDetailActivity> controller = ImportedRouteTestSupport.openImportedRoute(1);
        assertEquals(View.GONE, banner(controller).getVisibility());
        assertFalse(interstitialOnLeaving(controller));

        // The singleton is cleared so the manager is built anew for the application before the
        // purchase is handed to it.
        BillingManager.instance = null;
        // A purchased-state (1) in-app purchase of mytracks_no_ads_1, made a day ago, is processed
        // directly, as if the store had reported it.
        BillingManager.getInstance(RuntimeEnvironment.getApplication()).processPurchases("inapp", Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.2\",\"productId\":\"mytracks_no_ads_1\",\"purchaseState\":1,\"purchaseTime\":"
                        + (System.currentTimeMillis() - ImportedRouteTestSupport.DAY) + ",\"purchaseToken\":\"tk\"}", "")));
        // The install age is the same eight days as in the first test, so only the purchase
        // differs.
        controller = ImportedRouteTestSupport.openImportedRoute(8);
        assertEquals(View.GONE, banner(controller).getVisibility());
        assertFalse(interstitialOnLeaving(controller));
    }
}
