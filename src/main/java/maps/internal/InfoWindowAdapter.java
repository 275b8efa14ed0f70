/*
 * Supplies a View for a given marker through two alternative methods.
 */
package maps.internal;

import android.view.View;

import model.Marker;

public interface InfoWindowAdapter
{
    View getInfoWindow(final Marker p0);
    
    View getInfoContents(final Marker p0);
}
