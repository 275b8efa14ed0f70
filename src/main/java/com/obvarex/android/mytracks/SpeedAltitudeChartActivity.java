/*
 * Shows a recorded route as two linked line charts, speed on top and altitude below, with a
 * summary panel and an optional banner ad. onCreate reads the route's start and end timestamps
 * from the intent and loads the unit and calibration settings. It then fills the summary from
 * MyApplication.myRoute, sizes both charts and links their gestures and selections. onStart opens
 * the database, and each onResume calls drawChart. drawChart uses setChartData to query the
 * samples in the time range, smooth them, resample them onto an even time grid and hand them to
 * both charts, then sets the axis bounds from the minimum and maximum found. The unit fields must
 * be set before any sample is converted, and the database must be open before drawChart runs.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import chartsync.ChartSelectionSync;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import uihelper.ArrayButtonListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class SpeedAltitudeChartActivity extends MyAppCompatActivity implements OnChartValueSelectedListener {
    /**
     * Created and opened in onStart and closed in onStop, so it is open while onResume queries it
     * through drawChart.
     */
    private TrackDatabase myDB;
    /**
     * Converts kilometres to the chosen distance unit: 1 for km, 0.621371 for miles, 0.5399568 for
     * nautical miles. getSpeed applies it.
     */
    private float fDistanceUnitRatio;
    /**
     * Converts metres to the chosen altitude unit: 1 for metres, 3.28084 for feet. getAltitude
     * applies it after adding the calibration offset.
     */
    private float fAltitudeUnitRatio;
    private String strSpeedUnit;
    private String strAltitudeUnit;
    /**
     * First holds the raw setting code returned by TrackUtils.getDistanceUnit, then
     * setDistanceUnitAndSpeedUnit replaces it with "mi", "nm" or "km".
     */
    private String strDistanceUnit;
    protected int colorSpeed;
    protected int colorAltitude;
    /**
     * Smoothed speed range in display units, taken from AltitudeSmoother at the end of
     * setChartData. drawChart uses it as the bounds of both speed Y axes.
     */
    private float fMinSpeed;
    private float fMaxSpeed;
    /**
     * Smoothed altitude range in display units. drawChart pads it on each side by one eighth of
     * its span.
     */
    private float fMinAltitude;
    private float fMaxAltitude;
    private LineChart mChartSpeed;
    private LineChart mChartAltitude;
    private AdView mAdView;
    private FrameLayout adContainerView;
    /**
     * True when the user has no ad-free access. It is computed once in onCreate and checked before
     * every AdView call.
     */
    private boolean isBannerAdPermitable;
    protected float mDensity;
    /**
     * True when speed is shown as pace (time per distance) rather than distance per time. It is
     * chosen per route type.
     */
    private boolean isPace;
    /**
     * Calibration offset in metres, read as a float preference and truncated to int, so 12.7
     * becomes 12.
     */
    private int iAltitudeCalibration;
    /**
     * Two-element [start, end] timestamp array. It bounds the database query, and lTime[0] is the
     * X-axis origin of both charts.
     */
    private long[] lTime;
    /**
     * Tracks whether the description and divider are showing. toggleRouteInfo flips it on each tap
     * of the info panel.
     */
    private boolean visibleOfAllRouteInfo;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Static bridge that lets code holding this activity reach the private toggleRouteInfo.
     */
    public static void toggleRouteInfo(SpeedAltitudeChartActivity context, String desc, View item) {
        context.toggleRouteInfo(desc, item);
    }

    /**
     * Static bridge to the private getSpeedPaceString, so code outside this class can format a
     * value with this activity's pace setting.
     */
    public static String speedPaceString(SpeedAltitudeChartActivity context, float value, boolean isNeedTrim) {
        return context.getSpeedPaceString(value,isNeedTrim);
    }

    /**
     * Hides the banner in landscape. In portrait it shows the banner again and reloads it, but
     * only when ads are permitted, because the adaptive ad size is computed for the current
     * orientation's width.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Log.d("MyTracks", "SpeedChart:onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adContainerView.setVisibility(View.GONE);
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(isBannerAdPermitable) {
                adContainerView.setVisibility(View.VISIBLE);
                loadBanner();
            } else {
                adContainerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the layout, units, summary panel, chart sizes, chart linking and banner. The chart
     * data itself is loaded later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_altitude_chart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.myToolBar);
        setSupportActionBar(toolbar);
        setStatusBarColorAndEdgeToEdge();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        lTime = intent.getLongArrayExtra("com.obvarex.android.mytracks.intentExtraName_routeTime");
        // finish() only asks the activity to close, so the rest of onCreate still runs after it.
        if(lTime==null || lTime.length!=2) {
            Log.e("MyTracks","SACA：Invalid time data received.");
            finish();
        }

        Uri mInternalImagesUri = TrackUtils.externalImagesUri;
        SharedPreferences sharedPreferences = getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        iAltitudeCalibration = (int) sharedPreferences.getFloat("pref_altitude_calibration",0);
        // Must run before getRouteInfoAndFill, which reads isPace and strDistanceUnit.
        setDistanceUnitAndSpeedUnit();
        getRouteInfoAndFill();
        this.colorSpeed = getColor(R.color.Speed_Color);
        this.colorAltitude = getColor(R.color.Altitude_Color);
        mChartSpeed = findViewById(R.id.chartSpeed); // 速度图表
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        RelativeLayout.LayoutParams mlayoutParams = (RelativeLayout.LayoutParams) mChartSpeed.getLayoutParams();
        // Each chart's height is 60% of the screen width; a 1080 px wide screen gives 648 px.
        mlayoutParams.height = (int)(dm.widthPixels*0.6f);
        mChartSpeed.setLayoutParams(mlayoutParams);
        mChartAltitude = findViewById(R.id.chartAltitude); // 高度图表
        mlayoutParams = (RelativeLayout.LayoutParams) mChartAltitude.getLayoutParams();
        mlayoutParams.height = (int)(dm.widthPixels*0.6f);
        mChartAltitude.setLayoutParams(mlayoutParams);
        // 同步视图：
        mChartSpeed.setOnChartGestureListener(new ChartSyncListener(mChartSpeed, mChartAltitude));
        mChartAltitude.setOnChartGestureListener(new ChartSyncListener(mChartAltitude, mChartSpeed));
        mChartSpeed.setOnChartValueSelectedListener(new ChartSelectionSync(mChartAltitude,9));
        mChartAltitude.setOnChartValueSelectedListener(new ChartSelectionSync(mChartSpeed,9));

        // init a banner AD view
        adContainerView = findViewById(R.id.ad_view_container_SpeedAltChart);
        // Ads are shown only when TrackUtils reports no ad-free access. Otherwise the container is
        // collapsed and no AdView is created, so mAdView stays null.
        isBannerAdPermitable = !TrackUtils.hasAdFreeAccess(this);
        if(isBannerAdPermitable) {
            loadBanner();
        } else {
            adContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every onResume. Data is loaded first because the axis bounds below depend on the
     * minimum and maximum computed by setChartData. If no rows are found, setChartData returns
     * before changing those fields, so the axes keep their earlier values (zero on the first run).
     */
    private void drawChart() {
        setChartData(lTime); // set velocity and elevation data

        Description des = new Description();
        des.setText("");
        mChartSpeed.setDescription(des);
        mChartSpeed.setTouchEnabled(true);
        mChartSpeed.setDragDecelerationFrictionCoef(0.9f);
        mChartSpeed.setDragEnabled(true);
        mChartSpeed.setScaleEnabled(true);
        mChartSpeed.setDrawGridBackground(false);
        mChartSpeed.setHighlightPerDragEnabled(true);
        mChartSpeed.setPinchZoom(false); // If false, x-axis and y-axis can be zoomed separately
        mChartSpeed.setDrawMarkers(true);
        /* Chart Markers */
        MyChartMarker myMarker = new MyChartMarker(this,true,isPace,strDistanceUnit);
        myMarker.setColor(colorSpeed);
        mChartSpeed.setMarker(myMarker);
        // The speed chart animates over 1000 ms and the altitude chart over 1500 ms.
        mChartSpeed.animateX(1000);
        Legend l = mChartSpeed.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(12F);
        XAxis xAxis = mChartSpeed.getXAxis();// x axis setting
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The integer passed to each ChartAxisFormatter picks its formatting mode: speed uses 0
        // for the X axis and 1 and 2 for its two Y axes, and the altitude X axis uses 3.
        xAxis.setValueFormatter(new ChartAxisFormatter(this,0));
        YAxis leftAxis = mChartSpeed.getAxisLeft();
        leftAxis.setTextColor(colorSpeed);
        // Adds 10% headroom at the top (a maximum of 20 gives an axis top of 22) while the floor
        // sits exactly at the lowest smoothed speed.
        leftAxis.setAxisMaximum(fMaxSpeed*1.1F);
        leftAxis.setAxisMinimum(fMinSpeed);
        leftAxis.setDrawGridLines(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setValueFormatter(new ChartAxisFormatter(this,1));
        YAxis rightAxis = mChartSpeed.getAxisRight();
        rightAxis.setTextColor(colorSpeed);
        rightAxis.setAxisMaximum(fMaxSpeed*1.1F);
        rightAxis.setAxisMinimum(fMinSpeed);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        Log.d("MyTracks", "Speed:"+fMinSpeed+", "+fMaxSpeed);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setValueFormatter(new ChartAxisFormatter(this,2));

        Description des2 = new Description();
        des2.setText("");
        des2.setPosition(0,0);
        mChartAltitude.setDescription(des2);
        mChartAltitude.setDrawMarkers(true);
        MyChartMarker myMarkerAltitude = new MyChartMarker(this,false,isPace,strDistanceUnit);
        myMarkerAltitude.setColor(colorAltitude);
        mChartAltitude.setMarker(myMarkerAltitude);
        mChartAltitude.animateX(1500);
        Legend Altitude_l = mChartAltitude.getLegend();
        Altitude_l.setTextSize(12F);
        XAxis xAltitudeAxis = mChartAltitude.getXAxis();// x axis setting
        xAltitudeAxis.setDrawGridLines(false);
        xAltitudeAxis.setDrawAxisLine(false);
        xAltitudeAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAltitudeAxis.setValueFormatter(new ChartAxisFormatter(this,3));
        // Pads the altitude axis by one eighth of the span on each side: a range of 100 to 180
        // gives a gap of 10 and an axis from 90 to 190. A flat route gives a gap of 0.
        float fGap = (fMaxAltitude-fMinAltitude)/8F;
        YAxis leftAltitudeAxis = mChartAltitude.getAxisLeft();
        leftAltitudeAxis.setTextColor(colorAltitude);
        leftAltitudeAxis.setAxisMaximum(fMaxAltitude+fGap);
        leftAltitudeAxis.setAxisMinimum(fMinAltitude-fGap);
        leftAltitudeAxis.setDrawGridLines(true);
        leftAltitudeAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        YAxis rightAltitudeAxis = mChartAltitude.getAxisRight();
        rightAltitudeAxis.setTextColor(colorAltitude);
        rightAltitudeAxis.setAxisMaximum(fMaxAltitude+fGap);
        rightAltitudeAxis.setAxisMinimum(fMinAltitude-fGap);
        rightAltitudeAxis.setDrawGridLines(false);
        rightAltitudeAxis.setDrawZeroLine(false);
        rightAltitudeAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        Log.d("MyTracks", "Altitude:"+fMinAltitude+", "+fMaxAltitude);
    }

    /**
     * Fills the summary panel from the route held in MyApplication. With no route it returns at
     * once and the layout keeps its defaults. It depends on isPace and strDistanceUnit already
     * being set.
     */
    private void getRouteInfoAndFill() {
        if(MyApplication.myRoute==null) { return; }
        long lStartTime = MyApplication.myRoute.getBeginTime();
        long lDuration = MyApplication.myRoute.getDuration();
        String strName = MyApplication.myRoute.getRouteName();
        String strDesc = MyApplication.myRoute.getRouteDesc();
        float fAverageSpeed = MyApplication.myRoute.getAverageSpeed();
        float fMaxSpeed = MyApplication.myRoute.getMaxSpeed();
        float fDist = MyApplication.myRoute.getDistance();

        TextView tvName = findViewById(R.id.chart_route_name);
        TextView tvDesc = findViewById(R.id.chart_route_desc);
        // A null or blank name or description hides its view rather than leaving an empty line.
        if(strName==null || strName.trim().isEmpty()) { tvName.setVisibility(View.GONE); }
        else { tvName.setText(strName); }
        if(strDesc==null || strDesc.trim().isEmpty()) { tvDesc.setVisibility(View.GONE); }
        else { tvDesc.setText(strDesc); }
        // Start Time or Burnt Calories:
        int iHidden = TrackUtils.getCalorieWeight(this);
        // When a weight is set and pace mode is on, the start-time cell shows calories instead:
        // hours of duration times weight times 1.25 times the average speed. For example, 1.8e6 ms
        // gives 0.5 h, and with weight 60 and average 3 the result is 0.5*60*1.25*3 = 112.5.
        if (iHidden>0 && isPace) {
            // 已设置体重，则改成燃烧的卡路里：
            ((TextView) findViewById(R.id.chart_route_begin_time_title)).setText(getString(R.string.calorie_burnt));
            ((TextView) findViewById(R.id.chart_route_begin_time_value)).setText(TrackUtils.oneDecimalFormat.format(lDuration / 3.6E06F * iHidden * 1.25F * fAverageSpeed));
        } else {
            // The formatted string is split into a date (its first 10 characters) and a time
            // (characters 11 to 18), so it must be at least 19 characters long.
            String strStartTime = TrackUtils.formatTimestamp(19, lStartTime);
            ((TextView) findViewById(R.id.chart_route_begin_time_title)).setText(strStartTime.substring(0, 10));
            ((TextView) findViewById(R.id.chart_route_begin_time_value)).setText(strStartTime.substring(11, 19));
        }
        ((TextView) findViewById(R.id.chart_route_duration)).setText(TrackUtils.formatDuration(lDuration));
        ((TextView) findViewById(R.id.chart_route_total_distance)).setText(TrackUtils.formatDistance(fDist,strDistanceUnit,true));

        // Routes shorter than 3000 ms show "not available" instead of an average speed.
        if(lDuration<3000) {
            ((TextView) findViewById(R.id.chart_route_avg_speed)).setText(R.string.na);
        } else {
            ((TextView) findViewById(R.id.chart_route_avg_speed)).setText(getAvgSpeedString(fAverageSpeed));
        }

        ((TextView) findViewById(R.id.chart_min_altitude)).setText(TrackUtils.formatAltitude(MyApplication.maxSpeed, strDistanceUnit, true));
        ((TextView) findViewById(R.id.chart_max_altitude)).setText(TrackUtils.formatAltitude(MyApplication.totalDistance, strDistanceUnit, true));
        ((TextView) findViewById(R.id.chart_total_distance)).setText(TrackUtils.formatAltitude(MyApplication.minAltitude, strDistanceUnit, true));
        ((TextView) findViewById(R.id.chart_max_speed)).setText(TrackUtils.formatAltitude(MyApplication.maxAltitude, strDistanceUnit, true));
        // Starts as true, matching the initial layout where the description and divider are
        // visible.
        visibleOfAllRouteInfo = true;
        // Taps on the info panel go to ArrayButtonListener, which is given this activity and the
        // description. toggleRouteInfo uses that description to decide whether the description
        // view should reappear.
        findViewById(R.id.chart_route_info).setOnClickListener(
                new ArrayButtonListener(2, this, strDesc)
        );
    }

    /**
     * When no route is loaded, route type 10 is passed to the pace and unit lookups.
     */
    private void setDistanceUnitAndSpeedUnit() {
        int iRouteType = MyApplication.myRoute == null ? 10 : MyApplication.myRoute.getRouteType();
        isPace = TrackUtils.isPaceEnabled(this, iRouteType);
        strDistanceUnit = TrackUtils.getDistanceUnit(this, iRouteType);
        // Code "2" selects miles and feet, "3" selects nautical miles, feet and knots, and
        // anything else falls back to metric. Nautical mode always labels speed in knots, even
        // when isPace is true.
        if("2".equals(strDistanceUnit)) {
            fDistanceUnitRatio = 0.621371F;
            fAltitudeUnitRatio = 3.28084F;
            strDistanceUnit = "mi";
            strAltitudeUnit = "ft";
            strSpeedUnit = isPace ? "/mi" : "mph";
        } else if("3".equals(strDistanceUnit)) {
            fDistanceUnitRatio = 0.5399568f;
            fAltitudeUnitRatio = 3.28084F;
            strDistanceUnit = "nm";
            strAltitudeUnit = "ft";
            strSpeedUnit = "kn";
        } else {
            fDistanceUnitRatio = 1F;
            fAltitudeUnitRatio = 1F;
            strDistanceUnit = "km";
            strAltitudeUnit = "m";
            strSpeedUnit = isPace ? "/km" : "km/h";
        }
    }

    /**
     * Converts m/s to km/h (×3.6), then to the chosen unit: 5 m/s gives 18 km/h, which is about
     * 11.18 mph.
     */
    private float getSpeed(float mps) {
        return mps * 3.6F * fDistanceUnitRatio;
    }
    /**
     * The calibration is added in metres before conversion: 100 m with an offset of 10 gives 110
     * m, or about 360.9 ft.
     */
    private float getAltitude(float meter) {
        return (meter+iAltitudeCalibration) * fAltitudeUnitRatio;
    }


    /**
     * Main data path. Each cursor row holds speed in m/s, a timestamp and altitude in metres
     * (columns 0, 1 and 2). Speed is smoothed by a moving average and altitude by
     * AltitudeSmoother. Gaps between rows are filled with points on an even grid, then both data
     * sets are handed to the charts.
     */
    private void setChartData(long[] lTime) {
        Cursor speedCursor = myDB.queryPositionSpeeds(lTime[0],lTime[1]);
        // With no rows, the cursor is closed, a snackbar is shown and the method returns, leaving
        // the charts and the min/max fields untouched.
        if(speedCursor==null || speedCursor.getCount()==0) { if(speedCursor!=null) { speedCursor.close(); } showSnackBar(getString(R.string.not_found_any_data)); return; }

        long firstTimestamp = lTime[0];
        long lProcedStamp = 0;
        long nextTimestamp;
        long lPrevSpeedGetTimestamp = 0;
        int iCount = speedCursor.getCount();
        float fSpdTmp = 0;
        float fAltTmp = 0;
        ArrayList<Long> xVals = new ArrayList<>(iCount);
        ArrayList<Entry> yVals = new ArrayList<>(iCount);
        ArrayList<Entry> altData = new ArrayList<>(iCount);
        fMaxAltitude = -1000F;
        fMinAltitude = 100000F;
        fMaxSpeed = 0F;
        fMinSpeed = 5000F;

        int toBeFill = speedCursor.getCount(); // This won't change
        // Grid step is the span divided by the row count: 600000 ms over 300 rows gives 2000 ms.
        int interval = (int)(lTime[1]-lTime[0])/toBeFill; // also a constant.
        int loopTime = 0;
        Log.d("MyTracks", "Chart X count:"+ iCount +". interval:"+interval);

        // AltitudeSmoother keeps its state in static fields, so every one of them is reset before
        // each run. Otherwise values from a previous draw would leak into this one.
        AltitudeSmoother.resetAltitudeFilter(this);
        // speed is smoothed by a moving average over the last samples
        AltitudeSmoother.speedCapacity = getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
                .getInt("pref_altitude_smooth_capacity", 5);
        AltitudeSmoother.speedBuffer = new float[AltitudeSmoother.speedCapacity];
        AltitudeSmoother.speedIndex = 0;
        AltitudeSmoother.speedCount = 0;
        AltitudeSmoother.firstSpeed = -9F;
        AltitudeSmoother.maxGap = 0F;
        AltitudeSmoother.minSpeed = 99999F;

        while (speedCursor.moveToNext()) {
            float tempSpd = speedCursor.getFloat(0);
            nextTimestamp = speedCursor.getLong(1);
            float tempAlt = speedCursor.getFloat(2);
            // The value -9999 marks a missing sample. It reuses the previous smoothed speed and is
            // not added to the average buffer.
            if(tempSpd<-9998F) { // tempSpd is -9999F, using last data instead.
                tempSpd = fSpdTmp;
            } else {
                float speed = getSpeed(tempSpd);
                // Writes into a ring buffer and wraps the index back to 0 at capacity.
                AltitudeSmoother.speedBuffer[AltitudeSmoother.speedIndex] = speed;
                AltitudeSmoother.speedIndex++;
                if (AltitudeSmoother.speedIndex == AltitudeSmoother.speedCapacity) {
                    AltitudeSmoother.speedIndex = 0;
                }
                // Averages only the slots written so far until the buffer fills. With capacity 5,
                // the third sample averages slots 0 to 2, and from the fifth on all five slots are
                // used.
                float fSamples = Math.min(++AltitudeSmoother.speedCount, AltitudeSmoother.speedCapacity);
                float fSum = 0F;
                for (int j = 0; j < fSamples; j++) {
                    fSum += AltitudeSmoother.speedBuffer[j];
                }
                tempSpd = fSum / fSamples;
                // maxGap holds the running maximum of the smoothed speed. firstSpeed stays
                // negative until the first valid sample is recorded.
                if (tempSpd > AltitudeSmoother.maxGap) {
                    AltitudeSmoother.maxGap = tempSpd;
                }
                if (tempSpd < AltitudeSmoother.minSpeed) {
                    AltitudeSmoother.minSpeed = tempSpd;
                }
                if (AltitudeSmoother.firstSpeed < 0F) {
                    AltitudeSmoother.firstSpeed = tempSpd;
                }
            }
            if(tempAlt<-9998F) { // tempAlt is -9999F, using last data instead.
                tempAlt = fAltTmp;
            } else {
                // Altitude is calibrated and converted before smoothing, and the smoother's latest
                // average becomes the plotted value.
                AltitudeSmoother.addAltitudeSample(getAltitude(tempAlt));
                tempAlt = AltitudeSmoother.lastAverage;
            }
            // When the next row lies more than one interval past the last emitted time, grid
            // points are emitted at interval steps until within one interval of that row. Each
            // grid point takes the values of whichever real sample is nearer in time, and a tie
            // takes the current row. Example with interval 2000, previous row and last point at
            // 10000, next row at 15000: point 12000 takes the previous values (2000 < 3000), point
            // 14000 takes the current ones (4000 > 1000), and the loop stops because 16000 is not
            // below 15000, so 15000 itself is not plotted.
            if(loopTime!=0 && lProcedStamp+interval<nextTimestamp) {
                while(lProcedStamp+interval<nextTimestamp) { // 没到，一直增加
                    lProcedStamp += interval;
                    long x = lProcedStamp-firstTimestamp;
                    xVals.add(x);
                    // take the values of the nearer real point
                    if((lProcedStamp-lPrevSpeedGetTimestamp)<(nextTimestamp-lProcedStamp)) {
                        yVals.add(new Entry(x,fSpdTmp));
                        altData.add(new Entry(x,fAltTmp));
                    } else {
                        yVals.add(new Entry(x,tempSpd));
                        altData.add(new Entry(x,tempAlt));
                    }
                    loopTime ++;
                }
            } else { // First Point, or no gap to fill
                // Emits the real row at its own timestamp and moves the grid origin to it, so
                // later steps count from this row.
                long x = nextTimestamp-firstTimestamp;
                xVals.add(x);
                yVals.add(new Entry(x,tempSpd));
                altData.add(new Entry(x,tempAlt));
                loopTime ++;
                lProcedStamp = nextTimestamp;
            }
            // These always move to the current row, whether it was plotted or only used to fill a
            // gap.
            lPrevSpeedGetTimestamp = nextTimestamp;
            fSpdTmp = tempSpd;
            fAltTmp = tempAlt;
        }
        speedCursor.close();
        // The local sentinel values set above are replaced by the extremes the smoother tracked.
        fMaxAltitude = AltitudeSmoother.maxAverage;
        fMinAltitude = AltitudeSmoother.minAverage;
        fMaxSpeed = AltitudeSmoother.maxGap;
        fMinSpeed = AltitudeSmoother.minSpeed;
        ((TextView) findViewById(R.id.chart_min_altitude)).setText(getAltitudeString(fMinAltitude));
        ((TextView) findViewById(R.id.chart_max_altitude)).setText(getAltitudeString(fMaxAltitude));
        ((TextView) findViewById(R.id.chart_total_distance)).setText(getAltitudeString(AltitudeSmoother.totalAscent));
        ((TextView) findViewById(R.id.chart_max_speed)).setText(getAltitudeString(AltitudeSmoother.totalDescent));

        // Both data sets are bound to the left axis, and the right axis mirrors the same bounds in
        // drawChart.
        String dataSetName = String.format(getString(R.string.speed_y_axis_label),strSpeedUnit);
        LineDataSet set1 = new LineDataSet(yVals, dataSetName);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(colorSpeed);
        set1.setCircleColor(colorSpeed);
        set1.setCircleRadius(1f);
        set1.setLineWidth(1F);
        set1.setFillAlpha(65);
        set1.setFillColor(colorSpeed);
        set1.setHighLightColor(colorSpeed);
        set1.setDrawCircleHole(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawFilled(true);
        LineData chartData = new LineData(set1);
        chartData.setValueTextColor(Color.BLACK);
        chartData.setValueTextSize(9F);
        // Formatter mode 4 is used for the speed point labels.
        chartData.setValueFormatter(new ChartAxisFormatter(this,4));
        mChartSpeed.setData(chartData);
        mChartSpeed.invalidate();

        dataSetName = String.format(getString(R.string.altitude_label),strAltitudeUnit);
        LineDataSet aSet = new LineDataSet(altData,dataSetName);
        aSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        aSet.setColor(colorAltitude);
        aSet.setCircleColor(colorAltitude);
        aSet.setCircleRadius(1f);
        aSet.setLineWidth(1F);
        aSet.setFillAlpha(65);
        aSet.setFillColor(colorAltitude);
        aSet.setDrawCircleHole(false);
        aSet.setHighLightColor(colorAltitude);
        aSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        aSet.setDrawFilled(true);
        LineData aData = new LineData(aSet);
        aData.setValueTextColor(Color.BLACK);
        aData.setValueTextSize(9F);
        aData.setValueFormatter(new RoundedValueFormatter(0));
        mChartAltitude.setData(aData);
        mChartAltitude.invalidate();
    }

    /**
     * Alternative data path built on SmoothingFilter. It emits one point per row starting from the
     * third row, placed at the third-newest timestamp in a five-slot ring buffer, and then appends
     * two more points from the filters' smoothedPair.
     */
    private void setNewChartData(long[] lTime) {
        Cursor speedCursor = myDB.queryPositionSpeeds(lTime[0],lTime[1]);
        // Returns with only a snackbar when there are no rows.
        if(speedCursor==null || speedCursor.getCount()==0) { showSnackBar(getString(R.string.not_found_any_data)); return; }

        long firstTimestamp = lTime[0];
        int iCount = speedCursor.getCount();

        ArrayList<Long> timeList = new ArrayList<>(iCount);
        ArrayList<Entry> speedList = new ArrayList<>(iCount);
        ArrayList<Entry> altitudeList = new ArrayList<>(iCount);

        fMaxAltitude = -1000F;
        fMinAltitude = 100000F;
        float spdVal = 0;
        fMaxSpeed = 0F;
        fMinSpeed = 5000F;
        int interval = (int)(lTime[1]-lTime[0])/iCount;
        Log.d("MyTracks", "Chart X count:"+ iCount +". interval:"+interval);

        // ring buffer of the last 5 timestamps
        TimeRingBuffer rectGap = new TimeRingBuffer();
        rectGap.buffer = new long[5];
        rectGap.head = 0;
        rectGap.count = 0;
        rectGap.capacity = iCount;
        long[] timeBuffer = rectGap.buffer;
        SmoothingFilter altitudeFilter = new SmoothingFilter(iCount,true);
        SmoothingFilter speedFilter = new SmoothingFilter(iCount,false);
        speedFilter.minFloor = 0F;
        int count = 0;
        float altVal = 0;

        while (speedCursor.moveToNext()) {
            // Used as the plotted time when the ring buffer holds fewer than three timestamps.
            long centerTime = 9L;
            ++count;

            float speed = speedCursor.getFloat(0);
            long time = speedCursor.getLong(1);
            float altitude = speedCursor.getFloat(2);

            rectGap.add(time);
            // A -9999 sentinel keeps the last converted value, which is still fed to the filter,
            // unlike setChartData where a sentinel is left out of the average.
            if(!(speed<-9998F)) {
                spdVal = getSpeed(speed);
            } // speed is -9999F, using last data instead.
            speedFilter.addSample(spdVal);

            if(!(altitude<-9998F)) {
                altVal = getAltitude(altitude);
            } // altitude is -9999F, using last data instead.
            altitudeFilter.addSample(altVal);

            // The first two rows only feed the filters and produce no point.
            if(count>=3) {
                if (rectGap.count >= 3) {
                    // third newest timestamp in the ring buffer
                    int xIndex = rectGap.head;
                    // Steps three slots back from head, wrapping within the five slots: head 1
                    // gives slot 3, and head 4 gives slot 1.
                    if (xIndex < 3) { xIndex += 2; } else { xIndex -= 3; }
                    centerTime = timeBuffer[xIndex];
                }
                spdVal = speedFilter.smooth();
                altVal = altitudeFilter.smooth();
                long x = centerTime-firstTimestamp;
                timeList.add(x);
                speedList.add(new Entry(x, spdVal));
                altitudeList.add(new Entry(x,altVal));
            }
        }
        speedCursor.close();
        Pair<Long,Long> chartTimeRange;
        if(rectGap.count==rectGap.capacity) {
            int newestIndex = rectGap.head;
            // Steps one slot back from head with wraparound: head 0 gives slot 4.
            if (newestIndex < 1) { newestIndex += 4; } else { newestIndex--; }
            rectGap.add(timeBuffer[newestIndex]);
            long rangeStart;
            if (rectGap.count >= 3) {
                int xIndex = rectGap.head;
                if (xIndex < 3) { xIndex += 2; } else { xIndex -= 3; }
                rangeStart = timeBuffer[xIndex];
            } else {
                rangeStart = 9L;
            }
            int xIndex = rectGap.head;
            if (xIndex < 3) { xIndex += 2; } else { xIndex -= 3; }
            rectGap.add(timeBuffer[xIndex]);
            long rangeEnd = 9L;
            if (rectGap.count >= 3) {
                int xIndex2 = rectGap.head;
                if (xIndex2 < 3) { xIndex2 += 2; } else { xIndex2 -= 3; }
                rangeEnd = timeBuffer[xIndex2];
            }
            chartTimeRange = Pair.create(rangeStart, rangeEnd);
        } else {
            chartTimeRange = null;
        }
        // The two extra points take their X values from chartTimeRange, and their Y values from
        // the two pairs the filters return.
        Pair<Float,Float> left = speedFilter.smoothedPair();
        Pair<Float,Float> right = altitudeFilter.smoothedPair();
        long xLeft = chartTimeRange.first - firstTimestamp;
        timeList.add(xLeft);
        speedList.add(new Entry(xLeft, left.first));
        altitudeList.add(new Entry(xLeft, right.first));
        long xRight = chartTimeRange.second - firstTimestamp;
        timeList.add(xRight);
        speedList.add(new Entry(xRight, left.second));
        altitudeList.add(new Entry(xRight, right.second));
        // The axis bounds and summary totals come from the filters' own tracked extremes and rise
        // and fall totals.
        fMinAltitude = altitudeFilter.minValue;
        fMaxAltitude = altitudeFilter.maxValue;
        fMinSpeed = speedFilter.minValue;
        fMaxSpeed = speedFilter.maxValue;
        ((TextView) findViewById(R.id.chart_min_altitude)).setText(getAltitudeString(fMinAltitude));
        ((TextView) findViewById(R.id.chart_max_altitude)).setText(getAltitudeString(fMaxAltitude));
        ((TextView) findViewById(R.id.chart_total_distance)).setText(getAltitudeString(altitudeFilter.riseTotal));
        ((TextView) findViewById(R.id.chart_max_speed)).setText(getAltitudeString(altitudeFilter.fallTotal));

        String dataSetName = String.format(getString(R.string.speed_y_axis_label),strSpeedUnit);
        LineDataSet set1 = new LineDataSet(speedList, dataSetName);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(colorSpeed);
        set1.setCircleColor(colorSpeed);
        set1.setCircleRadius(1f);
        set1.setLineWidth(1F);
        set1.setFillAlpha(65);
        set1.setFillColor(colorSpeed);
        set1.setHighLightColor(colorSpeed);
        set1.setDrawCircleHole(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawFilled(true);
        LineData speedData = new LineData(set1);
        speedData.setValueTextColor(Color.BLACK);
        speedData.setValueTextSize(9F);
        // Formatter mode 5 is used here, whereas setChartData uses mode 4.
        speedData.setValueFormatter(new ChartAxisFormatter(this,5));
        mChartSpeed.setData(speedData);
        mChartSpeed.invalidate();

        dataSetName = String.format(getString(R.string.altitude_label),strAltitudeUnit);
        LineDataSet aSet = new LineDataSet(altitudeList,dataSetName);
        aSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        aSet.setColor(colorAltitude);
        aSet.setCircleColor(colorAltitude);
        aSet.setCircleRadius(1f);
        aSet.setLineWidth(1F);
        aSet.setFillAlpha(65);
        aSet.setFillColor(colorAltitude);
        aSet.setDrawCircleHole(false);
        aSet.setHighLightColor(colorAltitude);
        aSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        aSet.setDrawFilled(true);
        LineData aData = new LineData(aSet);
        aData.setValueTextColor(Color.BLACK);
        aData.setValueTextSize(9F);
        aData.setValueFormatter(new RoundedValueFormatter(1));
        mChartAltitude.setData(aData);
        mChartAltitude.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) { // Interface Method Implementation
        // Only logs the entry. Selection syncing between the charts goes through the
        // ChartSelectionSync listeners set in onCreate.
        Log.i("Entry selected", e.toString());
    }

    @Override
    public void onNothingSelected() { // Interface Method Implementation
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the toolbar shows only the up arrow.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if(item.getItemId()==android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // A new TrackDatabase is created and opened on every start, paired with the close in
        // onStop.
        super.onStart();
        Log.d("MyTracks", "SpeedAltChart:onStart---");
        myDB = new TrackDatabase(this);
        myDB.openDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        myDB.closeDatabase();
    }

    @Override
    public void onResume() {
        // Resumes the ad and redraws both charts from the database each time the screen comes
        // back. In landscape the banner container is collapsed.
        super.onResume();
        if(isBannerAdPermitable && mAdView!=null) {
            mAdView.resume();
        }
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            adContainerView.setVisibility(View.GONE); // In Landscape, we don't show banner
        }
        logFirebaseAnalytics("resume_speed_altitude_chart");
        drawChart();
    }

    @Override
    public void onPause() {
        // Pauses the ad before the superclass call, mirroring the resume order.
        if(isBannerAdPermitable && mAdView!=null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Only destroys an AdView when ads were permitted and one was actually created.
        if(isBannerAdPermitable) {
            if (mAdView != null) {
                mAdView.destroy();
            }
        }
        super.onDestroy();
    }

    // ----TOOL FUNCTIONS-----
    public String getAltitudeString(float altitude) {
        // Rounds to the nearest whole number and appends the unit with no space: 123.6 with "ft"
        // gives "124ft".
        return Math.round(altitude) + strAltitudeUnit;
    }

    public String getAvgSpeedString(float avgSpeed) {
        // In pace mode, an average below 0.0001 returns an empty string; otherwise the pace flag
        // is passed to TrackUtils.formatSpeed.
        if(isPace) {
            if (avgSpeed<0.0001F) {
                return "";
            } else {
                return TrackUtils.formatSpeed(avgSpeed,strDistanceUnit,true,true);
            }
        } else {
            return TrackUtils.formatSpeed(avgSpeed,strDistanceUnit,false,true);
        }
    }

    /**
     * Pace values below or equal to 2 are formatted as 2. In speed mode, trimming gives a whole
     * number, otherwise one decimal place.
     */
    private String getSpeedPaceString(float mSpeedPace, boolean isNeedTrim) {
        if (isPace) {
            if(mSpeedPace>2F) {
                return TrackUtils.formatPaceMinutes(mSpeedPace);
            } else {
                return TrackUtils.formatPaceMinutes(2F);
            }
        } else {
            if (isNeedTrim) {
                return TrackUtils.integerFormat.format(mSpeedPace);
            } else {
                return TrackUtils.oneDecimalFormat.format(mSpeedPace);
            }
        }
    }

    private void showSnackBar(String oStr) {
        Snackbar.make(findViewById(R.id.AltSpdChartLayout),oStr,Snackbar.LENGTH_SHORT).show();
    }
    public String getHHMMFromSeconds(int i) {
        // Splits seconds into zero-padded H:M:S. Hours do not wrap: 3725 gives "01:02:05" and
        // 90000 gives "25:00:00".
        int hour = i/3600;
        int minute = (i % 3600) / 60;
        int second = i % 60;
        return (hour<10?"0"+hour:String.valueOf(hour))+":"+(minute<10?"0"+minute:String.valueOf(minute))+":"+(second<10?"0"+second:String.valueOf(second));
    }


    private void toggleRouteInfo(String desc, View item) {
        // Hiding removes both the description and divider. Showing restores the divider, and
        // restores the description only when it has non-blank text.
        if(visibleOfAllRouteInfo) {
            visibleOfAllRouteInfo = false;
            findViewById(R.id.chart_route_desc).setVisibility(View.GONE);
            findViewById(R.id.chart_divider).setVisibility(View.GONE);
        } else {
            visibleOfAllRouteInfo = true;
            findViewById(R.id.chart_route_desc).setVisibility(desc==null || desc.trim().isEmpty()?View.GONE:View.VISIBLE);
            findViewById(R.id.chart_divider).setVisibility(View.VISIBLE);
        }
    }

    /*** Banner AD Section: BEGIN */
    private void loadBanner() {
        Log.d("MyTracks", "SACA: loadBanner---");
        // A fresh AdView is created on every call and the container is cleared first, so only the
        // newest ad view stays attached. It is added before its size is chosen, because getAdSize
        // reads the container's width.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.admob_speed_altitude_chart_banner_id));
        setAdListener();
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setAdListener() {
        // AdLoadListener is constructed with the value 4.
        mAdView.setAdListener(new AdLoadListener(4));
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Converts the container width from pixels to dp. Before layout the width is 0, so the
        // full screen width is used instead: 1080 px at a density of 2.75 gives 392 dp.
        float adWidthPixels = adContainerView.getWidth();
        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /*** Banner AD Section: END */

    // Log FireBase Analytics:
    public void logFirebaseAnalytics(String logName) {
        // Logs the named event with an empty parameter bundle.
        final Bundle itemBundle = new Bundle();
        mFirebaseAnalytics.logEvent(logName, itemBundle);
    }
    // Log FireBase Analytics: END
}
