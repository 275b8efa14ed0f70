/*
 * Robolectric tests that drive GPX, KML and KMZ import and then check the rows written to
 * tImportedRoute, tImportedLocation and tImportedMarker. Files reach the importer in three ways:
 * through the pick screen, through ImportFromOutsideActivity intents, or by calling GpxImportTask
 * directly. Each test gets a fresh database from IoTestSupport in setUp and closes it in tearDown,
 * and uses that class's GPX, KML and KMZ_DOC fixtures. Screen-driven imports finish on other
 * threads and post back to the main looper, so the tests wait on log text or row counts. Direct
 * GpxImportTask calls report refusals by throwing SAXException to the caller.
 */
package com.obvarex.android.mytracks.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import gpx.GpxImportTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
public class ImportTest extends IoTestSupport {

    @Before
    public void setUp() {
        openDatabase();
    }

    @After
    public void tearDown() {
        closeDatabase();
    }

    /**
     * Builds a KMZ archive in memory with three entries: doc.kml holding KMZ_DOC, one image, and
     * an entry whose name climbs out of the images folder with "../..". The third entry lets the
     * first test check where extracted images may land.
     */
    private byte[] kmz() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream through try-with-resources writes the archive's central
        // directory before toByteArray is read. Without the close, the bytes would not form a
        // complete zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(KMZ_DOC.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("images/lake.jpg"));
            zip.write(new byte[]{1, 2, 3});
            zip.putNextEntry(new ZipEntry("images/../../evil.jpg"));
            zip.write(new byte[]{4});
        }
        return bytes.toByteArray();
    }

    /**
     * Simulates a multi-file pick. It taps button1, answers the GET_CONTENT request with ClipData,
     * and returns the whole log once it contains lastLine. The first Uri becomes the clip's raw
     * Uri and each further one an extra item, so three Uris give a clip of three items.
     */
    private String pick(ImportActivity activity, String lastLine, Uri... uris) throws Exception {
        activity.findViewById(R.id.button1).performClick();
        // Takes the intent the activity started for result. receiveResult needs this same intent
        // to route the answer to the matching request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("files", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        data.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        TextView log = activity.findViewById(R.id.textView2);
        // waitFor pumps the main looper and gives up after 20 seconds, so a missing last line
        // fails the test instead of hanging it.
        waitFor(() -> log.getText().toString().contains(lastLine));
        return log.getText().toString();
    }

    @Test
    public void gpxKmlAndKmzFilesPickedTogetherBecomeImportedRoutes() throws Exception {
        ActivityController<ImportActivity> controller = Robolectric.buildActivity(ImportActivity.class).setup();
        Uri gpx = Uri.fromFile(writeFile("walk.gpx", GPX));
        Uri kml = Uri.fromFile(writeFile("ride.kml", KML));
        Uri kmz = Uri.fromFile(writeFile("lake.kmz", kmz()));
        // The expected final log line is importOK formatted with 3, one for each picked file.
        pick(controller.get(), controller.get().getString(R.string.importOK, 3), gpx, kml, kmz);

        try (Cursor route = TrackDatabase.database.rawQuery(
                "select _id, routeDesc, beginTime, endTime, duration, distance, maxSpeed, averageSpeed from tImportedRoute where routeName = ?",
                new String[]{"Danube walk"})) {
            assertTrue(route.moveToFirst());
            assertEquals("by the river", route.getString(1));
            long begin = route.getLong(2);
            // The track points run from 08:00:00 to 08:02:00, which is 120000 ms. The two trkseg
            // elements end up in one route.
            assertEquals(120000L, route.getLong(3) - begin);
            assertEquals(120000L, route.getLong(4));
            // The three points lie 0.001° of latitude apart, about 111.2 m per step, so the route
            // is about 222.4 m long. The tolerance is 1 m.
            assertEquals(222.4, route.getFloat(5), 1.0);
            // Only the middle point has a speed extension, 1.9 m/s. maxSpeed holds it in km/h: 1.9
            // × 3.6 = 6.84.
            assertEquals(1.9 * 3.6, route.getFloat(6), 0.01);
            // Average speed in km/h is metres × 3600 / milliseconds: 222.4 × 3600 / 120000 ≈ 6.67.
            assertEquals(222.4 * 3600 / 120000, route.getFloat(7), 0.05);
            String rid = route.getString(0);
            assertEquals(3, count("select count(*) from tImportedLocation where rid = ?", rid));
            // Unlike maxSpeed, the location's speed column keeps the raw 1.9 m/s. Its alt comes
            // from the ele value 161.
            assertEquals(1, count("select count(*) from tImportedLocation where rid = ? and alt = 161 and speed > 1.89 and speed < 1.91", rid));
            // The waypoint's name and desc are stored as "Bridge(old)". Its time, 08:00:30, is
            // 30000 ms after the route's begin.
            assertEquals(1, count("select count(*) from tImportedMarker where rid = ? and markerDesc = 'Bridge(old)' and makeTime = ?",
                    rid, String.valueOf(begin + 30000)));
        }
        // count returns the first column of the first row, so here it yields the route's _id
        // rather than a count.
        String rideId = String.valueOf(count("select _id from tImportedRoute where routeName = 'Hill ride'"));
        // The gx:Track speeds 3.0, 4.0 and 5.0 come from the SimpleArrayData named speed, so all
        // three points pass the >= 3 filter.
        assertEquals(3, count("select count(*) from tImportedLocation where rid = ? and speed >= 3", rideId));
        assertEquals(1, count("select count(*) from tImportedMarker where rid = ? and markerDesc = 'Summit'", rideId));
        String lakeId = String.valueOf(count("select _id from tImportedRoute where routeName = 'Lake loop'"));
        // The LineString has four coordinate tuples and no times, so the route gets four locations
        // and a duration of 0.
        assertEquals(4, count("select count(*) from tImportedLocation where rid = ?", lakeId));
        assertEquals(0, count("select duration from tImportedRoute where _id = ?", lakeId));
        // Images from a KMZ are expected in a MyTracks folder under the public Pictures directory.
        File photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyTracks");
        assertTrue(new File(photos, "lake.jpg").exists());
        // Checks that the "../.." entry did not create evil.jpg two folders above the photo
        // folder.
        assertTrue(!new File(photos.getParentFile().getParentFile(), "evil.jpg").exists());
    }

    @Test
    public void otherAppsHandFilesByViewSendAndSendMultiple() throws Exception {
        Uri gpx = Uri.fromFile(writeFile("walk.gpx", GPX));
        Uri kml = Uri.fromFile(writeFile("ride.kml", KML));
        Intent view = new Intent(Intent.ACTION_VIEW, gpx);
        // A VIEW intent carries one file as its data Uri. setup() runs the activity, which starts
        // the import.
        ActivityController<ImportFromOutsideActivity> controller = Robolectric.buildActivity(ImportFromOutsideActivity.class, view).setup();
        waitFor(() -> count("select count(*) from tImportedRoute") == 1);

        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, kml);
        // For SEND, extractUrisFromIntent reads EXTRA_STREAM as a single Uri. Called this way it
        // only extracts and imports nothing.
        assertEquals(1, ImportFromOutsideActivity.extractUrisFromIntent(send).size());
        Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE);
        java.util.ArrayList<Uri> list = new java.util.ArrayList<>();
        // a file that can't be opened doesn't stop the ones after it
        list.add(Uri.fromFile(new File(context.getCacheDir(), "gone.gpx")));
        list.add(kml);
        multiple.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        // newIntent hands SEND_MULTIPLE to the running activity. gone.gpx was never written, so
        // only the ride adds a route.
        controller.newIntent(multiple);
        waitFor(() -> count("select count(*) from tImportedRoute") == 2);
        // Six locations: three from the walk plus three from the ride.
        assertEquals(6, count("select count(*) from tImportedLocation"));
    }

    @Test
    public void duplicateRouteIsRefusedAndItsRowsRemoved() throws Exception {
        // The task is given a Handler on the main looper, which it uses to post back to the main
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Uri gpx = Uri.fromFile(writeFile("walk.gpx", GPX));
        new GpxImportTask(context, db, gpx, handler).execute();
        try {
            // Importing the same file a second time must throw SAXException with the duplicate
            // message, not add a second route.
            new GpxImportTask(context, db, gpx, handler).execute();
            fail("the same route was imported twice");
        } catch (SAXException e) {
            assertEquals("Maybe the same route is existed.", e.getMessage());
        }
        // The refused import leaves only the first import's rows: 1 route, 3 locations and 1
        // marker, and no location row with rid -1.
        assertEquals(1, count("select count(*) from tImportedRoute"));
        assertEquals(3, count("select count(*) from tImportedLocation"));
        assertEquals(1, count("select count(*) from tImportedMarker"));
        assertEquals(0, count("select count(*) from tImportedLocation where rid = -1"));
    }

    @Test
    public void pointsWithoutTimeGetImportTimesAndNoSpeeds() throws Exception {
        // Route points (rte/rtept) with neither time nor speed.
        String gpx = "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\"><rte><name>Plan</name>"
                + "<rtept lat=\"1.0\" lon=\"2.0\"/><rtept lat=\"1.001\" lon=\"2.0\"/></rte></gpx>";
        // Captured before the import, so the check below can require beginTime to be an
        // import-time value.
        long before = System.currentTimeMillis();
        new GpxImportTask(context, db, Uri.fromFile(writeFile("plan.gpx", gpx)), new Handler(Looper.getMainLooper())).execute();
        assertEquals(1, count("select count(*) from tImportedRoute where routeName = 'Plan' and duration = 0 and maxSpeed = 0 and beginTime >= ?",
                String.valueOf(before)));
        // The query returns end minus begin. The two timeless points get times 1 ms apart, so the
        // single result is 1.
        assertEquals(1, count("select endTime - beginTime from tImportedRoute"));

        // A set ROUTE_BEGIN_TIME preference counts as a recording in progress. The name is changed
        // to Plan2 so the refusal cannot come from the duplicate check.
        TrackUtils.setPrefLong(context, "ROUTE_BEGIN_TIME", System.currentTimeMillis());
        try {
            new GpxImportTask(context, db, Uri.fromFile(writeFile("plan2.gpx", gpx.replace("Plan", "Plan2"))),
                    new Handler(Looper.getMainLooper())).execute();
            fail("imported during a recording");
        } catch (SAXException e) {
            assertTrue(e.getMessage().contains("during recording"));
        }
    }

    @Test
    public void emptyFileAndUnknownExtensionImportNothing() throws Exception {
        ActivityController<ImportActivity> controller = Robolectric.buildActivity(ImportActivity.class).setup();
        ImportActivity activity = controller.get();
        // A zero-byte .gpx and a .txt file: the first is expected to log "Exception1.", the second
        // unsupportError, and the run to end with importError.
        Uri empty = Uri.fromFile(writeFile("empty.gpx", new byte[0]));
        Uri text = Uri.fromFile(writeFile("notes.txt", "hello"));
        String log = pick(activity, activity.getString(R.string.importError), empty, text);
        assertTrue(log, log.contains(activity.getString(R.string.unsupportError)));
        assertTrue(log, log.contains("Exception1."));
        assertTrue(log, log.contains(activity.getString(R.string.importError)));
        assertEquals(0, count("select count(*) from tImportedRoute"));
    }

    @Test
    public void pickingIsRefusedWhileRecording() {
        // The recording preference is set before the activity is built, so the tap must start no
        // picker and only show notSavedPrompt.
        TrackUtils.setPrefLong(context, "ROUTE_BEGIN_TIME", System.currentTimeMillis());
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        activity.findViewById(R.id.button1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.notSavedPrompt), ((TextView) activity.findViewById(R.id.textView3)).getText().toString());
    }
}
