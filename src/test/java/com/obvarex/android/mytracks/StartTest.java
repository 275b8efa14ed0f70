/*
 * Robolectric tests that follow the app's start from the launcher entry through the permission
 * screen into MainActivity5. They then check the four bottom tabs, the toolbar menu, the
 * install-time records, the trial state, the default distance unit and the backup shortcut. Each
 * test clears TrackDatabase's static connection fields first and closes every remaining opening
 * afterwards. This matters because activities built during a test open the database themselves.
 * The helper open checks that a forwarded intent names MainActivity5, builds it, and runs the main
 * looper before any assertion reads the screen.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.*;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.obvarex.android.mytracks.io.BackupRestoreActivity;
import com.obvarex.android.mytracks.main.FragmentDetail;
import com.obvarex.android.mytracks.main.FragmentMap;
import com.obvarex.android.mytracks.main.FragmentMarkerList;
import com.obvarex.android.mytracks.main.FragmentTrackList;
import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** App start: the launcher's permission gate, the main screen with its four tabs, and what the start leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * One application context serves the whole class: the preferences and the database that the
     * activities write are read back through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // These statics outlive a single test, so a count or connection left by another class
        // would make this test reuse that class's database.
        TrackDatabase.databaseDirPath = "";
        TrackDatabase.openCount = 0;
        TrackDatabase.database = null;
        DatabaseHelper.instance = null;
    }

    /**
     * Closes once for every opening still counted, because each activity built in a test may have
     * opened the database and not closed it.
     */
    @After
    public void closeDatabase() {
        while (TrackDatabase.openCount > 0) new TrackDatabase(app).closeDatabase();
        DatabaseHelper.instance = null;
    }

    /**
     * Fails at once on a null intent or on one aimed elsewhere, so a launcher that forwards
     * nowhere or to the wrong screen is reported clearly.
     */
    private static MainActivity5 open(Intent next) {
        assertNotNull(next);
        assertEquals(MainActivity5.class.getName(), next.getComponent().getClassName());
        // visible() attaches the window, which fragment.getView().isShown() needs later. Idling
        // afterwards runs the navigation and other work the activity posted during setup.
        MainActivity5 main = Robolectric.buildActivity(MainActivity5.class, next).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void launcherReachesMainScreenWithItsFourTabs() {
        // With both permissions already granted, the launcher has nothing to ask and is expected
        // to forward immediately.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // The manifest's launcher entry must be PermissionActivity, not the main screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PermissionActivity.class.getName(), launch.getComponent().getClassName());
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class, launch).setup().get();
        // Being finished right after setup shows it forwarded without waiting for the user.
        assertTrue(launcher.isFinishing());
        MainActivity5 main = open(Shadows.shadowOf(launcher).getNextStartedActivity());

        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Menu toolbar = ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu();
        // The map is the start destination. Its toolbar shows the eraser and hides search.
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof FragmentMap);
        assertTrue(toolbar.findItem(R.id.menuEraser).isVisible());
        assertFalse(toolbar.findItem(R.id.menuSearch).isVisible());
        // Tab ids and expected fragment classes are paired by index. The map comes last, so the
        // loop also checks returning to the start tab.
        int[] tabs = {R.id.fragmentDetail, R.id.fragmentTrackList, R.id.fragmentMarkerList, R.id.fragmentMap};
        List<Class<?>> shown = Arrays.asList(FragmentDetail.class, FragmentTrackList.class, FragmentMarkerList.class, FragmentMap.class);
        for (int i = 0; i < tabs.length; i++) {
            // A click on the bottom-nav item only queues the navigation; the idle that follows
            // completes it before the primary fragment is read.
            main.findViewById(R.id.bottom_nav_view).findViewById(tabs[i]).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = host.getChildFragmentManager().getPrimaryNavigationFragment();
            assertTrue(shown.get(i).isInstance(fragment));
            assertTrue(fragment.getView().isShown());
            if (tabs[i] == R.id.fragmentTrackList) { // the toolbar menu follows the tab
                assertTrue(toolbar.findItem(R.id.menuSync).isVisible());
                assertFalse(toolbar.findItem(R.id.menuEraser).isVisible());
            }
        }

        // The first start stores the install time both in preferences and as a row in tAppInstall,
        // and the two must match.
        long installTime = TrackUtils.getPrefLong(app, "APP_INSTALL_TIME", 0L);
        assertTrue(installTime > 0);
        try (Cursor c = TrackDatabase.database.rawQuery("select installTime from tAppInstall", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(installTime, c.getLong(0));
        }
        // An install made moments ago is inside the trial.
        assertTrue(TrackUtils.isWithinTrialPeriod(app));
        assertEquals("2", TrackUtils.getSettingString(app, "pref_distance_unit", "")); // en-US: miles

        // The first dynamic shortcut must be the backup one. resolveActivity confirms the manifest
        // really declares its target activity.
        ShortcutInfoCompat backup = ShortcutManagerCompat.getDynamicShortcuts(main).get(0);
        assertEquals("backup", backup.getId());
        assertEquals(BackupRestoreActivity.class.getName(), backup.getIntent().getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(backup.getIntent(), 0));
    }

    @Test
    public void deniedPermissionsStillForwardToMainScreen() {
        // Without granted permissions the launcher stays open and starts nothing until its button
        // is pressed.
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(launcher);
        assertNull(shadow.getNextStartedActivity());
        launcher.findViewById(R.id.btn_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(request.requestedPermissions));
        // Both permissions answered as denied still lead on to the main screen.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(launcher.isFinishing());
        open(shadow.getNextStartedActivity());
    }

    @Test
    public void afterRestoreTheInstallTimeComesFromTheDatabase() {
        // restored lies 20 days before now: 20 × 86,400,000 = 1,728,000,000 ms.
        long now = System.currentTimeMillis();
        long restored = now - 20L * 86400000L;
        // Preferences claim an install just now, while the database row carries the older time.
        // The just-restored flag tells the main screen which of the two to trust.
        TrackUtils.setPrefLong(app, "APP_INSTALL_TIME", now);
        TrackUtils.setPrefBoolean(app, "pref_just_restored", true);
        TrackDatabase db = new TrackDatabase(app);
        db.openDatabase();
        ContentValues row = new ContentValues();
        row.put("installTime", restored);
        TrackDatabase.database.insert("tAppInstall", null, row);

        open(new Intent(app, MainActivity5.class));
        // The main screen copies the database time into preferences and clears the flag, so the
        // check runs once.
        assertEquals(restored, TrackUtils.getPrefLong(app, "APP_INSTALL_TIME", 0L));
        assertFalse(TrackUtils.getPrefBoolean(app, "pref_just_restored", true));
        assertFalse(TrackUtils.isWithinTrialPeriod(app)); // the trial counts from the first install
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void distanceUnitIsKilometresOutsideMileCountries() {
        assertEquals("1", TrackUtils.getSettingString(app, "pref_distance_unit", ""));
        assertEquals("1", MyApplication.distanceUnit);
    }
}
