package mapping;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

/**
 * The markers shown on the map tab by their database id, both ways (MapRouteRenderer, MapEventListener).
 */
public final class MarkerIndex {
    public final HashMap<Marker, Long> markerToId = new HashMap<>();
    public final HashMap<Long, Marker> idToMarker = new HashMap<>();

    /** The id of a marker shown, or -1. */
    public long idOf(Marker marker) {
        Long id = markerToId.get(marker);
        return id == null ? -1L : id;
    }
}
