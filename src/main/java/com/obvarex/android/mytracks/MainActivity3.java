/*
 * Runs the main map screen of a track recorder. It shows the Google map, records a route through
 * idle, recording and paused states, and lets the user place, edit and navigate to markers. The
 * route's begin time, pause start, pause total, distance, top speed and database id are written to
 * shared preferences by the setters below, and onCreate reads them back, so a recording in
 * progress survives the activity being recreated. While recording, message 11 is kept queued on
 * uiHandler, and updateRouteTimer reposts it on each whole second. Position broadcasts are
 * received only between onResume and onPause, and each of those restarts the location service with
 * a new interval. Taps arrive in onClick, and sub-screens report back through onActivityResult,
 * keyed by request code.
 */
package com.obvarex.android.mytracks;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.io.sync.SyncToGoogleDriveActivity;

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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity3 extends AppCompatActivity implements View.OnClickListener,
		LocationSource, OnMapReadyCallback {

	Context context;
	private Resources resources;
	private ContentResolver contentResolver;
	private float displayDensity;
	private NotificationManager notificationManager;
	private LocationManager locationManager;
	private LocalBroadcastManager localBroadcastManager;
	private Display display;
	private RouteTablePanel routeTable;
	private Intent locationServiceIntent;
	private Intent sendIntent;
	private Intent settingsIntent;
	private Intent feedbackIntent;
	private Intent helpIntent;
	private Intent sendLocationIntent;
	private TextView routeUnitLabel;
	private TextView distanceUnitLabel;
	private LinearLayout routeListView;
	FrameLayout mapContainer;
	ScrollView mapMenuScrollView;
	TextView clearMapButton;
	private TextView trafficButton;
	private TextView terrainButton;
	private TextView satelliteButton;
	private TextView alwaysCenterButton;
	private TextView zoomButtonToggle;
	private TextView settingsButton;
	private TextView helpButton;
	private TextView feedbackButton;
	private TextView sendLocationButton;
	private TextView downloadButton;
	private TextView nightDrivingButton;
	private TextView routePlanningButton;
	private TextView takePhotoButton;
	private TextView rotateByBearingButton;
	private View nightDrivingPanel;
	private TableLayout routeTableLayout;
	private RelativeLayout actionBarLayout;
	private TabLayout tabLayout;
	private int screenWidth;
	private int screenHeight;
	private Intent saveRouteIntent;
	private Intent speedAltitudeIntent;
	Intent longPressRouteListIntent;
	private Intent routePlanningIntent;
	private DecimalFormat distanceFormatLong;
	private DecimalFormat distanceFormatShort;
	private DecimalFormat distanceFormatMid;
	DecimalFormat coordinateFormat;
	private View mapOverlayView;
	private ImageView markerIcon;
	private ImageView route1Icon;
	private ImageView route2Icon;
	private ImageView routeListIcon;
	private ImageView positionIcon;
	private ImageView settingsIcon;
	private ImageView routeExitIcon;
	private ImageView routeHelpIcon;
	TextView routeTimeText;
	TextView routePaceText;
	private TextView elapsedTimeText;
	private TextView distanceText;
	private TextView speedText;
	TextView altitudeText;
	TextView maxSpeedText;
	TextView averageSpeedText;
	TextView speedUnitLabel;
	/**
	 * Parsed in onResume from the interval preferences. The background value is sent to the
	 * location service by onPause only while a route is recording and not paused.
	 */
	private int foregroundIntervalValue;
	private int backgroundIntervalValue;
	private String foregroundIntervalPref;
	private String backgroundIntervalPref;
	/**
	 * Photo markers added by addPhotoMarker. The list is created on first use and emptied by
	 * clearRouteMarkers when a route is saved or discarded.
	 */
	private List routeMarkers;
	private SupportMapFragment mapFragment;
	private UiSettings uiSettings;
	Marker selectedMarker;
	/**
	 * Two slots that mirror currentLatitudes and currentLongitudes and are refreshed in onResume.
	 * Slot 1 is handed to route planning, and updateRotateButton checks slot 0 for a bearing.
	 */
	Location[] lastLocations;
	LocationSource.OnLocationChangedListener onLocationListener;
	RouteOverlay routeOverlay;
	private ArrayList routeOverlayList;
	private Polyline routePolyline;
	int pendingRouteCount;
	String dateFormatPattern;
	private String unitPref;
	private int highlightColor;
	private int mapPaddingTop;
	private int mapMenuWidth;
	private int minScreenSide;
	int viewOffsetX;
	int viewOffsetY;
	/**
	 * Cleared before each new pre-draw listener is attached, both in onCreate and after a
	 * configuration change.
	 */
	boolean layoutReady;
	private BroadcastReceiver positionReceiver;
	/**
	 * Read from ROUTE_REVIEW_DAYS in onResume and stamped as the time on both lastLocations.
	 * Several methods use the stored coordinates only when this is nonzero.
	 */
	long routeReviewDaysValue;
	/**
	 * Slot 0 comes from CURRENT_POSITION_LATITUDE and slot 1 from the _AO key. Satellite and
	 * terrain display read slot 0 and the normal map reads slot 1, while isInChina and navigate
	 * always read slot 1.
	 */
	double[] currentLatitudes;
	double[] currentLongitudes;
	/**
	 * 0 is idle, 1 is recording and 2 is paused. onCreate infers the value from the persisted
	 * times.
	 */
	private int routeState;
	private int colorPrimary;
	private int colorSecondary;
	private int colorTertiary;
	private int colorQuaternary;
	private String photoPath;
	RouteList routeList;
	RouteType unusedRouteType;
	private LatLng routeStartPoint;
	LatLng routeEndPoint;
	int textColorNormal;
	private int textColorHighlight;
	private int routeColor;
	private int routeColorPref;
	float maxSpeedThreshold;
	private String distanceUnitValue;
	private String speedUnitValue;
	private String distanceUnitLabelText;
	private String speedUnitLabelText;
	private String lineWidthValue;
	private float distanceFactor;
	float speedFactor;
	private boolean skipNextResume;
	private boolean yardsAndMiles;
	private String navigationMode;
	RouteSharer routeSharer;
	FirebaseAnalytics analytics;
	private AdView adView;
	private boolean adShown;
	private GoogleApiClient googleApiClient;
	Marker tempMarker;
	protected RouteDatabase database;
	/**
	 * Maps each marker on the map to its database row id, so marker edits and deletes can find the
	 * row. routeIdMarkers holds the reverse mapping, and both maps are rebuilt when the map
	 * becomes ready.
	 */
	protected HashMap markerRouteIds;
	protected HashMap routeIdMarkers;
	public GoogleApiClient playServicesClient;
	private final String externalStorageDir = Environment
			.getExternalStorageDirectory().toString();
	private final String gpxDirRelative = "/Android/data/com.obvarex.android.mytracks/gpx/";
	private final String gpxDirFull = externalStorageDir + "/Android/data/com.obvarex.android.mytracks/gpx/";
	private final int requestCodePermission = 22;
	private final int maxDegrees = 360;
	/**
	 * The literal values 0, 1 and 2 that the code uses for routeState match these three constants.
	 */
	private final int modeNone = 0;
	private final int modeRecording = 1;
	private final int modePaused = 2;
	/**
	 * These match the uiHandler message codes that the code posts as the literals 11 and 12.
	 */
	private final int msgUpdateTimer = 11;
	private final int msgClearMapDone = 12;
	private final float zoomDefault = 15.0F;
	private final int routeColorRed = Color.argb(200, 220, 20, 20);
	private final int routeColorBlue = Color.argb(140, 20, 20, 240);
	private final int notificationId = 110;
	private final String tagRouteListClicked = "WHEN_ROUTELIST_CLICKED";
	private final int requestCodeRoute = 11;
	private final float minSpeedFactor = 0.1F;
	private final float highSpeedFactor = 0.7F;
	private final float quarterFactor = 0.25F;
	private final float speedFactorHigh = 0.8F;
	private final float keepZoom = -1.0F;
	/**
	 * Wall-clock start of the current route in milliseconds. A value of 0 means no route is in
	 * progress.
	 */
	long routeBeginTime = 0L;
	/**
	 * Database id of the route being recorded. A value of -1 means there is no route row.
	 */
	private long routeId = -1L;
	/**
	 * Start of the current pause in milliseconds. A value of 0 means the route is not paused.
	 */
	long pauseFromTime = 0L;
	/**
	 * Recording time with pauses removed, in milliseconds. It is only computed when a route is
	 * being saved.
	 */
	private long routeDuration = 0L;
	private long pauseDuration = 0L;
	/**
	 * Metres, as the unit thresholds in updateDistanceText show.
	 */
	float routeDistance = 0.0F;
	private float routeSpeed = 0.0F;
	float maxSpeed = 0.0F;
	float routeAltitude = 0.0F;
	float routeBearing = 0.0F;
	float bearingValue = 0.0F;
	protected GoogleMap googleMap = null;
	private String infoText = "";
	boolean satelliteEnabled = false;
	private boolean trafficEnabled = false;
	boolean mapMenuOpen = false;
	boolean alwaysCenter = false;
	private boolean zoomButtonShown = false;
	boolean rotateByBearing = true;
	private boolean routeLayoutToggled = false;
	private boolean routeListOpen = false;
	private int routeLineWidth = 8;
	int altitudeCalibration = 0;
	private int adHeight = 0;
	/**
	 * Carries message 11, which drives the timer loop, and message 12, which is posted after a
	 * clear-map tap. Removing message 11 is how a pause or a reset stops the per-second refresh.
	 */
	private final Handler uiHandler = new UiHandler(this);
	boolean markerMode = false;
	private TextView unusedTextView = null;
	private View unusedView = null;
	private RemoteViews unusedRemoteViews = null;
	Polyline directionLine = null;

	/**
	 * Called from onResume and paired with unregisterPositionReceiver in onPause. Each call builds
	 * a new receiver and replaces the reference that unregister later passes on, so the two calls
	 * must alternate.
	 */
	private void registerPositionReceiver() {
		positionReceiver = new PositionReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvarex.android.mytracks.positionDisplay");
		localBroadcastManager.a(positionReceiver, filter);
	}

	private void unregisterPositionReceiver() {
		localBroadcastManager.a(positionReceiver);
	}

	private GestureDetector createMapGestureDetector() {
		return new GestureDetector(context, new MenuGestureListener(this));
	}

	/**
	 * Sizes and shows the route list panel and animates it in. The panel is centred horizontally,
	 * and vertically under mapPaddingTop when it fits.
	 */
	private void showRouteList() {
		int routeCount;
		if (routeList != null) {
			routeCount = routeList.getRouteCount();
		} else {
			routeCount = 0;
		}
		Log.d("MyTracks", "----route number:" + routeCount);
		// With no routes, or no route list yet, the panel is sized as if it held ten rows.
		if (routeCount == 0) {
			routeCount = 10;
		}
		// The width is 360 dp, but never more than the screen width minus 40 dp on each side.
		int maxWidth = screenWidth - (int) AppUtils.dipToPixels(displayDensity, 40) * 2;
		int width = (int) AppUtils.dipToPixels(displayDensity, 360);
		if (maxWidth <= width) {
			width = maxWidth;
		}

		// Each row gets 95 dp, plus 48 dp for the header. For example, 3 routes request the pixel
		// size of 333 dp.
		int height = (int) AppUtils.dipToPixels(displayDensity, routeCount * 95 + 48);
		int maxHeight;
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			maxHeight = screenHeight - (int) AppUtils.dipToPixels(displayDensity, 70);
		} else {
			maxHeight = screenHeight - (int) AppUtils.dipToPixels(displayDensity, 120);
		}

		// When the panel is taller than the room left, it is pinned to mapPaddingTop and cut to
		// maxHeight. Otherwise maxHeight shrinks to the panel's own height, so the panel fits its
		// rows.
		int top = mapPaddingTop + (maxHeight - height) / 2;
		Log.d("MyTracks", "=====Height: " + height + "," + maxHeight);
		if (height > maxHeight) {
			top = mapPaddingTop;
		} else {
			maxHeight = height;
		}

		FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(
				width, maxHeight);
		rllp.setMargins((screenWidth - width) / 2, top, 0, 0);
		routeListView.setLayoutParams(rllp);
		routeListView.setVisibility(View.VISIBLE);

		// The panel slides up from the bottom edge, an offset of screenHeight minus top, to its
		// place over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F,
				screenHeight - top, 0.0F);
		animation.setDuration(300L);
		routeListView.setAnimation(animation);
		animation.startNow();
	}

	/**
	 * Keeps the menu's current size but anchors it to the start edge, slides it in from
	 * mapMenuWidth pixels off the left, and hides the action bar. mapMenuWidth must already have
	 * been measured by layoutScreen. slideInView undoes the flag, overlay and action-bar changes
	 * for this view.
	 */
	private void showMapMenu() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mapMenuScrollView
				.getLayoutParams();
		FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(layoutParams.width,
				layoutParams.height, Gravity.START);
		mapMenuScrollView.setLayoutParams(rllp);
		mapMenuScrollView.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(
				0 - mapMenuWidth, 0.0F, 0.0F, 0.0F);
		animation.setDuration(300L);
		mapMenuScrollView.setAnimation(animation);
		mapMenuOpen = true;
		mapOverlayView.setVisibility(View.VISIBLE);
		animation.startNow();

		actionBarLayout.setVisibility(View.GONE);
	}

	/**
	 * Idle (0) and paused (2) both move to recording, and recording (1) moves to paused. The toast
	 * that follows names the new state.
	 */
	private void toggleRouteRecording() {
		switch (routeState) {
			case 0:
			case 2:
				startRoute();
				ToastUtil.show(context, getString(2131165526), 0);
				break;
			case 1:
				pauseRoute();
				ToastUtil.show(context, getString(2131165525), 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Stamps the average speed and begin time onto the save screen's intent and opens it with
	 * request code 101. The speed uses metres and milliseconds, so it comes out in km/h: 5000 m
	 * over 1,800,000 ms gives 5000 * 3600 / 1,800,000 = 10. The duration here still includes any
	 * pause that is open at the moment.
	 */
	private void launchSaveRouteInfo() {
		routeDuration = System.currentTimeMillis() - routeBeginTime
				- pauseDuration;
		if (routeDuration > 0L) {
			routeSpeed = routeDistance * 3600.0F / routeDuration;
		}

		saveRouteIntent
				.putExtra(
						"com.obvarex.android.mytracks.intentExtraName_routeSpeed",
						routeSpeed);
		saveRouteIntent
				.putExtra(
						"com.obvarex.android.mytracks.intentExtraName_routeBegin",
						routeBeginTime);
		startActivityForResult(saveRouteIntent,
				101);
	}

	/**
	 * routeLayoutToggled must match the route table's visibility. onClick's settings path and
	 * onConfigurationChanged reset the flag directly for that reason.
	 */
	private void toggleLocationTracking() {
		routeLayoutToggled = !routeLayoutToggled;
		if (routeLayoutToggled) {
			routeTable.show();
		} else {
			routeTable.hide();
		}
	}

	/**
	 * Opening builds the tabs once and then sizes the panel. A probability of -1 can never exceed
	 * Math.random(), so the ad call here only logs.
	 */
	private void toggleRouteListPanel() {
		routeListOpen = !routeListOpen;
		if (routeListOpen) {
			showInterstitialAd(-1.0F);
			setupTabs();
			showRouteList();
		} else {
			slideInView(routeListView);
		}
	}

	/**
	 * Idle icons. route2Icon, which opens the save screen, is hidden because there is nothing to
	 * save.
	 */
	private void setIdleRouteIcons() {
		route1Icon.setImageResource(2130837731);
		route2Icon.setVisibility(View.GONE);
		collapseRouteTable();
	}

	/**
	 * The recording and paused icon sets differ only in route1Icon's image. Both show route2Icon
	 * so that the route can be saved.
	 */
	private void setRecordingIcons() {
		route1Icon.setImageResource(2130837729);
		route2Icon.setImageResource(2130837736);
		route2Icon.setVisibility(View.VISIBLE);
		expandRouteTable();
	}

	private void setPausedIcons() {
		route1Icon.setImageResource(2130837731);
		route2Icon.setImageResource(2130837736);
		route2Icon.setVisibility(View.VISIBLE);
		expandRouteTable();
	}

	/**
	 * Idle layout: column 1 is collapsed, column 0 stretches, speedUnitLabel is shown and
	 * routeTable gets mode 2. expandRouteTable reverses each step and uses mode 1.
	 */
	private void collapseRouteTable() {
		routeTableLayout.setColumnCollapsed(1, true);
		routeTableLayout.setColumnStretchable(0, true);
		routeUnitLabel.setText(getString(2131165419));
		speedUnitLabel.setVisibility(View.VISIBLE);
		routeTableLayout.invalidate();
		routeTable.setLayoutMode(2);
	}

	private void expandRouteTable() {
		routeTableLayout.setColumnCollapsed(1, false);
		routeTableLayout.setStretchAllColumns(true);
		routeUnitLabel.setText(getString(2131165417));
		speedUnitLabel.setVisibility(View.GONE);
		routeTableLayout.invalidate();
		routeTable.setLayoutMode(1);
	}

	/**
	 * From idle, this stamps and persists a new begin time and inserts a route row named with a
	 * string resource plus the formatted begin time. It saves the row's id under ROUTE_ID so
	 * onCreate can resume the route. From paused, endPause closes the open pause instead. Either
	 * way, message 11 restarts the timer loop.
	 */
	private void startRoute() {
		if (routeState == 0) {
			setRouteBeginTime(System.currentTimeMillis());
			routeId = database.insertRoute(getString(2131165521)
					+ AppUtils.formatTime(routeBeginTime, 16, false, dateFormatPattern));
			AppUtils.savePrefLong(this, "ROUTE_ID", routeId);
			routeOverlay.setupLine(googleMap, routeColor, routeLineWidth + 2);
		} else if (routeState == 2) {
			endPause();
		}
		routeState = 1;
		setRecordingIcons();
		uiHandler.sendEmptyMessage(11);
	}

	/**
	 * Acts only when a route row exists and a pause is open. For example, a pause that starts at
	 * 100,000 ms and ends at 160,000 ms stores that interval and adds 60,000 to pauseDuration.
	 * Resetting pauseFromTime to 0 is what marks the route as no longer paused, both here and in
	 * onCreate's restore.
	 */
	private void endPause() {
		if (routeId >= 0L && pauseFromTime > 0L) {
			long currentTimeMillis = System.currentTimeMillis();
			database.insertPause(routeId, pauseFromTime, currentTimeMillis);
			pauseDuration += currentTimeMillis - pauseFromTime;
			AppUtils.savePrefLong(this, "PAUSE_DURATION", pauseDuration);
			setPauseFromTime(0L);
		}
	}

	/**
	 * Removing message 11 stops updateRouteTimer from rescheduling, which freezes the display. The
	 * pause start is persisted, so a recreated activity reopens in the paused state.
	 */
	private void pauseRoute() {
		routeState = 2;
		setPausedIcons();
		uiHandler.removeMessages(11);
		setPauseFromTime(System.currentTimeMillis());
	}

	/**
	 * Handles the discard result (-2). It deletes the route row, then does the same map cleanup
	 * and reset that follows a save.
	 */
	private void resetRouteState() {
		database.deleteRoute(routeId);
		routeOverlay.clear();
		clearRouteMarkers();
		clearRouteOverlays();
	}

	/**
	 * Returns to idle. Zeroing the times through the setters also clears their preferences, so
	 * onCreate later finds no route to restore.
	 */
	private void clearRouteOverlays() {
		routeState = 0;
		setIdleRouteIcons();
		uiHandler.removeMessages(11);
		setRouteBeginTime(0L);
		setPauseFromTime(0L);
		setPauseDuration(0L);
		setRouteDistance(0.0F);
		setMaxSpeed(0.0F);
		routeDuration = 0L;
		routeSpeed = 0.0F;
		AppUtils.savePrefInt(context, "pref_voice_speak_times", 0);
	}

	/**
	 * Calls a() on every marker key, then empties both maps together so the two lookups stay in
	 * step. It runs before markers are reloaded on a map type change, and on clear map.
	 */
	private void clearMapMarkers() {
		for (Marker marker : (Set<Marker>) markerRouteIds.keySet()) {
			marker.a();
		}
		Log.d("MyTracks", markerRouteIds.size() + " markers are removed!---");
		markerRouteIds.clear();
		routeIdMarkers.clear();
	}

	/**
	 * Hides the route info text and drops the direction line and the planned route. The fields are
	 * set to null so drawDirectionLine and showRoute start fresh.
	 */
	private void clearRouteOverlaysAndSelection() {
		findViewById(2131624214).setVisibility(View.GONE);
		if (directionLine != null) {
			directionLine.a();
			directionLine = null;
		}
		if (routePolyline != null) {
			routePolyline.a();
			routePolyline = null;
		}
	}

	/**
	 * Photo markers only. Database markers live in markerRouteIds and are cleared by
	 * clearMapMarkers.
	 */
	private void clearRouteMarkers() {
		if (routeMarkers != null) {
			for (int i = 0; i < routeMarkers.size(); i++) {
				((Marker) routeMarkers.get(i)).a();
			}
			routeMarkers.clear();
		}
	}

	/**
	 * Runs only once. Later calls find tabLayout set and keep the existing pager. The indicator is
	 * 3 dp high.
	 */
	private void setupTabs() {
		if (tabLayout == null) {
			RouteListPagerAdapter adapter = new RouteListPagerAdapter(this, f());
			ViewPager pager = (ViewPager) findViewById(2131624224);
			pager.setAdapter(adapter);
			tabLayout = (TabLayout) findViewById(2131624223);
			tabLayout.setupWithViewPager(pager);
			tabLayout.a(-4144960, -1);
			tabLayout.setSelectedTabIndicatorColor(-1);
			float density = getResources().getDisplayMetrics().density;
			tabLayout.setSelectedTabIndicatorHeight((int) AppUtils.dipToPixels(density, 3));
		}
	}

	/**
	 * Queries the markers from the review start time until now as JSON shaped
	 * {"data":[{d,c,ll,t,i}]}, where d is the title, c an index into AppUtils.markerHues, t a time
	 * and i the row id. A JSONException stops the loop, but markers added before it stay on the
	 * map and in both maps.
	 */
	private void loadRouteMarkers() {
		// Index 0 reads the first pair in "ll" (entries 0 and 1) for satellite or terrain display.
		// Index 1 reads entries 2 and 3.
		int positionIndex = 1;
		if (satelliteEnabled) {
			positionIndex = 0;
		}
		long fromTime = AppUtils.getReviewFromTime(this);
		String markersJson = database.getMarkersJson(fromTime, System.currentTimeMillis());
		int length = 0;
		try {
			JSONArray jsonArray = new JSONObject(markersJson).getJSONArray("data");
			length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String title = jsonObject.getString("d");
				int colorId = jsonObject.getInt("c");
				// A negative colour id would be an invalid array index, so it falls back to hue 0.
				if (colorId < 0) {
					colorId = 0;
				}
				// An empty title becomes a single space. The same rule is applied when markers are
				// saved and renamed.
				if ("".equals(title)) {
					title = " ";
				}
				// "ll" holds both coordinate pairs; the map type picks which one is shown
				String[] coords = jsonObject.getString("ll").split(",");
				LatLng position = new LatLng(Float.valueOf(coords[positionIndex * 2]).floatValue(),
						Float.valueOf(coords[positionIndex * 2 + 1]).floatValue());
				Marker marker = googleMap.a(new MarkerOptions().a(position)
						.a(BitmapDescriptorFactory.a(AppUtils.markerHues[colorId])).a(title)
						.b(AppUtils.formatTime(jsonObject.getLong("t"), 16, true, dateFormatPattern)));
				markerRouteIds.put(marker, jsonObject.getLong("i"));
				routeIdMarkers.put(jsonObject.getLong("i"), marker);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("MyTracks", "---main:markers length=" + length + ",Map length=" + markerRouteIds.size());
	}

	private void showHelpDialog() {
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				2131427341)).setTitle(2131165372)
				.setMessage(Html.fromHtml(getString(2131165393)))
				.setPositiveButton(2131165483, new HelpDialogListener(this))
				.create().show();
	}

	/**
	 * Tapping the notification reopens this activity with NEW_TASK and CLEAR_TOP, and
	 * FLAG_UPDATE_CURRENT updates any existing PendingIntent. The tag "MyTracks" and id 110 must
	 * match cancelRecordingNotification, which onResume calls.
	 */
	@SuppressLint("NewApi")
	private void showRecordingNotification() {
		Intent notificationIntent = new Intent(this, MainActivity3.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder notificationBuilder = new Notification.Builder(
				this).setContentTitle(getString(2131165482))
				.setContentText(getString(2131165481))
				.setContentIntent(contentIntent)
				.setLargeIcon(BitmapFactory.decodeResource(
						getResources(), 2130837837))
				.setSmallIcon(2130837837)
				.setTicker(getString(2131165481))
				.setAutoCancel(true).setOngoing(true)
				.setWhen(System.currentTimeMillis());

		Notification notification = null;
		// Notification.Builder.build() exists only from API 16, so older systems use
		// getNotification().
		if (Build.VERSION.SDK_INT >= 16) {
			notification = notificationBuilder.build();
		} else {
			notification = notificationBuilder.getNotification();
		}

		notificationManager.notify("MyTracks", 110, notification);
	}

	private GestureDetector createViewGestureDetector(View view) {
		return new GestureDetector(context, new ViewGestureListener(this, view));
	}

	/**
	 * Chooses the coordinate slot by map type. It skips the move when both coordinates are within
	 * 1e-6 of zero, which is what onResume reads when no position is stored. A negative zoom keeps
	 * the current zoom.
	 */
	private void moveToCurrentPosition(float zoom) {
		int positionIndex;
		if (satelliteEnabled) {
			positionIndex = 0;
		} else {
			positionIndex = 1;
		}

		double currentLatitude = currentLatitudes[positionIndex];
		double currentLongitude = currentLongitudes[positionIndex];
		if (!(Math.abs(currentLatitude) < 1.0E-06)
				|| !(Math.abs(currentLongitude) < 1.0E-06)) {
			moveCamera(new LatLng(currentLatitude, currentLongitude), zoom);
		}
	}

	/**
	 * Satellite and terrain act as toggles. If googleMap.b() already equals newType,
	 * satelliteEnabled becomes false, 1 is passed to googleMap.a and the button is unhighlighted.
	 * Otherwise newType is passed and its button is highlighted, which also clears the other
	 * button. Nothing happens before the map is ready.
	 */
	private void switchMapType(int newType) {
		if (googleMap != null) {
			if (googleMap.b() == newType) {
				satelliteEnabled = false;
				googleMap.a(1);
				if (newType == 2) {
					highlightSatelliteButton(false);
				} else if (newType == 3) {
					highlightTerrainButton(false);
				}
			} else {
				if (newType == 2) {
					satelliteEnabled = true;
					googleMap.a(2);
					highlightSatelliteButton(true);
				} else {
					satelliteEnabled = true;
					googleMap.a(3);
					highlightTerrainButton(true);
				}
			}
			// One preference holds true for both satellite and terrain. updateMapTypeButtons
			// restores it by passing 2 either way.
			AppUtils.savePrefBoolean(context,
					"pref_is_satellite",
					satelliteEnabled);
		}
	}

	/**
	 * distance is in metres and duration in seconds. For example, 3900 s gives 1 hour and 5
	 * minutes; 3600 s shows hours only; 30 s shows "0" with the minutes suffix.
	 */
	private void showRouteInfo(int distance, int duration) {
		int hours = duration / 3600;
		int minutes = (duration % 3600) / 60;
		String route_hours = "";
		if (hours == 0) {
			route_hours = "";
		} else {
			route_hours = hours + getString(2131165380);
		}
		String route_minutes = "";
		if (minutes == 0) {
			if ("".equals(route_hours)) {
				route_minutes = "0" + getString(2131165446);
			} else {
				route_minutes = "";
			}
		} else {
			route_minutes = minutes + getString(2131165446);
		}

		String route_mode = "";
		// navigationMode comes from the marker or route-planning results. Any other value gives no
		// prefix.
		if ("driving".equals(navigationMode)) {
			route_mode = getString(2131165340) + ": ";
		} else if ("walking".equals(navigationMode)) {
			route_mode = getString(2131165636) + ": ";
		} else if ("bicycling".equals(navigationMode)) {
			route_mode = getString(2131165305) + ": ";
		}

		DecimalFormat distanceFormat = new DecimalFormat("##0.0");

		findViewById(2131624214).setVisibility(View.VISIBLE);
		((TextView) (findViewById(2131624214)))
				.setText(route_mode + formatDistance(distance) + ", " + route_hours + route_minutes);
	}

	/**
	 * Saved under ROUTE_BEGIN_TIME so that onCreate can restore a recording state.
	 */
	private void setRouteBeginTime(long routeBeginTime) {
		this.routeBeginTime = routeBeginTime;
		AppUtils.savePrefLong(this, "ROUTE_BEGIN_TIME",
				routeBeginTime);
	}

	/**
	 * Landscape passes four zeros to googleMap.a. Portrait passes 54 dp as the last value. Other
	 * orientations, or a map that is not ready, change nothing.
	 */
	private void applyMapPadding(Configuration configuration) {
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && googleMap != null) {
			googleMap.a(0, 0, 0, 0);
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && googleMap != null) {
			googleMap.a(0, 0, 0, (int) AppUtils.dipToPixels(displayDensity, 54));
		}
	}

	/**
	 * Shifts the view's margins by the distance between the two events. For example, x moving from
	 * 100 to 160 adds 60 px to the left margin. The new layout params carry no gravity.
	 */
	private void dragView(View v, MotionEvent event1, MotionEvent event2) {
		float hDelta = event2.getX() - event1.getX();
		float yDelta = event2.getY() - event1.getY();
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
				.getLayoutParams();
		FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(
				layoutParams.width, layoutParams.height);
		rllp.setMargins((int) hDelta + layoutParams.leftMargin,
				layoutParams.topMargin + (int) yDelta, 0, 0);
		v.setLayoutParams(rllp);
	}

	/**
	 * A negative zoom, as in keepZoom, uses a position-only update, so the zoom stays as it is.
	 * Calls made before the map is ready do nothing.
	 */
	protected void moveCamera(LatLng latLng, float zoom) {
		if (googleMap != null) {
			if (zoom < 0.0F) {
				googleMap.a(CameraUpdateFactory.a(latLng));
			} else {
				googleMap.a(CameraUpdateFactory.a(latLng, zoom));
			}
		}
	}

	/**
	 * Calls a() on any earlier line before replacing the reference, so the field always names the
	 * latest line. The line is red, 6 px wide, and runs straight from start to end.
	 */
	private void drawDirectionLine(LatLng startPoint, LatLng endPoint) {
		if (directionLine != null) {
			directionLine.a();
		}
		directionLine = googleMap.a(new PolylineOptions()
				.a(Color.RED).a(6.0F).a(true));
		ArrayList points = new ArrayList(2);
		points.add(startPoint);
		points.add(endPoint);
		directionLine.a(points);
	}

	/**
	 * The marker must be a key of markerRouteIds, or the unboxing of its id throws
	 * NullPointerException. The toast shows the value that removeMarker returns.
	 */
	private void deleteMarker(Marker marker) {
		Log.d("MyTracks",
				"---delete markerId in Map:"
				+ (Long) markerRouteIds.get(marker));
		int result = database.removeMarker(((Long) markerRouteIds.get(marker)).longValue());
		markerRouteIds.remove(marker);
		marker.g();
		marker.a();
		ToastUtil.show(context, String.valueOf(result),
				Toast.LENGTH_SHORT);
		Log.d("MyTracks", "------marker deleted:" + result);
	}

	// Static entry points used by the helper listener classes of this activity
	static void callShowRouteInfo(MainActivity3 activity, int distance, int duration) {
		activity.showRouteInfo(distance, duration);
	}

	static void callSlideInView(MainActivity3 activity, View view) {
		activity.slideInView(view);
	}

	static void callDragView(MainActivity3 activity, View view, MotionEvent event1, MotionEvent event2) {
		activity.dragView(view, event1, event2);
	}

	static void callDrawDirectionLine(MainActivity3 activity, LatLng startPoint, LatLng endPoint) {
		activity.drawDirectionLine(startPoint, endPoint);
	}

	static void callShowRoute(MainActivity3 activity, ArrayList routePoints) {
		activity.showRoute(routePoints);
	}

	/**
	 * Does nothing without a tempMarker. It labels the marker with the name and time, then inserts
	 * a row. Only when the insert does not return -1 is the marker mapped to its row id, which
	 * later edits and deletes need.
	 */
	private void saveMarker(String markerName, int markerColorId) {
		long timeMillis = System.currentTimeMillis();
		if (tempMarker != null) {
			tempMarker.a("".equals(markerName) ? " " : markerName);
			tempMarker.b(AppUtils.formatTime(timeMillis, 16, true, dateFormatPattern));
			tempMarker.a(BitmapDescriptorFactory
					.a(AppUtils.markerHues[markerColorId]));

			LatLng latLng = tempMarker.c();
			long result = database.insertMarker(timeMillis, new double[]{latLng.a,
					latLng.a}, new double[]{latLng.b, latLng.b}, markerName,
					markerColorId);
			if (result == -1L) {
				Log.e("MyTracks", "ERROR in saving marker.");
			} else {
				Log.d("MyTracks", "one marker saved:"
						+ new Timestamp(routeReviewDaysValue).toString());
				markerRouteIds.put(tempMarker, result);
			}
		}
	}

	/**
	 * The route row is kept only if the database holds positions from beginTime on. Otherwise it
	 * is deleted and a toast is shown. After a save, sharing and Drive sync run only when asked
	 * for.
	 */
	private void saveRouteToDatabase(String routeName, String description,
			int type1, String type2, long beginTime, boolean share) {
		endPause();
		if (routeId >= 0L) {
			if (database.getPositionCount(beginTime) <= 0) {
				database.deleteRoute(routeId);
				ToastUtil.showRes(context, 2131165468, 0);
			} else {
				database.saveRouteInfo(routeId, routeName, description, type1, type2,
						routeDuration, routeDistance, routeSpeed, maxSpeed, "");
				Log.d("MyTracks", "route saved:" + routeId);
				ToastUtil.showRes(context, 2131165527, 0);
				if (share) {
					routeSharer = new RouteSharer(context, database, uiHandler);
					routeSharer.share(database.getRoute(routeId));
				}
				if (AppUtils.getSettingBoolean(context, "pref_sync_to_google_drive", false)) {
					Intent intent = new Intent(context, SyncToGoogleDriveActivity.class);
					intent.putExtra("com.obvarex.android.mytracks.showCancelButton", true);
					startActivity(intent);
				}
			}
		} else {
			Log.e("MyTracks", "Main:saveRouteAndShare error: No routeId----");
		}
	}

	/**
	 * endPause must run first, so that an open pause counts in pauseDuration before the duration
	 * is taken. For example, with a begin time of 0, a current time of 3,600,000 and 600,000 of
	 * pauses, the duration is 3,000,000. After saving, the overlay and photo markers are cleared
	 * and the state returns to idle.
	 */
	private void saveRoute(String routeName, String description,
			int type1, String type2, boolean share) {
		endPause();
		routeDuration = System.currentTimeMillis() - routeBeginTime
				- pauseDuration;
		if (routeDuration > 0L) {
			routeSpeed = routeDistance * 3600.0F / routeDuration;
		}
		saveRouteToDatabase(routeName, description, type1, type2,
				routeBeginTime, share);
		Bundle b = new Bundle();
		b.putString("event_name", "save_track");
		analytics.a("event", b);

		routeOverlay.clear();
		clearRouteMarkers();
		clearRouteOverlays();
	}

	/**
	 * Needs at least two points. The width stays as is up to 3 and is one less above that, so 12
	 * gives 11. The start and end points are kept for the direction line.
	 */
	private void showRoute(ArrayList routePoints) {
		if (routePoints.size() >= 2) {
			PolylineOptions options = new PolylineOptions()
					.a(routeLineWidth <= 3 ? (float) routeLineWidth : routeLineWidth - 1)
					.a(Color.BLUE);
			for (int i = 0; i < routePoints.size(); i++) {
				options.a((LatLng) routePoints.get(i));
			}
			if (routePolyline != null) {
				routePolyline.a();
				routePolyline = null;
			}
			routePolyline = googleMap.a(options);
			routeStartPoint = (LatLng) routePoints.get(0);
			routeEndPoint = (LatLng) routePoints.get(routePoints.size() - 1);
			drawDirectionLine(routeStartPoint, routeEndPoint);
		}
	}

	private void cancelRecordingNotification() {
		notificationManager.cancel("MyTracks", 110);
	}

	/**
	 * Any exception from the provider check counts as GPS being off.
	 */
	private boolean isGpsEnabled() {
		boolean isEnabled = false;
		try {
			isEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		return isEnabled;
	}

	/**
	 * Called from onStart, so every return to the screen checks GPS again. No dialog appears when
	 * GPS is on.
	 */
	private void checkGpsAndPrompt() {
		if (!isGpsEnabled()) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, 2131427341))
					.setTitle(2131165366)
					.setMessage(2131165499)
					.setPositiveButton(2131165486, new GpsSettingsClickListener(this))
					.setNegativeButton(2131165307, new GpsCancelClickListener(this))
					.show();
		}
	}

	/**
	 * Runs only outside idle. The delay lines the next tick up on a whole second: a duration of
	 * 12,345 ms gives 1000 - 345 = 655 ms. speedText shows average and maximum speed, and the
	 * average is in km/h as in launchSaveRouteInfo.
	 */
	final void updateRouteTimer() {
		if (routeState != 0) {
			long routeDuration = System.currentTimeMillis() - routeBeginTime
					- pauseDuration;
			long delayTime = 1000L - (routeDuration % 1000L);

			if (routeDuration > 0L) {
				routeSpeed = routeDistance * 3600.0F / routeDuration;
			}

			elapsedTimeText.setText(formatDuration(routeDuration));
			updateDistanceText(routeDistance);
			speedText.setText(formatSpeedPlain(routeSpeed) + "/"
					+ formatSpeedPlain(maxSpeed));
			uiHandler.sendEmptyMessageDelayed(11, delayTime);
		}
	}

	/**
	 * Distance unit "1" is km, "2" miles and "3" nautical miles, and distanceFactor converts km
	 * into that unit. Speed unit "2" shows pace instead of speed. For example, units "2" and "2"
	 * give "min/mi" and a factor of 0.621371. Altitude reads "m" only for unit "1".
	 */
	private void loadUnitPrefs() {
		distanceUnitValue = AppUtils.getPrefString(this, "pref_distance_unit", "1");
		speedUnitValue = AppUtils.getPrefString(this, "pref_speed_unit", "1");
		yardsAndMiles = AppUtils.getSettingBoolean(this, "pref_yards_and_miles", false);
		Log.d("MyTracks", "Main:DistanceUnitValue=" + distanceUnitValue
				+ ", SpeedUnitValue=" + speedUnitValue);

		distanceFactor = 1.0F;
		speedFactor = 1.0F;
		distanceUnitLabelText = "km";
		if ("2".equals(distanceUnitValue)) {
			distanceFactor = 0.621371F;
			speedFactor = 3.28084F;
			distanceUnitLabelText = "mi";
		} else if ("3".equals(distanceUnitValue)) {
			distanceFactor = 0.5399568F;
			speedFactor = 3.28084F;
			distanceUnitLabelText = "nm";
		}

		if ("2".equals(speedUnitValue)) {
			speedUnitLabelText = "min/km";
			if ("2".equals(distanceUnitValue)) {
				speedUnitLabelText = "min/mi";
			} else {
				if ("3".equals(distanceUnitValue)) {
					speedUnitLabelText = "min/nm";
				}
			}
		} else {
			speedUnitLabelText = "km/h";
			if ("2".equals(distanceUnitValue)) {
				speedUnitLabelText = "mi/h";
			} else {
				if ("3".equals(distanceUnitValue)) {
					speedUnitLabelText = "knot";
				}
			}
		}
		distanceUnitLabel.setText(distanceUnitLabelText);
		((TextView) (findViewById(2131624181)))
				.setText(speedUnitLabelText);
		((TextView) (findViewById(2131624187)))
				.setText(speedUnitLabelText);
		if ("1".equals(distanceUnitValue)) {
			((TextView) (findViewById(2131624185)))
					.setText("m");
		} else {
			((TextView) (findViewById(2131624185)))
					.setText("ft");
		}
	}

	/**
	 * Redraws the positions stored from routeBeginTime until now and fits the camera to them. It
	 * needs googleMap and routeOverlay, so it is called only once the map is ready.
	 */
	private void restoreRouteOverlay() {
		routeOverlay.setupLine(googleMap, routeColor, routeLineWidth + 2);
		routeOverlay.drawPositions(database.getPositions(routeBeginTime,
				System.currentTimeMillis()));
		routeOverlay.fitRoute(googleMap, satelliteEnabled,
				screenWidth, screenHeight);
	}

	/**
	 * Places the newest JPEG's thumbnail at the current position. No marker is added without a
	 * stored position or a photo.
	 */
	private void addPhotoMarker() {
		int positionIndex;
		if (satelliteEnabled) {
			positionIndex = 0;
		} else {
			positionIndex = 1;
		}
		double currentLatitude = currentLatitudes[positionIndex];
		double currentLongitude = currentLongitudes[positionIndex];
		if (!(Math.abs(currentLatitude) < 1.0E-06)
				|| !(Math.abs(currentLongitude) < 1.0E-06)) {
			BitmapDescriptor bicon = getLastPhotoIcon();
			if (bicon != null) {
				Marker marker = googleMap
						.a(new MarkerOptions()
								.a(new LatLng(currentLatitude,
										currentLongitude)).a(bicon));
				if (marker != null) {
					if (routeMarkers == null) {
						routeMarkers = new ArrayList();
					}
					routeMarkers.add(marker);
				}
			}
		}
	}

	/**
	 * Queries JPEGs with the newest date taken first, ties broken by the highest id, and a limit
	 * parameter of 1. It turns the first row into a rotated micro thumbnail. The finally block
	 * closes the cursor on every return path.
	 */
	private BitmapDescriptor getLastPhotoIcon() {
		Cursor cursor = null;
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				.buildUpon().appendQueryParameter("limit", "1").build();
		String[] projection = {MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.ORIENTATION,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.DATE_TAKEN};
		try {
			cursor = contentResolver.query(uri, projection,
					MediaStore.Images.ImageColumns.MIME_TYPE
					+ "='image/jpeg' ", null,
					MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC,"
					+ MediaStore.Images.ImageColumns._ID + " DESC");
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				long imageId = cursor.getLong(0);
				int orientation = cursor.getInt(1);
				String picturePath = cursor.getString(2);
				Log.d("MyTracks", "---last photo:" + picturePath
						+ ",orientation:" + orientation);
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						contentResolver, imageId,
						MediaStore.Images.Thumbnails.MICRO_KIND,
						null);
				Bitmap scaleBitmap = AppUtils.rotateBitmap(bitmap,
						orientation);
				return BitmapDescriptorFactory.a(scaleBitmap);
			} else {
				return null;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * When routeReviewDaysValue is 0, the default locale decides the result. Otherwise slot-1
	 * coordinates must lie within latitudes 18–54 and longitudes 73–135, outside the two excluded
	 * boxes. For example, (30, 110) gives true, and (30, 130) gives false because it falls in the
	 * first excluded box.
	 */
	final boolean isInChina() {
		boolean isChina = false;
		if (routeReviewDaysValue == 0L) {
			isChina = Locale.getDefault().equals(Locale.CHINA);
		} else {
			double lat0 = currentLatitudes[1];
			double lon0 = currentLongitudes[1];

			// rough bounding box, minus two excluded areas
			if (lat0 > 18.0 && lat0 < 54.0 && lon0 > 73.0 && lon0 < 135.0
					&& !(lat0 > 25.0 && lat0 < 40.0 && lon0 > 124.4 && lon0 < 135.0)
					&& !(lat0 > 21.8 && lat0 < 25.4 && lon0 > 120.0 && lon0 < 122.1)) {
				isChina = true;
			}
		}
		return isChina;
	}

	/**
	 * A bearing of 0 keeps the camera target and only levels the rotation. Any other bearing also
	 * re-centres on the current slot's coordinates.
	 */
	private void rotateCamera(float bearing) {
		if (googleMap != null) {
			if (bearing == 0.0F) {
				googleMap.a(CameraUpdateFactory.a(CameraPosition.a(googleMap.a()).c(bearing).a()));
			} else {
				int positionIndex;
				if (satelliteEnabled) {
					positionIndex = 0;
				} else {
					positionIndex = 1;
				}
				double currentLatitude = currentLatitudes[positionIndex];
				double currentLongitude = currentLongitudes[positionIndex];
				googleMap.a(CameraUpdateFactory.a(CameraPosition.a(googleMap.a())
						.a(new LatLng(currentLatitude, currentLongitude)).c(bearing).a()));
			}
		}
	}

	/**
	 * Saved under PAUSE_FROM_TIME. onCreate treats any value above 0 as the paused state.
	 */
	private void setPauseFromTime(long m) {
		pauseFromTime = m;
		AppUtils.savePrefLong(this, "PAUSE_FROM_TIME", m);
	}

	/**
	 * Callers use this to dismiss a panel. It sets the left margin to minus xDelta, which comes
	 * from 1.1 times the measured width, then animates from startX over 400 ms. For the map menu's
	 * id it also clears mapMenuOpen, hides the overlay and shows the action bar again, undoing
	 * showMapMenu.
	 */
	private void slideInView(View v) {
		int xDelta = (int) AppUtils.dipToPixels(displayDensity,
				(int) (v.getMeasuredWidth() * 1.1));
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
				.getLayoutParams();

		int startX = layoutParams.leftMargin + xDelta;
		FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(layoutParams.width,
				layoutParams.height);
		if (v.getId() == 2131624199) {
			mapMenuOpen = false;
			mapOverlayView.setVisibility(View.GONE);
			actionBarLayout.setVisibility(View.VISIBLE);
		}
		rllp.setMargins(-xDelta, layoutParams.topMargin, 0, 0);
		v.setLayoutParams(rllp);
		v.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(startX, 0.0F, 0.0F, 0.0F);
		animation.setDuration(400L);
		v.setAnimation(animation);
		animation.startNow();
	}

	/**
	 * Marker mode hides the position, route and list icons and swaps two images. On leaving the
	 * mode, route2Icon stays hidden while idle to match setIdleRouteIcons.
	 */
	private void setMapButtonsVisible(boolean inMarkerMode) {
		positionIcon.setVisibility(inMarkerMode ? View.GONE : View.VISIBLE);
		route1Icon.setVisibility(inMarkerMode ? View.GONE : View.VISIBLE);
		route2Icon.setVisibility(inMarkerMode ? View.GONE : View.VISIBLE);
		routeListIcon.setVisibility(inMarkerMode ? View.GONE : View.VISIBLE);
		if (inMarkerMode) {
			markerIcon.setImageResource(2130837713);
			settingsIcon.setImageResource(2130837717);
		} else {
			markerIcon.setImageResource(2130837730);
			settingsIcon.setImageResource(2130837728);
			if (routeState == 0) {
				route2Icon.setVisibility(View.GONE);
			}
		}
	}

	private void setRouteDistance(float distance) {
		this.routeDistance = distance;
		AppUtils.savePrefFloat(this, "ROUTE_DISTANCE", distance);
	}

	private void setPauseDuration(long duration) {
		pauseDuration = duration;
		AppUtils.savePrefLong(this, "PAUSE_DURATION", duration);
	}

	/**
	 * Only one of satellite and terrain is highlighted at a time, so highlighting one resets the
	 * other.
	 */
	private void highlightSatelliteButton(boolean highlight) {
		if (highlight) {
			satelliteButton.setBackgroundColor(highlightColor);
			satelliteButton.setTextColor(textColorHighlight);
			terrainButton.setBackgroundResource(0);
			terrainButton.setTextColor(textColorNormal);
		} else {
			satelliteButton.setBackgroundResource(0);
			satelliteButton.setTextColor(textColorNormal);
		}
	}

	/**
	 * Always returns at least hh:mm:ss. For example, 65,000 ms gives "00:01:05" and 3,725,000 ms
	 * gives "01:02:05". Hours of 100 or more print all their digits.
	 */
	static private String formatDuration(long time) {
		// Convert milliseconds to seconds
		long seconds = time / 1000L;

		// And seconds to minutes
		long minutes = seconds / 60L;
		long hours = minutes / 60L;

		String second = Long.toString(seconds - minutes * 60L);
		if (second.length() < 2) {
			second = "0" + second;
		}
		String minute = Long.toString(minutes - hours * 60L);
		if (minute.length() < 2) {
			minute = "0" + minute;
		}

		String timeStr = minute + ":" + second;
		if (hours > 0L) {
			String hour = Long.toString(hours);
			if (hour.length() < 2) {
				hour = "0" + hour;
			}
			timeStr = hour + ":" + timeStr;
		} else {
			timeStr = "00:" + timeStr;
		}
		return timeStr;
	}

	private void setMaxSpeed(float speed) {
		maxSpeed = speed;
		AppUtils.savePrefFloat(this, "MAX_SPEED", speed);
	}

	private void highlightTerrainButton(boolean highlight) {
		if (highlight) {
			terrainButton.setBackgroundColor(highlightColor);
			terrainButton.setTextColor(textColorHighlight);
			satelliteButton.setBackgroundResource(0);
			satelliteButton.setTextColor(textColorNormal);
		} else {
			terrainButton.setBackgroundResource(0);
			terrainButton.setTextColor(textColorNormal);
		}
	}

	/**
	 * Takes metres. Metric shows m below 1000 and km with two decimals below 10,000, so 1500 gives
	 * "1.50" km. With yards, 1000 m gives 1094 yds. An unknown unit value leaves the text
	 * unchanged.
	 */
	private void updateDistanceText(float distance) {
		if ("1".equals(distanceUnitValue)) {
			if (distance < 1000.0F) {
				distanceUnitLabel.setText("m");
				distanceText.setText(distanceFormatShort.format(distance));
			} else if (distance < 10000.0F) {
				distanceUnitLabel.setText("km");
				distanceText.setText(distanceFormatMid.format(distance / 1000.0F));
			} else {
				distanceUnitLabel.setText("km");
				distanceText.setText(distanceFormatLong.format(distance / 1000.0F));
			}
		} else if ("2".equals(distanceUnitValue)) {
			if (yardsAndMiles) {
				if (distance < 1609.34F) {
					distanceUnitLabel.setText("yds");
					distanceText.setText(distanceFormatShort.format(1.0936133F * distance));
				} else if (distance < 16093.4F) {
					distanceUnitLabel.setText("mi");
					distanceText.setText(distanceFormatMid.format(distance / 1000.0F * 0.621371F));
				} else {
					distanceUnitLabel.setText("mi");
					distanceText.setText(distanceFormatLong.format(distance / 1000.0F * 0.621371F));
				}
			} else if (distance < 16093.4F) {
				distanceUnitLabel.setText("mi");
				distanceText.setText(distanceFormatMid.format(distance / 1000.0F * 0.621371F));
			} else {
				distanceUnitLabel.setText("mi");
				distanceText.setText(distanceFormatLong.format(distance / 1000.0F * 0.621371F));
			}
		} else if ("3".equals(distanceUnitValue)) {
			distanceUnitLabel.setText("nm");
			if (distance < 18520.0F) {
				distanceText.setText(distanceFormatMid.format(distance / 1000.0F * 0.5399568F));
			} else {
				distanceText.setText(distanceFormatLong.format(distance / 1000.0F * 0.5399568F));
			}
		}
	}

	/**
	 * Follows the same thresholds as updateDistanceText but appends the unit. An unknown unit
	 * value returns an empty string.
	 */
	private String formatDistance(float distance) {
		if ("1".equals(distanceUnitValue)) {
			if (distance < 1000.0F) {
				return distanceFormatShort.format(distance) + "m";
			}
			if (distance < 10000.0F) {
				return distanceFormatMid.format(distance / 1000.0F) + "km";
			}
			return distanceFormatLong.format(distance / 1000.0F) + "km";
		}
		if ("2".equals(distanceUnitValue)) {
			if (yardsAndMiles && distance < 1609.34F) {
				return distanceFormatShort.format(1.0936133F * distance) + "yds";
			}
			if (distance < 16093.4F) {
				return distanceFormatMid.format(distance / 1000.0F * 0.621371F) + "mi";
			}
			return distanceFormatLong.format(distance / 1000.0F * 0.621371F) + "mi";
		}
		if ("3".equals(distanceUnitValue)) {
			if (distance < 18520.0F) {
				return distanceFormatMid.format(distance / 1000.0F * 0.5399568F) + "nm";
			}
			return distanceFormatLong.format(distance / 1000.0F * 0.5399568F) + "nm";
		}
		return "";
	}

	/**
	 * Takes km/h. In pace mode it returns 60 / (factor * speed), so 12 km/h in metric gives "5.0".
	 * Speeds below 0.0001 return an empty string rather than dividing by nearly zero.
	 * formatSpeedPlain does the same with no decimals.
	 */
	final String formatSpeed(float speed) {
		if ("2".equals(speedUnitValue)) {
			return speed < 0.0001F ? "" : distanceFormatLong.format(60.0F / (distanceFactor * speed));
		}
		return distanceFormatLong.format(distanceFactor * speed);
	}

	static void callMoveToCurrentPosition(MainActivity3 activity, float zoom) {
		activity.moveToCurrentPosition(zoom);
	}

	private String formatSpeedPlain(float speed) {
		if ("2".equals(speedUnitValue)) {
			return speed < 0.0001F ? "" : distanceFormatShort.format(60.0F / (distanceFactor * speed));
		}
		return distanceFormatShort.format(distanceFactor * speed);
	}

	static void callRotateCamera(MainActivity3 activity, float bearing) {
		activity.rotateCamera(bearing);
	}

	/**
	 * Math.random() lies in [0, 1), so a probability of 1 always shows the ad and 0 or below never
	 * does.
	 */
	final void showInterstitialAd(float probability) {
		if (AppUtils.isAdsEnabled(context) && Math.random() < probability) {
			Log.d("MyTracks", "display Interstitial Ad-----");
			new InterstitialAdDisplayer(context).show();
		} else {
			Log.d("MyTracks", "display Interstitial Ad: NO-----");
		}
	}

	/**
	 * Requires googleMap, so it is called only from the map-ready callback.
	 */
	private void setMapListeners() {
		googleMap.a(new MyTracks3(this));
		googleMap.a(new GooglePlay2(this));
		googleMap.a(new MapDeSelector(this));
		googleMap.a(new MapLongSelector(this));
	}

	/**
	 * Builds the name from a date pattern resource, under DCIM/Camera. photoPath is stored for
	 * addPhotoToMediaStore when result 108 arrives.
	 */
	private File createPhotoFile() {
		String photoFileName = new SimpleDateFormat(getString(2131165700),
				Locale.getDefault())
				.format(new Date());
		Log.d("MyTracks", "photo path:" + photoFileName);
		String path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.toString()
				+ "/Camera";
		File photoFile = new File(path, photoFileName + ".jpg");
		Log.d("MyTracks", "photo path:" + photoFile.getAbsolutePath());
		photoPath = photoFile.getAbsolutePath();
		return photoFile;
	}

	/**
	 * Inserts a media row for photoPath. Any exception, including one from a path without "IMG",
	 * skips the insert without a message. The scan broadcast is still sent whenever photoPath is
	 * set.
	 */
	private void addPhotoToMediaStore() {
		try {
			long dateTaken = System.currentTimeMillis();
			long seconds = dateTaken / 1000L;
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DATA, photoPath);
			int idx = photoPath.indexOf("IMG");
			values.put(MediaStore.Images.ImageColumns.TITLE,
					photoPath.substring(idx));
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,
					photoPath.substring(idx));
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
			values.put(MediaStore.Images.ImageColumns.DATE_ADDED, seconds);
			values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, seconds);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE,
					"image/jpeg");
			values.put(MediaStore.Images.ImageColumns.SIZE, new File(
					photoPath).length());

			contentResolver.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
		} catch (Exception localException) {
		}

		if (photoPath != null) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(Uri.fromFile(new File(photoPath)));
			this.sendBroadcast(mediaScanIntent);
		}
	}

	/**
	 * Shows the flag on the menu button and passes it to uiSettings once the map is ready. The
	 * traffic, centre and rotate helpers below follow the same pattern.
	 */
	private void updateZoomButton() {
		if (zoomButtonShown) {
			zoomButtonToggle.setBackgroundColor(highlightColor);
			zoomButtonToggle.setTextColor(textColorHighlight);
		} else {
			zoomButtonToggle.setBackgroundResource(0);
			zoomButtonToggle.setTextColor(textColorNormal);
		}

		if (uiSettings != null) {
			uiSettings.a(zoomButtonShown);
		}
	}

	private void updateCenterButton() {
		if (alwaysCenter) {
			alwaysCenterButton.setBackgroundColor(highlightColor);
			alwaysCenterButton.setTextColor(textColorHighlight);
		} else {
			alwaysCenterButton.setBackgroundResource(0);
			alwaysCenterButton.setTextColor(textColorNormal);
		}
	}

	private void updateTrafficButton() {
		if (trafficEnabled) {
			trafficButton.setBackgroundColor(highlightColor);
			trafficButton.setTextColor(textColorHighlight);
		} else {
			trafficButton.setBackgroundResource(0);
			trafficButton.setTextColor(textColorNormal);
		}

		if (googleMap != null) {
			googleMap.a(trafficEnabled);
		}
	}

	/**
	 * Only the satellite button is highlighted here, even when terrain was chosen. Once the map is
	 * ready, a stored position also moves the camera there at the current zoom.
	 */
	private void updateMapTypeButtons() {
		if (satelliteEnabled) {
			satelliteButton.setBackgroundColor(highlightColor);
			satelliteButton.setTextColor(textColorHighlight);
		} else {
			satelliteButton.setBackgroundResource(0);
			satelliteButton.setTextColor(textColorNormal);
		}

		if (googleMap != null) {
			googleMap.a(satelliteEnabled ? 2 : 1);
			if (routeReviewDaysValue != 0L) {
				moveToCurrentPosition(-1.0F);
			}
		}
	}

	/**
	 * Rotation follows bearingValue only when slot 0 has a bearing. Turning rotation off resets
	 * the bearing to 0.
	 */
	private void updateRotateButton() {
		if (rotateByBearing) {
			rotateByBearingButton.setBackgroundColor(highlightColor);
			rotateByBearingButton.setTextColor(textColorHighlight);
			if (lastLocations[0].hasBearing()) {
				rotateCamera(bearingValue);
			}
		} else {
			rotateByBearingButton.setBackgroundResource(0);
			rotateByBearingButton.setTextColor(textColorNormal);
			rotateCamera(0.0F);
		}
	}

	/**
	 * The panel's visibility is the only record of night mode.
	 */
	private void toggleNightDriving() {
		if (nightDrivingPanel.getVisibility() == View.GONE) {
			nightDrivingPanel.setVisibility(View.VISIBLE);
			nightDrivingButton.setBackgroundColor(highlightColor);
			nightDrivingButton.setTextColor(textColorHighlight);
		} else {
			nightDrivingPanel.setVisibility(View.GONE);
			nightDrivingButton.setBackgroundResource(0);
			nightDrivingButton.setTextColor(textColorNormal);
		}
	}

	/**
	 * Must run before layoutScreen, because layoutScreen subtracts the status bar and ad height
	 * from screenHeight in place. Without a fresh read first, the subtraction would repeat.
	 */
	private void readScreenSize() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}

	/**
	 * Needs screenWidth and screenHeight already read, for minScreenSide and RouteTablePanel.
	 */
	private void initViews() {
		minScreenSide = screenWidth < screenHeight ? screenWidth
				: screenHeight;
		mapContainer = (FrameLayout) findViewById(2131624174);
		routeExitIcon = (ImageView) findViewById(2131624190);
		routeExitIcon.setOnClickListener(this);
		routeHelpIcon = (ImageView) findViewById(2131624194);
		routeHelpIcon.setOnClickListener(this);

		routeTableLayout = (TableLayout) findViewById(2131624177);
		routeTable = new RouteTablePanel(context, routeTableLayout,
				display);
		routeTimeText = (TextView) findViewById(2131624178);
		routePaceText = (TextView) findViewById(2131624180);
		elapsedTimeText = (TextView) findViewById(2131624179);
		distanceText = (TextView) findViewById(2131624182);
		distanceUnitLabel = (TextView) findViewById(2131624215);
		altitudeText = (TextView) findViewById(2131624184);
		speedText = (TextView) findViewById(2131624186);
		routeUnitLabel = (TextView) findViewById(2131624217);
		maxSpeedText = (TextView) findViewById(2131624219);
		averageSpeedText = (TextView) findViewById(2131624221);
		speedUnitLabel = (TextView) findViewById(2131624220);
		routeListView = (LinearLayout) findViewById(2131624222);

		mapMenuScrollView = (ScrollView) findViewById(2131624199);
		clearMapButton = (TextView) findViewById(2131624202);
		trafficButton = (TextView) findViewById(2131624200);
		satelliteButton = (TextView) findViewById(2131624201);
		terrainButton = (TextView) findViewById(2131624225);
		alwaysCenterButton = (TextView) findViewById(2131624203);
		settingsButton = (TextView) findViewById(2131624209);
		helpButton = (TextView) findViewById(2131624212);
		feedbackButton = (TextView) findViewById(2131624210);
		sendLocationButton = (TextView) findViewById(2131624208);
		downloadButton = (TextView) findViewById(2131624211);
		nightDrivingButton = (TextView) findViewById(2131624205);
		routePlanningButton = (TextView) findViewById(2131624207);
		zoomButtonToggle = (TextView) findViewById(2131624204);
		takePhotoButton = (TextView) findViewById(2131624206);
		rotateByBearingButton = (TextView) findViewById(2131624226);

		clearMapButton.setOnClickListener(this);
		trafficButton.setOnClickListener(this);
		satelliteButton.setOnClickListener(this);
		terrainButton.setOnClickListener(this);
		alwaysCenterButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		sendLocationButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		nightDrivingButton.setOnClickListener(this);
		routePlanningButton.setOnClickListener(this);
		zoomButtonToggle.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		rotateByBearingButton.setOnClickListener(this);

		nightDrivingPanel = findViewById(2131624213);
		mapOverlayView = findViewById(2131624198);
		mapOverlayView.setOnClickListener(new OverlayClickListener(this));

		// allow swiping on the route table, the map menu and the route list
		GestureDetector routeTableLayoutGestureDetector = createViewGestureDetector(
				routeTableLayout);
		routeTableLayout.setOnTouchListener(new RouteTableTouchListener(this,
				routeTableLayoutGestureDetector));
		routeTableLayout.setOnClickListener(new RouteTableClickListener(this));

		GestureDetector mapScrollViewGestureDetector = createMapGestureDetector();
		mapMenuScrollView.setOnTouchListener(new MenuTouchListener(this,
				mapScrollViewGestureDetector));

		GestureDetector routeListViewGestureDetector = createViewGestureDetector(
				routeListView);
		routeListView.setOnTouchListener(new RouteListTouchListener(this,
				routeListViewGestureDetector));
		routeListView.setOnClickListener(new RouteListClickListener(this));
	}

	/**
	 * The action bar is as wide as the shorter screen side and is centred at the bottom, so its
	 * layout is the same in both orientations.
	 */
	private void initMapViews() {
		actionBarLayout = (RelativeLayout) findViewById(2131624107);
		markerIcon = (ImageView) findViewById(2131624112);
		markerIcon.setOnClickListener(this);
		route1Icon = (ImageView) findViewById(2131624110);
		route1Icon.setOnClickListener(this);
		route2Icon = (ImageView) findViewById(2131624111);
		route2Icon.setOnClickListener(this);
		routeListIcon = (ImageView) findViewById(2131624113);
		routeListIcon.setOnClickListener(this);
		positionIcon = (ImageView) findViewById(2131624109);
		positionIcon.setOnClickListener(this);
		settingsIcon = (ImageView) findViewById(2131624108);
		settingsIcon.setOnClickListener(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		minScreenSide = screenWidth < screenHeight ? screenWidth
				: screenHeight;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				minScreenSide, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		actionBarLayout.setLayoutParams(params);
	}

	/**
	 * Six 56 dp buttons and a 4 px buffer share the shorter side, and a quarter of what is left
	 * becomes the margin next to the outer icons. For example, with 112 px buttons and a 1080 px
	 * side, (1080 - 672 - 4) / 4 = 101.
	 */
	private void layoutActionButtons() {
		int actionSize = (int) AppUtils.dipToPixels(displayDensity, 56);

		int bufferSize = 4;
		int distance = (minScreenSide - actionSize * 6 - bufferSize) / 4;

		Log.d("MyTracks", "＝＝＝screenWidth=" + screenWidth
				+ ",actionSize=" + actionSize + ",distance=" + distance);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				actionSize, actionSize);
		rp.addRule(RelativeLayout.RIGHT_OF, 2131624108);
		rp.setMargins(distance, 0, 0, 0);
		positionIcon.setLayoutParams(rp);
		positionIcon.requestLayout();

		rp = new RelativeLayout.LayoutParams(actionSize, actionSize);
		rp.addRule(RelativeLayout.LEFT_OF, 2131624112);
		rp.setMargins(0, 0, distance, 0);
		routeListIcon.setLayoutParams(rp);
		routeListIcon.requestLayout();
	}

	/**
	 * Reduces screenHeight by the status bar and any ad height, measures the menu width for
	 * showMapMenu, hides both panels and reapplies the icons for routeState. While recording, it
	 * also restarts the timer with message 11.
	 */
	void layoutScreen() {
		routeTable.setScreenSize(screenWidth,
				screenHeight);
		Log.d("MyTracks", "--- screen display:" + screenWidth + ","
				+ screenHeight);

		if (adShown) {
			adHeight = adView.getAdSize().a(context);
		} else {
			adHeight = 0;
		}

		int statusBarHeight = AppUtils.getStatusBarHeight(context);
		screenHeight -= statusBarHeight + adHeight;

		mapMenuScrollView.measure(0, 0);
		mapMenuWidth = mapMenuScrollView.getMeasuredWidth();

		routeTableLayout.setVisibility(View.GONE);
		routeListView.setVisibility(View.GONE);

		switch (routeState) {
			case 0:
				setIdleRouteIcons();
				break;
			case 1:
				uiHandler.sendEmptyMessage(11);
				setRecordingIcons();
				break;
			case 2:
				setPausedIcons();
				break;
			default:
				break;
		}
	}

	/**
	 * Attaches a new MapPreDrawListener to mapContainer each time. Callers clear layoutReady
	 * first.
	 */
	private void registerPreDrawListener() {
		mapContainer.getViewTreeObserver().addOnPreDrawListener(
				new MapPreDrawListener(this));
	}

	/**
	 * Drops the listener that a(OnLocationChangedListener) stored.
	 */
	@Override
	public void a() {
		onLocationListener = null;
	}

	/**
	 * Takes the GoogleMap given to this OnMapReadyCallback and sets it up. Units load before
	 * routeOverlay.setUnits. A saved begin time redraws the recorded route, and both marker maps
	 * are created before loadRouteMarkers fills them. If no map is given, the user is told and the
	 * activity finishes.
	 */
	@Override
	public void a(GoogleMap googleMap) {
		Log.d("MyTracks", "---map ready------");
		this.googleMap = googleMap;
		if (this.googleMap != null) {
			// adjust map padding, so the marker shows in the center
			applyMapPadding(resources.getConfiguration());

			// Passes this activity, which implements LocationSource, to googleMap.a.
			this.googleMap.a(this);

			if (ActivityCompat.a(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.a(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
				this.googleMap.b(true);
			}

			loadUnitPrefs();

			uiSettings = this.googleMap.c();
			uiSettings.a(true);
			uiSettings.b(true);
			uiSettings.c(false);
			uiSettings.d(true);
			uiSettings.e(true);
			uiSettings.f(true);
			uiSettings.g(true);
			uiSettings.h(false);

			setMapListeners();

			zoomButtonShown = AppUtils.getPrefBoolean(
					this, "pref_show_zoom_button", false);
			updateZoomButton();

			alwaysCenter = AppUtils.getPrefBoolean(this,
					"pref_always_center", true);
			updateCenterButton();

			trafficEnabled = AppUtils.getPrefBoolean(this, "pref_is_traffic",
					false);
			updateTrafficButton();

			satelliteEnabled = AppUtils.getPrefBoolean(this,
					"pref_is_satellite", false);
			updateMapTypeButtons();

			rotateByBearing = AppUtils.getPrefBoolean(this,
					"pref_rotate_by_bearing", true);
			updateRotateButton();

			if (routeReviewDaysValue != 0L) {
				moveToCurrentPosition(15.0F);
			}

			routeOverlay = new RouteOverlay(this.googleMap);
			routeOverlay.setUnits(distanceFactor, speedUnitValue,
					speedUnitLabelText);
			if (routeBeginTime > 0L) {
				restoreRouteOverlay();
			} else {
				routeOverlay.setLineWidth(routeLineWidth + 2);
			}

			markerRouteIds = new HashMap();
			routeIdMarkers = new HashMap();
			loadRouteMarkers();

		} else {
			Log.e("MyTracks", "Google map = null, app will exit------");
			Toast.makeText(
							context,
							"Please upgrade Google Play and Google Map first, then try once more.",
							Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Stores the listener that a() later clears.
	 */
	@Override
	public void a(LocationSource.OnLocationChangedListener onLocationListener) {
		this.onLocationListener = onLocationListener;
	}

	/**
	 * An empty origin means the current slot-1 position, or a toast and no request when no
	 * position is stored. An empty destination means selectedMarker's position, which must then be
	 * set. The request runs in a DownloadTask.
	 */
	protected void navigate(String mode, String params_origin,
			String params_destination) {
		if ("".equals(params_origin)) {
			if (routeReviewDaysValue == 0L) {
				Toast.makeText(this, 2131165473, Toast.LENGTH_SHORT).show();
				return;
			}
			params_origin = Double.toString(currentLatitudes[1]) + "," + Double.toString(currentLongitudes[1]);
		}

		if ("".equals(params_destination)) {
			params_destination = Double.toString(selectedMarker.c().a) + "," + Double.toString(selectedMarker.c().b);
		}

		Log.d("MyTracks", "navigate from:" + params_origin + ", to:"
				+ params_destination);
		Bundle b = new Bundle();
		b.putString("event_name", "navigate");
		analytics.a("event", b);
		Map params = new HashMap();
		params.put("DIRECTIONS_SOURCE_LAT", params_origin);
		params.put("DIRECTIONS_DESTINATION_LAT", params_destination);
		params.put("DIRECTIONS_MODE", mode);
		new DownloadTask(this).execute(new Map[]{params});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("MyTracks", "main:onActivityResult---");
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 11 always ends the activity after asking for a restart.
		if (requestCodeRoute == requestCode) {
			Toast.makeText(context, "Please restart the application.",
					Toast.LENGTH_LONG).show();

			finish();
		} else if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				Log.d("MyTracks", "REQUEST_CODE_RESOLUTION ok---");
				if (playServicesClient != null
						&& !playServicesClient.j()
						&& !playServicesClient.i()) {
					playServicesClient.e();
				}
			} else {
				Log.d("MyTracks",
						"REQUEST_CODE_RESOLUTION not ok:" + resultCode);
			}
		} else if (101 == requestCode) {// SaveRouteInfo
			// Result -2 discards the route. Result 1 saves it, naming it from the begin time when
			// the name is empty, and flags the route list as changed.
			switch (resultCode) {
				case -2:
					Log.d("MyTracks", "main:route discard.");
					resetRouteState();
					clearRouteOverlaysAndSelection();
					break;
				case 1:
					Bundle extras = intent.getExtras();
					String routeName = extras
							.getString("com.obvarex.android.mytracks.intentExtraName_routeName");
					String routeDescription = extras
							.getString("com.obvarex.android.mytracks.intentExtraName_routeDesc");
					int routeType1 = extras
							.getInt("com.obvarex.android.mytracks.intentExtraName_routeType1");
					String routeType2 = extras
							.getString("com.obvarex.android.mytracks.intentExtraName_routeType2");
					boolean shareRoute = extras
							.getBoolean("com.obvarex.android.mytracks.intentExtraName_shareChecked");
					if ("".equals(routeName)) {
						routeName = getString(2131165521)
								+ " "
								+ AppUtils.formatTime(routeBeginTime, 16, false, dateFormatPattern);
					}
					Log.d("MyTracks", "main:route will be saved! name:" + routeName);
					saveRoute(routeName, routeDescription, routeType1, routeType2, shareRoute);
					clearRouteOverlaysAndSelection();
					MyApplication.routeListChanged = true;
					break;
				default:
					break;
			}
		} else if (105 == requestCode) {
			switch (resultCode) {
				case 3:
					deleteMarker(selectedMarker);
					break;
				case 4:
					selectedMarker.d();

					String markerName = intent.getExtras()
							.getString("com.obvarex.android.mytracks.intentExtraName_markerName");
					int markerColorId = intent.getExtras().getInt(
							"com.obvarex.android.mytracks.intentExtraName_markerColorId");
					if ("".equals(markerName)) {
						markerName = " ";
					}
					selectedMarker.g();
					selectedMarker.a(markerName);
					selectedMarker.a(BitmapDescriptorFactory
							.a(AppUtils.markerHues[markerColorId]));

					Log.d("MyTracks", "inforwindow hided---");

					int result = database
							.updateMarker(((Long) markerRouteIds.get(selectedMarker)).longValue(),
									markerName, markerColorId);
					ToastUtil.show(context, String.valueOf(result),
							Toast.LENGTH_SHORT);
					Log.d("MyTracks", "------marker is renamed:" + markerName
							+ ", result:" + result);

					Log.d("MyTracks", "inforwindow reshown---");
					selectedMarker.f();
					break;
				case 7:
					navigationMode = intent.getExtras().getString(
							"com.obvarex.android.mytracks.navigationMode");
					navigate(navigationMode, "", "");
					break;
				default:
					break;
			}
		} else if (106 == requestCode) {// LongPressRoutelist
			switch (resultCode) {
				case 0:
					if (tempMarker != null) {
						tempMarker.a();
					}
					break;
				case 4:
					String markerName = intent.getExtras().getString(
							"com.obvarex.android.mytracks.intentExtraName_markerName");
					markerName = markerName == null ? "" : markerName;
					int markerColorId = intent.getExtras().getInt(
							"com.obvarex.android.mytracks.intentExtraName_markerColorId");
					saveMarker(markerName, markerColorId);
					break;
				default:
					break;
			}
		} else if (107 == requestCode) {// route planning
			switch (resultCode) {
				case 10:
					String[] navigationParams = intent.getExtras()
							.getStringArray("com.obvarex.android.mytracks.navigationParams");
					if (navigationParams.length == 3) {
						navigationMode = navigationParams[0];
						navigate(navigationParams[0], navigationParams[1], navigationParams[2]);
					}
					break;
				default:
					break;
			}
		} else if (108 == requestCode && RESULT_OK == resultCode) {
			addPhotoToMediaStore();
			addPhotoMarker();
			if (intent != null && intent.hasExtra("data")) {
				Log.d("MyTracks", "phototaken---");
			} else {
				Log.d("MyTracks", "NO photo return?---");
			}
		}
	}

	/**
	 * The ids match the views found in initViews and initMapViews. Most menu items close the menu
	 * through slideInView after they act.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// settingsIcon does one of three things: it leaves marker mode and calls a() on
			// tempMarker; it closes an open menu; or it clears the menu's highlights, closes the
			// route list and route table, and opens the menu.
			case 2131624108:
				Log.d("MyTracks", "ivSetting pressed!");
				if (markerMode) {
					markerMode = false;
					setMapButtonsVisible(false);
					tempMarker.a();
				} else if (mapMenuOpen) {
					slideInView(mapMenuScrollView);
				} else {
					takePhotoButton.setBackgroundResource(0);
					routePlanningButton.setBackgroundResource(0);
					sendLocationButton.setBackgroundResource(0);
					settingsButton.setBackgroundResource(0);
					helpButton.setBackgroundResource(0);
					feedbackButton.setBackgroundResource(0);
					downloadButton.setBackgroundResource(0);
					if (routeListOpen) {
						routeListOpen = !routeListOpen;
						slideInView(routeListView);
					}
					if (routeLayoutToggled) {
						routeLayoutToggled = !routeLayoutToggled;
						routeTable.hide();
					}
					showMapMenu();
				}
				break;
			case 2131624109:
				Log.d("MyTracks", "ivPosition pressed!");
				toggleLocationTracking();
				break;
			case 2131624110:
				Log.d("MyTracks", "ivRoute1 pressed!");
				toggleRouteRecording();
				break;
			case 2131624111:
				Log.d("MyTracks", "ivRoute2 pressed!");
				launchSaveRouteInfo();
				break;
			// markerIcon's first tap enters marker mode and places tempMarker at googleMap.a().a.
			// The second tap leaves marker mode and asks for a name through request 106.
			case 2131624112:
				Log.d("MyTracks", "ivMarker pressed!");
				if (!markerMode) {
					markerMode = true;
					setMapButtonsVisible(true);
					if (googleMap != null) {
						tempMarker = googleMap.a(new MarkerOptions().a(googleMap.a().a)
								.a(BitmapDescriptorFactory.a(AppUtils.markerHues[0])));
					}
				} else {
					markerMode = false;
					setMapButtonsVisible(false);
					longPressRouteListIntent.putExtra(
							"com.obvarex.android.mytracks.intentExtraName_action", "action_new_markername");
					longPressRouteListIntent.putExtra(
							"com.obvarex.android.mytracks.intentExtraName_routeName", "");
					startActivityForResult(longPressRouteListIntent, 106);
				}
				break;
			case 2131624113:
				Log.d("MyTracks", "ivRouteList pressed!");
				toggleRouteListPanel();
				break;
			case 2131624190:
				Log.d("MyTracks", "ivRouteExit pressed!");
				toggleRouteListPanel();
				break;
			case 2131624194:
				Log.d("MyTracks", "ivRouteHelp pressed!");
				showHelpDialog();
				break;
			case 2131624200:
				Log.d("MyTracks", "tvTraffic pressed!");
				trafficEnabled = !trafficEnabled;
				AppUtils.savePrefBoolean(context, "pref_is_traffic",
						trafficEnabled);
				updateTrafficButton();
				slideInView(mapMenuScrollView);
				break;
			case 2131624201:
				Log.d("MyTracks", "tvSatellite pressed!");
				switchMapType(2);
				if (googleMap != null) {
					clearMapMarkers();
					loadRouteMarkers();
					routeOverlay.refresh(googleMap, satelliteEnabled);
				}
				slideInView(mapMenuScrollView);
				break;
			// The button stays highlighted until message 12 arrives 500 ms later. Overlays,
			// database markers and the planned route are all cleared.
			case 2131624202:
				Log.d("MyTracks", "tvClearMap pressed!");
				clearMapButton.setBackgroundColor(highlightColor);
				clearMapButton.setTextColor(textColorHighlight);
				uiHandler.sendEmptyMessageDelayed(12, 500L);
				slideInView(mapMenuScrollView);
				if (routeOverlayList != null) {
					for (int i = 0; i < routeOverlayList.size(); i++) {
						RouteOverlay overlay = (RouteOverlay) routeOverlayList
								.get(i);
						overlay.remove();
					}
				}

				clearMapMarkers();
				clearRouteOverlaysAndSelection();
				break;
			case 2131624203:
				Log.d("MyTracks", "tvAlwaysCenter pressed!");
				alwaysCenter = !alwaysCenter;
				AppUtils.savePrefBoolean(this, "pref_always_center",
						alwaysCenter);
				updateCenterButton();
				slideInView(mapMenuScrollView);
				break;
			case 2131624204:
				Log.d("MyTracks", "tvShowZoomButton pressed!");
				zoomButtonShown = !zoomButtonShown;
				AppUtils.savePrefBoolean(this, "pref_show_zoom_button",
						zoomButtonShown);
				updateZoomButton();
				slideInView(mapMenuScrollView);
				break;
			case 2131624205:
				Log.d("MyTracks", "tvNightDriving pressed!");
				toggleNightDriving();
				slideInView(mapMenuScrollView);
				break;
			case 2131624206:
				Log.d("MyTracks", "tvTakePhoto pressed!");
				takePhotoButton.setBackgroundColor(highlightColor);

				// The photo is written to the file from createPhotoFile, and the result returns as
				// request 108.
				Intent takePictureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Ensure that there's a camera activity to handle the intent
				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					// Create the File where the photo should go
					File photoFile = null;
					try {
						if (false) {
							throw new IOException();
						}
						photoFile = createPhotoFile();
					} catch (IOException ex) {
					}
					// Continue only if the File was successfully created
					if (photoFile != null) {
						takePictureIntent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(photoFile));
						startActivityForResult(takePictureIntent,
								108);
					}
				}
				break;
			case 2131624207:
				Log.d("MyTracks", "tvRoutePlanning pressed!");
				routePlanningButton.setBackgroundColor(highlightColor);
				// Gives route planning slot 1 as the starting position.
				routePlanningIntent.putExtra(
						"com.obvarex.android.mytracks.intentExtraName_position_ao",
						lastLocations[1]);
				startActivityForResult(routePlanningIntent,
						107);
				break;
			case 2131624208:
				Log.d("MyTracks", "tvSendLocation pressed!");
				sendLocationButton.setBackgroundColor(highlightColor);
				startActivity(sendLocationIntent);
				break;
			case 2131624209:
				Log.d("MyTracks", "tvSetting pressed!");
				settingsButton.setBackgroundColor(highlightColor);
				startActivity(settingsIntent);
				break;
			case 2131624210:
				Log.d("MyTracks", "tvFeedback pressed!");
				feedbackButton.setBackgroundColor(highlightColor);
				startActivity(feedbackIntent);
				break;
			case 2131624211:
				Log.d("MyTracks", "tvDownload pressed!");
				downloadButton.setBackgroundColor(highlightColor);
				startActivity(new Intent(context, AllAppsActivity.class));
				break;
			case 2131624212:
				Log.d("MyTracks", "tvHelp pressed!");
				helpButton.setBackgroundColor(highlightColor);
				startActivity(helpIntent);
				break;
			case 2131624225:
				Log.d("MyTracks", "tvTerrain pressed!");
				switchMapType(3);
				if (googleMap != null) {
					clearMapMarkers();
					loadRouteMarkers();
					routeOverlay.refresh(googleMap, satelliteEnabled);
				}
				slideInView(mapMenuScrollView);
				break;
			case 2131624226:
				Log.d("MyTracks", "tvRotateByBearing pressed!");
				rotateByBearing = !rotateByBearing;
				AppUtils.savePrefBoolean(this, "pref_rotate_by_bearing",
						rotateByBearing);
				updateRotateButton();
				slideInView(mapMenuScrollView);
				break;
			default:
				break;
		}
	}

	/**
	 * Resets the panel flags, since the panels are laid out again. The screen size is read again
	 * before layoutScreen subtracts from it. In portrait the ad shows with a 70% chance, and
	 * landscape never shows it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newconfig) {
		Log.d("MyTracks", "Main:onConfigurationChanged---");
		super.onConfigurationChanged(newconfig);

		routeListOpen = false;
		routeLayoutToggled = false;
		readScreenSize();
		applyMapPadding(newconfig);

		if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adShown = false;
			adView.setVisibility(View.GONE);
		} else if (newconfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			adShown = AppUtils.isAdsEnabled(this)
					&& Math.random() < 0.7F;
			if (adShown) {
				adView.setVisibility(View.VISIBLE);
				adView.setAdListener(new AdViewListener(this));
				adView.a(new AdRequest.Builder().a());
			} else {
				adView.setVisibility(View.GONE);
			}
		} else if (newconfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		} else if (newconfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		}

		layoutScreen();
		layoutReady = false;
		registerPreDrawListener();

		if (mapMenuOpen) {
			slideInView(mapMenuScrollView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MyTracks", "Main:onCreate---");
		context = this;

		// If the class is missing, finish is requested, but the rest of onCreate still runs.
		try {
			Class.forName("com.google.android.gms.maps.SupportMapFragment");
			Log.d("MyTracks", "Main:Class MapFragment installed---");
		} catch (Exception e) {
			Log.e("MyTracks", "No Google Map! program will exit.");
			ToastUtil.showRes(context, 2131165500, Toast.LENGTH_SHORT);
			finish();
		}

		setContentView(2130903072);

		Log.d("MyTracks", "Main:ContentView set---");
		getWindow().addFlags(128); // FLAG_KEEP_SCREEN_ON
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(2131558552));
		}
		// The result of request code 22 is handled in onRequestPermissionsResult.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			requestPermissions(
					new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
					22);
		}
		resources = getResources();
		contentResolver = getContentResolver();
		displayDensity = resources.getDisplayMetrics().density;
		display = getWindowManager().getDefaultDisplay();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		localBroadcastManager = LocalBroadcastManager.a(this);
		analytics = FirebaseAnalytics.a(this);
		unitPref = AppUtils.getUnitPref(context);

		// create intents
		locationServiceIntent = new Intent(context, GPL.class);
		settingsIntent = new Intent(context, SettingsActivity3.class);
		feedbackIntent = new Intent(context, FeedbackActivity2.class);
		sendLocationIntent = new Intent(context, SendLocationActivity.class);
		helpIntent = new Intent(context, HelpActivity.class);
		sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		saveRouteIntent = new Intent(context, SaveRouteInfoActivity.class);
		speedAltitudeIntent = new Intent(context,
				SpeedAltitudeChartActivity.class);
		longPressRouteListIntent = new Intent(context,
				LongPressRouteListActivity.class);
		routePlanningIntent = new Intent(context, RoutePlanningActivity.class);

		// Any nonzero status means Play services are unavailable. An error dialog is shown when
		// one is available, and otherwise the activity finishes.
		int isGooglePlayAvailable = GooglePlayServicesUtil.a(this);
		if (isGooglePlayAvailable != 0) {
			Log.d("MyTracks",
					"Main:GooglePlayServices is NOT Available---X---");
			Dialog errDialog = GooglePlayServicesUtil.a(
					isGooglePlayAvailable, this, 11);
			if (errDialog != null) {
				Log.d("MyTracks", "Main:errorDialog ----------");
				ErrorDialogFragment errDlgFrag = new ErrorDialogFragment();
				errDlgFrag.setDialog(errDialog);
				errDlgFrag.a(f(), "MyTracks");
			} else {
				Log.d("MyTracks",
						"Main:errorDialog = null, app will finish------");
				finish();
			}
		} else {
			Log.d("MyTracks", "Main:GooglePlayServices is Available---");
		}

		// Set only on the first run, while the stored value is still 0.
		if (AppUtils.getPrefLong(this, "APP_INSTALL_TIME", 0L) == 0L) {
			AppUtils.savePrefLong(this, "APP_INSTALL_TIME",
					System.currentTimeMillis());
		}

		mapPaddingTop = (int) AppUtils.dipToPixels(displayDensity, 10);

		distanceFormatShort = new DecimalFormat("##0");
		distanceFormatLong = new DecimalFormat("##0.0");
		distanceFormatMid = new DecimalFormat("##0.00");
		coordinateFormat = new DecimalFormat("##0.00000");
		dateFormatPattern = getString(2131165642);

		colorPrimary = resources.getColor(2131558478);
		colorSecondary = resources.getColor(2131558481);
		colorTertiary = resources.getColor(2131558479);
		colorQuaternary = resources.getColor(2131558482);
		textColorNormal = resources.getColor(2131558549);
		textColorHighlight = resources.getColor(2131558548);
		highlightColor = resources.getColor(2131558547);

		// Restores the route persisted by the setters. The paused state takes priority: an open
		// pause means 2, any begin time means 1, and otherwise the state is 0.
		routeId = AppUtils.getPrefLong(this, "ROUTE_ID",
				-1L);
		routeBeginTime = AppUtils.getPrefLong(this, "ROUTE_BEGIN_TIME",
				0L);
		pauseFromTime = AppUtils.getPrefLong(this,
				"PAUSE_FROM_TIME", 0L);
		pauseDuration = AppUtils.getPrefLong(this, "PAUSE_DURATION",
				0L);
		routeDistance = AppUtils.getPrefFloat(this,
				"ROUTE_DISTANCE", 0.0F);
		maxSpeed = AppUtils.getPrefFloat(this, "MAX_SPEED", 0.0F);

		if (pauseFromTime > 0L) {
			routeState = 2;
		} else if (routeBeginTime > 0L) {
			routeState = 1;
		} else {
			routeState = 0;
		}

		currentLatitudes = new double[2];
		currentLongitudes = new double[2];
		lastLocations = new Location[2];
		lastLocations[0] = new Location("GPlayLocationService");
		lastLocations[1] = new Location("GPlayLocationService");

		skipNextResume = true;

		Log.d("MyTracks", "Main:GP.getPref and init parameters---");

		// The screen size must be read before initViews and initMapViews, and all views must exist
		// before layoutScreen and layoutActionButtons.
		readScreenSize();
		initViews();
		initMapViews();

		adView = (AdView) findViewById(2131624121);
		adShown = AppUtils.isAdsEnabled(this)
				&& Math.random() < 0.7F
				&& resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		if (adShown) {
			Log.d("MyTracks", "Main:AdViews Yes---");
			adView.setVisibility(View.VISIBLE);
			adView.setAdListener(new AdViewListener(this));
			adView.a(new AdRequest.Builder().a());
		} else {
			Log.d("MyTracks", "Main:AdViews No---");
			adView.setVisibility(View.GONE);
		}

		Log.d("MyTracks", "Main:get Views---");

		layoutScreen();
		layoutActionButtons();
		layoutReady = false;
		registerPreDrawListener();

		// The database opens before the map is requested, because the map-ready callback loads
		// markers and positions from it.
		database = new RouteDatabase(this);
		database.open();

		mapFragment = (SupportMapFragment) f().a(2131624175);
		mapFragment.a((OnMapReadyCallback) this);

		googleApiClient = new GoogleApiClient.Builder(this)
				.a(AppIndex.a).b();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {
		if (adShown) {
			adView.c();
		}
		super.onDestroy();
		// Closed after super.onDestroy, and only if onCreate got far enough to create it.
		if (database != null) {
			database.close();
		}
		Log.d("MyTracks", "Main:onDestroy---");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back closes an open route list and consumes the key. Any other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && routeListOpen) {
			routeListOpen = !routeListOpen;
			slideInView(routeListView);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPause() {
		if (adShown) {
			adView.b();
		}

		if (playServicesClient != null) {
			playServicesClient.g();
		}

		super.onPause();
		Log.d("MyTracks", "Main:onPause---");
		uiHandler.removeMessages(11);
		// While recording and not paused, the service gets the background interval and the
		// notification is shown. Otherwise it gets -1. The service is started either way, and the
		// receiver is then removed.
		if (routeBeginTime > 0L && pauseFromTime == 0L) {
			Log.d("MyTracks",
					"Main:onPause, GP.LOCATION_INTERVAL_BACKGROUND");
			locationServiceIntent
					.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", backgroundIntervalValue);
			showRecordingNotification();
		} else {
			Log.d("MyTracks", "Main:onPause, GP.LOCATION_INTERVAL_CLOSE");
			locationServiceIntent
					.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", -1);
		}
		startService(locationServiceIntent);
		unregisterPositionReceiver();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Turns on googleMap.b when the map already exists. A map that arrives later checks
			// the permission itself in the map-ready callback.
			case 22:
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (googleMap != null) {
						googleMap.b(true);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reloads the stored positions, clears the recording notification, restarts the timer while
	 * recording, registers the receiver and starts the location service with the foreground
	 * interval.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adShown) {
			adView.a();
		}
		Log.d("MyTracks",
				"Main:onResume---" + mapContainer.getMeasuredHeight());

		cancelRecordingNotification();

		SharedPreferences settings = getSharedPreferences(
				"com.obvarex.android.mytracks.prefs", 0);
		currentLatitudes[0] = settings.getFloat(
				"CURRENT_POSITION_LATITUDE", 0.0F);
		currentLongitudes[0] = settings.getFloat(
				"CURRENT_POSITION_LONGITUDE", 0.0F);
		currentLatitudes[1] = settings.getFloat(
				"CURRENT_POSITION_LATITUDE_AO", 0.0F);
		currentLongitudes[1] = settings.getFloat(
				"CURRENT_POSITION_LONGITUDE_AO", 0.0F);

		routeReviewDaysValue = settings.getLong(
				"ROUTE_REVIEW_DAYS", 0L);
		lastLocations[0].setTime(routeReviewDaysValue);
		lastLocations[0].setLatitude(currentLatitudes[0]);
		lastLocations[0].setLongitude(currentLongitudes[0]);
		lastLocations[1].setTime(routeReviewDaysValue);
		lastLocations[1].setLatitude(currentLatitudes[1]);
		lastLocations[1].setLongitude(currentLongitudes[1]);
		routeColor = AppUtils.defaultRouteColor;
		routeColorPref = AppUtils.getPrefInt(
				context, "pref_route_line_color",
				AppUtils.defaultRouteLineColor);

		if (mapMenuOpen) {
			slideInView(mapMenuScrollView);
		}
		if (routeState == 1) {
			uiHandler.sendEmptyMessage(11);
		}
		registerPositionReceiver();

		foregroundIntervalPref = AppUtils.getPrefString(this, "pref_location_interval_foreground", "1");
		backgroundIntervalPref = AppUtils.getPrefString(this, "pref_location_interval_background", "3");

		// The fallbacks of 1 and 10 apply only when the preference strings do not parse.
		foregroundIntervalValue = 1;
		backgroundIntervalValue = 10;
		try {
			foregroundIntervalValue = Integer.valueOf(foregroundIntervalPref);
		} catch (NumberFormatException localNumberFormatException) {
		}
		try {
			backgroundIntervalValue = Integer.valueOf(backgroundIntervalPref);
		} catch (NumberFormatException localNumberFormatException) {
		}
		locationServiceIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", foregroundIntervalValue);
		startService(locationServiceIntent);

		// Both coordinate rows follow the same setting, shown or hidden together.
		boolean showLatLng = AppUtils.getSettingBoolean(this, "pref_latitude_longitude_allowed", false);
		findViewById(2131624216).setVisibility(
				showLatLng ? View.VISIBLE : View.GONE);
		findViewById(2131624218).setVisibility(
				!showLatLng ? View.GONE : View.VISIBLE);

		Bundle b = new Bundle();
		b.putString("activity_name", "MainActivity3");
		analytics.a("resume_activity", b);
	}

	@Override
	public void onStart() {
		super.onStart();
		googleApiClient.e();
		Log.d("MyTracks", "Main:onStart---");

		checkGpsAndPrompt();
		pendingRouteCount = 0;

		loadUnitPrefs();

		lineWidthValue = "1";
		String lineWidth = AppUtils.getPrefString(this, "pref_route_line_width", "12");
		try {
			routeLineWidth = Integer.valueOf(lineWidth);
			Log.d("MyTracks", "RouteLineWidth:" + routeLineWidth);
		} catch (NumberFormatException localNumberFormatException) {
		}

		// The float read defaults to -99999, which signals that no float is stored. In that case
		// the value is parsed from the string form, defaulting to 0, and is left unchanged if
		// parsing fails.
		altitudeCalibration = (int) AppUtils.getPrefFloat(
				this, "pref_altitude_calibration", -99999.0F);
		if (altitudeCalibration < -99990) {
			String pref = AppUtils.getPrefString(this, "pref_altitude_calibration", "0");
			try {
				altitudeCalibration = Integer.valueOf(pref);
			} catch (NumberFormatException localNumberFormatException) {
			}
		}
		Log.d("MyTracks", "AltitudeCalibration:" + altitudeCalibration + " meter");

		// A negative value means no float is stored, so the string form is parsed, defaulting to
		// "80".
		maxSpeedThreshold = AppUtils.getPrefFloat(this, "pref_max_speed_threshold", -1.0F);
		if (maxSpeedThreshold < 0.0F) {
			String thres = AppUtils.getPrefString(this, "pref_max_speed_threshold", "80");
			try {
				maxSpeedThreshold = Float.valueOf(thres);
			} catch (NumberFormatException localNumberFormatException1) {
			}
		}

		Log.d("MyTracks", "MaxSpeedThreshold:" + maxSpeedThreshold + " km/h");

		// On the first onStart the map usually is not ready yet, and the map-ready callback does
		// this restore itself.
		if (googleMap != null) {
			if (routeReviewDaysValue != 0L) {
				if (skipNextResume) {
					moveToCurrentPosition(15.0F);
				} else {
					skipNextResume = true;
				}
			}

			if (routeBeginTime > 0L) {
				restoreRouteOverlay();
			} else {
				routeOverlay.setLineWidth(routeLineWidth + 2);
			}
		}

		Action viewAction = Action.a(
				"http://schema.org/ViewAction",
				"MainActivity3 Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.obvarex.android.mytracks/http/host/path"));
		AppIndex.c.a(googleApiClient, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Built the same way as in onStart, so the end call pairs with the start call.
		Action viewAction = Action.a(
				"http://schema.org/ViewAction",
				"MainActivity3 Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.obvarex.android.mytracks/http/host/path"));
		AppIndex.c.b(googleApiClient, viewAction);

		Log.d("MyTracks", "Main:onStop---");
		googleApiClient.g();
	}
}
