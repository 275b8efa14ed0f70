/*
 * Base for settings pages that turns each preference's stored or new value into its summary text,
 * and mirrors some values into MyApplication statics or derived preferences. setupPreference
 * registers this fragment as the change listener and runs the same handler once with the stored
 * value. onPreferenceChange runs it for each user edit and always accepts the edit. Speeds and
 * altitudes are stored converted to km/h and meters, photo access asks for a runtime permission,
 * and the English switch changes the app locale.
 */
package com.obvarex.android.mytracks.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.google.android.material.snackbar.Snackbar
import com.obvarex.android.mytracks.MyApplication
import com.obvarex.android.mytracks.TrackUtils

/**
 * The base of the settings pages: it binds each preference to the change handler below, which shows its summary,
 * keeps the MyApplication statics and the derived values in step, and asks for the photo permission.
 */
abstract class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {
    /**
     * Must be set before ensurePreferenceScreen, which dereferences it with !!.
     */
    @JvmField var mContext: Context? = null
    /**
     * Read first by setupPreference; when null, the preference manager's own SharedPreferences are
     * used.
     */
    @JvmField var sharedPreferences: SharedPreferences? = null
    // the voice frequency names (track page) and the distance interval names (location page)
    @JvmField var entryValues: Array<String> = arrayOf("")
    @JvmField var distanceEntryValues: Array<String> = arrayOf("")
    /**
     * Set in onCreate from the application context, so it outlives the fragment's own context;
     * ensurePreferenceScreen can reset it.
     */
    lateinit var appContext: Context
    lateinit var permissionLauncher: ActivityResultLauncher<String>
    /**
     * Counted per fragment instance, so a recreated fragment starts again at 0.
     */
    @JvmField var groupTracksChangeCount = 0
    @JvmField var globalTracksChangeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = requireContext().applicationContext
        // Registered in onCreate because the Activity Result API requires registration before the
        // fragment is started. The callback only rewrites the photo summary and leaves the stored
        // switch as it is.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            findPreference<Preference>("pref_show_photos")?.setSummary(if (granted) 2131952907 else 2131952526)
        }
    }

    fun ensurePreferenceScreen() {
        // Throws if mContext is still null.
        appContext = mContext!!.applicationContext
    }

    /** Listens to the preference's changes and shows the summary of its current value. */
    fun setupPreference(preference: Preference?) {
        if (preference == null) return
        preference.onPreferenceChangeListener = this
        // Without a SharedPreferences the preference keeps its listener but gets no summary.
        val prefs = sharedPreferences ?: preferenceManager.sharedPreferences ?: return
        // Switches arrive as Boolean, the form the branches cast to. Everything else is turned
        // into its string, and a missing key gives "", which the branches treat as their default.
        val current: Any = if (preference is TwoStatePreference) prefs.getBoolean(preference.key, false)
        else prefs.all[preference.key]?.toString() ?: ""
        handlePreferenceChange(preference, current)
    }

    /** Sets the keyboard (InputType flags) of a text preference. */
    fun setupPreferenceWithType(inputType: Int, key: String) {
        // Applied each time the dialog's EditText is bound; an unknown key does nothing.
        findPreference<EditTextPreference>(key)?.setOnBindEditTextListener { it.inputType = inputType }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        handlePreferenceChange(preference, newValue)
        // Records the current time and the ROUTE_DISTANCE value as the frequency's setting time
        // and distance, and resets pref_voice_speak_times to 0.
        if (preference.key == "pref_voice_frequency") {
            TrackUtils.setPrefLong(appContext, "pref_voice_frequency_setting_time", System.currentTimeMillis())
            TrackUtils.setPrefFloat(
                TrackUtils.getPrefFloat(appContext, "ROUTE_DISTANCE"),
                appContext,
                "pref_voice_frequency_setting_distance"
            )
            TrackUtils.setPrefInt(appContext, "pref_voice_speak_times", 0)
        }
        // Always true, so the edit is stored even when a branch has only started a permission
        // request.
        return true
    }

    private fun handlePreferenceChange(preference: Preference, newValue: Any) {
        val fragment = this
        val key = preference.key
        // Trimmed of spaces and control characters (anything at or below ' '); the numeric
        // branches parse this, not newValue.
        var value = newValue.toString().trim { it <= ' ' }
        // Stays 0.0 when the text doesn't parse, and that 0.0 is what the converting branches
        // store.
        var number = 0.0f
        when (key) {
            "pref_simplify_followed_tracks" -> {
                val c = newValue as Boolean
                MyApplication.simplifyFollowedTracks = c
                preference.setSummary(if (c) 2131952907 else 2131952526)
            }

            "pref_group_tracks_allowed" -> {
                preference.setSummary(if (newValue as Boolean) 2131952907 else 2131952526)
                // 从第二次变更起显示提示
                if (fragment.groupTracksChangeCount++ > 0) {
                    // Without an attached activity the branch ends after the summary.
                    val activity = fragment.activity ?: return
                    // LENGTH_INDEFINITE is replaced at once by setDuration(1600), so the snackbar
                    // closes after 1.6 seconds.
                    Snackbar.make(activity.findViewById<android.view.View>(android.R.id.content)!!, 2131952632, Snackbar.LENGTH_INDEFINITE)
                        .setDuration(1600).show()
                }
            }

            "pref_latitude_longitude_allowed" -> {
                val c = newValue as Boolean
                MyApplication.latLngAllowed = c
                preference.setSummary(if (c) 2131952907 else 2131952526)
            }

            "pref_auto_save_route_when_stopped",
            "pref_show_markers_on_followed_route",
            "pref_dotted_lines_for_followed_tracks" -> {
                preference.setSummary(if (newValue as Boolean) 2131952907 else 2131952526)
            }

            "pref_max_speed_threshold" -> {
                // MyApplication.distanceUnit "2" shows mph, "3" knots, anything else km/h.
                val distanceUnit: String =
                    if ("2" == MyApplication.distanceUnit) "mph" else if ("3" == MyApplication.distanceUnit) "kn" else "km/h"
                // An empty field is summarised as 80.
                if (value.isEmpty()) value = "80 "
                preference.setSummary(value + " " + distanceUnit)
                try {
                    number = value.toFloat()
                } catch (e: Exception) {
                }
                // Stored in km/h whatever unit is shown: 50 mph becomes 50 / 0.621371 ≈ 80.47, and
                // 10 kn becomes 18.52.
                TrackUtils.setPrefFloat(
                    if ("2" == MyApplication.distanceUnit) number / 0.621371F
                    else if ("3" == MyApplication.distanceUnit) number * 1.852F else number,
                    fragment.appContext,
                    "pref_max_speed_threshold"
                )
            }

            "pref_boat_nm" -> {
                // With the switch off, the summary follows the distance unit: "2" has its own
                // text, and every other unit shares one.
                preference.setSummary(
                    if (newValue as Boolean) 2131952880
                    else if (MyApplication.distanceUnit == "2") 2131952879 else 2131952878
                )
            }

            "pref_dcim_in_photo_path" -> {
                preference.setSummary(if (newValue as Boolean) 2131952747 else 2131952748)
            }

            "pref_show_photos" -> {
                Log.e("MyTracks", "OnChange: $newValue. =======")
                // Only turning the switch on needs the permission: the media-images permission
                // from SDK 33 on, external-storage read before that.
                if (newValue as Boolean) {
                    val sdk = Build.VERSION.SDK_INT
                    val granted = if (sdk >= 33)
                        ContextCompat.checkSelfPermission(fragment.appContext, "android.permission.READ_MEDIA_IMAGES") == 0
                    else
                        ContextCompat.checkSelfPermission(fragment.appContext, "android.permission.READ_EXTERNAL_STORAGE") == 0
                    // 0 is PackageManager.PERMISSION_GRANTED; when the permission is already
                    // granted, no request is made.
                    if (granted) {
                        preference.setSummary(2131952907)
                        return
                    }
                    val permissionToCheck =
                        if (sdk >= 33) "android.permission.READ_MEDIA_IMAGES" else "android.permission.READ_EXTERNAL_STORAGE"
                    // The summary is set later by the launcher callback from onCreate, with the
                    // user's answer.
                    fragment.permissionLauncher.launch(permissionToCheck)
                    return
                }
                preference.setSummary(2131952526)
            }

            "pref_voice_frequency" -> {
                // Unparsable text and out-of-range numbers both fall back to entry 0: with four
                // names, "2" shows entryValues[2] and "7" shows entryValues[0].
                var nn = 0
                try {
                    nn = value.toInt()
                } catch (e: Exception) {
                }
                preference.setSummary(
                    if (nn >= 0 && nn <= fragment.entryValues.size - 1)
                        fragment.entryValues[nn]
                    else
                        fragment.entryValues[0]
                )
            }

            "pref_running_pace",
            "pref_rowing_pace",
            "pref_hiking_pace" -> {
                preference.setSummary(if (newValue as Boolean) 2131952881 else 2131952882)
            }

            "pref_alert_marker_distance" -> {
                // Empty shows 500 in the unit picked by distanceUnit, "0" shows a fixed text, and
                // any other value is shown with the unit; nothing is stored here.
                if (value.isEmpty()) {
                    preference.setSummary(
                        StringBuilder("500 ")
                            .append(if (MyApplication.distanceUnit == "2") fragment.getString(2131952863) else fragment.getString(2131952866))
                            .toString()
                    )
                    return
                }
                if (value == "0") {
                    preference.setSummary(fragment.getString(2131952349))
                    return
                }
                preference.setSummary(
                    StringBuilder(value).append(" ")
                        .append(if (MyApplication.distanceUnit == "2") fragment.getString(2131952863) else fragment.getString(2131952866))
                        .toString()
                )
            }

            "pref_altitude_smooth_capacity" -> {
                // Empty, unparsable, zero or negative input all become 3, and the result is saved
                // as an int under the same key: "-2" stores 3, "5" stores 5.
                var i: Int
                if (value.isNotEmpty()) {
                    try {
                        i = value.toInt()
                    } catch (e: NumberFormatException) {
                        i = 3
                    }
                } else {
                    i = 3
                }
                if (i <= 0) {
                    i = 3
                }
                preference.setSummary(i.toString())
                TrackUtils.setPrefInt(fragment.appContext, "pref_altitude_smooth_capacity", i)
            }

            "pref_location_interval_foreground" -> {
                // Shows the raw text plus one unit string; an empty value leaves only the unit.
                preference.setSummary(StringBuilder(value).append(" ").append(fragment.appContext.getString(2131952685)).toString())
            }

            "pref_global_tracks_allowed" -> {
                preference.setSummary(if (newValue as Boolean) 2131952907 else 2131952526)
                // 从第二次变更起显示提示
                if (fragment.globalTracksChangeCount++ > 0) {
                    val activity = fragment.activity ?: return
                    Snackbar.make(activity.findViewById<android.view.View>(android.R.id.content)!!, 2131952632, Snackbar.LENGTH_INDEFINITE)
                        .setDuration(1600).show()
                }
            }

            "pref_nickname_by_aid" -> {
                if (value.isNotEmpty()) {
                    preference.setSummary(value)
                } else {
                    preference.setSummary(2131952522)
                }
            }

            "pref_always_english" -> {
                val c = newValue as Boolean
                preference.setSummary(if (!c) 2131952756 else 2131952907)
                // Turning the switch on sets the app locale to English; turning it off clears the
                // per-app locale list so the system language applies again.
                if (c) {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"))
                    return
                }
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
            }

            "pref_route_display_number" -> {
                // An empty value is summarised as 999; nothing is stored.
                preference.setSummary(if (value.isEmpty()) "999" else value)
            }

            "pref_location_distance_interval" -> {
                // Finds the position of value among the ListPreference's own entryValues and shows
                // the distanceEntryValues name at that position; no match gives -1 and so entry 0.
                var pos = 0
                while (true) {
                    if (pos >= (preference as ListPreference).entryValues.size) {
                        pos = -1
                        break
                    }
                    if (value == (preference as ListPreference).entryValues[pos].toString()) {
                        break
                    }
                    pos++
                }
                preference.setSummary(
                    if (pos >= 0 && pos <= fragment.distanceEntryValues.size - 1) {
                        fragment.distanceEntryValues[pos]
                    } else {
                        fragment.distanceEntryValues[0]
                    }
                )
            }

            "pref_altitude_calibration" -> {
                // Stored in meters: with distanceUnit "2" the value is in feet, so 100 becomes 100
                // / 3.28084 ≈ 30.48.
                val distanceUnit = if ("2" == MyApplication.distanceUnit) "feet" else "meters"
                if (value.isEmpty()) value = "0 "
                preference.setSummary(value + " " + distanceUnit)
                try {
                    number = value.toFloat()
                } catch (e: Exception) {
                }
                TrackUtils.setPrefFloat(
                    if ("2" == MyApplication.distanceUnit) number / 3.28084F else number,
                    fragment.appContext,
                    "pref_altitude_calibration"
                )
            }

            "pref_route_line_width" -> {
                preference.setSummary(if (value.isEmpty()) "18" else value)
            }

            "pref_location_interval_background" -> {
                preference.setSummary(StringBuilder(value).append(" ").append(fragment.appContext.getString(2131952685)).toString())
            }

            "pref_display_label" -> {
                val c = newValue as Boolean
                MyApplication.displayLabel = c
                preference.setSummary(if (c) 2131952907 else 2131952526)
            }

            "pref_yards_and_miles" -> {
                val c = newValue as Boolean
                MyApplication.yardsAndMiles = c
                preference.setSummary(if (!c) 2131952565 else 2131952907)
            }

            "pref_current_speed_in_voice" -> {
                preference.setSummary(if (newValue as Boolean) 2131951808 else 2131951680)
            }

            "pref_distance_unit" -> {
                // Other branches read MyApplication.distanceUnit on their next call; stored speed
                // and altitude values are not reconverted here.
                MyApplication.distanceUnit = value
                // "2" shows the second entry, "3" the third, anything else the first.
                preference.setSummary(
                    if ("2" == value) (preference as ListPreference).entries[1]
                    else if ("3" == value) (preference as ListPreference).entries[2]
                    else (preference as ListPreference).entries[0]
                )
            }

            "pref_weight_for_calorie" -> {
                // Empty, unparsable or zero input all show the same fixed text; any other whole
                // number shows as kilograms, e.g. "72" shows 72 kg.
                if (value.isEmpty()) {
                    preference.setSummary(fragment.appContext.getString(2131952350))
                    return
                }
                var i = 0
                try {
                    i = value.toInt()
                } catch (e: NumberFormatException) {
                }
                if (i == 0) {
                    preference.setSummary(fragment.appContext.getString(2131952350))
                } else {
                    preference.setSummary("$i kg")
                }
            }

            "pref_speed_unit" -> {
                // Only "2" picks the second entry; every other value shows the first.
                preference.setSummary(if ("2" == value) (preference as ListPreference).entries[1] else (preference as ListPreference).entries[0])
            }

            else -> {}
        }
    }

}
