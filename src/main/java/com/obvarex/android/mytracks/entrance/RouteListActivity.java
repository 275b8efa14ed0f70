/*
 * Hosts the route-list screen: up to three swipeable tabs for the user's own routes, group routes
 * and global routes. The number of tabs depends on two preferences, and a toolbar menu opens other
 * screens, sending unpaid users to the reward screen for two of them. onCreate opens the track
 * database only once storage-write permission is held, either directly or later from the
 * permission callback. The activity keeps state that it writes into its fragments: unit settings,
 * randomly chosen ad slots, the fragment references created by the pager adapter, and the search
 * query that applySearchFilter pushes into each list's filter. Collapsing the search box reloads
 * every list from its database with freshly picked ad slots, and a Handler that holds the activity
 * weakly receives the message that loading has finished.
 */
package com.obvarex.android.mytracks.entrance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.internal.zza;
import com.google.firebase.appindexing.internal.zzc;
import com.obvarex.android.common.ToastHelper;
import com.obvarex.android.mytracks.AllAppsActivity;
import com.obvarex.android.mytracks.AppUtils;
import com.obvarex.android.mytracks.FeedbackActivity2;
import com.obvarex.android.mytracks.HelpActivity;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.PayActivity2;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RewardActivity;
import com.obvarex.android.mytracks.RouteStore;
import com.obvarex.android.mytracks.SettingsActivity3;
import com.obvarex.android.mytracks.StatActivity2;
import com.obvarex.android.mytracks.TrackDbHelper;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.SharedRouteBean;
import com.obvarex.android.mytracks.group.GroupActivity;
import com.obvarex.android.mytracks.io.ImportActivity;
import com.obvarex.android.mytracks.io.sync2.SyncAndRestoreActivity;
import com.obvarex.android.mytracks.routelist.GlobalRoutesFragment;
import com.obvarex.android.mytracks.routelist.GroupRoutesFragment;
import com.obvarex.android.mytracks.routelist.LoadingClickListener;
import com.obvarex.android.mytracks.routelist.MyRouteListAdapter;
import com.obvarex.android.mytracks.routelist.MyRoutesFragment;
import com.obvarex.android.mytracks.routelist.PrivacyDialogListener;
import com.obvarex.android.mytracks.routelist.SharedRouteListAdapter;

import d.m.b.o;
import d.m.b.s;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Acts as both the query-text listener and the expand/collapse listener of the search menu item,
 * so the search box's typing and its open/close state are handled in this one class.
 */
public class RouteListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
    public static final int DEFAULT_INDEX = 0;
    public String searchQuery;
    public TrackDbHelper routeDatabase = null;
    public int pageCount = 0;
    public MyRoutesFragment myRoutesFragment = null;
    public GroupRoutesFragment groupRoutesFragment = null;
    public GlobalRoutesFragment globalRoutesFragment = null;
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public RouteStore routeStore;

    /**
     * Each slot is a row index in its list where an ad placeholder is inserted; -1 means no ad in
     * that list. pickRandomSlots sets all three, and applySearchFilter overrides the fragments'
     * copies with -1.
     */
    public int localSlot;//插入广告的位置
    public int groupSlot;
    public int globalSlot;

    public ProgressBar progressBar;
    public View loadingView;//本地和分享列表的进度条

    public String distanceUnit; //1公制，2英和美，3航海
    public boolean yardsAndMiles;//美和英完全一样（欧标），只是在米和公里体系中，还要分一下码和英里
    public boolean globalTracksAllowed;//是否允许显示全球轨迹
    public boolean groupTracksAllowed;//是否允许显示团队轨迹

    public DecimalFormat noDecimalFormat;
    public DecimalFormat oneDecimalFormat;
    public DecimalFormat twoDecimalFormat;
    public InputMethodManager inputMethodManager;
    public ConnectivityManager connectivityManager;//用来查看和修改网络状态，比如打开和关闭网络连接
    public SharedPreferences preferences;
    public Context context;

    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Set true in onMenuItemActionExpand and false in onMenuItemActionCollapse; the code shown
     * here only writes it.
     */
    public boolean searchExpanded = false;//没有展开

    public boolean loadingShown = false;

    /**
     * Created in the constructor rather than in onCreate so it exists before any fragment or
     * loader can post to it.
     */
    public final Handler handler;//用来接收加载完成的消息，更新视图

    /**
     * ActivityHandler keeps only a WeakReference to this activity, so a message still waiting in
     * the queue does not keep a finished activity in memory.
     */
    public RouteListActivity() {
        handler = new ActivityHandler(this);
    }

    /**
     * The order matters: the database is opened (or its permission requested) before the
     * preferences are read and the pager is built, and the tab flags must be read before pageCount
     * and pickRandomSlots, which both depend on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One-time application setup is done by whichever activity first sees the MyApplication
        // flag set.
        if (MyApplication.activitySetupNeeded) {
            AppUtils.setupActivity(this);
        }

        setContentView(R.layout.activity_route_list);

        // Kept as a field because the static showPrivacyInfo and the other helpers reach the
        // activity's Context through it.
        context = this;
        inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);//获取实例
        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);//用来查看和修改网络状态，比如打开和关闭网络连接
        routeStore = new RouteStore(context);

        int currentApiVersion = Build.VERSION.SDK_INT;

        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect; without them the primary colour would not show behind the
        // status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        //权限先申请，这样数据库初始化才能初始化好。
        if (currentApiVersion >= Build.VERSION_CODES.M) {
            //检查是否有权限，如果没有权限，就去申请。
            int check = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            // If permission is missing the database is not opened here at all; routeDatabase stays
            // null until onRequestPermissionsResult receives request code 11, which is why
            // onDestroy checks it for null.
            if (check != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 11);//11表示写存储卡
            } else {
                initDatabase();//有权限，直接初始化数据库。
            }
        } else {
            initDatabase();//6.0以前直接初始化数据库
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        A(toolbar);

        if (w() != null) {
            w().m(true);
            w().n(true);
        }


        // The patterns always print a fixed number of decimals ("##0.00" turns 3.1 into "3.10"),
        // and DecimalFormat rounds half-even by default, so 12.345 formats as "12.3" with one
        // decimal.
        noDecimalFormat = new DecimalFormat("##0");
        oneDecimalFormat = new DecimalFormat("##0.0");
        twoDecimalFormat = new DecimalFormat("##0.00");

        // The string default "1" selects metric units, and the group tab is off unless the user
        // has turned it on.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        distanceUnit = preferences.getString("pref_distance_unit", "1");//1公制，2英和美，3航海
        yardsAndMiles = preferences.getBoolean("pref_yards_and_miles", false);//美和英完全一样（欧标），只是在米和公里体系中，还要分一下码和英里
        globalTracksAllowed = preferences.getBoolean("pref_global_tracks_allowed", true);//是否允许显示全球轨迹
        groupTracksAllowed = preferences.getBoolean("pref_group_tracks_allowed", false);//是否允许显示团队轨迹

        // Tab count is 3 minus one for each disabled tab: with group off and global on it is 2
        // (own routes, global routes), and with both off it is 1.
        pageCount = 3;
        if (!groupTracksAllowed) pageCount--;
        if (!globalTracksAllowed) pageCount--;
        // Copied into static MyApplication fields so code without a reference to this activity
        // formats distances the same way.
        MyApplication.distanceUnit = distanceUnit;
        MyApplication.yardsAndMiles = yardsAndMiles;

        //为广告找接入点
        pickRandomSlots();

        // The adapter only creates fragments on demand, and each created fragment is stored in the
        // matching field, so those fields stay null until the pager first asks for that page.
        pagerAdapter = new TabPagerAdapter(r());//非嵌套Fragment用getSupportFragmentManager()，嵌套用getChildFragmentManager()
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        // The listener below maps page positions to tabs the same way TabPagerAdapter does: the
        // global tab is at position 2 when group tracks are allowed and at position 1 otherwise.
        viewPager.b(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the global-routes page triggers the privacy notice; with both tabs
                // enabled, position 1 is the group tab and shows nothing.
                if (groupTracksAllowed) {
                    if (position == 2) {
                        showPrivacyInfo(RouteListActivity.this);
                    }
                } else {
                    if (position == 1) {
                        showPrivacyInfo(RouteListActivity.this);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager builds the tab labels from TabPagerAdapter.getPageTitle, so tab
        // titles and pages always match in number and order.
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // Converts 3 dp to pixels, e.g. 6 px on a screen with density 2.0.
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));
        // With only the own-routes page there is nothing to switch between, so the tab strip is
        // hidden.
        if (!globalTracksAllowed && !groupTracksAllowed) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

        progressBar = findViewById(R.id.circle_bar);
        loadingView = findViewById(R.id.loading_layout);
    }
    /**
     * Shows the notice at most twice per install: the stored counter is read with default 0, the
     * dialog is shown only for values 0 and 1, and the counter is incremented before showing, so
     * the third selection of the global tab shows nothing.
     */
    public static void showPrivacyInfo(RouteListActivity pRouteListActivity) {
        int iShowPrivacy = AppUtils.getIntPreference(pRouteListActivity.context, "pref_show_privacy_info", 0);
        Log.d("MyTracks", "iShowPrivacy=" + iShowPrivacy);
        if(iShowPrivacy < 2) {//最多显示2次
            AppUtils.putIntPreference(pRouteListActivity.context, "pref_show_privacy_info", iShowPrivacy + 1);
            // Not cancelable, so the dialog closes only through the positive button, whose
            // PrivacyDialogListener gets the activity.
            AlertDialog dialogProblem = new AlertDialog.Builder(new ContextThemeWrapper(pRouteListActivity.context, R.style.AlertDialogWorkaround))
                            .setTitle(R.string.privacy_title)
                            .setMessage(pRouteListActivity.getString(R.string.privacy_message))
                            .setCancelable(false)
                            .setPositiveButton(R.string.go_ahead, new PrivacyDialogListener(pRouteListActivity))
                            .create();
            dialogProblem.show();
        }
    }
    /**
     * Statistics and sync/restore first check AppUtils.isPaidUser; a paid user's use is recorded
     * before the screen opens, and anyone else is sent to RewardActivity instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Log.d("MyTracks", "RLA:home pressed---");
                finish();
                return true;
            case R.id.menu_import:
                startActivity(new Intent(this, ImportActivity.class));
                return true;
            case R.id.menu_synch_and_restore:
                if (AppUtils.isPaidUser(context)) {
                    AppUtils.recordFeatureUse(context);
                    startActivity(new Intent(this, SyncAndRestoreActivity.class));
                } else {
                    startActivity(new Intent(this, RewardActivity.class));//没有付款，先去打赏
                }

                return true;
            case R.id.menu_statistic:
                if (AppUtils.isPaidUser(context)) {
                    AppUtils.recordFeatureUse(context);
                    startActivity(new Intent(this, StatActivity2.class));
                }  else {
                    startActivity(new Intent(this, RewardActivity.class));//没有付款，先去打赏
                }
                return true;
            case R.id.menu_search: {//点击展开不是搜索动作
                if (searchView != null) {
                    Log.d("MyTracks", "SearchView pop soft keyboard: 1");
                    searchView.setIconifiedByDefault(true);
                    searchView.setFocusable(true);
                    searchView.setIconified(false);
                    searchView.requestFocusFromTouch();//若不先激活，第一次调用后者时，输入法一闪就收缩掉
                }
                return true;
            }
            case R.id.menu_group:
                startActivity(new Intent(this, GroupActivity.class));
                return true;
            case R.id.menu_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.menu_feedback:
                startActivity(new Intent(this, FeedbackActivity2.class));
                return true;
            case R.id.menu_pay:
                startActivity(new Intent(this, PayActivity2.class));
                return true;
            case R.id.menu_settings:
                // Settings is started with request code 116, but onActivityResult has no branch
                // for it; changed settings are picked up when onResume re-reads the preferences.
                startActivityForResult(new Intent(this, SettingsActivity3.class), 116);
                return true;
            case R.id.menu_all_apps:
                startActivity(new Intent(this, AllAppsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Sends the toolbar's Up arrow through onBackPressed, so Up and the system back key run the
     * same code.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        h.b();
        Log.d("MyTracks", "RLA: onBackPressed-----");
    }

    @Override
    public void onStart() {
        super.onStart();
        e.d.e.m.e_2.b().c(getSearchAction());
    }

    @Override
    public void onStop() {
        e.d.e.m.e_2.b().a(getSearchAction());
        super.onStop();
    }

    /**
     * Builds a new action object on each call from the Firebase app-indexing classes, with type
     * "ViewAction" and name "RouteList"; onStart and onStop each pass a freshly built one through
     * the same call chain.
     */
    public e.d.e.m.a getSearchAction() {
        return new zza("ViewAction", "RouteList", "http://www.tracks.example", null, new zzc(true), null, new Bundle());
    }

    //资源回收
    @Override
    public void onDestroy() {
        super.onDestroy();
        // routeDatabase is null when storage permission was never granted, so the null check keeps
        // this from throwing.
        if (routeDatabase != null) routeDatabase.close();//关闭数据库
    }

    /**
     * Re-reading the preferences here covers the return from the settings screen, which started
     * with request code 116; the fields and the MyApplication copies are refreshed, and a change
     * to either tab setting reopens the screen so pageCount and the tabs are built again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("MyTracks", "RLA onResume---");
        //避免设置一修改，回来的单位没改
        boolean oldGlobalTracksAllowed = globalTracksAllowed;
        boolean oldGroupTracksAllowed = groupTracksAllowed;
        distanceUnit = preferences.getString("pref_distance_unit", "1");//1公制，2英和美，3航海
        yardsAndMiles = preferences.getBoolean("pref_yards_and_miles", false);//美和英完全一样（欧标），只是在米和公里体系中，还要分一下码和英里
        globalTracksAllowed = preferences.getBoolean("pref_global_tracks_allowed", true);//是否允许显示全球轨迹
        groupTracksAllowed = preferences.getBoolean("pref_group_tracks_allowed", false);//是否允许显示团队轨迹
        if (oldGlobalTracksAllowed != globalTracksAllowed || oldGroupTracksAllowed != groupTracksAllowed) {
            //标签设置改变，重新打开页面
            startActivity(getIntent());
            finish();
        }

        MyApplication.distanceUnit = distanceUnit;
        MyApplication.yardsAndMiles = yardsAndMiles;

        logEvent("resume_route_list");
    }
    @Override
    public void onPause() {
        Log.d("MyTracks", "RLA onPause---");
        super.onPause();
    }
    /**
     * Each event carries the device id under "aid" and the current time in epoch milliseconds
     * under "time".
     */
    public void logEvent(String pEvent) {
        //大小写字母，数字和下划线（_）都支持，其他的都不能用（设置为默认值）。字母要区分大小写。
        Bundle bundle = new Bundle();
        bundle.putString("aid", AppUtils.getDeviceId(context));//ID
        bundle.putLong("time", System.currentTimeMillis());
        firebaseAnalytics.a(pEvent, bundle);//触发事件
    }
    /**
     * All three slots start at -1, which means no ad, and stay there when ads are turned off. One
     * random number d in [0,1) picks both the local and the global slot, so they move together: d
     * < 0.4 gives local 1 and global 2, d < 0.8 gives local 3 and global 1, and anything else
     * gives local 4 and global 0 (for example, d = 0.85 picks local 4 and global 0).
     */
    public final void pickRandomSlots() {
        localSlot = -1;
        groupSlot = -1;
        globalSlot = -1;
        if (!AppUtils.shouldShowAds(context)) return;//不需要显示广告

        double d = Math.random();
        if (d < 0.4) {
            localSlot = 1;
        } else if (d < 0.8) {
            localSlot = 3;
        } else {
            localSlot = 4;
        }
        // The group list always puts its ad first when that tab exists; for a disabled tab the
        // slot stays -1.
        if (groupTracksAllowed) groupSlot = 0;
        if (globalTracksAllowed) {
            if (d < 0.4) {
                globalSlot = 2;
            } else if (d < 0.8) {
                globalSlot = 1;
            } else {
                globalSlot = 0;
            }
        }
    }
    /**
     * Input is a distance in metres, and the result carries its unit suffix. Each unit system
     * switches precision at a threshold: metric uses whole metres below 1000, two decimals in km
     * below 10000 and one decimal above that. A distanceUnit other than "1", "2" or "3" returns
     * the empty string.
     */
    public String formatDistance(float d) {
        String value = "";
        // Imperial with yards turned on, for example, formats d = 1000 as 1093.6 yds, shown as
        // "1094yds", and d = 5000 as 5 km × 0.621371 = 3.106855, shown as "3.11mi".
        if (!"1".equals(distanceUnit)) {
            if ("2".equals(distanceUnit)) {//英美体系
                if (yardsAndMiles) {
                    // 1609.34 m is one mile and 16093.4 m is ten miles; below one mile yards are
                    // used, and between one and ten miles two decimals are kept.
                    if (d < 1609.34f) {//少于1英里,用yard
                        value = noDecimalFormat.format(d * 1.0936133f) + "yds";
                    } else if (d < 16093.4f) {//16.09公里
                        //精确到0.01
                        value = twoDecimalFormat.format(d / 1000f * 0.621371f) + "mi";//转化为以英里为单位
                    } else {
                        //精确到0.0
                        value = oneDecimalFormat.format(d / 1000f * 0.621371f) + "mi";//转化为以英里为单位
                    }
                } else {
                    if (d < 16093.4f) {//少于10英里
                        //精确到0.01
                        value = twoDecimalFormat.format(d / 1000f * 0.621371f) + "mi";//转化为以英里为单位
                    } else {
                        //精确到0.0
                        value = oneDecimalFormat.format(d / 1000f * 0.621371f) + "mi";//转化为以英里为单位
                    }
                }
            } else if ("3".equals(distanceUnit)) {//航海体系
                // 18520 m is ten nautical miles; e.g. d = 10000 gives 10 × 0.5399568 = 5.399568,
                // shown as "5.40nm".
                if (d < 18520f) {//少于10海里
                    //精确到0.01
                    value = twoDecimalFormat.format(d / 1000f * 0.5399568f) + "nm";//转化为以海里为单位
                } else {
                    value = oneDecimalFormat.format(d / 1000f * 0.5399568f) + "nm";//转化为以海里为单位
                }
            }
        } else {//缺省用公制
            // Worked examples: 500 gives "500m", 2500 gives "2.50km", 12345 gives "12.3km".
            if (d < 1000f) {
                value = noDecimalFormat.format(d) + "m";//整形
            } else if (d < 10000f) {
                value = twoDecimalFormat.format(d / 1000f) + "km";//精确到0.00
            } else {
                value = oneDecimalFormat.format(d / 1000f) + "km";//精确到0.0
            }
        }
        return value;
    }

    //权限申请结果，处理回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty result array means the request was interrupted before the user answered, so
        // neither the database is opened nor the activity finished.
        if (grantResults.length == 0) {
            return;
        }
        // Without storage permission the screen cannot work, so denial of either request code
        // shows the database error and finishes the activity.
        switch (requestCode) {
            case 11://写存储卡
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initDatabase();
                } else {
                    ToastHelper.showToast(context, R.string.err_db_init, Toast.LENGTH_LONG);
                    finish();
                }
                break;
            // Request code 12 can carry several permissions at once, so each one is matched by
            // name to its result at the same index; a location denial only shows a toast and the
            // screen stays open.
            case 12:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals("android.permission.ACCESS_FINE_LOCATION")) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            ToastHelper.showToast(context, R.string.err_locate_init, Toast.LENGTH_LONG);
                        }
                    } else if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            initDatabase();
                        } else {
                            ToastHelper.showToast(context, R.string.err_db_init, Toast.LENGTH_LONG);
                            finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Reached from onCreate when permission is already held, or from the permission callback after
     * it is granted; it leaves routeDatabase open until onDestroy closes it.
     */
    public final void initDatabase() {
        routeDatabase = new TrackDbHelper(this);
        //连接数据库
        routeDatabase.open();
        Log.d("MyTracks", "RLA:DB is ready---");
    }
    /**
     * Builds pages with the same position mapping as getPageTitle and the onPageSelected listener:
     * 0 is always the own-routes page, 1 is group if allowed else global, and 2 is global only
     * when both are allowed.
     */
    public class TabPagerAdapter extends s {

        public TabPagerAdapter(o fm) {
            super(fm, 1);
        }

        /**
         * Each branch also stores the new fragment in the activity's field, which is how
         * applySearchFilter and the collapse handler later reach the lists; all three get empty
         * "param1"/"param2" arguments.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    myRoutesFragment = new MyRoutesFragment();
                    Bundle args = new Bundle();
                    args.putString("param1", "");
                    args.putString("param2", "");
                    myRoutesFragment.z0(args);
                    return myRoutesFragment;
                // When neither tab is allowed at position 1, control falls through to case 2 and
                // then to default, which returns myRoutesFragment; with pageCount at 1 the pager
                // does not ask for this position.
                case 1:
                    if (groupTracksAllowed) {
                        groupRoutesFragment = new GroupRoutesFragment();
                        Bundle args2 = new Bundle();
                        args2.putString("param1", "");
                        args2.putString("param2", "");
                        groupRoutesFragment.z0(args2);
                        return groupRoutesFragment;
                    } else if (globalTracksAllowed) {
                        globalRoutesFragment = new GlobalRoutesFragment();
                        Bundle args3 = new Bundle();
                        args3.putString("param1", "");
                        args3.putString("param2", "");
                        globalRoutesFragment.z0(args3);
                        return globalRoutesFragment;
                    }
                case 2:
                    if (groupTracksAllowed && globalTracksAllowed) {
                        globalRoutesFragment = new GlobalRoutesFragment();
                        Bundle args4 = new Bundle();
                        args4.putString("param1", "");
                        args4.putString("param2", "");
                        globalRoutesFragment.z0(args4);
                        return globalRoutesFragment;
                    }
                default:
                    return myRoutesFragment;

            }


        }

        /**
         * pageCount is fixed in onCreate from the two tab flags, so it matches the positions
         * getItem can serve at that point.
         */
        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Titles are upper-cased in the device's default locale. A position no branch accepts
         * falls through to the final return null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.local_routes).toUpperCase(l);
                case 1:
                    if (groupTracksAllowed) {
                        return getString(R.string.group_routes).toUpperCase(l);
                    } else if (globalTracksAllowed) {
                        return getString(R.string.global_routes).toUpperCase(l);
                    }
                case 2:
                    if (groupTracksAllowed && globalTracksAllowed) {
                        return getString(R.string.global_routes).toUpperCase(l);
                    }

            }
            return null;
        }
    }

    //搜索框，当出现时，结果更新列表
    public SearchView searchView;//搜索框

    /**
     * 604800000 ms is 7 days: the pay item stays hidden for a week after the stored install time.
     * If that time was never stored the default 0 makes the check false and the item shows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_route_list, menu);//

        d.i.b.b.J(menu, true);
        MenuItem menuPay = menu.findItem(R.id.menu_pay);
        long instTime = AppUtils.getLongPreference(context, "APP_INSTALL_TIME", 0L);
        long curTime = System.currentTimeMillis();
        if (curTime <= instTime + 604800000L) {
            //安装后一周内，菜单中不显示付款。
            menuPay.setVisible(false);
        }
        // The menu item's action view is the SearchView; both the item's expand/collapse and the
        // view's text changes report back to this activity.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setOnActionExpandListener(this);

        searchView = (SearchView) searchItem.getActionView();

        if (null != searchView) {
            searchView.setFocusable(true);
            searchView.setOnQueryTextListener(this);
        }

        return true;
    }
    /**
     * Only lists whose fragment and adapter already exist are filtered; a page the pager has not
     * created yet is skipped. Setting adPosition to -1 keeps the ad placeholder out of filtered
     * results until the collapse handler picks new slots.
     */
    public void applySearchFilter() {
        Log.d("MyTracks", "Search string:" + searchQuery);

        if (myRoutesFragment != null) {
            if (myRoutesFragment.adapter != null) {
                myRoutesFragment.adapter.routeFilter.filter(searchQuery);
                myRoutesFragment.adPosition = -1;//搜索结果中不放广告位
            }
        }
        if (groupTracksAllowed) {
            if (groupRoutesFragment != null) {
                if (groupRoutesFragment.adapter != null) {
                    groupRoutesFragment.adapter.routeFilter.filter(searchQuery);
                    groupRoutesFragment.adPosition = -1;//搜索结果中不放广告位
                }
            }
        }
        if (globalTracksAllowed) {
            if (globalRoutesFragment != null) {
                if (globalRoutesFragment.adapter != null) {
                    globalRoutesFragment.adapter.routeFilter.filter(searchQuery);
                    globalRoutesFragment.adPosition = -1;//搜索结果中不放广告位
                }
            }
        }
    }
    /**
     * Pressing search and typing both run the same filter, so results update on every keystroke
     * and the submit adds nothing more; returning true marks the event as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        //点了搜索，显示结果。
        searchQuery = query;
        applySearchFilter();
        return true;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        //输入框有变化
        searchQuery = newText;
        applySearchFilter();
        return true;
    }

    //SearchView展开了，双重监听菜单跟SearchView的反应
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Only the search item counts; any other item's expansion is still allowed by returning
        // true.
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            Log.d("MyTracks", "SearchView expanded:");
            searchExpanded = true;
        }
        return true;
    }
    /**
     * Closing search undoes filtering by rebuilding each list instead of clearing the filter: it
     * hides the soft keyboard, picks new ad slots, then reloads the own, group and global lists
     * from their databases in that order.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            Log.d("MyTracks", "SearchView collapsed.");
            searchExpanded = false;
            if (inputMethodManager.isActive()) {
                View view = getCurrentFocus();
                if (view != null)
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            //重新选广告位
            pickRandomSlots();

            //依次重新显示列表
            if (myRoutesFragment != null) {
                // The own list is reloaded only while its database is open, with the fragment's
                // current routeType and sortOrder, so closing search keeps the user's chosen type
                // and sort.
                Log.d("MyTracks", "redisplay my route list ----");

                if (myRoutesFragment.database != null && myRoutesFragment.database.isOpen()) {
                    myRoutesFragment.routeList = myRoutesFragment.database.getMyRoutes(AppUtils.getUserId(myRoutesFragment.activity), myRoutesFragment.routeType, myRoutesFragment.sortOrder);
                    myRoutesFragment.adPosition = myRoutesFragment.activity.localSlot;//若此值不小于0，则回到列表后，设置广告位
                    // A slot equal to the list size is still valid and puts the ad after the last
                    // route; e.g. with 3 routes and localSlot 3, an empty MyRouteBean is appended
                    // as a placeholder, giving 4 rows. With slot 4 and only 3 routes no
                    // placeholder is added.
                    if (myRoutesFragment.adPosition >= 0 && myRoutesFragment.adPosition <= myRoutesFragment.routeList.size()) {//size是最后的index+1
                        myRoutesFragment.routeList.add(new MyRouteBean());//占位
                    }
                    if (myRoutesFragment.adapter == null) {
                        myRoutesFragment.adapter = new MyRouteListAdapter(myRoutesFragment.activity, myRoutesFragment.routeList, myRoutesFragment.adPosition, myRoutesFragment.itemListener);
                        myRoutesFragment.J0(myRoutesFragment.adapter);
                    } else {
                        // Reusing an existing adapter, the filter's originalList must be swapped
                        // too, otherwise the next search would filter the old list.
                        myRoutesFragment.adapter.routes = myRoutesFragment.routeList;
                        myRoutesFragment.adapter.routeFilter.originalList = myRoutesFragment.routeList;
                        myRoutesFragment.adapter.adPosition = myRoutesFragment.adPosition;
                        myRoutesFragment.adapter.notifyDataSetChanged();
                    }
                }

            }
            if (groupTracksAllowed) {
                if (groupRoutesFragment != null) {
                    Log.d("MyTracks", "redisplay group route list ----");

                    // The group list uses the same placeholder rule with an empty SharedRouteBean;
                    // its view records are reloaded along with the routes, and the literal 1
                    // passed to a new adapter differs from the 2 used for the global list.
                    groupRoutesFragment.adPosition = groupRoutesFragment.activity.groupSlot;
                    groupRoutesFragment.routeList = groupRoutesFragment.routeDb.getGroupRoutes(AppUtils.getUserId(groupRoutesFragment.activity), groupRoutesFragment.queryKey);
                    if (groupRoutesFragment.adPosition >= 0 && groupRoutesFragment.adPosition <= groupRoutesFragment.routeList.size()) {//size是最后的index+1
                        //list的最后一项后面加一项
                        groupRoutesFragment.routeList.add(new SharedRouteBean());
                    }
                    groupRoutesFragment.viewRecords = groupRoutesFragment.routeDb.getViewRecords();
                    if (groupRoutesFragment.adapter == null) {
                        groupRoutesFragment.adapter = new SharedRouteListAdapter(groupRoutesFragment.activity, groupRoutesFragment.routeList, groupRoutesFragment.viewRecords, groupRoutesFragment.adPosition, 1, groupRoutesFragment.itemListener);

                        groupRoutesFragment.listView.setAdapter(groupRoutesFragment.adapter);
                    } else {
                        groupRoutesFragment.adapter.setData(groupRoutesFragment.routeList, groupRoutesFragment.viewRecords);
                        groupRoutesFragment.adapter.adPosition = groupRoutesFragment.adPosition;
                        groupRoutesFragment.adapter.notifyDataSetChanged();
                    }
                }
            }
            if (globalTracksAllowed) {
                if (globalRoutesFragment != null) {
                    Log.d("MyTracks", "redisplay global route list ----");

                    globalRoutesFragment.adPosition = globalRoutesFragment.activity.globalSlot;
                    globalRoutesFragment.routeList = globalRoutesFragment.routeDb.getGlobalRoutes(AppUtils.getUserId(globalRoutesFragment.activity), 0, 0, globalRoutesFragment.queryKey);
                    // routeCount and latestShareTime come from the real routes before the
                    // placeholder is appended; latestShareTime is the share time of the first
                    // entry, or 0 for an empty list.
                    globalRoutesFragment.routeCount = globalRoutesFragment.routeList.size();
                    globalRoutesFragment.latestShareTime = globalRoutesFragment.routeCount > 0? globalRoutesFragment.routeList.get(0).getShareTime(): 0;

                    if (globalRoutesFragment.adPosition >= 0 && globalRoutesFragment.adPosition <= globalRoutesFragment.routeCount) {//size是最后的index+1
                        //list的最后一项后面加一项
                        globalRoutesFragment.routeList.add(new SharedRouteBean());
                    }
                    globalRoutesFragment.viewRecords = globalRoutesFragment.routeDb.getViewRecords();
                    if (globalRoutesFragment.adapter == null) {
                        globalRoutesFragment.adapter = new SharedRouteListAdapter(globalRoutesFragment.activity, globalRoutesFragment.routeList, globalRoutesFragment.viewRecords, globalRoutesFragment.adPosition, 2, globalRoutesFragment.itemListener);

                        globalRoutesFragment.listView.setAdapter(globalRoutesFragment.adapter);
                    } else {
                        globalRoutesFragment.adapter.setData(globalRoutesFragment.routeList, globalRoutesFragment.viewRecords);
                        globalRoutesFragment.adapter.adPosition = globalRoutesFragment.adPosition;
                        globalRoutesFragment.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        return true;
    }

    //活动返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1001 is only logged, 114 reacts to a restore count, and 191 hands the raw
        // result to the own-routes fragment's resultHandler.
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("MyTracks", "RLA:onActivityResult---");

        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Log.d("MyTracks", "REQUEST_CODE_RESOLUTION ok---");

            } else {
                Log.d("MyTracks", "REQUEST_CODE_RESOLUTION not ok:" + resultCode);

            }

        } else if (requestCode == 114) {

            // When at least one route was restored, a tap on the local-routes view is simulated,
            // so the fragment's own click handling runs; nothing happens when the count is 0 or
            // the extra is missing.
            if (resultCode == RESULT_OK) {
                int cnt = data.getIntExtra("com.obvarex.android.mytracks.restoreCount", 0);//插入个数
                if (myRoutesFragment != null) {
                    if (cnt > 0) {
                        myRoutesFragment.rootView.findViewById(R.id.tv_local_routes).performClick();
                    }
                }
            }

        } else if (191 == requestCode) {
            if (myRoutesFragment != null) myRoutesFragment.resultHandler.handleResult(data);

        }
    }
    /**
     * Run through ActivityHandler on message 97; the progress bar is switched to determinate and
     * filled to 100 so it shows as finished, and only from then on does a tap on the loading view
     * reach LoadingClickListener.
     */
    public void completeLoading() {
        // Stop the progress bar and let the user click the loading view.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(100);
        loadingView.setOnClickListener(new LoadingClickListener(this));
    }

    /**
     * loadingShown makes the view and the indeterminate bar set up only once, while the title text
     * is replaced on every call.
     */
    public void showLoading(String title) {
        if (!loadingShown) {
            loadingView.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            loadingShown = true;
        }
        ((TextView) findViewById(R.id.tv_loading)).setText(title);
    }

    /**
     * Both snackbar helpers anchor to the same view_for_snackbar view and show a short message;
     * this one takes a string resource id, the next one literal text.
     */
    public void showSnackbarResId(int stringId) {
        View view = findViewById(R.id.view_for_snackbar);
        Snackbar.j(view, stringId, Snackbar.LENGTH_SHORT)
                .m();
    }
    public void showSnackbarText(String text) {
        View view = findViewById(R.id.view_for_snackbar);
        Snackbar.k(view, text, Snackbar.LENGTH_SHORT)
                .m();
    }
    /**
     * Static so it holds no hidden reference to the outer activity; the only link is the
     * WeakReference below.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference activityRef;

        public ActivityHandler(RouteListActivity pActivity) {
            activityRef = new WeakReference<>(pActivity);

        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is empty once the activity has been garbage-collected; the message is
            // then only logged and dropped.
            RouteListActivity routeListActiivty = (RouteListActivity) activityRef.get();
            if (null != routeListActiivty) {
                // Only message code 97 does anything here; any other code is logged and ignored.
                switch (msg.what) {
                    case 97://加载完成
                        routeListActiivty.completeLoading();
                        break;
                    default:
                        Log.d("MyTracks", "Unhandled message: " + msg.what);
                        break;
                }
            } else {
                Log.e("MyTracks", "RLA: WeakReference is GCed====");
            }
        }
    }
}
