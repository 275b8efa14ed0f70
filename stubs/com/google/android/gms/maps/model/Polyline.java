// Stand-in for the Google Maps SDK's Polyline (com.google.android.gms.maps.model): a line kept by the stand-in
// GoogleMap; changing it redraws the map view, remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<? super Polyline> owner;
    private final Runnable changed;
    private final String id;
    private List<LatLng> points;
    private int color;
    private float width;
    private float zIndex;
    private boolean clickable;
    private boolean geodesic;
    private boolean visible;
    private List<PatternItem> pattern;
    private Object tag;

    /** Made by the stand-in GoogleMap.addPolyline, which keeps the line in owner and redraws on changed. */
    public Polyline(String id, PolylineOptions options, List<? super Polyline> owner, Runnable changed) {
        this.id = id;
        this.owner = owner;
        this.changed = changed;
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
        zIndex = options.getZIndex();
        clickable = options.isClickable();
        geodesic = options.isGeodesic();
        visible = options.isVisible();
        pattern = options.getPattern();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getColor() { return color; }
    public float getWidth() { return width; }
    public float getZIndex() { return zIndex; }
    public boolean isClickable() { return clickable; }
    public boolean isGeodesic() { return geodesic; }
    public boolean isVisible() { return visible; }
    public List<PatternItem> getPattern() { return pattern; }
    public Object getTag() { return tag; }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); changed.run(); }
    public void setColor(int color) { this.color = color; changed.run(); }
    public void setWidth(float width) { this.width = width; changed.run(); }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed.run(); }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public void setGeodesic(boolean geodesic) { this.geodesic = geodesic; }
    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }
    public void setPattern(List<PatternItem> pattern) { this.pattern = pattern; changed.run(); }
    public void setTag(Object tag) { this.tag = tag; }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
