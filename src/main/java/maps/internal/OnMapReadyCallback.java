/*
 * Callback that is handed the GoogleMap instance once the map is ready.
 */
package maps.internal;

public interface OnMapReadyCallback
{
    void onMapReady(final GoogleMap p0);
}
