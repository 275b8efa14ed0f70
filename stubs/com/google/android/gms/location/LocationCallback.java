// Stand-in for Play services location's LocationCallback (com.google.android.gms.location): told of each
// location update of a FusedLocationProviderClient request.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
