/*
 * Base class for the import tests. It resets and opens the static TrackDatabase connection, writes
 * fixture files into the app cache directory, reads single SQL values, and pumps the main looper
 * until a condition holds. openDatabase must run before the other helpers because it sets context
 * and db; closeDatabase undoes it. It also holds the GPX, KML and KMZ_DOC fixtures whose
 * coordinates and times the tests' expected numbers are derived from.
 */
package com.obvarex.android.mytracks.io;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obvarex.android.mytracks.DatabaseHelper;
import com.obvarex.android.mytracks.TrackDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Opens a fresh database for each test and makes the files the tests import. */
public abstract class IoTestSupport {
    /**
     * Set by openDatabase. Until then it is null, and writeFile cannot build its path.
     */
    protected Context context;
    protected TrackDatabase db;

    protected void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        // the static connection other tests may have left open
        TrackDatabase.openCount = 0;
        // The helper singleton and directory path are also cleared so the new TrackDatabase does
        // not reuse state from an earlier test.
        DatabaseHelper.instance = null;
        TrackDatabase.databaseDirPath = "";
        db = new TrackDatabase(context);
        db.openDatabase();
    }

    protected void closeDatabase() {
        // Calls closeDatabase for as long as openCount stays above zero, so that opens made by the
        // code under test are closed too.
        while (TrackDatabase.openCount > 0) {
            db.closeDatabase();
        }
        DatabaseHelper.instance = null;
        TrackDatabase.databaseDirPath = "";
    }

    protected File writeFile(String name, String text) throws IOException {
        return writeFile(name, text.getBytes(StandardCharsets.UTF_8));
    }

    protected File writeFile(String name, byte[] bytes) throws IOException {
        // Files go into the cache directory. FileOutputStream truncates an existing file of the
        // same name, so writing a name again replaces its content.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Returns column 0 of the first row as a long, which also lets tests read ids. An empty result
     * leaves the cursor on no row, and getLong then throws.
     */
    protected long count(String sql, String... args) {
        try (Cursor cursor = TrackDatabase.database.rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 20-second limit turns a condition that never holds into an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives worker threads time to finish. idle() then runs whatever they posted
            // to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A waypoint 30 s after the first track point, and two track segments holding three points
     * 0.001° of latitude apart and one minute apart each. Only the middle point has a speed.
     */
    static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
            + "<wpt lat=\"48.2001\" lon=\"16.3001\"><time>2024-05-01T08:00:30Z</time><name>Bridge</name><desc>old</desc></wpt>\n"
            + "<trk><name>Danube walk</name><desc>by the river</desc><trkseg>\n"
            + "<trkpt lat=\"48.2000\" lon=\"16.3000\"><ele>160.5</ele><time>2024-05-01T08:00:00Z</time></trkpt>\n"
            + "<trkpt lat=\"48.2010\" lon=\"16.3000\"><ele>161</ele><time>2024-05-01T08:01:00Z</time><extensions><speed>1.9</speed></extensions></trkpt>\n"
            + "</trkseg><trkseg>\n"
            + "<trkpt lat=\"48.2020\" lon=\"16.3000\"><ele>162</ele><time>2024-05-01T08:02:00Z</time></trkpt>\n"
            + "</trkseg></trk>\n"
            + "</gpx>\n";

    /**
     * A point placemark named Summit, plus a gx:Track with three times, three coordinates and a
     * speed array of 3, 4 and 5 m/s.
     */
    static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n"
            + "<Document><name>Hill ride</name>\n"
            + "<Placemark><name>Summit</name><TimeStamp><when>2024-06-02T10:05:00Z</when></TimeStamp>"
            + "<Point><coordinates>11.01,47.01,900</coordinates></Point></Placemark>\n"
            + "<Placemark><name>Hill ride</name><gx:MultiTrack><gx:Track>\n"
            + "<when>2024-06-02T10:00:00Z</when><when>2024-06-02T10:05:00Z</when><when>2024-06-02T10:10:00Z</when>\n"
            + "<gx:coord>11.00 47.00 800</gx:coord><gx:coord>11.01 47.01 900</gx:coord><gx:coord>11.02 47.02 850</gx:coord>\n"
            + "<ExtendedData><SchemaData schemaUrl=\"#schema\"><gx:SimpleArrayData name=\"speed\">"
            + "<gx:value>3.0</gx:value><gx:value>4.0</gx:value><gx:value>5.0</gx:value></gx:SimpleArrayData></SchemaData></ExtendedData>\n"
            + "</gx:Track></gx:MultiTrack></Placemark>\n"
            + "</Document></kml>\n";

    /**
     * A LineString of four coordinate tuples with no timestamps.
     */
    static final String KMZ_DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Lake loop</name>\n"
            + "<Placemark><name>Lake loop</name><LineString><coordinates>\n"
            + "9.00,46.00,300\n9.01,46.00,301\n9.01,46.01,302\n9.00,46.01,303\n"
            + "</coordinates></LineString></Placemark>\n"
            + "</Document></kml>\n";
}
