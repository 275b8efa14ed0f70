package com.obvarex.android.mytracks;

import java.util.Date;

import datetimepicker.DateTimeListener;

// Receives the date and time picked for a screen's time field; kind 3 = EditDeleteMarkerActivity's marker time
public final class RouteDateSetListener implements DateTimeListener {
    public final Object target;
    public final int kind;

    public RouteDateSetListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDateTimeSet(Date date) {
        if (kind == 3) {
            ((EditDeleteMarkerActivity) target).onMarkerTimeSet(date);
        }
    }
}
