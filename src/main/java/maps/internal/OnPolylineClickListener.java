/*
 * Callback that receives the Polyline that was clicked.
 */
package maps.internal;

import model.Polyline;

public interface OnPolylineClickListener
{
    void onPolylineClick(final Polyline p0);
}
