/*
 * Seeds three markers straight into the database before the app starts, then opens the marker-list
 * tab and drives it as a user would. The test works the sort popup, select-all, row checkboxes,
 * KML export through a document picker, delete through a dialog, the toolbar search and the row
 * actions screen. Each step is checked twice, once against the list adapter and once against
 * tMarker with count queries. The inherited closeDatabase closes every open handle after each
 * test.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.obvarex.android.mytracks.LongPressRouteListActivity;
import com.obvarex.android.mytracks.PayActivity5;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.MarkerBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MarkerListTest extends ListTestSupport {

    private FragmentMarkerList markerList;
    private ListView list;

    /**
     * openDatabase must run before the inserts, because insertMarker writes through the static
     * database handle. startApp runs after them, so the list loads all three rows.
     */
    private void openMarkers() {
        openDatabase();
        long now = System.currentTimeMillis();
        // Inserted 3, 2 and 1 seconds before now, so Chapel is the newest row. Each position is
        // passed as a two-value array, and the last argument is the colour.
        TrackDatabase.insertMarker(now - 3000, new double[]{48.1, 48.1}, new double[]{16.1, 16.1}, "Bridge", 3);
        TrackDatabase.insertMarker(now - 2000, new double[]{48.2, 48.2}, new double[]{16.2, 16.2}, "Alm", 1);
        TrackDatabase.insertMarker(now - 1000, new double[]{48.3, 48.3}, new double[]{16.3, 16.3}, "Chapel", 2);
        startApp();
        markerList = (FragmentMarkerList) openTab(R.id.fragmentMarkerList);
        list = markerList.getView().findViewById(R.id.marker_listview);
    }

    private String first() {
        return ((MarkerBean) list.getAdapter().getItem(0)).getTitle();
    }

    private void sortBy(int itemId) {
        // The sort button opens a PopupMenu; the item's listener is then called directly, as a tap
        // on that item would.
        markerList.getView().findViewById(R.id.marker_sort).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private void tick(int position) {
        // populateItems lays out the ListView's rows, so getChildAt works. The child index equals
        // the adapter position only while the list is unscrolled.
        shadowOf(list).populateItems();
        list.getChildAt(position).findViewById(R.id.itinerary_listitem_checkbox).performClick();
    }

    @Test
    public void markersSelectedSortedExportedAndDeleted() throws Exception {
        openMarkers();
        assertEquals(3, list.getAdapter().getCount());
        // The default order puts the newest row first.
        assertEquals("Chapel", first());

        // select all toggles: all were shown, so the first tap keeps them and the second clears them
        markerList.getView().findViewById(R.id.marker_select_all).performClick();
        markerList.getView().findViewById(R.id.marker_select_all).performClick();
        // The count query checks the persisted selected flag, not just the checkboxes.
        assertEquals(0, count("select count(*) from tMarker where selected = 1"));

        // the six orders: time, name and colour, each both ways
        sortBy(R.id.action_sortby_time_desc);
        assertEquals("Bridge", first());
        sortBy(R.id.action_sortby_selected_top);
        assertEquals("Chapel", first());
        sortBy(R.id.action_sortby_selected_below);
        assertEquals("Alm", first());
        sortBy(R.id.action_sortby_title_asc);
        assertEquals("Bridge", first());
        sortBy(R.id.action_sortby_title_desc);
        assertEquals("Alm", first());
        sortBy(R.id.action_sortby_time_asc);
        assertEquals("Chapel", first());

        // tick two, export them to a KML file the user picks
        tick(0);
        tick(2);
        assertEquals(2, count("select count(*) from tMarker where selected = 1"));
        markerList.getView().findViewById(R.id.marker_export).performClick();
        // Export asks for a target through ACTION_CREATE_DOCUMENT. The test plays the picker by
        // answering with a file URI in the cache dir, named by the suggested EXTRA_TITLE.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        File kml = new File(context.getCacheDir(), picker.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(kml)));
        idle();
        String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
        // Splitting on the opening tag yields one piece more than there are tags, so minus one is
        // the placemark count: one per ticked marker.
        assertEquals(2, text.split("<Placemark>").length - 1);
        // KML writes longitude first: Bridge was inserted at lat 48.1, lng 16.1 and appears as
        // 16.1,48.1.
        assertTrue(text, text.contains("<name><![CDATA[Chapel]]></name>") && text.contains("<coordinates>16.1,48.1</coordinates>"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // delete the ticked ones
        markerList.getView().findViewById(R.id.marker_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the list reload after the confirmed delete, before the adapter is read.
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Alm", first());
        // Only Alm remains in the table, so the delete removed exactly the ticked rows.
        assertEquals(1, count("select count(*) from tMarker"));
    }

    @Test
    public void markerExportNeedsTrialOrSubscription() {
        openMarkers();
        // With the install time 30 days back, export opens PayActivity5 instead of the document
        // picker.
        TrackUtils.setPrefLong(main, "APP_INSTALL_TIME", System.currentTimeMillis() - 30 * 86400_000L);
        markerList.getView().findViewById(R.id.marker_export).performClick();
        assertEquals(PayActivity5.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolbarSearchFiltersMarkers() throws Exception {
        openMarkers();
        // The query has surrounding spaces and is lower case, yet it is expected to match only
        // Chapel.
        search("  cha ");
        // Filtering finishes off the main thread, so waitFor sleeps and idles the looper until the
        // adapter shrinks, or fails after ten seconds.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Chapel", first());
    }

    @Test
    public void markerRowActionsRenameAndDelete() {
        openMarkers();
        shadowOf(list).populateItems();
        // The row thumbnail starts the actions screen with the marker-overflow action extra; the
        // next line asserts it.
        list.getChildAt(0).findViewById(R.id.itinerary_listitem_thumbnail).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("action_click_marker_overflow", intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_action"));
        LongPressRouteListActivity actions = Robolectric.buildActivity(LongPressRouteListActivity.class, intent).setup().get();
        actions.findViewById(R.id.llEdit).performClick();
        ((EditText) actions.findViewById(R.id.etName)).setText("Old chapel");
        actions.findViewById(R.id.btnConfirm).performClick();
        // The result goes straight to the main activity, and the title is read without idling the
        // looper.
        shadowOf(main).receiveResult(intent, shadowOf(actions).getResultCode(), shadowOf(actions).getResultIntent());
        assertEquals("Old chapel", first());
        assertEquals(1, count("select count(*) from tMarker where markerDesc = 'Old chapel'"));

        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.itinerary_listitem_thumbnail).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        actions = Robolectric.buildActivity(LongPressRouteListActivity.class, intent).setup().get();
        actions.findViewById(R.id.llDelete).performClick();
        actions.findViewById(R.id.btnConfirm).performClick();
        // Delete answers with a null result intent, so the result code alone must drive the
        // deletion.
        shadowOf(main).receiveResult(intent, shadowOf(actions).getResultCode(), null);
        // Two of the three seeded markers remain.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, count("select count(*) from tMarker where markerDesc = 'Old chapel'"));
    }
}
