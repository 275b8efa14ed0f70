/*
 * Charts a complete list of locations. The constructor attaches a ChartView to the given layout
 * and shows it. addLocations converts each location into an x, altitude, speed triple through
 * computeStats and passes the batch to the chart. computeStats also returns altitude and speed as
 * a pair, and because each call first feeds its location to the same RouteSegment, results depend
 * on the order locations arrive.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.location.Location;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvarex.android.mytracks.TrackUtils;

import chart.ChartPoint;
import ui.chart.ChartView;
import ui.chart.RouteSegment;

import java.util.ArrayList;

/**
 * Chart view showing altitude and speed for a list of track locations.
 */
public final class TrackStatsView
{
    public final LinearLayout layout;
    public final ArrayList locations;
    public final ChartView chartView;
    public final boolean metric;
    public long trackId;
    public RouteSegment track;
    
    public int altitudeOffset;
    public final Context context;
    
    public TrackStatsView(Context context, LinearLayout layout, long trackId, boolean metric)
    {
        this.context = context;
        this.layout = layout;
        locations = new ArrayList();
        this.trackId = trackId;
        // No RouteSegment exists when trackId is not positive, and every value is then NaN.
        track = trackId > 0 ? new RouteSegment(this.trackId) : null;
        this.metric = metric;
        final float altitude = TrackUtils.getPrefFloat(context,
                "pref_altitude_calibration");
        // Calibration is truncated to an int before it is added to altitudes.
        altitudeOffset = (int)altitude;
        
        chartView = new ChartView(context, metric);
        layout.addView(chartView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setVisibility(View.VISIBLE);
    }
    
    public void addLocations(ArrayList locations1)
    {
        final int size = locations1.size();
        for (int i = 0; i < size; i++)
        {
            final Location location = (Location)locations1.get(i);
            // Each location gets its own array, so no two entries share storage.
            final double[] point = new double[3];
            computeStats(location, point);
            locations.add(point);
        }
        chartView.addPoints(locations);
        chartView.setShowPointer(false);
        chartView.invalidate();
        // The buffer is emptied after the chart receives it, so the next call starts with only its
        // own batch.
        locations.clear();
    }
    
    public Pair computeStats(Location loc, double[] point)
    {
        double time, altitude, speed;
        if (track == null)
        {
            altitude = time = speed = Double.NaN;
        }
        else
        {
            track.update(loc);
            final ChartPoint d = new ChartPoint(track.startPoint);
            d.combine(track.currentPoint);
            time = d.x;
            altitude = track.altitudeFilter.value() + altitudeOffset;
            if (!metric)
            {
                // meters to feet
                altitude *= 3.28083989376;
            }
            // m/s to km/h
            speed = track.speedFilter.value() * 3.6;
            if (!metric)
            {
                // km/h to mph
                speed *= 0.621371192;
            }
        }
        point[0] = time;
        point[1] = altitude;
        point[2] = speed;
        
        // The pair carries the converted altitude and speed, the same values as point[1] and
        // point[2], and both are NaN without a track.
        return Pair.create(Double.valueOf(altitude), Double.valueOf(speed));
    }
}
