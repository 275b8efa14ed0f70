/*
 * Holds one map measuring session: the chosen action, the points added so far, a marker for each
 * point, and the line or polygon drawn through them. The constructor wires three buttons to
 * MeasureButtonListener modes 0, 1 and 2 and a camera-move listener. It then picks a drawing style
 * from the action: a dashed line for distance, a solid line for connecting points, and a filled
 * polygon for area. reset() removes everything from the map, hands the camera listener back to the
 * map fragment, and leaves the points and markers lists null with action set to "ACTION_NULL".
 */
package com.obvarex.android.mytracks.main;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.obvarex.android.mytracks.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class MeasureController {

    public final MainActivity5 activity;
    public final FragmentMap mapFragment;
    public final MarkerOptions markerOptions;
    public final View rootView;
    public final GoogleMap mapView;
    public final MapScaleView scaleView;
    public final TextView hintView;
    public final MarkerManager.Collection overlayFactory;
    public final PolygonManager.Collection areaFactory;
    public final PolygonOptions polygonOptions;
    /**
     * The polyline is non-null only for the distance and connect actions, and polygonOptions only
     * for the area action.
     */
    public final Polyline polyline;
    /**
     * Only reset() changes the action after construction.
     */
    public String action;
    public ArrayList<LatLng> points;
    public ArrayList<Marker> markers;
    /**
     * SaveRouteClickListener reads this value as the saved route's distance.
     */
    public double distance;
    public LatLng lastPoint;
    /**
     * Stays null until the third area point is added.
     */
    public Polygon areaShape;

    public MeasureController(MainActivity5 activity, View rootView, GoogleMap mapView, String action, FragmentMap mapFragment, MarkerManager.Collection overlayFactory, PolylineManager.Collection polylineFactory, PolygonManager.Collection areaFactory, MapScaleView scaleView) {
        this.activity = activity;
        this.rootView = rootView;
        this.mapView = mapView;
        this.action = action;
        this.mapFragment = mapFragment;
        this.overlayFactory = overlayFactory;
        this.areaFactory = areaFactory;
        this.scaleView = scaleView;
        this.hintView = rootView.findViewById(R.id.tv_measure_hint);
        MarkerOptions options = new MarkerOptions();
        // The point icon is decoded once per session, and the centered anchor places the icon's
        // middle on the measured point.
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_routepoint_36dp)));
        options.anchor(0.5F, 0.5F);
        this.markerOptions = options;
        rootView.findViewById(R.id.btn_measure_point).setOnClickListener(new MeasureButtonListener(this, 0));
        rootView.findViewById(R.id.btn_measure_done).setOnClickListener(new MeasureButtonListener(this, 1));
        rootView.findViewById(R.id.btn_measure_stop).setOnClickListener(new MeasureButtonListener(this, 2));
        mapView.setOnCameraMoveListener(new MeasureListener(this));
        // The done button starts hidden; MeasureButtonListener shows it when the second connect
        // point is added.
        rootView.findViewById(R.id.btn_measure_done).setVisibility(View.GONE);
        List<PatternItem> pattern;
        PolylineOptions lineOptions;
        switch (this.action) {
            case "ACTION_MEASURE_DISTANCE":
                // The dashed look comes from alternating 30-pixel dashes and 20-pixel gaps.
                pattern = Arrays.asList(new PatternItem[]{new Dash(30), new Gap(20)});
                lineOptions = new PolylineOptions();
                lineOptions.pattern(pattern);
                lineOptions.color(Color.argb(255, 125, 125, 225));
                lineOptions.width(20.0f);
                this.polyline = polylineFactory.addPolyline(lineOptions);
                this.polygonOptions = null;
                break;
            case "ACTION_CONNECT_POINTS":
                lineOptions = new PolylineOptions();
                lineOptions.color(Color.argb(255, 125, 125, 225));
                lineOptions.width(20.0f);
                this.polyline = polylineFactory.addPolyline(lineOptions);
                this.polygonOptions = null;
                break;
            case "ACTION_MEASURE_AREA":
                PolygonOptions shapeOptions = new PolygonOptions();
                // A fill alpha of 80 out of 255 makes the area translucent, while the stroke is
                // fully opaque.
                shapeOptions.fillColor(Color.argb(80, 180, 180, 255));
                shapeOptions.strokeColor(Color.argb(255, 125, 125, 225));
                shapeOptions.strokeWidth(18.0f);
                this.polyline = null;
                this.polygonOptions = shapeOptions;
                break;
            // With an unknown action nothing is drawn, and both drawing fields stay null.
            default:
                this.polyline = null;
                this.polygonOptions = null;
        }

        this.points = new ArrayList<>();
        this.markers = new ArrayList<>();
    }

    public final void reset() {
        // All point markers are removed from the map first, whatever the action.
        Iterator iterator = this.markers.iterator();

        while (iterator.hasNext()) {
            Marker marker = (Marker) iterator.next();
            marker.remove();
        }

        // The distance and connect actions remove their line, and the area action removes its
        // polygon only if three points ever created it.
        if (!this.action.equals("ACTION_MEASURE_DISTANCE") && !this.action.equals("ACTION_CONNECT_POINTS")) {
            if (this.action.equals("ACTION_MEASURE_AREA")) {
                Polygon shape = this.areaShape;
                if (shape != null) {
                    shape.remove();
                }
            }
        } else if (this.polyline != null) {
            this.polyline.remove();
        }

        this.hintView.setText("");
        FragmentMap fragment = this.mapFragment;
        // After this the lists are null and the action is "ACTION_NULL". The fragment's panel and
        // its cleanable flag are updated, and the camera listener is swapped to the fragment's
        // MapEventListener mode 3, so this session's MeasureListener stops receiving camera moves.
        this.points = null;
        this.markers = null;
        this.action = "ACTION_NULL";
        fragment.updateActionPanel("ACTION_NULL");
        fragment.mapCleanable = true;
        fragment.googleMap.setOnCameraMoveListener(new MapEventListener(fragment, 3));
    }
}
