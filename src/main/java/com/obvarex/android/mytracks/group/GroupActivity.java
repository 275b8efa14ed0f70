/*
 * Shows a two-tab screen whose pages are the first and second group fragments, with a toolbar, a
 * tinted status bar and a tab strip that stays in step with the pager in both directions. onCreate
 * builds the window, toolbar, adapter and tab listeners. The adapter makes a new fragment whenever
 * a page is requested and stores it in the matching activity field, so those fields hold the most
 * recently created instance. A Recorder is built and started in each onResume and stopped in
 * onPause, so it runs only while the activity is in the foreground. The class also offers helpers
 * that log analytics events and show short snackbars.
 */
package com.obvarex.android.mytracks.group;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;

import d.m.b.s;

import app.tracks.common.core.AppHelper;
import app.tracks.common.core.AppUtils;
import app.tracks.common.core.Recorder;
import app.tracks.common.core.group.FirstGroupFragment;
import app.tracks.common.core.group.SecondGroupFragment;

public class GroupActivity extends AppCompatActivity {
    public ViewPager viewPager;
    public GroupPagerAdapter pagerAdapter;

    public FirebaseAnalytics analytics;
    public Context context;

    public FirstGroupFragment firstFragment;
    public SecondGroupFragment secondFragment;

    public Recorder recorder;

    public AppHelper helper;

    public ConnectivityManager connectivityManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static flag on MyApplication decides whether AppUtils.adjustActivity runs, and it
        // runs before the layout is set.
        if (MyApplication.needsActivityAdjust) {
            AppUtils.adjustActivity(this);
        }

        setContentView(R.layout.activity_group);

        analytics=FirebaseAnalytics.getInstance(this);
        context=this;

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        Window window = getWindow();
        // Translucent status must be cleared and system bar backgrounds enabled, or
        // setStatusBarColor below has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.primary_dark));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pagerAdapter=new GroupPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout=(TabLayout) findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(0xFFFFFFFF);
        // Density turns dp into pixels, so the indicator is 3 dp tall: at density 2.0 it is
        // (int)(3 * 2.0) = 6 px.
        float scale = getResources().getDisplayMetrics().density;
        Uri uri = AppUtils.baseUri;
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * scale));
        // Swiping the pager moves the tab indicator, and the listener added below makes tab taps
        // switch the pager page, so each side follows the other.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        TabLayout.ViewPagerOnTabSelectedListener onTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        helper = new AppHelper(context);
    }

    public class GroupPagerAdapter extends s {
        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem, since any position of 2 or more gets null from it.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Each call replaces the stored fragment reference, so the field follows the
                    // latest instance the adapter created.
                    firstFragment = new FirstGroupFragment();
                    return firstFragment;
                case 1:
                    secondFragment = new SecondGroupFragment();
                    return secondFragment;
                default:
                    return null;
            }
        }
    }

    public void trackEvent(String event) {
        Bundle bundle = new Bundle();

        // Every event carries the device id under "aid" and the wall-clock time in milliseconds
        // under "time".
        String ANDROID_ID= AppUtils.getAndroidId(context);
        bundle.putString("aid",ANDROID_ID);
        bundle.putLong("time",System.currentTimeMillis());

        analytics.logEvent(event, bundle);
    }

    public void showSnackbarResId(int resId){
        Snackbar.make(findViewById(R.id.gact),resId, Snackbar.LENGTH_SHORT).show();
    }

    public void showSnackbar(String str){
        Snackbar.make(findViewById(R.id.gact),str, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.about:
                return true;
            case android.R.id.home:
                // The toolbar home button closes this screen.
                GroupActivity.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check guards against a pause before onResume has created a recorder.
        if(recorder!=null) {
            recorder.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new Recorder is made on every resume, replacing the one that was stopped in onPause.
        recorder = new Recorder(context);
        recorder.start();
    }
}
