/*
 * Tests the imported-routes page, the pager item at index 1 of the Tracks tab, using GPX files
 * written to the cache folder and run through GpxImportTask. Each import makes one two-point track
 * and one waypoint. A test imports one or more files, opens the page, and acts on its lists
 * through clicks, long-press actions and confirmation dialogs, checking adapter counts and
 * database rows. The tests cover opening and exporting a route, deleting single and selected
 * routes, folders per import, select all inside and after the trial, ticking and deleting markers,
 * and importing from the list's import screen followed by a search. The static importGpx takes its
 * own Context, so it can be called from other test classes.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.obvarex.android.mytracks.ImportedRouteDetailActivity;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.PayActivity5;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.io.ImportActivity;

import gpx.GpxImportTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImportedRouteListTest extends ListTestSupport {

    private void importGpx(String name, String day) throws Exception {
        // Uses the context provided by ListTestSupport.
        importGpx(context, name, day);
    }

    /** Imports a small GPX route with one waypoint through the app's GPX import. */
    static void importGpx(android.content.Context context, String name, String day) throws Exception {
        // The name becomes the track name and, with " spring" appended, the waypoint name; day
        // fills every time stamp. The two track points lie 0.001 degrees of latitude and one
        // minute apart.
        String gpx = "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"48.2001\" lon=\"16.3001\"><time>" + day + "T08:00:30Z</time><name>" + name + " spring</name></wpt>"
                + "<trk><name>" + name + "</name><trkseg>"
                + "<trkpt lat=\"48.2000\" lon=\"16.3000\"><time>" + day + "T08:00:00Z</time></trkpt>"
                + "<trkpt lat=\"48.2010\" lon=\"16.3000\"><time>" + day + "T08:01:00Z</time></trkpt>"
                + "</trkseg></trk></gpx>";
        // The file is named after the route, so importing the same name again overwrites the
        // earlier file.
        File file = new File(context.getCacheDir(), name + ".gpx");
        // try-with-resources closes the file before the import reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(gpx.getBytes(StandardCharsets.UTF_8));
        }
        // The import task is given a fresh TrackDatabase on the same context and a Handler on the
        // main looper.
        new GpxImportTask(context, new TrackDatabase(context), Uri.fromFile(file), new Handler(Looper.getMainLooper())).execute();
    }

    private ImportedRouteListFragment openImported() {
        startApp();
        Fragment tracks = openTab(R.id.fragmentTrackList);
        ((ViewPager2) tracks.getView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Fragment page : tracks.getChildFragmentManager().getFragments()) {
            if (page instanceof ImportedRouteListFragment) return (ImportedRouteListFragment) page;
        }
        // Fails the test when no child page has the imported-route type.
        throw new AssertionError("no imported-route page");
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void importedRoutesOpenedFolderedSelectedAndDeleted() throws Exception {
        openDatabase();
        importGpx("Lake", "2024-05-01");
        importGpx("Ridge", "2024-06-01");
        ImportedRouteListFragment imported = openImported();
        ListView list = imported.getView().findViewById(R.id.lvImportedRouteList);
        assertEquals(2, list.getAdapter().getCount());

        // tap opens the imported route's detail
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ImportedRouteDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Row 0 is Ridge, the route imported second with the later day.
        assertEquals("Ridge", MyApplication.selectedRoute.getRouteName());

        // long-press opens the route's actions: "export" writes the picked file, "delete" removes the route
        longPressAction(list, 1, R.id.llOutput, R.id.rbPhone);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The picker's suggested title becomes a file in the cache folder, and that file's Uri is
        // returned as the picked document.
        File gpx = new File(context.getCacheDir(), picker.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        waitFor(() -> read(gpx).contains("</gpx>"));
        // Lake's second point has latitude 48.2010, so the export must contain a track point
        // starting with 48.201.
        assertTrue(read(gpx), read(gpx).contains("<trkpt lat=\"48.201"));
        // Deleting row 1 removes Lake and leaves only Ridge.
        longPressAction(list, 1, R.id.llDelete, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, count("select count(*) from tImportedRoute where routeName = 'Lake'"));
        // an import's folder is its second: import again in the next one
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(20);
        importGpx("Lake", "2024-05-01");
        imported.loadRouteList(false);
        // The list view is looked up again after the reload.
        list = imported.getView().findViewById(R.id.lvImportedRouteList);

        // folders by import
        imported.getView().findViewById(R.id.cb_filter).performClick();
        ExpandableListView folders = imported.getView().findViewById(R.id.lvImportedRouteList2);
        assertEquals(View.VISIBLE, folders.getVisibility());
        // Two folders: the one holding Ridge and the one for the new Lake import made a second
        // later.
        assertEquals(2, folders.getExpandableListAdapter().getGroupCount());
        // A second click switches back to the flat list.
        imported.getView().findViewById(R.id.cb_filter).performClick();

        // select all is open inside the trial, then delete the selected
        imported.getView().findViewById(R.id.imageViewSelectAll).performClick();
        // After select all, getImportedRoutes(true) returns both routes; after the confirmed
        // delete, getImportedRoutes(false) returns none.
        assertEquals(2, TrackDatabase.getImportedRoutes(true).size());
        imported.getView().findViewById(R.id.imageViewDelete).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, TrackDatabase.getImportedRoutes(false).size());

        // after the trial select all asks for a subscription
        importGpx("Moor", "2024-07-01");
        imported.loadRouteList(false);
        // An install time 30 days back puts the app past the trial.
        TrackUtils.setPrefLong(main, "APP_INSTALL_TIME", System.currentTimeMillis() - 30 * 86400_000L);
        imported.getView().findViewById(R.id.imageViewSelectAll).performClick();
        assertEquals(PayActivity5.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After the trial, select all opens the pay screen instead and selects nothing.
        assertEquals(0, TrackDatabase.getImportedRoutes(true).size());
    }

    @Test
    public void importedMarkerTickedAndDeleted() throws Exception {
        openDatabase();
        importGpx("Lake", "2024-05-01");
        ImportedRouteListFragment imported = openImported();
        // Switches the page to its marker list.
        imported.getView().findViewById(R.id.textViewMarkers).performClick();
        ListView markers = imported.getView().findViewById(R.id.lvImportedMarkerList);
        assertEquals(View.VISIBLE, markers.getVisibility());
        // The single GPX waypoint gives one marker.
        assertEquals(1, markers.getAdapter().getCount());
        shadowOf(markers).populateItems();
        markers.getChildAt(0).findViewById(R.id.itinerary_listitem_checkbox).performClick();
        assertEquals(1, count("select count(*) from tImportedMarker where selected = 1"));
        imported.getView().findViewById(R.id.imageViewDelete).performClick();
        confirm();
        // The confirmed delete removes the marker's row from the database and empties the adapter.
        assertEquals(0, count("select count(*) from tImportedMarker"));
        assertEquals(0, markers.getAdapter().getCount());
    }

    @Test
    public void importedFromTheListThenSearched() throws Exception {
        openDatabase();
        importGpx("Lake", "2024-05-01");
        ImportedRouteListFragment imported = openImported();
        ListView list = imported.getView().findViewById(R.id.lvImportedRouteList);
        assertEquals(1, list.getAdapter().getCount());

        // the import button opens the import screen; coming back from it by its Up arrow shows what it imported
        imported.getView().findViewById(R.id.fabProgressOrImport).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds the import screen from the started intent; setup takes it through create to
        // resume.
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        // The second route is imported while the import screen is open.
        importGpx("Ridge", "2024-06-01");
        android.view.ViewGroup bar = importer.findViewById(R.id.my_toolbar);
        // The Up arrow is reached by clicking the toolbar's ImageButton children instead of
        // finding it by id.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        }
        // Hands the import screen's own result code back to the main activity along with the
        // intent that started it.
        shadowOf(main).receiveResult(intent, shadowOf(importer).getResultCode(), null);
        idle();
        // On return the list shows both imports.
        assertEquals(2, list.getAdapter().getCount());

        search("lak");
        // "lak" matches only the route named Lake.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Lake", ((com.obvarex.android.mytracks.bean.MyRouteBean) list.getAdapter().getItem(0)).getRouteName());
    }
}
