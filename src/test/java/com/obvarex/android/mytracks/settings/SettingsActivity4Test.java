/*
 * Robolectric tests that drive SettingsActivity4's preference pages the way a user would. Each
 * test gets a freshly set-up activity, opens a page from the root list by clicking its entry, and
 * feeds values through the preference's change listener. It then checks the summary shown, the
 * value stored through TrackUtils, and the static fields of MyApplication.
 * MyApplication.distanceUnit is static state shared across tests, so it is set before a page is
 * built, because the pages show summaries in that unit.
 */
package com.obvarex.android.mytracks.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivity4Test {
    private ActivityController<SettingsActivity4> controller;
    private SettingsActivity4 activity;

    @Before
    public void open() {
        // The static unit is reset before the activity is built. A test that wants miles ("2",
        // which the first test expects to be summarised as "Miles") sets it after setup but before
        // opening a page.
        MyApplication.distanceUnit = "1";
        // setup() takes the activity through create, start and resume, so the root fragment's
        // transaction is already committed.
        controller = Robolectric.buildActivity(SettingsActivity4.class).setup();
        activity = controller.get();
    }

    private PreferenceFragmentCompat shown() {
        // Fragment transactions run on the main looper, so it is idled first. Without this,
        // findFragmentById could still return the page that was shown before the click.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.preferences_frame);
    }

    /** Opens a page from the root list as a tap on its entry does. */
    private PreferenceFragmentCompat openPage(String key) {
        Preference entry = shown().findPreference(key);
        // The click itself only queues the page change, so the page is looked up again through
        // shown() afterwards.
        entry.performClick();
        return shown();
    }

    /**
     * Follows the order a real choice takes: the change listener runs first and can veto. Only on
     * true is the value set and stored. The value must match the preference type, and any
     * preference that is neither a list nor a text field is cast to CheckBoxPreference.
     */
    private static void choose(Preference preference, Object value) {
        if (!preference.callChangeListener(value)) return;
        if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
        else if (preference instanceof EditTextPreference) ((EditTextPreference) preference).setText((String) value);
        else ((CheckBoxPreference) preference).setChecked((Boolean) value);
    }

    @Test
    public void generalPageSetsTheDistanceUnitAndHomeGoesBackToTheRoot() {
        PreferenceFragmentCompat page = openPage("pref_general");
        assertTrue(page instanceof PreferenceGeneralFragment);
        assertEquals(activity.getString(R.string.pref_general_title), activity.getSupportActionBar().getTitle().toString());

        ListPreference unit = page.findPreference("pref_distance_unit");
        choose(unit, "2");
        assertEquals("2", MyApplication.distanceUnit);
        assertEquals("2", TrackUtils.getSettingString(activity, "pref_distance_unit", "1"));
        assertEquals("Miles", unit.getSummary().toString());

        // The first home press on a sub-page returns to the root and restores the settings title.
        // The second press, made on the root, finishes the activity.
        MenuItem home = new RoboMenuItem(android.R.id.home);
        activity.onOptionsItemSelected(home);
        assertTrue(shown() instanceof SettingsActivity4.RootPreferenceFragment);
        assertEquals(activity.getString(R.string.settings_title), activity.getSupportActionBar().getTitle().toString());
        activity.onOptionsItemSelected(home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trackPageFollowsTheDistanceUnit() {
        // Set after setup but before the page opens, so the track page builds its summaries in
        // miles.
        MyApplication.distanceUnit = "2";
        PreferenceFragmentCompat page = openPage("pref_track");

        ListPreference voice = page.findPreference("pref_voice_frequency");
        choose(voice, "11");
        assertEquals("Every mile", voice.getSummary().toString());
        // The test expects choosing a voice frequency to store 0 under pref_voice_speak_times.
        assertEquals(0, TrackUtils.getPrefInt(activity, "pref_voice_speak_times", -1));

        // a maximum speed given in mph is kept in km/h
        EditTextPreference maxSpeed = page.findPreference("pref_max_speed_threshold");
        choose(maxSpeed, "50");
        assertEquals("50 mph", maxSpeed.getSummary().toString());
        // 50 mph × 1.609344 = 80.4672 km/h, which is within 0.01 of 80.47.
        assertEquals(80.47f, TrackUtils.getPrefFloat(activity, "pref_max_speed_threshold"), 0.01f);

        EditTextPreference smoothing = page.findPreference("pref_altitude_smooth_capacity");
        // The test expects -4 to be replaced by 3 in both the summary and the stored int.
        choose(smoothing, "-4");
        assertEquals("3", smoothing.getSummary().toString());
        assertEquals(3, TrackUtils.getPrefInt(activity, "pref_altitude_smooth_capacity", 0));
    }

    @Test
    public void locationPageShowsDistancesInFeetForMiles() {
        MyApplication.distanceUnit = "2";
        PreferenceFragmentCompat page = openPage("pref_location");
        ListPreference distance = page.findPreference("pref_location_distance_interval");
        choose(distance, "10");
        // 10 m / 0.3048 = 32.8 ft, which is shown rounded to 33.
        assertEquals("33 ft", distance.getSummary().toString());
    }

    @Test
    public void pauseFlagsAChangedMarkerLabelSetting() {
        PreferenceFragmentCompat page = openPage("pref_marker");
        CheckBoxPreference label = page.findPreference("pref_display_label");
        // Inverting the current state guarantees a real change, whatever the default is.
        choose(label, !label.isChecked());
        // The flags are checked after pause. The test expects only the label flag to be raised,
        // not the simplify flag.
        controller.pause();
        assertTrue(MyApplication.labelSettingChanged);
        assertFalse(MyApplication.simplifySettingChanged);
    }
}
