/*
 * Robolectric tests of the route edit dialog, opened from the imported-route detail screen and
 * from a shared route's photo screen. Each test stores a route, opens the track-list tab, selects
 * a ViewPager2 page, and finds the list fragment by type. It then clicks the first row, builds the
 * detail activity from the intent that was started, and opens the dialog through its menu item. It
 * fills the dialog's views, confirms, and checks the stored row with count.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.obvarex.android.mytracks.ImportedRouteDetailActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RoutePhotoActivity3;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.SharedRouteBean;
import com.obvarex.android.mytracks.colorpicker.ColorPickerActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EditRouteDialogTest extends ListTestSupport {

    @Test
    public void importedRouteRenamedRecolouredWidenedAndRetyped() throws Exception {
        openDatabase();
        // Stores a GPX route named Lake through the imported-route list test's helper before the
        // app starts, so the list shows it.
        new ImportedRouteListTest().importGpx(context, "Lake", "2024-05-01");
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ((ViewPager2) tracks.getView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = null;
        // Pager pages are found by their fragment type, because the pager gives them no tag to
        // look up.
        for (Fragment page : tracks.getChildFragmentManager().getFragments()) {
            if (page instanceof ImportedRouteListFragment) list = page.getView().findViewById(R.id.lvImportedRouteList);
        }
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The detail screen is built from the intent the row click started, so it opens on that
        // route.
        ImportedRouteDetailActivity detail = Robolectric.buildActivity(ImportedRouteDetailActivity.class, opened).setup().get();
        idle();

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_importedroute_editroute));
        idle();
        EditSharedRouteDialog dialog = (EditSharedRouteDialog) detail.getSupportFragmentManager().findFragmentByTag("EditImportedRoute");
        ((EditText) dialog.dialogView.findViewById(R.id.et_route_edit_name)).setText("Lake shore");
        ((EditText) dialog.dialogView.findViewById(R.id.et_route_edit_width)).setText("12");
        ((Spinner) dialog.dialogView.findViewById(R.id.sp_route_edit_icon)).setSelection(2);
        // Idling lets the spinner's selection listener run before the colour is set.
        ShadowLooper.idleMainLooper();

        // the colour field opens the colour picker, whose answer paints the swatch
        dialog.colorInput.performClick();
        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals(ColorPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The colour picker answers with 0xFF00AA00 in the route colour extra, and the dialog
        // keeps it in its color field.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("com.obvarex.android.mytracks.intentExtraName_routeColor", 0xFF00AA00));
        assertEquals(0xFF00AA00, dialog.color);

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A single query checks all four edits together: name, width 12, type 12 and the picked
        // colour.
        assertEquals(1, count("select count(*) from tImportedRoute where routeName = 'Lake shore' and width = 12 and routeType = 12 and color = "
                + 0xFF00AA00));
    }

    @Test
    public void sharedRouteRenamedWithoutTypeChoiceBlankNameRefusedWideLineDefaulted() {
        openDatabase();
        SharedRouteBean route = new SharedRouteBean();
        route.setSrid(41L);
        route.setSgid(0L);
        route.setAid("other-device");
        route.setMyName("Ann");
        route.setRouteName("Coast path");
        route.setRouteDesc("");
        route.setRouteType(10);
        route.setShareTime(System.currentTimeMillis());
        // A shared route from another device is written to tInAppShareRoute before the app starts.
        TrackDatabase.saveGroupRouteInfo(route);
        // Turned on before startApp, after which the test expects the shared route list on pager
        // page 3.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_global_tracks_allowed", true).commit();
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ((ViewPager2) tracks.getView().findViewById(R.id.viewPager)).setCurrentItem(3, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = null;
        for (Fragment page : tracks.getChildFragmentManager().getFragments()) {
            if (page instanceof SharedRouteFragment) list = page.getView().findViewById(R.id.list);
        }
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        RoutePhotoActivity3 detail = Robolectric.buildActivity(RoutePhotoActivity3.class, opened).setup().get();
        idle();

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_photoroute_edit));
        idle();
        EditSharedRouteDialog dialog = (EditSharedRouteDialog) detail.getSupportFragmentManager().findFragmentByTag("EditSharedRoute");
        // Shared routes get no type choice: the icon row is hidden.
        assertEquals(View.GONE, dialog.dialogView.findViewById(R.id.layout_icon).getVisibility());
        // a blank name is refused
        ((EditText) dialog.dialogView.findViewById(R.id.et_route_edit_name)).setText("  ");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A name of only spaces is refused, and the stored name stays "Coast path".
        assertEquals(1, count("select count(*) from tInAppShareRoute where routeName = 'Coast path'"));

        // a width over 40 falls back to the default line (0)
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_photoroute_edit));
        idle();
        // The dialog is looked up again because the menu item opened a new one.
        dialog = (EditSharedRouteDialog) detail.getSupportFragmentManager().findFragmentByTag("EditSharedRoute");
        ((EditText) dialog.dialogView.findViewById(R.id.et_route_edit_name)).setText("Coast path east");
        ((EditText) dialog.dialogView.findViewById(R.id.et_route_edit_width)).setText("55");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A width of 55 is stored as 0, with the new name saved alongside it.
        assertEquals(1, count("select count(*) from tInAppShareRoute where routeName = 'Coast path east' and width = 0"));
    }
}
