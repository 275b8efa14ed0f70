// Stand-in for the Google Maps SDK's Marker (com.google.android.gms.maps.model): a marker kept by the stand-in
// GoogleMap; changing it redraws the map view, remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<? super Marker> owner;
    private final Runnable changed;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float rotation;
    private boolean flat;
    private float zIndex;
    private boolean visible;
    private boolean draggable;
    private float alpha;
    private Object tag;
    private boolean infoWindowShown;

    /** Made by the stand-in GoogleMap.addMarker, which keeps the marker in owner and redraws on changed. */
    public Marker(String id, MarkerOptions options, List<? super Marker> owner, Runnable changed) {
        this.id = id;
        this.owner = owner;
        this.changed = changed;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        rotation = options.getRotation();
        flat = options.isFlat();
        zIndex = options.getZIndex();
        visible = options.isVisible();
        draggable = options.isDraggable();
        alpha = options.getAlpha();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public float getRotation() { return rotation; }
    public boolean isFlat() { return flat; }
    public float getZIndex() { return zIndex; }
    public boolean isVisible() { return visible; }
    public boolean isDraggable() { return draggable; }
    public float getAlpha() { return alpha; }
    public Object getTag() { return tag; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
        changed.run();
    }

    public void setTitle(String title) { this.title = title; changed.run(); }
    public void setSnippet(String snippet) { this.snippet = snippet; changed.run(); }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; changed.run(); }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; changed.run(); }
    public void setRotation(float rotation) { this.rotation = rotation; changed.run(); }
    public void setFlat(boolean flat) { this.flat = flat; changed.run(); }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; changed.run(); }
    public void setVisible(boolean visible) { this.visible = visible; changed.run(); }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public void setAlpha(float alpha) { this.alpha = alpha; changed.run(); }
    public void setTag(Object tag) { this.tag = tag; }

    public void showInfoWindow() {
        infoWindowShown = visible;
        changed.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed.run();
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
        changed.run();
    }
}
