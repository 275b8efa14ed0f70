/*
 * Shows one route's speed over time as a line chart. onCreate reads the route name, the average
 * speed and a start/end time pair from the launching intent. onStart opens a TrackDbHelper that
 * onStop closes, so the database is open during every onResume. Each onResume queries the speeds
 * between the two times, builds the values and both axis label lists, and hands them to the
 * MAChart view. The ad code keeps the banner hidden, and when AdHelper allows it, onPause shows an
 * interstitial when the activity is finishing.
 */
package com.obvarex.android.mytracks;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.obvarex.android.mytracks.charts.MAChart;

import app.shared.core.common.AppUtils;
import app.shared.core.tracks.InterstitialHelper;
import app.shared.core.tracks.AdHelper;
import app.shared.core.tracks.TrackDbHelper;
import app.shared.core.tracks.chart.ChartSeries;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SpeedChartActivity extends AppCompatActivity {

	public String routeName;
	public TextView routeNameView;
	public float averageSpeed;
	/**
	 * Start and end times, read as indexes 0 and 1 and passed to querySpeeds in onResume.
	 */
	public long[] timeRange;
	public MAChart chartView;
	/**
	 * X labels hold "hh:mm" strings for about ten sampled points; Y labels hold eleven evenly
	 * spaced speeds, or one when all speeds are equal.
	 */
	public ArrayList<String> xTitles;
	public ArrayList<String> yTitles;
	public ArrayList<Float> speeds;
	/**
	 * maxSpeed and minSpeed bound both the chart's Y range and its Y labels.
	 */
	public float maxSpeed;
	public float minSpeed;
	public TrackDbHelper trackDbHelper;
	public DecimalFormat decimalFormat;

	public AdView adView;
	/**
	 * Gates adView resume and pause, and whether portrait orientation shows the banner.
	 */
	public boolean showAds;
	public InterstitialHelper interstitialHelper;

	/* (non Javadoc)
	 * @see androidx.appcompat.app.AppCompatActivity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs only for configuration changes the activity handles itself; landscape always hides
		// the banner, portrait shows it only when showAds is true, and the keyboard cases do
		// nothing.
		Log.d("MyTracks", "SpeedChart:onConfigurationChanged---");
		super.onConfigurationChanged(newConfig);
		switch(newConfig.orientation){
			case Configuration.ORIENTATION_LANDSCAPE:   //横向     
				adView.setVisibility(View.GONE);
				break;
			case Configuration.ORIENTATION_PORTRAIT:    //竖向      
				adView.setVisibility(showAds ? View.VISIBLE : View.GONE);
				break;
			default:
		}
		switch(newConfig.hardKeyboardHidden){
			case Configuration.HARDKEYBOARDHIDDEN_NO:  //键盘是否为移出状态      
				break;
			case Configuration.HARDKEYBOARDHIDDEN_YES:  //键盘是否为隐藏状态      
				break;
			default:
				break;
		}
	}

	/* (non Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_speed_chart);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;

		Intent intent = this.getIntent();
		this.routeName = intent.getStringExtra("com.obvarex.android.mytracks.intentExtraName_routeName");
		this.averageSpeed = intent.getFloatExtra("com.obvarex.android.mytracks.intentExtraName_routeSpeed", 0.0f);
		this.timeRange = intent.getLongArrayExtra("com.obvarex.android.mytracks.intentExtraName_routeTime");
		// finish only schedules the activity to close, so the rest of onCreate still runs after
		// this check.
		if(timeRange.length != 2) {
			this.finish();
		}

		this.routeNameView = (TextView) this.findViewById(R.id.route_name_static);
		this.routeNameView.setText(this.routeName);
		this.chartView = (MAChart) this.findViewById(R.id.chart_view);
		// One decimal place with at least one integer digit, e.g. 123.46 is formatted as "123.5".
		this.decimalFormat = new DecimalFormat("##0.0");

		adView = (AdView) this.findViewById(R.id.mainPageAdView);
		// The AdHelper result is overwritten with false on the next line, so the banner stays
		// hidden and its resume and pause calls are skipped.
		showAds = !AdHelper.isAdFree(this);
		showAds = false;
		adView.setVisibility(View.GONE);
		interstitialHelper = null;
		if(AdHelper.shouldShowInterstitial(this)) {
			interstitialHelper = new InterstitialHelper(this, 0.5);
		}
	}

	/* (non Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added; returning true still lets the menu be displayed.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button; navigate up one level.
				Intent intent = d.i.b.b.w(this);
				if (intent == null) {
					throw new IllegalArgumentException("Activity "
							+ this.getClass().getSimpleName()
							+ " does not have a parent activity name specified."
							+ " (Did you forget to add the "
							+ "android.support.PARENT_ACTIVITY" + " <meta-data> " + " element in your manifest?)"
					);
				}
				this.navigateUpTo(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/* (non Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(showAds) adView.resume();
		Log.d("MyTracks", "SpeedChart:onResume---");
		// Hides the banner on resume too, since onConfigurationChanged fires only when the
		// orientation changes while the activity is running.
		int orientation = this.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			adView.setVisibility(View.GONE);
		}

		ArrayList<ChartSeries> chartSeries = new ArrayList<>();
		ChartSeries speedSeries;

		// The lists are recreated on every resume, so returning to the screen does not append
		// duplicate points.
		this.speeds = new ArrayList<>();
		this.xTitles = new ArrayList<>();
		this.yTitles = new ArrayList<>();
		Cursor speedCursor = this.trackDbHelper.querySpeeds(timeRange[0], timeRange[1]);
		// With no rows, only a toast appears; speeds stays empty, so the chart setup below is
		// skipped.
		if(speedCursor.getCount() == 0) {
			AppUtils.showToast(this.getApplicationContext(), R.string.sorry_cannot_find_the_route, Toast.LENGTH_SHORT);
		}
		else {
			this.maxSpeed = 0;
			// Starting at 5000 and 0 lets the first reading replace both bounds.
			this.minSpeed = 5000;
			long unixtime;
			float speed;
			int i = 0;
			// Labels about every tenth point, e.g. 25 rows give step 3 and labels at rows 0, 3,
			// and so on up to 24 (nine labels); fewer than ten rows give step 1 and label every
			// row.
			int step = speedCursor.getCount()/10 + 1;
			while (speedCursor.moveToNext()) {
				// Column 0 is the speed, multiplied by 3.6 (the m/s to km/h factor); column 1 is
				// the time in milliseconds.
				speed = speedCursor.getFloat(0) * 3.6f;
				unixtime = speedCursor.getLong(1);
				this.maxSpeed = (speed > this.maxSpeed) ? speed : this.maxSpeed;
				this.minSpeed = (speed < this.minSpeed) ? speed : this.minSpeed;
				// Truncates to one decimal rather than rounding, e.g. 12.37 becomes 123 and then
				// 12.3.
				this.speeds.add(Float.valueOf(((int)(speed * 10))/10.0f));
				if (i++ % step == 0) {
					// Timestamp.toString has the form "yyyy-mm-dd hh:mm:ss.f", so characters 11 to
					// 16 are "hh:mm".
					this.xTitles.add(new Timestamp(unixtime).toString().substring(11, 16));
				}
			}
			// With equal bounds the spacing would be zero, so a single label is used instead of
			// eleven identical ones.
			if (this.maxSpeed == this.minSpeed) {
				yTitles.add(this.decimalFormat.format(this.maxSpeed));
			} else {
				// Eleven labels spaced a tenth of the range apart, e.g. min 10 and max 30 give
				// step 2 and labels "10.0", "12.0", and so on up to "30.0".
				float pickle = (this.maxSpeed - this.minSpeed) / 10.0f;
				int h = (int) Math.floor(this.minSpeed);
				int b = (int) Math.ceil(this.maxSpeed);
				for(int k = 0; k <= 10; k++){
					this.yTitles.add(this.decimalFormat.format(this.minSpeed + k * pickle));
				}
			}
		}
		// Closed on both branches, before the chart is set up.
		speedCursor.close();
		Log.d("MyTracks", "SpeedChart:getSpeeds finished--");
		// The chart is configured only when at least one speed was read.
		if(this.speeds.size() != 0) {
			speedSeries = new ChartSeries();//图表的一线
			speedSeries.color = Color.BLACK;
			speedSeries.values = this.speeds;//设置线值
			chartSeries.add(speedSeries);//将线加入到集合中
			chartView.setMaxValue(this.maxSpeed);//设置Y轴最大纵值。
			chartView.setMinValue(this.minSpeed);
			chartView.setAverageSpeed(averageSpeed);
			chartView.setBackgroudColor(Color.WHITE);
			chartView.setAxisXColor(Color.BLACK);//X轴颜色
			chartView.setAxisYColor(Color.BLACK);
			chartView.setBorderColor(Color.BLACK);
			chartView.setLongtitudeFontColor(Color.BLACK);
			chartView.setLatitudeFontColor(Color.BLACK);
			chartView.setAxisMarginTop(10.0f);
			chartView.setAxisMarginRight(0);
			chartView.setAxisMarginLeft(60);
			chartView.setAxisMarginBottom(32);
			chartView.setAxisYTitles(this.yTitles);//Y轴参考文字
			chartView.setAxisXTitles(this.xTitles);//X轴参考文字
			chartView.setLongtitudeFontSize(24);
			chartView.setLatitudeFontSize(24);
			chartView.setLatitudeColor(Color.GRAY);
			chartView.setLongitudeColor(Color.GRAY);
			// One slot per value, so every speed is drawn across the X axis.
			chartView.setMaxPointNum(this.speeds.size());//设置数据的个数
			chartView.setDisplayAxisXTitle(true);
			chartView.setDisplayAxisYTitle(true);
			chartView.setDisplayLatitude(true);
			chartView.setDisplayLongitude(true);
			chartView.setLineData(chartSeries);//设置在之前定好了的折线集合
		}
		Log.d("MyTracks", "SpeedChart:draw finished---");
	}

	/* (non Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		// The banner is paused before the superclass pause, mirroring its resume after
		// super.onResume.
		if(showAds) adView.pause();
		super.onPause();
		Log.d("MyTracks", "SpeedChart: onPause()---");
		// isFinishing separates leaving the screen from being covered, so the interstitial appears
		// only on exit.
		if(this.isFinishing() && interstitialHelper != null){
			Log.d("MyTracks", "display Interstitial Ad-----");
			interstitialHelper.show();
		}
	}

	/* (non Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Destroyed whether or not ads were shown, since adView is always looked up in onCreate.
		adView.destroy();
		super.onDestroy();
		Log.d("MyTracks", "SpeedChart:onDestroy---");
	}

	/*
	 * (non Javadoc) 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.d("MyTracks", "SpeedChart:onStart---");
		// A new helper is opened on each start and closed in onStop, which keeps the database open
		// for every onResume query.
		this.trackDbHelper = new TrackDbHelper(this.getApplicationContext());
		this.trackDbHelper.open();
	}

	/*
	 * (non Javadoc) 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.d("MyTracks", "SpeedChart:onStop---");
		if(this.trackDbHelper!=null) this.trackDbHelper.close();
	}
}
