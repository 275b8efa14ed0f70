/*
 * Caches the three text views of one review row so ReviewListAdapter can find them through the
 * row's tag.
 */
package com.obvarex.android.mytracks;

import android.widget.TextView;

public final class ReviewViewHolder {
    public TextView nameView;
    public TextView timeView;
    public TextView reviewView;
}
