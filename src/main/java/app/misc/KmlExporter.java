/*
 * Writes one route to a stream as KML in a single pass. The output has a document header with the
 * route's name, description and a line style, then one Placemark per marker in the route's time
 * span, then one Placemark holding a gx:Track of the route's locations with per-point speed,
 * bearing and accuracy arrays. The constructors only wrap the stream in a UTF-8 writer. writeKml
 * produces all the output, reports progress and the outcome through the optional StatusCallback,
 * and then signals completion. The writer is flushed here but not closed.
 */
package app.misc;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.obvarex.android.mytracks.StatusCallback;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.LocationBean;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import app.geometry.XmlUtils;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes one route as a KML file: the markers as placemarks and the locations as a gx:Track,
 * the same track that KmzExporter puts in a KMZ's doc.kml (mode 1 my route, mode 2 an imported route).
 */
public final class KmlExporter {
    public final Context context;
    public final TrackDatabase trackDatabase;
    public final MyRouteBean route;
    public final int mode;
    public final String fileName;
    public final StatusCallback listener;
    /**
     * PrintWriter swallows IOExceptions, so checkError after the final flush is the only place a
     * write failure shows up.
     */
    public PrintWriter writer;

    public KmlExporter(Context context, TrackDatabase db, MyRouteBean route, int mode, Uri uri, String fileName, StatusCallback listener)
            throws FileNotFoundException {
        // Resolves the content Uri to a stream; a FileNotFoundException from the resolver reaches
        // the caller before any field is set.
        this(context, db, route, mode, context.getContentResolver().openOutputStream(uri), fileName, listener);
    }

    public KmlExporter(Context context, TrackDatabase db, MyRouteBean route, int mode, OutputStream out, String fileName, StatusCallback listener) {
        this.context = context;
        this.trackDatabase = db;
        this.route = route;
        this.mode = mode;
        this.fileName = fileName;
        this.listener = listener;
        this.writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    /**
     * Logs every message and forwards it only when a listener was given, so a null listener is
     * allowed throughout the export.
     */
    public void notifyProgress(String msg) {
        Log.d("MyTracks", msg);
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    public void writeKml() {
        notifyProgress(fileName + "\nwrite kml file---");
        PrintWriter printWriter = writer;
        long beginTime = route.getBeginTime();
        long endTime = route.getEndTime();
        // The calibration setting is truncated to whole meters and added to every written
        // altitude; for example, 12.7 becomes 12, so a stored altitude of 100 is written as 112.
        int altitudeOffset = (int) TrackUtils.getPrefFloat(context, "pref_altitude_calibration");
        printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        printWriter.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\"");
        printWriter.println("xmlns:gx=\"http://www.google.com/kml/ext/2.2\">");
        printWriter.println("<Document>");
        printWriter.println("<open>1</open>");
        TrackUtils.printPrefixedLine(route.getRouteName(), new StringBuilder("<name>"), "</name>", printWriter);
        TrackUtils.printPrefixedLine(route.getRouteDesc(), new StringBuilder("<description>"), "</description>", printWriter);
        printWriter.println("<Style id=\"track\"><LineStyle><color>7f0000ff</color><width>4</width></LineStyle></Style>");

        // Mode 1 gets its markers from getSortedMarkers with argument 2; any other mode takes
        // every marker in the range. Both are bounded by the route's begin and end time.
        ArrayList<MarkerBean> markers = mode == 1 ? trackDatabase.getSortedMarkers(2, beginTime, endTime) : trackDatabase.getMarkersInRange(beginTime, endTime);
        for (MarkerBean marker : markers) {
            printWriter.println("<Placemark>");
            TrackUtils.printPrefixedLine(marker.getTitle(), new StringBuilder("<name>"), "</name>", printWriter);
            printWriter.println("<TimeStamp><when>" + XmlUtils.formatUtc(marker.getMakeTime()) + "</when></TimeStamp>");
            printWriter.println("<Point><coordinates>" + marker.getLongitude() + "," + marker.getLatitude() + "</coordinates></Point>");
            printWriter.println("</Placemark>");
        }

        // Mode 1 passes -1 as the last argument and any other mode passes the route's lid,
        // together with the route's speed threshold and time span.
        ArrayList<LocationBean> locations = trackDatabase.getFilteredLocations(route.getSpeedThreshold(), beginTime, endTime, mode == 1 ? -1 : route.getLid());
        // With no locations the whole track Placemark is left out, so the file then holds only the
        // header and the marker placemarks.
        if (!locations.isEmpty()) {
            printWriter.println("<Placemark>");
            TrackUtils.printPrefixedLine(route.getRouteName(), new StringBuilder("<name>"), "</name>", printWriter);
            TrackUtils.printPrefixedLine(route.getRouteDesc(), new StringBuilder("<description>"), "</description>", printWriter);
            printWriter.println("<styleUrl>#track</styleUrl>");
            printWriter.println("<gx:MultiTrack>");
            printWriter.println("<altitudeMode>absolute</altitudeMode>");
            printWriter.println("<gx:Track>");
            // gx:Track expects all when elements first and then all coord elements. Both loops
            // walk the same list, so the n-th time pairs with the n-th coordinate.
            for (LocationBean location : locations) {
                printWriter.println("<when>" + XmlUtils.formatUtc(location.getLocationTime()) + "</when>");
            }
            for (LocationBean location : locations) {
                // gx:coord values are separated by spaces (longitude, latitude, altitude), unlike
                // the comma-separated Point coordinates of the markers.
                printWriter.println("<gx:coord>" + location.getLongitude() + " " + location.getLatitude() + " "
                        + (location.getAltitude() + altitudeOffset) + "</gx:coord>");
            }
            // Each array holds exactly one value per location, in list order, so speed, bearing
            // and accuracy line up with the track points by position.
            printWriter.println("<ExtendedData><SchemaData schemaUrl=\"#schema\">");
            printWriter.println("<gx:SimpleArrayData name=\"speed\">");
            for (LocationBean location : locations) {
                printWriter.println("<gx:value>" + location.getSpeed() + "</gx:value>");
            }
            printWriter.println("</gx:SimpleArrayData>");
            printWriter.println("<gx:SimpleArrayData name=\"bearing\">");
            for (LocationBean location : locations) {
                printWriter.println("<gx:value>" + location.getBearing() + "</gx:value>");
            }
            printWriter.println("</gx:SimpleArrayData>");
            printWriter.println("<gx:SimpleArrayData name=\"accuracy\">");
            for (LocationBean location : locations) {
                printWriter.println("<gx:value>" + location.getAccuracy() + "</gx:value>");
            }
            printWriter.println("</gx:SimpleArrayData>");
            printWriter.println("</SchemaData></ExtendedData>");
            printWriter.println("</gx:Track>");
            printWriter.println("</gx:MultiTrack>");
            printWriter.println("</Placemark>");
        }
        printWriter.println("</Document>");
        printWriter.println("</kml>");
        printWriter.flush();
        // onComplete is called whether or not checkError found a failure, so the listener learns
        // of a failure only from the message text.
        notifyProgress(printWriter.checkError() ? "Export KML failed" : fileName + "\nDone.");
        if (listener != null) {
            listener.onComplete();
        }
    }
}
