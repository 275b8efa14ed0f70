/*
 * Runs one track export in the format chosen by mode, giving the matching exporter the context,
 * database, route, route id, destination Uri, file name and status callback. For GPX, run opens
 * the output stream itself through the content resolver and passes it to a static writer. For KML
 * and CSV, it builds an exporter object that writes through its own PrintWriter, which run closes
 * afterwards. Failures are logged under the MyTracks tag and reported through the callback.
 */
package com.obvarex.android.mytracks.io;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import csv.CsvExporter;
import app.misc.KmlExporter;
import export.GpxExporter;

import com.obvarex.android.mytracks.StatusCallback;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;

public final
class TrackExportRunnable
implements Runnable
{
    // 0 exports GPX, 1 exports KML, any other value exports CSV
    public final int mode;
    public final Context context;
    public final TrackDatabase recorder;
    public final MyRouteBean route;
    public final int routeId;
    public final Uri uri;
    public final String fileName;
    public final StatusCallback listener;

    public TrackExportRunnable(Context context, TrackDatabase trackDatabase, MyRouteBean myRouteBean, int routeId, Uri uri, String fileName, StatusCallback exportListener, int mode) {
        this.mode = mode;
        this.context = context;
        this.recorder = trackDatabase;
        this.route = myRouteBean;
        this.routeId = routeId;
        this.uri = uri;
        this.fileName = fileName;
        this.listener = exportListener;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // The file name reaches the GPX writer through a static field, so it must be set
                // before writeGpx is called.
                GpxExporter.fileName = this.fileName;
                OutputStream stream;
                try {
                    stream = this.context.getContentResolver().openOutputStream(this.uri);
                } catch (FileNotFoundException ex) {
                    // The listener may be null on this path; when it is, the failure is only
                    // logged.
                    if (this.listener != null) {
                        // The message is a string resource followed by the exception's text.
                        this.listener.onMessage(this.context.getString(2131951746) + ex);
                    }
                    Log.e("MyTracks", "write GPX file exception2---", ex);
                    // Returning here keeps writeGpx from running without an opened stream.
                    return;
                }
                // The opened stream is handed to writeGpx and is not closed in this method.
                GpxExporter.writeGpx(this.context, this.recorder, this.route, this.routeId, stream, this.listener);
                return;
            }
            case 1: {
                // Declared outside the try so the finally block can reach the writer even when
                // writing throws; if the constructor itself throws, exporter stays null and
                // nothing is closed.
                KmlExporter exporter = null;
                try {
                    exporter = new KmlExporter(this.context, this.recorder, this.route, this.routeId, this.uri, this.fileName, this.listener);
                    exporter.writeKml();
                } catch (Exception ex) {
                    Log.e("MyTracks", "Export KML failed", ex);
                    this.listener.onMessage("Export KML failed");
                } finally {
                    // the exporter's writer is closed whatever the outcome
                    if (exporter != null) {
                        PrintWriter writer = exporter.writer;
                        if (writer != null) {
                            writer.close();
                            // Nulling the field marks the writer as closed for any later reader of
                            // exporter.writer.
                            exporter.writer = null;
                        }
                    }
                }
                return;
            }
            default: {
                // Same close-in-finally pattern as the KML branch, applied to the CSV exporter's
                // writer.
                CsvExporter exporter = null;
                try {
                    exporter = new CsvExporter(this.context, this.recorder, this.route, this.routeId, this.uri, this.fileName, this.listener);
                    exporter.writeCsv();
                } catch (Exception ex) {
                    Log.e("MyTracks", "Export CSV failed", ex);
                    this.listener.onMessage("Export CSV failed");
                } finally {
                    // the exporter's writer is closed whatever the outcome
                    if (exporter != null) {
                        PrintWriter writer = exporter.writer;
                        if (writer != null) {
                            writer.close();
                            exporter.writer = null;
                        }
                    }
                }
                return;
            }
        }
    }
}
