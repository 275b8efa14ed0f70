/*
 * Handles a confirmation dialog button for the imported-route list fragment, with the behaviour
 * chosen by mode. Mode 0 deletes the selected markers, and any mode other than 0 or 1 deletes the
 * selected routes. Each delete branch removes the items from the database and the flat list, drops
 * the matching rows from the grouped list, refreshes both adapters and reports a count. Mode 1
 * only selects all routes.
 */
package com.obvarex.android.mytracks.main;

import android.content.DialogInterface;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import strings.PathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DeleteSelectedClickListener implements DialogInterface.OnClickListener {
   public DeleteSelectedClickListener(ImportedRouteListFragment host, int mode) {
      this.mode = mode;
      this.host = host;
   }

   public final int mode;
   public final ImportedRouteListFragment host;

   @Override
   public final void onClick(DialogInterface d, int i) {
      int count;
      int selectedMode = mode;
      ImportedRouteListFragment fragment = host;
      switch (selectedMode) {
         case 0: {
            // Collects the ids of deleted markers as strings so they can be matched against the
            // grouped rows, whose "id" values are strings.
            ArrayList<String> selectedIdsForMarker = new ArrayList<>();
            count = 0;
            Iterator<MarkerBean> iterator = fragment.markerItems.iterator();
            while (iterator.hasNext()) {
               MarkerBean selectedMarker = iterator.next();
               if (selectedMarker.getSelected()) {
                  long mid = selectedMarker.getMid();
                  // Adds whatever delete returns for this one-id condition to count, so the
                  // snackbar reports that figure rather than the number of selected items.
                  count += TrackDatabase.database.delete("tImportedMarker", PathUtils.buildIdCondition(mid, " _id="), null);
                  // Removing through the iterator keeps the loop valid; removing from the list
                  // directly while iterating would throw ConcurrentModificationException.
                  iterator.remove();
                  selectedIdsForMarker.add(String.valueOf(selectedMarker.getMid()));
               }
            }
            fragment.markerListAdapter.notifyDataSetChanged();

            // Update the groups
            for (List<Map<String, String>> group : fragment.markerGroups.second) {
               // Each group is scanned with its own iterator, so an id is removed from whichever
               // group holds it; a group emptied this way stays in the outer list as an empty
               // group.
               Iterator<Map<String, String>> itLog = group.iterator();
               while (itLog.hasNext()) {
                  Map<String, String> log = itLog.next();
                  if (selectedIdsForMarker.contains(log.get("id"))) {
                     itLog.remove();
                  }
               }
            }

            fragment.markerGroupAdapter.notifyDataSetChanged();
            fragment.showSnackbar(fragment.formatMessage(R.string.text_message2, count));
            break;
         }
         case 1:
            fragment.selectAllRoutes();
            break;
         default: {
            ArrayList<String> selectedIdsForRoute = new ArrayList<>();
            count = 0;
            Iterator<MyRouteBean> iterator = fragment.myRoutes.iterator();
            while (iterator.hasNext()) {
               MyRouteBean route = iterator.next();
               if (route.getSelected()) {
                  long lid = route.getLid();
                  route.getBeginTime();
                  route.getEndTime();
                  // Routes are deleted through TrackDatabase.deleteImportedRoute rather than a
                  // direct table delete, and its returned number is summed into count.
                  count += TrackDatabase.deleteImportedRoute(lid);
                  iterator.remove();
                  selectedIdsForRoute.add(String.valueOf(route.getLid()));
               }
            }
            fragment.routeListAdapter.notifyDataSetChanged();

            // Update the groups
            for (List<Map<String, String>> group : fragment.routeGroups.second) {
               Iterator<Map<String, String>> itLog = group.iterator();
               while (itLog.hasNext()) {
                  Map<String, String> log = itLog.next();
                  if (selectedIdsForRoute.contains(log.get("id"))) {
                     itLog.remove();
                  }
               }
            }

            fragment.routeGroupAdapter.notifyDataSetChanged();
            fragment.showSnackbar(fragment.formatMessage(R.string.text_message2, count));
            break;
         }
      }
   }
}
