/*
 * Lists the subscription tiers, from BASIC to monthly and yearly variants.
 */
package com.obvarex.android.mytracks;

public enum SubscriptionPlan {
    BASIC,
    PlusNoAds,
    AdvancedSubsMonthly,
    AdvancedSubsYearly,
    UltimateSubsMonthly,
    UltimateSubsYearly
}
