package com.obvarex.android.mytracks.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.internal.measurement.j6_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.MyDatabase;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.bean.MarkerBean;

import java.util.HashMap;

public final class MapEventListener
        implements e.b_2, r5.b_2,
        r5.f_2, r5.e_2, r5.c_2, r5.d_2 {

    public final int type;
    public final FragmentMap fragment;

    public MapEventListener(FragmentMap fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void a(t5.p_2 polyline) {
        if (polyline.a() != null) {
            String tag = (String) polyline.a();
            Log.d("MyTracks", "onPolylineClick: " + tag);
            fragment.showSnackBar(tag);
        }
    }

    @Override
    public void b() {
        CameraPosition cameraPosition = fragment.googleMap.e();
        if (fragment.markerMode) {
            if (fragment.selectedMarker != null) {
                fragment.selectedMarker.h(cameraPosition.b);
            }
        }
        // update the scale bar with the new zoom and latitude
        MapScaleView scaleView = fragment.mapScaleView;
        y3.b_2 scaleModel = scaleView.b;
        scaleModel.c = cameraPosition.f;
        scaleModel.d = cameraPosition.b.b;
        scaleView.a();
    }

    @Override
    public boolean g(t5.k_2 marker) {
        fragment.markerOverlay = marker;
        return false;
    }

    @Override
    public void d(t5.k_2 marker) {
        if (marker.c() == null) {
            Log.e("MyTracks", "marker tag null---");
            return;
        }
        Intent intent = MainActivity5.newIntentLongPressRouteList(fragment.T());
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_click_infowindow");
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerName", marker.d());
        OverlayManager manager = fragment.overlayManager;
        r4.i_2 markerIds = manager.markerIdMap;
        MarkerBean m = null;
        if (markerIds != null) {
            long mid = markerIds.l(marker);
            if (mid != -1L) {
                for (int i = 0; i < manager.markerBeans.size(); i++) {
                    if (((MarkerBean) manager.markerBeans.get(i)).getMid() == mid) {
                        m = (MarkerBean) manager.markerBeans.get(i);
                        break;
                    }
                }
            }
        }
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerTime", m.getMakeTime());
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerColorId", m.getColor());
        LatLng latLng = marker.a();
        String strLatLng = latLng.b + "," + latLng.f;
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerLatLng", strLatLng);
        fragment.imageLauncher.a(intent);
    }

    @Override
    public void c(LatLng latLng) {
        Log.d("MyTracks", "onMapClick()---");
        fragment.pendingLatLng = latLng;
        if (fragment.mapCleanable) {
            // convert the clicked position to screen coordinates
            q1.a_2 projection = fragment.googleMap.g();
            com.google.android.gms.common.internal.f0_2.i(latLng);
            Point p;
            try {
                j6_2 delegate = (s5.c_2) projection.b;
                Parcel request = delegate.S();
                o5.j_2.c(request, latLng);
                Parcel reply = delegate.Q(2, request);
                b5.a_2 wrapper = b5.b_2.T(reply.readStrongBinder());
                reply.recycle();
                p = (Point) b5.b_2.U(wrapper);
            } catch (RemoteException ex) {
                throw new a3.c_2(ex, 9);
            }
            View mapView = fragment.m0;
            if (mapView != null) {
                View dummy = mapView.findViewById(R.id.dummy_view);
                dummy.setX(p.x);
                dummy.setY(p.y);
                dummy.setVisibility(View.VISIBLE);
                PopupMenu popup = new PopupMenu(fragment.k(), dummy);
                popup.setOnMenuItemClickListener(new MapMenuItemClickListener(fragment));
                popup.inflate(R.menu.menu_map_clock);
                popup.show();
                dummy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void f(Object oResult) {
        Intent data;
        e.a_2 result;
        switch (type) {
            case 0:
                result = (e.a_2) oResult;
                if (fragment.selectedMarker != null) {
                    switch (result.b) {
                        case 4:
                            data = result.f;
                            if (data == null) {
                                return;
                            }
                            Bundle b = data.getExtras();
                            if (b == null) {
                                return;
                            }
                            int color_id = b.getInt("com.obvarex.android.mytracks.intentExtraName_markerColorId");
                            String message = b.getString("com.obvarex.android.mytracks.intentExtraName_markerName");
                            if ("".equals(message)) {
                                message = "Marker - " + bd.b_2.r(fragment.k(), System.currentTimeMillis());
                            }
                            fragment.overlayManager.saveMarker(fragment.selectedMarker, message, color_id);
                            break;
                        case Activity.RESULT_CANCELED:
                            fragment.markerManager.j(fragment.selectedMarker);
                            break;
                    }
                    fragment.updateActionPanel("ACTION_NULL");
                    fragment.mapCleanable = true;
                }
                break;
            case 1:
                data = ((e.a_2) oResult).f;
                Bundle b = null;
                if (data != null) {
                    b = data.getExtras();
                }
                int rc = ((e.a_2) oResult).b;
                switch (rc) {
                    case 4:
                        if (b != null) {
                            String message = b.getString("com.obvarex.android.mytracks.intentExtraName_markerName");
                            int color_id = b.getInt("com.obvarex.android.mytracks.intentExtraName_markerColorId");
                            long marker_time = b.getLong("com.obvarex.android.mytracks.intentExtraName_markerTime");
                            if ("".equals(message)) {
                                message = " ";
                            }
                            OverlayManager manager = fragment.overlayManager;
                            t5.k_2 marker = fragment.markerOverlay;
                            r4.i_2 markerIds = manager.markerIdMap;
                            if (markerIds != null) {
                                long mid = markerIds.l(marker);
                                if (mid != -1L) {
                                    marker.e();
                                    marker.l(message);
                                    MarkerIconFactory.create(color_id, manager.context, message,
                                            new MarkerIconCallback(marker, 2));
                                    marker.m();
                                    Log.d("MyTracks", "The marker is renamed:" + message + ", result:"
                                            + MyDatabase.updateMarker(color_id, message, mid, marker_time));
                                }
                            }
                        }
                        break;
                    case 3:
                        OverlayManager manager = fragment.overlayManager;
                        t5.k_2 marker = fragment.markerOverlay;
                        r4.i_2 markerIds = manager.markerIdMap;
                        if (markerIds != null) {
                            long mid = markerIds.l(marker);
                            if (mid != -1L) {
                                marker.e();
                                manager.markerCollection.j(marker);
                                r4.i_2 idMap = manager.markerIdMap;
                                ((HashMap) idMap.f).remove(marker);
                                ((HashMap) idMap.q).remove(Long.valueOf(mid));
                                for (int i = 0; i < manager.markerBeans.size(); i++) {
                                    if (((MarkerBean) manager.markerBeans.get(i)).getMid() == mid) {
                                        manager.markerBeans.remove(i);
                                        break;
                                    }
                                }
                                Log.d("MyTracks", "marker deleted:" + MyDatabase.deleteMarker(mid));
                            }
                        }
                        break;
                }
                break;
            default:
                data = ((e.a_2) oResult).f;
                int resultCode = ((e.a_2) oResult).b;
                switch (resultCode) {
                    case 1:
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (null != bundle) {
                                // 处理返回的 routeName, routeDesc
                                String routeName = bundle.getString("com.obvarex.android.mytracks.intentExtraName_routeName");
                                String routeDesc = bundle.getString("com.obvarex.android.mytracks.intentExtraName_routeDesc");
                                String routeType2 = bundle.getString("com.obvarex.android.mytracks.intentExtraName_routeType2");
                                int routeType = bundle.getInt("com.obvarex.android.mytracks.intentExtraName_routeType1");
                                fragment.saveRouteToDB(routeType, routeName, routeDesc, routeType2);
                                fragment.clearRouteOverlays();
                                MyApplication.logEvent("Action_route_edited");
                            }
                        }
                        break;
                    case -2:
                        // cancelled, 清除
                        Log.d("MyTracks", "main:"+"route discarded.");
                        fragment.routeDatabase.deleteRoute(fragment.routeId);
                        if (fragment.routeRenderer != null) fragment.routeRenderer.clearPolyline();
                        fragment.resetRoute();
                        fragment.startLocationService();
                        fragment.clearRouteOverlays();
                        break;
                }
        }
    }

}
