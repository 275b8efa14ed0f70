package com.obvarex.android.mytracks.main;

public interface RouteEditListener {

    void onRouteEditConfirmed(androidx.fragment.app.s_2 dialog, String routeName, int routeType, int routeOption, int color);
}
