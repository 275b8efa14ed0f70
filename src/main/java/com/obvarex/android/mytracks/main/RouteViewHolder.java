/*
 * Public fields with no behaviour: one route row's text, icon, checkbox and ad views, gathered so
 * they can be set directly instead of searched for each time.
 */
package com.obvarex.android.mytracks.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

/**
 * Holds the views of a route row of MyRouteAdapter and SharedRouteAdapter.
 */
public final class RouteViewHolder {
    public TextView nameText, descText, dateText, timeText, durationText, distanceText, photoCountText;
    public TextView sharedByText, countryText, starsText, reviewsText;
    public ImageView typeIcon, cloudIcon, starIcon;
    public View photoIcon;
    public CheckBox checkBox;
    public AdView adView;
}
