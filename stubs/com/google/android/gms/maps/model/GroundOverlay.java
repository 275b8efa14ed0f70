// Stand-in for the Google Maps SDK's GroundOverlay (com.google.android.gms.maps.model): an image over given bounds,
// kept by the stand-in GoogleMap (not painted: the stand-in draws no images under the map); remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<? super GroundOverlay> owner;
    private final String id;
    private final GroundOverlayOptions options;
    private boolean visible;

    /** Made by the stand-in GoogleMap.addGroundOverlay, which keeps the overlay in owner. */
    public GroundOverlay(String id, GroundOverlayOptions options, List<? super GroundOverlay> owner) {
        this.id = id;
        this.options = options;
        this.owner = owner;
        visible = options.isVisible();
    }

    public String getId() { return id; }
    public LatLngBounds getBounds() { return options.getBounds(); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void remove() {
        owner.remove(this);
    }
}
