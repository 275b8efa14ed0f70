package com.obvarex.android.mytracks.main;

import android.graphics.Bitmap;

import function.Consumer;

import maps.Marker;

public final class BitmapResultCallback implements Consumer {

   public BitmapResultCallback(Marker marker, int mode) {
      this.mode = mode;
      this.target = marker;
   }

   public final int mode;
   public final Marker target;

   @Override // function.Consumer
   public final void accept(Object obj) {
      int selectedMode = this.mode;
      Bitmap bitmap = (Bitmap) obj;
      switch (selectedMode) {
         case 0:
            if (bitmap != null) {
               target.g(androidx.core.content.pm.g_2.q(bitmap));
               break;
            } else {
               target.g(androidx.core.content.pm.g_2.m());
               break;
            }
         case 1:
            if (bitmap != null) {
               target.g(androidx.core.content.pm.g_2.q(bitmap));
               break;
            } else {
               target.g(androidx.core.content.pm.g_2.m());
               break;
            }
         default:
            if (bitmap != null) {
               target.g(androidx.core.content.pm.g_2.q(bitmap));
               break;
            } else {
               target.g(androidx.core.content.pm.g_2.m());
               break;
            }
      }
   }
}
