/*
 * Handles a click on a row checkbox in a grouped route list. The checkbox's tag holds the row id
 * as a decimal string. The new state is stored as "1" or "0" under "selected" in that row's data
 * map, and the id and state then go to the adapter's selection callback. The kind set at
 * construction decides how the adapter is cast and where the row map lives, and groupPosition and
 * childPosition must address an existing row in that data.
 */
package com.obvarex.android.mytracks.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

public final class CheckClickListener implements View.OnClickListener {
    /**
     * 0 casts the adapter to MarkerChildAdapter, 1 to RouteGroupAdapter, and any other value to
     * RouteListAdapter.
     */
    public final int kind;
    public final SimpleExpandableListAdapter adapter;
    public final int childPosition, groupPosition;

    public CheckClickListener(SimpleExpandableListAdapter adapter, int groupPosition, int childPosition, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                MarkerChildAdapter speAdapter = (MarkerChildAdapter) adapter;
                String lid = (String) view.getTag();
                long iLid;
                try {
                    // A null tag or one that is not a whole number makes parseLong throw, so the
                    // click is dropped before the map or the callback is touched.
                    iLid = Long.parseLong(lid);
                } catch (NumberFormatException e) {
                    return;
                }
                // A CheckBox toggles itself before its click listener runs, so this is the state
                // after the click.
                boolean checked = ((CheckBox) view).isChecked();
                ((Map) ((List) speAdapter.childData.get(groupPosition)).get(childPosition)).put("selected", checked ? "1" : "0");
                speAdapter.selectionListener.onUpdate(iLid, checked);

                break;
            case 1:
                RouteGroupAdapter speAdapter1 = (RouteGroupAdapter) adapter;
                String lid1 = (String) view.getTag();
                long iLid1;
                try {
                    iLid1 = Long.parseLong(lid1);
                } catch (NumberFormatException e) {
                    return;
                }
                boolean checked1 = ((CheckBox) view).isChecked();
                ((Map) ((List) speAdapter1.childData.get(groupPosition)).get(childPosition)).put("selected", checked1 ? "1" : "0");
                speAdapter1.selectionListener.onUpdate(iLid1, checked1);

                break;
            default:
                RouteListAdapter speAdapter2 = (RouteListAdapter) adapter;
                String lid2 = (String) view.getTag();
                long iLid2;
                try{
                    iLid2 = Long.parseLong(lid2);
                }
                catch(NumberFormatException e){
                    return;
                }
                boolean checked2 = ((CheckBox) view).isChecked();
                ((Map)((List) ((List) speAdapter2.owner.routeGroups.second).get(groupPosition)).get(childPosition)).put("selected", checked2?"1":"0");
                speAdapter2.selectionHandler.onUpdate(iLid2, checked2);

                break;
        }
    }
}
