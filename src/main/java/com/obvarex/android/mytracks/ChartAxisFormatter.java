/*
 * Formats chart axis values by kind. Kinds 0 and 3 read the value as milliseconds and show it as
 * hours and minutes. Kinds 1 and 2 show it with speedPaceString and the flag true. Kind 4, and any
 * other number, falls through to speedPaceString with the flag false.
 */
package com.obvarex.android.mytracks;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class ChartAxisFormatter
extends ValueFormatter {
    public final int kind;
    public final SpeedAltitudeChartActivity activity;

    public ChartAxisFormatter(SpeedAltitudeChartActivity speedAltitudeChartActivity, int n) {
        this.kind = n;
        this.activity = speedAltitudeChartActivity;
    }

    public final String getFormattedValue(float f) {
        switch (this.kind) {
            case 0: {
                // Dividing by 1000 and rounding gives whole seconds: 90500f becomes 90.5, which
                // Math.round turns into 91.
                return this.activity.getHHMMFromSeconds(Math.round(f / 1000.0f));
            }
            case 1: {
                return SpeedAltitudeChartActivity.speedPaceString(this.activity, f, true);
            }
            case 2: {
                return SpeedAltitudeChartActivity.speedPaceString(this.activity, f, true);
            }
            case 3: {
                return this.activity.getHHMMFromSeconds(Math.round(f / 1000.0f));
            }
            // Case 4 has no body, so it reaches the shared return below, just as any unlisted kind
            // does.
            case 4: 
        }
        return SpeedAltitudeChartActivity.speedPaceString(this.activity, f, false);
    }
}
