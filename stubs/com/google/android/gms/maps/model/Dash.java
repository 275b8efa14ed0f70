// Stand-in for the Google Maps SDK's Dash (com.google.android.gms.maps.model): a drawn stretch of a line pattern.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        super();
        this.length = Math.max(0, length);
    }
}
