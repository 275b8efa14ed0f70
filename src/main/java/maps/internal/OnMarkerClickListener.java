/*
 * Callback given the clicked marker; it returns a boolean to its caller.
 */
package maps.internal;

import model.Marker;

public interface OnMarkerClickListener
{
    boolean onMarkerClick(final Marker p0);
}
