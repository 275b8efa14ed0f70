/*
 * Lets the user pick a plan (basic, no-ads, or advanced monthly or yearly), shows its price or
 * expiry, and starts the matching billing purchase. A RadioGroup listener and the month/year tab
 * clicks set statusChoosed and then call setPriceAndDetailText, which reads the price maps and
 * deadline fields. Those maps and fields are filled from outside through the public static
 * accessors. Server replies reach handleMessage through mHandler on the main looper. Expiry
 * replies are stored both in preferences and in the deadline fields. onResume refreshes products
 * and purchases through the shared BillingManager, connecting its client first when it is not
 * ready.
 */
package com.obvarex.android.mytracks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import app.billing.BillingManager;
import app.billing.ConnectionListener;
import app.billing.RouteActionListener;
import com.android.billingclient.api.BillingClient;
import com.google.android.material.snackbar.Snackbar;
import com.obvarex.android.mytracks.bean.ResponseBean;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class PayActivity5 extends MyAppCompatActivity implements View.OnClickListener {

    private ServerClient networkService;

    private Activity mActivity;

    /**
     * Plan whose price and detail are shown and which the subscribe button buys; it starts as
     * BASIC.
     */
    private SubscriptionPlan statusChoosed; // it is initialized in onCreate.
    private boolean isPaidForNoAdsService; // initialized in onCreate.

    /**
     * Keyed by product id, such as "mytracks_no_ads_1"; a missing key shows as an empty price.
     */
    private Map<String, String> mapProductPrice;
    /**
     * Prices in micros under the same product ids; only setYearlySubSaving reads them, to work out
     * the yearly saving.
     */
    private Map<String, Long> mapProductPriceMicro;

    private BillingManager mBillingManager;

    /**
     * -1 until a month/year tab is first clicked, then 0 for month and 1 for year.
     */
    private int iSelectedTabPosition = -1;
    /**
     * View id of the tab now marked selected, or -1 when no tab has been selected yet.
     */
    private int iSelectedTabId = -1;

    /**
     * Expiry times in epoch milliseconds; 0 means unknown. setPriceAndDetailText shows "bought"
     * while a deadline is later than now.
     */
    private long lDeadlineForUltimateSubsYearly;
    private long lDeadlineForUltimateSubsMonthly;
    private long lDeadlineForAdvancedSubsYearly;
    private long lDeadlineForAdvancedSubsMonthly;

    private ActivityResultLauncher<Intent> subsListLauncher;

    public Handler mHandler;

    /**
     * Routes server messages: 153 and 154 carry a ResponseBean with an expiry time, and 197 to 199
     * carry a String that is shown as is.
     */
    private void handleMessage(Message message){
        switch (message.what){
            case 153: // year
            case 154: // month
                processResponseOfQueryExpiryTime2(message);
                break;

            case 197:
            case 198:
            case 199:
                String strError = (String) message.obj;
                showSnackBar(strError);
                break;

            default:
                Log.d("MyTracks", "PA5: Unhandled message: " + message.what);
                break;
        }
    }

    String strLastMessage = "";
    long lLastMessageTime = 0;
    /**
     * Joins a message to the previous one when it comes within 1200 ms, so a fast second message
     * does not hide the first. Example: "A" at t and "B" at t+500 show as "A // B". A third
     * message at t+900 shows "A // B // C", because the joined text becomes the new
     * strLastMessage.
     */
    private void showSnackBar(String message) {
        if(lLastMessageTime != 0
                && System.currentTimeMillis() <= lLastMessageTime + 1200) {
            message = strLastMessage + " // " + message;
        }

        Snackbar.make(findViewById(R.id.layout),message, 1200).show();

        lLastMessageTime = System.currentTimeMillis();
        strLastMessage = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay);

        Log.d("MyTracks", "PA5: onCreate---");

        setSupportActionBar(findViewById(R.id.my_toolbar));

        setStatusBarColorAndEdgeToEdge();

        mActivity = this;

        // The callback returns true, so the handler treats every message as consumed.
        mHandler = new Handler(getMainLooper(), msg -> { dispatchMessage(this, msg); return true; });

        networkService = new ServerClient(mActivity);
        // Messages the ServerClient sends through this handler are processed on the main thread by
        // handleMessage.
        networkService.handler = mHandler;

        initActivityResultLauncher();

        // Matches the initial state of the detail views; the listener below changes it only on a
        // radio change.
        statusChoosed = SubscriptionPlan.BASIC;

        // 设定服务版本选择的监听
        ((RadioGroup)findViewById(R.id.v_rg)).setOnCheckedChangeListener((radioGroup, i) -> {

            findViewById(R.id.v_space).setVisibility(View.VISIBLE);

            if(i == R.id.rb_basic) {
                findViewById(R.id.detail_basic).setVisibility(View.VISIBLE);
                findViewById(R.id.detail_1).setVisibility(View.GONE);
                findViewById(R.id.detail_2).setVisibility(View.GONE);

                statusChoosed = SubscriptionPlan.BASIC;
            }else if(i == R.id.rb_plus_no_ads){
                findViewById(R.id.detail_basic).setVisibility(View.GONE);
                findViewById(R.id.detail_1).setVisibility(View.VISIBLE);
                findViewById(R.id.detail_2).setVisibility(View.GONE);

                statusChoosed = SubscriptionPlan.PlusNoAds;

                setPriceAndDetailText();
            }else if(i == R.id.rb_advanced){
                findViewById(R.id.detail_basic).setVisibility(View.GONE);
                findViewById(R.id.detail_1).setVisibility(View.GONE);
                findViewById(R.id.detail_2).setVisibility(View.VISIBLE);

                // 不要急着定位是月费还是年费。要等标签的选择事件发生后才知道
                if(iSelectedTabPosition == -1){
                    statusChoosed = SubscriptionPlan.AdvancedSubsMonthly; // 默认值
                    findViewById(R.id.tab_month).performClick(); // 激活选择事件的监听
                }else{
                    if(iSelectedTabPosition == 0){
                        statusChoosed = SubscriptionPlan.AdvancedSubsMonthly;
                    }else if(iSelectedTabPosition == 1){
                        statusChoosed = SubscriptionPlan.AdvancedSubsYearly;
                    }
                }

                setPriceAndDetailText();

                setYearlySubSaving();

            }

        });
        findViewById(R.id.rb_ultimate).setVisibility(View.GONE);

        // Hidden until the first plan selection makes it visible.
        findViewById(R.id.v_space).setVisibility(View.GONE);

        findViewById(R.id.tab_month).setOnClickListener(this);
        findViewById(R.id.tab_year).setOnClickListener(this);

        findViewById(R.id.btn_pay_no_ads).setOnClickListener(this);
        findViewById(R.id.btn_subsribe_premium).setOnClickListener(this);

        isPaidForNoAdsService = false;

        lDeadlineForUltimateSubsMonthly = 0;
        lDeadlineForUltimateSubsYearly = 0;
        lDeadlineForAdvancedSubsMonthly = 0;
        lDeadlineForAdvancedSubsYearly = 0;

        mapProductPrice = new HashMap<>();
        mapProductPriceMicro = new HashMap<>();

        mBillingManager = BillingManager.getInstance(mActivity);
        // The purchase listener holds this activity, so purchase results can update this screen.
        mBillingManager.purchaseListener = new RouteActionListener(this);

        String action = getIntent().getStringExtra("com.obvarex.android.mytracks.intentExtraName_action");
        // When the caller asks for an advanced feature, a dialog explains that payment is needed,
        // and OK selects the Advanced plan as if the user had tapped it.
        if(action != null){
            if(action.equals("action_advanced_feature")){
                DialogInterface.OnClickListener ok = (dialog, which) -> findViewById(R.id.rb_advanced).performClick();
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.msg_advanced_feature_need_to_pay)
                        .setPositiveButton(R.string.ok, ok)
                        .create().show();
            }
        } // action


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pay, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("MyTracks", "PA5: onResume---");

        MyApplication.logEvent("resume_PA5");

        // With no BillingManager nothing is refreshed and the prices stay empty.
        if(mBillingManager == null){
            showSnackBar("Open the app Google Play first. ");
            return;
        }

        Runnable task = mBillingManager::refreshProductsAndPurchases;
        BillingClient client = mBillingManager.billingClient;
        // A ready client refreshes at once. Otherwise the refresh is wrapped in a
        // ConnectionListener and handed to startConnection.
        if (client.isReady()) {
            task.run();
        }else{
            ConnectionListener listener = new ConnectionListener(task);
            client.startConnection(listener);
        }

    }

    public static void dispatchMessage(PayActivity5 activity, Message msg){
        activity.handleMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending expiry-time replies so they are not handled after the activity is gone.
        mHandler.removeMessages(153);
        mHandler.removeMessages(154);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            Log.d("MyTracks", "PA5:home pressed---");
            finish();
            return true;
        }

        if(id == R.id.menu_action_check_subs_status){

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            subsListLauncher.launch(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initActivityResultLauncher(){

        ActivityResultContract<Intent, ActivityResult> c = new ActivityResultContracts.StartActivityForResult();
        // The launcher must be registered in onCreate, before the activity is started, which is
        // why initActivityResultLauncher is called there.
        subsListLauncher = registerForActivityResult(c, PayActivity5::onSubsResult);
    }

    private static void onSubsResult(ActivityResult result){
        Log.e("MyTracks", "return from GooglePlay Subs:" + result.getData());
    }

    public static ServerClient getServerClient(PayActivity5 p){
        return p.networkService;
    }

    public static void refreshPriceAndDetailText(PayActivity5 activity){
        activity.setPriceAndDetailText();
    }

    public static void setPaidForNoAdsService(PayActivity5 activity, boolean isNoAds){
        activity.isPaidForNoAdsService = isNoAds;
    }

    /**
     * The order matters: an error code stops before the time is read. A time of 10000 ms or less
     * means there is no expiry. Only a real time is saved to preferences and to the field that
     * setPriceAndDetailText compares with now.
     */
    private void processResponseOfQueryExpiryTime2(Message message) {
        ResponseBean responseBean = (ResponseBean) message.obj;

        if (responseBean.getErrorCode() != 0) {
            showSnackBar("QueryExpiryTime:" + responseBean.getMessage());
            return;
        }

        long lTime = responseBean.getLatestTime();

        if (lTime <= 10000) {
            showSnackBar("Expiry: none.");
            return;
        }

        Log.d("MyTracks", "QueryExpiryTime:" + TrackUtils.formatTimestamp(19, lTime));
        showSnackBar("Expiry: " + TrackUtils.formatTimestamp(19, lTime));

        switch (message.what){
            case 153:
                // Replies with what 153 are written under two preference keys, while 154 writes
                // only the monthly key.
                TrackUtils.setPrefLong(mActivity, "pref_annual_feature_permission_expiry_time", lTime);
                TrackUtils.setPrefLong(mActivity, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", lTime);
                lDeadlineForAdvancedSubsYearly = lTime;
                break;
            case 154:
                TrackUtils.setPrefLong(mActivity, "PREF_DEADLINE_ADVANCED_SUBS_MONTHLY", lTime);
                lDeadlineForAdvancedSubsMonthly = lTime;
                break;
            default:break;
        }

    }

    public static Activity getActivity(PayActivity5 p){
        return p.mActivity;
    }

    public static Map getProductPrices(PayActivity5 p){
        return p.mapProductPrice;
    }

    public static Map getProductPriceMicros(PayActivity5 p){
        return p.mapProductPriceMicro;
    }

    /**
     * Fills the price and detail views for statusChoosed. BASIC, the Ultimate plans and any other
     * plan leave the views unchanged. For PlusNoAds, isPaidForNoAdsService decides whether the
     * button is enabled. For the Advanced plans, a deadline later than now replaces the price with
     * "bought" and shows the expiry date.
     */
    private void setPriceAndDetailText(){

        long now = System.currentTimeMillis();

        String strPrice = ""; // default
        String strDetail = ""; // default
        switch (statusChoosed){
            case BASIC:break;
            case PlusNoAds:
                strPrice = mapProductPrice.get("mytracks_no_ads_1");
                if(strPrice == null)strPrice = "";

                if(isPaidForNoAdsService){
                    findViewById(R.id.txt_nads_price).setVisibility(View.GONE);

                    findViewById(R.id.btn_pay_no_ads).setEnabled(false);
                    ((Button)findViewById(R.id.btn_pay_no_ads)).setText(R.string.subscribed);

                    findViewById(R.id.v_nads_note).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.txt_nads_price).setVisibility(View.VISIBLE); // 显示价格
                    ((TextView)findViewById(R.id.txt_nads_price)).setText(strPrice);

                    findViewById(R.id.btn_pay_no_ads).setEnabled(true);
                    ((Button)findViewById(R.id.btn_pay_no_ads)).setText(R.string.subs);

                    findViewById(R.id.v_nads_note).setVisibility(View.VISIBLE);
                }
                break;
            case AdvancedSubsYearly:

                strPrice = mapProductPrice.get("mytracks_annual_subscription_1");
                if(strPrice == null)strPrice = "";

                if(lDeadlineForAdvancedSubsYearly > now){
                    strPrice = getString(R.string.bought);
                    strDetail = getString(R.string.msg_sub_expiration_deadline, TrackUtils.formatTimestamp(10, lDeadlineForAdvancedSubsYearly));
                }else {
                    strDetail = getString(R.string.msg_sub_a_year);
                }

                ((TextView)findViewById(R.id.txt_price)).setText(strPrice);
                ((TextView)findViewById(R.id.txt_detail)).setText(strDetail);

                break;
            case AdvancedSubsMonthly:
                strPrice = mapProductPrice.get("mytracks_subs_advanced_monthly");
                if(strPrice == null)strPrice = "";

                if(lDeadlineForAdvancedSubsMonthly > now){
                    strPrice = getString(R.string.bought);
                    strDetail = getString(R.string.msg_sub_expiration_deadline, TrackUtils.formatTimestamp(10, lDeadlineForAdvancedSubsMonthly));
                }else {
                    strDetail = getString(R.string.msg_sub_a_month);
                }

                ((TextView)findViewById(R.id.txt_price)).setText(strPrice);
                ((TextView)findViewById(R.id.txt_detail)).setText(strDetail);

                break;
            default:break;
        }

        Log.d("MyTracks", "Status:" + statusChoosed + " ,Price:" + strPrice + ".");

    }

    /**
     * Marks the clicked tab selected and clears the previous tab only when the id changes, so
     * clicking the same tab twice leaves it selected.
     */
    private void setTabSelected(int id){

        findViewById(id).setSelected(true);
        if(iSelectedTabId != id){
            if(iSelectedTabId >= 0)findViewById(iSelectedTabId).setSelected(false);
            iSelectedTabId = id;
        }

    }

    /**
     * Puts the saving of the yearly plan against twelve monthly payments into the year tab.
     * Example: monthly 2,000,000 and yearly 20,000,000 micros give f = 1 - 20/24 = 0.1667; with
     * the 0.005 taken off this is 0.1617 and shows as "16%" rather than "17%". Nothing is written
     * when either price is missing or zero.
     */
    private void setYearlySubSaving(){

        Long priceAdv = mapProductPriceMicro.get("mytracks_subs_advanced_monthly");
        Long priceYear = mapProductPriceMicro.get("mytracks_annual_subscription_1");

        if(priceAdv != null && priceYear != null){
            if(priceAdv != 0 && priceYear != 0){
                // priceYear is unboxed and divided by a float, so the division is done in floats
                // and no integer truncation happens.
                float f = 1 - priceYear / (12f * priceAdv);
                NumberFormat format = new DecimalFormat("0%");
                String strPercentage = format.format(f-0.005f);
                ((TextView)findViewById(R.id.tab_year)).setText(getString(R.string.msg_monthly_price_saving, strPercentage));
            }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.tab_month){

            setTabSelected(R.id.tab_month);

            // Remembered so that a later switch back to Advanced in the radio listener picks the
            // same period without a click.
            iSelectedTabPosition = 0;

            // The plan changes only while a paid subscription radio is checked; under Basic or
            // No-ads, clicking a tab leaves statusChoosed as it is.
            if(((RadioButton)findViewById(R.id.rb_advanced)).isChecked()){
                statusChoosed = SubscriptionPlan.AdvancedSubsMonthly;
            }else if(((RadioButton)findViewById(R.id.rb_ultimate)).isChecked()){
                statusChoosed = SubscriptionPlan.UltimateSubsMonthly;
            }

            setPriceAndDetailText();

        }else if(id == R.id.tab_year){

            ((TextView)findViewById(R.id.txt_detail)).setText(R.string.msg_sub_a_year);

            setTabSelected(R.id.tab_year);

            iSelectedTabPosition = 1;

            if(((RadioButton)findViewById(R.id.rb_advanced)).isChecked()){
                statusChoosed = SubscriptionPlan.AdvancedSubsYearly;
            }else if(((RadioButton)findViewById(R.id.rb_ultimate)).isChecked()){
                statusChoosed = SubscriptionPlan.UltimateSubsYearly;
            }

            setPriceAndDetailText();

        }else if(id == R.id.btn_pay_no_ads){
            MyApplication.logEvent("Pay_Plus_NoAds");

            if(mBillingManager == null){
                showSnackBar("Install the app Google Play first. ");
                return;
            }

            mBillingManager.launchPurchaseFlow(this, "mytracks_no_ads_1");

        }else if(id == R.id.btn_subsribe_premium){
            MyApplication.logEvent("Subscribe_premium");

            if(mBillingManager == null){
                showSnackBar("Install the app Google Play first. ");
                return;
            }

            // Maps the chosen plan to its product id. BASIC launches nothing.
            switch (statusChoosed){
                case BASIC:
                    break;
                case PlusNoAds:
                    mBillingManager.launchPurchaseFlow(this, "mytracks_no_ads_1");
                    break;
                case AdvancedSubsMonthly:
                    mBillingManager.launchPurchaseFlow(this, "mytracks_subs_advanced_monthly");
                    break;
                case AdvancedSubsYearly:
                    mBillingManager.launchPurchaseFlow(this, "mytracks_annual_subscription_1");
                    break;
                case UltimateSubsMonthly:
                    mBillingManager.launchPurchaseFlow(this, "mytracks_subs_ultimate_monthly");
                    break;
                case UltimateSubsYearly:
                    mBillingManager.launchPurchaseFlow(this, "mytracks_subs_ultimate_yearly");
                    break;
            }
        }
    }

    /**
     * These public static accessors let code outside the class read and write the private deadline
     * fields of a given instance.
     */
    public static long getAdvancedSubsYearlyDeadline(PayActivity5 activity){
        return activity.lDeadlineForAdvancedSubsYearly;
    }

    public static long getAdvancedSubsMonthlyDeadline(PayActivity5 activity){
        return activity.lDeadlineForAdvancedSubsMonthly;
    }

    public static void setAdvancedSubsYearlyDeadline(PayActivity5 activity, long l){
        activity.lDeadlineForAdvancedSubsYearly = l;
    }

    public static void setAdvancedSubsMonthlyDeadline(PayActivity5 activity, long l){
        activity.lDeadlineForAdvancedSubsMonthly = l;
    }

    public static void setUltimateSubsYearlyDeadline(PayActivity5 activity, long l){
        activity.lDeadlineForUltimateSubsYearly = l;
    }

    public static void setUltimateSubsMonthlyDeadline(PayActivity5 activity, long l){
        activity.lDeadlineForUltimateSubsMonthly = l;
    }

    public static SubscriptionPlan getStatusChoosed(PayActivity5 p){
        return p.statusChoosed;
    }


    public static void showSnackBarText(PayActivity5 p, String msg){
        p.showSnackBar(msg);
    }
}
