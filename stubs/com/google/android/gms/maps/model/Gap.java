// Stand-in for the Google Maps SDK's Gap (com.google.android.gms.maps.model): an empty stretch of a line pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public final float length;

    public Gap(float length) {
        super();
        this.length = Math.max(0, length);
    }
}
