// Stand-in for the Google Maps SDK's PolygonOptions (com.google.android.gms.maps.model): the outline, holes,
// colours and flags of a new polygon.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private final List<List<LatLng>> holes = new ArrayList<>();
    private int strokeColor = 0xff000000;
    private int fillColor;
    private float strokeWidth = 10.0f;
    private float zIndex;
    private boolean clickable;
    private boolean visible = true;
    private boolean geodesic;
    private int strokeJointType;
    private List<PatternItem> strokePattern;

    public PolygonOptions add(LatLng... added) { points.addAll(Arrays.asList(added)); return this; }

    public PolygonOptions addAll(Iterable<LatLng> added) {
        for (LatLng point : added) points.add(point);
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> hole) {
        List<LatLng> copy = new ArrayList<>();
        for (LatLng point : hole) copy.add(point);
        holes.add(copy);
        return this;
    }

    public PolygonOptions strokeColor(int color) { strokeColor = color; return this; }
    public PolygonOptions fillColor(int color) { fillColor = color; return this; }
    public PolygonOptions strokeWidth(float width) { strokeWidth = width; return this; }
    public PolygonOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public PolygonOptions clickable(boolean clickable) { this.clickable = clickable; return this; }
    public PolygonOptions visible(boolean visible) { this.visible = visible; return this; }

    public PolygonOptions geodesic(boolean geodesic) { this.geodesic = geodesic; return this; }
    public PolygonOptions strokeJointType(int type) { strokeJointType = type; return this; }
    public PolygonOptions strokePattern(List<PatternItem> pattern) { strokePattern = pattern; return this; }

    public boolean isGeodesic() { return geodesic; }
    public int getStrokeJointType() { return strokeJointType; }
    public List<PatternItem> getStrokePattern() { return strokePattern; }
    public List<LatLng> getPoints() { return points; }
    public List<List<LatLng>> getHoles() { return holes; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public float getZIndex() { return zIndex; }
    public boolean isClickable() { return clickable; }
    public boolean isVisible() { return visible; }
}
