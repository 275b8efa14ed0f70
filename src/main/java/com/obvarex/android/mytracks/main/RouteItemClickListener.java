/*
 * Opens the route photo screen for a tapped row in one of two route lists: kind 0 treats owner as
 * SharedRouteFragment and any other kind as GroupRouteListFragment. Both branches turn the row
 * position into an index into the adapter's routes and store the chosen route on the fragment and
 * in MyApplication.sharedRoute. They also set MyApplication.isMetricUnits from whether the route's
 * id is in starredIds, and launch RoutePhotoActivity3 through the fragment's own result launcher.
 */
package com.obvarex.android.mytracks.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.RoutePhotoActivity3;
import com.obvarex.android.mytracks.bean.SharedRouteBean;

public final class RouteItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final androidx.fragment.app.Fragment owner;

    public RouteItemClickListener(int kind, androidx.fragment.app.Fragment fragment) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (kind) {
            case 0:
                SharedRouteFragment fragment = (SharedRouteFragment) owner;
                int adSlot = fragment.adSlot;
                // adSlot is a row that holds no route: a tap on it is ignored, a negative value
                // means there is no such row, and rows after it shift down by one. For example,
                // with adSlot 3, row 5 selects routes index 4, while row 2 stays 2.
                if (i != adSlot) {
                    if (adSlot < 0) {
                        fragment.selectedPosition = i;
                    } else if (i < adSlot) {
                        fragment.selectedPosition = i;
                    } else {
                        fragment.selectedPosition = i - 1;
                    }
                    SharedRouteBean sharedRouteBean = (SharedRouteBean)
                            fragment.adapter.routes.get(fragment.selectedPosition);
                    fragment.selectedRoute = sharedRouteBean;
                    // MyApplication.sharedRoute is overwritten by each tap in either list.
                    MyApplication.sharedRoute = sharedRouteBean;
                    MyApplication.isMetricUnits = fragment.starredIds.contains(sharedRouteBean.getSrid());
                    Intent intent = new Intent(fragment.requireContext(), RoutePhotoActivity3.class);
                    // This branch launches through importResultLauncher, while the other branch
                    // uses its fragment's loginLauncher.
                    fragment.importResultLauncher.launch(intent);
                    return;
                }
                return;
            default:
                GroupRouteListFragment fragment2 = (GroupRouteListFragment) owner;
                int selectedIndex = fragment2.selectedIndex;
                // The same row shift as above, with selectedIndex as the skipped row and
                // lastPosition as the resulting routes index.
                if (i != selectedIndex) {
                    if (selectedIndex < 0) {
                        fragment2.lastPosition = i;
                    } else if (i < selectedIndex) {
                        fragment2.lastPosition = i;
                    } else {
                        fragment2.lastPosition = i - 1;
                    }
                    SharedRouteBean sharedRouteBean2 = (SharedRouteBean)
                            fragment2.adapter.routes.get(fragment2.lastPosition);
                    fragment2.selectedRoute = sharedRouteBean2;
                    MyApplication.sharedRoute = sharedRouteBean2;
                    MyApplication.isMetricUnits = fragment2.starredIds.contains(sharedRouteBean2.getSrid());
                    Intent intent2 = new Intent(fragment2.requireContext(), RoutePhotoActivity3.class);
                    fragment2.loginLauncher.launch(intent2);
                }
        }
    }
}
