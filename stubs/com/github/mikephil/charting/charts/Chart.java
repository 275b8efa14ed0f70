// Working replacement of MPAndroidChart's Chart (com.github.mikephil.charting.charts): a view holding line data,
// its description, legend, x axis, marker, highlighted value, touch matrix and listeners. Touch: a tap selects
// the nearest value; a drag selects along the line (or pans when zoomed in); a pinch zooms along x.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Extends View and holds only LineData, where MPAndroidChart's Chart is a ViewGroup generic over
 * its data. Touch is read here by two platform detectors instead of a separate ChartTouchListener.
 */
public abstract class Chart extends View {
    protected LineData data;
    protected Description description = new Description();
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected IMarker marker;
    protected boolean drawMarkers = true;
    protected boolean touchEnabled = true;
    protected boolean dragEnabled = true;
    protected boolean highlightPerDragEnabled = true;
    protected boolean scaleEnabled = true;
    protected Highlight highlighted;
    protected OnChartGestureListener gestureListener;
    protected OnChartValueSelectedListener selectionListener;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaling;
    private ChartTouchListener.ChartGesture lastGesture = ChartTouchListener.ChartGesture.NONE;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                if (gestureListener != null) gestureListener.onChartSingleTapped(e);
                // A tap always selects a value, from data set 0 only and by x alone.
                // MPAndroidChart matches x and y over all sets, and clears the selection when the
                // selected value is tapped again.
                highlightAt(e.getX(), true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float dx, float dy) {
                if (!dragEnabled) return false;
                lastGesture = ChartTouchListener.ChartGesture.DRAG;
                float[] values = new float[9];
                viewPortHandler.getMatrixTouch().getValues(values);
                if (values[Matrix.MSCALE_X] > 1f || !highlightPerDragEnabled) {
                    Matrix matrix = new Matrix(viewPortHandler.getMatrixTouch());
                    // Panning moves along x only and leaves dy out of the matrix, though the
                    // listener still gets it; MPAndroidChart pans both axes.
                    matrix.postTranslate(-dx, 0);
                    viewPortHandler.refresh(matrix, Chart.this, true);
                    if (gestureListener != null) gestureListener.onChartTranslate(e, -dx, -dy);
                } else {
                    highlightAt(e.getX(), true);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartTouchListener.ChartGesture.LONG_PRESS;
                if (gestureListener != null) gestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap only notifies the listener; MPAndroidChart by default also zooms in
                // on the tapped point.
                lastGesture = ChartTouchListener.ChartGesture.DOUBLE_TAP;
                if (gestureListener != null) gestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                lastGesture = ChartTouchListener.ChartGesture.FLING;
                if (gestureListener != null) gestureListener.onChartFling(e1, e2, vx, vy);
                return true;
            }
        });
        scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled) return false;
                lastGesture = ChartTouchListener.ChartGesture.X_ZOOM;
                Matrix matrix = new Matrix(viewPortHandler.getMatrixTouch());
                // A pinch scales x only, around focus y 0, and onChartScale gets a null event and
                // a y scale of 1. MPAndroidChart passes the touch event and can scale y too.
                matrix.postScale(detector.getScaleFactor(), 1, detector.getFocusX(), 0);
                viewPortHandler.refresh(matrix, Chart.this, true);
                if (gestureListener != null) gestureListener.onChartScale(null, detector.getScaleFactor(), 1);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && gestureListener != null) {
            gestureListener.onChartGestureStart(event, lastGesture);
        }
        scaling.onTouchEvent(event);
        boolean handled = scaling.isInProgress() || gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return handled;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public LineData getData() { return data; }
    public void setDescription(Description description) { this.description = description; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    public void setMarker(IMarker marker) { this.marker = marker; }
    public IMarker getMarker() { return marker; }
    public void setDrawMarkers(boolean enabled) { drawMarkers = enabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setOnChartGestureListener(OnChartGestureListener listener) { gestureListener = listener; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectionListener = listener; }
    public Highlight[] getHighlighted() { return highlighted == null ? null : new Highlight[]{highlighted}; }

    /** The value drawn at view x is not animated here: the whole line is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void highlightValue(Highlight highlight) {
        highlightValue(highlight, false);
    }

    public void highlightValue(float x, int dataSetIndex) {
        highlightValue(x, dataSetIndex, true);
    }

    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        LineDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        Entry e = set == null ? null : set.getEntryForXValue(x);
        highlightValue(e == null ? null : new Highlight(e.getX(), e.getY(), dataSetIndex), callListener);
    }

    /** Selects a value (null clears the selection) and, if asked, tells the selection listener. */
    public void highlightValue(Highlight highlight, boolean callListener) {
        Entry e = null;
        if (highlight != null && data != null) {
            LineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
            e = set == null ? null : set.getEntryForXValue(highlight.getX());
        }
        highlighted = e == null ? null : highlight;
        if (callListener && selectionListener != null) {
            if (highlighted == null) selectionListener.onNothingSelected(); else selectionListener.onValueSelected(e, highlighted);
        }
        invalidate();
    }

    private void highlightAt(float viewX, boolean callListener) {
        if (data == null || data.getDataSetCount() == 0) return;
        highlightValue(valueForX(viewX), 0, callListener);
    }

    /** The data x at view x, through the touch matrix. */
    protected abstract float valueForX(float viewX);
}
