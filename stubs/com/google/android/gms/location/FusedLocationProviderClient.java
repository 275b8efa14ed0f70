// Stand-in for Play services location's FusedLocationProviderClient (com.google.android.gms.location):
// location updates and the last known location; LocationServices hands out one that asks the framework's
// LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public interface FusedLocationProviderClient {
    Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper);

    Task<Void> removeLocationUpdates(LocationCallback callback);

    Task<Location> getLastLocation();
}
