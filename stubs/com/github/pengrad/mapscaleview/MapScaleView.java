// Working replacement of mapscaleview's MapScaleView (com.github.pengrad.mapscaleview): a view drawing a map
// scale bar. update(zoom, latitude) works out the ground length of one pixel on a Web Mercator map of 256 dp
// tiles, picks the longest round length (1, 2 or 5 x 10^n metres, or km from 1000 m) whose bar fits the view's
// width, and draws the bar with its label.
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapScaleView extends View {
    private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.686;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float zoom = -1;
    private double latitude;
    private String label = "";
    private float barLength;

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void update(float zoom, double latitude) {
        this.zoom = zoom;
        this.latitude = latitude;
        computeScale();
        invalidate();
    }

    /** The label of the scale bar, as drawn ("500 m", "2 km"); empty before the first update. */
    public String getScaleText() {
        return label;
    }

    /** Metres on the ground per pixel of the view at the last zoom and latitude. */
    double metersPerPixel() {
        double worldPixels = 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        return EARTH_CIRCUMFERENCE_METERS * Math.cos(Math.toRadians(latitude)) / worldPixels;
    }

    private void computeScale() {
        if (zoom < 0) return;
        int width = getWidth() > 0 ? getWidth() : Math.round(100 * getResources().getDisplayMetrics().density);
        float maxBar = width - getPaddingLeft() - getPaddingRight() - paint.getStrokeWidth();
        double perPixel = metersPerPixel();
        double maxMeters = maxBar * perPixel;
        double magnitude = Math.pow(10, Math.floor(Math.log10(Math.max(maxMeters, 1e-3))));
        double meters = magnitude;
        for (double step : new double[]{5, 2, 1}) {
            if (step * magnitude <= maxMeters) {
                meters = step * magnitude;
                break;
            }
        }
        barLength = (float) (meters / perPixel);
        label = meters >= 1000 ? Math.round(meters / 1000) + " km" : Math.round(meters) + " m";
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeScale();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(paint.getTextSize() + 4 * paint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (label.isEmpty()) return;
        float left = getPaddingLeft() + paint.getStrokeWidth() / 2;
        float textBottom = getPaddingTop() + paint.getTextSize();
        float barY = textBottom + 2 * paint.getStrokeWidth();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(label, left, textBottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(left, barY, left + barLength, barY, paint);
        canvas.drawLine(left, barY - paint.getStrokeWidth() * 2, left, barY, paint);
        canvas.drawLine(left + barLength, barY - paint.getStrokeWidth() * 2, left + barLength, barY, paint);
    }
}
