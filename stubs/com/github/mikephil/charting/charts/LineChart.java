// Working replacement of MPAndroidChart's LineChart (com.github.mikephil.charting.charts): draws its data sets
// as lines (filled if asked) against the left or right axis range, grid lines, axis labels through the axes'
// value formatters, the legend, the description, and the marker at the selected value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart {
    private static final int LABEL_COUNT = 5;
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean drawGridBackground = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    /** Pinch zoom is along x only here, whatever is asked. */
    public void setPinchZoom(boolean enabled) {
    }

    /** A drag stops with the finger here: there is no fling deceleration. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** The area lines are drawn in: the view less room for the x labels and the legend. */
    private RectF content() {
        float bottom = getHeight() - getPaddingBottom() - 30 * density;
        float top = getPaddingTop() + (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? 16 * density : 4 * density);
        return new RectF(getPaddingLeft() + 4 * density, top, getWidth() - getPaddingRight() - 4 * density, Math.max(top + 1, bottom));
    }

    private float[] touch() {
        float[] values = new float[9];
        viewPortHandler.getMatrixTouch().getValues(values);
        return values;
    }

    private float toViewX(float x, RectF area) {
        float min = data.getXMin(), max = data.getXMax();
        float fraction = max > min ? (x - min) / (max - min) : 0.5f;
        float[] m = touch();
        return area.left + (fraction * area.width()) * m[Matrix.MSCALE_X] + m[Matrix.MTRANS_X];
    }

    @Override
    protected float valueForX(float viewX) {
        RectF area = content();
        float[] m = touch();
        float fraction = (viewX - area.left - m[Matrix.MTRANS_X]) / m[Matrix.MSCALE_X] / Math.max(1, area.width());
        return data.getXMin() + fraction * (data.getXMax() - data.getXMin());
    }

    /**
     * Both axes take the y range of every data set, whichever axis each set uses, with no margin
     * beyond the data's own minimum and maximum. The library uses only the sets bound to that axis
     * and adds 10% space above and below by default.
     */
    private float[] range(YAxis axis) {
        float min = Float.isNaN(axis.getAxisMinimum()) ? data.getYMin() : axis.getAxisMinimum();
        float max = Float.isNaN(axis.getAxisMaximum()) ? data.getYMax() : axis.getAxisMaximum();
        if (max <= min) max = min + 1;
        return new float[]{min, max};
    }

    private float toViewY(float y, float[] range, RectF area) {
        return area.bottom - (y - range[0]) / (range[1] - range[0]) * area.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0 || data.getXMin() == Float.MAX_VALUE) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        RectF area = content();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(area, paint);
        }
        drawYAxis(canvas, axisLeft, area);
        drawYAxis(canvas, axisRight, area);
        drawXAxis(canvas, area);
        canvas.save();
        canvas.clipRect(area);
        for (LineDataSet set : data.getDataSets()) drawSet(canvas, set, area);
        canvas.restore();
        drawLegend(canvas);
        drawDescription(canvas);
        drawHighlight(canvas, area);
    }

    private void drawSet(Canvas canvas, LineDataSet set, RectF area) {
        List<Entry> entries = set.getValues();
        if (entries.isEmpty()) return;
        float[] range = range(set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight);
        // Entries are joined with straight segments whatever the set's mode, and no circles or
        // value texts are drawn. The library draws cubic or stepped lines for those modes, and
        // circles and values by default.
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = toViewX(e.getX(), area), y = toViewY(e.getY(), range, area);
            if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(toViewX(entries.get(entries.size() - 1).getX(), area), area.bottom);
            fill.lineTo(toViewX(entries.get(0).getX(), area), area.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF area) {
        float[] range = range(axis);
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        paint.setTextSize(10 * density);
        paint.setTextAlign(left == inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float labelX = left ? area.left + (inside ? 2 * density : -2 * density) : area.right + (inside ? -2 * density : 2 * density);
        // Labels go at six evenly spaced values of the raw range. The library rounds its label
        // steps to readable intervals instead.
        for (int i = 0; i <= LABEL_COUNT; i++) {
            float value = range[0] + (range[1] - range[0]) * i / LABEL_COUNT;
            float y = toViewY(value, range, area);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density / 2);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(area.left, y, area.right, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            canvas.drawText(axis.getFormattedLabel(value), labelX, y - 2 * density, paint);
        }
        if (axis.isDrawZeroLineEnabled() && range[0] < 0 && range[1] > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            float y = toViewY(0, range, area);
            canvas.drawLine(area.left, y, area.right, y, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawXAxis(Canvas canvas, RectF area) {
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP || xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float lineY = top ? area.top : area.bottom;
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.GRAY);
            canvas.drawLine(area.left, lineY, area.right, lineY, paint);
        }
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= LABEL_COUNT; i++) {
            float viewX = area.left + area.width() * i / LABEL_COUNT;
            float value = valueForX(viewX);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density / 2);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(viewX, area.top, viewX, area.bottom, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(xAxis.getFormattedLabel(value), viewX, top ? area.top - 4 * density : area.bottom + 12 * density, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLegend(Canvas canvas) {
        if (legend.getForm() == Legend.LegendForm.NONE) return;
        float x = getPaddingLeft() + 4 * density;
        float y = getHeight() - getPaddingBottom() - 4 * density;
        paint.setTextSize(legend.getTextSize() * density);
        for (LineDataSet set : data.getDataSets()) {
            if (set.getLabel() == null) continue;
            float size = 8 * density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) canvas.drawCircle(x + size / 2, y - size / 2, size / 2, paint);
            else if (legend.getForm() != Legend.LegendForm.EMPTY) canvas.drawRect(x, y - size, x + size, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x + size + 4 * density, y, paint);
            x += size + 12 * density + paint.measureText(set.getLabel());
        }
    }

    private void drawDescription(Canvas canvas) {
        if (description == null || description.getText() == null || description.getText().isEmpty()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(8 * density);
        paint.setTextAlign(Paint.Align.RIGHT);
        float x = Float.isNaN(description.getX()) ? getWidth() - getPaddingRight() - 4 * density : description.getX();
        float y = Float.isNaN(description.getY()) ? getHeight() - getPaddingBottom() - 4 * density : description.getY();
        canvas.drawText(description.getText(), x, y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawHighlight(Canvas canvas, RectF area) {
        if (highlighted == null) return;
        LineDataSet set = data.getDataSetByIndex(highlighted.getDataSetIndex());
        if (set == null) return;
        Entry e = set.getEntryForXValue(highlighted.getX());
        if (e == null) return;
        float[] range = range(set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight);
        float x = toViewX(e.getX(), area), y = toViewY(e.getY(), range, area);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(set.getHighLightColor());
        // Only a vertical highlight line is drawn here, while the library also draws a horizontal
        // one by default.
        canvas.drawLine(x, area.top, x, area.bottom, paint);
        if (drawMarkers && marker != null) {
            marker.refreshContent(e, highlighted);
            marker.draw(canvas, x, y);
        }
    }
}
