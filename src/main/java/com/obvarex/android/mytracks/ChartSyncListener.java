/*
 * Keeps a second chart's horizontal zoom and pan in step with a first chart. The scale and
 * translate gesture callbacks copy the source's touch-matrix X scale and X offset into the
 * target's matrix. The target keeps its own Y values. The other gesture callbacks do nothing, so
 * only pinches and drags are mirrored.
 */
package com.obvarex.android.mytracks;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public final class ChartSyncListener
implements OnChartGestureListener {
    public final Chart source;
    public final Chart target;

    public ChartSyncListener(Chart chart, Chart chart2) {
        this.source = chart;
        this.target = chart2;
    }

    /**
     * Nothing changes while the target is not VISIBLE, so a hidden chart keeps its old viewport
     * until a later gesture arrives after it is shown.
     */
    public final void syncViewport() {
        float[] fArray = new float[9];
        float[] fArray2 = new float[9];
        this.source.getViewPortHandler().getMatrixTouch().getValues(fArray);
        if (this.target.getVisibility() == View.VISIBLE) {
            Matrix matrix = this.target.getViewPortHandler().getMatrixTouch();
            matrix.getValues(fArray2);
            // In android.graphics.Matrix, index 0 is MSCALE_X and index 2 is MTRANS_X. Copying
            // only these leaves the target's vertical scale and offset untouched.
            fArray2[0] = fArray[0];
            fArray2[2] = fArray[2];
            matrix.setValues(fArray2);
            // Passing true asks the view port handler to invalidate the target so it redraws with
            // the new matrix.
            this.target.getViewPortHandler().refresh(matrix, this.target, true);
        }
    }

    @Override
    public void onChartScale(MotionEvent motionEvent, float f, float f2) {
        this.syncViewport();
    }

    @Override
    public void onChartTranslate(MotionEvent motionEvent, float f, float f2) {
        this.syncViewport();
    }

    @Override
    public void onChartGestureStart(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {
    }

    @Override
    public void onChartLongPressed(MotionEvent motionEvent) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent motionEvent) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent motionEvent) {
    }

    @Override
    public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
    }
}
