// Stand-in for the Google Maps SDK's LocationSource (com.google.android.gms.maps): a source of the
// my-location dot that the app hands to GoogleMap.setLocationSource.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
