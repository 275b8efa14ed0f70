/*
 * Builds the marker settings screen from R.xml.settings_marker, binds the default shared
 * preferences, runs ensurePreferenceScreen, and then sets up its single key, pref_display_label.
 */
package com.obvarex.android.mytracks.settings;

import android.content.Context;
import android.os.Bundle;

import com.obvarex.android.mytracks.R;

import android.preference.PreferenceManager;

public class PreferenceMarkerFragment extends SettingsFragment {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_marker,rootKey);

        mContext= requireContext();
        sharedPreferences = mContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(mContext), Context.MODE_PRIVATE);

        ensurePreferenceScreen();

        setupPreference(findPreference("pref_display_label"));
    }
}
