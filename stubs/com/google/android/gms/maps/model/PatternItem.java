// Stand-in for the Google Maps SDK's PatternItem (com.google.android.gms.maps.model): one dash, gap or dot
// of a line pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    PatternItem() {
    }
}
