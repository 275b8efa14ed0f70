/*
 * Gathers the map fragment's map callbacks and its activity-result handling into one listener.
 * Marker clicks record the marker in fragment.markerOverlay, and an info-window click launches the
 * marker screen. The result of that screen (type 1) is applied back to markerOverlay, so those
 * three steps must run in that order. Type 0 handles the result for a newly placed marker held in
 * fragment.selectedMarker, which onCameraMove keeps at the camera centre in marker mode. Any other
 * type handles the route edit result, saving or discarding the route. The fragment's markerIndex
 * maps and selectedMarkers list are shared state that every marker change must keep in step.
 */
package com.obvarex.android.mytracks.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;

import com.github.pengrad.mapscaleview.MapScaleView;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.bean.MarkerBean;

import mapping.MarkerIndex;


public final class MapEventListener
        implements ActivityResultCallback<ActivityResult>, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnPolylineClickListener {

    /**
     * Used only by onActivityResult to pick which result is being handled; the map callbacks
     * ignore it.
     */
    public final int type;
    public final FragmentMap fragment;

    public MapEventListener(FragmentMap fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        // Untagged polylines are ignored; a tag must be a String or the cast throws.
        if (polyline.getTag() != null) {
            String tag = (String) polyline.getTag();
            Log.d("MyTracks", "onPolylineClick: " + tag);
            fragment.showSnackBar(tag);
        }
    }

    @Override
    public void onCameraMove() {
        CameraPosition cameraPosition = fragment.googleMap.getCameraPosition();
        // In marker mode the selected marker follows the camera target, so while the user pans it
        // stays at the centre of the view.
        if (fragment.markerMode) {
            if (fragment.selectedMarker != null) {
                fragment.selectedMarker.setPosition(cameraPosition.target);
            }
        }
        // update the scale bar with the new zoom and latitude
        MapScaleView scaleView = fragment.mapScaleView;
        scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default marker behaviour, such as showing the info
        // window, after the marker is stored.
        fragment.markerOverlay = marker;
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.getTag() == null) {
            Log.e("MyTracks", "marker tag null---");
            return;
        }
        // The intent is only launched once a matching MarkerBean is found. A marker missing from
        // the index (id -1) or from selectedMarkers returns silently.
        Intent intent = MainActivity5.newIntentLongPressRouteList(fragment.requireContext());
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_click_infowindow");
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerName", marker.getTitle());
        MapRouteRenderer manager = fragment.overlayManager;
        MarkerIndex markerIds = manager.markerIndex;
        MarkerBean m = null;
        if (markerIds != null) {
            long mid = markerIds.idOf(marker);
            if (mid != -1L) {
                // Linear scan by marker id; the first bean with that id wins.
                for (int i = 0; i < manager.selectedMarkers.size(); i++) {
                    if (((MarkerBean) manager.selectedMarkers.get(i)).getMid() == mid) {
                        m = (MarkerBean) manager.selectedMarkers.get(i);
                        break;
                    }
                }
            }
        }
        if (m == null) return;
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerTime", m.getMakeTime());
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerColorId", m.getColor());
        LatLng latLng = marker.getPosition();
        // Position is sent as "lat,lng" text, for example "31.2,121.5".
        String strLatLng = latLng.latitude + "," + latLng.longitude;
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerLatLng", strLatLng);
        fragment.imageLauncher.launch(intent);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Log.d("MyTracks", "onMapClick()---");
        // The click point is always recorded, even when no menu is shown.
        fragment.pendingLatLng = latLng;
        if (fragment.mapCleanable) {
            // convert the clicked position to screen coordinates
            Point p = fragment.googleMap.getProjection().toScreenLocation(latLng);
            View mapView = fragment.getView();
            if (mapView != null) {
                // The hidden dummy view is moved to the click point to serve as the popup's
                // anchor. It is shown only while the popup is built and shown, then hidden again.
                View dummy = mapView.findViewById(R.id.dummy_view);
                dummy.setX(p.x);
                dummy.setY(p.y);
                dummy.setVisibility(View.VISIBLE);
                PopupMenu popup = new PopupMenu(fragment.requireContext(), dummy);
                popup.setOnMenuItemClickListener(new MapMenuItemClickListener(fragment));
                popup.inflate(R.menu.menu_map_clock);
                popup.show();
                dummy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(ActivityResult oResult) {
        Intent data;
        ActivityResult result;
        // Type 0 is the result for a new marker, type 1 for an existing marker opened from its
        // info window, and any other type for the route edit screen.
        switch (type) {
            case 0:
                result = oResult;
                // A null selectedMarker skips the whole result, including the panel reset below.
                if (fragment.selectedMarker != null) {
                    switch (result.getResultCode()) {
                        // Result code 4 saves the marker. Missing data or extras return early and
                        // also skip the panel reset and mapCleanable.
                        case 4:
                            data = result.getData();
                            if (data == null) {
                                return;
                            }
                            Bundle b = data.getExtras();
                            if (b == null) {
                                return;
                            }
                            int color_id = b.getInt("com.obvarex.android.mytracks.intentExtraName_markerColorId");
                            String message = b.getString("com.obvarex.android.mytracks.intentExtraName_markerName");
                            // A blank name becomes "Marker - " plus the current time formatted by
                            // TrackUtils style 16.
                            if ("".equals(message)) {
                                message = "Marker - " + TrackUtils.formatTimestamp(16, System.currentTimeMillis());
                            }
                            fragment.overlayManager.saveMarker(fragment.selectedMarker, message, color_id);
                            break;
                        // Cancel drops the unsaved marker from the map; any other result code
                        // leaves it but still resets the panel.
                        case Activity.RESULT_CANCELED:
                            fragment.markerManager.remove(fragment.selectedMarker);
                            break;
                    }
                    fragment.updateActionPanel("ACTION_NULL");
                    fragment.mapCleanable = true;
                }
                break;
            case 1:
                data = oResult.getData();
                Bundle b = null;
                if (data != null) {
                    b = data.getExtras();
                }
                int rc = oResult.getResultCode();
                switch (rc) {
                    // Code 4 renames and recolours the marker that was clicked last
                    // (markerOverlay), if it is still in the index.
                    case 4:
                        if (b != null) {
                            String message = b.getString("com.obvarex.android.mytracks.intentExtraName_markerName");
                            int color_id = b.getInt("com.obvarex.android.mytracks.intentExtraName_markerColorId");
                            long marker_time = b.getLong("com.obvarex.android.mytracks.intentExtraName_markerTime");
                            // An empty name is replaced with a single space before it is shown and
                            // stored.
                            if ("".equals(message)) {
                                message = " ";
                            }
                            MapRouteRenderer manager = fragment.overlayManager;
                            Marker marker = fragment.markerOverlay;
                            MarkerIndex markerIds = manager.markerIndex;
                            if (markerIds != null) {
                                long mid = markerIds.idOf(marker);
                                if (mid != -1L) {
                                    // The info window is hidden and shown again around the title
                                    // change so it displays the new name. The icon is rebuilt in
                                    // the background through a BitmapResultCallback bound to this
                                    // marker.
                                    marker.hideInfoWindow();
                                    marker.setTitle(message);
                                    BackgroundTaskRunner.runInBackground(color_id, manager.activity, message,
                                            new BitmapResultCallback(marker, 2));
                                    marker.showInfoWindow();
                                    // The database update runs inside this log message, so
                                    // removing the log line would also remove the update.
                                    Log.d("MyTracks", "The marker is renamed:" + message + ", result:"
                                            + TrackDatabase.updateMarker(color_id, message, mid, marker_time));
                                }
                            }
                        }
                        break;
                    // Code 3 deletes the marker. It must leave the overlay, both index maps,
                    // selectedMarkers and the database together, or later id lookups will find a
                    // marker that no longer exists.
                    case 3:
                        MapRouteRenderer manager = fragment.overlayManager;
                        Marker marker = fragment.markerOverlay;
                        MarkerIndex markerIds = manager.markerIndex;
                        if (markerIds != null) {
                            long mid = markerIds.idOf(marker);
                            if (mid != -1L) {
                                marker.hideInfoWindow();
                                manager.markerOverlay.remove(marker);
                                markerIds.markerToId.remove(marker);
                                markerIds.idToMarker.remove(Long.valueOf(mid));
                                for (int i = 0; i < manager.selectedMarkers.size(); i++) {
                                    if (((MarkerBean) manager.selectedMarkers.get(i)).getMid() == mid) {
                                        manager.selectedMarkers.remove(i);
                                        break;
                                    }
                                }
                                // The database delete runs inside the log call, just as the
                                // rename's update does.
                                Log.d("MyTracks", "marker deleted:" + TrackDatabase.deleteMarker(mid));
                            }
                        }
                        break;
                }
                break;
            default:
                data = oResult.getData();
                int resultCode = oResult.getResultCode();
                switch (resultCode) {
                    // Code 1 saves the edited route name, description and types, then clears the
                    // route overlays.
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
                    // Code -2 discards the route: its rows are deleted, the drawn line is cleared
                    // and the route state is reset. Location updates are started again for a fresh
                    // route.
                    case -2:
                        // cancelled, 清除
                        Log.d("MyTracks", "main:"+"route discarded.");
                        TrackDatabase.deleteRoute(fragment.routeId);
                        if (fragment.routeRenderer != null) fragment.routeRenderer.clearPolyline();
                        fragment.resetRoute();
                        fragment.startLocationService();
                        fragment.clearRouteOverlays();
                        break;
                }
        }
    }

}
