/*
 * Answers the stop-measuring dialog. Mode 0 saves the connected points as an imported route and
 * then resets the session, and every other mode only resets. Saving inserts one route row, takes
 * the table's highest _id as the route id, and then writes all points in a single multi-row
 * insert. The message shown afterwards depends on whether any points were written.
 */
package com.obvarex.android.mytracks.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public final class SaveRouteClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final MeasureController controller;

    public SaveRouteClickListener(MeasureController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FragmentMap fragment;
        switch (mode) {
            case 0:
                fragment = controller.mapFragment;
                ArrayList points = controller.points;
                double distance = controller.distance;
                TrackDatabase database = fragment.routeDatabase;

                // One timestamp serves as the route's begin time and as the base for every point's
                // time.
                long time = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                Context context = database.appContext;
                String timeString = TrackUtils.formatTimestamp(19, time);
                // The default route name is the formatted current time placed into a string
                // resource.
                String routeName = context.getString(R.string.label_default_route_name, timeString);

                values.put("routeName", routeName);
                values.put("routeDesc", "");
                values.put("routeType", 10);
                values.put("beginTime", time);
                // With 5 points saved at time T, endTime is T+5, duration is 6, and the points get
                // times T+1 to T+5, so endTime equals the last point's time.
                values.put("endTime", time + (long) points.size());
                values.put("duration", points.size() + 1);
                values.put("distance", distance);
                values.put("averageSpeed", Integer.valueOf(0));
                values.put("maxSpeed", Integer.valueOf(0));
                // With CONFLICT_IGNORE the call returns -1 when the row is not inserted; then no
                // points are written and the nothing-saved message is shown.
                long rc = TrackDatabase.database.insertWithOnConflict("tImportedRoute", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
                int recordCount = -1;
                if (rc != -1L) {
                    // The route id is read back as the highest _id in the table, and -1 is used
                    // when the query returns no row.
                    Cursor cursor = TrackDatabase.database.query("tImportedRoute", new String[]{"max(_id)"}, null, null, null, null, null);
                    int routeId;
                    if (cursor.moveToNext()) {
                        routeId = cursor.getInt(0);
                    } else {
                        routeId = -1;
                    }

                    cursor.close();
                    if (routeId != -1) {
                        // one multi-row insert; each point gets a position time one millisecond after the previous
                        StringBuilder sql = new StringBuilder("insert or ignore into tImportedLocation (rid,lat,lng,positionTime) values ");
                        Iterator iter = points.iterator();
                        int line = 0;
                        while (iter.hasNext()) {
                            LatLng point;
                            line++;
                            // A comma goes before every tuple except the first, so the statement
                            // lists values as (a),(b),(c).
                            if (line > 1) {
                                sql.append(",");
                            }
                            point = (LatLng) iter.next();
                            sql.append("(");
                            sql.append(routeId);
                            sql.append(",");
                            sql.append(point.latitude);
                            sql.append(",");
                            sql.append(point.longitude);
                            sql.append(",");
                            sql.append(time + (long) line);
                            sql.append(")");
                        }
                        TrackDatabase.database.execSQL(sql.toString());
                        // The count is the number of points sent, not the number of rows the
                        // insert-or-ignore actually accepted.
                        recordCount = points.size();
                    }
                }
                int tipId = R.string.tip_done_saved;
                // The count stays -1 when the route row or its id could not be obtained, which
                // shows the nothing-saved message.
                if (recordCount <= 0) {
                    tipId = R.string.tip_nothing_saved;
                }
                fragment.showMessage(fragment.getString(tipId));
                // Both modes finish by resetting, which clears the map and ends the measuring
                // session.
                controller.reset();
                return;
            default:
                controller.reset();
        }
    }
}
