package com.obvarex.android.mytracks.main;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.internal.measurement.j6_2;
import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class MeasureController {

    public final MainActivity5 activity;
    public final FragmentMap mapFragment;
    public final t5.l_2 markerOptions;
    public final View rootView;
    public final r5.g_2 mapView;
    public final MapScaleView scaleView;
    public final TextView hintView;
    public final s9.c_2 overlayFactory;
    public final s9.d_2 areaFactory;
    public final t5.o_2 polygonOptions;
    public final t5.p_2 polyline;
    public String action;
    public ArrayList points;
    public ArrayList markers;
    public double distance;
    public LatLng lastPoint;
    public t5.n_2 areaShape;

    public MeasureController(MainActivity5 activity, View rootView, r5.g_2 mapView, String action, FragmentMap mapFragment, s9.c_2 overlayFactory, s9.e_2 polylineFactory, s9.d_2 areaFactory, MapScaleView scaleView) {
        this.activity = activity;
        this.rootView = rootView;
        this.mapView = mapView;
        this.action = action;
        this.mapFragment = mapFragment;
        this.overlayFactory = overlayFactory;
        this.areaFactory = areaFactory;
        this.scaleView = scaleView;
        this.hintView = rootView.findViewById(R.id.tv_measure_hint);
        t5.b_2 icon = androidx.core.content.pm.g_2.q(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_routepoint_36dp));
        t5.l_2 options = new t5.l_2();
        options.x = icon;
        options.y = 0.5F;
        options.I = 0.5F;
        this.markerOptions = options;
        rootView.findViewById(R.id.btn_measure_point).setOnClickListener(new MeasureButtonListener(this, 0));
        rootView.findViewById(R.id.btn_measure_done).setOnClickListener(new MeasureButtonListener(this, 1));
        rootView.findViewById(R.id.btn_measure_stop).setOnClickListener(new MeasureButtonListener(this, 2));
        mapView.n(new MeasureListener(this));
        rootView.findViewById(R.id.btn_measure_done).setVisibility(View.GONE);
        List pattern;
        t5.q_2 lineOptions;
        switch (this.action) {
            case "ACTION_MEASURE_DISTANCE":
                pattern = Arrays.asList(new t5.m_2[]{new t5.f_2(0), new t5.f_2(1)});
                lineOptions = new t5.q_2();
                lineOptions.N = pattern;
                lineOptions.q = Color.argb(255, 125, 125, 225);
                lineOptions.f = 20.0f;
                this.polyline = polylineFactory.m(lineOptions);
                this.polygonOptions = null;
                break;
            case "ACTION_CONNECT_POINTS":
                lineOptions = new t5.q_2();
                lineOptions.q = Color.argb(255, 125, 125, 225);
                lineOptions.f = 20.0f;
                this.polyline = polylineFactory.m(lineOptions);
                this.polygonOptions = null;
                break;
            case "ACTION_MEASURE_AREA":
                t5.o_2 shapeOptions = new t5.o_2();
                shapeOptions.y = Color.argb(80, 180, 180, 255);
                shapeOptions.x = Color.argb(255, 125, 125, 225);
                shapeOptions.q = 18.0f;
                this.polyline = null;
                this.polygonOptions = shapeOptions;
                break;
            default:
                this.polyline = null;
                this.polygonOptions = null;
        }

        this.points = new ArrayList();
        this.markers = new ArrayList();
    }

    public final void reset() {
        Iterator iterator = this.markers.iterator();

        while (iterator.hasNext()) {
            t5.k_2 marker = (t5.k_2) iterator.next();
            marker.f();
        }

        if (!this.action.equals("ACTION_MEASURE_DISTANCE") && !this.action.equals("ACTION_CONNECT_POINTS")) {
            if (this.action.equals("ACTION_MEASURE_AREA")) {
                t5.n_2 shape = this.areaShape;
                if (shape != null) {
                    // removes the area shape from the map through its remote delegate
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        j6_2 delegate = (o5.d_2) shape.a;
                        delegate.T(1, delegate.S());
                    } catch (RemoteException e) {
                        throw new a3.c_2(e, 9);
                    }
                }
            }
        } else if (this.polyline != null) {
            this.polyline.b();
        }

        this.hintView.setText("");
        FragmentMap fragment = this.mapFragment;
        this.points = null;
        this.markers = null;
        this.action = "ACTION_NULL";
        fragment.updateActionPanel("ACTION_NULL");
        fragment.mapCleanable = true;
        fragment.googleMap.n(new MapEventListener(fragment, 3));
    }
}
