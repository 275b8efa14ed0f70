// Working replacement of MPAndroidChart's LineDataSet (com.github.mikephil.charting.data): the entries of one
// line, its label, the axis it is drawn against and how it is drawn (colours, widths, fill, mode).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int color = 0xff8ceaff;
    private int circleColor = 0xff8ceaff;
    private float circleRadius = 4f;
    private float lineWidth = 1f;
    private int fillAlpha = 85;
    private int fillColor = 0xff8ceaff;
    private int highLightColor = 0xffffbb73;
    private boolean drawCircleHole = true;
    private boolean drawFilled;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<Entry> getValues() { return entries; }
    public int getEntryCount() { return entries.size(); }
    public Entry getEntryForIndex(int index) { return entries.get(index); }
    public String getLabel() { return label; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
    public void setColor(int color) { this.color = color; }
    public void setCircleColor(int color) { circleColor = color; }
    /**
     * Any radius is stored here as given. The library ignores values below 1 and converts the rest
     * from dp to pixels.
     */
    public void setCircleRadius(float radius) { circleRadius = radius; }
    public void setLineWidth(float width) { lineWidth = Math.max(0.2f, Math.min(10f, width)); }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public void setFillColor(int color) { fillColor = color; }
    public void setHighLightColor(int color) { highLightColor = color; }
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public void setMode(Mode mode) { this.mode = mode; }

    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }
    public int getColor() { return color; }
    public int getCircleColor() { return circleColor; }
    public float getCircleRadius() { return circleRadius; }
    public float getLineWidth() { return lineWidth; }
    public int getFillAlpha() { return fillAlpha; }
    public int getFillColor() { return fillColor; }
    public int getHighLightColor() { return highLightColor; }
    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public Mode getMode() { return mode; }

    /** The entry whose x is closest to x, or null when there is none. */
    public Entry getEntryForXValue(float x) {
        // A linear scan finds the nearest x, so entries need not be sorted, unlike the library's
        // binary search. On equal distance the earlier entry is kept.
        Entry best = null;
        for (Entry e : entries) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        }
        return best;
    }
}
