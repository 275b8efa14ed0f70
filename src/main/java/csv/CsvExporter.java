/*
 * Writes one route to a stream as UTF-8 CSV in three blocks separated by blank lines. The first
 * block is a header and one summary row for the route, the second a header and one row per
 * location, and the third a header and one row per marker. The constructors only wrap the stream
 * in a PrintWriter. writeCsv fills it, flushes, reports through notifyProgress and calls the
 * listener's onComplete, but leaves the writer open, so the caller must close writer afterwards.
 * Mode 1 and any other mode differ only in which locations and markers are read from the database.
 */
package csv;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.obvarex.android.mytracks.StatusCallback;
import com.obvarex.android.mytracks.TrackDatabase;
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
 * Writes one route as CSV: a summary row of the route, its locations and its markers
 * (mode 1 my route, mode 2 an imported route).
 */
public final class CsvExporter {
    public final Context context;
    public final TrackDatabase trackDatabase;
    public final MyRouteBean route;
    public final int mode;
    public final String fileName;
    public final StatusCallback listener;
    /**
     * Left open by writeCsv. It is public and non-final so the caller can close it and then set it
     * to null.
     */
    public PrintWriter writer;

    public CsvExporter(Context context, TrackDatabase db, MyRouteBean route, int mode, Uri uri, String fileName, StatusCallback listener)
            throws FileNotFoundException {
        // Opens the picked document through the content resolver and hands the stream to the other
        // constructor. A document that can't be opened surfaces here as FileNotFoundException.
        this(context, db, route, mode, context.getContentResolver().openOutputStream(uri), fileName, listener);
    }

    public CsvExporter(Context context, TrackDatabase db, MyRouteBean route, int mode, OutputStream out, String fileName, StatusCallback listener) {
        this.context = context;
        this.trackDatabase = db;
        this.route = route;
        this.mode = mode;
        this.fileName = fileName;
        this.listener = listener;
        this.writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    /**
     * Wraps text in double quotes and doubles every quote inside, so commas and quotes stay within
     * one field. For example, ab"c becomes "ab""c", and null becomes "" (an empty quoted field).
     */
    public static String quote(String text) {
        return "\"" + (text == null ? "" : text.replace("\"", "\"\"")) + "\"";
    }

    /**
     * Each message goes to logcat and, when a listener is set, to its onMessage.
     */
    public void notifyProgress(String msg) {
        Log.d("MyTracks", msg);
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    public void writeCsv() {
        notifyProgress(fileName + "\nwrite csv file---");
        long beginTime = route.getBeginTime();
        long endTime = route.getEndTime();
        writer.println("name,description,type,beginTime,endTime,duration,distance,averageSpeed,maxSpeed");
        // Only the name, description and marker titles pass through quote. Type, times and numbers
        // are written bare.
        writer.println(quote(route.getRouteName()) + "," + quote(route.getRouteDesc()) + "," + route.getRouteType() + ","
                + XmlUtils.formatUtc(beginTime) + "," + XmlUtils.formatUtc(endTime) + "," + route.getDuration() + ","
                + route.getDistance() + "," + route.getAverageSpeed() + "," + route.getMaxSpeed());
        writer.println();
        writer.println("time,latitude,longitude,altitude,speed,bearing,accuracy");
        // Mode 1 passes -1 as the last argument and any other mode passes the route's lid,
        // together with the speed threshold and the route's time span.
        ArrayList<LocationBean> locations = trackDatabase.getFilteredLocations(route.getSpeedThreshold(), beginTime, endTime, mode == 1 ? -1 : route.getLid());
        for (LocationBean location : locations) {
            writer.println(XmlUtils.formatUtc(location.getLocationTime()) + "," + location.getLatitude() + "," + location.getLongitude() + ","
                    + location.getAltitude() + "," + location.getSpeed() + "," + location.getBearing() + "," + location.getAccuracy());
        }
        writer.println();
        writer.println("markerTime,latitude,longitude,marker");
        // Mode 1 reads markers with getSortedMarkers(2, …), while any other mode selects them by
        // the time range alone.
        ArrayList<MarkerBean> markers = mode == 1 ? trackDatabase.getSortedMarkers(2, beginTime, endTime) : trackDatabase.getMarkersInRange(beginTime, endTime);
        for (MarkerBean marker : markers) {
            writer.println(XmlUtils.formatUtc(marker.getMakeTime()) + "," + marker.getLatitude() + "," + marker.getLongitude() + "," + quote(marker.getTitle()));
        }
        writer.flush();
        // PrintWriter swallows IOExceptions, so checkError after the flush is the only sign a
        // write failed. onComplete below runs in either case.
        notifyProgress(writer.checkError() ? "Export CSV failed" : fileName + "\nDone.");
        if (listener != null) {
            listener.onComplete();
        }
    }
}
