// Stand-in for Play services location's LocationServices (com.google.android.gms.location): its
// FusedLocationProviderClient hands each request on to the framework's LocationManager (GPS for high
// accuracy, else the network provider, else the passive one; under Robolectric a test feeds locations through
// the LocationManager), and passes each location to the callback as a LocationResult.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FrameworkLocationClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class FrameworkLocationClient implements FusedLocationProviderClient {
        private final LocationManager manager;
        private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

        FrameworkLocationClient(Context context) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * Each priority chooses one framework provider, with no fusing, so balanced and low power
         * both get the network provider when it exists.
         */
        private String providerFor(int priority) {
            List<String> providers = manager.getAllProviders();
            if (priority == Priority.PRIORITY_HIGH_ACCURACY && providers.contains(LocationManager.GPS_PROVIDER)) {
                return LocationManager.GPS_PROVIDER;
            }
            if (priority != Priority.PRIORITY_PASSIVE && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                return LocationManager.NETWORK_PROVIDER;
            }
            return providers.contains(LocationManager.GPS_PROVIDER) && priority != Priority.PRIORITY_PASSIVE
                    ? LocationManager.GPS_PROVIDER : LocationManager.PASSIVE_PROVIDER;
        }

        @SuppressLint("MissingPermission")
        @Override
        public synchronized Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            LocationListener previous = listeners.remove(callback);
            if (previous != null) manager.removeUpdates(previous);
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            // Only the min update interval and distance reach the framework, so the request's own
            // interval goes unused.
            manager.requestLocationUpdates(providerFor(request.getPriority()), request.getMinUpdateIntervalMillis(),
                    request.getMinUpdateDistanceMeters(), listener, looper != null ? looper : Looper.getMainLooper());
            listeners.put(callback, listener);
            return Tasks.forResult(null);
        }

        @Override
        public synchronized Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) manager.removeUpdates(listener);
            return Tasks.forResult(null);
        }

        @SuppressLint("MissingPermission")
        @Override
        public Task<Location> getLastLocation() {
            // Takes the newest of the framework providers' last known fixes by time, instead of a
            // fused location.
            Location best = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            return Tasks.forResult(best);
        }
    }
}
