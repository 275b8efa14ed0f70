/*
 * Callback that receives the LatLng position of a map click.
 */
package maps.internal;

import com.google.android.gms.maps.model.LatLng;

public interface OnMapClickListener
{
    void onMapClick(final LatLng p0);
}
