package com.obvarex.android.mytracks.main;

import com.google.android.gms.maps.model.LatLng;

/**
 * A map position with a color id and a label.
 */
public final class MarkerPoint
{
    public final LatLng position;
    public final int colorId;
    public final String label;
    
    public MarkerPoint(LatLng position, int colorId, String label)
    {
        this.position = position;
        this.colorId = colorId;
        this.label = label;
    }
}
