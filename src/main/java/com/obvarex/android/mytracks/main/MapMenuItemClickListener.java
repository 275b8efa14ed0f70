/*
 * Handles the map's popup menu. The marker item drops a new marker at the pending position, and
 * the distance, area and link-markers items start a MeasureController in the matching mode. Each
 * of these items first marks the map as not cleanable, switches the action panel and centres the
 * camera on the pending position at the current zoom. The three measuring items are gated by the
 * trial check and open the subscription screen instead when it fails. Every path returns true, so
 * the click is always reported as handled.
 */
package com.obvarex.android.mytracks.main;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.collections.MarkerManager;

public final class MapMenuItemClickListener implements PopupMenu.OnMenuItemClickListener
{
    public final FragmentMap map;
    
    public MapMenuItemClickListener(FragmentMap fragmentMap)
    {
        map = fragmentMap;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Without an attached activity or root view nothing is done, yet the click is still
        // consumed.
        if (map.mainActivity == null || map.rootView == null) return true;
        final int id = item.getItemId();
        if (id == R.id.popupmenu_marker)
        {
            map.mapCleanable = false;
            map.markerMode = true;
            map.updateActionPanel("ACTION_MARK");
            // Moves without animation and keeps the current zoom, only recentring on the pending
            // point.
            map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(map.pendingLatLng, map.googleMap.getCameraPosition().zoom));
            final MarkerManager.Collection mm = map.markerManager;
            final MarkerOptions mo = new MarkerOptions();
            mo.position(map.pendingLatLng);
            mo.icon(TrackUtils.loadMarkerIcon(map.mainActivity));
            // The added marker is stored as the map's selected marker.
            map.selectedMarker = mm.addMarker(mo);
            return true;
        }
        else if (id == R.id.popupmenu_distance_measure)
        {
            if (!TrackUtils.isWithinTrialPeriod(map.mainActivity))
            {
                map.startActivity(MainActivity5.newIntentSubscribe(map.mainActivity));
                return true;
            }
            map.mapCleanable = false;
            map.updateActionPanel("ACTION_MEASURE_DISTANCE");
            map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(map.pendingLatLng, map.googleMap.getCameraPosition().zoom));
            // The controller is built from the map's panel, overlay managers and scale view, and
            // is not kept in a field here.
            new MeasureController(map.mainActivity, map.measurePanel, map.googleMap, "ACTION_MEASURE_DISTANCE",
                    map, map.markerManager, map.polylineManager,
                    map.polygonManager, map.mapScaleView);
            return true;
        }
        else if (id == R.id.popupmenu_area_measure)
        {
            if (!TrackUtils.isWithinTrialPeriod(map.mainActivity))
            {
                map.startActivity(MainActivity5.newIntentSubscribe(map.mainActivity));
                return true;
            }
            map.mapCleanable = false;
            map.updateActionPanel("ACTION_MEASURE_AREA");
            map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(map.pendingLatLng, map.googleMap.getCameraPosition().zoom));
            new MeasureController(map.mainActivity, map.measurePanel, map.googleMap, "ACTION_MEASURE_AREA",
                    map, map.markerManager, map.polylineManager,
                    map.polygonManager, map.mapScaleView);
            return true;
        }
        else if (id == R.id.popupmenu_link_markers)
        {
            if (!TrackUtils.isWithinTrialPeriod(map.mainActivity))
            {
                map.startActivity(MainActivity5.newIntentSubscribe(map.mainActivity));
                return true;
            }
            map.mapCleanable = false;
            map.updateActionPanel("ACTION_CONNECT_POINTS");
            map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(map.pendingLatLng, map.googleMap.getCameraPosition().zoom));
            new MeasureController(map.mainActivity, map.measurePanel, map.googleMap, "ACTION_CONNECT_POINTS",
                    map, map.markerManager, map.polylineManager,
                    map.polygonManager, map.mapScaleView);
            return true;
        }
        // Unknown item ids are also reported as handled.
        return true;
    }
}
