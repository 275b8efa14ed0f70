/*
 * Serves SharedRouteFragment both as a swipe-to-refresh listener and as an activity-result
 * callback, with actionType choosing how a result is handled. A refresh shows the spinner,
 * refreshes routes and sends message 73 to the fragment's handler after 4 seconds. With actionType
 * 0, a result only reloads the route list. With any other actionType, the result code acts on the
 * fragment's selectedRoute: code 3 deletes the route and code 5 opens RouteShareActivity.
 */
package com.obvarex.android.mytracks.main;

import android.content.Intent;
import android.util.Log;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RouteShareActivity;
import com.obvarex.android.mytracks.TrackDatabase;

public final class RouteMenuCallback implements androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    /**
     * 0 means reload on any result; any other value means the result code is handled for
     * selectedRoute.
     */
    public final int actionType;
    public final SharedRouteFragment owner;

    public RouteMenuCallback(SharedRouteFragment sharedRouteFragment, int i) {
        this.actionType = i;
        this.owner = sharedRouteFragment;
    }

    @Override
    public void onRefresh() {
        owner.swipeRefreshLayout.setRefreshing(true);
        owner.refreshRoutes();
        owner.handler.sendEmptyMessageDelayed(73, 4000L);
    }

    @Override
    public void onActivityResult(androidx.activity.result.ActivityResult obj) {
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) obj;
        if(actionType == 0) {
            // A negative selectedTab means no tab is chosen. The list then falls back to the
            // your-shares tab at index 0 before loading.
            if(owner.selectedTab < 0) {
                owner.selectTab(R.id.tab_yourShares);
                owner.selectedTab = 0;
            }
            owner.loadRoutes(owner.selectedTab, owner.routeTypeFilter);
        } else {
            SharedRouteFragment sharedRouteFragment2 = this.owner;
            // This branch reads selectedRoute, so the fragment must have set it before launching
            // the activity.
            String routeName = sharedRouteFragment2.selectedRoute.getRouteName();
            long srid = sharedRouteFragment2.selectedRoute.getSrid();
            int resultCode = activityResult.getResultCode();
            // Result codes other than 3 and 5 change nothing.
            switch(resultCode) {
                case 3: {
                    // A returned count above 0 counts as a successful deletion. The snackbar then
                    // shows the deleted message, and the list is reloaded.
                    if(TrackDatabase.markGroupRouteDeleted(0L, srid) > 0) {
                        sharedRouteFragment2.showSnackbar(sharedRouteFragment2.getString(2131952647) + routeName);
                        Log.d("MyTracks", "route name:" + routeName + "," + String.valueOf(srid) + " is deleted!");
                        if(sharedRouteFragment2.selectedTab < 0) {
                            sharedRouteFragment2.selectTab(R.id.tab_yourShares);
                            sharedRouteFragment2.selectedTab = 0;
                        }
                        sharedRouteFragment2.loadRoutes(sharedRouteFragment2.selectedTab, sharedRouteFragment2.routeTypeFilter);
                        break;
                    } else {
                        sharedRouteFragment2.showSnackbar(sharedRouteFragment2.getString(2131952653) + routeName);
                        Log.d("MyTracks", "route name:" + routeName + "," + String.valueOf(srid) + " is NOT deleted!");
                        break;
                    }
                }
                case 5: {
                    // The share screen receives the route's srid as an extra.
                    Intent intent = new Intent(sharedRouteFragment2.requireContext(), RouteShareActivity.class);
                    intent.putExtra("com.obvarex.android.mytracks.routeSrid", srid);
                    sharedRouteFragment2.startActivity(intent);
                    break;
                }
            }
        }
    }
}
