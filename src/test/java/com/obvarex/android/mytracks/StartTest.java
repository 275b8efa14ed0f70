package com.obvarex.android.mytracks;

import static org.junit.Assert.*;

import android.content.Intent;
import android.Manifest;
import com.obvarex.android.mytracks.main.MainActivity5;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherReachesMainScreen() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity5.class.getName(), next.getComponent().getClassName());
        MainActivity5 main = Robolectric.buildActivity(MainActivity5.class, next).setup().get();
        assertNotNull(main);
    }
}
