// Working replacement of MPAndroidChart's ValueFormatter (com.github.mikephil.charting.formatter): turns axis
// and data values into text; subclasses override getFormattedValue.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
