/*
 * Runs the app's own start path against the loopback server and records what the first real screen
 * shows. The launcher named by the package manager is built. When it starts nothing, it is waiting
 * on permissions, so its screen is printed, its allow button is tapped, and every requested
 * permission is granted and reported back before the forwarded intent is read. The screen that
 * intent names is built visible, its texts are printed and its window is drawn to a PNG. The
 * server property is cleared and the server stopped even when a step throws.
 */
package com.obvarex.android.mytracks;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;

/**
 * Starts the app as its host does (README "Start"): MyApplication, the launcher activity, the permission answer, the
 * screen the launcher forwards to; prints the texts that screen shows and saves it as target/start-screen.png.
 * Not a test (its name is outside surefire's patterns): run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, and its url reaches ServerClient through the
        // system property.
        AppServer server = AppServer.start(0);
        System.setProperty(ServerClient.SERVER_PROPERTY, server.url());
        try {
            // The launch intent comes from the manifest, so the launcher class is not named here.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity launcher = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            ShadowActivity shadow = Shadows.shadowOf(launcher);
            Intent next = shadow.getNextStartedActivity();
            if (next == null) { // the launcher asks for permissions: the user taps its button and allows them
                print(launcher.getWindow().getDecorView(), "");
                launcher.findViewById(R.id.btn_allow).performClick();
                // Grants exactly the permissions that the button asked for. The request is then
                // answered with the same code and PERMISSION_GRANTED for each one, as after the
                // user allows them.
                String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                int[] granted = new int[asked.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                launcher.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked, granted);
                next = shadow.getNextStartedActivity();
            }
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
            // Idling runs the work posted while the screen was set up, so the printed texts and
            // the picture include it.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            View decor = main.getWindow().getDecorView();
            System.out.println("== " + main.getClass().getSimpleName() + ", the screen shows:");
            print(decor, "");
            // NATIVE graphics mode makes draw render real pixels. The qualifiers give 411 by 820
            // dp at xhdpi, a density of 2, so the window comes to about 822 by 1640 pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, one level up and into target.
            File png = new File("../target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getCanonicalPath());
        } finally {
            System.clearProperty(ServerClient.SERVER_PROPERTY);
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with everything inside it.
        if (!view.isShown()) return;
        // Text takes priority over a content description. A view with neither prints nothing, but
        // its children are still visited at the same indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
