/*
 * Hosts the settings screens: a root preference page from R.xml.preferences, plus five sub-pages
 * that are opened by key and pushed on the fragment back stack. onCreate copies several stored
 * preferences into MyApplication static fields. onResume snapshots two of them and saves the
 * toolbar title. onPause sets MyApplication change flags by comparing those snapshots with the
 * current values. The inSubFragment flag and the saved title keep the up arrow and the title in
 * step with the back stack, whether a sub-page is left with the up arrow or with system back.
 */
package com.obvarex.android.mytracks.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import android.preference.PreferenceManager;

import com.obvarex.android.mytracks.MyAppCompatActivity;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;

import java.util.Objects;

/**
 * 本Activity以Edge-To-Edge方式显示
 */
public class SettingsActivity4 extends MyAppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * True while a sub-page is shown; it decides whether the up arrow pops to the root page or
     * finishes the activity.
     */
    private boolean inSubFragment = false;
    private FragmentManager fragmentManager;
    private ActionBar actionBar;
    /**
     * Root page title captured in onResume and restored whenever the root page comes back.
     */
    private String strTitle;
    /**
     * Value of MyApplication.displayLabel at the last onResume, compared again in onPause.
     */
    private boolean markerLabelAllowed;

    /**
     * Value of MyApplication.simplifyFollowedTracks at the last onResume, compared again in
     * onPause.
     */
    private boolean shouldSimplify;

    /**
     * Root page; clicks on its sub-page entries reach the activity through
     * onPreferenceStartFragment.
     */
    public static class RootPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // 输入XML文件 并指定根Key
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings4);

        // 设置工具栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setStatusBarColorAndEdgeToEdge();

        // 读取设置
        SharedPreferences prefs = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this /* Activity context */), Context.MODE_PRIVATE);
        // Defaults apply when a key was never saved: distance unit "1", latitude/longitude,
        // yards-and-miles and label display off, and simplify followed tracks on.
        MyApplication.distanceUnit = prefs.getString("pref_distance_unit", "1");
        MyApplication.latLngAllowed = prefs.getBoolean("pref_latitude_longitude_allowed", false);
        MyApplication.yardsAndMiles = prefs.getBoolean("pref_yards_and_miles", false);
        MyApplication.displayLabel = prefs.getBoolean("pref_display_label", false);
        MyApplication.simplifyFollowedTracks = prefs.getBoolean("pref_simplify_followed_tracks", true);

        // 设置初始页
        fragmentManager = getSupportFragmentManager();
        // Also fires on system back, so the title and flag are reset even when the up arrow was
        // not used.
        fragmentManager.addOnBackStackChangedListener(() -> {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                // 回到根页时恢复标题
                if (actionBar != null) {
                    actionBar.setTitle(strTitle);
                }
                inSubFragment = false;
            }
        });
        // The root page is added without addToBackStack, so an empty back stack means the root
        // page is showing.
        fragmentManager.beginTransaction().replace(R.id.preferences_frame, new RootPreferenceFragment(), null).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 获取所点项目的ID
        int id = item.getItemId();
        // android.R.id.home is the toolbar up arrow enabled in onCreate.
        if (id == android.R.id.home) {
            // 处理Toolbar返回按钮
            if (inSubFragment) {
                // 回到根页
                actionBar.setTitle(strTitle);
                // Pops the top back stack entry, which restores the page that transaction
                // replaced.
                fragmentManager.popBackStack();
                inSubFragment = false;
            } else {
                // 结束Activity
                setResult(RESULT_OK);
                // RESULT_OK is set before finishing, so the caller receives that result code.
                finish();
            }
            return true;    // 事件已处理，不再冒泡传递
        }
        // 其它项目仍传递给基类处理
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each flag is true only when the value changed since the last onResume; for example,
        // label display off on resume and on now sets labelSettingChanged to true.
        MyApplication.labelSettingChanged = (markerLabelAllowed != MyApplication.displayLabel);
        MyApplication.simplifySettingChanged = (shouldSimplify != MyApplication.simplifyFollowedTracks);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Maps the clicked preference key to a sub-page. Returning true tells the preference
        // library the click is handled, so an unknown key does nothing.
        SettingsFragment newFragment = null;

        /** 识别并响应用户点击事件，进入某个子页面 */
        switch (pref.getKey()) {
            case "pref_general":
                newFragment = new PreferenceGeneralFragment();
                break;
            case "pref_location":
                newFragment = new PreferenceLocationFragment();
                break;
            case "pref_sport":
                newFragment = new PreferenceSportFragment();
                break;
            case "pref_marker":
                newFragment = new PreferenceMarkerFragment();
                break;
            case "pref_track":
                newFragment = new PreferenceTrackFragment();
                break;
        }

        if (newFragment == null) {
            return true;
        }
        // Added to the back stack so that back or up returns to the page it replaced.
        fragmentManager.beginTransaction().replace(R.id.preferences_frame, newFragment, null).addToBackStack(null).commit();

        // 替换动作条标题
        actionBar.setTitle(pref.getTitle());

        inSubFragment = true;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        markerLabelAllowed = MyApplication.displayLabel;
        shouldSimplify = MyApplication.simplifyFollowedTracks;
        if (actionBar != null) {
            // 保存标题用于返回时使用
            CharSequence charStr = actionBar.getTitle();
            // Throws NullPointerException when the action bar has no title, so a title must be set
            // before the activity resumes.
            Objects.requireNonNull(charStr);
            strTitle = charStr.toString();
        }
    }
}
