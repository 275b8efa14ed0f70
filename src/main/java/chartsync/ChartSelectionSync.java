package chartsync;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Selection listener of one of SpeedAltitudeChartActivity's two charts (kind 9): a value selected in one chart is
 * highlighted at the same x in the other; clearing the selection clears the other's.
 */
public final class ChartSelectionSync implements OnChartValueSelectedListener {
    public final Chart other;
    public final int kind;

    public ChartSelectionSync(Chart other, int kind) {
        this.other = other;
        this.kind = kind;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        other.highlightValue(h.getX(), h.getDataSetIndex(), false);
    }

    @Override
    public void onNothingSelected() {
        other.highlightValue(null, false);
    }
}
