// Stand-in for the Google Maps SDK's Polygon (com.google.android.gms.maps.model): an area kept by the stand-in
// GoogleMap; changing it redraws the map view, remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<? super Polygon> owner;
    private final Runnable changed;
    private final String id;
    private List<LatLng> points;
    private List<List<LatLng>> holes;
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;
    private float zIndex;
    private boolean clickable;
    private boolean visible;
    private Object tag;

    /** Made by the stand-in GoogleMap.addPolygon, which keeps the area in owner and redraws on changed. */
    public Polygon(String id, PolygonOptions options, List<? super Polygon> owner, Runnable changed) {
        this.id = id;
        this.owner = owner;
        this.changed = changed;
        // Geodesic, stroke joint type and stroke pattern set on the options are not copied, so
        // here they have no effect and this class has no getters for them, unlike the SDK's
        // Polygon, which keeps and draws by them.
        points = new ArrayList<>(options.getPoints());
        holes = new ArrayList<>(options.getHoles());
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        strokeWidth = options.getStrokeWidth();
        zIndex = options.getZIndex();
        clickable = options.isClickable();
        visible = options.isVisible();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public List<List<LatLng>> getHoles() { return new ArrayList<>(holes); }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public float getZIndex() { return zIndex; }
    public boolean isClickable() { return clickable; }
    public boolean isVisible() { return visible; }
    public Object getTag() { return tag; }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); changed.run(); }
    public void setHoles(List<? extends List<LatLng>> holes) { this.holes = new ArrayList<>(holes); changed.run(); }
    public void setStrokeColor(int color) { strokeColor = color; changed.run(); }
    public void setFillColor(int color) { fillColor = color; changed.run(); }
    public void setStrokeWidth(float width) { strokeWidth = width; changed.run(); }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed.run(); }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }
    public void setTag(Object tag) { this.tag = tag; }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
