/*
 * Chart value formatter that shows each value rounded to the nearest whole number. Every kind
 * gives the same output: 2.5f shows as "3" and -2.5f as "-2", because Math.round rounds halves
 * upward.
 */
package com.obvarex.android.mytracks;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class RoundedValueFormatter
extends ValueFormatter {
    public final int kind;

    public RoundedValueFormatter(int n) {
        this.kind = n;
    }

    public final String getFormattedValue(float f) {
        switch (this.kind) {
            default: {
                return String.valueOf(Math.round(f));
            }
            case 0: 
        }
        return String.valueOf(Math.round(f));
    }
}
