/*
 * Plain holder for the title, subtitle, icon, checkbox and root view of one child row.
 */
package com.obvarex.android.mytracks.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ChildItemHolder {
    public TextView titleText;
    public TextView subtitleText;
    public ImageView iconImage;
    public CheckBox checkBox;
    public View rowView;
}
