/*
 * Builds the track settings screen. It chooses the voice-frequency list labels and the inherited
 * entryValues by MyApplication.distanceUnit, gives seven keys a type code through
 * setupPreferenceWithType, and then runs setupPreference on fourteen keys. Every key that gets a
 * type code is also set up, and all the type calls come first.
 */
package com.obvarex.android.mytracks.settings;

import android.content.Context;
import android.os.Bundle;
import android.content.res.Resources;

import androidx.preference.ListPreference;

import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;

import android.preference.PreferenceManager;

public class PreferenceTrackFragment extends SettingsFragment {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_track,rootKey);

        mContext= requireContext();
        sharedPreferences = mContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(mContext), Context.MODE_PRIVATE);

        ensurePreferenceScreen();
        Resources resources = getResources();

        // When pref_voice_frequency is absent, entryValues keeps its previous contents and the
        // labels stay as the XML declares them.
        ListPreference pref_voice_frequency=findPreference("pref_voice_frequency");
        if (pref_voice_frequency != null) {
            // Unit "1" and any unrecognised value share array_voice_pause_entries, "2" uses
            // array_voice_waydot_entries, and "3" uses array_voice_map_entries. Each case fills
            // entryValues and the displayed entries from the same array. This fragment handles
            // unit "3", which the location fragment does not.
            switch (MyApplication.distanceUnit) {
                case "1":
                    entryValues = resources.getStringArray(R.array.array_voice_pause_entries);
                    pref_voice_frequency.setEntries(R.array.array_voice_pause_entries);
                    break;
                case "2":
                    entryValues = resources.getStringArray(R.array.array_voice_waydot_entries);
                    pref_voice_frequency.setEntries(R.array.array_voice_waydot_entries);
                    break;
                case "3":
                    entryValues = resources.getStringArray(R.array.array_voice_map_entries);
                    pref_voice_frequency.setEntries(R.array.array_voice_map_entries);
                    break;
                default:
                    entryValues = resources.getStringArray(R.array.array_voice_pause_entries);
                    pref_voice_frequency.setEntries(R.array.array_voice_pause_entries);
            }
        }

        // pref_altitude_calibration is the only key given 4098; the other six get 2. This helper
        // takes a key string, not a preference object.
        setupPreferenceWithType(2,"pref_route_line_width");
        setupPreferenceWithType(2,"pref_route_display_number");
        setupPreferenceWithType(2,"pref_altitude_smooth_capacity");
        setupPreferenceWithType(2, "pref_max_speed_threshold");
        setupPreferenceWithType(4098,"pref_altitude_calibration");
        setupPreferenceWithType(2,"pref_weight_for_calorie");
        setupPreferenceWithType(2,"pref_alert_marker_distance");

        // The seven typed keys are set up here along with seven others, including
        // pref_voice_frequency, whose entries were replaced above.
        setupPreference(findPreference("pref_route_line_width"));
        setupPreference(findPreference("pref_route_display_number"));
        setupPreference(findPreference("pref_voice_frequency"));
        setupPreference(findPreference("pref_alert_marker_distance"));
        setupPreference(findPreference("pref_max_speed_threshold"));
        setupPreference(findPreference("pref_altitude_calibration"));
        setupPreference(findPreference("pref_auto_save_route_when_stopped"));
        setupPreference(findPreference("pref_current_speed_in_voice"));
        setupPreference(findPreference("pref_show_photos"));
        setupPreference(findPreference("pref_show_markers_on_followed_route"));
        setupPreference(findPreference("pref_dotted_lines_for_followed_tracks"));
        setupPreference(findPreference("pref_simplify_followed_tracks"));
        setupPreference(findPreference("pref_weight_for_calorie"));
        setupPreference(findPreference("pref_altitude_smooth_capacity"));
    }
}
