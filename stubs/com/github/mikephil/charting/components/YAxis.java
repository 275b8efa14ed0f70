// Working replacement of MPAndroidChart's YAxis (com.github.mikephil.charting.components): a left or right
// y axis, its range (axis minimum and maximum), zero line and label position.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private final AxisDependency side;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean drawZeroLine;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() { return side; }
    public void setPosition(YAxisLabelPosition position) { this.position = position; }
    public YAxisLabelPosition getLabelPosition() { return position; }
    public void setDrawZeroLine(boolean enabled) { drawZeroLine = enabled; }
    public boolean isDrawZeroLineEnabled() { return drawZeroLine; }
}
