/*
 * Callback through which a route-edit dialog passes the confirmed name, type, option and color.
 */
package com.obvarex.android.mytracks.main;

public interface RouteEditListener {

    void onRouteEditConfirmed(androidx.fragment.app.DialogFragment dialog, String routeName, int routeType, int routeOption, int color);
}
