/*
 * Holds the label and the two bar views of one statistics row, so that they are looked up only
 * once for each row view.
 */
package com.obvarex.android.mytracks;

import android.view.View;
import android.widget.TextView;

public final class StatRowHolder {
    public TextView nameText;
    public View durationBar;
    public View distanceBar;
}
