/*
 * Builds the sport settings screen from R.xml.settings_sport, binds the default shared
 * preferences, and runs setupPreference on its four keys.
 */
package com.obvarex.android.mytracks.settings;

import android.content.Context;
import android.os.Bundle;

import com.obvarex.android.mytracks.R;

import android.preference.PreferenceManager;

public class PreferenceSportFragment extends SettingsFragment {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_sport,rootKey);

        mContext= requireContext();
        sharedPreferences = mContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(mContext), Context.MODE_PRIVATE);

        // Unlike the other settings fragments here, this one goes straight to setup without
        // calling ensurePreferenceScreen.
        setupPreference(findPreference("pref_hiking_pace"));
        setupPreference(findPreference("pref_running_pace"));
        setupPreference(findPreference("pref_rowing_pace"));
        setupPreference(findPreference("pref_boat_nm"));
    }
}
