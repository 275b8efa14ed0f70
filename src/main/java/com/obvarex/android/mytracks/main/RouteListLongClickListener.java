package com.obvarex.android.mytracks.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.bean.SharedRouteBean;

public final class RouteListLongClickListener implements AdapterView.OnItemLongClickListener {

    public final int type;
    public final androidx.fragment.app.Fragment hostFragment;

    public RouteListLongClickListener(int type, androidx.fragment.app.Fragment hostFragment) {
        this.type = type;
        this.hostFragment = hostFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        switch (type) {
            //GroupRouteListFragment
            default:
                GroupRouteListFragment fragment0 = (GroupRouteListFragment) hostFragment;
                if (position != fragment0.selectedIndex) {
                    if (fragment0.selectedIndex < 0) {
                        fragment0.lastPosition = position;
                    } else if (position < fragment0.selectedIndex) {
                        fragment0.lastPosition = position;
                    } else {
                        fragment0.lastPosition = position - 1;
                    }
                    fragment0.selectedRoute = (SharedRouteBean) fragment0.adapter.routeList.get(fragment0.lastPosition);
                    MyApplication.sharedRoute = fragment0.selectedRoute;
                    String Points = fragment0.myDB.getSharedRoutePoints(fragment0.selectedRoute.getSrid());
                    fragment0.selectedRoute.setPoints(Points);

                    Intent intent = MainActivity5.newIntentLongPressRouteList(fragment0.requireContext());
                    intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist");
                    intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type",
                            Points.isEmpty()?"shareAndDelete":"shareAndFollowAndDelete");
                    intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", fragment0.selectedRoute.getRouteName());
                    intent.putExtra("com.obvarex.android.mytracks.intentExtraName_shareTime", fragment0.selectedRoute.getShareTime());
                    intent.putExtra("com.obvarex.android.mytracks.isMyOwnRoute", false);
                    fragment0.subscribeLauncher.launch(intent);
                }
                return true;
            //SharedRouteFragment
            case 0:
                SharedRouteFragment fragment = (SharedRouteFragment) hostFragment;
                MyApplication.logEvent("LongClickAllTracksList");
                if (position != fragment.adSlot) {
                    if (fragment.adSlot < 0) {
                        fragment.selectedPosition = position;
                    } else if (position < fragment.adSlot) {
                        fragment.selectedPosition = position;
                    } else {
                        fragment.selectedPosition = position - 1;
                    }
                    fragment.selectedRoute = (SharedRouteBean) fragment.adapter.routeList.get(fragment.selectedPosition);
                    MyApplication.sharedRoute = fragment.selectedRoute;
                    String points = fragment.database.getSharedRoutePoints(fragment.selectedRoute.getSrid());
                    fragment.selectedRoute.setPoints(points);

                    Intent intent = MainActivity5.newIntentLongPressRouteList(fragment.requireContext());
                    intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist");
                    intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type",
                            points.isEmpty()?"shareAndDelete":"shareAndFollowAndDelete");
                    intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", fragment.selectedRoute.getRouteName());
                    intent.putExtra("com.obvarex.android.mytracks.intentExtraName_shareTime", fragment.selectedRoute.getShareTime());
                    intent.putExtra("com.obvarex.android.mytracks.isMyOwnRoute", false);
                    fragment.exportResultLauncher.launch(intent);
                }
                return true;

        }
    }
}
