/*
 * Shows a purchase screen that offers a one-off no-ads purchase and monthly or yearly
 * subscriptions, and starts purchases through a BillingManager. Prices and expiry deadlines live
 * in fields and maps that other classes fill through the static accessors. The views show that
 * state only when setPlusViews or a tab click redraws them. Clicking a tab records the chosen
 * SubscriptionStatus, marks the tab selected and redraws the price, deadline and yearly saving
 * text. Expiry query results arrive as handler messages, are saved to preferences, and then click
 * their tab again to refresh it.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.a;
import com.obvarex.android.mytracks.bean.ResponseBean;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityHandler;
import unnamed.ActivityRunnable;
import unnamed.BillingListener;
import unnamed.BillingManager;
import unnamed.BillingRunnable;
import unnamed.ConnectionListener;
import unnamed.DialogClickListener;
import unnamed.MessageBar;
import unnamed.NetworkService;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import unnamed.ResultInfo;
import unnamed.ResultLauncher;
import unnamed.SubscriptionStatus;
import unnamed.Utils;

public class PayActivity6 extends MyAppCompatActivity implements View.OnClickListener {
    public Handler mHandler;
    private Activity mActivity;
    private NetworkService networkService;
    private ScrollView scrollView;

    /**
     * Maps a product id to its display price. A missing key is treated as an empty price, which
     * hides the price view.
     */
    private Map<String, String> mapProductPrice; // <String, String
    /**
     * Maps a product id to a price amount. setYearlySubSaving uses only the ratio of the yearly
     * and monthly entries, so the unit cancels out.
     */
    private Map<String, Long> mapProductPriceMicro; // <String, long or Long
    private BillingManager mBillingManager;
    private boolean isPaidForNoAdsService;
    /**
     * Expiry times in epoch milliseconds. A value later than the current time makes the tab show
     * the deadline instead of the price, and 0 means not subscribed.
     */
    private long lDeadlineForAdvancedSubsMonthly;
    private long lDeadlineForAdvancedSubsYearly;

    /**
     * Id of the currently selected tab view, or -1 before the first tab click.
     */
    private int iSelectedTabId = -1;

    private SubscriptionStatus statusChoosed;//按钮按下时设置
    /**
     * Last text shown and the time it was shown, used by showSnackBar to chain messages that
     * arrive within 1200 ms. A time of 0 means nothing has been shown yet.
     */
    String strLastMessage = "";
    long lLastMessageTime = 0;

    private ResultLauncher subsListLauncher;
    /**
     * Must run during onCreate, because the activity result API accepts registrations only before
     * the activity is started and throws if registered later.
     */
    private void initActivityResultLauncher() {
        subsListLauncher = registerForActivityResult(new ResultContract(2), new ResultCallback(0));
    }

    /**
     * Routes handler messages: 153 and 154 carry a ResponseBean holding an expiry query result,
     * and 197 to 199 carry a String shown as a snackbar. Anything else is only logged.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 153:
            case 154:
                processResponseOfQueryExpiryTime2(msg);
                break;
            case 197:
            case 198:
            case 199:
                showSnackBar((String) msg.obj);
                break;
            default:
                Log.d("MyTracks", "PA6: Unhandled message: " + msg.what);
                break;
        }
    }

    /**
     * Message 153 stores the yearly deadline, also under a second preference key, and 154 stores
     * the monthly one. The field is updated before performClick, so the redrawn tab reads the new
     * value, and the click also makes that tab the selected one. A latest time of 10000 or less is
     * reported as no expiry and changes nothing, and a non-zero error code only shows the response
     * message.
     */
    private void processResponseOfQueryExpiryTime2(Message msg) {
        ResponseBean responseBean = (ResponseBean) msg.obj;
        if (responseBean.getErrorCode() == 0) {
            long lExpiryTime = responseBean.getLatestTime();
            if (lExpiryTime > 10000) {
                Log.d("MyTracks", "QueryExpiryTime:" + Utils.formatTime(19, lExpiryTime));
                showSnackBar("Expiry: " + Utils.formatTime(19, lExpiryTime));
                if (msg.what == 153) {
                    Utils.savePrefLong(mActivity, "pref_annual_feature_permission_expiry_time", lExpiryTime);//年付到期时间另存一份
                    Utils.savePrefLong(mActivity, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", lExpiryTime);
                    lDeadlineForAdvancedSubsYearly = lExpiryTime;
                    findViewById(2131297384).performClick();
                } else if (msg.what == 154) {
                    Utils.savePrefLong(mActivity, "PREF_DEADLINE_ADVANCED_SUBS_MONTHLY", lExpiryTime);
                    lDeadlineForAdvancedSubsMonthly = lExpiryTime;
                    findViewById(2131297382).performClick();
                }
            } else {
                showSnackBar("Expiry: none.");
            }
        } else { // Failed
            showSnackBar("QueryExpiryTime:" + responseBean.getMessage());
        }
    }

    //点开始不再显示广告按钮，启动GooglePlay
    @Override
    public void onClick(View v) {
        // Tab clicks only update the selection and views; purchases start from the two buy
        // buttons. statusChoosed is set before the subscribe button can be pressed, because
        // onCreate clicks the monthly tab.
        int iId = v.getId();
        if (iId == 2131297382) { // 月付 点选
            ((TextView) findViewById(2131297347)).setText(2131951841);
            setTabSelected(iId);
            statusChoosed = SubscriptionStatus.AdvancedSubsMonthly;

            setSubsMonthlyViews();//更新价格为（每月）
            // Called on both tabs, so the yearly tab label is refreshed whenever prices have
            // arrived.
            setYearlySubSaving();
        } else if (iId == 2131297384) {
            ((TextView) findViewById(2131297347)).setText(2131951842);
            setTabSelected(iId);
            statusChoosed = SubscriptionStatus.AdvancedSubsYearly;

            setSubsYearlyViews();//更新价格为（每年）
            setYearlySubSaving();
        } else if (iId == 2131296396) {
            MyApplication.logEvent("Pay_Plus_NoAds");//Plus版买断
            // A null billing manager only produces a snackbar, and no purchase starts.
            if (mBillingManager == null) {
                showSnackBar("Install the app Google Play Store first. ");
                return;
            }
            mBillingManager.purchase(this, "mytracks_no_ads_1");//购买，参数为sku
        } else if (iId == 2131296387) {
            MyApplication.logEvent("Subscribe_premium");
            //引到支付页面
            if (mBillingManager == null) {
                showSnackBar("Install the app Google Play Store first. ");
                return;
            }
            // Dispatches on the enum ordinal, so reordering the SubscriptionStatus constants
            // changes which product is bought. Ordinals 4 and 5 map to the two remaining
            // subscription products, and any other value does nothing.
            switch (statusChoosed.ordinal()) {
                case 2: // AdvancedSubsMonthly
                    mBillingManager.purchase(this, "mytracks_subs_advanced_monthly");//购买，参数为sku
                    break;
                case 3: // AdvancedSubsYearly
                    mBillingManager.purchase(this, "mytracks_annual_subscription_1");//购买，参数为sku
                    break;
                case 4:
                    mBillingManager.purchase(this, "mytracks_subs_ultimate_monthly");
                    break;
                case 5:
                    mBillingManager.purchase(this, "mytracks_subs_ultimate_yearly");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the monthly price, or, while the monthly deadline lies in the future, a fixed label
     * plus the formatted deadline. The price view is hidden when the text is empty or only
     * whitespace, for example "" or "  ". The loop steps by code point, so a surrogate pair is
     * checked as one character.
     */
    private void setSubsMonthlyViews() {
        String strPrice = (String) mapProductPrice.get("mytracks_subs_advanced_monthly");
        if (strPrice == null) strPrice = "";
        String strDeadline;
        if (lDeadlineForAdvancedSubsMonthly > System.currentTimeMillis()) {
            strPrice = getString(2131951844);//到期
            strDeadline = getString(2131951845, Utils.formatTime(10, lDeadlineForAdvancedSubsMonthly));//订阅中
        } else {
            strDeadline = getString(2131951841);//每月
        }
        boolean isEmpty = true;//价格为空白时隐藏
        for (int i = 0; i < strPrice.length(); i += Character.charCount(strPrice.codePointAt(i))) {
            if (!Character.isWhitespace(strPrice.codePointAt(i))) {
                isEmpty = false;
                break;
            }
        }
        if (isEmpty) {
            findViewById(2131297346).setVisibility(View.GONE);
        } else {
            findViewById(2131297346).setVisibility(View.VISIBLE);
            ((TextView) findViewById(2131297346)).setText(strPrice);
        }
        ((TextView) findViewById(2131297347)).setText(strDeadline);//"到期"按钮
    }

    /**
     * Same logic as setSubsMonthlyViews, but for the yearly product and deadline, writing into the
     * same two views.
     */
    private void setSubsYearlyViews() {//更新页面内容：选中"每年"按钮
        String strPrice = (String) mapProductPrice.get("mytracks_annual_subscription_1");
        if (strPrice == null) strPrice = "";
        String strDeadline;
        if (lDeadlineForAdvancedSubsYearly > System.currentTimeMillis()) { //已订阅
            strPrice = getString(2131951844);//到期
            strDeadline = getString(2131951845, Utils.formatTime(10, lDeadlineForAdvancedSubsYearly));//订阅中
        } else {
            strDeadline = getString(2131951842);//每年
        }
        boolean isEmpty = true;//价格为空白时隐藏
        for (int i = 0; i < strPrice.length(); i += Character.charCount(strPrice.codePointAt(i))) {
            if (!Character.isWhitespace(strPrice.codePointAt(i))) {
                isEmpty = false;
                break;
            }
        }
        if (isEmpty) {
            findViewById(2131297346).setVisibility(View.GONE);
        } else {
            findViewById(2131297346).setVisibility(View.VISIBLE);
            ((TextView) findViewById(2131297346)).setText(strPrice);
        }
        ((TextView) findViewById(2131297347)).setText(strDeadline);//"到期"按钮
    }

    @Deprecated
    private void setPriceAndDetailText() {
        String tmpPrice;
        long now = System.currentTimeMillis();
        switch (statusChoosed.ordinal()) {
            case 1: // no ads forever
                tmpPrice = (String) mapProductPrice.get("mytracks_no_ads_1");
                if (tmpPrice == null || tmpPrice.isEmpty())
                    tmpPrice = "";
                if (isPaidForNoAdsService) {//已经购买了免广告
                    findViewById(2131297348).setVisibility(View.GONE);//购买payActivity按钮转成不可见的灰色
                    findViewById(2131296396).setEnabled(false);//购买payActivity按钮转成不可见的灰色
                    ((Button) findViewById(2131296396)).setText(2131952618);//升级为"AppBar已购买"
                    findViewById(2131297332).setVisibility(View.GONE);//支付payActivity的说明
                } else {
                    findViewById(2131297348).setVisibility(View.VISIBLE);//购买payActivity按钮
                    ((TextView) findViewById(2131297348)).setText(tmpPrice);
                    findViewById(2131296396).setEnabled(true);//购买payActivity按钮
                    ((Button) findViewById(2131296396)).setText(2131952617);//恢复原来"AppBar购买"
                    findViewById(2131297332).setVisibility(View.VISIBLE);//支付payActivity的说明
                }
                break;
            case 2: // AdvancedSubsMonthly
                tmpPrice = (String) mapProductPrice.get("mytracks_subs_advanced_monthly");
                if (tmpPrice == null) tmpPrice = "";
                String tmpDetail;
                if (lDeadlineForAdvancedSubsMonthly > now) { //已订阅
                    tmpPrice = getString(2131951844);//到期
                    tmpDetail = getString(2131951845, Utils.formatTime(10, lDeadlineForAdvancedSubsMonthly));//订阅中
                } else {
                    tmpDetail = getString(2131951841);//每月
                }
                ((TextView) findViewById(2131297346)).setText(tmpPrice);
                ((TextView) findViewById(2131297347)).setText(tmpDetail);//"到期"按钮
                break;
            case 3: // AdvancedSubsYearly
                tmpPrice = (String) mapProductPrice.get("mytracks_annual_subscription_1");
                if (tmpPrice == null) tmpPrice = "";
                String tmpDeadline;
                if (lDeadlineForAdvancedSubsYearly > now) {//已订阅
                    tmpPrice = getString(2131951844);//到期
                    tmpDeadline = getString(2131951845, Utils.formatTime(10, lDeadlineForAdvancedSubsYearly));//订阅中
                } else {
                    tmpDeadline = getString(2131951842);//每年
                }
                ((TextView) findViewById(2131297346)).setText(tmpPrice);
                ((TextView) findViewById(2131297347)).setText(tmpDeadline);//"到期"按钮
                break;
            default:
                break;
        }

    }

    /**
     * Renders the no-ads section from isPaidForNoAdsService. Once it is paid, the price and
     * description are hidden and the buy button is disabled with the purchased label. Otherwise
     * the button is enabled, and the price view is shown only when a non-empty price is known.
     */
    private void setPlusViews() {
        String tmpPrice = (String) mapProductPrice.get("mytracks_no_ads_1");
        if (tmpPrice == null || tmpPrice.isEmpty())
            tmpPrice = "";
        if (isPaidForNoAdsService) {//已经购买了免广告
            findViewById(2131297348).setVisibility(View.GONE);//购买payActivity按钮转成不可见的灰色
            ((Button) findViewById(2131296396)).setText(2131952618);//升级为"AppBar已购买"
            findViewById(2131296396).setEnabled(false);//购买payActivity按钮转成不可见的灰色
            findViewById(2131297332).setVisibility(View.GONE);//支付payActivity的说明
        } else {
            if (tmpPrice.isEmpty()) findViewById(2131297348).setVisibility(View.GONE);
            else {
                findViewById(2131297348).setVisibility(View.VISIBLE);//购买payActivity按钮
                ((TextView) findViewById(2131297348)).setText(tmpPrice);
            }
            findViewById(2131296396).setEnabled(true);//购买payActivity按钮
            ((Button) findViewById(2131296396)).setText(2131952617);//恢复原来"AppBar购买"
            findViewById(2131297332).setVisibility(View.VISIBLE);//支付payActivity的说明
        }

    }

    /**
     * Keeps one tab selected at a time. Example: with monthly selected, clicking yearly selects
     * yearly, deselects monthly and stores yearly's id. Clicking the selected tab again just
     * reasserts its state.
     */
    private void setTabSelected(int id) {
        findViewById(id).setSelected(true);
        if (iSelectedTabId != id) {
            if (iSelectedTabId >= 0) {
                findViewById(iSelectedTabId).setSelected(false);
            }
            iSelectedTabId = id;
        }
    }

    /**
     * A message within 1200 ms of the previous one is appended to it. Example: A at t=0 shows "A";
     * B at t=800 shows "A // B"; C at t=1900 is still within 800+1200, so it shows "A // B // C".
     * Each call restarts the window from its own time.
     */
    private void showSnackBar(String msg) {
        if (lLastMessageTime != 0 && System.currentTimeMillis() <= lLastMessageTime + 1200)
            msg = strLastMessage + " // " + msg;
        MessageBar.make(findViewById(2131296468),
            msg,
            1200).show();
        lLastMessageTime = System.currentTimeMillis();
        strLastMessage = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {//PayActivity  初始化
        super.onCreate(savedInstanceState);
        setContentView(2131492905);
        Log.d("MyTracks", "PA6: onCreate---");

        setSupportActionBar((Toolbar) findViewById(2131297211));
        setStatusBarColorAndEdgeToEdge();
        mActivity = this;
        scrollView = (ScrollView) findViewById(2131297079);

        // The handler runs on the main looper and is handed to networkService, so messages it
        // sends through it are handled on the UI thread.
        mHandler = new ActivityHandler(this.getMainLooper(), this);
        networkService = new NetworkService(mActivity);
        networkService.handler = mHandler;

        initActivityResultLauncher();

        findViewById(2131297382).setOnClickListener(this);
        findViewById(2131297384).setOnClickListener(this);

        findViewById(2131296396).setOnClickListener(this);//购买payActivity按钮
        findViewById(2131296387).setOnClickListener(this);//订阅的页面

        // State is reset and the maps are created here, before setPlusViews and the tab click
        // below, which both read them.
        isPaidForNoAdsService = false;
        lDeadlineForAdvancedSubsMonthly = 0;
        lDeadlineForAdvancedSubsYearly = 0;
        mapProductPrice = new HashMap<String, String>();
        mapProductPriceMicro = new HashMap<String, Long>();
        mBillingManager = BillingManager.create(this);
        mBillingManager.listener = new BillingListener(this, 18);//发送来自BillingManager的queryPurchase 请求。
        // With no price known and nothing paid yet, this leaves the price view hidden and the buy
        // button enabled.
        setPlusViews();

        // Selecting the monthly tab initialises statusChoosed and the price views before the user
        // can press subscribe.
        findViewById(2131297382).performClick(); // 默认按下月付这个Tab

        // Callers can pass an action extra. Only "action_advanced_feature" has an effect: it shows
        // an explanatory dialog.
        String action = getIntent().getStringExtra("com.obvarex.android.mytracks.intentExtraName_action");
        if (action != null) {
            if (action.equals("action_advanced_feature")) { // 如果是“显示高级”
                new AlertDialog.Builder(this)//哪些需要Advanced
                    .setMessage(2131952404)//哪些需要Advanced
                    .setPositiveButton(2131951789, new DialogClickListener(this, 7))
                    .create().show();
            }
        }
    }

    /**
     * Posting to the scroll view moves the runnable onto the UI queue instead of running it while
     * the dialog click is still being handled.
     */
    static public void onAdvancedDialogPositive(PayActivity6 activity, DialogInterface dialog, int which) {
        activity.scrollView.post(new ActivityRunnable(activity, 0));
    }

    /**
     * Scrolls the page to its bottom.
     */
    static public void scrollToBottom(PayActivity6 activity) {
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }

    //PayActivity  初始化结束

    static public Activity getActivity(PayActivity6 activity){return activity.mActivity;}
    /**
     * These static accessors let other classes read and write the private state. Values written
     * through them are not shown until setPlusViews, refreshPlusViews or a tab click redraws the
     * views, and the map getters return the live maps.
     */
    static public NetworkService getNetworkService(PayActivity6 activity){return activity.networkService;}
    static public void setPaidForNoAdsService(PayActivity6 activity, boolean value){activity.isPaidForNoAdsService = value;}
    static public long getDeadlineForAdvancedSubsMonthly(PayActivity6 activity) {return activity.lDeadlineForAdvancedSubsMonthly;}
    static public void setDeadlineForAdvancedSubsMonthly(PayActivity6 activity, long value){activity.lDeadlineForAdvancedSubsMonthly = value;}
    static public long getDeadlineForAdvancedSubsYearly(PayActivity6 activity) {return activity.lDeadlineForAdvancedSubsYearly;}
    static public void setDeadlineForAdvancedSubsYearly(PayActivity6 activity, long value){activity.lDeadlineForAdvancedSubsYearly = value;}
    static public Map getMapProductPrice(PayActivity6 activity){return activity.mapProductPrice;}
    static public Map getMapProductPriceMicro(PayActivity6 activity){return activity.mapProductPriceMicro;}
    static public void dispatchMessage(PayActivity6 activity, Message msg){activity.handleMessage(msg);}
    static public void refreshPlusViews(PayActivity6 activity){activity.setPlusViews();}
    /**
     * Logs whatever data came back from the subscription page.
     */
    static public void logSubsResult(ResultInfo result) {
        StringBuilder sb = new StringBuilder();
        sb.append("return from GooglePlay Subs:");
        sb.append(result.data);
        Log.d("MyTracks", sb.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {//PayActivity  初始化结束
        getMenuInflater().inflate(2131623947, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Log.d("MyTracks", "PA5:home pressed---");
            finish();
            return true;
        }
        else if (id == 2131296864) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            subsListLauncher.launch(intent, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MyTracks", "PA6: onResume---");
        MyApplication.logEvent("resume_PA5");

        // Runs on every resume. When neither condition on the client holds, the action is wrapped
        // in a ConnectionListener handed to the client; otherwise it runs immediately.
        if (mBillingManager == null) {
            showSnackBar("Install the app Google Play Store first. ");
            return;
        }
        BillingRunnable action = new BillingRunnable(mBillingManager, 2);
        a client = mBillingManager.client;
        if (!(client.z || client.H())) {
            client.e(new ConnectionListener(7, mBillingManager, action));
        } else action.run(); // 如果已连上服务了，直接执行。
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending expiry results, so none of them saves preferences or clicks tab views
        // after the activity is destroyed.
        mHandler.removeMessages(153);
        mHandler.removeMessages(154);
    }

/**************** bill section *****************/
    private void setYearlySubSaving() {
        Long lMonthlyPriceMicro = (Long) mapProductPriceMicro.get("mytracks_subs_advanced_monthly");//订阅价格
        Long lYearlyPriceMicro = (Long) mapProductPriceMicro.get("mytracks_annual_subscription_1");//订阅价格
        // Missing or zero prices leave the yearly tab label unchanged, which also avoids dividing
        // by zero.
        if (lMonthlyPriceMicro != null && lYearlyPriceMicro != null &&
            lMonthlyPriceMicro != 0L && lYearlyPriceMicro != 0L) { // 还没读到价格，不显示折扣
            // The discount is one minus the yearly price over twelve monthly prices, and 0.005 is
            // taken off before the whole-percent format rounds. Example: monthly 1000000 and
            // yearly 10000000 give 1 - 10/12 = 0.1667; minus 0.005 this is 0.1617, shown as 16%
            // rather than 17%.
            float discount = 1.0f - (float) lYearlyPriceMicro / ((float) lMonthlyPriceMicro * 12.0f);
            DecimalFormat df = new DecimalFormat("0%");
            ((TextView) findViewById(2131297384)).setText(
                getString(2131952950, df.format(discount - 0.005f)));
        }

    }
}
