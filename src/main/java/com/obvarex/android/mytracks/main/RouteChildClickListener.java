/*
 * Opens a screen for a route row tapped in an expandable list. The row's "id" is read by group and
 * child position from the host fragment's routeGroups. The matching route is loaded from the
 * database and stored both on the fragment and in a static MyApplication field, and then an
 * activity is launched through one of the fragment's launchers. Mode 0 serves the imported-route
 * list, and any other mode serves MyRouteListFragment.
 */
package com.obvarex.android.mytracks.main;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.obvarex.android.mytracks.ImportedRouteDetailActivity;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.RoutePhotoActivity2;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import text.PathUtils;

import java.util.Map;

public final class RouteChildClickListener implements ExpandableListView.OnChildClickListener {
   public RouteChildClickListener(int mode, Fragment host) {
      this.mode = mode;
      this.host = host;
   }

   public final int mode;
   public final Fragment host;

   @Override
   public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
      switch (mode) {
         case 0: {
            // The host must be an ImportedRouteListFragment in mode 0 and a MyRouteListFragment
            // otherwise; a mismatch throws ClassCastException.
            ImportedRouteListFragment fragment = (ImportedRouteListFragment) host;
            Map<String, String> rowData = fragment.routeGroups.second.get(groupPosition).get(childPosition);
            String rId = rowData.get("id");

            MyRouteBean selectedRoute;
            Cursor c = TrackDatabase.database.query("tImportedRoute", new String[]{"_id", "sid", "routeName", "routeDesc", "routeType", "beginTime", "endTime", "duration", "distance", "averageSpeed", "maxSpeed", "arrowFrequency", "speedThreshold", "shareTime", "photos", "autoMarkStop", "markEveryKm", "selected", "color", "width"}, PathUtils.concat(" _id = ", rId), null, null, null, null);
            if (c.moveToNext()) {
               // Column indices follow the projection above, but the constructor takes photos (14)
               // before arrowFrequency (11) and speedThreshold (12), and selected is true for any
               // stored value above 0.
               selectedRoute = new MyRouteBean(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), c.getInt(4), c.getLong(5), c.getLong(6), c.getLong(7), c.getFloat(8), c.getFloat(9), c.getFloat(10), c.getInt(14), c.getInt(11), c.getInt(12), c.getLong(13), c.getInt(15), c.getInt(16), c.getInt(17) > 0, c.getInt(18), c.getInt(19));
            } else {
               // With no matching row the selection becomes null, and the detail screen is still
               // launched.
               selectedRoute = null;
            }
            c.close();

            fragment.selectedRoute = selectedRoute;
            MyApplication.selectedRoute = selectedRoute;

            Intent intent = new Intent(fragment.requireContext(), ImportedRouteDetailActivity.class);
            fragment.detailLauncher.launch(intent);
            // Returning true tells the list the child click was handled.
            return true;
         }
         default: {
            MyRouteListFragment fragment = (MyRouteListFragment) host;
            Map<String, String> rowData = fragment.routeGroups.second.get(groupPosition).get(childPosition);
            String rId = rowData.get("id");
            MyRouteBean selectedRoute = TrackDatabase.getRouteById(rId);
            fragment.selectedRoute = selectedRoute;
            MyApplication.myRoute = selectedRoute;
            fragment.routePhotoLauncher.launch(new Intent(fragment.requireContext(), RoutePhotoActivity2.class));
            return true;
         }
      }
   }
}
