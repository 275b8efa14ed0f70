/*
 * Routes check-state changes by kind. Kind 0 treats the owner as an AddMarkerActivity and toggles
 * its stop-time visibility. Any other kind treats the owner as a Chip and passes the event on to
 * the listener stored in that chip's L field.
 */
package com.obvarex.android.mytracks;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class MarkerCheckListener implements CompoundButton.OnCheckedChangeListener {

    // selects whether the owner is an AddMarkerActivity or a Chip
    public final int kind;
    public final KeyEvent.Callback owner;

    public MarkerCheckListener(KeyEvent.Callback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.kind) {
            case 0:
                AddMarkerActivity.toggleStopTimeVisibility((AddMarkerActivity) owner, button, isChecked);
                return;
            default:
                // The L field may be null, and the event is then dropped.
                CompoundButton.OnCheckedChangeListener listener = ((Chip) this.owner).L;
                if (listener != null) {
                    listener.onCheckedChanged(button, isChecked);
                    return;
                }
                return;
        }
    }
}
