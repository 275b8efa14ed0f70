/*
 * When a date is picked, stores it on StatActivity3, writes the day's start as a formatted date
 * into the date field, then clears the selected tab and hides the details panel.
 */
package com.obvarex.android.mytracks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class StatDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final StatActivity3 activity;

    public StatDateSetListener(StatActivity3 stats) {
        activity = stats;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        StatActivity3 stats = activity;
        StatActivity3.setSelectedYear(stats, year);
        // DatePicker months are zero-based: January arrives as 0 and is stored as 1.
        StatActivity3.setSelectedMonth(stats, month + 1);
        StatActivity3.setSelectedDay(stats, day);

        long millis = TrackUtils.getDayStartMillis(year, month + 1, day);
        StatActivity3.getEtDate(stats).setText(TrackUtils.formatTimestamp(10, millis));

        StatActivity3.clearSelectedTab(stats);
        // 8 is View.GONE, so the details panel also gives up its layout space.
        StatActivity3.getLlDetails(stats).setVisibility(8);
    }
}
