/*
 * Routes a button click to one of three static handlers on ExportAndDeleteSelectedRoutesActivity,
 * chosen by the mode fixed at construction, so one class can serve several buttons.
 */
package com.obvarex.android.mytracks.main;

import android.view.View;

public final class ActionButtonClickListener implements View.OnClickListener {
   public ActionButtonClickListener(ExportAndDeleteSelectedRoutesActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   public final int mode;
   public final ExportAndDeleteSelectedRoutesActivity activity;

   @Override // android.view.View.OnClickListener
   public final void onClick(View view) {
      // Mode 0 goes to onDeleteModeClick, 1 goes to onCancelClick, and any other value, negatives
      // included, goes to onSubmitClick.
      switch (mode) {
         case 0:
            ExportAndDeleteSelectedRoutesActivity.onDeleteModeClick(activity, view);
            break;
         case 1:
            ExportAndDeleteSelectedRoutesActivity.onCancelClick(activity, view);
            break;
         default:
            ExportAndDeleteSelectedRoutesActivity.onSubmitClick(activity, view);
            break;
      }
   }
}
