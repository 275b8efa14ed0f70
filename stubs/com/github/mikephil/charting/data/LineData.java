// Working replacement of MPAndroidChart's LineData (com.github.mikephil.charting.data): the data sets of a line
// chart, their x and y ranges, and how their values are written.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;
    private int valueTextColor = 0xff000000;
    private float valueTextSize = 9f;
    private ValueFormatter valueFormatter;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<LineDataSet> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    public LineDataSet getDataSetByIndex(int index) { return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null; }

    public void setValueTextColor(int color) { valueTextColor = color; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public int getValueTextColor() { return valueTextColor; }
    public float getValueTextSize() { return valueTextSize; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public float getXMin() { return extreme(true, true); }
    public float getXMax() { return extreme(true, false); }
    public float getYMin() { return extreme(false, true); }
    public float getYMax() { return extreme(false, false); }

    /**
     * Every entry is scanned on each call, so edits show at once, whereas the library caches these
     * ranges until calcMinMax or notifyDataChanged. With no entries the result is Float.MAX_VALUE
     * or -Float.MAX_VALUE, which LineChart.onDraw checks for.
     */
    private float extreme(boolean x, boolean min) {
        float result = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getValues()) {
                float v = x ? e.getX() : e.getY();
                result = min ? Math.min(result, v) : Math.max(result, v);
            }
        }
        return result;
    }
}
