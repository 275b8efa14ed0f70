// Working replacement of MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils): the chart's
// touch matrix (x zoom and pan), which another chart can copy to stay in step.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {
    private final Matrix matrixTouch = new Matrix();

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    /** Takes the given matrix, keeping the zoom at 1 or more and the content covering the view, and redraws. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        float[] values = new float[9];
        newMatrix.getValues(values);
        float scale = Math.max(1f, values[Matrix.MSCALE_X]);
        float width = chart.getWidth();
        float translate = Math.max(-(scale - 1) * width, Math.min(0, values[Matrix.MTRANS_X]));
        matrixTouch.reset();
        matrixTouch.setScale(scale, 1);
        matrixTouch.postTranslate(translate, 0);
        if (invalidate) chart.invalidate();
        return matrixTouch;
    }
}
