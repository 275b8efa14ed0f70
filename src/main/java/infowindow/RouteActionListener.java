/*
 * Builds the body of a map marker's info window inside the map's default frame: an inflated layout
 * whose text view shows the marker title and, when there is one, the snippet on the next line,
 * rendered as HTML.
 */
package infowindow;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obvarex.android.mytracks.R;

/**
 * Info window of the route screens' markers (kind 8: RoutePhotoActivity2, ImportedRouteDetailActivity,
 * RouteReplayActivity): the default frame with the title and, below it, the snippet (both may hold simple HTML).
 */
public final class RouteActionListener implements GoogleMap.InfoWindowAdapter {
    public final Context context;
    public final int kind;

    public RouteActionListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /**
     * Returning null keeps the map's default frame and makes the map ask getInfoContents for the
     * body.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String title = marker.getTitle();
        // A marker without a title gets no custom body, so the map falls back to its default
        // contents.
        if (title == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.info_window_route, null);
        TextView textView = view.findViewById(2131297424);
        StringBuilder text = new StringBuilder(title);
        String snippet = marker.getSnippet();
        if (snippet != null) {
            // The text goes through Html.fromHtml, where a plain newline would collapse to a
            // space, so the line break has to be <br>.
            text.append("<br>");
            text.append(snippet);
        }
        textView.setText(Html.fromHtml(text.toString()));
        return view;
    }
}
