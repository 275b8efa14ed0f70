/*
 * Robolectric test of the path from the launcher to the settings: PermissionActivity starts the
 * main screen, whose preference menu item starts SettingsActivity4, and the root page there lists
 * the five page entries.
 */
package com.obvarex.android.mytracks.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import com.obvarex.android.mytracks.PermissionActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFromMainMenuTest {

    @Test
    public void theMainMenuOpensTheSettingsWithTheirFivePages() {
        // The test relies on PermissionActivity starting another activity once both permissions
        // are held. That started intent is then used to build MainActivity5.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        MainActivity5 main = Robolectric.buildActivity(MainActivity5.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuPreference);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Only the target class is checked. The same intent is reused below, so any extras it
        // carries reach the settings activity.
        assertEquals(SettingsActivity4.class.getName(), intent.getComponent().getClassName());

        SettingsActivity4 settings = Robolectric.buildActivity(SettingsActivity4.class, intent).setup().get();
        // Idling runs the pending fragment transaction, so the frame holds the root page.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.preferences_frame);
        assertTrue(root instanceof SettingsActivity4.RootPreferenceFragment);
        for (String page : new String[]{"pref_general", "pref_location", "pref_sport", "pref_marker", "pref_track"}) {
            assertNotNull(page, root.findPreference(page));
        }
    }
}
