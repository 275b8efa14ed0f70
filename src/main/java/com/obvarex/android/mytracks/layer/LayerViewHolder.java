/*
 * Caches a layer row's views so getView looks them up only once; it is stored as the row's tag.
 */
package com.obvarex.android.mytracks.layer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class LayerViewHolder {
    public TextView nameView;
    public TextView timeView;
    public CheckBox shownCheck;
    public ImageView colorButton;
    public View colorBar;
}
