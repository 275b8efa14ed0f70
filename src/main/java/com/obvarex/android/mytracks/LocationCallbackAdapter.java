/*
 * Passes the newest fix from each location batch to the owning service. Each result takes the last
 * element of getLocations() and hands it, with the service cast to GPL, to
 * GPL.dispatchLocationChanged. The kind only decides what happens on an empty batch.
 */
package com.obvarex.android.mytracks;

import android.app.Service;
import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.List;
import java.util.Objects;

public final class LocationCallbackAdapter
extends LocationCallback {
    public final int kind;
    public final Service service;

    public LocationCallbackAdapter(Service service, int n) {
        this.kind = n;
        this.service = service;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        switch (this.kind) {
            // Any kind other than 0 requires a location: an empty batch makes requireNonNull throw
            // NullPointerException before anything is dispatched.
            default: {
                List list = locationResult.getLocations();
                int n = list.size();
                Location location = n == 0 ? null : (Location)list.get(n - 1);
                Objects.requireNonNull(location);
                GPL.dispatchLocationChanged((GPL)this.service, location);
                return;
            }
            // Kind 0 falls through to the code below, which dispatches null when the batch is
            // empty.
            case 0: 
        }
        List list = locationResult.getLocations();
        int n = list.size();
        Location location = n == 0 ? null : (Location)list.get(n - 1);
        GPL.dispatchLocationChanged((GPL)this.service, location);
    }
}
