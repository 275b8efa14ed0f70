/*
 * Tests the pay screen and the billing manager against an in-process AppServer, whose URL is
 * published as a system property for the whole class. Two tests reach the pay screen as a user
 * does, through the permission launcher and the main menu. The third calls
 * BillingManager.processPurchases directly. Paid state comes only from Purchase objects built from
 * JSON here and fed to onPurchasesUpdated or processPurchases. The tests then read the stored
 * deadlines, tokens and flags back from preferences and check the screen's texts.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import app.billing.BillingManager;
import appserver.AppServer;

/** The pay screen from the main menu and from a feature gate; paid only through purchases built here. */
@RunWith(RobolectricTestRunner.class)
public class PayActivity5Test {
    /**
     * One day in milliseconds, used to age the install time and purchase times.
     */
    private static final long DAY = 86_400_000L;
    private static AppServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws IOException {
        // The server and its property are set once per class and cleared in stopServer, so every
        // test here shares them.
        server = AppServer.start(0);
        System.setProperty(ServerClient.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerClient.SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BillingManager.instance = null; // one manager per application, as in the app
        // Permissions are granted before the launcher runs, and startMain relies on that to find a
        // started main activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    private MainActivity5 startMain() {
        // The main activity is built from the intent the permission launcher started, not created
        // directly.
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        MainActivity5 main = Robolectric.buildActivity(MainActivity5.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Intent menu(MainActivity5 main, int itemId) {
        // A menu item that opens nothing would leave the next started activity null, which fails
        // the assertion.
        shadowOf(main).clickMenuItem(itemId);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static PayActivity5 open(Intent intent) {
        PayActivity5 pay = Robolectric.buildActivity(PayActivity5.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pay;
    }

    private static Purchase purchase(String sku, int state, long time, String token) throws Exception {
        // The order id is fixed at GPA.1 and the signature is empty, so the stored token later
        // reads GPA.1 followed by the purchase token.
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseState\":" + state
                + ",\"purchaseTime\":" + time + ",\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "");
    }

    private static String text(PayActivity5 pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    @Test
    public void buyTheMonthlyPlanFromTheMainMenu() throws Exception {
        MainActivity5 main = startMain();
        Intent intent = menu(main, R.id.menuSubscribe);
        assertEquals(PayActivity5.class.getName(), intent.getComponent().getClassName());
        PayActivity5 pay = open(intent);

        pay.findViewById(R.id.rb_advanced).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.detail_2).getVisibility());
        assertEquals(pay.getString(R.string.msg_sub_a_month), text(pay, R.id.txt_detail));
        // the store stand-in sells nothing: the plan stays unpaid
        pay.findViewById(R.id.btn_subsribe_premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TrackUtils.isSubscribed(pay));

        long bought = System.currentTimeMillis() - 1000;
        // The purchase callback is invoked by hand with an OK response and one purchased monthly
        // item timed one second ago.
        BillingManager.getInstance(pay).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase("mytracks_subs_advanced_monthly", Purchase.PurchaseState.PURCHASED, bought, "tk-month")));
        shadowOf(Looper.getMainLooper()).idle();
        // The deadline is the purchase time plus one month, as computed by TrackUtils.addOneMonth.
        // The token is the order id and purchase token joined by a comma, e.g. GPA.1,tk-month.
        assertEquals(TrackUtils.addOneMonth(bought), TrackUtils.getPrefLong(pay, "PREF_DEADLINE_ADVANCED_SUBS_MONTHLY", 0L));
        assertEquals("GPA.1,tk-month", TrackUtils.getPrefString(pay, "pref_token_monthly_sub_individual", ""));
        // The open pay screen refreshes after the update: the price becomes the bought label, and
        // the detail shows the deadline formatted by formatTimestamp with argument 10.
        assertEquals(pay.getString(R.string.bought), text(pay, R.id.txt_price));
        assertEquals(pay.getString(R.string.msg_sub_expiration_deadline, TrackUtils.formatTimestamp(10, TrackUtils.addOneMonth(bought))),
                text(pay, R.id.txt_detail));

        // the gate of the statistics now opens
        assertEquals(StatActivity2.class.getName(), menu(main, R.id.menuStat).getComponent().getClassName());
    }

    @Test
    public void aClosedGateOpensThePayScreenOnTheAdvancedPlan() {
        // Eleven days after install is far enough for the statistics gate to be closed, which the
        // assertions below depend on.
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis() - 11 * DAY);
        MainActivity5 main = startMain();
        Intent intent = menu(main, R.id.menuStat);
        assertEquals(PayActivity5.class.getName(), intent.getComponent().getClassName());
        // The action extra is what makes the pay screen open with the advanced-feature dialog
        // checked below.
        assertEquals("action_advanced_feature", intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_action"));
        PayActivity5 pay = open(intent);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(pay.getString(R.string.msg_advanced_feature_need_to_pay), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog is expected to preselect the advanced plan and show its monthly
        // detail text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) pay.findViewById(R.id.rb_advanced)).isChecked());
        assertEquals(pay.getString(R.string.msg_sub_a_month), text(pay, R.id.txt_detail));
    }

    @Test
    public void purchasesFoundByTheStoreLandInThePreferences() throws Exception {
        // processPurchases takes the product type string, "inapp" here and "subs" further down,
        // plus the purchase list.
        BillingManager manager = BillingManager.getInstance(context);
        long time = System.currentTimeMillis() - DAY;
        // One list holds both a purchased ad-free item and a pending annual item, so both states
        // are handled in the same call.
        List<Purchase> found = java.util.Arrays.asList(
                purchase("mytracks_no_ads_1", Purchase.PurchaseState.PURCHASED, time, "tk-noads"),
                purchase("mytracks_annual_subscription_1", Purchase.PurchaseState.PENDING, time, "tk-pending"));
        manager.processPurchases("inapp", found);
        // For the one-time ad-free item the stored value is the purchase time itself, not a
        // deadline.
        assertEquals(time, TrackUtils.getPrefLong(context, "PREF_TIME_PAID_NOADS_SERVICE", 0L));
        assertTrue(TrackUtils.hasAdFreeAccess(context));
        // a pending purchase opens nothing
        assertFalse(TrackUtils.isSubscribed(context));
        // The pending annual item leaves the yearly token unset, so the default comes back.
        assertEquals("", TrackUtils.getPrefString(context, "pref_token_yearly_sub_individual", ""));

        // The same annual product, now purchased and passed as a subscription, sets both the
        // yearly deadline and the annual expiry to purchase time plus one year via addOneYear.
        manager.processPurchases("subs", Collections.singletonList(
                purchase("mytracks_annual_subscription_1", Purchase.PurchaseState.PURCHASED, time, "tk-year")));
        assertEquals(TrackUtils.addOneYear(time), TrackUtils.getPrefLong(context, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", 0L));
        assertEquals(TrackUtils.addOneYear(time), TrackUtils.getPrefLong(context, "pref_annual_feature_permission_expiry_time", 0L));
        assertTrue(TrackUtils.isSubscribed(context));
    }
}
