/*
 * Routes each observed value to one of six fragment types, choosing the branch by the kind fixed
 * at construction, so one Observer class serves a location feed and several search boxes. Kind 0
 * casts the value to a Location and refreshes the detail fragment's labels. While a route is timed
 * and not paused, it also refreshes that fragment's stats and chart. Kinds 1, 3 and 4, and any
 * other number, refilter that fragment's adapter with the trimmed text and reset an index field to
 * -1. Kind 2 stores the trimmed text on the marker list and refilters it. Each kind must be paired
 * with the matching fragment class, or the cast in that branch throws ClassCastException.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.R;

public final class ObserverDispatcher implements Observer {
    /**
     * Selects the branch in onChanged: 0 to 4 have their own cases, and every other value falls
     * through to the MyRouteListFragment branch.
     */
    public final int kind;
    /**
     * Receiving fragment, cast on every call to the class that matches kind.
     */
    public final Fragment target;

    public ObserverDispatcher(int kind, Fragment target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object o) {
        switch (kind) {
            case 0:
                FragmentDetail detail = (FragmentDetail) target;
                Location location = (Location) o;
                if (location == null) {
                    // 定位消息为空：不作处理
                    return;
                }
                MainActivity5 activity = (MainActivity5) detail.getActivity();
                if (activity == null) {
                    // 没有Activity可用：不作处理
                    return;
                }
                // Fix time of the Location, passed to the relative date formatter for the title.
                long time = location.getTime();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                double altitude = location.getAltitude();
                // Location.getSpeed is in metres per second, so multiplying by 3.6 gives km/h; for
                // example 5 m/s becomes 18 km/h. The value is shown only when hasSpeed is true.
                float speed = 3.6f * location.getSpeed();

                // Max speed and route distance are reread from the private prefs file on every
                // update, so the fragment shows whatever was last stored there, or 0 when a key is
                // absent.
                detail.setMaxSpeed(activity.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getFloat("MAX_SPEED", 0));
                detail.setRouteDistance(activity.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getFloat("ROUTE_DISTANCE", 0));
                // The title is built by TrackUtils.formatDateTimeRelative from the fix time, with
                // the localized now string passed in.
                detail.getTitleLabel().setText(TrackUtils.formatDateTimeRelative(19, time, detail.getString(R.string.now), true));
                // Latitude goes into the view returned by getAltitudeText and longitude into the
                // one from getGradeText, both through sixDecimalFormat.
                detail.getAltitudeText().setText(TrackUtils.sixDecimalFormat.format(latitude));
                detail.getGradeText().setText(TrackUtils.sixDecimalFormat.format(longitude));
                // Without a speed reading, the label shows the fragment's empty text rather than a
                // zero speed.
                if (location.hasSpeed()) {
                    detail.getSubtitleLabel().setText(
                            TrackUtils.formatSpeed(speed, detail.getRouteType(), detail.getImperialUnits(), false)
                    );
                } else {
                    detail.getSubtitleLabel().setText(detail.getEmptyText());
                }
                if (location.hasAltitude()) {
                    // Altitude plus the fragment's offset is scaled by its unit factor, then
                    // truncated toward zero by the int cast; for example 120.8 with offset 0 and
                    // factor 1 gives 120.
                    int alti = (int) ((altitude + detail.getAltitudeOffset())*detail.getUnitFactor());
                    detail.getAverageSpeedText().setText(detail.getString(R.string.altitude_value, alti));
                } else {
                    detail.getAverageSpeedText().setText(detail.getEmptyText());
                }
                // 路线计时器逻辑
                if (activity.lRouteBeginTime > 0) {
                    // 路线已开始计时
                    if (activity.lPauseFromTime == 0) {
                        // 计时期间：刷新路线统计值
                        detail.updateStats();
                        // 把当前位置加入图表并刷新
                        TrackStatsPanel chart = detail.getTrackStats();
                        // The chart may not exist yet, so the point is added only when one is
                        // present.
                        if (chart != null) {
                            // Three slots are filled by fillStats from this location, then
                            // appended to the chart's marker list before the redraw, so each fix
                            // taken while timing adds one point.
                            double[] point = new double[3];
                            chart.fillStats(location, point);
                            chart.markers.add(point);
                            chart.refresh();
                        }
                    }
                } else {
                    // 路线未开始计时
                    detail.getTimeText().setText(detail.getEmptyText());
                }
                break;
            // Cases 1, 3, 4 and default share one pattern. A null keyword or a missing adapter
            // skips the update. Otherwise the adapter refilters on the trimmed text, and the
            // fragment's index field is set to -1.
            case 1:
                SharedRouteFragment browseRoute = (SharedRouteFragment) target;
                String keyword = (String) o;
                if (keyword != null) {
                    SharedRouteAdapter browseAdapter = browseRoute.adapter;
                    if (browseAdapter != null) {
                        // 重新过滤
                        browseAdapter.filter.filter(keyword.trim());
                        // 清空插入指针
                        browseRoute.adSlot = -1;
                    }
                }
                break;
            case 2:
                FragmentMarkerList markerList = (FragmentMarkerList) target;
                String searchText = (String) o;
                // The trimmed text is stored before filterMarkers runs, so the filter sees the new
                // value; "  park " and "park" store the same text.
                markerList.searchText = searchText.trim();
                markerList.filterMarkers();
                break;
            case 3:
                GroupRouteListFragment groupList = (GroupRouteListFragment) target;
                String text3 = (String) o;
                if (text3 != null) {
                    SharedRouteAdapter groupAdapter = groupList.adapter;
                    if (groupAdapter != null) {
                        // 重新过滤
                        groupAdapter.filter.filter(text3.trim());
                        // 清空插入指针
                        groupList.selectedIndex = -1;
                    }
                }
                break;
            case 4:
                ImportedRouteListFragment importedList = (ImportedRouteListFragment) target;
                String keyword1 = (String) o;
                if (keyword1 != null) {
                    MyRouteAdapter importedAdapter = importedList.routeListAdapter;
                    if (importedAdapter != null) {
                        // 重新过滤
                        importedAdapter.filter.filter(keyword1.trim());
                        // 清空插入指针
                        importedList.insertPosition = -1;
                    }
                }
                break;
            // Any kind other than 0 to 4 lands here, so the target must then be a
            // MyRouteListFragment.
            default:
                MyRouteListFragment myList = (MyRouteListFragment) target;
                String text5 = (String) o;
                if (text5 != null) {
                    MyRouteAdapter myAdapter = myList.routeAdapter;
                    if (myAdapter != null) {
                        // 重新过滤
                        myAdapter.filter.filter(text5.trim());
                        // 清空插入指针
                        myList.addButtonPosition = -1;
                    }
                }
                break;
        }
    }
}
