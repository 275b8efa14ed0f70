/*
 * Drives the route-following dialog on an imported route's screen through two passes, checking the
 * route's selected flag and the stored preferences after each OK. The first pass turns following
 * on with a buffer and an alarm value. The second pass reopens the dialog on the same screen, sees
 * the stored values, and turns following off.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The route-following dialog from an imported route's menu: its checkbox, fields and OK reach the screen. */
@RunWith(RobolectricTestRunner.class)
public class FollowSettingsDialogFragmentTest {

    /**
     * The looper is idled so that the fragment shown by the menu click is committed before it is
     * looked up by its tag, "EditRouteFollowing".
     */
    private static AlertDialog openDialog(ImportedRouteDetailActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_importedroute_following);
        shadowOf(Looper.getMainLooper()).idle();
        FollowSettingsDialogFragment follow = (FollowSettingsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EditRouteFollowing");
        return (AlertDialog) follow.getDialog();
    }

    /**
     * Reads the selected flag from the first imported route row; openImportedRoute inserts a
     * single route.
     */
    private static int selected() {
        try (Cursor c = TrackDatabase.database.rawQuery("select selected from tImportedRoute", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void followAnImportedRouteThenStopFollowingIt() {
        // The app was installed one day ago.
        ImportedRouteDetailActivity activity = ImportedRouteTestSupport.openImportedRoute(1).get();
        Context context = activity;
        AlertDialog dialog = openDialog(activity);
        CheckBox follow = dialog.findViewById(R.id.checkbox_follow_route);
        View table = dialog.findViewById(R.id.TableLayout_follow_route);
        // Before following is switched on, the checkbox is clear and the fields' table is hidden;
        // clicking the checkbox shows the table.
        assertFalse(follow.isChecked());
        assertEquals(View.GONE, table.getVisibility());
        follow.performClick();
        assertEquals(View.VISIBLE, table.getVisibility());
        ((EditText) dialog.findViewById(R.id.et1_route_follow)).setText("60");
        ((EditText) dialog.findViewById(R.id.et2_route_follow)).setText("300");
        // OK is clicked and the looper is idled so the dialog's writes are done before they are
        // read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Following sets selected to 1 and stores type 2, with the buffer (60) and the alarm (300)
        // taken from the two fields.
        assertEquals(1, selected());
        assertEquals(2, TrackUtils.getPrefInt(context, "pref_route_following_type", -1));
        assertEquals(60, TrackUtils.getPrefInt(context, "pref_route_following_buffer", -1));
        assertEquals(300, TrackUtils.getPrefInt(context, "pref_route_following_alarm", -1));

        // opened again it offers the stored settings; switched off, the route is no longer followed
        dialog = openDialog(activity);
        // The reopened dialog is a new instance, so its views are looked up again.
        follow = dialog.findViewById(R.id.checkbox_follow_route);
        assertTrue(follow.isChecked());
        assertEquals("60", ((EditText) dialog.findViewById(R.id.et1_route_follow)).getText().toString());
        assertEquals("300", ((EditText) dialog.findViewById(R.id.et2_route_follow)).getText().toString());
        follow.performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.TableLayout_follow_route).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the checkbox cleared, OK sets selected back to 0.
        assertEquals(0, selected());
    }
}
