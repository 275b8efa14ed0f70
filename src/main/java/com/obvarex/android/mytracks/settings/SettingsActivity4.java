package com.obvarex.android.mytracks.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.obvarex.android.mytracks.MyAppCompatActivity;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;

import settingspages.LocationSettingsFragment;
import settingspages.GeneralSettingsFragment;
import settingspages.MarkerSettingsFragment;
import settingspages.SettingsFragment;
import settingspages.SportSettingsFragment;
import settingspages.TrackSettingsFragment;

import j2.q_2;
import j2.r_2;
import j2.w_2;

import java.util.Objects;

/**
 * 本Activity以Edge-To-Edge方式显示
 */
public class SettingsActivity4 extends MyAppCompatActivity implements q_2 {

    private boolean inSubFragment = false;
    private FragmentManager fragmentManager;
    private ActionBar actionBar;
    private String strTitle;
    private boolean markerLabelAllowed;

    private boolean shouldSimplify;

    public static class RootPreferenceFragment extends r_2 {
        @Override
        public final void d0(String rootKey) {
            // 输入XML文件 并指定根Key
            e0(R.xml.preferences, rootKey);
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
            actionBar.n(true);
        }

        setStatusBarColorAndEdgeToEdge();

        // 读取设置
        SharedPreferences prefs = getSharedPreferences(w_2.b(this /* Activity context */), Context.MODE_PRIVATE);
        MyApplication.b = prefs.getString("pref_distance_unit", "1");
        MyApplication.q = prefs.getBoolean("pref_latitude_longitude_allowed", false);
        MyApplication.f = prefs.getBoolean("pref_yards_and_miles", false);
        MyApplication.x = prefs.getBoolean("pref_display_label", false);
        MyApplication.I = prefs.getBoolean("pref_simplify_followed_tracks", true);

        // 设置初始页
        fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.a_2 trans = new androidx.fragment.app.a_2(fragmentManager);
        trans.l(R.id.preferences_frame, new RootPreferenceFragment(), null);
        trans.f();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 获取所点项目的ID
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // 处理Toolbar返回按钮
            if (inSubFragment) {
                // 回到根页
                actionBar.q(strTitle);
                fragmentManager.T();
                inSubFragment = false;
            } else {
                // 结束Activity
                setResult(RESULT_OK);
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
        MyApplication.y = (markerLabelAllowed != MyApplication.x);
        MyApplication.J = (shouldSimplify != MyApplication.I);
    }

    @Override
    public boolean onPreferenceStartFragment(r_2 caller, Preference pref) {
        SettingsFragment newFragment = null;

        /** 识别并响应用户点击事件，进入某个子页面 */
        switch (pref.O) {
            case "pref_general":
                newFragment = new GeneralSettingsFragment();
                break;
            case "pref_location":
                newFragment = new LocationSettingsFragment();
                break;
            case "pref_sport":
                newFragment = new SportSettingsFragment();
                break;
            case "pref_marker":
                newFragment = new MarkerSettingsFragment();
                break;
            case "pref_track":
                newFragment = new TrackSettingsFragment();
                break;
        }

        if (newFragment == null) {
            return true;
        }
        androidx.fragment.app.a_2 trans = new androidx.fragment.app.a_2(fragmentManager);
        trans.l(R.id.preferences_frame, newFragment, null);
        trans.c(null);
        trans.f();

        // 替换动作条标题
        actionBar.q(pref.K);

        inSubFragment = true;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        markerLabelAllowed = MyApplication.x;
        shouldSimplify = MyApplication.I;
        if (actionBar != null) {
            // 保存标题用于返回时使用
            CharSequence charStr = actionBar.f();
            Objects.requireNonNull(charStr);
            strTitle = charStr.toString();
        }
    }
}
