/*
 * Receives a bitmap, typed as Object, and makes it the icon of the marker given at construction.
 */
package com.obvarex.android.mytracks.main;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.util.function.Consumer;

public final class BitmapResultCallback implements Consumer<Object> {

   public BitmapResultCallback(Marker marker, int mode) {
      this.mode = mode;
      this.target = marker;
   }

   public final int mode;
   public final Marker target;

   @Override // java.util.function.Consumer
   public final void accept(Object obj) {
      // The cast needs obj to be a Bitmap or null; any other type throws ClassCastException before
      // a branch runs.
      Bitmap bitmap = (Bitmap) obj;
      // Every mode does the same thing: a non-null bitmap becomes the icon, and a null one
      // restores the default marker pin, so a missing image still leaves a visible marker.
      switch (mode) {
         case 0:
            if (bitmap != null) {
               target.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
               break;
            } else {
               target.setIcon(BitmapDescriptorFactory.defaultMarker());
               break;
            }
         case 1:
            if (bitmap != null) {
               target.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
               break;
            } else {
               target.setIcon(BitmapDescriptorFactory.defaultMarker());
               break;
            }
         default:
            if (bitmap != null) {
               target.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
               break;
            } else {
               target.setIcon(BitmapDescriptorFactory.defaultMarker());
               break;
            }
      }
   }
}
