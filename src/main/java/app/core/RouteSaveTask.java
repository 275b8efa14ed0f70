/*
 * Finishes saving a recorded route. It stores any pause, counts the photos taken and reads the top
 * speed over the route's time window. Then it writes the route's summary, along with display
 * settings taken from preferences, into its tRoute row. Some defaults, such as the time marker
 * interval and the speed threshold, are worked out from the route's duration and top speed. When
 * the update is done it posts a ConsumableEvent holding Boolean.TRUE to the view model's result,
 * and postValue allows this from any thread.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;


public final class RouteSaveTask implements Runnable {
    public final ExecutorViewModel viewModel;
    public final long pauseTime;
    public final TrackDatabase track;
    public final long routeId;
    public final long endTime;
    public final Context context;
    public final long startTime;
    public final String routeName;
    public final String routeDesc;
    public final int routeType;
    public final String routeType2;
    public final long duration;
    public final float distance;
    public final float averageSpeed;

    public RouteSaveTask(ExecutorViewModel viewModel, long pauseTime, TrackDatabase track, long routeId, long endTime, Context context, long startTime, String routeName, String routeDesc, int routeType, String routeType2, long duration, float distance, float averageSpeed) {
        this.viewModel = viewModel;
        this.pauseTime = pauseTime;
        this.track = track;
        this.routeId = routeId;
        this.endTime = endTime;
        this.context = context;
        this.startTime = startTime;
        this.routeName = routeName;
        this.routeDesc = routeDesc;
        this.routeType = routeType;
        this.routeType2 = routeType2;
        this.duration = duration;
        this.distance = distance;
        this.averageSpeed = averageSpeed;
    }

    @Override
    public final void run() {
        if (pauseTime > 0) {
            TrackDatabase.saveRoutePause(routeId, pauseTime, endTime);
        }

        int photos_taken = TrackUtils.countPhotosTaken(context, startTime, endTime);
        float maxSpeed = 0.0f;
        // The speed query runs only when endTime exceeds 10000; otherwise maxSpeed stays 0. The
        // lower bound on positionTime is added only when startTime also exceeds 10000, so a
        // smaller startTime leaves the window open at its start.
        if (endTime > 10000) {
            StringBuilder selection = new StringBuilder(100);
            selection.append(" positionTime < ");
            selection.append(endTime);
            if (startTime > 10000) {
                selection.append(" and positionTime >= ");
                selection.append(startTime);
            }
            Cursor cursor = TrackDatabase.database.query("tPosition", new String[]{"MAX(speed)"}, selection.toString(), null, null, null, null);
            if (cursor.moveToNext()) {
                // m/s to km/h
                maxSpeed = cursor.getFloat(0) * 3.6f;
            }
            cursor.close();
        }
        Log.d("MyTracks", "Max speed:"+maxSpeed);

        ContentValues values = new ContentValues();
        values.put("routeName", routeName);
        values.put("routeDesc", routeDesc);
        values.put("routeType", routeType);
        values.put("routeType2", routeType2);
        values.put("endTime", endTime);
        values.put("duration", duration);
        values.put("distance", distance);
        values.put("averageSpeed", averageSpeed);
        values.put("maxSpeed", maxSpeed);
        values.put("photos", photos_taken);
        Context appContext = track.appContext;
        String linew = TrackUtils.getSettingString(appContext, "pref_route_line_width", "18");
        // An unparsable width preference falls back to 18, the same value as the preference
        // default.
        int val = 18;
        try {
            val = (Integer.parseInt(linew));
        } catch (NumberFormatException e) {
            // keep the default width
        }
        values.put("width", val);
        SharedPreferences sp = appContext.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        int color = sp.getInt("pref_route_line_color", 0);
        values.put("color", color);
        // A speed threshold is set only when maxSpeed is above 0.5. Slower routes get a 1.5 margin
        // and faster ones 1.2, truncated to int: 8 km/h gives 12 and 50 km/h gives 60. When the
        // threshold is left out, the update keeps that column's current value.
        if (maxSpeed > 0.5) {
            if (maxSpeed < 10) {
                values.put("speedThreshold", (int)(maxSpeed*1.5));
            } else {
                values.put("speedThreshold", (int)(maxSpeed*1.2));
            }
        }
        // Sets the default arrow interval from the duration in milliseconds. For example, 45
        // minutes is 2,700,000 ms, which is above 1,800,000 but not above 7,200,000, so def is
        // 600. A stored preference overrides it.
        int def;
        if (duration > 18*60*60*1000) {
            def = 3600;
        } else if (duration > 6*60*60*1000) {
            def = 3600;
        } else if (duration > 2*60*60*1000) {
            def = 1800;
        } else if (duration > 30*60*1000) {
            def = 600;
        } else {
            def = 180;
        }
        sp = appContext.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        int timeMarker = sp.getInt("pref_route_time_marker", def);
        values.put("arrowFrequency", timeMarker);
        int stopMarker = sp.getInt("pref_route_stop_marker", 0);
        values.put("autoMarkStop", stopMarker);
        int kmMarker = sp.getInt("pref_route_1km_marker", 0);
        values.put("markEveryKm", kmMarker);

        // Updates only the row whose _id matches routeId; no row is inserted if none exists.
        TrackDatabase.database.update("tRoute", values, "_id=" + routeId, null);
        Log.d("MyTracks", "The route("+routeName+") has been saved!");

        ConsumableEvent event = new ConsumableEvent(Boolean.TRUE);
        viewModel.result.postValue(event);
    }
}
