package com.obvarex.android.mytracks.main;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a route row in a folder of RouteListAdapter (layout folder_route_item).
 */
public final class RouteChildHolder {
    public TextView nameView, descView, dateView, timeView, durationView, distanceView, photosView;
    public ImageView typeIconView, cloudIconView;
    public TextView photoIconView;
    public CheckBox checkBox;
}
