/*
 * Updates a preference's summary whenever its value changes, and for some keys also writes derived
 * values to stored preferences or to static fields on MyApplication and SettingsActivity3. Empty
 * or unparseable numeric input falls back to a default before it is shown or stored. Speed and
 * altitude entries are converted to km/h and meters, using the distance unit held in
 * MyApplication.distanceUnit.
 */
package com.obvarex.android.mytracks;

import android.preference.Preference;

import androidx.annotation.NonNull;

public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        Boolean b;
        // newValue must not be null, since it is turned into text before the switch; trimming
        // turns " 5 " into "5".
        String newValueString = newValue.toString().trim();
        // A key with no case here gets no summary change but is still accepted.
        switch (preference.getKey()) {
            // The summary is the number followed by a localized suffix, e.g. "10" becomes "10 "
            // plus the interval text.
            case "pref_location_interval_foreground":            // 显示新值
                preference.setSummary(newValueString+ " " + SettingsActivity3.getCachedContext().getString(R.string.pref_location_interval_summary));
                break;
            case "pref_location_interval_background":
                preference.setSummary(newValueString+ " " + SettingsActivity3.getCachedContext().getString(R.string.pref_location_interval_summary));
                break;
            case "pref_location_distance_interval":
                preference.setSummary(SettingsActivity3.getDistanceInterval(newValueString));// 显示新值
                break;
            case "pref_voice_frequency":
                // "0" is never copied, so pref_voice_frequency_old keeps the last non-zero
                // frequency.
                if(!newValueString.equals("0")) {
                    AppUtils.setPrefString(SettingsActivity3.getCachedContext(), "pref_voice_frequency_old", newValueString);
                }
                preference.setSummary(SettingsActivity3.getVoiceFrequency(newValueString));// 显示新值
                // Records the time and the current ROUTE_DISTANCE at which the frequency changed,
                // then resets the spoken count to 0. Note that setPrefFloat takes the value first,
                // then the context, then the key.
                AppUtils.setPrefLong(SettingsActivity3.getCachedContext(), "pref_voice_frequency_setting_time", System.currentTimeMillis());
                AppUtils.setPrefFloat(AppUtils.getPrefFloat(SettingsActivity3.getCachedContext(), "ROUTE_DISTANCE"), SettingsActivity3.getCachedContext(), "pref_voice_frequency_setting_distance");
                AppUtils.setPrefInt(SettingsActivity3.getCachedContext(), "pref_voice_speak_times", 0);
                break;
            case "pref_distance_unit":
                // The static unit is updated here, and the speed and altitude cases below read it
                // when picking their unit.
                MyApplication.distanceUnit =newValueString;
                preference.setSummary(SettingsActivity3.getDistanceUnit(newValueString));
                break;
            case "pref_speed_unit":
                preference.setSummary(SettingsActivity3.getSpeedUnit(newValueString));
                break;
            case "pref_weight_for_calorie":
                if ("".equals(newValueString)) {
                    preference.setSummary(SettingsActivity3.getCachedContext().getString(R.string.weight_summary));
                    break;
                }
                // Text that does not parse leaves weight at 0, which is treated like "0": "abc"
                // shows the generic summary, while "70" shows "70 kg".
                int weight=0; try { weight = Integer.parseInt(newValueString);} catch (NumberFormatException ignored) {}
                if(weight==0){
                    preference.setSummary(SettingsActivity3.getCachedContext().getString(R.string.weight_summary));
                    break;
                }
                preference.setSummary(weight + " kg");
                break;
            // This and the other Boolean cases cast newValue, so these keys must deliver a
            // Boolean.
            case "pref_current_speed_in_voice": preference.setSummary((Boolean) newValue ? R.string.pref_voice_enabled : R.string.pref_voice_disabled);break;
            case "pref_max_speed_threshold":
                float fMaxSpeed = 0F;
                // Unit "2" maps to mph, "3" to nm/h, and anything else to km/h.
                String unit = "2".equals(MyApplication.distanceUnit)?"mph":"3".equals(MyApplication.distanceUnit)?"nm/h":"km/h";
                // An empty entry is treated as 80; parseFloat ignores the trailing space.
                if (newValueString.isEmpty()) newValueString = "80 ";
                preference.setSummary(newValueString + " " + unit);                // 显示新值
                // Unparseable text leaves the threshold at 0.
                try {fMaxSpeed = Float.parseFloat(newValueString);} catch (Exception ignored) {}
                if ("2".equals(MyApplication.distanceUnit)) {
                    // The stored threshold is always km/h: 50 mph / 0.621371 ≈ 80.47 km/h, and
                    // below, 10 nm/h × 1.852 = 18.52 km/h.
                    fMaxSpeed = fMaxSpeed / 0.621371F; // 时速的转换
                } else if ("3".equals(MyApplication.distanceUnit)) {
                    fMaxSpeed = fMaxSpeed * 1.852F;
                }
                AppUtils.setPrefFloat(fMaxSpeed, SettingsActivity3.getCachedContext(), "pref_max_speed_threshold");
                break;
            case "pref_show_photos": preference.setSummary((Boolean) newValue ? R.string.permission_allowed : R.string.forbidden_and_no_idea);break;
            case "pref_yards_and_miles":
                b=(Boolean)newValue;
                // The new value is copied into MyApplication.isFirstLaunch.
                MyApplication.isFirstLaunch = b;
                // false shows the disabled-info text and true shows permission_allowed.
                preference.setSummary(!(Boolean)newValue ? R.string.pref_alt_yards_and_miles_info_disabled : R.string.permission_allowed);
            break;
            case "pref_altitude_smooth_capacity":
                // Empty, unparseable, zero or negative input all give 3: "-2" gives 3, while "5"
                // gives 5.
                int capacity = 3;
                if(!"".equals(newValueString)) {
                    try{capacity=Integer.parseInt(newValueString);}catch (NumberFormatException ignored){}
                }
                if(capacity<=0) capacity = 3;
                preference.setSummary(String.valueOf(capacity));
                AppUtils.setPrefInt(SettingsActivity3.getCachedContext(), "pref_altitude_smooth_capacity", capacity);
                break;
            case "pref_altitude_calibration":
                float fCalibration = 0F;
                // Unit "2" means feet; any other unit, including "3", means meters.
                unit = "2".equals(MyApplication.distanceUnit)?"feet":"meters";
                if (newValueString.isEmpty()) newValueString = "0 ";
                preference.setSummary(newValueString + " " + unit);                // 显示新值
                try {fCalibration = Float.parseFloat(newValueString);} catch (Exception ignored) {}
                // 转换标准是米:
                if ("2".equals(MyApplication.distanceUnit)) {
                    // Feet are converted to meters for storage: 10 / 3.28084 ≈ 3.048.
                    fCalibration = fCalibration / 3.28084F; // 标定的转换
                }
                AppUtils.setPrefFloat(fCalibration, SettingsActivity3.getCachedContext(), "pref_altitude_calibration");
                break;
            case "pref_nickname_by_aid":
                if(!newValueString.isEmpty()) {
                    preference.setSummary(newValueString);
                } else {
                    preference.setSummary(R.string.tap_to_set);
                }
                break;
            case "pref_route_display_number":
                if (newValueString.isEmpty()) {
                    // An empty entry only displays 999; nothing is stored here.
                    preference.setSummary("999");
                } else {
                    preference.setSummary(newValueString);
                }
                break;
            case "pref_route_line_width":
                if (newValueString.isEmpty()) {
                    // An empty entry only displays 18; nothing is stored here.
                    preference.setSummary("18");
                } else {
                    preference.setSummary(newValueString);
                }
                break;
            case "pref_auto_save_route_when_stopped":
            case "pref_show_markers_on_followed_route":
            case "pref_dotted_lines_for_followed_tracks":
                boolean newValueBoolean = (Boolean) newValue;
                preference.setSummary(newValueBoolean ? R.string.permission_allowed : R.string.forbidden_and_no_idea);                // 显示新值
                break;
            case "pref_dcim_in_photo_path":
                preference.setSummary((Boolean) newValue ? R.string.photo_path_of_DorrKamera :  R.string.photo_path_of_MaRecorder);
                break;
            case "pref_global_tracks_allowed":
                // Each toggle increments a counter in SettingsActivity3 before the choice is
                // logged.
                SettingsActivity3.setISetting2Count(SettingsActivity3.getISetting2Count() + 1);
                b=(Boolean)newValue;
                preference.setSummary(b ? R.string.permission_allowed : R.string.forbidden_and_no_idea);
                SettingsActivity3.logEvent(b ? "Preserve_global_tracks" : "Discard_global_tracks");
                break;
            case "pref_group_tracks_allowed":
                SettingsActivity3.setISetting1Count(SettingsActivity3.getISetting1Count() + 1);
                b=(Boolean)newValue;
                preference.setSummary(b ? R.string.permission_allowed : R.string.forbidden_and_no_idea);
                SettingsActivity3.logEvent(b ? "Preserve_group_tracks" : "Discard_group_tracks");
                break;
            case "pref_always_english":
                b=(Boolean)newValue;
                SettingsActivity3.setISetting3Count(SettingsActivity3.getISetting3Count() + 1);
                preference.setSummary((Boolean) newValue ? R.string.permission_allowed : R.string.forbidden_and_no_idea);
                SettingsActivity3.logEvent(b ? "Always_english" : "Always_country_language");
                break;
            case "pref_latitude_longitude_allowed":
                b=(Boolean)newValue;
                // The new value is copied into MyApplication.isDebugMode.
                MyApplication.isDebugMode = b;
                preference.setSummary(b ? R.string.permission_allowed : R.string.forbidden_and_no_idea);
                break;
        }
        // Every change is accepted, so the framework stores the new value for every key.
        return true;
    }
}
