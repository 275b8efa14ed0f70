/*
 * Serves GroupRouteListFragment as both its swipe-to-refresh listener and an activity-result
 * callback. A refresh shows the spinner, asks for a group sync since lastLoadTime, and queues
 * message 73 on the owner's handler. For results, kind 0 just redisplays the group routes. Other
 * kinds act on owner.selectedRoute by result code: 5 opens RouteShareActivity for that route, and
 * 3 marks it deleted from the group and reports the outcome in a snackbar.
 */
package com.obvarex.android.mytracks.main;

import android.content.Intent;
import android.util.Log;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RouteShareActivity;
import com.obvarex.android.mytracks.TrackDatabase;

public final class RouteListCallback implements androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final GroupRouteListFragment owner;

    public RouteListCallback(GroupRouteListFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        owner.swipeRefresh.setRefreshing(true);
        owner.requestGroupSync(owner.lastLoadTime);
        // Message 73 is sent 4000 ms later whether or not the sync has finished by then.
        owner.handler.sendEmptyMessageDelayed(73, 4000L);
    }

    @Override
    public void onActivityResult(androidx.activity.result.ActivityResult result) {
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
        switch (this.kind) {
            case 0:
                owner.displayGroupRoutes(owner.lastLoadTime);
                break;
            default:
                Log.d("MyTracks", "GRLF:onActivityResult---longPressRouteList");
                // The owner's selectedRoute must be set before the launch, because its fields are
                // read before the result code is checked.
                String name = owner.selectedRoute.getRouteName();
                long sgid = owner.selectedRoute.getSgid();
                long srid = owner.selectedRoute.getSrid();
                // Result codes other than 5 and 3 do nothing.
                switch (activityResult.getResultCode()) {
                    case 5:
                        Intent rsi = new Intent(owner.requireContext(), RouteShareActivity.class);
                        rsi.putExtra("com.obvarex.android.mytracks.routeSrid", srid);
                        owner.startActivity(rsi);
                        break;
                    case 3:
                        int count = TrackDatabase.markGroupRouteDeleted(sgid, srid);
                        // The list is reloaded only when at least one row was marked deleted.
                        // Otherwise the only effect is the snackbar and log.
                        if(count > 0){
                            owner.showSnackbar((owner.getString(R.string.str_route_deleted_from_group) + name));
                            Log.d("MyTracks", "route name:" + name + "," + srid + " is deleted!");
                            owner.displayGroupRoutes(owner.lastLoadTime);
                        }
                        else {
                            owner.showSnackbar((owner.getString(R.string.str_route_not_deleted) + name));
                            Log.d("MyTracks", "route name:" + name + "," + srid + " is NOT deleted!");
                        }
                        break;
                }
                break;
        }
    }
}
