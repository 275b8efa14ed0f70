/*
 * Relays check-state changes from a compound button to one of two handlers on a
 * LongPressRouteListActivity, picked by the kind fixed at construction: kind 0 reaches the
 * auto-mark handler, and every other value reaches the info-share hint handler.
 */
package com.obvarex.android.mytracks;

import android.widget.CompoundButton;

public final class LongPressCheckListener implements CompoundButton.OnCheckedChangeListener {

    // selects which handler of the activity this listener forwards to
    public final int kind;
    public final LongPressRouteListActivity activity;

    public LongPressCheckListener(LongPressRouteListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.kind) {
            case 0:
                this.activity.onAutoMarkToggled(button, isChecked);
                return;
            default:
                this.activity.onInfoShareHintToggled(button, isChecked);
                return;
        }
    }
}
