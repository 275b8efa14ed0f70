/*
 * Zoom buttons for the chart in a TrackStatsPanel: type 0 zooms in and any other type zooms out,
 * keeping ChartView.zoomLevel between 1 and 10. After each click the zoom controls are enabled or
 * disabled to match the current level, even when the level did not change.
 */
package com.obvarex.android.mytracks.main;

import android.view.View;
import android.widget.ZoomControls;

import ui.chart.ChartView;

public final class ZoomClickListener implements View.OnClickListener {
    public final int type;
    public final TrackStatsPanel owner;

    public ZoomClickListener(TrackStatsPanel panel, int type) {
        this.type = type;
        owner = panel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ZoomControls zoomControls = this.owner.zoomControls;
                ChartView chartView = this.owner.chartView;
                int zoomLevel = chartView.zoomLevel;
                // Rescaling and redrawing run only when the level actually moves.
                if (zoomLevel < 10) {
                    chartView.zoomLevel = zoomLevel + 1;
                    chartView.rescale();
                    chartView.invalidate();
                }
                zoomControls.setIsZoomInEnabled(chartView.zoomLevel < 10);
                zoomControls.setIsZoomOutEnabled(chartView.zoomLevel > 1);
                return;
            default:
                ZoomControls zoomControls2 = this.owner.zoomControls;
                ChartView chartView2 = this.owner.chartView;
                int zoomLevel2 = chartView2.zoomLevel;
                if (zoomLevel2 > 1) {
                    chartView2.zoomLevel = zoomLevel2 - 1;
                    // Any running scroll animation stops, then the scroll is clamped to (zoomLevel
                    // − 1) × chartWidth. With width 500 and zoom dropping from 4 to 3, a scroll of
                    // 1400 becomes 1000.
                    chartView2.scroller.abortAnimation();
                    int scrollX = chartView2.getScrollX();
                    int chartWidth = chartView2.chartWidth;
                    int maxScrollX = (chartView2.zoomLevel - 1) * chartWidth;
                    if (scrollX > maxScrollX) {
                        chartView2.scrollTo(maxScrollX, 0);
                    }
                    chartView2.rescale();
                    chartView2.invalidate();
                }
                zoomControls2.setIsZoomInEnabled(chartView2.zoomLevel < 10);
                zoomControls2.setIsZoomOutEnabled(chartView2.zoomLevel > 1);
                return;
        }
    }
}
