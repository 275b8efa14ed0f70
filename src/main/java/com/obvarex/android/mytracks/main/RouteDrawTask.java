/*
 * Posted by RouteLoader through the activity's handler, it turns each RouteFilterKey in tracks
 * into a clickable polyline on lineOverlay, tagged with its label and kept in host.trackOverlays.
 * It then widens host.boundsBuilder with the overall box corners and the current position, shows
 * how many routes were selected, and fits the camera to the bounds, or restores a saved camera
 * when the host is not initialized. It reads and updates renderer state: pendingTracks,
 * markerCount, boundsBuilder and the overlay lists.
 */
package com.obvarex.android.mytracks.main;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Iterator;

public final class RouteDrawTask implements Runnable {
   public final MapRouteRenderer host;
   public final ArrayList tracks;
   public final double minLat;
   public final double minLng;
   public final double maxLat;
   public final double maxLng;
   public final ArrayList myRoutes;
   public final ArrayList groupRoutes;
   public final ArrayList importedRoutes;

   public RouteDrawTask(MapRouteRenderer host, ArrayList tracks, double minLat, double minLng, double maxLat, double maxLng, ArrayList myRoutes, ArrayList groupRoutes, ArrayList importedRoutes) {
      this.host = host;
      this.tracks = tracks;
      this.minLat = minLat;
      this.minLng = minLng;
      this.maxLat = maxLat;
      this.maxLng = maxLng;
      this.myRoutes = myRoutes;
      this.groupRoutes = groupRoutes;
      this.importedRoutes = importedRoutes;
   }

   @Override
   public final void run() {
      double currentLat = host.currentLat;
      double currentLng = host.currentLng;
      MainActivity5 activity = host.activity;
      // Logs pendingTracks, not tracks.size(); both are reset after drawing, tracks by clear() and
      // pendingTracks to 0.
      if (!tracks.isEmpty()) {
         Log.d("MyTracks", "number of tracks to draw: " + host.pendingTracks);
         Iterator trackIterator = tracks.iterator();

         while (trackIterator.hasNext()) {
            RouteFilterKey object = (RouteFilterKey) trackIterator.next();
            Polyline polyline = host.lineOverlay.addPolyline(object.style);
            polyline.setTag(object.label);
            polyline.setClickable(true);
            try {
               polyline.setPoints(object.points);
            } catch (OutOfMemoryError outOfMemory) {
               // On running out of memory the route name is logged and shown, and the polyline is
               // still added to trackOverlays.
               String rName = object.routeName;
               Log.e("MyTracks", "OutOfMemoryError-31:" + rName);
               activity.showMessageWithSnackBar("Exception from a following route: " + rName);
            }

            host.trackOverlays.add(polyline);
         }

         tracks.clear();
         host.pendingTracks = 0;
      }

      // Values under 990 show the 999 starting sentinel was widened by at least one point; each
      // corner included adds one to markerCount.
      if (minLat < 990.0) {
         if (minLng < 990.0) {
            host.boundsBuilder.include(new LatLng(minLat, minLng));
            ++host.markerCount;
         }
      }

      LatLng newLatLng;
      // The opposite corner uses the -999 sentinel the same way.
      if (maxLat > -990.0) {
         if (maxLng > -990.0) {
            newLatLng = new LatLng(maxLat, maxLng);
            host.boundsBuilder.include(newLatLng);
            ++host.markerCount;
         }
      }

      int sum = myRoutes.size();
      sum += groupRoutes.size();
      sum += importedRoutes.size();
      // The count covers every selected row of the three lists, including routes skipped for
      // lacking data or points.
      if (sum > 0) {
         String message = activity.getString(R.string.DrawroutesNumber, sum);
         activity.showMessageWithSnackBar(message, 600);
      }

      host.loadMarkers();
      // A position within 0.00001 of 0 on both axes counts as unknown and is left out of the
      // bounds.
      if (Math.abs(currentLat) > 0.00001 || Math.abs(currentLng) > 0.00001) {
         newLatLng = new LatLng(currentLat, currentLng);
         host.boundsBuilder.include(newLatLng);
         host.markerCount++;
      }

      GoogleMap map = host.map;
      int mapHeight = host.mapHeight;
      int mapWidth = host.mapWidth;
      if (host.initialized) {
         // Bounds are fitted only with at least two included points; otherwise the camera stays
         // where it is.
         if (host.markerCount >= 2) {
            LatLngBounds newBound = host.boundsBuilder.build();
            // Padding is a tenth of the shorter side: 1080 by 1920 gives 108, and the height
            // passed becomes 1812 while the width stays 1080.
            int padding = Math.min(mapWidth, mapHeight) / 10;
            int insetHeight = mapHeight - padding;

            try {
               map.moveCamera(CameraUpdateFactory.newLatLngBounds(newBound, mapWidth, insetHeight, padding));
            } catch (Exception e) {
               Log.e("MyTracks", "Exception at newLatLngBounds-2", e);
               MyApplication.logEvent("Exception-LLBounds-1");
            }
         }
      } else {
         // Without initialization the saved camera is restored instead of fitting bounds.
         TrackUtils.restoreMapCamera(activity, map);
      }

   }
}
