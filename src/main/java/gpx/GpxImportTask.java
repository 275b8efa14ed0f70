/*
 * Reads a GPX stream with a namespace-aware SAX parser and turns it into rows of the
 * imported-location, imported-marker and imported-route tables. startElement resets the fields of
 * a new route or point and reads its lat/lon attributes, characters gathers element text, and
 * endElement stores each child value before saveLocation, saveMarker or saveTrack turn a finished
 * point or route into ContentValues. Rows wait in pendingRows and are written in one transaction
 * by flushInserts: at 512 rows, at each route's end and at the closing gpx element. Markers
 * without a time wait in pendingMarkers until a route's begin time or the document end gives them
 * one.
 */
package gpx;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.io.UriStreamHolder;

import app.geometry.XmlUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler for GPX files: each trk (all its trkseg) and each rte becomes one imported route,
 * each wpt an imported marker, by the rules KmlReader follows for KML.
 */
public final class GpxImportTask extends DefaultHandler {

    private static final String TAG = "MyTracks";

    public final Context context;
    public final TrackDatabase dbHelper;
    public InputStream inputStream;
    public final Handler handler;
    public Locator locator;
    public StringBuilder textBuffer;
    public String importTimestamp;
    /**
     * Each entry is {table name, ContentValues}; flushInserts writes them all and then replaces
     * the list.
     */
    public ArrayList<Object[]> pendingRows = new ArrayList<>();
    /**
     * savedCount counts the locations queued over the whole file and routeCount the routes
     * inserted; together they make the final progress message.
     */
    public int savedCount;
    public int routeCount;

    /**
     * The first name met outside any point or route; a route without a name of its own takes it.
     */
    public String documentName;
    public String routeName;
    public String routeDesc;
    /**
     * Tell endElement whether a name, desc or time belongs to a point, a route or the document.
     */
    public boolean inTrack;
    public boolean inPoint;
    public String pointName;
    public String pointDesc;
    public double latitude;
    public double longitude;
    /**
     * Null means the point had no ele or speed element; saveLocation then stores -9999 or -1.
     */
    public Double altitude;
    public Float speed;
    /**
     * 0 means the point had no time element.
     */
    public long pointTime;
    /**
     * The last made-up time handed out by nextSyntheticTime: 0 until the first one and never
     * reset, so made-up times keep rising across the whole file.
     */
    public long syntheticTime;
    /**
     * Set by nextSyntheticTime while inside a route; saveTrack then stores a zero duration and
     * zero speeds.
     */
    public boolean syntheticRoute;
    /**
     * The previous point of the current route, used for distance and speed; null until the route's
     * first point, and saveTrack skips a route where it stays null.
     */
    public Location lastLocation;
    /**
     * Earliest and latest point time of the current route, whatever order the points come in; a
     * beginTime of 0 counts as unset.
     */
    public long beginTime;
    public long endTime;
    /**
     * Sum of the straight-line distances in metres between consecutive points; maxSpeed is kept in
     * m/s.
     */
    public float totalDistance;
    public float maxSpeed;
    /**
     * Markers without their own time, waiting for fillMarkerTimes to number them.
     */
    public ArrayList<ContentValues> pendingMarkers = new ArrayList<>();

    /**
     * Opens the uri through the content resolver; if the file isn't found, the error is only
     * logged, inputStream stays null and execute throws later.
     */
    public GpxImportTask(Context context, TrackDatabase dbHelper, Uri uri, Handler handler) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.handler = handler;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException:", e);
        }
    }

    /**
     * Takes a stream the holder has already opened; execute closes it once parsing ends.
     */
    public GpxImportTask(Context context, TrackDatabase dbHelper, UriStreamHolder uriStreamHolder, Handler handler) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.handler = handler;
        this.inputStream = uriStreamHolder.inputStream;
    }

    /**
     * Parses the whole file into the imported-route tables.
     *
     * @throws SAXException if the file is not GPX, a value can't be read, or the route exists already
     */
    public void execute() throws IOException, ParserConfigurationException, SAXException {
        // A failed open in the first constructor surfaces here as FileNotFoundException, before
        // any parser is built.
        if (inputStream == null) {
            Log.d(TAG, "inputStream null when importing gpx");
            throw new FileNotFoundException("inputStream null when importing gpx");
        }
        // One timestamp for the whole import, stored as mulu in every marker and route row it
        // writes.
        importTimestamp = TrackUtils.formatTimestamp(19, System.currentTimeMillis());
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespaces on, localName is the element name without its prefix, which is what the
        // switch statements match.
        factory.setNamespaceAware(true);
        XMLReader parser = factory.newSAXParser().getXMLReader();
        try {
            // Turns off the reading of external entities; a parser that refuses either feature
            // keeps its defaults and parsing goes on.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
            // The parser does not support switching these features
        }
        parser.setContentHandler(this);
        try {
            // Giving a Reader rather than a byte stream makes the parser read the text as UTF-8
            // whatever the XML declaration says.
            parser.parse(new InputSource(new InputStreamReader(inputStream, StandardCharsets.UTF_8)));
        } finally {
            // The stream is closed even when parsing throws; a failure to close is swallowed so it
            // can't hide the parse error.
            try {
                inputStream.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * Relies on the locator set by setDocumentLocator, so it only works during a parse; for
     * example "Parsing error at line: 12 column: 5. Unable to parse altitude: abc".
     */
    public String buildParseError(String extraMessage) {
        return "Parsing error at line: " + locator.getLineNumber()
                + " column: " + locator.getColumnNumber() + ". " + extraMessage;
    }

    /**
     * Writes every queued row in one transaction, and CONFLICT_IGNORE quietly skips a row that
     * breaks a unique constraint. The list is replaced only after the commit, so if an insert
     * throws, the rows stay queued.
     */
    public void flushInserts() {
        if (pendingRows.isEmpty()) {
            return;
        }
        dbHelper.beginTransaction();
        try {
            for (Object[] row : pendingRows) {
                TrackDatabase.database.insertWithOnConflict((String) row[0], null, (ContentValues) row[1], SQLiteDatabase.CONFLICT_IGNORE);
            }
            dbHelper.setTransactionSuccessful();
        } finally {
            dbHelper.endTransaction();
        }
        pendingRows = new ArrayList<>();
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text is kept only while textBuffer is set, from a start tag up to the next end tag; text
        // between an end tag and the next start tag is dropped.
        if (textBuffer != null) {
            textBuffer.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // Each start tag begins a fresh buffer, so a parent's text is cut off by its first child;
        // endElement reads the buffer and clears it.
        textBuffer = new StringBuilder();
        switch (localName) {
            // trk and rte both open a route; trkseg resets nothing, so all segments of a trk feed
            // one route.
            case "trk":
            case "rte":
                inTrack = true;
                routeName = null;
                routeDesc = null;
                lastLocation = null;
                syntheticRoute = false;
                beginTime = 0L;
                endTime = 0L;
                totalDistance = 0f;
                maxSpeed = 0f;
                break;
            case "trkpt":
            case "rtept":
            case "wpt":
                inPoint = true;
                pointName = null;
                pointDesc = null;
                altitude = null;
                speed = null;
                pointTime = 0L;
                // A missing lat or lon gives null, which parseDouble rejects with
                // NullPointerException; either failure stops the import and reports the place in
                // the file.
                try {
                    latitude = Double.parseDouble(attributes.getValue("lat"));
                    longitude = Double.parseDouble(attributes.getValue("lon"));
                } catch (NumberFormatException | NullPointerException e) {
                    throw new SAXException(buildParseError("Unable to parse latitude longitude: "
                            + attributes.getValue("lat") + " " + attributes.getValue("lon")), e);
                }
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // After a nested element has ended the buffer is null, so the parent's text reads as
        // empty.
        String text = textBuffer == null ? "" : textBuffer.toString().trim();
        textBuffer = null;
        switch (localName) {
            // The innermost context wins: a name inside a point names the point, inside a route
            // the route, and otherwise only the first such name becomes the document name.
            case "name":
                if (inPoint) {
                    pointName = TrackUtils.sanitizeForExport(text);
                } else if (inTrack) {
                    routeName = TrackUtils.sanitizeForExport(text);
                } else if (documentName == null) {
                    documentName = TrackUtils.sanitizeForExport(text);
                }
                break;
            case "desc":
                if (inPoint) {
                    pointDesc = TrackUtils.sanitizeForExport(text);
                } else if (inTrack) {
                    routeDesc = TrackUtils.sanitizeForExport(text);
                }
                break;
            // A bad ele stops the whole import, while a bad speed below is ignored and leaves
            // speed null; ele is read in any context.
            case "ele":
                try {
                    altitude = Double.parseDouble(text);
                } catch (NumberFormatException n) {
                    throw new SAXException(buildParseError("Unable to parse altitude: " + text), n);
                }
                break;
            case "speed":
                try {
                    speed = Float.parseFloat(text);
                } catch (NumberFormatException ignored) {
                }
                break;
            // Only point times are read; a time anywhere else is ignored.
            case "time":
                if (inPoint) {
                    try {
                        pointTime = XmlUtils.parseDateTime(text);
                    } catch (IllegalArgumentException e) {
                        throw new SAXException(buildParseError("Unable to parse time: " + text), e);
                    }
                }
                break;
            case "trkpt":
            case "rtept":
                inPoint = false;
                saveLocation();
                break;
            case "wpt":
                inPoint = false;
                saveMarker();
                break;
            case "trk":
            case "rte":
                inTrack = false;
                saveTrack();
                break;
            // At the document end, markers still without a time are numbered from the next made-up
            // time plus 2 ms, all rows are written, and the totals go to the handler.
            case "gpx":
                if (!pendingMarkers.isEmpty()) {
                    fillMarkerTimes(nextSyntheticTime() + 2);
                }
                flushInserts();
                dbHelper.assignImportedToLatestRoute();
                sendProgress("Routes saved: " + routeCount + ", locations saved: " + savedCount);
                break;
        }
    }

    // Points without a time get the import time, one millisecond apart, as KmlReader gives them.
    public long nextSyntheticTime() throws SAXException {
        // The first call takes the current time and later calls add 1 ms (1000, 1001, 1002...). If
        // the ROUTE_BEGIN_TIME preference is above 1000, the first call fails with a parse error
        // instead.
        if (syntheticTime == 0L) {
            if (TrackUtils.getPrefLong(context, "ROUTE_BEGIN_TIME", 0L) > 1000L) {
                throw new SAXException(buildParseError("during recording, a new route can't be imported. "));
            }
            syntheticTime = System.currentTimeMillis();
        } else {
            syntheticTime += 1;
        }
        syntheticRoute = inTrack;
        return syntheticTime;
    }

    public void saveLocation() throws SAXException {
        // A point without a time takes the next made-up time, which also marks its route as
        // synthetic.
        long time = pointTime != 0L ? pointTime : nextSyntheticTime();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        // One location that TrackUtils.isValidLocation rejects stops the whole import.
        if (!TrackUtils.isValidLocation(location)) {
            throw new SAXException(buildParseError("Invalid location detected: " + location));
        }
        // -1 stands for a point without a speed in the file.
        float pointSpeed = speed != null ? speed : -1F;
        if (lastLocation != null) {
            float distance = lastLocation.distanceTo(location);
            totalDistance += distance;
            long timeDiff = time - lastLocation.getTime();
            // Without a stored speed, the speed between points is distance over time: 50 m in
            // 10000 ms gives 50 * 1000 / 10000 = 5 m/s. Equal or falling times add distance but no
            // speed.
            if (pointSpeed < 0 && timeDiff > 0) {
                maxSpeed = Math.max(maxSpeed, distance * 1000f / timeDiff);
            }
        }
        if (pointSpeed >= 0) {
            maxSpeed = Math.max(maxSpeed, pointSpeed);
        }
        if (beginTime == 0L || time < beginTime) {
            beginTime = time;
        }
        endTime = Math.max(endTime, time);
        lastLocation = location;
        // A point without ele is stored with -9999.
        double alt = altitude != null ? altitude : -9999;
        ContentValues values = new ContentValues();
        values.put("lat", latitude);
        values.put("lng", longitude);
        values.put("alt", alt);
        values.put("positionTime", time);
        values.put("lat1", latitude);
        values.put("lng1", longitude);
        values.put("speed", pointSpeed);
        pendingRows.add(new Object[]{"tImportedLocation", values});
        savedCount++;
        // Writes the queue once 512 rows have built up, rather than holding every row of a large
        // file.
        if (pendingRows.size() >= 512) {
            flushInserts();
        }
    }

    public void saveMarker() {
        // The description is name(desc), the name alone, the desc alone, or empty: name "Hut" with
        // desc "closed" gives "Hut(closed)".
        String markerDesc = "";
        if (pointName != null) {
            markerDesc = pointDesc != null ? pointName + "(" + pointDesc + ")" : pointName;
        } else if (pointDesc != null) {
            markerDesc = pointDesc;
        }
        ContentValues values = new ContentValues();
        values.put("lat", latitude);
        values.put("lng", longitude);
        values.put("markerDesc", markerDesc);
        values.put("mulu", importTimestamp);
        if (pointTime == 0L) {
            // without its own time a marker takes the route begin time + 2 ms, once the route is known
            pendingMarkers.add(values);
        } else {
            values.put("makeTime", pointTime);
            pendingRows.add(new Object[]{"tImportedMarker", values});
        }
    }

    /**
     * Gives each waiting marker its own time, 1 ms apart from markerTime on (three markers from
     * 100 get 100, 101, 102), queues them and empties the waiting list.
     */
    public void fillMarkerTimes(long markerTime) {
        for (ContentValues values : pendingMarkers) {
            values.put("makeTime", markerTime++);
            pendingRows.add(new Object[]{"tImportedMarker", values});
        }
        pendingMarkers.clear();
    }

    public void saveTrack() throws SAXException {
        // A route without points inserts nothing, and markers still waiting carry on to the next
        // route or to the document end.
        if (lastLocation == null) {
            Log.d(TAG, "route without points skipped");
            return;
        }
        // All markers waiting so far, including those read before this route, take this route's
        // begin time + 2 ms onward.
        fillMarkerTimes(beginTime + 2);
        long duration = endTime - beginTime;
        float avgSpeed = 0.0f;
        // Speeds are zeroed when a point had a made-up time or the route lasts under 3 s.
        // Otherwise metres * 3600 / ms gives km/h: 10000 m in 3600000 ms gives 10.
        if (syntheticRoute || duration < 3000L) {
            maxSpeed = 0.0f;
        } else {
            avgSpeed = totalDistance * 3600f / (float) duration;
        }
        // The route's points and markers are written before its row, so they are already stored
        // when assignImportedToLatestRoute runs.
        flushInserts();
        // An empty or missing route name falls back to the document name, then to an empty string.
        String name = routeName != null && !routeName.isEmpty() ? routeName : (documentName != null ? documentName : "");
        ContentValues contentValues = new ContentValues();
        contentValues.put("routeName", name);
        contentValues.put("routeDesc", routeDesc == null ? "" : routeDesc);
        contentValues.put("routeType", 10);
        contentValues.put("beginTime", beginTime);
        contentValues.put("endTime", endTime);
        contentValues.put("duration", syntheticRoute ? 0L : duration);
        contentValues.put("distance", totalDistance);
        contentValues.put("averageSpeed", avgSpeed);
        contentValues.put("maxSpeed", maxSpeed * 3.6D);// kph, because maxSpeed is m/s
        contentValues.put("driveId", "");
        contentValues.put("mulu", importTimestamp);
        // -1 means the insert was ignored under a conflict; the unsaved imports are then removed
        // through removeUnsavedImports, the handler is told and the parse stops.
        if (TrackDatabase.database.insertWithOnConflict("tImportedRoute", "_id",
                contentValues, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
            Log.e(TAG, "Maybe the same route is existed. locations will be removed");
            dbHelper.removeUnsavedImports();
            sendProgress("Maybe the same route is existed.");
            throw new SAXException("Maybe the same route is existed.");
        }
        routeCount++;
        dbHelper.assignImportedToLatestRoute();
    }

    /**
     * Posts the text as message 155 to the handler, which delivers it on the handler's own thread.
     */
    public void sendProgress(String message) {
        Log.d(TAG, "Progress:" + message);
        Message outMsg = handler.obtainMessage();
        outMsg.what = 155;
        outMsg.obj = message;
        handler.sendMessage(outMsg);
    }
}
