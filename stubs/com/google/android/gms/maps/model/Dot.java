// Stand-in for the Google Maps SDK's Dot (com.google.android.gms.maps.model): a dot of a line pattern.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
        super();
    }
}
