/*
 * Task that runs a KMZ export: it stores the context, track database, route bean, route id,
 * destination Uri and status callback, and on run builds a KmzExporter from them and calls
 * writeKmz. No exception is caught here, so anything the exporter throws leaves run.
 */
package com.obvarex.android.mytracks.io;

import android.content.Context;
import android.net.Uri;

import app.kmz.KmzExporter;

import com.obvarex.android.mytracks.StatusCallback;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.MyRouteBean;

public final
class ExporterStartRunnable
implements Runnable
{
    public final Context context;
    public final TrackDatabase tracker;
    public final MyRouteBean route;
    public final int routeId;
    public final Uri uri;
    public final StatusCallback listener;

    public ExporterStartRunnable(Context context, TrackDatabase trackDatabase, MyRouteBean myRouteBean, int routeId, Uri uri, StatusCallback exportListener) {
        this.context = context;
        this.tracker = trackDatabase;
        this.route = myRouteBean;
        this.routeId = routeId;
        this.uri = uri;
        this.listener = exportListener;
    }

    @Override
    public final void run() {
        // Each run builds a new exporter from the same stored fields.
        new KmzExporter(this.context, this.tracker, this.route, this.routeId, this.uri, this.listener).writeKmz();
    }
}
