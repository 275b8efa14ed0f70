/*
 * Copies numbers from the follow-settings fields into their dialog as the user types. Field 0 sets
 * bufferWidth, and any other index sets alarmDistance. The before and after hooks and the private
 * helpers do nothing, so only onTextChanged has an effect.
 */
package com.obvarex.android.mytracks;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextCounterWatcher implements TextWatcher {
    /**
     * 0 means the buffer-width field; any other value means the alarm-distance field.
     */
    public final int fieldIndex;
    public final FollowSettingsDialogFragment host;

    public TextCounterWatcher(FollowSettingsDialogFragment dialog, int fieldIndex) {
        this.fieldIndex = fieldIndex;
        host = dialog;
    }

    private void clearEditable(Editable editable) {

    }

    private void ignoreBeforeChange(int i, int i2, int i3, CharSequence charSequence) {

    }

    private void ignoreChangeEvent(int i, int i2, int i3, CharSequence charSequence) {

    }

    private void ignoreEditable(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int s_start, int s_before, int s_count) {
        switch (fieldIndex) {
            case 0:
                break;
            case 1:
                break;
            default:

        }

    }

    @Override
    public void onTextChanged(CharSequence s, int s_start, int s_before, int s_count) {
        switch (fieldIndex) {
            case 0:

                try {
                    // Text that is not a whole number, such as an empty field or "12a", is
                    // ignored, so the dialog keeps the last valid value; a sign is accepted, so
                    // "-5" stores -5.
                    host.bufferWidth = Integer.parseInt(s.toString());
                } catch (NumberFormatException ignored) {

                }
                break;
            default:

                try {
                    // Same parsing rule as above, so a cleared field leaves the previous alarm
                    // distance in place.
                    host.alarmDistance = Integer.parseInt(s.toString());
                } catch (NumberFormatException ignored) {

                }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (fieldIndex) {
            case 0:
                break;
            case 1:
                break;
            default:

        }
    }
}
