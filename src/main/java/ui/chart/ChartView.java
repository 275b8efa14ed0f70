/*
 * Draws a route's altitude as a filled area and its speed as a line, both over minutes on the x
 * axis. addPoints and clearPoints keep the value ranges, rescale turns ranges, view size and zoom
 * into pixel scales, and onDraw uses those scales; onSizeChanged sets chartWidth and rescales.
 * Drags scroll the view directly, flings go to the OverScroller, and computeScroll moves the view
 * each frame until the fling ends.
 */
package ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart of a route's altitude (filled, left axis) and speed (line, right axis) over the minutes since it began.
 * Points are double[3] {minutes, altitude, speed} (NaN where unknown). With zoomLevel n the chart is n times the
 * view's width and scrolls sideways (drag or fling).
 */
public final class ChartView extends View {
    /**
     * Pixels kept free for labels at the left and right, and taken off the height before the
     * vertical scales are worked out.
     */
    private static final int AXIS_MARGIN = 48;

    public final boolean metric;
    public final OverScroller scroller;
    /**
     * Read by rescale, so rescale has to run after zoomLevel changes for the drawing to follow.
     */
    public int zoomLevel = 1;
    /**
     * Drawable width at zoom 1: the view width minus both margins, at least 1.
     */
    public int chartWidth;

    private final ArrayList<double[]> points = new ArrayList<>();
    private final Paint altitudePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean showPointer;
    private boolean hasAltitude;
    /**
     * maxX starts at 1 so xScale never divides by zero; the altitude range only counts once
     * hasAltitude is true.
     */
    private double maxX = 1, minAltitude, maxAltitude, maxSpeed;
    private float xScale, altitudeScale, speedScale;
    private float lastTouchX;
    private VelocityTracker velocityTracker;

    public ChartView(Context context, boolean metric) {
        super(context);
        this.metric = metric;
        scroller = new OverScroller(context);
        float density = context.getResources().getDisplayMetrics().density;
        altitudePaint.setStyle(Paint.Style.FILL);
        altitudePaint.setColor(Color.argb(160, 76, 175, 80));
        speedPaint.setStyle(Paint.Style.STROKE);
        speedPaint.setStrokeWidth(2 * density);
        speedPaint.setColor(Color.rgb(33, 150, 243));
        axisPaint.setColor(Color.DKGRAY);
        axisPaint.setTextSize(11 * density);
        pointerPaint.setColor(Color.RED);
        // Sets the starting ranges and scales.
        clearPoints();
    }

    /** Appends points (those with an unknown x are skipped) and widens the axes to hold them. */
    public void addPoints(List<double[]> newPoints) {
        for (double[] p : newPoints) {
            if (Double.isNaN(p[0])) continue;
            // Stores copies, so later changes to the caller's arrays don't move the chart.
            points.add(p.clone());
            maxX = Math.max(maxX, p[0]);
            if (!Double.isNaN(p[1])) {
                // The first known altitude sets both ends of the range; later ones only widen it.
                if (!hasAltitude || minAltitude > p[1]) minAltitude = p[1];
                if (!hasAltitude || maxAltitude < p[1]) maxAltitude = p[1];
                hasAltitude = true;
            }
            if (!Double.isNaN(p[2])) maxSpeed = Math.max(maxSpeed, p[2]);
        }
        rescale();
    }

    public void clearPoints() {
        points.clear();
        maxX = 1;
        minAltitude = 0;
        maxAltitude = 0;
        hasAltitude = false;
        maxSpeed = 0;
        // Invalidates so the emptied chart is redrawn; addPoints only rescales and doesn't
        // invalidate.
        rescale();
        invalidate();
    }

    /** Whether a dot marks the latest point. */
    public void setShowPointer(boolean show) {
        showPointer = show;
    }

    /** Works out the scales from the view size, the zoom level and the value ranges. */
    public void rescale() {
        int height = Math.max(1, getHeight() - AXIS_MARGIN);
        // For example, chartWidth 600, zoom 2 and maxX 30 minutes give 600 * 2 / 30 = 40 px per
        // minute.
        xScale = (float) (chartWidth * zoomLevel / maxX);
        // A range under 10 is stretched to 10 so a flat route doesn't fill the whole height; speed
        // uses at least 1.
        double altitudeRange = Math.max(10, maxAltitude - minAltitude);
        altitudeScale = (float) (height / altitudeRange);
        speedScale = (float) (height / Math.max(1, maxSpeed));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chartWidth = Math.max(1, w - 2 * AXIS_MARGIN);
        rescale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline sits half a margin above the view's bottom edge.
        float bottom = getHeight() - AXIS_MARGIN / 2f;
        int left = AXIS_MARGIN;
        path.reset();
        boolean started = false;
        float lastX = left;
        for (double[] p : points) {
            // Points without an altitude are skipped, so the area joins the known points on either
            // side of them directly.
            if (Double.isNaN(p[1])) continue;
            float x = left + (float) (p[0] * xScale);
            float y = bottom - (float) ((p[1] - minAltitude) * altitudeScale);
            if (!started) {
                // The area starts on the baseline under the first point and closes back down under
                // the last one.
                path.moveTo(x, bottom);
                started = true;
            }
            path.lineTo(x, y);
            lastX = x;
        }
        if (started) {
            path.lineTo(lastX, bottom);
            path.close();
            canvas.drawPath(path, altitudePaint);
        }
        path.reset();
        started = false;
        // After the loop these hold the last point with a known speed, where the pointer dot goes.
        float pointerX = 0, pointerY = 0;
        for (double[] p : points) {
            if (Double.isNaN(p[2])) continue;
            pointerX = left + (float) (p[0] * xScale);
            pointerY = bottom - (float) (p[2] * speedScale);
            if (started) path.lineTo(pointerX, pointerY);
            else path.moveTo(pointerX, pointerY);
            started = true;
        }
        canvas.drawPath(path, speedPaint);
        if (showPointer && started) canvas.drawCircle(pointerX, pointerY, 6, pointerPaint);
        // axes stay in place while the chart scrolls
        int scrollX = getScrollX();
        canvas.drawLine(scrollX + left, bottom, scrollX + getWidth() - left, bottom, axisPaint);
        axisPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(Math.round(maxAltitude) + (metric ? " m" : " ft"), scrollX + 2, axisPaint.getTextSize(), axisPaint);
        canvas.drawText(Math.round(minAltitude) + "", scrollX + 2, bottom, axisPaint);
        axisPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(Math.round(maxSpeed) + (metric ? " km/h" : " mph"), scrollX + getWidth() - 2,
                axisPaint.getTextSize(), axisPaint);
        // The labels give the minutes at the left and right edges of the visible part: maxX 30,
        // zoom 2, chartWidth 600 and scroll 600 give 15 and 30 min.
        canvas.drawText(Math.round(maxX * scrollX / Math.max(1, chartWidth * zoomLevel)) + " min",
                scrollX + left, getHeight() - 2, axisPaint);
        canvas.drawText(Math.round(maxX * (scrollX + chartWidth) / Math.max(1, chartWidth * zoomLevel)) + " min",
                scrollX + getWidth() - 2, getHeight() - 2, axisPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        // Scrolling is limited to the width beyond one screen, which is 0 at zoom 1.
        int maxScroll = (zoomLevel - 1) * chartWidth;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx and scrolls right; the position is
                // clamped to 0..maxScroll.
                int dx = (int) (lastTouchX - event.getX());
                lastTouchX = event.getX();
                scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + dx)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // The velocity is negated because the content moves against the finger; the fling
                // keeps to the same 0..maxScroll range.
                scroller.fling(getScrollX(), 0, -(int) velocityTracker.getXVelocity(), 0, 0, maxScroll, 0, 0);
                velocityTracker.recycle();
                // Nulled after recycling so the next gesture obtains a new tracker.
                velocityTracker = null;
                postInvalidateOnAnimation();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        // Runs as part of drawing; while the fling still moves it scrolls and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
