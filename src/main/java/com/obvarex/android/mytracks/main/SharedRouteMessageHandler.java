/*
 * Routes each server reply to whichever of the two fragment types created the handler, on the
 * looper passed in. Replies are decoded from a ResponseBean in msg.obj and saved through
 * TrackDatabase. Then the fragment's lists, spinner, refresh indicator and snackbar are updated.
 * The route reply also asks for stars and reviews once its routes are saved. The fragment is held
 * weakly, and a message is dropped when the fragment is gone, detached or without a view.
 */
package com.obvarex.android.mytracks.main;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.GroupBean;
import com.obvarex.android.mytracks.bean.ResponseBean;
import com.obvarex.android.mytracks.bean.SharedRouteBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the server replies of the shared-route lists, GroupRouteListFragment and SharedRouteFragment (their
 * ServerClient's handler): 141 the user's groups (kept in tGroup, shown in the group spinner), 78 shared routes
 * (kept with TrackDatabase.saveGroupRouteInfo, shown, then their stars and reviews asked for), 79 stars and reviews,
 * 68 and 77 show the list from the database, 73 ends the pull-to-refresh, 198 and 199 errors.
 */
@SuppressLint("HandlerLeak")
public final class SharedRouteMessageHandler extends Handler {
    /**
     * Weak so a queued message doesn't keep a closed fragment in memory; handleMessage checks it
     * on every message.
     */
    public final WeakReference<Fragment> ownerRef;

    /**
     * One constructor per owner type; handleMessage tells them apart again with instanceof.
     */
    public SharedRouteMessageHandler(@NonNull Looper looper, @NonNull GroupRouteListFragment owner) {
        super(looper);
        ownerRef = new WeakReference<>(owner);
    }

    public SharedRouteMessageHandler(@NonNull Looper looper, @NonNull SharedRouteFragment owner) {
        super(looper);
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        Fragment fragment = ownerRef.get();
        // Every branch touches the fragment's views or context, so a collected, detached or
        // view-less fragment makes the message a no-op apart from the log.
        if (fragment == null || !fragment.isAdded() || fragment.getView() == null) {
            Log.e("MyTracks", "SRMH: WeakReference is GCed====");
        } else if (fragment instanceof GroupRouteListFragment) {
            handleGroupRoutes((GroupRouteListFragment) fragment, msg);
        } else {
            // Only the two constructors set ownerRef, so anything that isn't a
            // GroupRouteListFragment is a SharedRouteFragment.
            handleSharedRoutes((SharedRouteFragment) fragment, msg);
        }
    }

    private void handleGroupRoutes(GroupRouteListFragment fragment, Message msg) {
        switch (msg.what) {
            case 141: {
                ResponseBean rb = (ResponseBean) msg.obj;
                // A non-zero error code carries its text in getMessage, which is shown as is;
                // nothing is saved or redrawn.
                if (rb.getErrorCode() != 0) {
                    Log.e("MyTracks", "Error of download groups:" + rb.getMessage());
                    fragment.showSnackbar(rb.getMessage());
                    return;
                }
                List<GroupBean> groups = new ArrayList<>();
                // With no records the JSON isn't parsed, and the empty list still goes on to
                // saveUserGroups, the fragment and the spinner.
                if (rb.getRecordsNumber() > 0) {
                    try {
                        groups = JSON.parseArray(rb.getMessage(), GroupBean.class);
                    } catch (JSONException e) {
                        Log.e("MyTracks", "JSONException", e);
                        fragment.showSnackbar("Error of parsing response of groups.");
                        // A parse failure returns before anything is saved, so fragment.groups and
                        // the spinner keep their previous contents.
                        return;
                    }
                }
                TrackDatabase.saveUserGroups(fragment.userId, groups);
                fragment.groups = groups;
                List<String> names = new ArrayList<>();
                for (GroupBean g : groups) {
                    names.add(g.getGroupName());
                }
                // A new adapter per reply, listing the group names in the order the server sent
                // them.
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(fragment.requireContext(),
                        android.R.layout.simple_spinner_item, names);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fragment.groupSpinner.setAdapter(spinnerAdapter);
                if (groups.isEmpty()) {
                    fragment.statusText.setText(R.string.shared_route_no_groups);
                    fragment.emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    fragment.emptyLayout.setVisibility(View.GONE);
                    // Selects the group whose sgid equals lastLoadTime. With several matches the
                    // last one wins, and with none the first is selected. For sgids 5, 9, 12 and
                    // lastLoadTime 9 the index is 1.
                    int index = 0;
                    for (int i = 0; i < groups.size(); i++) {
                        if (groups.get(i).getSgid() == fragment.lastLoadTime) index = i;
                    }
                    fragment.groupSpinner.setSelection(index);
                }
                return;
            }
            case 78:
                // Only a successful save redraws the list and asks for stars and reviews; the
                // refresh indicator is stopped either way.
                if (saveRoutes((ResponseBean) msg.obj)) {
                    fragment.displayGroupRoutes(fragment.lastLoadTime);
                    // Asked for the group given by lastLoadTime, whereas the shared-route page
                    // passes 0L.
                    fragment.syncer.getStarsReviews(fragment.lastLoadTime);
                }
                endRefresh(fragment.swipeRefresh);
                return;
            case 79:
                // The 79 reply is passed whole to the fragment; this handler does nothing else
                // with it.
                fragment.saveStarsReviews((ResponseBean) msg.obj);
                return;
            case 68:
                fragment.displayGroupRoutes(fragment.lastLoadTime);
                return;
            case 73:
                endRefresh(fragment.swipeRefresh);
                return;
            // 198 and 199 both end the refresh and differ only in the string shown.
            case 198:
                endRefresh(fragment.swipeRefresh);
                fragment.showSnackbar(fragment.getString(R.string.error_server));
                return;
            case 199:
                endRefresh(fragment.swipeRefresh);
                fragment.showSnackbar(fragment.getString(R.string.no_internet));
                return;
            default:
                Log.d("MyTracks", "Unhandled message: " + msg.what);
        }
    }

    private void handleSharedRoutes(SharedRouteFragment fragment, Message msg) {
        switch (msg.what) {
            // 77 shows what is stored for the current tab and type filter before refreshRoutes
            // runs.
            case 77:
                fragment.loadRoutes(fragment.selectedTab, fragment.routeTypeFilter);
                fragment.refreshRoutes();
                return;
            case 78:
                // Same rule as the group page: redraw and ask for stars and reviews only after a
                // successful save.
                if (saveRoutes((ResponseBean) msg.obj)) {
                    fragment.loadRoutes(fragment.selectedTab, fragment.routeTypeFilter);
                    fragment.routeFetcher.getStarsReviews(0L);
                }
                endRefresh(fragment.swipeRefreshLayout);
                return;
            case 79:
                fragment.saveStarsReviews((ResponseBean) msg.obj);
                return;
            case 68:
                fragment.loadRoutes(fragment.selectedTab, fragment.routeTypeFilter);
                return;
            case 73:
                endRefresh(fragment.swipeRefreshLayout);
                return;
            case 198:
                endRefresh(fragment.swipeRefreshLayout);
                fragment.showSnackbar(fragment.getString(R.string.error_server));
                return;
            case 199:
                endRefresh(fragment.swipeRefreshLayout);
                fragment.showSnackbar(fragment.getString(R.string.no_internet));
                return;
            default:
                Log.d("MyTracks", "Unhandled message: " + msg.what);
        }
    }

    /** Keeps the shared routes of a reply 78 in tInAppShareRoute and tGroupRouteRelation; false on an error. */
    private static boolean saveRoutes(ResponseBean rb) {
        // false makes both callers skip the redraw and the stars-and-reviews request, though they
        // still end the refresh.
        if (rb.getErrorCode() != 0) {
            Log.e("MyTracks", "Error of download shared routes:" + rb.getMessage());
            return false;
        }
        // No records, or a closed database, counts as success with nothing written, so the caller
        // still redraws from what is stored.
        if (rb.getRecordsNumber() <= 0 || !TrackDatabase.isDatabaseOpen()) {
            return true;
        }
        List<SharedRouteBean> routes;
        try {
            routes = JSON.parseArray(rb.getMessage(), SharedRouteBean.class);
        } catch (JSONException e) {
            Log.e("MyTracks", "JSONException", e);
            // A parse failure writes nothing and reports failure.
            return false;
        }
        // All routes go into one transaction. setTransactionSuccessful is reached only after every
        // saveGroupRouteInfo call returns, and the finally ends the transaction even when one of
        // them throws.
        TrackDatabase.beginTransaction();
        try {
            for (SharedRouteBean route : routes) {
                TrackDatabase.saveGroupRouteInfo(route);
            }
            TrackDatabase.setTransactionSuccessful();
        } finally {
            TrackDatabase.endTransaction();
        }
        Log.d("MyTracks", "shared routes saved:" + routes.size());
        return true;
    }

    private static void endRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) {
        layout.setRefreshing(false);
    }
}
