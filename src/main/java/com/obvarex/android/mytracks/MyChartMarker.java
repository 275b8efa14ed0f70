/*
 * Builds the popup that MPAndroidChart draws over a highlighted chart point. It shows the point's
 * x value as a duration and its y value as text from TrackUtils. The constructor flags choose both
 * the popup background and which formatter turns y into text. getOffset places the popup centered
 * above the point.
 */
package com.obvarex.android.mytracks;

import android.view.View;
import android.widget.TextView;

import app.geometry.ScreenSize;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MyChartMarker extends MarkerView {
public final TextView xValueText;
public final TextView yValueText;
public final boolean isAltitude;
public final boolean isDistance;
public final float density;
public final String unit;

    /**
     * The flags are fixed for the life of the popup. ia picks the background drawable and the y
     * formatter, di is passed on to formatSpeed, and su is the unit string passed to either
     * formatter.
     */
    public MyChartMarker(SpeedAltitudeChartActivity speedAltitudeChartActivity, boolean ia, boolean di, String su) {
        super (speedAltitudeChartActivity, R.layout.marker_view);
        isAltitude=ia;
        isDistance=di;
        unit=su;
        // The density is kept so the gap in getOffset can be given in dp and turned into pixels.
        density = ScreenSize.fromContext(speedAltitudeChartActivity).density;
        xValueText = (TextView) findViewById(R.id.tvContentX);
        yValueText = (TextView) findViewById(R.id.tvContentY);
        View linearLayout=findViewById(R.id.act_chart_marker_linear);
        if(isAltitude) {
            linearLayout.setBackgroundResource(R.drawable.marker_view_start);
        }
        else{
            linearLayout.setBackgroundResource(R.drawable.marker_view_middle);
        }
    }

    @Override
    public MPPointF getOffset() {
        // This centers the popup horizontally and lifts it by its own height plus 12 dp. For
        // example, width 200, height 80 and density 2.0 give (-100, -104).
        return new MPPointF(-(getWidth() / 2.0F), -getHeight() - 12*density);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public final void refreshContent(Entry e, Highlight highlight) {
        // x is rounded to the nearest whole value before formatting, so 12.6 is shown as the
        // duration for 13.
        xValueText.setText(TrackUtils.formatDuration(Math.round(e.getX())));
        String valueStr;
        // When isAltitude is set, y goes through formatSpeed, with isDistance and true passed
        // along; otherwise it goes through formatAltitude with false.
        if(isAltitude) {
           valueStr=TrackUtils.formatSpeed(e.getY(), unit,isDistance,true);
        }
        else{
            valueStr=TrackUtils.formatAltitude(e.getY(), unit,false);
        }
        yValueText.setText(valueStr);

        // The base call comes last, so that the base class measures and lays out the view with the
        // new text.
        super.refreshContent(e, highlight);
    }
    /**
     * Both text views get the same color.
     */
    public void setColor(int c){
        xValueText.setTextColor(c);
        yValueText.setTextColor(c);
    }
}
