/*
 * Handles the three measuring buttons of a MeasureController, chosen by mode. Mode 0 adds a point
 * at the map center, mode 1 removes the last point, and any other mode ends the session. Mode 0
 * appends to the points and markers lists together and mode 1 removes the same index from both, so
 * index i in one list matches index i in the other. The line or area shape is redrawn from the
 * whole points list after each change.
 */
package com.obvarex.android.mytracks.main;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.collections.MarkerManager;
import com.obvarex.android.mytracks.R;

import java.util.ArrayList;
import java.util.Objects;

public final class MeasureButtonListener implements View.OnClickListener {

    public final int mode;
    public final MeasureController controller;

    public MeasureButtonListener(MeasureController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        ArrayList points;
        ArrayList markers;
        switch (mode) {
            case 0:
                Polyline polyline = controller.polyline;
                PolygonOptions shape = controller.polygonOptions;
                // The new point is the camera target, meaning the center of the map currently on
                // screen.
                LatLng center = controller.mapView.getCameraPosition().target;
                controller.points.add(center);
                final int ACTION_MEASURE_DISTANCE = 0, ACTION_MEASURE_AREA = 2, ACTION_CONNECT_POINTS = 1, ACTION_UNKNOWN = -1;
                MarkerManager.Collection overlay = controller.overlayFactory;
                MarkerOptions markerOptions = controller.markerOptions;
                // The one shared options object is moved to the new position before each marker is
                // added.
                markerOptions.position(center);
                Marker marker = overlay.addMarker(markerOptions);
                controller.markers.add(marker);
                String action = controller.action;
                int actionType;
                // An unrecognised action maps to -1, which still adds the point and marker but
                // draws nothing.
                switch (action) {
                    case "ACTION_MEASURE_DISTANCE":
                        actionType = ACTION_MEASURE_DISTANCE;
                        break;
                    case "ACTION_CONNECT_POINTS":
                        actionType = ACTION_CONNECT_POINTS;
                        break;
                    case "ACTION_MEASURE_AREA":
                        actionType = ACTION_MEASURE_AREA;
                        break;
                    default:
                        actionType = ACTION_UNKNOWN;
                }

                switch (actionType) {
                    case ACTION_CONNECT_POINTS:
                        polyline.setPoints(controller.points);
                        // The done button appears when the second point is added. For example, the
                        // first click leaves one marker and the second click shows the button;
                        // later clicks never hide it again.
                        if (controller.markers.size() == 2) {
                            controller.rootView.findViewById(R.id.btn_measure_done).setVisibility(View.VISIBLE);
                        }

                        return;
                    case ACTION_MEASURE_DISTANCE:
                        polyline.setPoints(controller.points);
                        return;
                    case ACTION_MEASURE_AREA:
                        // The polygon is created once, at the third point, and later points only
                        // update it. For example, points 1 and 2 draw nothing, point 3 creates the
                        // shape, and point 4 calls setPoints on it.
                        if (controller.points.size() == 3 && controller.areaShape == null) {
                            shape.addAll(controller.points);
                            controller.areaShape = controller.areaFactory.addPolygon(shape);
                        } else if (controller.points.size() >= 3) {
                            controller.areaShape.setPoints(controller.points);
                        }

                        return;
                    default:
                        return;
                }

            case 1:
                // Undo works only when connecting points; in the other actions this button does
                // nothing.
                if (Objects.equals(controller.action, "ACTION_CONNECT_POINTS")) {
                    int len = controller.points.size();
                    if (len > 0) {
                        points = controller.points;
                        // The int overload removes by index. The marker is removed from the map
                        // before its list entry is dropped, so no orphan marker stays visible.
                        points.remove(len - 1);
                        controller.polyline.setPoints(controller.points);
                        markers = controller.markers;
                        ((Marker) markers.get(len - 1)).remove();
                        markers = controller.markers;
                        markers.remove(len - 1);
                    }
                }

                return;
            default:
                // With at least two connected points the user is asked whether to save: the
                // positive button runs SaveRouteClickListener mode 0 and the negative button runs
                // mode 1. In every other case the session is reset straight away without saving.
                if (controller.action.equals("ACTION_CONNECT_POINTS") && controller.points.size() >= 2) {
                    (new AlertDialog.Builder(controller.activity))
                            .setTitle(R.string.label_dlg_title_stop_measure)
                            .setMessage(R.string.label_dlg_msg_stop_measure)
                            .setPositiveButton(2131951791, new SaveRouteClickListener(controller, 0))
                            .setNegativeButton(2131951747, new SaveRouteClickListener(controller, 1))
                            .create()
                            .show();
                } else {
                    controller.reset();
                }

                return;
        }

    }
}
