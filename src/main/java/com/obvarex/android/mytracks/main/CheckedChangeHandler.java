/*
 * Switches a MyRouteListFragment between folder view and plain route-list view when a compound
 * button toggles, flipping the visibility of four views, pushing a loading state to the view
 * model, and either restoring the saved folder selection or clearing the folder preference.
 */
package com.obvarex.android.mytracks.main;

import android.view.View;
import android.widget.CompoundButton;

import com.obvarex.android.mytracks.TrackUtils;

import app.core.AppStateViewModel;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
   public final int action;
   public final Object target;

   public CheckedChangeHandler(Object target, int action) {
      this.action = action;
      this.target = target;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Only a default branch exists, so action does not change behavior; target must be a
      // MyRouteListFragment or the cast throws.
      switch (this.action) {
         default: {
            MyRouteListFragment listFragment = (MyRouteListFragment) this.target;
            listFragment.folderSpinner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            listFragment.selectAllButton.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            listFragment.routeListView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            listFragment.folderListView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            AppStateViewModel viewModel = listFragment.viewModel;
            Integer state = isChecked ? 151 : 152;
            viewModel.loading.setValue(state);
            if (isChecked) {
               // -1 marks no saved folder, so position 0 is used before the spinner is set.
               if (listFragment.savedFolderMode == -1) {
                  listFragment.savedFolderMode = 0;
               }

               listFragment.folderSpinner.setSelection(listFragment.savedFolderMode);
            } else {
               // Stores -1 as the folder preference; showRouteList runs only while listLoaded is
               // false, so a loaded list is not loaded again.
               TrackUtils.setPrefInt(listFragment.requireContext(), "PREF_FOLDER_IN_MY_ROUTE_LIST", -1);
               if (!listFragment.listLoaded) {
                  listFragment.showRouteList();
               }
            }
            return;
         }
      }
   }
}
