package com.obvarex.android.mytracks;

import java.util.Date;

import datetimepicker.DateTimeListener;

// Receives the date and time picked for a screen's time field: kinds 0-2 = the route start, route end and marker time
// of LongPressRouteListActivity (a Host); kind 3 = EditDeleteMarkerActivity's marker time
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
        } else {
            ((Host) target).onRouteDateSet(kind, date.getTime());
        }
    }

    // A screen with several time fields, told which one (kind) was set
    public interface Host {
        void onRouteDateSet(int kind, long time);
    }
}
