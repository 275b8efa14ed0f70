/*
 * Case-insensitive search over a list of shared routes for a SharedRouteAdapter. There is no
 * constructor, so adapter, items and mode must be set before filtering. performFiltering reads
 * items and mode, and publishResults writes the result into the adapter.
 */
package com.obvarex.android.mytracks.main;

import android.util.Log;
import android.widget.Filter;

import com.obvarex.android.mytracks.bean.SharedRouteBean;

import strings.PathUtils;

import java.util.ArrayList;
import java.util.List;

public final class SharedRouteFilter extends Filter {
    public SharedRouteAdapter adapter;
    public List items;
    /**
     * 1 and 2 only choose the log label for a search; other values filter the same way without
     * logging.
     */
    public int mode;

    @Override 
    public final FilterResults performFiltering(CharSequence charSequence) {
        if (this.items == null) {
            return null;
        }
        FilterResults filterResults = new FilterResults();
        // An empty query returns the full list, including entries with srid ≤ 0.
        if (charSequence == null || charSequence.length() == 0) {
            List list = this.items;
            filterResults.values = list;
            filterResults.count = list.size();
        } else {
            String lowerCase = charSequence.toString().toLowerCase();
            ArrayList arrayList = new ArrayList();
            int size = this.items.size();
            for (int i2 = 0; i2 < size; i2++) {
                SharedRouteBean sharedRouteBean = (SharedRouteBean) this.items.get(i2);
                // A route matches when srid is positive and its route name, own name or
                // description contains the query; null fields are skipped rather than compared.
                // Example: query "Lake" matches a description "Lakeside loop".
                if (sharedRouteBean.getSrid() > 0 && ((sharedRouteBean.getRouteName() != null && sharedRouteBean.getRouteName().toLowerCase().contains(lowerCase)) || (sharedRouteBean.getMyName() != null && sharedRouteBean.getMyName().toLowerCase().contains(lowerCase)) || (sharedRouteBean.getRouteDesc() != null && sharedRouteBean.getRouteDesc().toLowerCase().contains(lowerCase)))) {
                    arrayList.add(sharedRouteBean);
                }
            }
            filterResults.values = arrayList;
            filterResults.count = arrayList.size();
            int mode = this.mode;
            if (mode == 1) {
                PathUtils.logResults(filterResults.count, "MyTracks", new StringBuilder("Group search results:"));
            } else if (mode == 2) {
                PathUtils.logResults(filterResults.count, "MyTracks", new StringBuilder("All search results:"));
            }
        }
        return filterResults;
    }

    @Override 
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // A null result, which comes from a null items list, leaves the adapter showing its
        // current list.
        if (filterResults == null) {
            Log.e("MyTracks", "Query result null");
            return;
        }
        try {
            SharedRouteAdapter adapter = this.adapter;
            adapter.routes = (List) filterResults.values;
            adapter.adPosition = -1;
            adapter.notifyDataSetChanged();
        } catch (ClassCastException e) {
            Log.e("MyTracks", "ClassCastException", e);
        }
    }
}
