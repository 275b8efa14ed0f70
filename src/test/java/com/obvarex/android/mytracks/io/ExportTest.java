/*
 * Exports one recorded route to GPX, KML, KMZ and CSV through ExportHelper and reads each result
 * back. GPX is imported with GpxImportTask and KML/KMZ with KmlReader, into the imported-route
 * tables. Setup stores a route of four positions a minute apart with rising altitude, a pause
 * between the second and third, and a marker at the second. Export runs on the calling thread
 * through Runnable::run, so the file, messages and completion count are final as soon as
 * exportRoute returns. Further tests cover a KMZ target that cannot be opened or written, and an
 * imported route exported on its own.
 */
package com.obvarex.android.mytracks.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obvarex.android.mytracks.StatusCallback;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import app.misc.KmlReader;
import export.ExportHelper;
import gpx.GpxImportTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportTest extends IoTestSupport {
    static final long T0 = 1714550400000L; // 2024-05-01T08:00:00Z

    /**
     * Messages and onComplete calls are collected here; each export is expected to call onComplete
     * exactly once, on success or failure.
     */
    final List<String> messages = new ArrayList<>();
    int completed;
    final StatusCallback listener = new StatusCallback() {
        @Override
        public void onMessage(String text) {
            messages.add(text);
        }

        @Override
        public void onComplete() {
            completed++;
        }
    };

    @Before
    public void setUp() {
        openDatabase();
        // The name holds an ampersand and the description angle brackets, so each format's
        // escaping is exercised: CDATA in GPX, quoting in CSV.
        TrackDatabase.execSQL("insert into tRoute (routeName, routeDesc, routeType, beginTime, endTime, duration, distance, averageSpeed, maxSpeed)"
                + " values ('Walk & talk', 'two <friends>', 1, " + T0 + ", " + (T0 + 180000) + ", 180000, 333, 6.7, 9)");
        for (int i = 0; i < 4; i++) {
            // Position i lies 0.001 degrees further north, 1 m higher and 60000 ms later than the
            // one before. The points run from 48.2 at 160 m to 48.203 at 163 m over three minutes.
            TrackDatabase.execSQL("insert into tPosition (lat, lng, lat1, lng1, alt, speed, bearing, accuracy, positionTime) values ("
                    + (48.2 + i * 0.001) + ", 16.3, " + (48.2 + i * 0.001) + ", 16.3, " + (160 + i) + ", 1.5, 0, 5, " + (T0 + i * 60000) + ")");
        }
        // The pause, 70 s to 110 s after the start, falls between the second point (60 s) and the
        // third (120 s).
        TrackDatabase.execSQL("insert into tRoutePause (routeId, fromTime, toTime) values (1, " + (T0 + 70000) + ", " + (T0 + 110000) + ")");
        // The marker sits at the second position's place and time.
        TrackDatabase.execSQL("insert into tMarker (lat0, lng0, lat1, lng1, markerDesc, makeTime) values (48.201, 16.3, 48.201, 16.3, 'Kiosk', "
                + (T0 + 60000) + ")");
    }

    @After
    public void tearDown() {
        closeDatabase();
    }

    private String export(MyRouteBean route, String type, int mode, File file) throws Exception {
        // The file is read right after the call; this relies on the direct executor having
        // finished the export.
        ExportHelper.exportRoute(context, Runnable::run, db, route, type, mode, Uri.fromFile(file), file.getName(), listener);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void assertImportedBack(String routeName) {
        // The imported route's _id is read through count and turned back into a string for the
        // queries below. Each of the four points must match by time and by latitude within
        // 0.00001, and there must be no fifth.
        String rid = String.valueOf(count("select _id from tImportedRoute where routeName = ?", routeName));
        for (int i = 0; i < 4; i++) {
            assertEquals(1, count("select count(*) from tImportedLocation where rid = ? and abs(lat - ?) < 0.00001 and positionTime = ?",
                    rid, String.valueOf(48.2 + i * 0.001), String.valueOf(T0 + i * 60000)));
        }
        assertEquals(4, count("select count(*) from tImportedLocation where rid = ?", rid));
        // KML keeps the marker's name and its (empty) description as "Kiosk()"
        assertEquals(1, count("select count(*) from tImportedMarker where rid = ? and markerDesc like 'Kiosk%' and makeTime = ?",
                rid, String.valueOf(T0 + 60000)));
    }

    // the same route imported again would be refused as a duplicate: the earlier import goes first
    private void reimport(File file, String type, Handler handler) throws Exception {
        TrackDatabase.execSQL("delete from tImportedLocation");
        TrackDatabase.execSQL("delete from tImportedMarker");
        TrackDatabase.execSQL("delete from tImportedRoute");
        new KmlReader(context, db, Uri.fromFile(file), type, handler).parseFile();
        assertImportedBack("Walk & talk");
    }

    @Test
    public void myRouteExportsToEachTypeAndImportsBack() throws Exception {
        MyRouteBean route = TrackDatabase.getRouteById("1");
        Handler handler = new Handler(Looper.getMainLooper());

        File gpx = new File(context.getCacheDir(), "walk.gpx");
        String gpxText = export(route, "GPX", 1, gpx);
        assertTrue(gpxText, gpxText.contains("<name><![CDATA[Walk & talk]]></name>"));
        // Splitting on a tag gives one piece more than its occurrences, hence the minus one in
        // these counts.
        assertEquals(4, gpxText.split("<trkpt ").length - 1);
        // the pause between the second and third point splits the track
        assertEquals(2, gpxText.split("<trkseg>").length - 1);
        // The second point's altitude 161 is written as 161.0.
        assertTrue(gpxText.contains("<ele>161.0</ele>"));
        new GpxImportTask(context, db, Uri.fromFile(gpx), handler).execute();
        assertImportedBack("Walk & talk");

        File kml = new File(context.getCacheDir(), "walk.kml");
        assertEquals(4, export(route, "KML", 1, kml).split("<gx:coord>").length - 1);
        reimport(kml, "kml", handler);

        File kmz = new File(context.getCacheDir(), "walk.kmz");
        export(route, "KMZ", 1, kmz);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(kmz.toPath()))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("doc.kml", entry.getName());
            // readZipEntry reads the bytes of the current entry, here the only one, doc.kml.
            String doc = new String(KmlReader.readZipEntry(zip), StandardCharsets.UTF_8);
            // Four coordinates here too. In the summary below, 160 m rounds to 525 ft, 163 m to
            // 535 ft, and the 3 m gain to 10 ft (at 3.28084 ft per metre).
            assertEquals(4, doc.split("<gx:coord>").length - 1);
            // the summary gives this route's own altitudes (160 to 163 m, in feet here)
            assertTrue(doc, doc.contains("Max elevation: 535 ft\nMin elevation: 525 ft\nElevation gain: 10 ft"));
        }
        reimport(kmz, "kmz", handler);

        File csv = new File(context.getCacheDir(), "walk.csv");
        String[] lines = export(route, "CSV", 1, csv).split("\n");
        assertEquals("\"Walk & talk\",\"two <friends>\",1,2024-05-01T08:00:00.000Z,2024-05-01T08:03:00.000Z,180000,333.0,6.7,9.0", lines[1]);
        // lines[5] holds the second position, one minute in, at altitude 161.
        assertTrue(lines[5], lines[5].startsWith("2024-05-01T08:01:00.000Z,48.20") && lines[5].endsWith(",16.3,161.0,1.5,0.0,5.0"));
        // The file ends with the marker, its description quoted.
        assertTrue(lines[lines.length - 1].endsWith(",\"Kiosk\""));
        // Four exports give four completions; the CSV's message names its file, then Done.
        assertEquals(4, completed);
        assertTrue(messages.contains("walk.csv\nDone."));
    }

    @Test
    public void kmzToAFileThatCannotBeOpenedEndsTheExport() {
        // The missing directory is never created, so the file cannot be opened; the export still
        // completes once.
        File nowhere = new File(context.getCacheDir(), "missing/walk.kmz");
        ExportHelper.exportRoute(context, Runnable::run, db, TrackDatabase.getRouteById("1"), "KMZ", 1, Uri.fromFile(nowhere), nowhere.getName(), listener);
        assertEquals(1, completed);
    }

    @Test
    public void kmzThatCannotBeWrittenIsReportedAsFailed() {
        Uri uri = Uri.parse("content://media/walk.kmz");
        // Robolectric's content-resolver shadow hands out this stream for the Uri, and every write
        // throws, so the KMZ write fails.
        shadowOf(context.getContentResolver()).registerOutputStream(uri, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        ExportHelper.exportRoute(context, Runnable::run, db, TrackDatabase.getRouteById("1"), "KMZ", 1, uri, "walk.kmz", listener);
        // The last message reports the failure, and onComplete still runs exactly once.
        assertEquals("Export KMZ failed", messages.get(messages.size() - 1));
        assertEquals(1, completed);
    }

    @Test
    public void importedRouteExportsItsOwnPointsOnly() throws Exception {
        // An imported route is built from the GPX text, then exported with mode 2. The expected
        // three points, single segment, name and speed show it carries only its own points, not
        // the four recorded positions.
        new GpxImportTask(context, db, Uri.fromFile(writeFile("in.gpx", GPX)), new Handler(Looper.getMainLooper())).execute();
        // Taking get(0) assumes the route just imported is the only imported one, as setup adds
        // none.
        MyRouteBean imported = TrackDatabase.getImportedRoutes(false).get(0);
        File out = new File(context.getCacheDir(), "out.gpx");
        String text = export(imported, "GPX", 2, out);
        assertEquals(3, text.split("<trkpt ").length - 1);
        assertEquals(1, text.split("<trkseg>").length - 1);
        assertTrue(text.contains("<name><![CDATA[Bridge(old)]]></name>"));
        assertTrue(text.contains("<gpxtpx:speed>1.9</gpxtpx:speed>"));
    }
}
