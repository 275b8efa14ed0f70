/*
 * Imports KML and KMZ data into the imported-location, imported-marker and imported-route tables
 * by acting as its own SAX content handler. parseFile picks the path from fileType: plain KML is
 * parsed directly, while in KMZ every entry whose name ends in "kml" is buffered and parsed and
 * entries under images/ are copied to the public pictures folder. startElement resets per-element
 * state, characters collects text, and endElement turns that text into Location checks and SQL
 * inserts. Placemark and coordinates inserts are queued in pendingSql and flushed in batches,
 * while gx:Track inserts run directly in one transaction. Closing a LineString, LinearRing or
 * gx:MultiTrack writes the route row through saveTrack. The public fields act as state shared
 * between callbacks, and most of them carry over across the several kml entries of one KMZ.
 */
package app.misc;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.io.UriStreamHolder;

import app.geometry.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler for KML files.
 */
public final class KmlReader extends DefaultHandler {

    private static final String TAG = "MyTracks";

    /**
     * Shared static formatter for synthetic timestamps; the static block pins it to UTC, so 0 ms
     * formats as 1970-01-01T00:00:00.000Z.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    static {
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    public final Context context;
    public final TrackDatabase dbHelper;
    /**
     * Stays null if the first constructor cannot open the uri; parseFile then throws
     * FileNotFoundException.
     */
    public InputStream inputStream;
    public final String fileType;
    public final Handler handler;
    /**
     * Per-gx:Track arrays, recreated in startElement: speeds, bearings and accuracies hold Float,
     * while powers, heartRates and cadences hold Integer; arrayName selects which one the next
     * gx:value goes into.
     */
    public ArrayList heartRates;
    public ArrayList cadences;
    public String arrayName;
    public ArrayList accuracies;
    public ArrayList powers;
    public ArrayList bearings;
    public ArrayList speeds;
    /**
     * Previous Placemark point inside the current track, used to derive distance, bearing and
     * speed for the next one.
     */
    public Location lastLocation;
    /**
     * Next index into times that a gx:coord will take its timestamp from.
     */
    public int coordIndex;
    public final String driveId;
    public ArrayList coordinates;
    /**
     * Synthetic clock: 0 until advanceTime first sets it from the system clock, then it moves 1 ms
     * per generated point; values below 1000 mean no synthetic time could be started.
     */
    public long recordingTime = 0;
    /**
     * Running distance for the current track, summed from Placemarks, coordinates tuples and
     * gx:Track points, and reset only by startTrack.
     */
    public float totalDistance;
    public float maxSpeed;
    /**
     * Starts as "" so the first time string compared against it is always greater.
     */
    public String routeEndTime = "";
    /**
     * Null until the first when or synthetic time inside a track; that first value also sets
     * routeEndTime.
     */
    public String routeBeginTime;
    public boolean inTrack;
    public ArrayList times;
    public Locator locator;
    /**
     * Text of the element being parsed, built up across characters calls and cleared at every end
     * tag.
     */
    public String textBuffer;
    public String description;
    public String placemarkName;
    public String altText;
    public String lonText;
    public String latText;
    public String routeName;
    public String timeText;
    /**
     * Set once per parseFile call and written as mulu on every marker and route row, tagging all
     * rows of one import.
     */
    public String importTimestamp;

    /**
     * Number of location and marker rows executed so far; it is reported in progress messages.
     */
    public int savedCount;
    public String routeStartTime = null;
    public int photoCount;
    /**
     * Synthetic time for Placemarks without their own when; 0 means none has been assigned yet,
     * and it is never reset between Placemarks.
     */
    public long placemarkTimeMillis = 0;
    public String routeTypeText;
    /**
     * Queued insert statements; created in startDocument and emptied by flushInserts.
     */
    public ArrayList pendingSql;

    /**
     * Opens the uri through the content resolver; a missing file is only logged, and driveId is
     * always "".
     */
    public KmlReader(final Context context, final TrackDatabase dbHelper, final Uri uri, final String fileType, Handler handler) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.fileType = fileType;
        this.handler = handler;
        placemarkName = "";
        routeName = "";
        driveId = "";
        savedCount = 0;
        photoCount = 0;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException:", e);
        }
    }

    /**
     * Takes the stream already opened by the holder instead of opening one; parseFile still closes
     * it when it finishes.
     */
    public KmlReader(final Context context, final TrackDatabase dbHelper, final UriStreamHolder uriStreamHolder, final String fileType, final Handler handler) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.inputStream = uriStreamHolder.inputStream;
        this.fileType = fileType;
        this.handler = handler;
        placemarkName = "";
        routeName = "";
        driveId = "";
        savedCount = 0;
        photoCount = 0;
    }

    /**
     * Reads all content from a ZipInputStream entry using a ByteArrayOutputStream,
     * then returns it as a byte array.
     *
     * @param input the ZipInputStream positioned at the start of an entry
     * @return the raw byte content of the entry
     * @throws IOException if an I/O error occurs
     */
    public static byte[] readZipEntry(ZipInputStream input) throws IOException {
        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] chunkBuffer = new byte[8 * 1024];
            // For a ZipInputStream, -1 marks the end of the current entry only, so the stream
            // stays positioned for the next getNextEntry call.
            for (int bytesRead; (bytesRead = input.read(chunkBuffer)) != -1; ) {
                buffer.write(chunkBuffer, 0, bytesRead);
            }
            return buffer.toByteArray();
        }
    }

    /**
     * Relies on the locator set in setDocumentLocator and prefixes the message with the parser
     * position, e.g. "Parsing error at line: 12 column: 5. Unable to parse altitude: x".
     */
    public String buildParseError(String extraMessage) {
        return "Parsing error at line: " + locator.getLineNumber()
                + " column: " + locator.getColumnNumber() + ". " + extraMessage;
    }

    /**
     * Executes all pending SQL insert statements in a single transaction.
     * Does nothing if the list is null or empty.
     * After a successful commit, increments {@link #savedCount} by the number of
     * statements flushed and resets {@link #pendingSql} to a new empty list.
     */
    public void flushInserts() {
        // Also covers calls made before startDocument has created the list.
        if (pendingSql == null || pendingSql.size() <= 0) {
            return;
        }
        Log.d(TAG, "size of insert sentences:" + pendingSql.size());
        // All queued statements commit together; if execSQL throws, endTransaction runs without
        // setTransactionSuccessful and rolls back, and the lines after finally are skipped, so
        // savedCount and pendingSql stay unchanged.
        dbHelper.beginTransaction();
        try {
            for (int i = 0; i < pendingSql.size(); i++) {
                String sql = (String) pendingSql.get(i);
                dbHelper.execSQL(sql);
            }
            dbHelper.setTransactionSuccessful();
        } finally {
            dbHelper.endTransaction();
        }
        savedCount += pendingSql.size();
        pendingSql = new ArrayList();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The parser may deliver one element's text in several chunks, so they are joined rather
        // than replaced.
        String string = new String(ch, start, length);
        if (textBuffer == null) {
            textBuffer = string;
        } else {
            textBuffer = textBuffer + string;
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (name.equals("kml")) {
            // At the end of the document, leftover queued inserts are written before imported rows
            // are assigned and the count is reported.
            flushInserts();
            dbHelper.assignImportedToLatestRoute();
            sendProgress("Locations saved: " + savedCount);

        } else if (name.equals("Placemark")) {
            Location baseLocation = null;

            // Placemark without its own when: the first one takes routeBeginTime, or else the
            // first collected time, plus 2 ms, and later ones add 1 ms each; if that start time T
            // parses, Placemarks get T+2, T+3, T+4 and so on.
            if (timeText == null) {
                if (placemarkTimeMillis == 0L) {
                    if (routeBeginTime != null) {
                        routeStartTime = routeBeginTime;
                    } else if (times != null && !times.isEmpty()) {
                        routeStartTime = (String) times.get(0);
                    }
                    if (routeStartTime != null) {
                        placemarkTimeMillis = XmlUtils.parseDateTime(routeStartTime) + 2;
                    } else {
                        advanceTime();
                        // advanceTime leaves recordingTime at 0 when a route begin time is stored
                        // in preferences, and this check turns that into a parse error.
                        if (recordingTime < 1000L) {
                            throw new SAXException(buildParseError("during recording, a new route can't be imported. "));
                        }
                        placemarkTimeMillis = recordingTime + 2;
                    }
                } else {
                    placemarkTimeMillis += 1;
                }
                timeText = TIME_FORMAT.format(placemarkTimeMillis);
            }

            // Only set when a coordinates element held a single point for this Placemark.
            if (latText != null && lonText != null) {
                double latValue;
                double lonValue;
                try {
                    latValue = Double.parseDouble(latText);
                    lonValue = Double.parseDouble(lonText);
                } catch (NumberFormatException n) {
                    throw new SAXException(buildParseError("Unable to parse latitude longitude: " + latText + " " + lonText), n);
                }
                Double altValue = null;
                if (altText != null) {
                    try {
                        altValue = Double.parseDouble(altText);
                    } catch (NumberFormatException n) {
                        throw new SAXException(buildParseError("Unable to parse altitude: " + altText), n);
                    }
                }
                long locationTime;
                try {
                    locationTime = XmlUtils.parseDateTime(timeText);
                } catch (IllegalArgumentException e) {
                    throw new SAXException(buildParseError("Unable to parse time: " + timeText), e);
                }

                baseLocation = new Location(LocationManager.GPS_PROVIDER);
                baseLocation.setLatitude(latValue);
                baseLocation.setLongitude(lonValue);
                if (altValue != null) {
                    baseLocation.setAltitude(altValue);
                } else {
                    // Without an altitude value the Location carries none, rather than 0.
                    baseLocation.removeAltitude();
                }
                baseLocation.setTime(locationTime);
                // KML points carry no accuracy, so any default is cleared.
                baseLocation.removeAccuracy();

                // Inside a track each point is measured against the previous one; the first point
                // only becomes the reference.
                if (inTrack) {
                    if (lastLocation != null) {
                        float distance = lastLocation.distanceTo(baseLocation);
                        totalDistance += distance;
                        baseLocation.setBearing(lastLocation.bearingTo(baseLocation));
                        long timeDiff = locationTime - lastLocation.getTime();
                        // Points with the same timestamp as the previous one are dropped, and
                        // lastLocation stays on the earlier point, but their distance has already
                        // been added.
                        if (timeDiff == 0) {
                            Log.e(TAG, "timedelta == 0");
                            baseLocation = null;
                        } else {
                            // distanceTo gives metres, so metres times 1000 over milliseconds is
                            // metres per second, e.g. 50 m over 10000 ms gives 5.0; speed is only
                            // recorded when the gap exceeds 600 ms.
                            float speed = distance * 1000f / timeDiff;
                            if (timeDiff > 600) {
                                maxSpeed = Math.max(maxSpeed, speed);
                                baseLocation.setSpeed(speed);
                            }
                        
                            lastLocation = baseLocation;
                        } 
                    } else {
                        lastLocation = baseLocation;
                    }
                } else {
                    // Outside a track there is no previous point, so bearing and speed are
                    // cleared.
                    baseLocation.removeBearing();
                    baseLocation.removeSpeed();
                }
            }

            if (baseLocation != null) {
                // Any point that TrackUtils rejects aborts the whole parse instead of being
                // skipped.
                if (!TrackUtils.isValidLocation(baseLocation)) {
                    throw new SAXException(buildParseError("Invalid location detected: " + baseLocation));
                }
                double latitude = baseLocation.getLatitude();
                double longitude = baseLocation.getLongitude();
                // Description becomes "name(description)", name alone, description alone, or ""
                // when neither was given.
                String markerDesc = "";
                if (placemarkName != null) {
                    if (description != null) {
                        markerDesc = placemarkName + "(" + description + ")";
                    } else {
                        markerDesc = placemarkName;
                    }
                } else if (description != null) {
                    markerDesc = description;
                }
                markerDesc = TrackUtils.sanitizeForExport(markerDesc);
                
                long makeTime;
                try {
                    // Reparses the same timeText as locationTime, so the marker time matches the
                    // Location time.
                    makeTime = XmlUtils.parseDateTime(timeText);
                } catch (IllegalArgumentException e) {
                    throw new SAXException(buildParseError("Unable to parse time: " + timeText), e);
                }

                // The description sits inside a quoted SQL literal after sanitizeForExport;
                // "insert or ignore" skips rows that break a table constraint instead of failing.
                pendingSql.add("insert or ignore into tImportedMarker (lat, lng, markerDesc, mulu, makeTime) values (" + latitude + "," + longitude + ",'" + markerDesc + "','" + importTimestamp + "'," + makeTime + ")");

                // Markers flush once the queue exceeds 512 statements, i.e. at 513.
                if (pendingSql.size() > 512) {
                    flushInserts();
                }
            }
        } else if (name.equals("coordinates")) {
            // Tuples are split on newlines first and on spaces only if that yields a single piece.
            if (textBuffer != null) {

                // Split into coordinate tuples (separated by newlines or spaces)
                String[] tuples = textBuffer.trim().split("\n");
                if (tuples.length == 1) {
                    tuples = textBuffer.trim().split(" ");
                }
                // A single tuple becomes the point of the enclosing Placemark, e.g.
                // "10.5,45.2,100" gives lon 10.5, lat 45.2, alt 100; any other field count leaves
                // the previous texts untouched.
                if (tuples.length == 1) { //single point
                    String tuple = textBuffer.trim();
                    String[] values = tuple.split(","); // lon, lat(, alt)
                    if (values.length == 2 || values.length == 3) {
                        lonText = values[0];
                        latText = values[1];
                        if (values.length == 3) {
                            altText = values[2]; // alt is optional
                        } else {
                            altText = null;
                        }
                    }

                } else if (tuples.length > 1) {
                    // -1000 is below any real latitude, so the first tuple adds no distance; the >
                    // -500 test detects the sentinel.
                    double lastLat = -1000.0D;
                    double lastLon = -1000.0D;
                    for (String tuple : tuples) {
                        // Tuples that do not split into 2 or 3 comma fields, such as blank pieces
                        // from double spaces, are skipped silently.
                        String[] values = tuple.trim().split(","); // lon, lat(, alt)
                        if (values.length == 2 || values.length == 3) {
                            String targetLonText = values[0];
                            String targetLatText = values[1];
                            String targetAltText = "";
                            if (values.length == 3) {
                                targetAltText = values[2]; // alt is optional, may be NaN
                            }
                            double latValue, lonValue, altValue;
                            try {
                                latValue = Double.parseDouble(targetLatText);
                                lonValue = Double.parseDouble(targetLonText);
                                // A missing or literal "NaN" altitude is stored as 0.0.
                                if (targetAltText.isEmpty() || targetAltText.equals("NaN")) {
                                    altValue = 0.0;
                                } else {
                                    altValue = Double.parseDouble(targetAltText);// alt is optional
                                }
                            } catch (NumberFormatException n) {
                                String errorMsg = "Unable to parse latitude longitude altitude: " + targetLatText + " " + targetLonText + " " + targetAltText + ".";
                                Log.e(TAG, errorMsg, n);
                                throw new SAXException(buildParseError(errorMsg), n);
                            }

                            advanceTime();
                            if (recordingTime < 1000L) {
                                throw new SAXException(buildParseError("during recording, a new route can't be imported. "));
                            }

                            // lat1 and lng1 repeat the same coordinates.
                            pendingSql.add("insert or ignore into tImportedLocation (lat,lng,alt,positionTime,lat1,lng1) values( "
                                        + latValue + "," + lonValue + "," + altValue + "," + recordingTime + "," + latValue + "," + lonValue + ")");

                            // Coordinate tuples flush at 512 queued statements.
                            if (pendingSql.size() >= 512) {
                                flushInserts();
                            }
                            if (lastLat > -500.0D) {
                                totalDistance += TrackUtils.calculateDistance(lastLat, lastLon, latValue, lonValue);
                            }
                            lastLat = latValue;
                            lastLon = lonValue;
                        }
                    }

                    Log.d(TAG, "Tuples length:" + tuples.length + ", distance:" + totalDistance);
                }
            }

        } else if (name.equals("gx:MultiTrack")) {// saveTrack
            // The end of a gx:MultiTrack closes the route opened by startTrack.
            saveTrack();

        } else if (name.equals("gx:Track")) {
            Log.i(TAG, "</gx:Track>---");
            int size = coordinates.size();
            if (size > 0) {
                // An extended-data array is used only if it has at least one value per coordinate;
                // e.g. with 10 coordinates and 9 speeds every point gets -1 for speed.
                boolean hasSpeeds = speeds.size() >= size;
                boolean hasBearings = bearings.size() >= size;
                boolean hasAccuracies = accuracies.size() >= size;

                double lastLatitude = -1000.0D;
                double lastLongitude = -1000.0D;
                long lastTimeMillis = 0L;
                // Single transaction wraps all location inserts for this gx:Track.
                dbHelper.beginTransaction();
                try {
                    for (int i = 0; i < size; i++) {
                        String[] coordinateTuple = (String[]) coordinates.get(i);
                        // Missing altitude is stored as the -9999 sentinel.
                        if (coordinateTuple[2] == null) {
                            coordinateTuple[2] = String.valueOf(-9999);//alt
                        }
                        // Coordinate i takes the when at the same index, so the track needs at
                        // least as many when values as gx:coord values.
                        String timestampText = (String) times.get(i);
                        long timestampMillis;
                        try {
                            timestampMillis = XmlUtils.parseDateTime(timestampText);
                        } catch (IllegalArgumentException e) {
                            throw new SAXException(buildParseError("Unable to parse time: " + timestampText), e);
                        }

                        float speed = -1F;
                        if (hasSpeeds) {
                            speed = (float) ((Float) speeds.get(i)).floatValue();
                        }
                        float bearing = -1F;
                        if (hasBearings) {
                            bearing = (float) ((Float) bearings.get(i)).floatValue();
                        }
                        float accuracy = -1F;
                        if (hasAccuracies) {
                            accuracy = (float) ((Float) accuracies.get(i)).floatValue();
                        }

                        double latitude;
                        double longitude;
                        try {
                            // Tuples are stored lon first, so index 1 is latitude.
                            latitude = Double.parseDouble(coordinateTuple[1]);
                            longitude = Double.parseDouble(coordinateTuple[0]);
                        } catch (NumberFormatException n) {
                            throw new SAXException(buildParseError("Unable to parse latitude longitude: " + coordinateTuple[1] + " " + coordinateTuple[0]), n);
                        }
                        double altitude;
                        try {
                            altitude = Double.parseDouble(coordinateTuple[2]);
                        } catch (NumberFormatException n) {
                            throw new SAXException(buildParseError("Unable to parse altitude: " + coordinateTuple[2]), n);
                        }

                        // Only parsed numbers go into the statement
                        dbHelper.execSQL("insert or ignore into tImportedLocation (lat,lng,alt,positionTime,lat1,lng1,speed, bearing, accuracy) values( "
                                + latitude + "," + longitude + "," + altitude + "," + timestampMillis + "," + latitude + "," + longitude
                                        + "," + speed + "," + bearing + "," + accuracy + ")");
                        if (lastLatitude > -500.0D) {
                            float distance = TrackUtils.calculateDistance(lastLatitude, lastLongitude, latitude, longitude);
                            totalDistance += distance;
                            // When the file gives no speed it is derived as 1000 times distance
                            // over elapsed ms, e.g. 20 over 4000 ms gives 5.0; equal timestamps
                            // give 0.
                            if (speed == -1F) {
                                if (timestampMillis != lastTimeMillis) {
                                    speed = 1000.0F * distance / (float) (timestampMillis - lastTimeMillis);
                                } else {
                                    speed = 0.0F;
                                }
                            }
                            // Supplied speeds also count toward maxSpeed.
                            maxSpeed = Math.max(maxSpeed, speed);
                        }
                        lastLatitude = latitude;
                        lastLongitude = longitude;
                        lastTimeMillis = timestampMillis;
                    }
                    dbHelper.setTransactionSuccessful();
                } finally {
                    dbHelper.endTransaction();
                }
                // These rows bypass pendingSql, so the count is added here instead of in
                // flushInserts.
                savedCount += size;
                Log.d(TAG, "Locations saved: " + savedCount);
                // Clearing times stops later when values from being collected and stops Placemarks
                // from reusing this track's first time.
                times = null;
            }

        } else if (name.equals("gx:coord")) {
            if (textBuffer != null) {
                // gx:coord separates lon, lat and alt by spaces, not commas.
                String values[] = textBuffer.trim().split(" ");// lon lat alt, separated by spaces
                if (values.length == 2 || values.length == 3) {
                    lonText = values[0];//lon
                    latText = values[1];//lat
                    if (values.length == 3) {
                        altText = values[2]; // alt is optional
                    } else {
                        altText = null;
                    }
                    // Timestamps are taken in order, so the k-th gx:coord gets the k-th when
                    // collected in this track.
                    if (times != null && !times.isEmpty()) {
                        if (coordIndex < times.size()) {
                            timeText = (String) times.get(coordIndex++);
                        }
                    }
                    coordinates.add(new String[]{lonText, latText, altText});
                }
            }

        } else if (name.equals("gx:value")) {
            if (textBuffer != null) {
                // Values go to the array named by the latest gx:SimpleArrayData; unparsable values
                // are dropped, which shortens that array and can take it below the coordinate
                // count, so gx:Track then ignores it.
                if ("speed".equals(arrayName)) {
                    try {
                        speeds.add(Float.parseFloat(textBuffer.trim()));
                    } catch (NumberFormatException n) {
                    }
                } else if ("bearing".equals(arrayName)) {
                    try {
                        bearings.add(Float.parseFloat(textBuffer.trim()));
                    } catch (NumberFormatException n) {
                    }
                } else if ("accuracy".equals(arrayName)) {
                    try {
                        accuracies.add(Float.parseFloat(textBuffer.trim()));
                    } catch (NumberFormatException n) {
                    }
                } else if ("power".equals(arrayName)) {
                    try {
                        powers.add(Integer.parseInt(textBuffer.trim()));
                    } catch (NumberFormatException n) {
                    }
                } else if ("heart_rate".equals(arrayName)) {
                    try {
                        heartRates.add(Integer.parseInt(textBuffer.trim()));
                    } catch (NumberFormatException n) {
                    }
                } else if ("cadence".equals(arrayName)) {
                    try {
                        cadences.add(Integer.parseInt(textBuffer.trim()));
                    } catch (NumberFormatException n) {

                    }
                }
            }

        } else if (name.equals("name")) {
            if (textBuffer != null) {
                // The first non-empty name anywhere in the document, whether from a Document, a
                // Folder or a Placemark, becomes the route name because routeName starts as "".
                placemarkName = TrackUtils.sanitizeForExport(textBuffer.trim());
                if ("".equals(routeName)) {
                    routeName = placemarkName;
                }
            }
        } else if (name.equals("description")) {
            if (textBuffer != null) {
                description = TrackUtils.sanitizeForExport(textBuffer.trim());
            }
        } else if (name.equals("routetype")) {
            if (textBuffer != null) {
                routeTypeText = textBuffer.trim();
            }
        } else if (name.equals("value")) {

        } else if (name.equals("when")) {
            if (textBuffer != null) {
                timeText = textBuffer.trim();
                // A date-only value of 10 characters gets midnight appended, and one of 16
                // characters (up to minutes) gets ":00" seconds.
                if (timeText.length() == 10) {
                    timeText = timeText + "T00:00:00";
                } else if (timeText.length() == 16) {
                    timeText = timeText + ":00";
                }
                // The first time inside a track sets both begin and end.
                if (inTrack && routeBeginTime == null) {
                    routeEndTime = routeBeginTime = timeText;
                    Log.i(TAG, "route begin time:" + timeText);
                }
                // Later times extend the end by string comparison, which orders them by time only
                // when they share one format.
                if (timeText.compareTo(routeEndTime) > 0) {
                    routeEndTime = timeText;
                }
                // times is non-null only between a gx:Track start and its end.
                if (times != null) {
                    times.add(timeText);
                }
            }

        } else if (name.equals("styleUrl")) {

        } else if (name.equals("LineString")) {
            Log.d(TAG, "end LineString---");
            // A LineString closes a route just like gx:MultiTrack.
            saveTrack();

        } else if (name.equals("LinearRing")) {
            Log.d(TAG, "end LinearRing---");
            // A LinearRing is imported as a route in the same way.
            saveTrack();
        }

        // Clearing the text here keeps one element's text from carrying over into the next
        // element.
        textBuffer = null;
    }

    /**
     * Dispatches to the appropriate parsing method based on {@link #fileType}.
     *
     * @throws IOException if an I/O error occurs
     * @throws ParserConfigurationException if a serious configuration error occurs
     * @throws SAXException if error during sax parsing or database insertion
     */
    public void parseFile() throws IOException, ParserConfigurationException, SAXException {
        if (inputStream != null) {
            // One timestamp per parseFile call, so all entries of a KMZ share the same mulu tag.
            importTimestamp = TrackUtils.formatTimestamp(19, System.currentTimeMillis());
            // fileType must be exactly "kml" or "kmz"; any other value does nothing and raises no
            // error.
            if ("kml".equals(fileType)) {
                parseKml(inputStream);
                try {
                    inputStream.close();
                } catch (IOException ignored) {}
            } else if ("kmz".equals(fileType)) {
                ZipInputStream zis = new ZipInputStream(inputStream);
                try {
                    Log.d(TAG, "Begin to parse kmz---");
                    for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                        String entryName = entry.getName();
                        Log.d(TAG, "Parsing: " + entryName);
                        // The entry is buffered into memory so the parser gets its own stream, and
                        // whatever it does to that stream at the end cannot affect the
                        // ZipInputStream.
                        if (entryName.endsWith("kml")) {
                            try (ByteArrayInputStream temp = new ByteArrayInputStream(readZipEntry(zis))) {
                                parseKml(temp);
                            }
                        } else {
                            // Every non-kml entry counts as a photo in the progress text, but only
                            // entries under the images folder are written.
                            sendProgress("Reading photo-" + (++photoCount) + ": " + entryName);
                            String photoPath = "images" + File.separatorChar;
                            if (entryName.startsWith(photoPath)) {
                                String photoFilename = entryName.substring(photoPath.length());
                                savePhoto(zis, photoFilename);
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "KmlReader1: unable to import file", e);
                    throw e;
                } catch (RuntimeException e) {
                    Log.e(TAG, "KmlReader11: unable to import file", e);
                    throw new IOException(e);
                } finally {
                    try {
                        // Closing the zip stream also closes the underlying input stream.
                        zis.close();
                    } catch (IOException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        } else {
            Log.d(TAG, "inputStream null when importing kml/kmz");
            throw new FileNotFoundException("inputStream null when importing kml/kmz");
        }
    }

    /**
     * Parses a KML XML stream using SAX. Used for plain {@code .kml} files
     * and {@code .kml} entries inside a {@code .kmz} archive.
     *
     * @param inputStream the XML input stream to parse
     * @throws IOException if an I/O error occurs
     * @throws ParserConfigurationException if a serious configuration error occurs
     * @throws SAXException if error during sax parsing or database insertion
     */
    public void parseKml(InputStream inputStream)
            throws IOException, ParserConfigurationException, SAXException {
        Log.d(TAG, "Now begin to parse：" + fileType);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();
        XMLReader parser = saxParser.getXMLReader();
        try {
            // External entities are turned off where the parser allows it; a parser that rejects
            // these features still parses with its own defaults.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
            // The parser does not support switching these features
        }
        // The reader itself is the handler, so state persists across the several kml entries of
        // one KMZ.
        parser.setContentHandler(this);
        // The text is always decoded as UTF-8, whatever encoding the XML declaration names.
        InputSource source = new InputSource(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        long beginTime = System.currentTimeMillis();
        parser.parse(source);
        Log.d(TAG, "Total kml parse time: " + (System.currentTimeMillis() - beginTime) + "ms");
    }

    public void savePhoto(ZipInputStream input, String targetFilename) throws IOException {
        // An empty name, such as the images folder entry itself, is skipped.
        if (targetFilename.isEmpty()) {
            return;
        }
        Log.d(TAG, "read photo " + targetFilename);
        FileOutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            // Photos go to a subfolder of the shared public Pictures directory, created on first
            // use.
            File photosDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyTracks");
            if (!photosDir.exists() || !photosDir.isDirectory()) {
                photosDir.mkdirs();
            }
            File toFile = new File(photosDir, targetFilename);
            // A trailing separator is added so that a sibling folder whose name starts with the
            // same letters does not count as inside the base.
            String basePath = photosDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            // Entries whose resolved path lies outside the photo folder, e.g. through "..", are
            // skipped with a warning.
            if (!toFile.getCanonicalPath().startsWith(basePath)) {
                Log.w(TAG, "photo entry outside photos dir skipped: " + targetFilename);
                return;
            }
            output = new FileOutputStream(toFile);
            // Copies only the current zip entry, since read returns -1 at the end of the entry.
            for (int nread; (nread = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, nread);
            }
            Uri uri = Uri.fromFile(toFile);
            // The media-scan broadcast makes the new file visible to gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            Context photoContext = context;
            photoContext.sendBroadcast(intent);
        } finally {
            // The output file is closed even when copying fails.
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Writes the route row for the points queued since startTrack, using the times and distance
     * collected.
     */
    public void saveTrack() throws SAXException {
        Log.i(TAG, "Track end---");
        // Cleared first, so later Placemarks are treated as standalone points.
        inTrack = false;

        Log.i(TAG, "route time:" + routeBeginTime + "  " + routeEndTime + ", route name:" + routeName);
        long beginTime, endTime;
        try {
            // Missing or unparsable begin or end times skip the route row silently; queued inserts
            // stay pending until the next flush.
            beginTime = XmlUtils.parseDateTime(routeBeginTime);
            endTime = XmlUtils.parseDateTime(routeEndTime);
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.e(TAG, "Unable to parse time: " + routeBeginTime + " or " + routeEndTime);
            return;
        }
        // Route type defaults to 10 and accepts only values 10 through 21 from the file.
        int routeType = 10;
        if (routeTypeText != null) {
            try {
                int num = Integer.parseInt(routeTypeText);
                if (num >= 10 && num < 22) {
                    routeType = num;
                }
            } catch (NumberFormatException ignored) {}
        }
        long duration = 0L;
        float avgSpeed = 0.0f;
        // Duration and average speed come only from file times; with synthetic times
        // (recordingTime set) duration stays 0 and maxSpeed is zeroed.
        if (recordingTime < 1000L) {
            duration = endTime - beginTime;
            // Routes shorter than 3000 ms get neither a maximum nor an average speed.
            if (duration < 3000L) {
                maxSpeed = 0.0f;
            } else {
                // With distance in metres this gives km/h, e.g. 5000 metres over 1800000 ms gives
                // 10.0.
                avgSpeed = totalDistance * 3600f / (float) duration;
            }
        } else {
            maxSpeed = 0;
        }

        // Location rows are written before the route row so the rows can then be assigned to it.
        flushInserts();
        ContentValues contentValues = new ContentValues();
        contentValues.put("routeName", routeName);
        contentValues.put("routeDesc", description == null ? "" : description);
        contentValues.put("routeType", routeType);
        contentValues.put("beginTime", beginTime);
        contentValues.put("endTime", endTime);
        contentValues.put("duration", duration);
        contentValues.put("distance", totalDistance);
        contentValues.put("averageSpeed", avgSpeed);
        contentValues.put("maxSpeed", maxSpeed * 3.6D);// kph, because maxSpeed is m/s
        contentValues.put("driveId", driveId);
        contentValues.put("mulu", importTimestamp);
        
        // With CONFLICT_IGNORE an ignored insert returns -1; the imported points are then removed
        // and the parse is aborted.
        if (TrackDatabase.database.insertWithOnConflict("tImportedRoute", "_id",
                contentValues, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
            Log.e(TAG, "Maybe the same route is existed. locations will be removed");
            dbHelper.removeUnsavedImports();
            sendProgress("Maybe the same route is existed.");
            throw new SAXException("Maybe the same route is existed.");

        } else {
            Log.d(TAG, "route is imported.");
        }
        // Successful inserts are then linked to the newest route.
        dbHelper.assignImportedToLatestRoute();
    }

    /**
     * Resets the per-track state when a LineString, LinearRing or gx:MultiTrack opens;
     * routeEndTime is not reset here but is overwritten by the first time of the new track,
     * because routeBeginTime is null.
     */
    public void startTrack() {
        Log.i(TAG, "Track start---");
        inTrack = true;
        routeBeginTime = null;
        lastLocation = null;
        totalDistance = 0.0f;
        maxSpeed = 0.0f;
    }

    /**
     * Produces 1 ms spaced times starting at the current clock, e.g. N, N+1, N+2; if a route begin
     * time above 1000 is stored in preferences, it returns before setting anything, leaving
     * recordingTime at 0 and timeText unchanged.
     */
    public void advanceTime() {
        if (recordingTime == 0L) {
            long beginTime = TrackUtils.getPrefLong(context, "ROUTE_BEGIN_TIME", 0L);//route begin time
            if (beginTime > 1000L) {
                return;// do not do advance time during recording
            }
            recordingTime = System.currentTimeMillis();
        } else {
            recordingTime += 1;
        }
        // The synthetic time updates route begin and end exactly as a when element does.
        timeText = TIME_FORMAT.format(recordingTime);
        if (inTrack && routeBeginTime == null) {
            routeEndTime = routeBeginTime = timeText;
            Log.i(TAG, "route begin time:" + timeText);
        }
        if (timeText.compareTo(routeEndTime) > 0) {
            routeEndTime = timeText;
        }
    }

    /**
     * Logs the message and posts it to the handler with what set to 155 and the text as obj; a
     * handler is required.
     */
    public void sendProgress(String message) {
        Log.d(TAG, "Progress:" + message);
        Handler handlerObj = handler;
        Message outMsg = handlerObj.obtainMessage();
        outMsg.what = 155;
        outMsg.obj = message;
        handlerObj.sendMessage(outMsg);
    }

    // Document handling methods

    @Override
    public void setDocumentLocator(Locator locator) {
        // Kept so buildParseError can report the parser position.
        this.locator = locator;
    }

    @Override
    public void startDocument() {
        // Called once for each parsed document, i.e. once per kml entry of a KMZ; a document's
        // queued statements are flushed at its closing kml tag.
        pendingSql = new ArrayList();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Matches qualified names, so extension elements are recognised only with the literal "gx"
        // prefix.
        switch (name) {
            case "gx:MultiTrack":
                startTrack();
                break;
            case "gx:Track":
                Log.i(TAG, "<gx:Track>---");
                coordinates = new ArrayList();
                times = new ArrayList();
                coordIndex = 0;
                speeds = new ArrayList();
                bearings = new ArrayList();
                accuracies = new ArrayList();
                powers = new ArrayList();
                cadences = new ArrayList();
                heartRates = new ArrayList();
                break;
            case "gx:SimpleArrayData":
                // The name attribute selects which array the following gx:value elements fill.
                arrayName = attributes.getValue("name");
                break;
            case "Placemark":
                // Per-Placemark fields are cleared so values from the previous Placemark do not
                // carry over; placemarkTimeMillis is kept so synthetic times keep increasing.
                placemarkName = null;
                description = null;
                latText = null;
                lonText = null;
                altText = null;
                timeText = null;
                routeTypeText = null;
                break;
            case "LineString":
                Log.d(TAG, "start LineString---");
                startTrack();
                break;
            case "LinearRing":
                Log.d(TAG, "start LinearRing---");
                startTrack();
                break;
        }
    }
}
