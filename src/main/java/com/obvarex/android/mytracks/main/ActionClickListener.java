/*
 * Routes a view click to one of three actions, chosen by the integer mode given at construction,
 * and casts the target to the type that mode expects. Mode 0 opens the color picker for a dialog.
 * Mode 1 opens statistics or the subscribe screen for a fragment. Any other mode hides a route
 * list's empty view.
 */
package com.obvarex.android.mytracks.main;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.StatActivity2;
import com.obvarex.android.mytracks.colorpicker.ColorPickerActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int mode;
    public final Object target;

    public ActionClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Mode and target must be paired by the caller: a target of the wrong type makes
                // this cast throw ClassCastException at click time, not at construction.
                EditSharedRouteDialog dialog = (EditSharedRouteDialog) this.target;
                Intent intent = new Intent(dialog.context, ColorPickerActivity.class);
                // The dialog's current color goes in as an extra so the picker can start from it,
                // and its result comes back through the dialog's own launcher.
                intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeColor", dialog.color);
                dialog.launcher.launch(intent);
                return;
            }
            case 1: {
                GroupRouteListFragment fragment = (GroupRouteListFragment) this.target;
                // During the trial one feature use is deducted before statistics open; once the
                // trial is over, every click leads to the subscribe intent.
                if (TrackUtils.isWithinTrialPeriod(fragment.requireContext())) {
                    TrackUtils.decrementFeaturePermissions(fragment.requireContext());
                    fragment.startActivity(new Intent(fragment.requireContext(), StatActivity2.class));
                } else {
                    fragment.startActivity(MainActivity5.newIntentSubscribe(fragment.requireContext()));
                }
                return;
            }
            default: {
                MyRouteListFragment fragment = (MyRouteListFragment) this.target;
                Log.d("MyTracks", "RPA2: flProgress.onClick()===");
                fragment.emptyView.setVisibility(View.GONE);
                // Clearing the pending flag together with hiding the empty view resets the list's
                // waiting state after a tap on the progress area.
                fragment.refreshPending = false;
                return;
            }
        }
    }
}
