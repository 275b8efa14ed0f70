/*
 * Builds a GPX 1.1 document line by line into a UTF-8 PrintWriter over the given stream. The
 * document holds metadata with the route's name, description and begin time, one wpt per marker,
 * then a single trk of trkpt elements. For mode 1 the route's pauses are read from tRoutePause,
 * and a point that comes after the end of a pause opens a new trkseg. Other modes write one
 * segment. Progress and failure messages are prefixed with the static fileName, and the listener's
 * onComplete runs after the writer is closed, whether writing succeeded or not.
 */
package export;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.obvarex.android.mytracks.StatusCallback;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.LocationBean;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import app.geometry.XmlUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes one route as a GPX 1.1 file: its markers as waypoints, its locations as one track whose
 * segments are split at the pauses of a recorded route (mode 1; mode 2 is an imported route).
 */
public final class GpxExporter {

    // Name of the file being written, shown in the progress lines
    public static String fileName = "";

    private GpxExporter() {
    }

    public static void writeGpx(Context context, TrackDatabase db, MyRouteBean route, int mode, OutputStream out, StatusCallback listener) {
        notifyProgress(listener, fileName + "\nwrite gpx file---");
        // The calibration preference is truncated toward zero and added to every written
        // elevation: 12.7 becomes 12, and -3.9 becomes -3.
        int altitudeOffset = (int) TrackUtils.getPrefFloat(context, "pref_altitude_calibration");
        long beginTime = route.getBeginTime();
        long endTime = route.getEndTime();
        // Closing this writer in finally also closes out, so the caller's stream is finished when
        // writeGpx returns.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        try {
            writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.println("<gpx version=\"1.1\" creator=\"My Tracks\" xmlns=\"http://www.topografix.com/GPX/1/1\""
                    + " xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v2\">");
            writer.println("<metadata>");
            TrackUtils.printPrefixedLine(route.getRouteName(), new StringBuilder("<name>"), "</name>", writer);
            TrackUtils.printPrefixedLine(route.getRouteDesc(), new StringBuilder("<desc>"), "</desc>", writer);
            writer.println("<time>" + XmlUtils.formatUtc(beginTime) + "</time>");
            writer.println("</metadata>");

            // Mode 1 reads markers with getSortedMarkers(2, …), while any other mode selects them
            // by the time range alone.
            ArrayList<MarkerBean> markers = mode == 1 ? db.getSortedMarkers(2, beginTime, endTime) : db.getMarkersInRange(beginTime, endTime);
            for (MarkerBean marker : markers) {
                writer.println("<wpt lat=\"" + marker.getLatitude() + "\" lon=\"" + marker.getLongitude() + "\">");
                writer.println("<time>" + XmlUtils.formatUtc(marker.getMakeTime()) + "</time>");
                TrackUtils.printPrefixedLine(marker.getTitle(), new StringBuilder("<name>"), "</name>", writer);
                writer.println("</wpt>");
            }

            // Mode 1 passes -1 as the last argument and any other mode passes the route's lid.
            ArrayList<LocationBean> locations = db.getFilteredLocations(route.getSpeedThreshold(), beginTime, endTime, mode == 1 ? -1 : route.getLid());
            ArrayList<long[]> pauses = new ArrayList<>();
            if (mode == 1) {
                // The pauses are ordered by fromTime so the loop below can walk them with a single
                // forward index.
                Cursor cursor = TrackDatabase.database.rawQuery("select fromTime, toTime from tRoutePause where routeId = ? order by fromTime",
                        new String[]{String.valueOf(route.getLid())});
                while (cursor.moveToNext()) {
                    pauses.add(new long[]{cursor.getLong(0), cursor.getLong(1)});
                }
                cursor.close();
            }
            writer.println("<trk>");
            TrackUtils.printPrefixedLine(route.getRouteName(), new StringBuilder("<name>"), "</name>", writer);
            TrackUtils.printPrefixedLine(route.getRouteDesc(), new StringBuilder("<desc>"), "</desc>", writer);
            writer.println("<trkseg>");
            int pauseIndex = 0;
            for (LocationBean location : locations) {
                long time = location.getLocationTime();
                // a point recorded after a pause starts a new segment
                boolean newSegment = false;
                // Skips every pause that ended at or before this point, which relies on locations
                // arriving in time order. With pauses 100–200 and 300–400, points at 150, 250 and
                // 450 split once before 250 and once before 450. A point inside a pause stays in
                // the current segment. Two pauses passed between neighbouring points still make
                // only one split.
                while (pauseIndex < pauses.size() && time >= pauses.get(pauseIndex)[1]) {
                    newSegment = true;
                    pauseIndex++;
                }
                // If the very first point already lies past a pause's end, the opening trkseg is
                // left empty.
                if (newSegment) {
                    writer.println("</trkseg>");
                    writer.println("<trkseg>");
                }
                writer.println("<trkpt lat=\"" + location.getLatitude() + "\" lon=\"" + location.getLongitude() + "\">");
                // Altitudes of -999 or below are treated as absent, and no ele is written for
                // them.
                if (location.getAltitude() > -999) {
                    writer.println("<ele>" + (location.getAltitude() + altitudeOffset) + "</ele>");
                }
                writer.println("<time>" + XmlUtils.formatUtc(time) + "</time>");
                // Negative speeds are left out. Otherwise the speed goes into the
                // TrackPointExtension namespace declared on the gpx element.
                if (location.getSpeed() >= 0) {
                    writer.println("<extensions><gpxtpx:TrackPointExtension><gpxtpx:speed>" + location.getSpeed()
                            + "</gpxtpx:speed></gpxtpx:TrackPointExtension></extensions>");
                }
                writer.println("</trkpt>");
            }
            writer.println("</trkseg>");
            writer.println("</trk>");
            writer.println("</gpx>");
            writer.flush();
            // PrintWriter swallows IOExceptions, so checkError after the flush is the only sign a
            // write failed.
            if (writer.checkError()) {
                Log.e("MyTracks", "write GPX file error---");
                notifyProgress(listener, "Export GPX failed");
            } else {
                notifyProgress(listener, fileName + "\nDone.");
            }
        } catch (RuntimeException e) {
            // A RuntimeException mid-write is logged and reported, leaving a truncated document in
            // the stream.
            Log.e("MyTracks", "write GPX file exception---", e);
            notifyProgress(listener, "Export GPX failed");
        } finally {
            writer.close();
        }
        // onComplete follows success and failure alike. Only the message before it tells them
        // apart.
        if (listener != null) {
            listener.onComplete();
        }
    }

    private static void notifyProgress(StatusCallback listener, String message) {
        Log.d("MyTracks", message);
        if (listener != null) {
            listener.onMessage(message);
        }
    }
}
