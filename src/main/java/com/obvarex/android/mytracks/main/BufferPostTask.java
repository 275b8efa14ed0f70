/*
 * Adds a prepared buffer polygon to the renderer's areaOverlay and records the resulting Polygon
 * in routeOverlays, as a Runnable that RouteLoader posts through the activity's handler once a
 * route buffer has been built.
 */
package com.obvarex.android.mytracks.main;

import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polygon;

public final class BufferPostTask implements java.lang.Runnable {
   public final int action;
   public final MapRouteRenderer host;
   public final PolygonOptions request;

   public BufferPostTask(MapRouteRenderer host, PolygonOptions request, int action) {
      this.action = action;
      this.host = host;
      this.request = request;
   }

   @Override
   public final void run() {
      // Every action value takes the same path; RouteLoader passes 0, 1 or 2 for own, shared and
      // imported routes.
      switch (this.action) {
         case 0: {
            MapRouteRenderer renderer = this.host;
            Polygon overlay = renderer.areaOverlay.addPolygon(request);
            renderer.routeOverlays.add(overlay);
            return;
         }
         case 1: {
            MapRouteRenderer renderer = this.host;
            Polygon overlay = renderer.areaOverlay.addPolygon(request);
            renderer.routeOverlays.add(overlay);
            return;
         }
         default: {
            MapRouteRenderer renderer = this.host;
            Polygon overlay = renderer.areaOverlay.addPolygon(request);
            renderer.routeOverlays.add(overlay);
            return;
         }
      }
   }
}
