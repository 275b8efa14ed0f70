package com.obvarex.android.mytracks;

import android.widget.ImageView;

// View holder of PhotoGridAdapter's thumbnail cell (layout imageitem)
public final class ThumbImageHolder {
    public ImageView image;
}
