/*
 * Chart panel for a track. The constructor adds a ChartView to the stats frame and wires the zoom
 * buttons, and fillStats turns a location into an x, altitude, speed triple. refresh hands the
 * queued points in markers to the chart and then empties the list. This class never fills markers
 * itself, and values are metric or imperial according to the flag given at construction.
 */
package com.obvarex.android.mytracks.main;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;

import chart.ChartPoint;
import ui.chart.ChartView;
import ui.chart.RouteSegment;

import java.util.ArrayList;

/**
 * Chart panel showing altitude and speed along a track, with zoom controls.
 */
public final class TrackStatsPanel
{
    public final View view;
    public final MainActivity5 activity;
    public final ArrayList markers;
    public final ChartView chartView;
    public final boolean metric;
    public final boolean showStats;
    public long trackId;
    public RouteSegment track;
    public final ZoomControls zoomControls;
    
    public int altitudeOffset;
    
    public TrackStatsPanel(MainActivity5 activity, View view, long trackId, boolean metric, boolean showStats)
    {
        this.activity = activity;
        this.view = view;
        markers = new ArrayList();
        this.trackId = trackId;
        // Without a positive track id there is no RouteSegment, and fillStats yields NaN for all
        // three values.
        track = trackId > 0 ? new RouteSegment(this.trackId) : null;
        this.metric = metric;
        this.showStats = showStats;
        final float altitude = TrackUtils.getPrefFloat(activity,
                "pref_altitude_calibration");
        // The calibration preference is truncated toward zero, so 12.7 becomes 12 and -3.9 becomes
        // -3.
        altitudeOffset = (int)altitude;
        
        chartView = new ChartView(activity, metric);
        final LinearLayout frame = (LinearLayout)view.findViewById(R.id.stats_mapframe);
        frame.addView(chartView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        zoomControls = (ZoomControls)view.findViewById(R.id.stats_mapzoom);
        // ZoomClickListener gets 0 for the zoom-in button and 1 for the zoom-out button.
        zoomControls.setOnZoomInClickListener(new ZoomClickListener(this, 0));
        zoomControls.setOnZoomOutClickListener(new ZoomClickListener(this, 1));
        
        setControlsVisible(true);
    }
    
    /**
     * Fills the chart values (x, altitude, speed) for a location.
     * 
     * @param loc the location
     * @param point the output values
     */
    public void fillStats(Location loc, double[] point)
    {
        double time, altitude, speed;
        if (track == null)
        {
            altitude = time = speed = Double.NaN;
        }
        else
        {
            // The location is fed to the segment first so the values below reflect it, which makes
            // the order of calls matter.
            track.update(loc);
            final ChartPoint d = new ChartPoint(track.startPoint);
            d.combine(track.currentPoint);
            time = d.x;
            // The offset is added before unit conversion, so it counts in meters: 100 m filtered
            // plus 12 gives 112 m, or about 367.5 ft.
            altitude = track.altitudeFilter.value() + altitudeOffset;
            if (!metric)
            {
                // meters to feet
                altitude *= 3.28083989376;
            }
            // m/s to km/h
            speed = track.speedFilter.value() * 3.6;
            // For example, 10 m/s gives 36 km/h, or about 22.4 mph.
            if (!metric)
            {
                // km/h to mph
                speed *= 0.621371192;
            }
        }
        point[0] = time;
        point[1] = altitude;
        point[2] = speed;
    }
    
    public void refresh()
    {
        chartView.addPoints(markers);
        // Zoom in is offered only below level 10, and zoom out only above level 1.
        zoomControls.setIsZoomInEnabled(chartView.zoomLevel < 10);
        zoomControls.setIsZoomOutEnabled(chartView.zoomLevel > 1);
        chartView.setShowPointer(false);
        chartView.invalidate();
        // Points already handed to the chart are dropped, so the next refresh adds only new ones.
        markers.clear();
    }
    
    public void setControlsVisible(boolean show)
    {
        view.findViewById(2131296455).setVisibility(show ? View.VISIBLE : View.GONE);
        // The switch button follows showStats, not the show argument.
        view.findViewById(R.id.stats_switchto).setVisibility(showStats ? View.VISIBLE : View.GONE);
    }
}
