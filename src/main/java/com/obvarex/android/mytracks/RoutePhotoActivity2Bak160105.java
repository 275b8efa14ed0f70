/*
 * Shows one recorded route on a Google map, along with the photos taken during the route's time
 * range, and lets the user check photos and edit, delete, rename, share, export or chart the
 * route. onCreate reads the selected route from MyApplication.routeInfo and sets up the views,
 * intents, bitmap cache and RouteDatabase. The map callback a(...) then configures the map, adds
 * stored markers and draws the route, either on this thread or through a RouteLoader thread.
 * onResume measures the screen, loads the photo list and its check flags, and attaches a
 * PhotoPagerAdapter. The pager, checkbox and info button then move the current-photo marker and
 * update the time label. Edit, delete and share go through LongPressRouteListActivity with request
 * code 104; onActivityResult handles the result and, like configuration changes, sets needsRefresh
 * so the next onResume skips reloading.
 */
package com.obvarex.android.mytracks;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvarex.android.mytracks.io.export.RouteExporter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RoutePhotoActivity2Bak160105 extends AppCompatActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		com.google.android.gms.maps.s {

	private android.support.v4.view.dp pageChangeListener;
	/**
	 * Result code sent back when the route was deleted; onBackPressed and the home item send the
	 * same literal 11 after a rename.
	 */
	private final int resultRouteChanged = 11;
	private final int resultRouteSpare = 91;
	/**
	 * Pattern keeps one decimal place, for example 12340 m passed as 12.34 km prints "12.3".
	 */
	private DecimalFormat distanceFormat = new DecimalFormat("##0.0");
	private SupportMapFragment mapFragment;
	int screenWidth;
	int screenHeight;
	/**
	 * Encoded route points from MyApplication.routeInfo; an empty string selects the synchronous
	 * path in loadRoute and the extra route-info drawing in drawRoute.
	 */
	String routePoints;
	private String mapTitle;
	private TextView photoTimeText;
	private int labelColor;
	private android.content.res.Resources resources;
	private ContentResolver contentResolver;
	private LayoutInflater layoutInflater;

	private com.google.android.gms.maps.c googleMap = null;
	private com.google.android.gms.maps.w mapUiSettings;
	
	private int photoCount;
	ArrayList photoList; 
	/** boolean array that keeps the check state */
	private boolean[] photoChecked; 

	/**
	 * Path and capture time of the photo at currentIndex, set by showCurrentPhoto and read when
	 * the checkbox changes.
	 */
	private String currentPhotoPath="";
	MemoryBitmapCache photoCache;
	private long photoTimeTaken;
	private int markerIndexX=0;
	private int markerIndexY=0;
	private Intent listIntent;
	private Intent speedChartIntent;

	private String routeName;
	private String routeLink;
	RouteDatabase routeStore;
	private float averageSpeed;
	private long shareTime;

	com.google.android.gms.maps.model.e routePolyline;
	private ViewPager photoPager;
	private RelativeLayout routeInfoLayout;
	private LinearLayout detailLayout;
	private float screenDensity;
	private int routeId;
	private long[] routeTimeRange;
	Context context;
	private int routeLineWidth;
	private boolean routeRenamed;
	/**
	 * Set after an activity result or configuration change so the following onResume keeps the
	 * current photo list instead of reloading it.
	 */
	private boolean needsRefresh;
	
	RouteSaver shareHelper;
	/**
	 * Handler passed to RemoteRequestTask and RouteSaver so their results reach this activity.
	 */
	final Handler routeHandler = new RouteHandler(this);
	private float[] currentLatLng;
	private com.google.android.gms.maps.model.e currentMarker=null;
	/**
	 * Position of the shown photo in photoList; onResume resets it to -1 to mean no photo shown
	 * yet.
	 */
	int currentIndex;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MyTracks", "RoutePhoto: onCreate---");
		context = this;
		// Probes for the maps fragment class; when it is absent the user is told and finish() is
		// requested.
		try {
			Class.forName("com.google.android.gms.maps.SupportMapFragment");
			Log.d("MyTracks", "Main:Class MapFragment installed---");
		} catch (Exception e) {
			Log.e("MyTracks", "No Google Map! program will exit.");
			ToastUtil.show(context, R.string.toast_no_googlemap, Toast.LENGTH_SHORT);
			finish();
		}
		setContentView(R.layout.activity_route_photo);

		int resultCode = com.google.android.gms.common.e
				.a(this);
		// A nonzero code counts as failure: the returned dialog, built with request code 11, is
		// shown through ErrorDialogFragment, and when no dialog comes back the activity finishes.
		if (resultCode != 0) {
			Log.d("MyTracks", "Main:GooglePlayServices is NOT Available---X---");
			Dialog errorDialog = com.google.android.gms.common.e
					.a(resultCode, this, 11);
			if (errorDialog != null) {
				Log.d("MyTracks", "Main:errorDialog ----------");
				com.obvarex.android.mytracks.ErrorDialogFragment errorFragment = new com.obvarex.android.mytracks.ErrorDialogFragment();
				errorFragment.setDialog(errorDialog);
				errorFragment.a(
						f(),
						"MyTracks");
			} else {
				Log.d("MyTracks", "Main:errorDialog = null, app will finish------");
				this.finish();
			}
		} else {
			Log.d("MyTracks", "Main:GooglePlayServices is Available---");
		}

		mapFragment = (SupportMapFragment) f()
				.a(R.id.map);
		mapFragment.a(this);
		resources = getResources();
		contentResolver = getContentResolver();
		screenDensity = resources.getDisplayMetrics().density;
		layoutInflater = getLayoutInflater();
		labelColor = resources.getColor(R.color.label_textColor);
		mapTitle = getString(R.string.title_routemap);
		routeStore = new RouteDatabase(this);
		routeStore.open();

		// Cache budget in KB, for example a 256 MB heap gives 268435456 / 1024 / 8 = 32768 KB.
		final int cacheSize8 = (int) (Runtime.getRuntime().maxMemory() / 1024)/ 8; // use 1/8 of the available memory (in KB) for the cache
		photoCache = new MemoryBitmapCache( cacheSize8 );
		Log.d("MyTracks", "cache size:"+cacheSize8+"KB");
		// One intent serves edit, delete and share; onOptionsItemSelected overwrites its
		// action_type extra before each launch.
		listIntent = new Intent(context, LongPressRouteListActivity.class);
		listIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist");
		speedChartIntent = new Intent(context, SpeedChartActivity.class);
		
		
		routeInfoLayout=(RelativeLayout)findViewById(R.id.routeinfo_layout);
		// Route info panel starts hidden; onClick switches between it and detailLayout.
		routeInfoLayout.setVisibility(View.GONE);
		detailLayout=(LinearLayout)findViewById(R.id.detail_layout);

		pageChangeListener = new PhotoPageChangeListener(this);
		photoTimeText=(TextView)findViewById(R.id.info_time);
		photoPager = (ViewPager) findViewById(R.id.pager_photo);
		photoPager.a(pageChangeListener);
		((Button)findViewById(R.id.btn_viewphotoinfo)).setOnClickListener(this);
		findViewById(R.id.btn_viewphotoinfo).setVisibility(View.GONE);
		((CheckBox)findViewById(R.id.chkbox_photo_checked)).setOnCheckedChangeListener(this);
		findViewById(R.id.chkbox_photo_checked).setVisibility(View.GONE);
		
		
		// Read the selected route's data kept by the application
		routeId = (Integer) MyApplication.routeInfo.get("routeId");
		if (routeId == -1) {
			finish();
		}
		routeTimeRange = new long[2];
		routeTimeRange[0] = (Long) MyApplication.routeInfo.get("beginTime");
		routeTimeRange[1] = (Long) MyApplication.routeInfo.get("endTime");
		routePoints=(String) MyApplication.routeInfo.get("points");
		routeName=(String) MyApplication.routeInfo.get("routeName");
		routeLink=(String) MyApplication.routeInfo.get("link");
		averageSpeed=(Float)MyApplication.routeInfo.get("averageSpeed");
		shareTime=(Long)MyApplication.routeInfo.get("shareTime");		
		
		float distance=(Float) MyApplication.routeInfo.get("distance");
		long duration=(Long) MyApplication.routeInfo.get("duration");
		// Distance is stored in meters and divided by 1000 for the kilometer label, joined with
		// the start time and duration.
		String infoString=context.getString(R.string.format_totaldistance);
		((TextView)findViewById(R.id.info_time_distance)).setText(
				AppUtils.formatDateTime(routeTimeRange[0],16) 
				+"   "+String.format(infoString,formatDistance(distance/1000))+"   "
				+AppUtils.formatDuration(duration));
		// A blank or whitespace-only name hides the name view rather than showing empty text.
		if ("".equals(routeName.trim())) {			findViewById(R.id.routename).setVisibility(View.GONE);
		} else {			((TextView)findViewById(R.id.routename)).setText(routeName);
		}
		listIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", routeName);
		listIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_shareTime", shareTime);
		

		speedChartIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeTime", routeTimeRange);
		speedChartIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", routeName);
		speedChartIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeSpeed", averageSpeed);
		
		needsRefresh=false;
		routeRenamed=false;
		
		
		// Falls back to 12 when the preference string is not a number, because the catch leaves
		// the default in place.
		routeLineWidth = 12;
		String tmpString = AppUtils.getStringPref(this, "pref_route_line_width",
				"12");
		try {
			routeLineWidth = Integer.valueOf(tmpString);
			Log.d("MyTracks", "RouteLineWidth:" + routeLineWidth);
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Returns the power-free downsampling factor for BitmapFactory: the larger of the rounded
	 * height and width ratios, or 1 if the image already fits. For example, a 4000x3000 image with
	 * a 1080x1920 request gives heightRatio round(1.56)=2 and widthRatio round(3.70)=4, so 4.
	 */
	private int calculateSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the largest ratio as inSampleSize value, so that the
			// decoded image fits within the requested height and width.
			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}	

	/**
	 * Decodes in two passes: the first reads only the bounds to pick a sample size, the second
	 * decodes the scaled bitmap. A nonzero orientation, in degrees, is then applied by copying
	 * through a rotation matrix.
	 */
	private Bitmap decodePhoto(String photoPath, int photoWidth, int photoHeight, int orientation) {
		Bitmap photoBitmap=null;

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, bmOptions);
		int scaleFactor = calculateSampleSize(bmOptions, photoWidth, photoHeight);
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inJustDecodeBounds = false;

		photoBitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

		//try to rotate photo
		if (orientation!=0) {
			Matrix matrix=new Matrix();
			matrix.setRotate(orientation);
			photoBitmap=Bitmap.createBitmap(photoBitmap,0,0,photoBitmap.getWidth(),photoBitmap.getHeight(),matrix,true);	
		}
		
		return photoBitmap;
	}


	private String formatDistance(float distanceInKms) {
		return distanceFormat.format(distanceInKms);
	}


	/**
	 * Builds the "position/total" prefix among checked photos, counting checked entries up to and
	 * including currIndex against all checked entries. For example, flags [true,false,true,true]
	 * with currIndex 2 give "2/3    "; when either count is zero it returns an empty string.
	 */
	private String countCheckedLabel(int currIndex) {
		String s="";
		if(photoChecked !=null & photoChecked.length>0) {
			int totalCheckedSoFar=0;
			int checkedCount=0;
			for (int i=0; i<photoChecked.length; i++) {
				if (i<=currIndex) {
					totalCheckedSoFar+= photoChecked[i] ? 1 : 0;
				} 
				checkedCount+= photoChecked[i] ? 1 : 0;
			}
			if (totalCheckedSoFar>0 && checkedCount>0) {
				s=totalCheckedSoFar+"/"+checkedCount+"    ";
			}
		}
		return(s);
	}

	/**
	 * Draws the overlay's line with the user's color preference and routeLineWidth and fits it to
	 * the stored screen size, or shows a toast when there are no points. With empty routePoints it
	 * also loads route info from the database and draws it, using the satellite preference.
	 */
	private void drawRoute(RouteOverlay routeOverlay) {
		boolean isSatellite = AppUtils.getBooleanPref(this, "pref_is_satellite", false);

		if (routeOverlay.getPointCount()<1) {
			ToastUtil.show(context, R.string.routemap_bad_roadinfo, Toast.LENGTH_SHORT);
		} else {
			int userSelectedRouteColor = AppUtils.getIntPref(this, "pref_route_line_color", 
					AppUtils.defaultRouteLineColor);
			routeOverlay.drawRouteLine(googleMap, userSelectedRouteColor, routeLineWidth);
			routeOverlay
					.fitToScreen(googleMap, isSatellite, screenWidth, screenHeight);
		}
		Log.d("MyTracks", "RoutePhoto:drawMyRoute-----3");
		if ("".equals(routePoints)) {
			routeOverlay.setRouteInfo(routeStore
					.getRouteInfo(routeId));
			Log.d("MyTracks", "RoutePhoto:drawMyRoute-----4");
			routeOverlay.drawRouteInfo(isSatellite);
			Log.d("MyTracks", "RoutePhoto:drawMyRoute-----5");
		}
	}

	/**
	 * Registers the click, long-click and marker-click listeners, each holding this activity.
	 */
	private void addMapListeners() {
		googleMap
				.a(new MapClickListener(this));
		googleMap
				.a(new MapLongClickListener(this));
		googleMap
				.a(new MarkerClickListener(this));
	}
	
	/**
	 * Non-empty routePoints are handed to a RouteLoader on a new thread together with the overlay;
	 * otherwise the points come from the database and are drawn here on the calling thread.
	 */
	private void loadRoute() {
		routeStore.getRoutePoints(routeId);
		final RouteOverlay routeOverlay = new RouteOverlay(googleMap);

		if (!"".equals(routePoints)) {
			new Thread(
					new RouteLoader(this, routeOverlay))
					.start();
		} 
		else {
			routeOverlay.setPoints(routeStore.getRoutePoints(routeId));
			drawRoute(routeOverlay);	
		}
	}

	/**
	 * Adds one map marker per stored marker in the route's time window, using its position, hue
	 * from AppUtils.markerHues by color index, description, and creation time formatted with style
	 * 16. A color index outside markerHues throws.
	 */
	private void addRouteMarkers() {
		List<Map<String, Object>> myMarkerList=routeStore.getMarkers(routeTimeRange[0], routeTimeRange[1]);
		float lat;
		float lng;
		int colorIndex;
		String desc;
		Map<String, Object> myMarker;
		long makeTime;
		for (int j=0; j<myMarkerList.size(); j++) {
			myMarker=myMarkerList.get(j);
			lat=(Float)myMarker.get("lat0");
			lng=(Float)myMarker.get("lng0");
			colorIndex=(Integer) myMarker.get("color");
			desc=(String)myMarker.get("desc");
			makeTime=(Long)myMarker.get("makeTime");
			googleMap
			.a(new com.google.android.gms.maps.model.MarkerOptions()
			.a(new com.google.android.gms.maps.model.LatLng(
					lat, lng))
					.a(com.google.android.gms.maps.model.b
							.a(
									AppUtils.markerHues[colorIndex]))
									.a(desc)
									.b(
											AppUtils.formatDateTime(makeTime,16)));
		}
		
	}

	/**
	 * Queries photos taken between the route's begin and end times, rebuilds photoChecked from the
	 * stored check state of each path, and saves the list back for this time range. A null query
	 * result leaves photoList null and the previous counts untouched.
	 */
	private void loadPhotos() {
		long beginTime=routeTimeRange[0];
		long endTime=routeTimeRange[1];
		long nowTime=0;
		nowTime=System.currentTimeMillis();
		
		photoList=AppUtils.queryPhotos(contentResolver, beginTime, endTime);
		nowTime=System.currentTimeMillis();
		
		Map<String, Object> aPhoto;
		if (photoList!=null) {
			String path;
			photoCount=photoList.size();
			photoChecked=new boolean[photoCount];

			for (int i=0; i<photoCount; i++) {
				aPhoto=(Map<String, Object>) photoList.get(i);
				path=(String)aPhoto.get("path");
				photoChecked[i]= routeStore.isPhotoChecked(path);
			}
			routeStore.savePhotos(beginTime, endTime, photoList);
		}
	}

	/**
	 * Does nothing when currentIndex is outside the list. Otherwise the first call builds a marker
	 * at the photo's "latlng" with hue 210 and keeps it in currentMarker; later calls pass the new
	 * position to that same marker, so only one current-photo marker is kept.
	 */
	final void showPhotoAt() {
		if (currentIndex>=0 && currentIndex<photoList.size()) {
			Map<String, Object> photo=(Map<String, Object>) photoList.get(currentIndex);

			currentLatLng=(float[]) photo.get("latlng");
			LatLng latLng=new LatLng(currentLatLng[0], currentLatLng[1]);
			if (currentMarker==null) {
				currentMarker=googleMap.a(new com.google.android.gms.maps.model.MarkerOptions()
				.a(latLng)
				.a(com.google.android.gms.maps.model.b.a(210.0F)));
			} else {
				currentMarker.a(latLng);
			}
			googleMap.a(
					com.google.android.gms.maps.b.a(latLng));
		} 
	}
	
	/**
	 * Unlike showPhotoAt this has no bounds check, so currentIndex must already be a valid index.
	 * The checked state is read from the database, and the count prefix appears only for checked
	 * photos.
	 */
	final void showCurrentPhoto() {
		Map<String, Object> aPhoto=(Map<String, Object>) photoList.get(currentIndex);
		currentPhotoPath=(String) aPhoto.get("path");
		photoTimeTaken=(Long)aPhoto.get("timetaken");
		
		boolean checked=routeStore.isPhotoChecked(currentPhotoPath);
		photoTimeText.setText(
			new StringBuilder(30)
			.append(checked ? countCheckedLabel(currentIndex) : "")
			.append(AppUtils.formatDateTime(photoTimeTaken,16)).toString()
			);
		((CheckBox)findViewById(R.id.chkbox_photo_checked)).setChecked(checked);
	}
	
	@Override
	public void a(com.google.android.gms.maps.c gMap) {
		Log.d("MyTracks", "---map ready------");

		googleMap = gMap;
		if (googleMap != null) {
			mapUiSettings = googleMap.c();
			mapUiSettings.a(false);
			mapUiSettings.b(true);
			mapUiSettings.c(false); 
			mapUiSettings.d(true);
			mapUiSettings.e(true);
			mapUiSettings.f(true);
			mapUiSettings.g(true);
			mapUiSettings.h(false);
			googleMap.a(com.google.android.gms.maps.b.a(new com.google.android.gms.maps.model.LatLng(36.066, 109.731), 10.0F));
			addMapListeners();
			addRouteMarkers();
			loadRoute();

		} else {
			Log.e("MyTracks", "Google map = null, app will exit------");
			Toast toast=Toast.makeText(context, "Please upgrade Google Play and Google Map first, then try once more.", Toast.LENGTH_LONG);
			toast.show();

			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MyTracks", "RoutePhoto2:onActivityResult---");
	    // Request code 104 is used for every launch of listIntent from the menu. needsRefresh is
	    // set first so the resume after this result keeps the pager as it is.
	    if (requestCode == 104) {
	    	needsRefresh=true;
			switch (resultCode) {
			// Deletes the route by id, reports the changed-route code to the caller and closes
			// this screen.
			case 3: //delete the route
				routeStore.deleteRoute((long) routeId);
				ToastUtil.show(context,getString(R.string.toast_delroute_finished)+routeName, Toast.LENGTH_SHORT);
				Log.d("MyTracks","route name:"+routeName+" is deleted!");
				setResult(resultRouteChanged);
				this.finish();
				break;
			case 4: //rename the route
				Bundle extras=data.getExtras();
				String newRouteName=extras.getString("com.obvarex.android.mytracks.intentExtraName_routeName");
				String beginTimeText;
				
				// Renames only when the new name is non-empty and differs. A route with a
				// non-empty link also sends the rename to the server, keyed by user id and the
				// route's begin time.
				if ("".equals(newRouteName)) {
					Log.d("MyTracks","route name is empty, No need to rename:"+routeName);
				} else if (routeName.equals(newRouteName)) {
					Log.d("MyTracks","route name is same, No need to rename:"+routeName);
				} else {
					beginTimeText=String.valueOf(routeTimeRange[0]);
					routeRenamed=true;
					routeStore.renameRoute((long) routeId,newRouteName);
					Log.d("MyTracks","route is renamed:"+newRouteName);
					if(!"".equals(routeLink)) {
						new RemoteRequestTask(
								getApplicationContext(), 
								"",
								routeHandler)
								.execute("RENAMEROUTE2SERVER", AppUtils.getUserId(context), beginTimeText, newRouteName);
					}
				}
				break;
			// Records the in-app flag in the shared routeInfo map that RouteSaver receives. A
			// server INAPP_SHARE request with the country code is made only for routes that have a
			// link.
			case 5: // share the route
				extras=data.getExtras();
				boolean isInAppShare = extras
						.getBoolean("com.obvarex.android.mytracks.intentExtraName_isInAppShare", false);

				Map<String, Object> extraInfo = MyApplication.routeInfo;
				extraInfo.put("isInAppShare",isInAppShare);
				if (routeLink != null) {
					if (!"".equals(routeLink)) { //not null or empty
						if (isInAppShare) {
							new RemoteRequestTask(
									context,
									"",
									routeHandler)
									.execute("INAPP_SHARE",
											AppUtils.getUserId(context),
											String.valueOf(routeTimeRange[0]),
											Locale.getDefault().getCountry());
						}
					}
				}
				shareHelper = new RouteSaver(
						context, routeStore, routeHandler);
				shareHelper.shareRoute(extraInfo);
				break;
			}
			
		}
	}

	@Override
	public void onBackPressed() {
		// Code 11 tells the caller the route was renamed so it can refresh its list; otherwise
		// RESULT_OK.
		if (routeRenamed) {
			setResult(11);
		} else {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed is true only for a user touch, which filters out the programmatic setChecked
		// calls from showCurrentPhoto.
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
			case R.id.chkbox_photo_checked:
				// Updates the in-memory flag, the label and the stored state together so
				// countCheckedLabel and later database reads agree.
				photoChecked[currentIndex]=isChecked;
				photoTimeText.setText(
						new StringBuilder(30)
						.append(isChecked ? countCheckedLabel(currentIndex) : "")
						.append(AppUtils.formatDateTime(photoTimeTaken,16)).toString()
						);
				routeStore.setPhotoChecked(currentPhotoPath, isChecked);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_viewphotoinfo:
			// Switches between photo mode (route info panel and checkbox shown) and detail mode.
			// The first switch into photo mode after a reload selects photo 0 and moves the marker
			// to it.
			if (routeInfoLayout.getVisibility()==View.GONE) {
				detailLayout.setVisibility(View.GONE);
				routeInfoLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.chkbox_photo_checked).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.btn_viewphotoinfo)).setText(R.string.btn_photoinfo_title);
				if (currentIndex<0) {
					currentIndex=0;
					photoPager.setCurrentItem(0);
					showCurrentPhoto();
					showPhotoAt();
				}
			} else {
				detailLayout.setVisibility(View.VISIBLE);
				routeInfoLayout.setVisibility(View.GONE);
				findViewById(R.id.chkbox_photo_checked).setVisibility(View.GONE);
				((Button)findViewById(R.id.btn_viewphotoinfo)).setText(R.string.btn_photoinfo_title_a);
			}
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("MyTracks", "RoutePhoto2: :onConfigurationChanged---");
		super.onConfigurationChanged(newConfig);
		// Keeps the next onResume from reloading photos after the configuration change.
		needsRefresh=true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_routemap, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("MyTracks", "RoutePhoto2: onDestroy---");
		// Removes the page listener added in onCreate and closes the database opened there.
		photoPager.b(pageChangeListener);
		if (routeStore != null) {
			routeStore.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isFinished=true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (routeRenamed) {
				setResult(11);
			} else {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.mnu_edit:
			// The list activity receives the action type, and its result returns through
			// onActivityResult with code 104.
			listIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "edit");
			startActivityForResult(listIntent, 104);
			break;
		case R.id.mnu_delete:
			listIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "delete");
			startActivityForResult(listIntent, 104);
			break;
		case R.id.mnu_speed_chart:
			startActivity(speedChartIntent);
			break;
		case R.id.mnu_share:
			listIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "share");
			startActivityForResult(listIntent, 104);
			break;
		case R.id.mnu_export_a:
			// Exports using this context and the open route database directly, without going
			// through onActivityResult.
			RouteExporter.export(context, routeStore);
			break;
		default:
			isFinished=super.onOptionsItemSelected(item);
			break;
		}
		return isFinished;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("MyTracks", "RoutePhoto: onResume---");
		// A pending refresh is consumed here, so only the next resume without one reloads the
		// photos.
		if(needsRefresh) {
			needsRefresh=false;
		} else {
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			screenWidth = width;
			// Usable height subtracts 50 dp, converted to pixels by AppUtils.dpToPx, from the
			// display height; drawRoute uses it to fit the route.
			int statusBarHeight = (int) AppUtils.dpToPx(screenDensity, 50);
			screenHeight = height - statusBarHeight;
			loadPhotos();
			if ( photoList!=null || photoCount>0) {
				findViewById(R.id.btn_viewphotoinfo).setVisibility(View.VISIBLE);
				PhotoPagerAdapter photoPagerAdapter=new PhotoPagerAdapter(this);
				photoPager.setAdapter(photoPagerAdapter);
				// Resetting to -1 makes the next switch into photo mode in onClick start from the
				// first photo.
				currentIndex=-1; //like reset the index
			} else {
				findViewById(R.id.btn_viewphotoinfo).setVisibility(View.GONE);
				photoTimeText.setVisibility(View.GONE);
			}
		}
	}

}
