package com.obvarex.android.mytracks.main;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of an imported route row in RouteGroupAdapter (layout imported_route_list_item_child).
 */
public final class RouteViewHolder2 {
    public TextView routeName, routeDesc, beginDate, beginTime, duration, distance, photosLabel, photos;
    public ImageView routeIcon, colorBar;
    public CheckBox checkBox;
}
