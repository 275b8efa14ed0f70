/*
 * Builds the location settings screen. Before the usual setup, it picks the labels of the
 * distance-interval list, and the inherited distanceEntryValues, according to
 * MyApplication.distanceUnit.
 */
package com.obvarex.android.mytracks.settings;

import android.content.Context;
import android.os.Bundle;
import android.content.res.Resources;

import androidx.preference.ListPreference;

import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;

import android.preference.PreferenceManager;

public class PreferenceLocationFragment extends SettingsFragment {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_location,rootKey);

        mContext= requireContext();
        sharedPreferences = mContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(mContext), Context.MODE_PRIVATE);

        ensurePreferenceScreen();
        Resources resources = getResources();

        // This local holds the pref_location_distance_interval preference. When the XML lacks it,
        // distanceEntryValues keeps whatever it held.
        ListPreference pref_location_interval=findPreference("pref_location_distance_interval");
        if (pref_location_interval != null) {
            // Unit "1" and any unrecognised value use array_location_pause, and "2" uses
            // array_location_map. In each case one array supplies both the displayed entries and
            // distanceEntryValues.
            switch (MyApplication.distanceUnit) {
                case "1":
                    distanceEntryValues = resources.getStringArray(R.array.array_location_pause);
                    pref_location_interval.setEntries(R.array.array_location_pause);
                    break;
                case "2":
                    distanceEntryValues = resources.getStringArray(R.array.array_location_map);
                    pref_location_interval.setEntries(R.array.array_location_map);
                    break;
                default:
                    distanceEntryValues = resources.getStringArray(R.array.array_location_pause);
                    pref_location_interval.setEntries(R.array.array_location_pause);
            }
        }

        // Setup runs after the entries have been replaced.
        setupPreference(findPreference("pref_location_interval_foreground"));
        setupPreference(findPreference("pref_location_interval_background"));
        setupPreference(findPreference("pref_location_distance_interval"));
    }
}
