package ui.chart;

import android.location.Location;

import chart.ChartPoint;
import filter.SmoothedValue;

/**
 * The chart values of a route being drawn: its start on the x axis, the current location's offset from it in minutes
 * since the route began, and the moving averages of altitude (m) and speed (m/s).
 */
public final class RouteSegment {
    public final long beginTime;
    public final ChartPoint startPoint = new ChartPoint();
    public final ChartPoint currentPoint = new ChartPoint();
    public final SmoothedValue altitudeFilter = new SmoothedValue(5);
    public final SmoothedValue speedFilter = new SmoothedValue(5);

    public RouteSegment(long beginTime) {
        this.beginTime = beginTime;
    }

    public void update(Location location) {
        currentPoint.x = (location.getTime() - beginTime) / 60000.0;
        if (location.hasAltitude()) altitudeFilter.add(location.getAltitude());
        speedFilter.add(location.hasSpeed() ? location.getSpeed() : 0f);
    }
}
