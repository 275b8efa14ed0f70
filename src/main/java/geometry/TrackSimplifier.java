package geometry;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Thins out the points of a followed track before it is drawn (pref_simplify_followed_tracks): Douglas-Peucker with
 * a tolerance of a few metres, so the drawn line stays on the recorded one; the first and last points are kept.
 */
public final class TrackSimplifier {
    public static final double TOLERANCE_METERS = 5.0;

    private TrackSimplifier() {
    }

    @SuppressWarnings("unchecked")
    public static ArrayList simplify(ArrayList points) {
        return new ArrayList<>(PolyUtil.simplify((List<LatLng>) points, TOLERANCE_METERS));
    }
}
