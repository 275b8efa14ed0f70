/*
 * Loads every route selected for display from the database, builds a styled polyline description
 * for each and hands the batch to the map through the activity's handler. Own routes come from
 * tRoute with points from tPosition filtered by time and speed, shared routes from stored
 * comma-separated coordinates, and imported routes from tImportedLocation; long tracks may be
 * simplified. All three sources widen one overall bounding box and queue tracks into tracksToDraw
 * via host.queueTrack. The run ends by posting one RouteDrawTask with the tracks, the box and the
 * three route lists.
 */
package com.obvarex.android.mytracks.main;

import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.SharedRouteBean;

import geometry.TrackSimplifier;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parameters are fixed at construction; selectedKind 1, 3 or 2 picks an own, shared or imported
 * route by id, and only that route gets a buffer polygon built from bufferWidth and alarmDistance.
 */
public final class RouteLoader implements Runnable {
    public final MapRouteRenderer host;
    public final List dashPattern;
    public final int selectedKind;
    public final long selectedId;
    public final int bufferWidth;
    public final int alarmDistance;

    public RouteLoader(MapRouteRenderer host, List dashPattern, int selectedKind, long selectedId, int bufferWidth, int alarmDistance) {
        this.host = host;
        this.dashPattern = dashPattern;
        this.selectedKind = selectedKind;
        this.selectedId = selectedId;
        this.bufferWidth = bufferWidth;
        this.alarmDistance = alarmDistance;
    }

    @Override
    public final void run() {
        int lineWidth = host.lineWidth;
        int lineColor = host.lineColor;
        ArrayList tracksToDraw = new ArrayList(5);
        final MainActivity5 mainActivity = host.activity;
        // Both preferences are read once per run: dotted lines default off, simplification on.
        final boolean isDotted = TrackUtils.getSettingBoolean(mainActivity, "pref_dotted_lines_for_followed_tracks", false);
        final boolean simplifyForFollowed = TrackUtils.getSettingBoolean(mainActivity, "pref_simplify_followed_tracks", true);
        Log.e("MyTracks", "Simplify the followed tracks:" + simplifyForFollowed);
        // Throws NullPointerException here if dbHelper is null, before any query runs.
        host.dbHelper.getClass();
        final ArrayList myRoutes = new ArrayList();
        // Only rows with selected > 0 are read, oldest beginTime first; the column order fixes the
        // indices used below.
        final Cursor queryCursor = TrackDatabase.database.query("tRoute", new String[]{"_id", "sid", "routeName", "routeDesc", "routeType", "beginTime", "endTime", "duration", "distance", "averageSpeed", "maxSpeed", "arrowFrequency", "speedThreshold", "shareTime", "photos", "autoMarkStop", "markEveryKm", "selected", "color", "width"}, "selected > 0", null, null, null, " beginTime ASC ");

        while (queryCursor.moveToNext()) {
            // Arguments do not follow column order: column 14 is passed before 11 and 12, column
            // 17 is never read, and true is passed for selected, which the filter already
            // guarantees.
            myRoutes.add(new MyRouteBean(queryCursor.getLong(0), queryCursor.getLong(1), queryCursor.getString(2), queryCursor.getString(3), queryCursor.getInt(4), queryCursor.getLong(5), queryCursor.getLong(6), queryCursor.getLong(7), queryCursor.getFloat(8), queryCursor.getFloat(9), queryCursor.getFloat(10), queryCursor.getInt(14), queryCursor.getInt(11), queryCursor.getInt(12), queryCursor.getLong(13), queryCursor.getInt(15), queryCursor.getInt(16), true, queryCursor.getInt(18), queryCursor.getInt(19)));
        }

        queryCursor.close();
        Log.d("MyTracks", "Selected my routes:" + myRoutes.size());
        // Z-order bands: own routes start above 1.5, shared above 1.3 and imported above 1.1, so
        // own routes draw over the others.
        float myZIndex = 1.5F;
        // 999 and -999 lie outside any latitude or longitude, so RouteDrawTask can tell by its 990
        // checks whether any point widened them.
        double minLat = 999.0;
        double minLng = 999.0;
        double maxLat = -999.0;
        double maxLng = -999.0;

        Iterator iter = myRoutes.iterator();

        while (iter.hasNext()) {
            MyRouteBean route = (MyRouteBean) iter.next();
            // snapshot stays null, and the route is skipped, when beginTime is below 1000 or the
            // point query fails.
            StatsSnapshot snapshot = null;
            final long startTime = route.getBeginTime();
            if (startTime >= 1000L) {
                final StringBuilder sb = new StringBuilder(100);
                // Builds the selection; for example begin 5000, end 9000 and threshold 18 give "
                // positionTime >= 5000 and positionTime < 9000 and speed <= 5.0".
                sb.append(" positionTime >= ").append(startTime);
                // An endTime of 1000 or less leaves the window open-ended.
                if (route.getEndTime() > 1000L) {
                    sb.append(" and positionTime < ").append(route.getEndTime());
                }

                int speedThreshold = route.getSpeedThreshold();
                if (speedThreshold > 0) {
                    // The threshold is divided by 3.6 because the stored speed is multiplied by
                    // 3.6 before use below; the query already drops rows whose recorded speed is
                    // above it.
                    sb.append(" and speed <= ").append(speedThreshold / 3.6F);
                }

                try {
                    final Cursor pointCursor = TrackDatabase.database.query("tPosition", new String[]{"_id", "lat", "lng", "positionTime", "speed", "alt"}, sb.toString(), null, null, null, " positionTime ASC ");
                    try {
                        // Capacity is the row count, an upper bound on the points kept.
                        ArrayList buffer = new ArrayList(pointCursor.getCount());
                        double routeMinLng = 999.0;
                        double routeMinLat = 999.0;
                        double routeMaxLng = -999.0;
                        double routeMaxLat = -999.0;
                        double lastLat = 0.0, lastLng = 0.0, lat, lng;
                        long lastTime = 0L;
                        float speedKmh;
                        int index = 0;

                        while (pointCursor.moveToNext()) {
                            lat = pointCursor.getDouble(1);
                            lng = pointCursor.getDouble(2);
                            final long timestamp = pointCursor.getLong(3);
                            speedKmh = pointCursor.getFloat(4) * 3.6F;
                            float altitude = pointCursor.getFloat(5);
                            // Bounds cover every returned row, including points the filter below
                            // drops.
                            routeMinLat = Math.min(routeMinLat, lat);
                            routeMinLng = Math.min(routeMinLng, lng);
                            routeMaxLat = Math.max(routeMaxLat, lat);
                            routeMaxLng = Math.max(routeMaxLng, lng);

                            // The first row is always kept and becomes the anchor for derived
                            // speeds.
                            if (index == 0) {
                                buffer.add(new LatLng(lat, lng));
                                lastLat = lat;
                                lastLng = lng;
                                lastTime = timestamp;
                            } else {
                                boolean shouldIncludePoint = false;
                                // A recorded speed of zero or more keeps the point, since the
                                // query has already bounded it; only negative speeds reach the
                                // threshold test.
                                if (speedKmh >= 0.0F) {
                                    shouldIncludePoint = true;
                                } else if (speedThreshold == 0) {
                                    shouldIncludePoint = true;
                                } else {
                                    // without a recorded speed, derive it from the distance to the last kept point (kph)
                                    if (TrackUtils.calculateDistance(lastLat, lastLng, lat, lng) * 3600.0F / (timestamp - lastTime) < speedThreshold) {
                                        shouldIncludePoint = true;
                                    }
                                }

                                // Kept points move the anchor; dropped ones leave it, so the next
                                // derived speed is measured from the last kept point.
                                if (shouldIncludePoint) {
                                    buffer.add(new LatLng(lat, lng));
                                    lastLat = lat;
                                    lastLng = lng;
                                    lastTime = timestamp;
                                }
                            }
                            // index counts rows read, so only the first row takes the anchor
                            // branch.
                            index++;
                        }
                        snapshot = new StatsSnapshot(buffer, routeMinLat, routeMinLng, routeMaxLat, routeMaxLng);
                    } catch (Throwable t) {
                        // Closes the cursor on any failure, attaching a close error as suppressed,
                        // then rethrows; Errors pass the outer catch, which takes only Exception,
                        // and propagate out of run.
                        if (pointCursor != null) {
                            try {
                                pointCursor.close();
                            } catch (Throwable closeError) {
                                t.addSuppressed(closeError);
                            }
                        }
                        throw t;
                    }

                    pointCursor.close();
                } catch (Exception ex) {
                    // A failed query is logged and the route skipped, so the other routes still
                    // load.
                    Log.e("MyTracks", "Query MyRoute locations failed---", ex);
                }
            }

            if (snapshot == null) {
                continue;
            }

            ArrayList points = snapshot.points;
            // Simplification needs the preference and at least 100 points; shorter tracks are used
            // as is, and the bounds keep the unsimplified extent.
            if (simplifyForFollowed && points.size() >= 100) {
                long currentTimeMillis = System.currentTimeMillis();
                ArrayList simplifiedPoints = TrackSimplifier.simplify(points);
                Log.e("MyTracks", "Simplify:" + (System.currentTimeMillis() - currentTimeMillis) + "ms, size from " + points.size() + " to " + simplifiedPoints.size());
                points = simplifiedPoints;
            }

            // Folds this route's extents from the snapshot into the overall box that RouteDrawTask
            // fits the camera to.
            minLat = Math.min(minLat, snapshot.minX);
            minLng = Math.min(minLng, snapshot.maxX);
            maxLat = Math.max(maxLat, snapshot.minY);
            maxLng = Math.max(maxLng, snapshot.maxY);
            int color = route.getColor();
            // Zero color or width means none is stored, so the renderer's default is used.
            if (color == 0) {
                color = lineColor;
            }

            int width = route.getWidth();
            if (width == 0) {
                width = lineWidth;
            }

            String unit = TrackUtils.getDistanceUnit(mainActivity, route.getRouteType());

            // The index rises by 0.001 per route, drawn or not, so later routes sit above earlier
            // ones within the band.
            myZIndex += 0.001F;
            // Routes with fewer than two points get no polyline or buffer, though their bounds
            // were already counted.
            if (points.size() >= 2) {
                PolylineOptions style = new PolylineOptions();
                style.geodesic(false);
                style.color(color);
                style.width(width);
                style.zIndex(myZIndex);
                if (isDotted) {
                    style.pattern(dashPattern);
                }
                String routeName = route.getRouteName();
                // The label, later the polyline's tag, reads name(distance,  duration) with two
                // spaces after the comma; routeName alone appears in out-of-memory messages.
                RouteFilterKey key = new RouteFilterKey(style, points, routeName, routeName + "(" + TrackUtils.formatDistance(route.getDistance(), unit, true) + ",  " + TrackUtils.formatDuration(route.getDuration()) + ")");
                host.queueTrack(key, tracksToDraw);
                // Kind 1 matches an own route by lid; a null buffer shows an error instead of
                // posting.
                if (selectedKind == 1 && selectedId == route.getLid() && bufferWidth > 0) {
                    PolygonOptions bufferResult = host.buildRouteBuffer(points, bufferWidth, alarmDistance);
                    if (bufferResult == null) {
                        mainActivity.showMessageWithSnackBar("Buffer error-1.");
                    } else {
                        // The polygon is added through BufferPostTask on the handler rather than
                        // here.
                        mainActivity.mHandler.post(new BufferPostTask(host, bufferResult, 0));
                    }
                }
            }
        }

        // Shared routes are used as getSharedRoutes returns them, with no time or speed filter.
        ArrayList sharedRoutes = TrackDatabase.getSharedRoutes();
        Log.d("MyTracks", "Selected group routes:" + sharedRoutes.size());
        float groupZIndex = 1.3F;
        SharedRouteBean sharedRouteBean;

        for (Iterator sharedIterator = sharedRoutes.iterator(); sharedIterator.hasNext(); ) {
            sharedRouteBean = (SharedRouteBean) sharedIterator.next();
            final String pointsStr = TrackDatabase.getSharedRoutePoints(sharedRouteBean.getSrid());
            // Coordinates are stored as lat,lng pairs in one string; an odd trailing value is
            // ignored, so 5 tokens give 2 points.
            final String[] coords = pointsStr.split(",");
            final int pointCount = coords.length / 2;
            ArrayList points = new ArrayList(pointCount);

            for (int i = 0; i < pointCount; ++i) {
                final double lat = TrackUtils.parseDecimal(coords[2 * i]);
                final double lng = TrackUtils.parseDecimal(coords[2 * i + 1]);

                // Bounds are widened point by point here, before simplification.
                minLat = Math.min(minLat, lat);
                minLng = Math.min(minLng, lng);
                maxLat = Math.max(maxLat, lat);
                maxLng = Math.max(maxLng, lng);

                points.add(new LatLng(lat, lng));
            }

            if ((simplifyForFollowed && points.size() >= 100)) {
                ArrayList simplifiedPoints = TrackSimplifier.simplify(points);
                points = simplifiedPoints;
            }

            int color = sharedRouteBean.getColor();
            if (color == 0) {
                color = lineColor;
            }

            int width = sharedRouteBean.getWidth();
            if (width == 0) {
                width = lineWidth;
            }

            String unit = TrackUtils.getDistanceUnit(mainActivity, sharedRouteBean.getRouteType());

            // Shared z-indices start at 1.301; after about 200 shared routes they reach the
            // own-route base of 1.5.
            groupZIndex += 0.001F;
            if (points.size() >= 2) {
                PolylineOptions style = new PolylineOptions();
                style.geodesic(false);
                style.color(color);
                style.width(width);
                style.zIndex(groupZIndex);
                if (isDotted) {
                    style.pattern(dashPattern);
                }
                String routeName = sharedRouteBean.getRouteName();
                RouteFilterKey key = new RouteFilterKey(style, points, routeName, routeName + "(" + TrackUtils.formatDistance(sharedRouteBean.getDistance(), unit, true) + ",  " + TrackUtils.formatDuration(sharedRouteBean.getDuration()) + ")");
                host.queueTrack(key, tracksToDraw);

                // Kind 3 matches a shared route by srid.
                if (selectedKind == 3 && selectedId == sharedRouteBean.getSrid() && bufferWidth > 0) {
                    PolygonOptions bufferResult = host.buildRouteBuffer(points, bufferWidth, alarmDistance);
                    if (bufferResult == null) {
                        mainActivity.showMessageWithSnackBar("Buffer error-2.");
                        // continue skips the post; it is the loop's last step, so the remaining
                        // routes still load.
                        continue;
                    }

                    mainActivity.mHandler.post(new BufferPostTask(host, bufferResult, 1));
                }
            }
        }

        ArrayList importedRoutes = TrackDatabase.getImportedRoutes(true);
        Log.d("MyTracks", "Selected imported routes:" + importedRoutes.size());
        float importedZIndex = 1.1F;

        MyRouteBean importedRouteBean;
        for (Iterator importedIterator = importedRoutes.iterator(); importedIterator.hasNext(); ) {
            importedRouteBean = (MyRouteBean) importedIterator.next();
            StatsSnapshot snapshot = null;

            try {
                // Imported points are read by rid equal to the route's lid, in positionTime order,
                // and every row is kept without filtering.
                Cursor locationCursor = TrackDatabase.database.query("tImportedLocation", new String[]{"_id", "lat", "lng", "alt"}, " rid = " + importedRouteBean.getLid(), null, null, null, " positionTime ASC ");

                try {
                    ArrayList resultList = new ArrayList(locationCursor.getCount());
                    double routeMinLng = 999.0;
                    double routeMinLat = 999.0;
                    double routeMaxLat = -999.0;
                    double routeMaxLng = -999.0;

                    while (locationCursor.moveToNext()) {
                        final double lat = locationCursor.getDouble(1);
                        final double lng = locationCursor.getDouble(2);
                        float alt = locationCursor.getFloat(3);

                        routeMinLat = Math.min(routeMinLat, lat);
                        routeMinLng = Math.min(routeMinLng, lng);
                        routeMaxLat = Math.max(routeMaxLat, lat);
                        routeMaxLng = Math.max(routeMaxLng, lng);
                        resultList.add(new LatLng(lat, lng));
                    }

                    snapshot = new StatsSnapshot(resultList, routeMinLat, routeMinLng, routeMaxLat, routeMaxLng);

                } catch (Throwable innerThrowable) {
                    // Same cleanup as for own routes: close, attach a close error as suppressed,
                    // rethrow.
                    if (locationCursor != null) {
                        try {
                            locationCursor.close();
                        } catch (Throwable closeThrowable) {
                            innerThrowable.addSuppressed(closeThrowable);
                        }
                    }
                    throw innerThrowable;
                }

                locationCursor.close();
            } catch (Exception ex) {
                // The log text matches the own-route case, so a log line alone does not tell which
                // kind failed.
                Log.e("MyTracks", "Query MyRoute locations failed---", ex);
            }

            if (snapshot == null) {
                continue;
            }

            ArrayList points = snapshot.points;
            if ((simplifyForFollowed && points.size() >= 100)) {
                points = TrackSimplifier.simplify(points);
            }

            minLat = Math.min(minLat, snapshot.minX);
            minLng = Math.min(minLng, snapshot.maxX);
            maxLat = Math.max(maxLat, snapshot.minY);
            maxLng = Math.max(maxLng, snapshot.maxY);

            int color = importedRouteBean.getColor();
            if (color == 0) {
                color = lineColor;
            }

            int width = importedRouteBean.getWidth();
            if (width == 0) {
                width = lineWidth;
            }

            String unit = TrackUtils.getDistanceUnit(mainActivity, importedRouteBean.getRouteType());

            // Imported z-indices start at 1.101, below shared and own routes.
            importedZIndex += 0.001F;
            if (points.size() >= 2) {
                PolylineOptions style = new PolylineOptions();
                style.geodesic(false);
                style.color(color);
                style.width(width);
                style.zIndex(importedZIndex);
                if (isDotted) {
                    style.pattern(dashPattern);
                }
                String routeName = importedRouteBean.getRouteName();
                RouteFilterKey key = new RouteFilterKey(style, points, routeName, routeName + "(" + TrackUtils.formatDistance(importedRouteBean.getDistance(), unit, true) + ",  " + TrackUtils.formatDuration(importedRouteBean.getDuration()) + ")");
                host.queueTrack(key, tracksToDraw);

                // Kind 2 matches an imported route by lid.
                if (selectedKind == 2 && selectedId == importedRouteBean.getLid() && bufferWidth > 0) {
                    PolygonOptions bufferResult = host.buildRouteBuffer(points, bufferWidth, alarmDistance);

                    if (bufferResult == null) {
                        mainActivity.showMessageWithSnackBar("Buffer error-3.");
                    } else {
                        mainActivity.mHandler.post(new BufferPostTask(host, bufferResult, 2));
                    }
                }
            }
        }

        // Posts the whole batch at once; the box still holds the 999 and -999 sentinels when no
        // point was read, and the three lists are passed so the route count can be shown.
        mainActivity.mHandler.post(new RouteDrawTask(host, tracksToDraw, minLat, minLng, maxLat, maxLng, myRoutes, sharedRoutes, importedRoutes));
    }
}
