/*
 * Applies a choice from one of two list dialogs on SharedRouteFragment: kind 0 picks a country and
 * any other kind picks a route type. Either way, the choice is shown on its tab, saved to
 * preferences, and the route list is reloaded with the current tab and type filter.
 */
package com.obvarex.android.mytracks.main;

import android.content.DialogInterface;

import com.obvarex.android.mytracks.TrackUtils;

public final class RouteChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final SharedRouteFragment owner;

    public RouteChoiceListener(SharedRouteFragment sharedRouteFragment, int kind) {
        this.kind = kind;
        this.owner = sharedRouteFragment;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        SharedRouteFragment fragment = this.owner;
        switch (kind) {
            case 0:
                // i is the chosen dialog item and indexes countryCodes directly, so the dialog's
                // items must be in the same order as that array.
                fragment.country = fragment.countryCodes[i];
                fragment.countryTab.setText(fragment.country);
                TrackUtils.setPrefString(fragment.requireContext(), "PREFS_COUNTRY_OF_SELECTED_ROUTE", fragment.country);
                fragment.loadRoutes(fragment.selectedTab,fragment.routeTypeFilter);
                return;
            default:
                // Stored type filters start at 10, so item 0 stores 10 and item 2 stores 12, while
                // typeNames is indexed by the raw item for the label.
                fragment.routeTypeFilter = i+10;
                fragment.typeTab.setText(fragment.typeNames[i]);
                TrackUtils.setPrefInt(fragment.requireContext(), "PREFS_TYPE_OF_SELECTED_ROUTE", fragment.routeTypeFilter);
                fragment.loadRoutes(fragment.selectedTab, fragment.routeTypeFilter);
                return;
        }
    }
}
