/*
 * Filters either a marker list (type 0) or a route list (any other type) against a typed query,
 * for a list adapter. performFiltering, which Filter runs off the UI thread, builds a
 * FilterResults from the shared items list. publishResults then runs on the UI thread, swaps that
 * list into the adapter and triggers a redraw. The type given to the constructor must match both
 * the element class in items and the concrete adapter, since both methods cast on it.
 */
package com.obvarex.android.mytracks.main;

import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Filter;

import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import strings.PathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListSearchFilter extends Filter {
    /**
     * Selects the branch in both methods: 0 for markers with a MarkerListAdapter, anything else
     * for routes with a MyRouteAdapter.
     */
    public final int type;
    public final BaseAdapter adapter;
    /**
     * Full unfiltered list; it is never modified here and is returned as-is for an empty query.
     */
    public final List items;

    public ListSearchFilter(BaseAdapter adapter, List list, int i) {
        super();
        this.type = i;
        this.adapter = adapter;
        this.items = list;
    }

    @Override 
    public final FilterResults performFiltering(CharSequence charSequence) {
        switch (this.type) {
            case 0:
                // With no list, the null result makes publishResults log and leave the adapter
                // untouched.
                if (items == null) {
                    return null;
                }
                FilterResults filterResults = new FilterResults();
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = items;
                    filterResults.count = items.size();
                } else {
                    // Matching is a case-insensitive substring test: the query, title and snippet
                    // are lowercased, so "park" matches a title "Central Park". The formatted
                    // timestamp is compared without lowercasing.
                    String lowerCase = charSequence.toString().toLowerCase();
                    ArrayList arrayList = new ArrayList();
                    Iterator it = items.iterator();
                    while (it.hasNext()) {
                        MarkerBean markerBean = (MarkerBean) it.next();
                        if (markerBean.getTitle().toLowerCase().contains(lowerCase) || markerBean.getSnippet().toLowerCase().contains(lowerCase) || TrackUtils.formatTimestamp(19, markerBean.getMakeTime()).contains(lowerCase)) {
                            arrayList.add(markerBean);
                        }
                    }
                    filterResults.values = arrayList;
                    filterResults.count = arrayList.size();
                    PathUtils.logResults(filterResults.count, "MyTracks", new StringBuilder("Marker search results:"));
                }
                return filterResults;
            default:
                if (items == null) {
                    return null;
                }
                FilterResults filterResults2 = new FilterResults();
                // An empty query restores every route, including those with lid ≤ 0 that a
                // non-empty query always drops.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults2.values = items;
                    filterResults2.count = items.size();
                } else {
                    String lowerCase2 = charSequence.toString().toLowerCase();
                    ArrayList arrayList2 = new ArrayList();
                    for (MyRouteBean myRouteBean : (List<MyRouteBean>) items) {
                        String routeName = myRouteBean.getRouteName();
                        String routeDesc = myRouteBean.getRouteDesc();
                        // A route matches only with a positive lid and a non-null name or
                        // description that contains the query; a null field simply fails its half
                        // of the test.
                        if (myRouteBean.getLid() > 0 && (((routeName != null && routeName.toLowerCase().contains(lowerCase2)) || (routeDesc != null && routeDesc.toLowerCase().contains(lowerCase2))))) {
                            arrayList2.add(myRouteBean);
                        }
                    }
                    filterResults2.values = arrayList2;
                    filterResults2.count = arrayList2.size();
                    PathUtils.logResults(filterResults2.count, "MyTracks", new StringBuilder("MyRoute search results:"));
                }
                return filterResults2;
        }
    }

    @Override 
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        switch (this.type) {
            case 0:
                if (filterResults == null) {
                    Log.e("MyTracks", "Query result null");
                    return;
                }
                try {
                    List value = (List) filterResults.values;
                    MarkerListAdapter markerAdapter = (MarkerListAdapter) this.adapter;
                    // Rebinds the adapter to the filtered list; the adapter's own list reference
                    // changes, not the source items.
                    markerAdapter.markers = value;
                    markerAdapter.notifyDataSetChanged();
                    return;
                } catch (ClassCastException e) {
                    // A mismatched pairing of type and adapter ends here with a log entry and no
                    // change to the shown list.
                    Log.e("MyTracks", "ClassCastException", e);
                    return;
                }
            default:
                if (filterResults == null) {
                    Log.e("MyTracks", "Query result null");
                    return;
                }
                try {
                    MyRouteAdapter routeAdapter = (MyRouteAdapter) this.adapter;
                    routeAdapter.routes = (List) filterResults.values;
                    routeAdapter.adPosition = -1;
                    routeAdapter.notifyDataSetChanged();
                    return;
                } catch (ClassCastException e) {
                    Log.e("MyTracks", "ClassCastException", e);
                    return;
                }
        }
    }
}
