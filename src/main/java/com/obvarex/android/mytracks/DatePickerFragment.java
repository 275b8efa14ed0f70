/*
 * Shows a date picker dialog that opens on today's date and reports the chosen date to the
 * listener given at construction.
 */
package com.obvarex.android.mytracks;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public final class DatePickerFragment extends DialogFragment {
    public final DatePickerDialog.OnDateSetListener dateSetListener;

    public DatePickerFragment() {
        // This constructor leaves the listener null, so a dialog made this way reports no
        // selection.
        this(null);
    }

    public DatePickerFragment(final DatePickerDialog.OnDateSetListener onDateSetListener0) {
        super();
        this.dateSetListener = onDateSetListener0;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle bundle) {
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, the same way DatePickerDialog does, so the value is
        // passed on without adjustment.
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(this.requireActivity(), this.dateSetListener, year, month, day);
    }
}
