/*
 * Checks TrackUtils' trial, subscription, ad-free and feature-permission gates. It writes the
 * preference keys directly, with install time set relative to now. The ages 3, 8, 11 and 40 days
 * fall on either side of the 7-day ad limit and the 10-day feature limit. A subscription deadline
 * in the future opens features and removes ads, while one in the past counts for nothing.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The paid state is set here, among the tests, through the preferences that the billing code writes
@RunWith(RobolectricTestRunner.class)
public class TrialGatesTest {
    /**
     * One day in milliseconds, as a long.
     */
    private static final long DAY = 86_400_000L;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * days * DAY is computed as a long. For 40 days that is 3,456,000,000 ms, which would overflow
     * int arithmetic.
     */
    private void installedDaysAgo(int days) {
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis() - days * DAY);
    }

    @Test
    public void insideTheTenDaysWithoutSubscription() {
        installedDaysAgo(3);
        assertTrue(TrackUtils.isWithinTrialPeriod(context));
        assertFalse(TrackUtils.isFreeTrialExpired(context));
        assertFalse(TrackUtils.isSubscribed(context));
        assertFalse(TrackUtils.hasAdFreeAccess(context));
    }

    @Test
    public void afterTheTenDaysWithoutSubscription() {
        installedDaysAgo(11);
        assertFalse(TrackUtils.isWithinTrialPeriod(context));
        assertTrue(TrackUtils.isFreeTrialExpired(context));
        assertFalse(TrackUtils.isSubscribed(context));
        assertFalse(TrackUtils.hasAdFreeAccess(context));
    }

    @Test
    public void adsStartAfterSevenDaysWhileFeaturesStayOpenForTen() {
        // At 8 days the ad-free trial has ended while the feature trial is still running.
        installedDaysAgo(8);
        assertTrue(TrackUtils.isFreeTrialExpired(context));
        assertTrue(TrackUtils.isWithinTrialPeriod(context));
    }

    @Test
    public void afterTheTenDaysWithAnActiveSubscription() {
        // A monthly deadline one day ahead opens features and removes ads even 40 days after
        // install.
        installedDaysAgo(40);
        TrackUtils.setPrefLong(context, "PREF_DEADLINE_ADVANCED_SUBS_MONTHLY", System.currentTimeMillis() + DAY);
        assertTrue(TrackUtils.isSubscribed(context));
        assertTrue(TrackUtils.isWithinTrialPeriod(context));
        assertFalse(TrackUtils.isFreeTrialExpired(context));
        assertTrue(TrackUtils.hasAdFreeAccess(context));
    }

    @Test
    public void anExpiredSubscriptionNoLongerCounts() {
        installedDaysAgo(40);
        // A yearly deadline that passed yesterday no longer counts.
        TrackUtils.setPrefLong(context, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", System.currentTimeMillis() - DAY);
        assertFalse(TrackUtils.isSubscribed(context));
        assertFalse(TrackUtils.isWithinTrialPeriod(context));
    }

    @Test
    public void adFreePurchaseRemovesAdsButOpensNoFeature() {
        installedDaysAgo(40);
        // A recorded ad-free purchase time removes ads but leaves features closed.
        TrackUtils.setPrefLong(context, "PREF_TIME_PAID_NOADS_SERVICE", System.currentTimeMillis() - DAY);
        assertTrue(TrackUtils.isAdFreePurchased(context));
        assertTrue(TrackUtils.hasAdFreeAccess(context));
        assertFalse(TrackUtils.isFreeTrialExpired(context));
        assertFalse(TrackUtils.isWithinTrialPeriod(context));
    }

    @Test
    public void featurePermissionsCountDownOnlyAfterTheTrialWithoutSubscription() {
        // The count starts at 3. It stays at 3 inside the trial, drops to 2 after it, and stays at
        // 2 once an annual permission expiry lies in the future.
        TrackUtils.setPrefInt(context, "pref_feature_permissions", 3);
        installedDaysAgo(5);
        TrackUtils.decrementFeaturePermissions(context);
        assertEquals(3, TrackUtils.getPrefInt(context, "pref_feature_permissions", 0));
        installedDaysAgo(11);
        TrackUtils.decrementFeaturePermissions(context);
        assertEquals(2, TrackUtils.getPrefInt(context, "pref_feature_permissions", 0));
        TrackUtils.setPrefLong(context, "pref_annual_feature_permission_expiry_time", System.currentTimeMillis() + DAY);
        TrackUtils.decrementFeaturePermissions(context);
        assertEquals(2, TrackUtils.getPrefInt(context, "pref_feature_permissions", 0));
    }
}
