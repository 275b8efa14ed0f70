/*
 * Callback that receives the marker whose info window was clicked.
 */
package maps.internal;

import model.Marker;

public interface OnInfoWindowClickListener
{
    void onInfoWindowClick(final Marker p0);
}
