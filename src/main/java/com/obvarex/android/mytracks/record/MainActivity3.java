/*
 * Runs the main map screen that records a route. It restores an idle, recording or paused state
 * from stored times, and drives the GPL service through one intent whose interval extra depends on
 * that state and on whether the screen is in front. onCreate binds views and listeners and asks
 * mapFragment for the map. The map arrives in a(b_2), which applies stored map settings, builds
 * routeRecorder and reloads markers from routeDb. Other screens are opened with request codes 101,
 * 105, 106, 107 and 108, and onActivityResult saves or discards routes, edits markers, starts
 * directions lookups and pins photo thumbnails. Route timing lives in shared fields:
 * routeBeginTime, pauseFromTime and pauseDuration are also written through AppUtils when they
 * change, and uiHandler message 11 paces the stats refresh while recording.
 */
package com.obvarex.android.mytracks.record;

import a.b.j.a.A;
import a.b.j.a.n;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import c.d.b.a.a.d_2;
import c.d.b.a.k.c_2;
import c.d.b.a.k.e_2;
import c.d.b.a.k.g_2;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.AllAppsActivity;
import com.obvarex.android.mytracks.AppHelper;
import com.obvarex.android.mytracks.AppUtils;
import com.obvarex.android.mytracks.BannerAdListener;
import com.obvarex.android.mytracks.ErrorDialogFragment;
import com.obvarex.android.mytracks.FeedbackActivity2;
import com.obvarex.android.mytracks.GPL;
import com.obvarex.android.mytracks.HelpActivity;
import com.obvarex.android.mytracks.LongPressRouteListActivity;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RoutePlanningActivity;
import com.obvarex.android.mytracks.RouteRecorder;
import com.obvarex.android.mytracks.SendLocationActivity;
import com.obvarex.android.mytracks.SettingsActivity3;
import com.obvarex.android.mytracks.SpeedAltitudeChartActivity;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.MarkerBean;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registered as the click listener for the bar buttons and panel labels, and as the checked-change
 * listener for three check boxes. As e_2 it is handed to mapFragment.a, and its a(b_2) override
 * receives the map. On the c_2 side it keeps one listener in lastListener through a(c_2.a_2) and
 * drops it in deactivate.
 */
public class MainActivity3 extends AppCompatActivity implements View.OnClickListener, c_2,
	CompoundButton.OnCheckedChangeListener, e_2 {
	/**
	 * Shared by the whole screen. Message 11 is posted when recording starts or resumes, and
	 * removed on pause, in resetRoute and in onPause; updateStats reposts it for the next second.
	 * Message 12 is sent 400 ms after a clear-map tap, and message 14 one second after the map is
	 * ready when an action is pending.
	 */
	public final Handler uiHandler = new MainHandler(this);
	public TrackDatabase routeDb;
	public Context context;
	public boolean firstResume;
	public long lastPositionTime;
	/**
	 * Two reusable Location objects: index 0 is filled from the plain stored position and index 1
	 * from the _AO pair. onResume rewrites both from stored values, locations[1] is handed to
	 * route planning, and applyRotation checks for a bearing on locations[0].
	 */
	public Location[] locations;
	public FrameLayout mapLayout;
	public Resources resources;
	/**
	 * Zeroed in onStart; incrementResumeCount returns the value held before adding one.
	 */
	public int resumeCount;
	public boolean latitudeLongitudeAllowed = false;

	public ContentResolver contentResolver;
	public final String externalStoragePath = 
			Environment.getExternalStorageDirectory().toString();
	/**
	 * True below Android M, or once fine location is granted. It gates startService in onResume
	 * and in the recording branch of onPause, and it gates turning on the map's location layer.
	 */
	public boolean locationPermissionGranted;
	public a.b.j.b.e_2 compatManager;
	public NotificationManager notificationManager;
	public AppHelper appHelper;
	public c.d.b.a.e.a.e_2 googleApiClient;

	// --------------Advertisement-----------
	public AdView adView;
	public boolean showAds;
	public int adHeight = 0;

	public int screenWidth;
	public int screenHeight;
	public int minScreenSide;
	public int dpMargin;
	public float density;

	//-------------Location service--------
	public LocationManager locationManager;
	public String foregroundIntervalPref;
	public String backgroundIntervalPref;
	/**
	 * Parsed in onResume from the foreground and background preference strings; a value that fails
	 * to parse leaves 1 or 10.
	 */
	public int locationIntervalForeground;
	public int locationIntervalBackground;
	/**
	 * One intent is reused for every startService call. Its interval extra is overwritten before
	 * some of those calls, so whatever putExtra ran last decides what the service receives.
	 */
	public Intent locationServiceIntent;
	public Intent shareIntent;
	public Intent settingsIntent;
	public Intent feedbackIntent;
	public Intent helpIntent;
	public Intent sendLocationIntent;
	public Intent saveRouteIntent;
	public Intent routeListIntent;
	public Intent routePlanningIntent;
	/**
	 * Recreated and registered through compatManager in every onResume and unregistered in
	 * onPause, so position broadcasts reach this screen only while it is resumed.
	 */
	public BroadcastReceiver positionReceiver;

	//--------- Formatting --------------
	public DecimalFormat oneDecimalFormat;
	public DecimalFormat integerFormat;
	public DecimalFormat twoDecimalFormat;
	public DecimalFormat coordinateFormat;
	public String timeFormatPrefix;

	//---------- Route --------------
	public long routeBeginTime = 0L;	//0: not started
	/**
	 * -1 until insertRoute returns an id. The id is stored under ROUTE_ID so a route survives an
	 * activity restart, and saving checks routeId >= 0 before updating the database.
	 */
	public long routeId = -1L;
	public long pauseFromTime = 0L; //0: not paused
	/**
	 * Both values are in milliseconds. routeDuration is wall time since routeBeginTime minus
	 * pauseDuration, and pauseDuration grows only in resumeFromPause.
	 */
	public long routeDuration = 0L;
	public long pauseDuration = 0L;
	/**
	 * Metres: updateStats shows values under 1000 as m and divides by 1000 for km.
	 */
	public float routeDistance = 0.0F;
	/**
	 * km/h, computed as routeDistance * 3600 / elapsed milliseconds; for example 5000 m over 1 800
	 * 000 ms gives 10.
	 */
	public float averageSpeed = 0.0F;
	public float maxSpeed = 0.0F;
	public float speedSample = 0.0F;
	public float altitudeSample = 0.0F;
	public float bearing = 0.0F;
	public int routeLineColor;
	public int routeLineWidth = 8;
	/**
	 * Derived in onCreate from stored times, changed by the start button, and set back to 0 by
	 * resetRoute; updateLayout and updateStats branch on it.
	 */
	public int routeState;
	/**
	 * Whole metres read in onStart; other classes read it through getAltitudeCalibration.
	 */
	public int altitudeCalibration = 0;

	//-----------Map----------
	public RouteRecorder routeRecorder;
	public c.d.b.a.k.b_2 map = null;
	public g_2 mapSettings;
	public OverlayManager mapUiSettings = null;
	public View overlayView;
	public SupportMapFragment mapFragment;
	public RoutesFragment routeFragment;
	public MarkersFragment markerFragment;
	public c_2.a_2 lastListener;
	/**
	 * Selects which stored position pair is used: index 0 when true and index 1 otherwise. The
	 * choice applies in photo placement, setCameraZoom and moveToCurrentPosition.
	 */
	public boolean isSatellite = false;
	public boolean isTraffic = false;
	public boolean isSettingPanelShown = false;
	public boolean isAlwaysCenter = false;
	public boolean showZoomButton = false;
	public boolean isRotateByBearing = true;
	/**
	 * True while routeWidgetHelper is shown; setPositionTracking calls hide only when this is
	 * already true.
	 */
	public boolean isPositionTracking = false;
	public boolean isBottomPanelShown = false;
	
	//------------- Directions ------------
	public String navigationMode;
	public LatLng routeEnd;
	/**
	 * routePolyline is the directions path and routeOverlay the straight line from its first point
	 * to its last; clearRouteOverlays removes both and sets them to null.
	 */
	public c.d.b.a.k.b.c_2 routePolyline;
	public c.d.b.a.k.b.c_2 routeOverlay = null;
	
	//--------- Photo -------------
	public String photoPath;
	/**
	 * Created when the first photo thumbnail is pinned, and emptied by clearPhotoMarkers after a
	 * route is saved or discarded.
	 */
	public List<c.d.b.a.k.b.b_2> photoMarkers;
	
	//------------New Marker------------
	public boolean markerMode = false;
	public c.d.b.a.k.b.b_2 newMarker;
	public c.d.b.a.k.b.b_2 currentMarker;
	/**
	 * Two-way index between map markers and their database ids, rebuilt when the map is ready;
	 * markerToId also receives newly saved markers. Renaming and deleting look up ids in
	 * markerToId, so a marker absent from it is neither renamed nor deleted in the database.
	 */
	public HashMap<c.d.b.a.k.b.b_2, Long> markerToId;
	public HashMap<Long, c.d.b.a.k.b.b_2> idToMarker;
	
	//----------- Views ----------------
	public TabLayout tabLayout;
	public Display display;
	public ImageView markerButton;
	public ImageView routeStartButton;
	public ImageView routePauseButton;
	public ImageView routeExitButton;
	public ImageView routeHelpButton;
	public ImageView routeListButton;
	public ImageView positionButton;
	public ImageView settingButton;
	public ScrollView scrollView;
	public TextView clearMapLabel;
	public TextView settingLabel;
	public TextView helpLabel;
	public TextView feedbackLabel;
	public TextView sendLocationLabel;
	public TextView downloadLabel;
	public TextView routePlanningLabel;
	public TextView takePhotoLabel;
	public TextView zoomButtonView;
	public RouteWidgetHelper routeWidgetHelper;
	
	public TableLayout routeTable;
	public TextView timeLabel;
	public TextView paceLabel;
	public TextView durationView;
	public TextView distanceView;
	public TextView altitudeView;
	public TextView unitView;
	public TextView speedView;
	public TextView hintView;
	public TextView statusView;
	public TextView speedLabel;
	public TextView distanceLabel;
	public TextView routeInfoView;
	public LinearLayout bottomPanel;
	public RelativeLayout bottomBar;

	public CheckBox compassCheckBox;
	public CheckBox alwaysCenterCheckBox;
	public CheckBox voiceCheckBox;
	public RadioGroup mapTypeGroup;
	public CheckBox trafficCheckBox;
	public CheckBox nightModeCheckBox;
	/**
	 * Colors for the zoom toggle label: highlight background with active text when on, no
	 * background with normal text when off.
	 */
	public int colorNormal;
	public int colorActive;
	public int highlightColor;
	
	//------------map style-------------
	public boolean isNightMode = false;
	public MapStyleOptions mapStyle;
	
	//----------other stats---------
	public String distanceUnit;
	public String speedUnit;
	/**
	 * Multipliers from kilometres and metres, set by updateUnits: 1 and 1 for metric, 0.621371 and
	 * 3.28084 for miles, 0.5399568 and 3.28084 for nautical miles.
	 */
	public float distanceFactor;
	public float altitudeFactor;
	public String distanceUnitLabel;
	public String speedUnitLabel;
	/**
	 * Read in onStart. The log labels it km/h, and it defaults to 80 when neither a float nor a
	 * valid string is stored.
	 */
	public float maxSpeedThreshold;
	public boolean useYardsAndMiles;

	/**
	 * scrollWidth is the measured width of the setting panel and serves as its slide-in start
	 * offset. contentHeight and contentWidth are set from outside through setContentHeight and
	 * setContentWidth.
	 */
	public int scrollWidth;
	public int contentHeight;
	public int contentWidth;
	/**
	 * The two stored positions, index 0 plain and index 1 _AO, read as floats in onResume. A pair
	 * within 1e-06 of zero counts as no position.
	 */
	public double[] latitudes;
	public double[] longitudes;

	//-----------Orientation change--------
	public boolean layoutPending;
	
	//-----------Firebase------------
	public FirebaseAnalytics mFirebaseAnalytics;

	public MainActivity3() {
		Color.argb(200, 220, 20, 20);
		Color.argb(140, 20, 20, 240);
	}
	
	/**
	 * Checks that the maps class loads, sets the layout and window flags, requests location
	 * permission, and builds the intents and number formats. It then restores the route from
	 * stored values, binds views and listeners, sizes the bottom bar and its buttons, decides on
	 * ads, and finally asks mapFragment for the map. routeDb is opened here and closed in
	 * onDestroy, so every later method expects it to be open.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.d("MyTracks", "Main:onCreate---");
		context = this;

		// When the class cannot be loaded, finish is called, but that does not return from
		// onCreate, so the setup below still runs.
		try {
			Class.forName("com.google.android.gms.maps.SupportMapFragment");
			Log.d("MyTracks", "Main:Class MapFragment installed---");
		} catch (Exception e) {
			Log.e("MyTracks", "No Google Map! program will exit.");
			c.d.b.a.e.d.a.b_2.a(context, R.string.no_map, 0);
			finish();
		}

		setContentView(R.layout.activity_main);
		Log.d("MyTracks", "Main:ContentView set---");
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// From API 21 the layout extends under a transparent status bar; updateLayout later
		// subtracts the status bar height from screenHeight.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(getResources().getColor(R.color.colorTransparent));
		}

		locationPermissionGranted = false;
		// Request code 22 is matched in onRequestPermissionsResult, which also answers the request
		// made in the map callback. Below Android M the permission is granted at install, so the
		// flag is set at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 22);
		} else {
			locationPermissionGranted = true;
		}

		resources = getResources();
		contentResolver = getContentResolver();
		density = resources.getDisplayMetrics().density;
		display = getWindowManager().getDefaultDisplay();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		compatManager = a.b.j.b.e_2.a(this);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		appHelper = new AppHelper(this);

		AppUtils.initDefaultSettings(context);

		locationServiceIntent = new Intent(context, GPL.class);
		settingsIntent = new Intent(context, SettingsActivity3.class);
		feedbackIntent = new Intent(context, FeedbackActivity2.class);
		sendLocationIntent = new Intent(context, SendLocationActivity.class);
		helpIntent = new Intent(context, HelpActivity.class);
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		saveRouteIntent = new Intent(context, SaveRouteInfoActivity.class);
		new Intent(context, SpeedAltitudeChartActivity.class);
		routeListIntent = new Intent(context, LongPressRouteListActivity.class);
		routePlanningIntent = new Intent(context, RoutePlanningActivity.class);

		// A nonzero result is logged as services not available. The dialog returned by a is then
		// shown through ErrorDialogFragment, or the activity finishes when there is none. Request
		// code 11 comes back in onActivityResult, which asks for a restart and finishes.
		c.d.b.a.e.c_2 apiAvailability = c.d.b.a.e.c_2.d;
		int ret = apiAvailability.c(this);
		if (ret != 0) {
			Log.d("MyTracks", "Main:GooglePlayServices is NOT Available---X---");
			Dialog errorDialog = apiAvailability.a((Activity) this, ret, 11,
					(DialogInterface.OnCancelListener) null);
			if (errorDialog != null) {
				Log.d("MyTracks", "Main:errorDialog ----------");
				ErrorDialogFragment errorFragment = new ErrorDialogFragment();
				errorFragment.dialog = errorDialog;
				n fragmentManager = m();
				errorFragment.fa = false;
				errorFragment.ga = true;
				A transaction = fragmentManager.a();
				((a.b.j.a.c_2) transaction).a(0, errorFragment, "MyTracks", 1);
				transaction.a();
			} else {
				Log.d("MyTracks", "Main:errorDialog = null, app will finish------");
				finish();
			}
		} else {
			Log.d("MyTracks", "Main:GooglePlayServices is Available---");
		}
		// 10 dp in pixels, used in the bottom panel's top margin in landscape.
		dpMargin = (int) AppUtils.dpToPx(density, 10);

		//---------- Formatting setup --------
		integerFormat = new DecimalFormat("##0");
		// Number formats shared by the stats and directions texts: whole numbers, one and two
		// decimals, and five decimals for coordinates.
		oneDecimalFormat = new DecimalFormat("##0.0");
		twoDecimalFormat = new DecimalFormat("##0.00");
		coordinateFormat = new DecimalFormat("##0.00000");
		timeFormatPrefix = getString(R.string.MMdd);

		resources.getColor(2131099763);
		resources.getColor(2131099766);
		resources.getColor(2131099764);
		resources.getColor(2131099767);
		colorNormal = resources.getColor(R.color.colorNormal);
		colorActive = resources.getColor(R.color.colorActive);
		highlightColor = resources.getColor(R.color.colorHighlight);

		// Restores the route in progress from stored values. A stored pause start takes precedence
		// over a begin time, so a route paused before a restart comes back paused.
		routeId = AppUtils.getLong(this, "ROUTE_ID", -1L);
		routeBeginTime = AppUtils.getLong(this, "ROUTE_BEGIN_TIME", 0L);
		pauseFromTime = AppUtils.getLong(this, "PAUSE_FROM_TIME", 0L);
		pauseDuration = AppUtils.getLong(this, "PAUSE_DURATION", 0L);
		routeDistance = AppUtils.getFloat(this, "ROUTE_DISTANCE", 0.0F);
		maxSpeed = AppUtils.getFloat(this, "MAX_SPEED", 0.0F);

		// 0: idle, 1: recording, 2: paused
		if (pauseFromTime > 0L) {
			routeState = 2;
		} else if (routeBeginTime > 0L) {
			routeState = 1;
		} else {
			routeState = 0;
		}

		latitudeLongitudeAllowed = AppUtils.getPrefBoolean(this, "pref_latitude_longitude_allowed", false);
		
		// Two slots each, matching the two stored position pairs. The Location objects are created
		// once, and onResume changes only their time and coordinates.
		latitudes = new double[2];
		longitudes = new double[2]; 
		locations = new Location[2];
		locations[0] = new Location("GPlayLocationService");
		locations[1] = new Location("GPlayLocationService");

		firstResume = true;

		Log.d("MyTracks", "Main:GP.getPref and init parameters---");

		// minScreenSide is computed here and again after the metrics below are read. It becomes
		// the width of the bottom bar, so the bar fits the shorter side in either orientation.
		updateScreenSize();
		minScreenSide = (screenWidth >= screenHeight) ? screenHeight : screenWidth;
		
		mapLayout = findViewById(R.id.layout_map);

		routeExitButton = findViewById(R.id.iv_route_exit);
		routeExitButton.setOnClickListener(this);
		routeHelpButton = findViewById(R.id.iv_route_help);
		routeHelpButton.setOnClickListener(this);

		routeTable = findViewById(R.id.route_table);
		routeWidgetHelper = new RouteWidgetHelper(context, routeTable, display);
		timeLabel = findViewById(R.id.tv_time);
		paceLabel = findViewById(R.id.tv_pace);
		
		durationView = findViewById(R.id.tv_duration);
		distanceView = findViewById(R.id.tv_distance);
		unitView = findViewById(R.id.tv_unit);
		altitudeView = findViewById(R.id.tv_altitude);
		speedView = findViewById(R.id.tv_speed);

		statusView = findViewById(R.id.tv_status);
		speedLabel = findViewById(R.id.tv_speed_label);
		distanceLabel = findViewById(R.id.tv_distance_label);
		
		hintView = findViewById(R.id.tv_hint);

		routeInfoView = findViewById(R.id.tv_direction_info);
		
		bottomPanel = findViewById(R.id.layout_bottom_panel);
		scrollView = findViewById(R.id.scroll_view);
		clearMapLabel = findViewById(R.id.tv_clear_map);
		
		settingLabel = findViewById(R.id.tv_setting);
		helpLabel = findViewById(R.id.tv_help);
		feedbackLabel = findViewById(R.id.tv_feedback);
		sendLocationLabel = findViewById(R.id.tv_send_location);
		downloadLabel = findViewById(R.id.tv_download);
		routePlanningLabel = findViewById(R.id.tv_routPlanning);
		zoomButtonView = findViewById(R.id.tvShowZoomButton);
		takePhotoLabel = findViewById(R.id.tvTakePhoto);
		compassCheckBox = findViewById(R.id.cbRotateByBearing);
		alwaysCenterCheckBox = findViewById(R.id.cbPositionTracking);
		voiceCheckBox = findViewById(R.id.cbVoiceChecked);
		mapTypeGroup = findViewById(R.id.rgMapType);
		mapTypeGroup.setOnCheckedChangeListener(new MapTypeChangeListener(this));
		trafficCheckBox = findViewById(R.id.cbTrafficChecked);
		trafficCheckBox.setOnCheckedChangeListener(new TrafficCheckListener(this));
		nightModeCheckBox = findViewById(R.id.cbNightMode);
		nightModeCheckBox.setOnCheckedChangeListener(new NightModeCheckListener(this));
		clearMapLabel.setOnClickListener(this);
		settingLabel.setOnClickListener(this);
		helpLabel.setOnClickListener(this);
		feedbackLabel.setOnClickListener(this);
		sendLocationLabel.setOnClickListener(this);
		downloadLabel.setOnClickListener(this);
		routePlanningLabel.setOnClickListener(this);
		zoomButtonView.setOnClickListener(this);
		takePhotoLabel.setOnClickListener(this);
		compassCheckBox.setOnCheckedChangeListener(this);
		alwaysCenterCheckBox.setOnCheckedChangeListener(this);
		voiceCheckBox.setOnCheckedChangeListener(this);
		overlayView = findViewById(R.id.overlay_view);
		overlayView.setOnClickListener(new OverlayClickListener(this));

		// routeTable and bottomPanel each get a DragGestureListener built with the view it serves,
		// while the setting panel gets its own gesture listener.
		GestureDetector routeTableGestureDetector = new GestureDetector(context,
				new DragGestureListener(this, routeTable));
		routeTable.setOnTouchListener(new RouteTableTouchListener(this, routeTableGestureDetector));
		
		routeTable.setOnClickListener(new RouteTableClickListener(this));

		GestureDetector scrollViewGestureDetector = new GestureDetector(context,
				new SettingPanelGestureListener(this));
		scrollView.setOnTouchListener(new SettingPanelTouchListener(this, scrollViewGestureDetector));

		GestureDetector bottomPanelGestureDetector = new GestureDetector(context,
				new DragGestureListener(this, bottomPanel));
		bottomPanel
				.setOnTouchListener(new BottomPanelTouchListener(this, bottomPanelGestureDetector));
		bottomPanel.setOnClickListener(new BottomPanelClickListener(this));

		bottomBar = findViewById(R.id.relative_layout_bottom_bar);
		markerButton = findViewById(R.id.iv_marker);
		markerButton.setOnClickListener(this);
		routeStartButton = findViewById(R.id.iv_route_start);
		routeStartButton.setOnClickListener(this);
		routePauseButton = findViewById(R.id.iv_route_pause);
		routePauseButton.setOnClickListener(this);
		routeListButton = findViewById(R.id.iv_route_list);
		routeListButton.setOnClickListener(this);
		positionButton = findViewById(R.id.iv_position);
		positionButton.setOnClickListener(this);
		settingButton = findViewById(R.id.iv_setting);
		settingButton.setOnClickListener(this);

		// screenWidth and screenHeight are reread right before updateLayout, which subtracts the
		// status bar and ad heights from screenHeight. Running updateLayout twice without a fresh
		// read would subtract them twice.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		minScreenSide = (screenWidth >= screenHeight) ? screenHeight : screenWidth;
		FrameLayout.LayoutParams bottomBarLayoutParams = new FrameLayout.LayoutParams(
				minScreenSide, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		bottomBar.setLayoutParams(bottomBarLayoutParams);
		
		adView = findViewById(R.id.adView);

		// Ads show on about 70 percent of launches, and only when AppUtils.shouldShowAds allows it
		// and the screen is in portrait; onConfigurationChanged draws again on rotation.
		showAds = AppUtils.shouldShowAds(this)
				&& (Math.random() < 0.7f)
				&& resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (showAds) {
			Log.d("MyTracks", "Main:AdViews Yes---");
			adView.setVisibility(View.VISIBLE);
			adView.setAdListener(new BannerAdListener(this));
			adView.a(new d_2.a_2().a());
		} else {
			Log.d("MyTracks", "Main:AdViews No---");
			adView.setVisibility(View.GONE);
		}
		Log.d("MyTracks", "Main:get Views---");

		updateLayout();
		
		// find distance between the buttons
		int temp1 = (int) AppUtils.dpToPx(density, 56);
		// Six 56 dp slots plus 4 px of slack leave (minScreenSide - 6 * size - 4) / 4 between
		// buttons. At density 2 and a 1080 px side, size is 112 and the gap is (1080 - 672 - 4) /
		// 4 = 101.
		int temp2 = (minScreenSide - temp1 * 6 - 4) / 4; 
		Log.d("MyTracks", "＝＝＝screenWidth=" + screenWidth + ",actionSize=" + temp1
				+ ",distance=" + temp2);
		
		// positionButton sits one gap to the right of the setting button, and markerButton one gap
		// to the left of the list button.
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(temp1, temp1);
		lp3.addRule(RelativeLayout.RIGHT_OF, R.id.iv_setting);
		lp3.setMargins(temp2, 0, 0, 0); 
		positionButton.setLayoutParams(lp3);
		positionButton.requestLayout();
		lp3 = new RelativeLayout.LayoutParams(temp1, temp1);
		lp3.addRule(RelativeLayout.LEFT_OF, R.id.iv_route_list);
		lp3.setMargins(0, 0, temp2, 0); 
		markerButton.setLayoutParams(lp3);
		markerButton.requestLayout();
		
		// layoutPending starts false and a pre-draw listener is added to mapLayout;
		// onConfigurationChanged repeats both after each rotation.
		layoutPending = false;
		mapLayout.getViewTreeObserver().addOnPreDrawListener(
				new MapLayoutPreDrawListener(this));
		// The map callback reads markers and track points from routeDb, so the database is opened
		// before mapFragment.a is called.
		routeDb = new TrackDatabase(this);
		routeDb.open();
		mapFragment = (SupportMapFragment) m().a(R.id.map_fragment);
		mapFragment.a((e_2) this);

		// If the night style resource is not found, mapStyle stays null and applyNightMode skips
		// the style.
		try {
			// Customise the styling of the base map using a JSON object defined
			// in a raw resource file.
			mapStyle = MapStyleOptions.a(context, R.raw.my_map_style_night);
		} catch (Resources.NotFoundException e) {
			Log.e("MyTracks", "Can't find map style. Error: ", e);
		}
	}
	
	/**
	 * Stops the stats tick and unregisters positionReceiver, then restarts the GPL service with an
	 * interval chosen by state. While recording and not paused it uses the background interval;
	 * otherwise it passes -1, which the log calls closing.
	 */
	@Override
	public void onPause() {
		// foregroundState is set to -100 here and back to 30 in onResume and onActivityResult.
		MyApplication.foregroundState = -100;
		if (showAds) {
			adView.b();
		}
		if (googleApiClient != null) {
			googleApiClient.d();
		}
		super.onPause();
		Log.d("MyTracks", "Main:onPause---");

		uiHandler.removeMessages(11);

		compatManager.a(positionReceiver);

		if (routeBeginTime > 0L && pauseFromTime == 0L) {
			// A route is being recorded: keep the location service running in the background.
			Log.d("MyTracks", "Main:onPause, GP.LOCATION_INTERVAL_BACKGROUND");
			locationServiceIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval",
					locationIntervalBackground);
			// Without permission, a recording route skips startService, while the -1 branch below
			// starts the service either way.
			if (!locationPermissionGranted) {
				return;
			}
		} else {
			Log.d("MyTracks", "Main:onPause, GP.LOCATION_INTERVAL_CLOSE");
			locationServiceIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", -1);
		}
		startService(locationServiceIntent);
	}

	/**
	 * Reloads preferences and the stored positions, restarts the stats tick when recording, and
	 * registers positionReceiver. It then starts GPL with the foreground interval when permission
	 * was granted.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MyApplication.foregroundState = 30;
		if (showAds) {
			adView.c();
		}
		Log.d("MyTracks", "Main3:onResume, mapLayoutHeight:" + mapLayout.getMeasuredHeight());

		String voiceFrequency = AppUtils.getPrefString(this, "pref_voice_frequency", "0");
		// "0" means voice prompts are off
		voiceCheckBox.setChecked(!voiceFrequency.equals("0"));

		// Positions are stored as floats, so they come back with float precision. The long read on
		// the last line becomes lastPositionTime, and 0 means no position is known.
		SharedPreferences curPositionStore =
				getSharedPreferences("com.obvarex.android.mytracks.prefs", 0);
		latitudes[0] = curPositionStore.getFloat("CURRENT_POSITION_LATITUDE", 0f);
		longitudes[0] = curPositionStore.getFloat("CURRENT_POSITION_LONGITUDE", 0f);
		latitudes[1] = curPositionStore.getFloat("CURRENT_POSITION_LATITUDE_AO", 0f);
		longitudes[1] = curPositionStore.getFloat("CURRENT_POSITION_LONGITUDE_AO", 0f);
		lastPositionTime = curPositionStore.getLong("ROUTE_REVIEW_DAYS", 0L);

		locations[0].setTime(lastPositionTime);
		locations[0].setLatitude(latitudes[0]);
		locations[0].setLongitude(longitudes[0]);
		locations[1].setTime(lastPositionTime);
		locations[1].setLatitude(latitudes[1]);
		locations[1].setLongitude(longitudes[1]);

		routeLineColor = AppUtils.routeLineColor;
		AppUtils.getInt(context, "pref_route_line_color", AppUtils.defaultRouteLineColor);

		// A setting panel left open before pausing is slid out on return.
		if (isSettingPanelShown) {
			slideOutView(scrollView);
		}

		// Only a recording route restarts the tick; a paused route does not.
		if (routeState == 1) {
			uiHandler.sendEmptyMessage(11);
		}
		
		// Register a receiver to get current position information from Service when in view.
		positionReceiver = new PositionReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvarex.android.mytracks.positionDisplay");
		compatManager.a(positionReceiver, filter);

		// The fallbacks 1 and 10 apply only when a stored string fails to parse; when no
		// preference is stored, the defaults "1" and "3" are parsed.
		foregroundIntervalPref = AppUtils.getPrefString(this, "pref_location_interval_foreground", "1");
		backgroundIntervalPref = AppUtils.getPrefString(this, "pref_location_interval_background", "3");
		locationIntervalForeground = 1;
		locationIntervalBackground = 10;
		try {
			locationIntervalForeground = Integer.valueOf(foregroundIntervalPref);
		} catch (NumberFormatException e) {
		}
		try {
			locationIntervalBackground = Integer.valueOf(backgroundIntervalPref);
		} catch (NumberFormatException e) {
		}

		// The foreground interval replaces whatever onPause last put in the shared intent.
		locationServiceIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval",
				locationIntervalForeground);

		if (locationPermissionGranted) {
			Log.d("MyTracks", "Main3: onResume,LocationPermissionGranted, start location service----");
			startService(locationServiceIntent);
		} else {
			Log.d("MyTracks", "Main3: onResume,No LocationPermission, No location service----");
		}

		// Coordinate labels are shown only when latitude and longitude display is allowed; the
		// same flag adds coordinates to marker snippets.
		latitudeLongitudeAllowed = AppUtils.getPrefBoolean(this, "pref_latitude_longitude_allowed", false);
		findViewById(R.id.tv_latitude_label).setVisibility(latitudeLongitudeAllowed ?
				View.VISIBLE : View.GONE);
		findViewById(R.id.tv_longitude_label).setVisibility(latitudeLongitudeAllowed ?
				View.VISIBLE : View.GONE);
		// map is null until the map callback runs, and it is passed as is.
		AppUtils.applyMapSettings(this, map);
		logEvent("resume_main_activity3");
	}
	
	/**
	 * Warns when the GPS provider is off, then reloads units, line width, altitude calibration and
	 * speed threshold. Once the map exists, it also recenters and redraws the recorded track.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.d("MyTracks", "Main3:onStart---");
		// isProviderEnabled can throw; any exception counts as no GPS and brings up the dialog.
		boolean gpsProviderExisted = false;
		try {
			gpsProviderExisted = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		if (!gpsProviderExisted) {
			AlertDialog myDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(MainActivity3.this, 
							R.style.AlertDialogCustom))
					.setTitle(R.string.alert)
					.setMessage(R.string.no_gps_warning)
					.setPositiveButton(R.string.open_gps,
							new GpsDialogOpenListener(this))
					.setNegativeButton(R.string.cancel, 
							new GpsDialogCancelListener(this))
					.create();
			myDialog.show();
		}

		resumeCount = 0;
		updateUnits();
		
		//------------Route Line Width--------
		String routeLineWidthPref = AppUtils.getPrefString(this, "pref_route_line_width", "18");
		// A non-numeric width keeps the current value; the preference default is "18", while the
		// field starts at 8.
		try {
			routeLineWidth = Integer.valueOf(routeLineWidthPref);
			Log.d("MyTracks", "RouteLineWidth:" + routeLineWidth);
		} catch (NumberFormatException e1) {
		}

		// -99999 signals that no float is stored. In that case the value is read as a string with
		// default "0", and a string that fails to parse leaves -99999.
		altitudeCalibration = (int) AppUtils.getFloat(this, "pref_altitude_calibration", -99999f);
		if (altitudeCalibration < -99990) {
			String altitudeCalibrationPref = AppUtils.getPrefString(this, "pref_altitude_calibration", "0");
			try {
				altitudeCalibration = Integer.valueOf(altitudeCalibrationPref);
			} catch (NumberFormatException e1) {
			}
		}
		Log.d("MyTracks", "AltitudeCalibration:" + altitudeCalibration + " meter");

		// A negative float means none is stored, so the string form is parsed with default "80"; a
		// string that fails to parse leaves -1.
		maxSpeedThreshold = AppUtils.getFloat(this, "pref_max_speed_threshold", -1f);
		if (maxSpeedThreshold < 0) {
			String maxSpeedThresholdPref = AppUtils.getPrefString(this, "pref_max_speed_threshold", "80");
			try {
				maxSpeedThreshold = Float.valueOf(maxSpeedThresholdPref);
			} catch (NumberFormatException e1) {
			}
		}
		Log.d("MyTracks", "MaxSpeedThreshold:" + maxSpeedThreshold + " km/h");

		// Skipped before the map is ready, because the map callback does its own recentering and
		// drawing. firstResume is set true in onCreate and again here, so with a known position
		// every start recenters at zoom 15.
		if (map != null) {
			if (lastPositionTime != 0L) {
				if (firstResume) {
					moveToCurrentPosition(15.0f);
				} else {
					firstResume = true;
				}
			}
			
			// A route in progress is redrawn from the database; otherwise only the recorder's line
			// width is set, two more than routeLineWidth.
			if (routeBeginTime > 0L) {
				updateRouteOnMap();
			} else {
				routeRecorder.setLineWidth(routeLineWidth + 2);
			}
		}
	}
	
	/**
	 * Dispatches on request code: 11 after the services error dialog, 1001 for googleApiClient
	 * resolution, 101 from the save-route screen, 105 and 106 from marker editing, 107 from route
	 * planning, and 108 from the camera.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MyTracks", "Main3:onActivityResult---");
		MyApplication.foregroundState = 30;
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11) {
			c.d.b.a.e.d.a.b_2.a(context, "Please restart the application.", 1);
			finish();
		} else if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d("MyTracks", "REQUEST_CODE_RESOLUTION ok---");
				// Calls googleApiClient.c only when the client exists and neither i nor h returns
				// true.
				if (googleApiClient != null 
						&& !googleApiClient.i() 
						&& !googleApiClient.h()) {
					googleApiClient.c();
				}
			} else {
				Log.d("MyTracks", "REQUEST_CODE_RESOLUTION not ok:" + resultCode);
			}
		} else if (requestCode == 101) {
			// -2 discards: the route row, the drawn track and the photo pins are removed, the
			// stored route values are reset, and GPL is started with the intent as last set.
			if (resultCode == -2) {
				Log.d("MyTracks", "main3:route discarded.");
				// discard this route input
				routeDb.deleteRoute(routeId);
				routeRecorder.clearRoute();
				clearPhotoMarkers();
				resetRoute();
				startService(locationServiceIntent);
				clearRouteOverlays();
			} else if (resultCode == 1) {
				// 1 saves, using the name, description and types from the extras. An empty name
				// becomes the route string plus the formatted begin time.
				Bundle extras = data.getExtras();
				String routeName = 
						extras.getString("com.obvarex.android.mytracks.intentExtraName_routeName");
				String routeDesc = 
						extras.getString("com.obvarex.android.mytracks.intentExtraName_routeDesc");
				int routeType1 = 
						extras.getInt("com.obvarex.android.mytracks.intentExtraName_routeType1");
				String routeType2 = 
						extras.getString("com.obvarex.android.mytracks.intentExtraName_routeType2");
				extras.getBoolean("com.obvarex.android.mytracks.intentExtraName_shareChecked");
				
				if ("".equals(routeName)) {
					routeName = 
							getString(R.string.route) + " " + 
							AppUtils.formatTime(routeBeginTime, 16, false, timeFormatPrefix);
				}
				logEvent("SaveARoute");
				
				Log.d("MyTracks", "main:route will be saved! name:" + routeName);
				// resumeFromPause must come first: for a paused route it closes the pause, so
				// pauseDuration includes that pause before the duration is computed.
				resumeFromPause(); //to update pauseDuration
				// For example, with 3 600 000 ms since the begin time and 600 000 paused, the
				// duration is 3 000 000 ms, and 5000 m then averages 6 km/h.
				routeDuration = System.currentTimeMillis() - routeBeginTime - pauseDuration;
				if (routeDuration > 0L) {
					averageSpeed = routeDistance * 3600.0F / routeDuration;
				}
				long routeBeginTime_temp = routeBeginTime;
				if (routeId >= 0L) {
					String trackInfo = "";
					// A route with no track points since its begin time is deleted instead of
					// saved.
					if (routeDb.countTrackPoints(routeBeginTime_temp) <= 0) {
						routeDb.deleteRoute(routeId);
						c.d.b.a.e.d.a.b_2.a(context, R.string.discard_route, 0);
					} else {
						// trackInfo is empty, the save time is now, and the last argument is 0.
						routeDb.updateRoute(routeId, routeName, routeDesc, routeType1, 
								routeType2, routeDuration, 
								routeDistance, averageSpeed, maxSpeed, 
								trackInfo, System.currentTimeMillis(), 0);
						Log.d("MyTracks", "route saved:" + routeId);
						c.d.b.a.e.d.a.b_2.a(context, R.string.route_saved, 0);
					}
				} else {
					Log.e("MyTracks", "Main:saveRouteAndShare error: No routeId----");
				}
				// After saving, the same cleanup as for a discard runs, and routeListChanged is
				// set.
				routeRecorder.clearRoute();
				clearPhotoMarkers();
				resetRoute();
				startService(locationServiceIntent);
				clearRouteOverlays();
				MyApplication.routeListChanged = true;
			}
		} else if (requestCode == 105) {
			// For an existing marker: 4 renames and recolours it, 7 starts directions to it, and 3
			// deletes it from the database and the map.
			if (resultCode == Activity.RESULT_CANCELED) {
				return;
			} else if (resultCode == 4) {
				currentMarker.d();
				String markerName = data.getExtras().getString("com.obvarex.android.mytracks.intentExtraName_markerName");
				int colorId = data.getExtras().getInt("com.obvarex.android.mytracks.intentExtraName_markerColorId");
				// An empty name becomes one space before it is applied to currentMarker.
				if ("".equals(markerName)) {
					markerName = " ";
				}
				
				currentMarker.e();
				currentMarker.b(markerName);
				currentMarker.a(c.d.b.a.e.d.a.b_2.a(AppUtils.MARKER_COLORS[colorId]));

				// The database rename needs the marker's id; a marker without one changes only on
				// the map.
				if (markerToId.get(currentMarker) != null) {
					Log.d("MyTracks", "The marker is renamed:" + markerName + ", result:"
							+ routeDb.renameMarker(markerToId.get(currentMarker).longValue(), markerName, colorId));
				} else {
					Log.e("MyTracks", "Can't save the marker name's change---");
				}
				currentMarker.g();
			} else if (resultCode == 7) {
				// Empty source and destination make navigate use the last known position and
				// currentMarker.
				navigationMode = data.getExtras().getString("com.obvarex.android.mytracks.navigationMode");
				navigate(navigationMode, "", "");
			} else if (resultCode == 3) {
				c.d.b.a.k.b.b_2 marker = currentMarker;
				// Without a known id nothing is deleted, not even from the map.
				if (markerToId.get(marker) == null) {
					return;
				}
				Log.d("MyTracks", "---delete markerId in Map:" + markerToId.get(marker));
				int delMarker = routeDb.deleteMarker(markerToId.get(marker).longValue());
				markerToId.remove(marker);
				marker.e();
				marker.f();
				Log.d("MyTracks", "------marker deleted:" + delMarker);
			}
		} else if (requestCode == 106) {
			// Cancel removes the marker placed when marker mode began; 4 keeps it with a name and
			// colour.
			if (resultCode == Activity.RESULT_CANCELED) {
				c.d.b.a.k.b.b_2 marker = newMarker;
				if (marker != null) {
					marker.f();
				}
			} else if (resultCode == 4) {
				String name = data.getExtras().getString("com.obvarex.android.mytracks.intentExtraName_markerName");
				int colorId = data.getExtras().getInt("com.obvarex.android.mytracks.intentExtraName_markerColorId");
				if (name == null)
					name = "";
				long now = System.currentTimeMillis();

				// The colour is applied and a non-blank name is set; the snippet holds the
				// creation time and, when allowed, the coordinates.
				if (newMarker == null) {
					return;
				}
				newMarker.a(c.d.b.a.e.d.a.b_2.a(AppUtils.MARKER_COLORS[colorId]));
				
				if (name != null && !"".equals(name.trim())) {
					newMarker.b(name);
				}
				newMarker.a(AppUtils.formatTime(now, 16, true, timeFormatPrefix)
						+ AppUtils.formatLatLng(coordinateFormat, newMarker.b(), latitudeLongitudeAllowed));

				LatLng position = newMarker.b();
				// insertMarker returns -1 on failure. The marker then stays on the map with no
				// entry in markerToId, so it can be neither renamed nor deleted in the database.
				long markerId = routeDb.insertMarker(now, new double[]{position.a, position.a},
						new double[]{position.b, position.b}, name, colorId);
				if (markerId == -1L) {
					Log.e("MyTracks", "ERROR in saving marker.");
					return;
				}
				Log.d("MyTracks", "one marker saved:" + 
						(new Timestamp(lastPositionTime)).toString());
				markerToId.put(newMarker, markerId);
			}
		} else if (requestCode == 107) {
			// 10 carries three strings, mode, source and destination; an array of any other length
			// is ignored.
			if (resultCode == 10) {
				String[] routePoints = data.getExtras().getStringArray("com.obvarex.android.mytracks.navigationParams");
				if (routePoints.length == 3) {
					navigationMode = routePoints[0];
					navigate(routePoints[0], routePoints[1], routePoints[2]);
				}
			}
		} else if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
			// Registers the photo with MediaStore. Any exception, including substring failing on a
			// path without "IMG", skips the insert but not the scan broadcast below.
			try {
				long curTime = System.currentTimeMillis();
				long curSecond = curTime / 1000L;
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, photoPath);
				int startIndex = photoPath.indexOf("IMG");
				values.put(MediaStore.Images.Media.TITLE, photoPath.substring(startIndex));
				values.put(MediaStore.Images.Media.DISPLAY_NAME, photoPath.substring(startIndex));
				values.put(MediaStore.Images.Media.DATE_TAKEN, curTime);
				values.put(MediaStore.Images.ImageColumns.DATE_ADDED, curSecond);
				values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, curSecond);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				long len = (new File(photoPath)).length();
				values.put(MediaStore.Images.ImageColumns.SIZE, len);
				contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} catch (Exception ex) {
			}

			if (photoPath != null) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File f = new File(photoPath);
				Uri contentUri = Uri.fromFile(f);
				mediaScanIntent.setData(contentUri);
				this.sendBroadcast(mediaScanIntent);
			}
			
			// The photo is pinned at the stored position chosen by isSatellite; the pin is skipped
			// only when both coordinates are within 1e-06 of zero.
			int position = isSatellite ? 0 : 1;
			double lat = latitudes[position];
			double lon = longitudes[position];
			if (!(Math.abs(lat) < 1e-06) || !(Math.abs(lon) < 1e-06)) {
				// Put a thumbnail of the newest photo at the current position.
				Uri param = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
						.appendQueryParameter("limit", "1")
						.build();

				String[] imageColumns = {MediaStore.Images.Thumbnails._ID,
						MediaStore.Images.ImageColumns.ORIENTATION,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DATE_TAKEN,
				};

				Cursor cursor = null;
				c.d.b.a.k.b.a_2 bmpDes = null;
				try {
					// sort descending
					cursor = contentResolver.query(param, imageColumns, "mime_type='image/jpeg' ", null,
							MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC,"
									+ MediaStore.Images.ImageColumns._ID + " DESC");

					// The query sorts newest first by date taken and then by id, so the first row
					// is taken as the photo just saved. Its micro thumbnail is rotated by the
					// stored orientation.
					if (cursor != null && cursor.moveToFirst()) {
						long imageID = cursor.getLong(0);
						int orientation = cursor.getInt(1);
						Log.d("MyTracks", 
								"---last photo:" + cursor.getString(2) + ",orientation:" + orientation);
						Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageID,
								MediaStore.Images.Thumbnails.MICRO_KIND, null);
						
						bmpDes = c.d.b.a.e.d.a.b_2.a(AppUtils.rotateBitmap(bmp, orientation));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				// No thumbnail or no map means no pin. Pins are kept in photoMarkers so they can
				// be cleared together with the route.
				if (bmpDes != null) {
					if (map != null) {
						MarkerOptions markerOptions = new MarkerOptions().
								a(new LatLng(lat, lon)).
								a(bmpDes);
						c.d.b.a.k.b.b_2 marker = map.a(markerOptions);
						if (marker != null) {
							if (photoMarkers == null) {
								photoMarkers = new ArrayList<>();
							}
							photoMarkers.add(marker);
						}
					}
				}
			}

			// Logging only; the handling above works from photoPath, not from data.
			if (data != null && data.hasExtra("data")) {
				Log.d("MyTracks", "photo taken：" + data.getAction() + ","
						+ data.getData() + "," + data.getDataString() + ",scheme:" + data.getScheme());
			} else {
				Log.d("MyTracks", "NO photo return?---");
			}
		}
	}

	/**
	 * Handles the three check boxes wired to this activity. Rotation and always-center are stored
	 * as booleans and applied at once; the voice box writes pref_voice_frequency and resets the
	 * prompt counters.
	 */
	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		switch (view.getId()) {
			case R.id.cbRotateByBearing: {
				isRotateByBearing = isChecked;
				Log.d("MyTracks", "isRotateByBearing:" + isRotateByBearing);
				AppUtils.putBoolean(this, "pref_rotate_by_bearing", isRotateByBearing);
				applyRotation();
				break;
			}
			case R.id.cbPositionTracking: {
				isAlwaysCenter = isChecked;
				Log.d("MyTracks", "isAlwaysCenter:" + isAlwaysCenter);
				AppUtils.putBoolean(this, "pref_always_center", isAlwaysCenter);
				if (mapSettings != null) {
					mapSettings.c(!isAlwaysCenter); //caution the other way round
				}
				break;
			}
			case R.id.cbVoiceChecked: {
				// Turning voice on restores pref_voice_frequency_old (default "4"); turning it off
				// writes "0", which onResume reads as unchecked. Either way the setting time, the
				// current ROUTE_DISTANCE and a zero speak count are stored.
				if (isChecked) {
					String voiceFrequencyOld = AppUtils.getString(context, "pref_voice_frequency_old", "4");
					AppUtils.putString(context, "pref_voice_frequency", voiceFrequencyOld);
				} else {
					AppUtils.putString(context, "pref_voice_frequency", "0");
				}
				AppUtils.putLong(context, "pref_voice_frequency_setting_time", System.currentTimeMillis());
				AppUtils.putFloat(context, "pref_voice_frequency_setting_distance",
						AppUtils.getFloat(context, "ROUTE_DISTANCE", 0f));
				AppUtils.putInt(context, "pref_voice_speak_times", 0);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * One switch for the bar buttons and panel labels. Most cases return; iv_route_exit, and
	 * iv_route_list outside marker mode, break out and toggle the bottom panel at the end.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.iv_marker:
				Log.d("MyTracks", "ivMarker pressed!");
				// A second tap while already in marker mode does nothing. The new marker goes at
				// map.a().a_5 with the first entry of MARKER_COLORS.
				if (!markerMode) {
					markerMode = true;
					setButtonsVisible(true);
					if (map != null) {
						newMarker = map.a(new MarkerOptions().
								a(map.a().a_5).
								a(c.d.b.a.e.d.a.b_2.a(AppUtils.MARKER_COLORS[0])));
					}
				}
				return;
			case R.id.iv_position:
				Log.d("MyTracks", "ivPosition pressed!");
				// Flips isPositionTracking and shows or hides routeWidgetHelper to match.
				isPositionTracking = !isPositionTracking;
				if (isPositionTracking) {
					routeWidgetHelper.show();
				} else {
					routeWidgetHelper.hide();
				}
				return;
			case R.id.iv_route_start:	
				Log.d("MyTracks", "ivRoute1 pressed!");				
				// The start button cycles the states: recording pauses, idle starts a new route,
				// and paused resumes. Pausing stores the pause start, stops the tick and restarts
				// GPL.
				if (routeState != 0) {
					if (routeState == 1) {
						routeState = 2;
						showRecordingIcons();
						uiHandler.removeMessages(11);
						setPauseFromTime(System.currentTimeMillis());
						startService(locationServiceIntent);
						c.d.b.a.e.d.a.b_2.a(context, getString(R.string.route_paused), 0);
						return;
					}
					if (routeState != 2) {
						return;
					}
				}

				// The begin time is stored first because insertRoute names the route from it; the
				// returned id is stored under ROUTE_ID.
				if (routeState == 0) {
					//start a new route
					setRouteBeginTime(System.currentTimeMillis());
					routeId = routeDb.insertRoute(getString(R.string.route)
							+ AppUtils.formatTime(routeBeginTime, 16, false, timeFormatPrefix)); 
					
					AppUtils.putLong(this, "ROUTE_ID", routeId);
					
					//reset routeRecorder
					routeRecorder.reset(map, routeLineColor, routeLineWidth + 2);
				} else if (routeState == 2) {
					resumeFromPause();
				}
				// showRecordingControls runs while routeState is still 0 or 2, so its table and
				// hint changes apply only when a new route starts.
				showRecordingControls();
				routeState = 1;
				uiHandler.sendEmptyMessage(11);
				startService(locationServiceIntent);
				c.d.b.a.e.d.a.b_2.a(context, getString(R.string.route_started), 0);
				return;
			case R.id.iv_route_pause:
				Log.d("MyTracks", "ivRoute2 pressed!");
				// Stats for the save screen are computed without closing an open pause; the 101
				// result handler closes it.
				routeDuration = System.currentTimeMillis() - routeBeginTime - pauseDuration;
				if (routeDuration > 0L) {
					averageSpeed = routeDistance * 3600.0F / routeDuration;
				}
				saveRouteIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeSpeed", averageSpeed);
				saveRouteIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeBegin", routeBeginTime);
				startActivityForResult(saveRouteIntent, 101);
				return;
			// Exit only logs, then breaks out to toggle the bottom panel.
			case R.id.iv_route_exit:
				Log.d("MyTracks", "ivRouteExit pressed!");
				break;
			case R.id.iv_route_help:
				Log.d("MyTracks", "ivRouteHelp pressed!");
				AlertDialog myDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(MainActivity3.this,
								R.style.AlertDialogCustom))
				.setTitle(R.string.description)
				.setMessage(Html.fromHtml(getString(R.string.main3_status_help_info)))
				.setPositiveButton(R.string.ok, 
						new HelpDialogClickListener(this)
				).create();
				myDialog.show();
				return;
			case R.id.iv_route_list:
				Log.d("MyTracks", "ivRouteList pressed!");
				// In marker mode this button confirms the new marker by opening the name screen
				// with request 106; otherwise it falls through to toggle the bottom panel.
				if (markerMode) {
					markerMode = false;
					setButtonsVisible(false);
					routeListIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_new_markername");
					routeListIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", "");
					startActivityForResult(routeListIntent, 106);
					return;
				}
				break;
			case R.id.iv_setting:
				Log.d("MyTracks", "ivSetting pressed!");
				// In marker mode this button cancels, and the new marker is removed from the map.
				if (markerMode) {
					markerMode = false;
					setButtonsVisible(false);
					newMarker.f();
					return;
				}
				if (isSettingPanelShown) {
					slideOutView(scrollView);
					return;
				}
				// Clears the highlight each label got when it was last tapped. It then closes the
				// bottom panel and the position widget, so only the setting panel is open.
				takePhotoLabel.setBackgroundResource(0);
				routePlanningLabel.setBackgroundResource(0);
				sendLocationLabel.setBackgroundResource(0);
				settingLabel.setBackgroundResource(0); 
				helpLabel.setBackgroundResource(0);
				feedbackLabel.setBackgroundResource(0);
				downloadLabel.setBackgroundResource(0);
				if (isBottomPanelShown) {
					isBottomPanelShown = !isBottomPanelShown;
					slideOutView(bottomPanel);
				}
				if (isPositionTracking) {
					isPositionTracking = !isPositionTracking;
					routeWidgetHelper.hide();
				}

				//---------- set layout params
				FrameLayout.LayoutParams lp0 = 
						(FrameLayout.LayoutParams) scrollView.getLayoutParams();
				// The panel is left-aligned at its own size and slides in over 300 ms from
				// -scrollWidth. The overlay view is shown, and the bottom bar stays hidden until
				// slideOutView.
				FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
						lp0.width, lp0.height, Gravity.START);
				scrollView.setLayoutParams(lp2);
				scrollView.setVisibility(View.VISIBLE);

				TranslateAnimation ta = new TranslateAnimation(0 - scrollWidth,
						0, 0, 0);

				ta.setDuration(300);
				scrollView.setAnimation(ta);
				isSettingPanelShown = true;
				overlayView.setVisibility(View.VISIBLE);
				ta.startNow();
				bottomBar.setVisibility(View.GONE);
				return;
			case R.id.tv_clear_map:
				Log.d("MyTracks", "tvClearMap pressed!");
				// Message 12 is sent after 400 ms. The code below removes the routes and markers
				// shown in the bottom panel tabs, the overlay manager's contents, the stored
				// markers loaded on map ready, and the directions overlays.
				uiHandler.sendEmptyMessageDelayed(12, 400);
				
				if (routeFragment != null) {
					Map<Long, RouteRecorder> routes = routeFragment.routes;
					if (routes != null) {
						for (Long key : routes.keySet()) {
							RouteRecorder route = routeFragment.routes.get(key);
							if (route != null) {
								route.removeFromMap();
							}
						}
						routeFragment.routes.clear();
					}
				}
				
				if (markerFragment != null) {
					Map<c.d.b.a.k.b.b_2, Long> markers = markerFragment.markerIds;
					if (markers != null) {
						for (c.d.b.a.k.b.b_2 marker : markers.keySet()) {
							if (marker != null) {
								marker.f();
							}
						}
						markerFragment.markerIds.clear();
						markerFragment.markersById.clear();
					}
				}

				if (mapUiSettings != null) {
					mapUiSettings.clear();
				}
				
				// The pending action is reset to NONE, so a later map-ready callback posts no
				// message 14.
				MyApplication.pendingAction = PendingAction.NONE;
				if (markerToId != null) {
					for (c.d.b.a.k.b.b_2 marker : markerToId.keySet()) {
						marker.f();
					}
					Log.d("MyTracks", markerToId.size() + " markers are removed!---");
					markerToId.clear();
					idToMarker.clear();
				}

				clearRouteOverlays();
				return;
			case R.id.tv_download:
				Log.d("MyTracks", "tvDownload pressed!");
				downloadLabel.setBackgroundColor(highlightColor);
				Intent intent2 = new Intent(context, AllAppsActivity.class);
				startActivity(intent2);
				return;
			case R.id.tv_feedback:
				Log.d("MyTracks", "tvFeedback pressed!");
				feedbackLabel.setBackgroundColor(highlightColor);
				startActivity(feedbackIntent);
				return;
			case R.id.tv_help:
				Log.d("MyTracks", "tvHelp pressed!");
				helpLabel.setBackgroundColor(highlightColor);
				startActivity(helpIntent);
				return;
			case R.id.tv_routPlanning:
				Log.d("MyTracks", "tvRoutePlanning pressed!");
				routePlanningLabel.setBackgroundColor(highlightColor);
				// locations[1] gives route planning the _AO position; its result returns as
				// request 107.
				routePlanningIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_position_ao", locations[1]);
				startActivityForResult(routePlanningIntent, 107);
				return;
			case R.id.tv_send_location:
				Log.d("MyTracks", "tvSendLocation pressed!");
				sendLocationLabel.setBackgroundColor(highlightColor);
				startActivity(sendLocationIntent);
				return;
			case R.id.tv_setting:
				Log.d("MyTracks", "tvSetting pressed!");
				settingLabel.setBackgroundColor(highlightColor);
				startActivity(settingsIntent);
				return;
			case R.id.tvShowZoomButton:
				Log.d("MyTracks", "tvShowZoomButton pressed!");
				// Flips and stores the zoom setting, applies it, and closes the setting panel.
				showZoomButton = !showZoomButton;
				AppUtils.putBoolean(this, "pref_show_zoom_button", showZoomButton);
				applyZoomButton();
				slideOutView(scrollView);
				return;
			case R.id.tvTakePhoto:
				Log.d("MyTracks", "tvTakePhoto pressed!");
				takePhotoLabel.setBackgroundColor(highlightColor);
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Capture starts only when some activity resolves the intent and the file is named
				// without error. The output URI comes from FileProvider with the package name plus
				// ".provider", and the result returns as request 108.
				if (intent.resolveActivity(getPackageManager()) != null) {
					// Create the File where the photo should go
					File photoFile = null;
					try {
						photoFile = createImageFile();
					} catch (IOException ex) {
						// Error occurred while creating the File
					}
					// Continue only if the File was successfully created
					if (photoFile != null) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								FileProvider.a(context, getApplicationContext().getPackageName() + ".provider", photoFile));
						startActivityForResult(intent, 108);
					}
				}
				return;
			default:
				return;
		}
		
		// Reached only by the cases that break.
		toggleBottomPanel();
	}

	/**
	 * Flips isBottomPanelShown and slides the panel in or out. The pager and tabs are built on the
	 * first open. The panel is sized from the number of routes listed, limited by the height left
	 * inside the content, and centred horizontally.
	 */
	public final void toggleBottomPanel() {
		isBottomPanelShown = !isBottomPanelShown;
		if (isBottomPanelShown) {
			// tabLayout doubles as the built-once flag. The adapter creates the routes and markers
			// fragments and stores them in routeFragment and markerFragment.
			if (tabLayout == null) {
				MapPagerAdapter mapPagerAdapter = new MapPagerAdapter(m());
				ViewPager mapPager = findViewById(R.id.map_view_pager);
				mapPager.setAdapter(mapPagerAdapter);
				tabLayout = findViewById(R.id.map_view_tabs);
				tabLayout.setupWithViewPager(mapPager);

				tabLayout.b(0xffc0c0c0, Color.WHITE);
				tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
				float density = getResources().getDisplayMetrics().density;
				tabLayout.setSelectedTabIndicatorHeight((int) AppUtils.dpToPx(density, 3));
			}

			int routeNumber = (routeFragment != null) ? routeFragment.routeItems.size() : 0;
			Log.d("MyTracks", "----route number:" + routeNumber);
			// When no routes are loaded yet, 10 is used for sizing.
			if (routeNumber == 0) {
				routeNumber = 10; //use a default length
			}
			// Width is the screen less 40 dp on each side, capped at 360 dp; at density 3 and 1080
			// px that is 1080 - 240 = 840, under the 1080 cap.
			int Width = this.screenWidth - (int) AppUtils.dpToPx(density, 40) * 2;
			int maxWidth = (int) AppUtils.dpToPx(density, 360);
			Width = (Width > maxWidth) ?
					maxWidth : Width;
			int topSpace = (int) AppUtils.dpToPx(density, 24);
			// 95 dp per route plus 48 dp, so 10 routes ask for 998 dp, about 2994 px at density 3.
			int Height = (int) AppUtils.dpToPx(density, routeNumber * 95 + 48);
			// A contentHeight of 100 px or less counts as unknown, and screenHeight is used
			// instead.
			contentHeight = (contentHeight > 100) ? contentHeight : screenHeight; 
			int availableHeight;
			int marginTop;
			// Landscape reserves 94 dp and portrait 122 dp outside the panel. In portrait, with
			// contentHeight 2000 at density 3, available is 2000 - 366 = 1634. A request of 2994
			// is cut to 1634, and marginTop becomes 2 * 72 + 0 = 144.
			if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				availableHeight = contentHeight - (int) AppUtils.dpToPx(density, 94);
				Height = (Height > availableHeight) ? availableHeight : Height;
				marginTop = (availableHeight - Height) / 2 + dpMargin + topSpace;
			} else {
				availableHeight = contentHeight - (int) AppUtils.dpToPx(density, 122);
				Height = (Height > availableHeight) ? availableHeight : Height;
				marginTop = topSpace * 2 + (availableHeight - Height) / 2;
			}
			Log.d("MyTracks", "=====Height: " + Height + "," + availableHeight);
			FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(Width, Height);
			lp0.setMargins((screenWidth - Width) / 2, marginTop, 0, 0);
			bottomPanel.setLayoutParams(lp0);
			bottomPanel.setVisibility(View.VISIBLE);

			// Slides up from the bottom of the screen to its margin over 300 ms.
			TranslateAnimation ta = new TranslateAnimation(0, 0, screenHeight - marginTop, 0);
			ta.setDuration(300);
			bottomPanel.setAnimation(ta);
			ta.startNow();
		} else {
			slideOutView(bottomPanel);
		}
	}

	/**
	 * Handles rotation in place: clears the panel and widget flags, rereads the screen size before
	 * updateLayout, and resets map padding. It redraws ads for portrait, hides them in landscape,
	 * and slides the setting panel out.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.d("MyTracks", "Main:onConfigurationChanged---");
		super.onConfigurationChanged(config);
		
		// Both flags go false because updateLayout below hides bottomPanel and routeTable.
		isBottomPanelShown = false;
		isPositionTracking = false;
		// updateScreenSize must run before updateLayout, which subtracts the status bar and ad
		// heights from screenHeight.
		updateScreenSize();
		adjustMapPadding(config);
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//hide ads
			showAds = false;
			adView.setVisibility(View.GONE);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			//show ads
			showAds = AppUtils.shouldShowAds(this)
					&& (Math.random() < 0.7f);
			
			if (showAds) {
				adView.setVisibility(View.VISIBLE);
				adView.setAdListener(new BannerAdListener(this));
				adView.a(new d_2.a_2().a());
			} else {
				adView.setVisibility(View.GONE);
			}
		}
		updateLayout();

		layoutPending = false;
		mapLayout.getViewTreeObserver().addOnPreDrawListener(
				new MapLayoutPreDrawListener(this)
		);

		// A setting panel that was open is slid out after rotation.
		if (isSettingPanelShown) {
			slideOutView(scrollView);
		}
	}
	
	/**
	 * Releases the ad view when ads were shown, and closes routeDb opened in onCreate.
	 */
	@Override
	public void onDestroy() {
		if (showAds) {
			adView.a();
		}
		super.onDestroy();
		if (routeDb != null) {
			routeDb.close();
		}
		Log.d("MyTracks", "Main:onDestroy---");
	}

	/**
	 * Returns true without adding items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Back first closes an open bottom panel and is consumed; otherwise the normal back handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isBottomPanelShown) {
				isBottomPanelShown = !isBottomPanelShown;
				slideOutView(bottomPanel);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Request 22 answers the location prompt from onCreate or from the map callback. A grant turns
	 * on the map's location layer if the map exists, and starts GPL with the foreground interval,
	 * raised to 1 if it is lower.
	 */
	@Override 
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if (requestCode == 22) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults != null
					&& grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				locationPermissionGranted = true;
				if (map != null) {
					map.b(true);
				}
				Log.d("MyTracks", "Main3: onRequestPermissionsResult: LocationPermissionGranted, start location service---");
				locationServiceIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval",
						locationIntervalForeground >= 1 ? locationIntervalForeground : 1);
				startService(locationServiceIntent);
			} else {
				locationPermissionGranted = false;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("MyTracks", "Main:onStop---");
	}

	/**
	 * Fetches directions off the main thread with DirectionsHelper. Back on the main thread, it
	 * turns each step into its start point, its decoded polyline points and its end point, draws
	 * them, fits the camera to the returned bounds, and shows distance and duration. navigate
	 * creates and runs a new instance each time; the destination string is kept to decide whether
	 * to store it.
	 */
	private class DirectionsTask extends AsyncTask<Map<String, String>, Object, Object> {
		public Exception exception;
		public String destinationLatLng;

		public DirectionsTask() {
		}
		
		@Override
		public void onPreExecute() {
			showProgress(MainActivity3.this, getString(R.string.searching_route));
		}
		
		@Override
		public Object doInBackground(Map<String, String>... params) {
			Document Direction;
			try {
				// isInChina reads the stored position, so the helper is configured from the last
				// known location or, with none, from the default locale. Any exception is kept for
				// onPostExecute, and the document is then null.
				DirectionsHelper MapsHelper = new DirectionsHelper(isInChina(MainActivity3.this));
				Map<String, String> paras = params[0];
				destinationLatLng = paras.get("DIRECTIONS_DESTINATION_LAT");
				Direction = MapsHelper.getDocument(paras.get("DIRECTIONS_SOURCE_LAT"),
						paras.get("DIRECTIONS_DESTINATION_LAT"), paras.get("DIRECTIONS_MODE"), "");
			} catch (Exception e) {
				exception = e;
				Direction = null;
			}
			return Direction;
		}
		
		@Override
		public void onPostExecute(Object o) {
			Document Direction = (Document) o;
			dismissProgress(MainActivity3.this);
			
			// Both a thrown exception and a null document report that the directions request
			// failed.
			if (exception == null && Direction != null) {
				ArrayList<LatLng> listGeoPoints = new ArrayList<>();
				
				NodeList steps = Direction.getElementsByTagName("step");
				Log.d("MyTracks", "Direction:step length=" + steps.getLength());
				if (steps.getLength() > 0) {
					for (int i = 0; i < steps.getLength(); i++) {
						// Each step adds its start, every decoded polyline point, and its end, so
						// one step already yields at least two points.
						NodeList stepChildren = steps.item(i).getChildNodes();
						Node startLocationNode = stepChildren.item(DirectionsHelper
								.getNodeIndex(stepChildren, "start_location"));
						NodeList locationChildren = startLocationNode
								.getChildNodes();
						Node latNode = locationChildren.item(DirectionsHelper.getNodeIndex(
								locationChildren, "lat"));
						double latitude = Double.parseDouble(latNode.getTextContent());
						Node lngNode = locationChildren.item(DirectionsHelper.getNodeIndex(
								locationChildren, "lng"));
						double longitude = Double.parseDouble(lngNode
								.getTextContent());
						listGeoPoints.add(new LatLng(latitude, longitude));

						Node polyline = stepChildren.item(DirectionsHelper.getNodeIndex(stepChildren,
								"polyline"));
						NodeList polylineChildren = polyline.getChildNodes();
						Node points = polylineChildren.item(DirectionsHelper.getNodeIndex(
								polylineChildren, "points"));
						String polylineString = points.getTextContent();
						ArrayList<LatLng> list = DirectionsHelper.decodePolyline(polylineString);
						for (int j = 0; j < list.size(); j++) {
							listGeoPoints.add(list.get(j));
						}

						Node endLocationNode = stepChildren.item(DirectionsHelper.getNodeIndex(
								stepChildren, "end_location"));
						NodeList locationChildren1 = endLocationNode
								.getChildNodes();
						Node latNode1 = locationChildren1.item(DirectionsHelper.getNodeIndex(
								locationChildren1, "lat"));
						double latitude1 = Double.parseDouble(latNode1.getTextContent());
						Node lngNode1 = locationChildren1.item(DirectionsHelper.getNodeIndex(
								locationChildren1, "lng"));
						double longitude1 = Double.parseDouble(lngNode1
								.getTextContent());
						listGeoPoints.add(new LatLng(latitude1, longitude1));
					}
				}

				Log.d("MyTracks", "Direction:points length="
						+ listGeoPoints.size());
				// Fewer than two points cannot form a line, so this case reports invalid
				// coordinates.
				if (listGeoPoints.size() >= 2) {
					// A destination that is not a "lat,lng" pair is stored in the database.
					String[] destStrings = destinationLatLng.split(",");
					// A destination of two numbers split by one comma is not stored; any other
					// destination text is saved with saveDestination.
					if (destStrings.length == 2) {
						int errorFlag = -1;
						try {
							Double.parseDouble(destStrings[0]);
							Double.parseDouble(destStrings[1]);
						} catch (Exception e) {
							errorFlag = 1;
						}
						if (errorFlag == 1) {
							routeDb.saveDestination(destinationLatLng);
						}
					} else {
						routeDb.saveDestination(destinationLatLng);
					}

					drawRoute(listGeoPoints);
					double[] SW0NE1 = DirectionsHelper.getBounds(Direction);

					// The four values from getBounds are used as two corners, indices 0 and 1,
					// then 2 and 3. The camera call gets the built bounds, 80 and 1000.
					LatLngBounds.a_2 boundsBuilder = new LatLngBounds.a_2();
					boundsBuilder.a(new LatLng(SW0NE1[0], SW0NE1[1]));
					boundsBuilder.a(new LatLng(SW0NE1[2], SW0NE1[3]));
					// move the camera to the route with animation
					map.a(c.d.b.a.e.d.a.b_2.a(
							boundsBuilder.a(), 80), 1000, null);
					// updateDurationAndPace treats these values as metres and seconds.
					int distanceValue = DirectionsHelper.getDistanceValue(Direction);
					int durationValue = DirectionsHelper.getDurationValue(Direction);
					updateDurationAndPace(distanceValue, durationValue);
					return;
				}
				c.d.b.a.e.d.a.b_2.a(context, R.string.invalid_coordinates, 0);
			} else {
				c.d.b.a.e.d.a.b_2.a(context, R.string.direction_api_failed, 0);
			}
		}
	}

	/**
	 * Closes an open pause: it records the pause with insertPause, adds its length to
	 * pauseDuration, stores it, and clears pauseFromTime. For a pause from 10 000 to 70 000 it
	 * adds 60 000 ms. Without a route id or an open pause it does nothing, so a second call has no
	 * effect.
	 */
	public final void resumeFromPause() {
		if (routeId >= 0L && pauseFromTime > 0L) {
			long pauseToTime = System.currentTimeMillis();
			routeDb.insertPause(routeId, pauseFromTime, pauseToTime);
			pauseDuration += pauseToTime - pauseFromTime;
			AppUtils.putLong(this, "PAUSE_DURATION", pauseDuration);
			setPauseFromTime(0L);
		}
	}
	
	/**
	 * Removes the direction overlays from the map.
	 */
	public final void clearRouteOverlays() {
		// Also hides the directions text.
		routeInfoView.setVisibility(View.GONE);
		if (routeOverlay != null) {
			routeOverlay.b();
			routeOverlay = null;
		}
		if (routePolyline != null) {
			routePolyline.b();
			routePolyline = null;
		}
	}

	/**
	 * Replaces the directions polyline with one built from all points, then draws the straight
	 * line from the first point to the last and remembers the end in routeEnd. Lists with fewer
	 * than two points are ignored.
	 */
	public final void drawRoute(ArrayList<LatLng> pp) {
		if (pp.size() < 2) {
			return;
		}
		
		PolylineOptions route = new PolylineOptions();
		// The path is one pixel thinner than the track when the width is above 3: 18 gives 17,
		// while 3 stays 3.
		int width = (routeLineWidth > 3) ? routeLineWidth - 1 : routeLineWidth;
		route.a(width).g(Color.BLUE);
		for (int i = 0; i < pp.size(); i++) {
			route.a(pp.get(i));
		}
		
		if (routePolyline != null) {
			routePolyline.b();
			routePolyline = null;
		}
		routePolyline = map.a(route);
		LatLng start = pp.get(0);
		routeEnd = pp.get(pp.size() - 1);
		drawLine(start, routeEnd);
	}

	/**
	 * Removes the previous routeOverlay and adds a new two-point line from a to b, red and 6 wide.
	 */
	public final void drawLine(LatLng a, LatLng b) {
		if (routeOverlay != null) {
			routeOverlay.b();
		}

		PolylineOptions route = new PolylineOptions();
		route.g(Color.RED).a(6f).b(true);
		routeOverlay = map.a(route);
		ArrayList<LatLng> pl = new ArrayList<>(2);
		pl.add(a);
		pl.add(b);
		routeOverlay.a(pl);
	}

	/**
	 * Builds the source, destination and mode map for DirectionsTask. An empty source becomes the
	 * _AO position if a position time is known; otherwise no position is reported and nothing
	 * runs.
	 */
	public void navigate(String m, String s1, String s2) {
		String source = s1, destination = s2;
		if ("".equals(source)) {
			if (lastPositionTime != 0L) {
				source = Double.toString(latitudes[1]) + "," + Double.toString(longitudes[1]);
			} else {
				c.d.b.a.e.d.a.b_2.a(context, R.string.no_current_position, 0);
				return;
			}
		}
		// An empty s2 becomes currentMarker's position; a destination given by route planning is
		// used as it is.
		if ("".equals(s2)) {
			destination = Double.toString(currentMarker.b().a) + ","
					+ Double.toString(currentMarker.b().b);
		}
		Log.d("MyTracks", "navigate from:" + source + ", to:" + destination);
		Map<String, String> map = new HashMap<>();
		map.put("DIRECTIONS_SOURCE_LAT", source);
		map.put("DIRECTIONS_DESTINATION_LAT", destination);
		map.put("DIRECTIONS_MODE", m);
		new DirectionsTask().execute(map);
	} 

	/**
	 * Writes the directions summary into routeInfoView as mode, distance in the chosen unit, and
	 * hours plus minutes. For 3725 seconds the hour part is 1 and the minute part is 62 % 60 = 2.
	 * Under an hour with zero minutes it shows 0 minutes; at whole hours the minutes are left out.
	 */
	public final void updateDurationAndPace(int distance, int duration) {
		String rangeInfo = "";
		String days = duration / 3600 == 0 ? "" :
				duration / 3600 + getString(R.string.hour);
		String hours = (duration / 60) % 60 == 0 ? 
				(("".equals(days)) ? 
						"0" + getString(R.string.minute) : "") :
					(duration / 60) % 60 + getString(R.string.minute);
		// An unknown mode leaves no prefix.
		if ("driving".equals(navigationMode)) {
			rangeInfo = getString(R.string.driving) + ": ";
		} else if ("walking".equals(navigationMode)) {
			rangeInfo = getString(R.string.walking) + ": ";
		} else if ("bicycling".equals(navigationMode)) {
			rangeInfo = getString(R.string.bicycling) + ": ";
		}

		routeInfoView.setVisibility(View.VISIBLE);
		// Unit "1": under 1000 m whole metres, under 10 km two decimals, else one, so 1500 shows
		// 1.50km. Unit "2" with yards: under 1609.34 m in yards, so 1000 shows 1094yds; otherwise
		// miles with two decimals under 16093.4 m. Unit "3" shows nautical miles, with two
		// decimals under 18520 m. Any other unit gives no distance text.
		routeInfoView.setText(rangeInfo +
				("1".equals(distanceUnit) ? (
						(distance < 1000f) ? integerFormat.format(distance) + "m" :
							((distance < 10000f) ?
									twoDecimalFormat.format(distance / 1000f) : oneDecimalFormat.format(distance / 1000f)) + "km"
				) : (
						("2".equals(distanceUnit)) ? (
								(useYardsAndMiles)
										? (
										(distance < 1609.34f) ? integerFormat.format(distance * 1.0936133f) + "yds" :
												((distance < 16093.4f) ?
														twoDecimalFormat.format(distance / 1000f * 0.621371f) : oneDecimalFormat.format(distance / 1000f * 0.621371f)) + "mi"
								)
										: (
										((distance < 16093.4f) ?
												twoDecimalFormat.format(distance / 1000f * 0.621371f) : oneDecimalFormat.format(distance / 1000f * 0.621371f)) + "mi"
								)
						) : (
								("3".equals(distanceUnit)) ? (
										((distance < 18520f) ? twoDecimalFormat.format(distance / 1000f * 0.5399568f) :
												oneDecimalFormat.format(distance / 1000f * 0.5399568f)) + "nm"
								) : ""
						)
				)) + ", " +
				days + hours
		);
	}

	/**
	 * Supplies the two bottom panel tabs, routes at 0 and markers at 1. Each fragment it creates
	 * is stored in the activity, so clear-map and panel sizing can reach it.
	 */
	public class MapPagerAdapter extends a.b.j.a.x {
		public MapPagerAdapter(n fm) {
			super(fm);
		}

		@Override
		public int a() {
			return 2;
		}

		@Override
		public Fragment c(int position) {
			switch (position) {
				case 0: {
					RoutesFragment routesFragment = new RoutesFragment();
					Bundle args = new Bundle();
					args.putString("param1", "");
					args.putString("param2", "");
					// The bundle with empty param1 and param2 is stored in i_3 after the state
					// guard.
					if (routesFragment.g >= 0 && routesFragment.R()) {
						throw new IllegalStateException("Fragment already active and state has been saved");
					}
					routesFragment.i_3 = args;
					routeFragment = routesFragment;
					return routeFragment;
				}
				case 1: {
					MarkersFragment markersFragment = new MarkersFragment();
					Bundle args = new Bundle();
					args.putString("param1", "");
					args.putString("param2", "");
					if (markersFragment.g >= 0 && markersFragment.R()) {
						throw new IllegalStateException("Fragment already active and state has been saved");
					}
					markersFragment.i_3 = args;
					markerFragment = markersFragment;
					return markerFragment;
				}
			}
			// Positions other than 0 and 1 get no fragment and no title.
			return null;
		}

		@Override
		public CharSequence a(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.routes).toUpperCase(l);
				case 1:
					return getString(R.string.markers).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * Keeps the pause start in the field and in the stored values together, so a restart restores
	 * the paused state.
	 */
	public final void setPauseFromTime(long time) {
		pauseFromTime = time;
		AppUtils.putLong(this, "PAUSE_FROM_TIME", time);
	}

	/**
	 * Sets 24 dp of top padding in both orientations, plus 54 dp at the bottom in portrait. Any
	 * other orientation, or a null map, leaves the padding unchanged.
	 */
	public final void adjustMapPadding(Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && map != null) {
			map.a(0, (int) AppUtils.dpToPx(density, 24), 0, 0);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT && map != null) {
			map.a(0,
					(int) AppUtils.dpToPx(density, 24),
					0,
					(int) AppUtils.dpToPx(density, 54));
		}
	}
	
	/**
	 * Moves the view off screen to the left, animating it from its old place.
	 */
	public final void slideOutView(View view) {
		// The width used is 1.1 times the measured width, passed through AppUtils.dpToPx. The
		// animation starts at leftMargin plus that width.
		int requestedWidth = (int) (view.getMeasuredWidth() * 1.1D); 
		requestedWidth = (int) AppUtils.dpToPx(density, requestedWidth);
		FrameLayout.LayoutParams lp = 
				(FrameLayout.LayoutParams) view.getLayoutParams();
		int newWidth = lp.leftMargin + requestedWidth;
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				lp.width, lp.height);
		// For the setting panel this also clears its flag, hides the overlay and shows the bottom
		// bar again; for other views, callers update their own flags.
		if (view.getId() == R.id.scroll_view) {
			isSettingPanelShown = false;
			overlayView.setVisibility(View.GONE);
			bottomBar.setVisibility(View.VISIBLE);
		}
		// The view stays visible but is placed at a negative left margin equal to that width.
		lp2.setMargins(-requestedWidth, lp.topMargin, 0, 0);
		view.setLayoutParams(lp2);
		view.setVisibility(View.VISIBLE);
		TranslateAnimation ta = new TranslateAnimation(
				newWidth,
				0, 0, 0);
		ta.setDuration(400);
		view.setAnimation(ta);
		ta.startNow();
	}

	/**
	 * Moves a view by the offset between the two touch events, added to its current margins. A
	 * drag from (100, 200) to (130, 180) changes the margins by 30 and -20.
	 */
	public final void dragView(View view, MotionEvent e1, MotionEvent e2) {
		float x = e2.getX() - e1.getX();
		float y = e2.getY() - e1.getY();

		FrameLayout.LayoutParams lp =
				(FrameLayout.LayoutParams) view.getLayoutParams();
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				lp.width, lp.height);
		lp2.setMargins(lp.leftMargin + (int) x, lp.topMargin + (int) y, 0, 0);
		view.setLayoutParams(lp2);
	}

	/**
	 * Runs once the map is available. It sets padding, the location layer, UI settings and
	 * listeners. It restores zoom, centring, traffic, night mode, map type and rotation from
	 * stored values, recenters on the last position, creates routeRecorder, and redraws a running
	 * route. It then loads stored markers from AppUtils' start time until now. A null map ends the
	 * activity.
	 */
	@Override
	public void a(c.d.b.a.k.b_2 googleMap) {
		Log.d("MyTracks", "---map ready------");
		map = googleMap;
		if (map != null) {
			// Set padding so that the map controls are not hidden under the views.
			adjustMapPadding(resources.getConfiguration());
			
			map.a(this);
			// If neither fine nor coarse location is granted, fine is requested with code 22
			// unless a.b.j.a.b_2.a returns true for it; otherwise the location layer is turned on.
			if (a.b.j.b.b_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION) != 
					PackageManager.PERMISSION_GRANTED
					&& a.b.j.b.b_2.a(this, 
							Manifest.permission.ACCESS_COARSE_LOCATION) != 
					PackageManager.PERMISSION_GRANTED) {
				if (!a.b.j.a.b_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					a.b.j.a.b_2.a(this,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							22);
				}
			} else {
				map.b(true);
			}

			// Enable the location layer.
			if (locationPermissionGranted) {
				map.b(true);
			}
			
			// Units must be set before routeRecorder.setUnits below reads distanceFactor and
			// speedUnit.
			updateUnits();
			
			mapSettings = map.c();
			mapSettings.g(true);
			mapSettings.a(true);
			mapSettings.e(true);
			mapSettings.h(true);
			mapSettings.f(true);
			mapSettings.d(true);
			mapSettings.b(false);
			
			map.a(new MarkerClickListener(this));
			map.a(new InfoWindowClickListener(this));
			map.a(new MapClickListener(this));
			map.a(new MapLongClickListener(this));

			AppUtils.applyMapSettings(this, map);
			
			// Traffic, night mode and map type are restored by setting their controls, whose
			// change listeners were attached in onCreate.
			showZoomButton = AppUtils.getBoolean(this, "pref_show_zoom_button", false);
			applyZoomButton();
			
			isAlwaysCenter = AppUtils.getBoolean(this, "pref_always_center", true);
			alwaysCenterCheckBox.setChecked(isAlwaysCenter);
			if (mapSettings != null) {
				mapSettings.c(!isAlwaysCenter); //caution the other way round
			}

			isTraffic = AppUtils.getBoolean(this, "pref_is_traffic", false);
			trafficCheckBox.setChecked(isTraffic);

			isNightMode = AppUtils.getBoolean(this, "pref_night_mode", false);
			nightModeCheckBox.setChecked(isNightMode);

			// A stored type of 4 checks hybrid, 3 checks terrain, and anything else checks normal.
			int mapType = AppUtils.getInt(this, "pref_map_type", 1);
			if (mapType == 4) {
				mapTypeGroup.check(R.id.rbHybrid);
			} else if (mapType == 3) {
				mapTypeGroup.check(R.id.rbTerrain);
			} else {
				mapTypeGroup.check(R.id.rbNormal);
			}

			isRotateByBearing = AppUtils.getBoolean(this, "pref_rotate_by_bearing", true);
			compassCheckBox.setChecked(isRotateByBearing);
			applyRotation();

			if (lastPositionTime != 0L) {
				moveToCurrentPosition(15.0f);
			}
			
			// routeRecorder exists only after this callback; the start button and the 101 result
			// handler use it without a null check, so they rely on this having run.
			routeRecorder = new RouteRecorder(map);
			routeRecorder.setUnits(distanceFactor, speedUnit, speedUnitLabel);
			if (routeBeginTime > 0L) {
				updateRouteOnMap();
			} else {
				routeRecorder.setLineWidth(routeLineWidth + 2);
			}

			// Both marker maps are rebuilt here; a negative stored colour becomes 0 before
			// indexing MARKER_COLORS.
			markerToId = new HashMap<>();
			idToMarker = new HashMap<>();
			long startTime = AppUtils.getReviewStartTime(this);
			ArrayList<MarkerBean> markers =
					routeDb.getMarkers(startTime, System.currentTimeMillis());
			for (MarkerBean pi : markers) {
				String markerName = pi.getTitle();
				int colorId = pi.getColor();
				if (colorId < 0) {
					colorId = 0;
				}
				LatLng position = new LatLng(pi.getLatitude(), pi.getLongitude());
				MarkerOptions markerOptions = 
						new MarkerOptions().
					a(position).
					a(c.d.b.a.e.d.a.b_2.a(AppUtils.MARKER_COLORS[colorId])).
					b(AppUtils.formatTime(pi.getMakeTime(), 16, true, timeFormatPrefix) 
							+ AppUtils.formatLatLng(coordinateFormat, position, latitudeLongitudeAllowed));
				c.d.b.a.k.b.b_2 tempMarker =
						map.a(markerOptions);

				// A blank stored name is not set on the marker.
				if (markerName != null && !markerName.trim().equals("")) {
					tempMarker.b(markerName);
				}
				markerToId.put(tempMarker, pi.getMid());
				idToMarker.put(pi.getMid(), tempMarker);
			}
			Log.d("MyTracks", "---Main3:markers length=" + markers.size() + ",Map length=" + markerToId.size());
			if (MyApplication.pendingAction != PendingAction.NONE) {
				//must use handler to provide delay time.
				uiHandler.sendEmptyMessageDelayed(14, 1000L);
			}
		} else {
			Log.e("MyTracks", "Google map = null, app will exit------");
			c.d.b.a.e.d.a.b_2.a(context,
							"Please upgrade Google Play and Google Map first, then try once more.",
							1);
			finish();
		}
	}

	/**
	 * Rebuilds the recorder with the current colour and width, loads every track point from
	 * routeBeginTime to now from routeDb, and draws them for the current screen size and map type.
	 */
	public final void updateRouteOnMap() {
		routeRecorder.reset(map, routeLineColor, routeLineWidth + 2);
		//Update by the saved route list
		routeRecorder.trackPoints = routeDb.getTrackPoints(routeBeginTime, System.currentTimeMillis());
		routeRecorder.draw(map, isSatellite, screenWidth, screenHeight);
	}

	/**
	 * Keeps the single listener handed in; other classes read it through getLastListener, and
	 * deactivate clears it.
	 */
	@Override
	public void a(c_2.a_2 toolbarTabListener) {
		lastListener = toolbarTabListener;
	}

	@Override
	public void deactivate() {
		lastListener = null;
	}

	//-----------zoom buttons------------
	public final void applyZoomButton() {
		// Shows the showZoomButton state on the panel label, and passes it to mapSettings.g once
		// the map settings exist.
		int tempColor;
		if (showZoomButton) {
			zoomButtonView.setBackgroundColor(highlightColor);
			tempColor = colorActive;
		} else {
			zoomButtonView.setBackgroundResource(0);
			tempColor = colorNormal;
		}
		zoomButtonView.setTextColor(tempColor);
		if (mapSettings != null) {
			mapSettings.g(showZoomButton);
		}
	}

	//-----------Map rotation -----------
	public final void applyRotation() {
		// With rotation on, the camera turns to the stored bearing, but only when locations[0] has
		// a bearing; with rotation off, it turns to 0.
		if (isRotateByBearing) {
			if (!locations[0].hasBearing()) {
				return;
			} else {
				setCameraZoom(bearing);
			}
		} else {
			setCameraZoom(0);
		}
	}

	// Rotates the camera to the bearing; a non-zero bearing also recenters on the current position.
	public final void setCameraZoom(float bearing) {
		if (map != null) {
			CameraPosition camPos;
			// Bearing 0 keeps the current target; any other bearing also moves the camera to the
			// stored position chosen by isSatellite.
			if (bearing == 0) {
				CameraPosition.a_2 builder = CameraPosition.a(map.a());
				builder.d = bearing;
				camPos = builder.a();
			} else {
				int position = isSatellite ? 0 : 1;
				double lat = latitudes[position];
				double lon = longitudes[position];
				CameraPosition.a_2 builder = CameraPosition.a(map.a());
				builder.a = new LatLng(lat, lon);
				builder.d = bearing;
				camPos = builder.a();
			}

			map.a(c.d.b.a.e.d.a.b_2.a(camPos));
		}
	}

	/**
	 * Centres on the stored position chosen by isSatellite; a pair within 1e-06 of zero counts as
	 * unknown, and nothing moves.
	 */
	public final void moveToCurrentPosition(float zoom) {
		int position = isSatellite ? 0 : 1;
		double lat = latitudes[position];
		double lon = longitudes[position];
		if (Math.abs(lat) < 1e-06 && Math.abs(lon) < 1e-06) {
			return;
		}
		LatLng target = new LatLng(lat, lon);
		if (map != null) {
			// A negative zoom keeps the current zoom level.
			map.a(zoom < 0.0F ? c.d.b.a.e.d.a.b_2.a(target) : c.d.b.a.e.d.a.b_2.a(target, zoom));
		}
	}

	//----------Map type --------
	public static void setMapType(MainActivity3 mainActivity3,
								  int mapType) {
		// Acts only when the map exists and map.b differs from the requested type. Type 1 clears
		// isSatellite, 4 sets it, and 3 clears it; each value is stored under pref_is_satellite
		// and passed to map.a. Other values change nothing, and choosing 4 or 3 also unchecks
		// night mode.
		if (mainActivity3.map != null
				&& mainActivity3.map.b() != mapType) {
			if (mapType == 1) {
				mainActivity3.isSatellite = false;
				AppUtils.putBoolean(mainActivity3.context,
						"pref_is_satellite",
						mainActivity3.isSatellite);
				mainActivity3.map.a(1);
			} else {
				if (mapType == 4) {
					mainActivity3.isSatellite = true;
					AppUtils.putBoolean(mainActivity3.context,
							"pref_is_satellite",
							mainActivity3.isSatellite);
					mainActivity3.map.a(4);
				} else if (mapType == 3) {
					mainActivity3.isSatellite = false;
					AppUtils.putBoolean(mainActivity3.context,
							"pref_is_satellite",
							mainActivity3.isSatellite);
					mainActivity3.map.a(3);
				} else {
					return;
				}

				// Switching to hybrid or terrain turns night mode off.
				mainActivity3.nightModeCheckBox.setChecked(false);
			}
		}
	}

	/**
	 * Passes the isTraffic field to map.c; setTraffic sets that field.
	 */
	public static void updateTraffic(MainActivity3 mainActivity3) {
		if (mainActivity3.map != null) {
			mainActivity3.map.c(mainActivity3.isTraffic);
		}
	}

	/**
	 * With night mode on, and both the map and mapStyle present, this passes 1 to map.a, applies
	 * the style and logs the result; the normal radio button is checked either way. With night
	 * mode off, the style is cleared and 1 is passed.
	 */
	public static void applyNightMode(MainActivity3 mainActivity3) {
		if (mainActivity3.isNightMode) {
			if (mainActivity3.map != null && mainActivity3.mapStyle != null) {
				mainActivity3.map.a(1);
				boolean result = mainActivity3.map.a(mainActivity3.mapStyle);
				Log.d("MyTracks", result ? "night mode success." : "night mode failed.");
			}
			((RadioButton) mainActivity3.findViewById(R.id.rbNormal)).setChecked(true);
		} else {
			if (mainActivity3.map != null) {
				mainActivity3.map.a((MapStyleOptions) null);
				mainActivity3.map.a(1);
			}
		}
	}

	/**
	 * Without a known position time, the default locale decides. Otherwise the _AO position must
	 * lie strictly inside latitude 18 to 54 and longitude 73 to 135, and outside both listed
	 * boxes. For 31.2, 121.5 neither box matches, so the result is true; 25.0, 121.5 falls in the
	 * second box, so it is false.
	 */
	public static boolean isInChina(MainActivity3 mainActivity3) {
		if (mainActivity3.lastPositionTime == 0L) {
			return Locale.getDefault().equals(Locale.CHINA);
		} else {
			double la = mainActivity3.latitudes[1];
			double lo = mainActivity3.longitudes[1];
			
			// Rough bounding box, minus two excluded areas.
			if (la > 18 && la < 54 && lo > 73 && lo < 135) {
				if ((la > 25 && la < 40 && lo > 124.4 && lo < 135)
						|| (la > 21.8 && la < 25.4 && lo > 120 && lo < 122.1)) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Raw display pixels, before updateLayout subtracts the status bar and ad heights.
	 */
	public final void updateScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Passes the raw size to routeWidgetHelper, shrinks screenHeight by the status bar and ad
	 * heights, and measures the setting panel. It then hides routeTable and bottomPanel and shows
	 * the controls for routeState. It expects updateScreenSize to have set screenHeight just
	 * before.
	 */
	public final void updateLayout() {
		routeWidgetHelper.setScreenSize(screenWidth, screenHeight);
		Log.d("MyTracks", "--- screen display:" + screenWidth + "," + screenHeight);
		if (showAds) {
			adHeight = adView.getAdSize().a(context);
		} else {
			adHeight = 0;
		}
		int statusBarHeight = AppUtils.getStatusBarHeight(context);
		screenHeight -= statusBarHeight + adHeight;
		// measure(0, 0) leaves both sizes unspecified, so scrollWidth is the panel's natural
		// width.
		scrollView.measure(0, 0);
		scrollWidth = scrollView.getMeasuredWidth();
		routeTable.setVisibility(View.GONE);
		bottomPanel.setVisibility(View.GONE);
		// Recording restarts message 11; a paused route gets only its play and pause icons.
		if (routeState == 0) {
			showIdleControls();
		} else if (routeState == 1) {
			uiHandler.sendEmptyMessage(11);
			showRecordingControls();
		} else if (routeState == 2) {
			routeStartButton.setImageResource(R.drawable.play);
			routePauseButton.setImageResource(R.drawable.pause);
			routePauseButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the distance and speed unit codes and sets factors and labels: "1" km, "2" mi, "3" nm,
	 * and any other code keeps km. Speed code "2" shows pace in minutes per distance unit; any
	 * other code shows a rate, which is knot for nautical miles.
	 */
	public final void updateUnits() {
		distanceUnit = AppUtils.getPrefString(this, "pref_distance_unit", "1");
		speedUnit = AppUtils.getPrefString(this, "pref_speed_unit", "1");
		useYardsAndMiles = AppUtils.getPrefBoolean(this, "pref_yards_and_miles", false);
		Log.d("MyTracks", "Main3:DistanceUnitValue=" + distanceUnit + ", SpeedUnitValue=" + speedUnit);

		distanceFactor = 1f;
		altitudeFactor = 1f;
		distanceUnitLabel = "km";
		if ("2".equals(distanceUnit)) {
			distanceFactor = 0.621371f;
			altitudeFactor = 3.28084f;
			distanceUnitLabel = "mi";
		} else if ("3".equals(distanceUnit)) {
			distanceFactor = 0.5399568f;
			altitudeFactor = 3.28084f;
			distanceUnitLabel = "nm";
		}

		if ("2".equals(speedUnit)) {
			speedUnitLabel = "min/km";
			if ("2".equals(distanceUnit)) {
				speedUnitLabel = "min/mi";
			} else if ("3".equals(distanceUnit)) {
				speedUnitLabel = "min/nm";
			}
		} else {
			speedUnitLabel = "km/h";
			if ("2".equals(distanceUnit)) {
				speedUnitLabel = "mi/h";
			} else if ("3".equals(distanceUnit)) {
				speedUnitLabel = "knot";
			}
		}
		
		unitView.setText(distanceUnitLabel);
		((TextView) findViewById(R.id.tv_speed_unit_1)).setText(speedUnitLabel);
		((TextView) findViewById(R.id.tv_speed_unit_2)).setText(speedUnitLabel);
		// Only distance code "1" shows altitude in m; every other code shows ft.
		if ("1".equals(distanceUnit)) {
			((TextView) findViewById(R.id.tv_altitude_unit)).setText("m");
		} else {
			((TextView) findViewById(R.id.tv_altitude_unit)).setText("ft");
		}
	}

	/**
	 * Keeps the begin time in the field and in the stored values together; 0 means no route.
	 */
	public final void setRouteBeginTime(long time) {
		routeBeginTime = time;
		AppUtils.putLong(this, "ROUTE_BEGIN_TIME", time);
	}

	/**
	 * Returns to idle and clears every route total, in the fields and in the stored values,
	 * including any open pause. routeId and ROUTE_ID are left alone; the next start replaces them.
	 */
	public final void resetRoute() {
		routeState = 0;
		showIdleControls();
		uiHandler.removeMessages(11);
		routeBeginTime = 0L;
		AppUtils.putLong(this, "ROUTE_BEGIN_TIME", 0L);
		setPauseFromTime(0L);
		pauseDuration = 0L;
		AppUtils.putLong(this, "PAUSE_DURATION", 0L);
		routeDistance = 0.0F;
		AppUtils.putFloat(this, "ROUTE_DISTANCE", 0.0F);
		maxSpeed = 0.0F;
		AppUtils.putFloat(this, "MAX_SPEED", 0.0F);
		routeDuration = 0L;
		averageSpeed = 0.0F;
		// The voice prompt count starts again from 0 for the next route.
		AppUtils.putInt(context, "pref_voice_speak_times", 0);
	}

	/**
	 * Idle layout: play image, no pause button, the second table column collapsed, the idle status
	 * text and hint, and the position widget hidden if it was shown.
	 */
	public final void showIdleControls() {
		routeStartButton.setImageResource(R.drawable.play);
		routePauseButton.setVisibility(View.GONE);
		routeTable.setColumnCollapsed(1, true);
		routeTable.setColumnStretchable(0, true);
		statusView.setText(getString(2131755452));
		hintView.setVisibility(View.VISIBLE);
		routeTable.invalidate();
		setPositionTracking(false);
	}

	/**
	 * Both callers get a new start button image and a visible pause button. The table expands, the
	 * status text changes, the hint hides and the widget shows only while routeState is still 0,
	 * which is when a new route starts.
	 */
	public final void showRecordingControls() {
		routeStartButton.setImageResource(2131230926);
		routePauseButton.setImageResource(R.drawable.pause);
		routePauseButton.setVisibility(View.VISIBLE);
		if (routeState == 0) {
			routeTable.setColumnCollapsed(1, false);
			routeTable.setStretchAllColumns(true);
			statusView.setText(getString(2131755450));
			hintView.setVisibility(View.GONE);
			routeTable.invalidate();
			setPositionTracking(true);
		}
	}

	/**
	 * Icons for the paused state; the table is left as it is.
	 */
	public final void showRecordingIcons() {
		routeStartButton.setImageResource(R.drawable.play);
		routePauseButton.setImageResource(R.drawable.pause);
		routePauseButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Marker editing hides the position, start, pause and marker buttons, and gives the list and
	 * setting buttons the images for confirm and cancel. Leaving it restores them, and hides the
	 * pause button again when no route is running.
	 */
	public final void setButtonsVisible(boolean markerEditing) {
		positionButton.setVisibility(markerEditing ? View.GONE : View.VISIBLE);
		routeStartButton.setVisibility(markerEditing ? View.GONE : View.VISIBLE);
		routePauseButton.setVisibility(markerEditing ? View.GONE : View.VISIBLE);
		markerButton.setVisibility(markerEditing ? View.GONE : View.VISIBLE);
		if (markerEditing) {
			routeListButton.setImageResource(2131230908);
			settingButton.setImageResource(2131230913);
		} else {
			routeListButton.setImageResource(2131230934);
			settingButton.setImageResource(2131230924);
			if (routeState == 0) {
				routePauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the widget when tracking is requested, hides it only if it was shown, then stores the
	 * new flag.
	 */
	public final void setPositionTracking(boolean tracking) {
		if (tracking) {
			routeWidgetHelper.show();
		} else if (isPositionTracking) {
			routeWidgetHelper.hide();
		}
		isPositionTracking = tracking;
	}

	/**
	 * Sends a Firebase Analytics event; the bundle first passes through c.a.b.a.a_2.a with "aid"
	 * and "time".
	 */
	public void logEvent(String eventName) {
		Bundle bundle = new Bundle();
		c.a.b.a.a_2.a(context, bundle, "aid", "time");
		mFirebaseAnalytics.a(eventName, bundle);
	}

	/**
	 * Formats a km/h value in the chosen unit as a whole number. For pace (speed code "2") it is
	 * 60 / (value * factor): 10 km/h shows 6 min/km, and 12 km/h in miles gives 60 / 7.456, shown
	 * as 8. Values under 0.0001 give empty text instead of dividing by almost zero.
	 */
	public final String formatDistance(float distanceUnitValue) {
		// speed unit "2" shows the pace in minutes per distance unit
		return "2".equals(speedUnit) ? 
					(distanceUnitValue < 0.0001f ? "" :
					integerFormat.format(60f / (distanceUnitValue * distanceFactor)))
				:
					(integerFormat.format(distanceUnitValue * distanceFactor));
	}

	/**
	 * Names the photo from the current time with a pattern from a string resource, in the Camera
	 * folder under public DCIM, and stores the absolute path in photoPath for the 108 handler. The
	 * file itself is not created here.
	 */
	@TargetApi(8)
	public final File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat(getString(2131755427), Locale.getDefault()).format(new Date());
		Log.d("MyTracks", "photo path:" + timeStamp);
		String storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
				+ "/Camera";
		File image = new File(storageDir, timeStamp + ".jpg");
		Log.d("MyTracks", "photo path:" + image.getAbsolutePath());
		photoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Removes every photo pin from the map and empties the list, which is kept for reuse.
	 */
	public final void clearPhotoMarkers() {
		if (photoMarkers != null) {
			for (int i = 0; i < photoMarkers.size(); i++) {
				photoMarkers.get(i).f();
			}
			photoMarkers.clear();
		}
	}

	/**
	 * Keeps one dialog per activity: the first call creates a transparent spinner with a cancel
	 * listener and shows it, and later calls only change its text.
	 */
	public static void showProgress(MainActivity3 mainActivity3,
									String text) {
		if (mainActivity3.progressDialog == null) {
			mainActivity3.progressDialog = new ProgressDialog(mainActivity3,
					R.style.ProgressDialogTransparentTheme); 
			mainActivity3.progressDialog.setOnCancelListener(new ProgressCancelListener(mainActivity3));

			mainActivity3.progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			mainActivity3.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mainActivity3.progressDialog.setMessage(text);
			mainActivity3.progressDialog.show();
		} else {
			mainActivity3.progressDialog.setMessage(text);
		}
	}

	/**
	 * Dismisses only a showing dialog of an activity that is not finishing, logging any exception
	 * from dismiss. The field is cleared afterwards, so the next showProgress builds a new dialog;
	 * while finishing, the field is kept.
	 */
	public static void dismissProgress(MainActivity3 mainActivity3) {
		if (mainActivity3.progressDialog != null
				&& mainActivity3.progressDialog.isShowing()
				&& !mainActivity3.isFinishing()) {
			try {
				mainActivity3.progressDialog.dismiss();
			} catch (Exception e) {
				Log.e("MyTracks", "", e);
			}
			mainActivity3.progressDialog = null;
		}
	}

	/**
	 * Null until showProgress or setProgressDialog sets it; dismissProgress clears it after
	 * dismissing.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Shows the elapsed time, distance and speeds of the route being recorded and
	 * schedules the next update on the next full second.
	 */
	public static void updateStats(MainActivity3 activity) {
		if (activity.routeState != 0) {
			// Only closed pauses are subtracted; an open pause keeps counting until
			// resumeFromPause adds it.
			long elapsed = System.currentTimeMillis() - activity.routeBeginTime - activity.pauseDuration;
			// The delay lands on the next whole second: elapsed 12 345 ms gives 1000 - 345 = 655
			// ms.
			long delay = 1000L - elapsed % 1000L;
			if (elapsed > 0L) {
				activity.averageSpeed = activity.routeDistance * 3600.0F / elapsed;
			}
			// 3 725 000 ms gives 3725 s, 62 min, then 1 h and 2 min, shown as 01:02:05; under an
			// hour, the hours read 00.
			long totalSeconds = elapsed / 1000L;
			long totalMinutes = totalSeconds / 60L;
			long hours = totalMinutes / 60L;
			long minutes = totalMinutes - hours * 60L;
			String secondText = Long.toString(totalSeconds - totalMinutes * 60L);
			if (secondText.length() < 2) {
				secondText = "0" + secondText;
			}
			String minuteText = Long.toString(minutes);
			if (minuteText.length() < 2) {
				minuteText = "0" + minuteText;
			}
			String timeText = minuteText + ":" + secondText;
			if (hours > 0L) {
				String hourText = Long.toString(hours);
				if (hourText.length() < 2) {
					hourText = "0" + hourText;
				}
				timeText = hourText + ":" + timeText;
			} else {
				timeText = "00:" + timeText;
			}
			activity.durationView.setText(timeText);

			float distance = activity.routeDistance;
			// Uses the same distance rules as the directions text: "1" shows m under 1000 and km
			// above; "2" shows yards under 1609.34 m when enabled, else miles; "3" shows nautical
			// miles. Any other code leaves the views unchanged.
			if ("1".equals(activity.distanceUnit)) {
				if (distance < 1000.0F) {
					activity.unitView.setText("m");
					activity.distanceView.setText(activity.integerFormat.format(distance));
				} else {
					activity.unitView.setText("km");
					DecimalFormat format = distance < 10000.0F ? activity.twoDecimalFormat : activity.oneDecimalFormat;
					activity.distanceView.setText(format.format(distance / 1000.0F));
				}
			} else if ("2".equals(activity.distanceUnit)) {
				if (activity.useYardsAndMiles && distance < 1609.34F) {
					activity.unitView.setText("yds");
					activity.distanceView.setText(activity.integerFormat.format(distance * 1.0936133F));
				} else {
					activity.unitView.setText("mi");
					DecimalFormat format = distance < 16093.4F ? activity.twoDecimalFormat : activity.oneDecimalFormat;
					activity.distanceView.setText(format.format(distance / 1000.0F * 0.621371F));
				}
			} else if ("3".equals(activity.distanceUnit)) {
				activity.unitView.setText("nm");
				DecimalFormat format = distance < 18520.0F ? activity.twoDecimalFormat : activity.oneDecimalFormat;
				activity.distanceView.setText(format.format(distance / 1000.0F * 0.5399568F));
			}
			// Average and maximum speed are both held in km/h and shown as average/maximum in the
			// chosen unit.
			activity.speedView.setText(activity.formatDistance(activity.averageSpeed) + "/"
					+ activity.formatDistance(activity.maxSpeed));
			// Reposted only while routeState is not 0; resetRoute ends the loop by removing the
			// message and setting the state to 0.
			activity.uiHandler.sendEmptyMessageDelayed(11, delay);
		}
	}

	/**
	 * One-decimal form of formatDistance: with pace, 10 km/h gives 6.0, and speeds under 0.0001
	 * give empty text.
	 */
	public static String formatSpeed(MainActivity3 activity, float speed) {
		if ("2".equals(activity.speedUnit)) {
			if (speed < 0.0001F) {
				return "";
			}
			return activity.oneDecimalFormat.format(60.0F / (speed * activity.distanceFactor));
		}
		return activity.oneDecimalFormat.format(speed * activity.distanceFactor);
	}

	/**
	 * The static methods below read and write fields for other classes; each setter returns the
	 * value it stored.
	 */
	public static TextView getDistanceLabel(MainActivity3 activity) {
		return activity.distanceLabel;
	}

	public static TextView getHintView(MainActivity3 activity) {
		return activity.hintView;
	}

	public static TextView getPaceLabel(MainActivity3 activity) {
		return activity.paceLabel;
	}

	public static float getMaxSpeedThreshold(MainActivity3 activity) {
		return activity.maxSpeedThreshold;
	}

	public static OverlayManager getMapUiSettings(MainActivity3 activity) {
		return activity.mapUiSettings;
	}

	public static int getAltitudeCalibration(MainActivity3 activity) {
		return activity.altitudeCalibration;
	}

	public static float getAltitudeFactor(MainActivity3 activity) {
		return activity.altitudeFactor;
	}

	public static TextView getAltitudeView(MainActivity3 activity) {
		return activity.altitudeView;
	}

	public static long getRouteBeginTime(MainActivity3 activity) {
		return activity.routeBeginTime;
	}

	public static long getPauseFromTime(MainActivity3 activity) {
		return activity.pauseFromTime;
	}

	public static RouteRecorder getRouteRecorder(MainActivity3 activity) {
		return activity.routeRecorder;
	}

	public static c_2.a_2 getLastListener(MainActivity3 activity) {
		return activity.lastListener;
	}

	public static boolean isAlwaysCenter(MainActivity3 activity) {
		return activity.isAlwaysCenter;
	}

	public static boolean isRotateByBearing(MainActivity3 activity) {
		return activity.isRotateByBearing;
	}

	public static Context getContext(MainActivity3 activity) {
		return activity.context;
	}

	public static c.d.b.a.k.b.c_2 getRouteOverlay(MainActivity3 activity) {
		return activity.routeOverlay;
	}

	public static LatLng getRouteEnd(MainActivity3 activity) {
		return activity.routeEnd;
	}

	public static RoutesFragment getRouteFragment(MainActivity3 activity) {
		return activity.routeFragment;
	}

	public static MarkersFragment getMarkerFragment(MainActivity3 activity) {
		return activity.markerFragment;
	}

	public static ProgressDialog getProgressDialog(MainActivity3 activity) {
		return activity.progressDialog;
	}

	public static int getContentWidth(MainActivity3 activity) {
		return activity.contentWidth;
	}

	public static int getContentHeight(MainActivity3 activity) {
		return activity.contentHeight;
	}

	public static Intent getRouteListIntent(MainActivity3 activity) {
		return activity.routeListIntent;
	}

	public static float setSpeedSample(MainActivity3 activity, float value) {
		activity.speedSample = value;
		return value;
	}

	/**
	 * A lastPositionTime of 0 means no position is known; navigate, isInChina, onStart and the map
	 * callback check for it.
	 */
	public static long setLastPositionTime(MainActivity3 activity, long time) {
		activity.lastPositionTime = time;
		return time;
	}

	/**
	 * Stores the dialog as given; showProgress then only updates its text, and dismissProgress
	 * dismisses whatever is stored.
	 */
	public static ProgressDialog setProgressDialog(MainActivity3 activity, ProgressDialog dialog) {
		activity.progressDialog = dialog;
		return dialog;
	}

	/**
	 * currentMarker is the target of the 105 results and the default destination in navigate.
	 */
	public static c.d.b.a.k.b.b_2 setCurrentMarker(MainActivity3 activity, c.d.b.a.k.b.b_2 marker) {
		activity.currentMarker = marker;
		return marker;
	}

	public static RoutesFragment setRouteFragment(MainActivity3 activity, RoutesFragment fragment) {
		activity.routeFragment = fragment;
		return fragment;
	}

	public static OverlayManager setMapUiSettings(MainActivity3 activity, OverlayManager overlayManager) {
		activity.mapUiSettings = overlayManager;
		return overlayManager;
	}

	public static MarkersFragment setMarkerFragment(MainActivity3 activity, MarkersFragment fragment) {
		activity.markerFragment = fragment;
		return fragment;
	}

	/**
	 * These static forwarders let other classes call the instance methods.
	 */
	public static void updateDurationAndPace(MainActivity3 activity, int distance, int duration) {
		activity.updateDurationAndPace(distance, duration);
	}

	public static void slideOutView(MainActivity3 activity, View view) {
		activity.slideOutView(view);
	}

	public static void dragView(MainActivity3 activity, View view, MotionEvent e1, MotionEvent e2) {
		activity.dragView(view, e1, e2);
	}

	public static void drawLine(MainActivity3 activity, LatLng start, LatLng end) {
		activity.drawLine(start, end);
	}

	public static void drawRoute(MainActivity3 activity, ArrayList<LatLng> points) {
		activity.drawRoute(points);
	}

	/**
	 * Only sets the field; updateTraffic applies it to the map.
	 */
	public static boolean setTraffic(MainActivity3 activity, boolean traffic) {
		activity.isTraffic = traffic;
		return traffic;
	}

	public static float setBearing(MainActivity3 activity, float value) {
		activity.bearing = value;
		return value;
	}

	public static int setContentWidth(MainActivity3 activity, int width) {
		activity.contentWidth = width;
		return width;
	}

	public static ScrollView getScrollView(MainActivity3 activity) {
		return activity.scrollView;
	}

	/**
	 * Only sets the field; applyNightMode does the styling.
	 */
	public static boolean setNightMode(MainActivity3 activity, boolean nightMode) {
		activity.isNightMode = nightMode;
		return nightMode;
	}

	public static float setAltitudeSample(MainActivity3 activity, float value) {
		activity.altitudeSample = value;
		return value;
	}

	public static int setContentHeight(MainActivity3 activity, int height) {
		activity.contentHeight = height;
		return height;
	}

	public static boolean isSatellite(MainActivity3 activity) {
		return activity.isSatellite;
	}

	/**
	 * layoutPending is set false before each pre-draw listener is added.
	 */
	public static boolean setLayoutPending(MainActivity3 activity, boolean pending) {
		activity.layoutPending = pending;
		return pending;
	}

	/**
	 * Sets only the field; ROUTE_DISTANCE is read in onCreate and zeroed by resetRoute, but this
	 * setter does not store it.
	 */
	public static float setRouteDistance(MainActivity3 activity, float distance) {
		activity.routeDistance = distance;
		return distance;
	}

	public static boolean isMarkerMode(MainActivity3 activity) {
		return activity.markerMode;
	}

	public static float setMaxSpeed(MainActivity3 activity, float speed) {
		activity.maxSpeed = speed;
		return speed;
	}

	public static c.d.b.a.k.b.b_2 getNewMarker(MainActivity3 activity) {
		return activity.newMarker;
	}

	public static boolean isTraffic(MainActivity3 activity) {
		return activity.isTraffic;
	}

	public static void moveToCurrentPosition(MainActivity3 activity, float zoom) {
		activity.moveToCurrentPosition(zoom);
	}

	public static void setCameraZoom(MainActivity3 activity, float bearing) {
		activity.setCameraZoom(bearing);
	}

	public static boolean isNightMode(MainActivity3 activity) {
		return activity.isNightMode;
	}

	public static boolean isSettingPanelShown(MainActivity3 activity) {
		return activity.isSettingPanelShown;
	}

	public static boolean isLayoutPending(MainActivity3 activity) {
		return activity.layoutPending;
	}

	public static FrameLayout getMapLayout(MainActivity3 activity) {
		return activity.mapLayout;
	}

	public static int getResumeCount(MainActivity3 activity) {
		return activity.resumeCount;
	}

	/**
	 * Post-increment: returns the count before adding one, so the first call after onStart returns
	 * 0.
	 */
	public static int incrementResumeCount(MainActivity3 activity) {
		return activity.resumeCount++;
	}

	/**
	 * Returns the live array, so callers change the same Location objects this activity uses.
	 */
	public static Location[] getLocations(MainActivity3 activity) {
		return activity.locations;
	}

	public static long getLastPositionTime(MainActivity3 activity) {
		return activity.lastPositionTime;
	}

	/**
	 * Live arrays: index 0 holds the plain stored position and index 1 the _AO one.
	 */
	public static double[] getLatitudes(MainActivity3 activity) {
		return activity.latitudes;
	}

	public static double[] getLongitudes(MainActivity3 activity) {
		return activity.longitudes;
	}

	public static float getSpeedSample(MainActivity3 activity) {
		return activity.speedSample;
	}

	public static float getBearing(MainActivity3 activity) {
		return activity.bearing;
	}

	public static float getAltitudeSample(MainActivity3 activity) {
		return activity.altitudeSample;
	}

	public static NotificationManager getNotificationManager(MainActivity3 activity) {
		return activity.notificationManager;
	}

	/**
	 * The prefix read from R.string.MMdd and passed to AppUtils.formatTime.
	 */
	public static String getTimeFormatPrefix(MainActivity3 activity) {
		return activity.timeFormatPrefix;
	}

	public static TextView getTimeLabel(MainActivity3 activity) {
		return activity.timeLabel;
	}

	public static DecimalFormat getCoordinateFormat(MainActivity3 activity) {
		return activity.coordinateFormat;
	}

	public static TextView getSpeedLabel(MainActivity3 activity) {
		return activity.speedLabel;
	}

}
