/*
 * Builds the general settings screen from R.xml.settings_general, binds the default shared
 * preferences, and runs the inherited setupPreference on each of its nine keys.
 */
package com.obvarex.android.mytracks.settings;

import android.content.Context;
import android.os.Bundle;

import com.obvarex.android.mytracks.R;

import android.preference.PreferenceManager;

public class PreferenceGeneralFragment extends SettingsFragment {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_general,rootKey);

        // The inherited mContext and sharedPreferences fields are assigned before
        // ensurePreferenceScreen and the setup calls run. The file is the one PreferenceManager
        // names as its default, opened in private mode.
        mContext= requireContext();
        sharedPreferences = mContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(mContext), Context.MODE_PRIVATE);

        ensurePreferenceScreen();

        setupPreference(findPreference("pref_always_english"));
        setupPreference(findPreference("pref_group_tracks_allowed"));
        setupPreference(findPreference("pref_global_tracks_allowed"));
        setupPreference(findPreference("pref_latitude_longitude_allowed"));
        setupPreference(findPreference("pref_distance_unit"));
        setupPreference(findPreference("pref_yards_and_miles"));
        setupPreference(findPreference("pref_speed_unit"));
        setupPreference(findPreference("pref_nickname_by_aid"));
        setupPreference(findPreference("pref_dcim_in_photo_path"));
    }
}
