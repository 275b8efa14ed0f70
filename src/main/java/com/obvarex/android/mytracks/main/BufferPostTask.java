package com.obvarex.android.mytracks.main;

import maps.overlay.BufferResult;
import maps.overlay.RouteOverlay;

public final class BufferPostTask implements java.lang.Runnable {
   public final int action;
   public final MapRouteRenderer host;
   public final BufferResult request;

   public BufferPostTask(MapRouteRenderer host, BufferResult request, int action) {
      this.action = action;
      this.host = host;
      this.request = request;
   }

   @Override
   public final void run() {
      switch (this.action) {
         case 0: {
            BufferResult request = this.request;
            MapRouteRenderer renderer = this.host;
            RouteOverlay overlay = renderer.areaOverlay.addArea(request);
            renderer.routeOverlays.add(overlay);
            return;
         }
         case 1: {
            BufferResult request = this.request;
            MapRouteRenderer renderer = this.host;
            RouteOverlay overlay = renderer.areaOverlay.addArea(request);
            renderer.routeOverlays.add(overlay);
            return;
         }
         default: {
            BufferResult request = this.request;
            MapRouteRenderer renderer = this.host;
            RouteOverlay overlay = renderer.areaOverlay.addArea(request);
            renderer.routeOverlays.add(overlay);
            return;
         }
      }
   }
}
