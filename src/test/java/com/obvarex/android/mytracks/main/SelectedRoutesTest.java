/*
 * Robolectric tests for ticking routes in the My routes list and sending them through
 * ExportAndDeleteSelectedRoutesActivity. The helpers come from ListTestSupport: the database, the
 * started app, tab switching, idling, waitFor and SQL counts. openMyRoutes seeds three routes,
 * opens the track tab and keeps the MyRouteListFragment in mine. deleteTicked then drives Export,
 * builds the choice screen from the captured intent, picks delete and feeds that screen's result
 * back to the main activity. The tests cover the subscription gate on delete, GPX export into a
 * folder chosen through the document tree picker, and deleting from the grouped folder view.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obvarex.android.mytracks.PayActivity5;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelectedRoutesTest extends ListTestSupport {

    /**
     * Set by openMyRoutes, so every helper and assertion that reads it needs openMyRoutes to run
     * first.
     */
    private MyRouteListFragment mine;

    private ListView openMyRoutes() {
        // Seeds three routes with different begin and end times. Morning walk runs from 2 h to 1 h
        // ago, Evening ride from 1 h to 10 min ago, and Night run from 500 s to 100 s ago. The
        // assertions below expect list rows 0 and 1 to be Night run and Evening ride, which leaves
        // Morning walk.
        openDatabase();
        long now = System.currentTimeMillis();
        insertRoute("Morning walk", 10, now - 7200_000L, now - 3600_000L, 0);
        insertRoute("Evening ride", 11, now - 3600_000L, now - 600_000L, 2);
        insertRoute("Night run", 12, now - 500_000L, now - 100_000L, 0);
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        // Runs up to one second of main looper tasks so the tab's child fragments attach and the
        // list loads.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Takes the first child fragment as the route list; the cast throws if another fragment
        // comes first.
        mine = (MyRouteListFragment) tracks.getChildFragmentManager().getFragments().get(0);
        return mine.getView().findViewById(R.id.route_list);
    }

    /** Ticks rows, taps Export, chooses "delete" on the export/delete screen and hands its answer back. */
    private void deleteTicked() {
        View export = mine.getView().findViewById(R.id.btnExport);
        // Export is expected to be visible because rows are ticked before this helper is called.
        assertEquals(View.VISIBLE, export.getVisibility());
        export.performClick();
        // getNextStartedActivity takes the intent off the recorded queue, so a later call sees the
        // activity started after this one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Every caller ticks exactly two routes.
        assertEquals(2, intent.getIntExtra("com.obvarex.android.mytracks.numberOfSelectedRoutes", 0));
        ExportAndDeleteSelectedRoutesActivity choice =
                Robolectric.buildActivity(ExportAndDeleteSelectedRoutesActivity.class, intent).setup().get();
        choice.findViewById(R.id.delete_mode).performClick();
        choice.findViewById(R.id.submit_sync).performClick();
        ShadowActivity answer = shadowOf(choice);
        // Hands the choice screen's result code and data back to the main activity under the
        // original intent, as a real activity result would.
        shadowOf(main).receiveResult(intent, answer.getResultCode(), answer.getResultIntent());
        // Lets the deletion, and any screen the result starts, run before the caller checks.
        idle();
    }

    @Test
    public void tickedRoutesDeletedOnlyWithSubscription() {
        ListView list = openMyRoutes();
        list.getChildAt(0).findViewById(R.id.routeCheckBox).performClick();
        list.getChildAt(1).findViewById(R.id.routeCheckBox).performClick();
        assertEquals(2, TrackDatabase.getSelectedRouteCount());

        // No subscription deadline has been set yet, so this first delete only leads to the
        // subscribe screen.
        deleteTicked();
        // after 2025-10-01 deleting the ticked routes asks for a subscription
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity5.class.getName(), next.getComponent().getClassName());
        // All three routes are still listed, so nothing was deleted.
        assertEquals(3, list.getAdapter().getCount());

        // Sets the yearly subscription deadline one day (86,400,000 ms) ahead so the second delete
        // goes through.
        TrackUtils.setPrefLong(main, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", System.currentTimeMillis() + 86400_000L);
        deleteTicked();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, TrackDatabase.getSelectedRouteCount());
        // Morning walk, the first route inserted, survives with id "1", and the selection is
        // cleared.
        assertNotNull(TrackDatabase.getRouteById("1"));
    }

    @Test
    public void tickedRoutesExportedIntoPickedFolder() throws Exception {
        ListView list = openMyRoutes();
        long now = System.currentTimeMillis();
        // Saves three fixes at latitudes 48.2, 48.201 and 48.202, taken 400 s, 340 s and 280 s
        // ago. All three fall inside Night run's span (500 s to 100 s ago), so only that route has
        // track points.
        for (int i = 0; i < 3; i++) {
            Location location = new Location("gps");
            location.setLatitude(48.2 + i * 0.001);
            location.setLongitude(16.3);
            location.setTime(now - 400_000L + i * 60_000L);
            TrackDatabase.savePosition(location, location);
        }
        list.getChildAt(0).findViewById(R.id.routeCheckBox).performClick();
        list.getChildAt(1).findViewById(R.id.routeCheckBox).performClick();
        // The export path also needs an active subscription, so the deadline is set one day ahead
        // before tapping Export.
        TrackUtils.setPrefLong(main, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", now + 86400_000L);

        mine.getView().findViewById(R.id.btnExport).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ExportAndDeleteSelectedRoutesActivity choice =
                Robolectric.buildActivity(ExportAndDeleteSelectedRoutesActivity.class, intent).setup().get();
        // Chooses export rather than delete, GPX as the only format, and the phone as the target.
        choice.findViewById(R.id.export_mode).performClick();
        choice.findViewById(R.id.export_only_gpx).performClick();
        choice.findViewById(R.id.export_to_phone).performClick();
        choice.findViewById(R.id.submit_sync).performClick();
        shadowOf(main).receiveResult(intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        idle();

        // the folder picker opens, and the folder it answers gets one GPX file per ticked route
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // A fresh folder in the cache dir acts as the picked folder; the Uri served for it becomes
        // the picker's answer.
        File folder = new File(context.getCacheDir(), "picked");
        folder.mkdirs();
        Uri tree = FolderDocumentsProvider.serve(folder);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // Waits until both files exist and the list loader has stopped, so the reads below do not
        // race the writer.
        waitFor(() -> folder.list().length == 2 && !mine.listLoader.running);
        String[] names = folder.list();
        // Sorting by name puts Evening ride first and Night run second.
        Arrays.sort(names);
        assertTrue(names[0], names[0].startsWith("Evening ride_") && names[0].endsWith(".gpx"));
        String gpx = new String(Files.readAllBytes(new File(folder, names[1]).toPath()), StandardCharsets.UTF_8);
        // names[1] is Night run's file, the only route with saved positions, so it must contain
        // track points.
        assertTrue(gpx, gpx.contains("<trkpt"));
    }

    @Test
    public void routesTickedInFoldersDeleted() {
        ListView list = openMyRoutes();
        // Makes the subscription active so the delete below is not sent to the subscribe screen.
        TrackUtils.setPrefLong(main, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", System.currentTimeMillis() + 86400_000L);
        ((CheckBox) mine.getView().findViewById(R.id.cbxShowInFolder)).setChecked(true);
        ShadowLooper.idleMainLooper();
        ExpandableListView folders = mine.getView().findViewById(R.id.expandableRoute);
        ExpandableListAdapter byType = folders.getExpandableListAdapter();
        // The three seeded routes fall into three groups.
        assertEquals(3, byType.getGroupCount());
        // Child views are built straight from the adapter rather than from laid-out rows. The
        // first child of group 0 and of group 2 is ticked.
        byType.getChildView(0, 0, true, null, folders).findViewById(R.id.route_item_checkbox).performClick();
        byType.getChildView(2, 0, true, null, folders).findViewById(R.id.route_item_checkbox).performClick();
        deleteTicked();
        // Both ticked routes are gone, taking their groups with them; one group and one route row
        // remain.
        assertEquals(1, byType.getGroupCount());
        assertEquals(1, count("select count(*) from tRoute"));
    }
}
