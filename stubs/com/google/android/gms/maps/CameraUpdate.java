// Stand-in for the Google Maps SDK's CameraUpdate (com.google.android.gms.maps): a camera move made by
// CameraUpdateFactory, worked out against the camera and view size when GoogleMap applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
