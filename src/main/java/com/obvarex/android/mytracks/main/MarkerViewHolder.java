package com.obvarex.android.mytracks.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a marker list row.
 */
public final class MarkerViewHolder
{
    public View itemView;
    public CheckBox checkBox;
    public TextView title;
    public ImageView thumbnail;
    public TextView subtitle;
    public ImageView icon;
}
