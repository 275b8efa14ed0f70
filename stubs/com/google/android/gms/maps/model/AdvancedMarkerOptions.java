// Stand-in for the Maps SDK's AdvancedMarkerOptions (Google Play services, not available here). The app never builds
// one; it exists because android-maps-utils' MarkerManager.Collection has an addMarker overload taking it, which
// javac must see to choose addMarker(MarkerOptions); as in the SDK, it is a kind of MarkerOptions.
package com.google.android.gms.maps.model;

public final class AdvancedMarkerOptions extends MarkerOptions {
}
