/*
 * Loads every tLayer row marked shown, oldest makeTime first, and turns each into a KML or GeoJSON
 * layer on the map. The map screen supplies the marker, polygon and polyline managers; this helper
 * creates only the ground overlay manager. showLayers first removes whatever it drew before, so it
 * can be called again to refresh. Each layer it draws is kept in layers until removeLayers takes
 * them off the map. A row that fails to parse is logged and skipped, so the other rows still
 * appear.
 */
package com.obvarex.android.mytracks.layer;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.collections.GroundOverlayManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.kml.KmlLayer;
import com.obvarex.android.mytracks.TrackDatabase;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the layers marked as shown on the layer screen (tLayer: 0 = KML, 1 = GeoJSON) over the main map;
 * a tap on a feature shows its name (KML) or title (GeoJSON) through LayerMessageHandler. The layers share the map
 * screen's object managers, since the map has one click listener of each kind.
 */
public final class LayerHelper {
    public final Activity activity;
    public final GoogleMap map;
    /**
     * Every layer currently on the map; removeLayers takes each one off and empties the list, and
     * showLayers fills it again.
     */
    public final List<Layer> layers = new ArrayList<>();
    public final MarkerManager markers;
    public final PolygonManager polygons;
    public final PolylineManager polylines;
    public final GroundOverlayManager groundOverlays;

    public LayerHelper(Activity activity, GoogleMap map, MarkerManager markers, PolygonManager polygons, PolylineManager polylines) {
        this.activity = activity;
        this.map = map;
        this.markers = markers;
        this.polygons = polygons;
        this.polylines = polylines;
        // Ground overlays are not shared with the map screen, so each helper creates its own
        // manager for them.
        groundOverlays = new GroundOverlayManager(map);
    }

    public void showLayers() {
        // Clearing first means a second call redraws the layers instead of drawing them twice; if
        // the database is closed, the map is left with no layers.
        removeLayers();
        if (!TrackDatabase.isDatabaseOpen()) return;
        // The cursor indexes below follow this column order: 0 layerKind, 1 fileContent, 2 color,
        // 3 width.
        try (Cursor cursor = TrackDatabase.database.query("tLayer", new String[]{"layerKind", "fileContent", "color", "width"},
                "shown=?", new String[]{"1"}, null, null, "makeTime")) {
            while (cursor.moveToNext()) {
                int kind = cursor.getInt(0);
                String content = cursor.getString(1);
                try {
                    Layer layer;
                    // Kind 0 is parsed as KML; any other kind value is parsed as GeoJSON.
                    if (kind == 0) {
                        layer = new KmlLayer(map, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), activity,
                                markers, polygons, polylines, groundOverlays, null);
                    } else {
                        GeoJsonLayer geoJsonLayer = new GeoJsonLayer(map, new JSONObject(content), markers, polygons, polylines, groundOverlays);
                        // A stored colour of 0 keeps the library's default; any other value sets
                        // the colour of lines and polygon outlines, and polygon fills keep the
                        // default.
                        if (cursor.getInt(2) != 0) {
                            geoJsonLayer.getDefaultLineStringStyle().setColor(cursor.getInt(2));
                            geoJsonLayer.getDefaultPolygonStyle().setStrokeColor(cursor.getInt(2));
                        }
                        // The width is applied only when it is positive, so 0 or a negative value
                        // keeps the default.
                        if (cursor.getInt(3) > 0) {
                            geoJsonLayer.getDefaultLineStringStyle().setWidth(cursor.getInt(3));
                            geoJsonLayer.getDefaultPolygonStyle().setStrokeWidth(cursor.getInt(3));
                        }
                        layer = geoJsonLayer;
                    }
                    layer.addLayerToMap();
                    layer.setOnFeatureClickListener(new LayerMessageHandler(this, kind == 0 ? 1 : 0));
                    layers.add(layer);
                } catch (Exception e) {
                    Log.e("MyTracks", "Layer not shown", e);
                }
            }
        }
    }

    public void removeLayers() {
        for (Layer layer : layers) layer.removeLayerFromMap();
        layers.clear();
    }
}
