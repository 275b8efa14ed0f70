/*
 * Finishes a route on the UI thread. When stopped is true or the auto-save setting is on, the
 * route is saved at once under a default name and type, and the route overlays are cleared.
 * Otherwise SaveRouteInfoActivity2 is opened with the average speed and begin time so the user can
 * supply the details.
 */
package com.obvarex.android.mytracks.main;

import android.content.Intent;

import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;


public final class SaveRouteRunnable implements Runnable {
    public final FragmentMap map;
    public final boolean stopped;

    public SaveRouteRunnable(FragmentMap fragmentMap, boolean stopped) {
        this.map = fragmentMap;
        this.stopped = stopped;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FragmentMap fragmentMap = this.map;
        if (stopped || TrackUtils.getSettingBoolean(fragmentMap.requireContext(), "pref_auto_save_route_when_stopped", false)) {
            String[] stringArray = fragmentMap.getResources().getStringArray(R.array.routetypes);
            int prefInt = TrackUtils.getPrefInt(fragmentMap.requireContext(), "pref_route_type", -1);
            // The pref stores the type index plus 10, and -1 means the index comes from average
            // speed. Pref 12 gives index 2, saved again as type 12. Any index outside the
            // routetypes array becomes 0.
            int speedToRouteIndex = prefInt == -1 ? TrackUtils.speedToRouteIndex(fragmentMap.averageSpeed) : prefInt - 10;
            if (speedToRouteIndex < 0 || speedToRouteIndex >= stringArray.length) {
                speedToRouteIndex = 0;
            }
            String str = stringArray[speedToRouteIndex];
            int i = speedToRouteIndex + 10;
            fragmentMap.saveRouteToDB(i, fragmentMap.getString(R.string.defaultname) + " " + TrackUtils.formatTimestamp(16, fragmentMap.mainActivity.lRouteBeginTime), "", str);
            fragmentMap.clearRouteOverlays();
            MyApplication.logEvent("Action_save_route");
            return;
        }
        final Intent intent = new Intent(fragmentMap.mainActivity, SaveRouteInfoActivity2.class);
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeSpeed", fragmentMap.averageSpeed);
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeBegin", fragmentMap.mainActivity.lRouteBeginTime);
        // The result is handled by the callback that documentLauncher was registered with.
        fragmentMap.documentLauncher.launch(intent);
    }
}
