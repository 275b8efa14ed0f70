/*
 * Handles clicks for the imported-route list fragment: mode 0 hides its empty view and clears its
 * loaded flag, and any other mode opens ImportActivity through the fragment's routeLauncher, so
 * the result comes back to that launcher's callback.
 */
package com.obvarex.android.mytracks.main;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.obvarex.android.mytracks.io.ImportActivity;

public final class ProgressOrImportClickListener implements View.OnClickListener {

   public ProgressOrImportClickListener(ImportedRouteListFragment host, int mode) {
      this.mode = mode;
      this.host = host;
   }

   public final int mode;
   public final ImportedRouteListFragment host;

   @Override
   public final void onClick(View view) {
      switch (mode) {
         case 0:
            Log.d("MyTracks", "RPA2: flProgress.onClick()===");
            host.emptyView.setVisibility(View.GONE);
            host.loaded = false;
            break;
         default:
            host.routeLauncher.launch(new Intent(host.requireContext(), ImportActivity.class));
            break;
      }
   }
}
