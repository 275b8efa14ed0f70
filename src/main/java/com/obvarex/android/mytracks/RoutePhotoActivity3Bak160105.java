/*
 * Shows one recorded route on a map next to a swipeable pager of its photos, with summary, star
 * and review counts taken from the shared MyApplication.routeData map. For a shared route whose
 * stored points are missing, the server is asked for them. handleRouteResponse parses such a reply
 * and fills the database, the map markers and the photo list. Otherwise points, markers and photos
 * come from RouteDatabase. The map and the reply can arrive in either order, so the reply path
 * draws only if googleMap is set, and onMapReady draws only for local routes or when routeLoaded
 * is set.
 */
package com.obvarex.android.mytracks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the toggle button, the favorite layout and the reviews icon, and as
 * the callback that receives the map requested in onCreate.
 */
@SuppressWarnings("deprecation")
public class RoutePhotoActivity3Bak160105 extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

	private final int requestCode = 91;
	private final int resultCode = 11; // delete route

	/**
	 * Stays null until onMapReady, which may run before or after the server reply, so every
	 * drawing path that can run earlier checks it.
	 */
	private GoogleMap googleMap = null;
    private SupportMapFragment mapFragment;
    private UiSettings uiSettings;
	Context context;
	RouteDatabase database;

	private Resources resources;
	private Intent longPressIntent;

	/**
	 * Local database id of the route; the empty-points drawing path loads points and markers by
	 * it, and the star update and upload use it too.
	 */
	private int routeId;
	/**
	 * Server id from the "sid" entry, or -1 for a route kept only on this device; local photos,
	 * local markers and deletion are keyed by it.
	 */
	private int sharedRouteId;
	/**
	 * Encoded point string; when it is empty the route is drawn from database points by routeId,
	 * otherwise redrawRoute hands drawing to RouteDrawTask on a new thread.
	 */
	String routePoints;
	private String routeName;
	/**
	 * Begin and end times of the route, in that order, read from routeInfo in onCreate.
	 */
	private long[] timeRange;
	private float averageSpeed;
	private long shareTime;
	private String shareText;
	/**
	 * Read from the "pref_route_line_width" preference; stays 12 when the stored string is not a
	 * valid integer.
	 */
	private int lineWidth; 

	private int defaultColor;
	/**
	 * screenWidth and mapHeight are the display width and the display height minus 50 dp,
	 * refreshed in onResume; they size the camera fits and the photo requests.
	 */
	private int screenWidth;
	private int mapHeight;
	private float density;
	private DecimalFormat distanceFormat = new DecimalFormat("##0.0");
	private String pendingText = "";
	
	private LinearLayout routeInfoPanel;
	private RelativeLayout photoPanel;
    @SuppressWarnings("rawtypes")
	ArrayList photos;
	int photoCount;
	TextView photoIndexView;
    private ViewPager photoPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private TextView hintView;

	private LinearLayout controlsLayout;
	private Button toggleButton;
	private ImageView starIcon;
	private TextView starCountView;
	private TextView reviewCountView;
	/**
	 * Index of the photo shown in the pager, or -1 until the photo panel is opened for the first
	 * time; onClick uses the -1 to start at photo 0.
	 */
	int currentIndex;

	/**
	 * Latitude and longitude of the photo at currentIndex, as stored under "latlng".
	 */
	private float[] currentLatLng;

	/**
	 * False only when a shared route's points must be downloaded; then onResume skips the database
	 * photos and the reply supplies them.
	 */
	private boolean isLocal;
	/**
	 * Star state at creation or at the last upload; onPause uploads only when isStarred differs
	 * from it.
	 */
	private boolean initialStarred;
	private boolean isStarred;
	private int starCount;

	/**
	 * Same map object as MyApplication.routeData, so the "stars" and "isMyStar" values written
	 * here are seen by anything else reading that map.
	 */
	private Map routeInfo;

	/**
	 * The memory cache is checked first and the disk cache second; the disk cache is constructed
	 * with the memory cache.
	 */
	MemoryBitmapCache bitmapCache;
	BitmapDiskCache diskCache;
	/**
	 * Receives results of background work; showPhoto posts message 62 on it with a photo index,
	 * and onDestroy drops pending messages 62 and 61.
	 */
	final Handler handler = new RouteMessageHandler(RoutePhotoActivity3Bak160105.this); // define handler

	/**
	 * Single marker for the current photo, created on first use and only moved afterwards.
	 */
	private Marker currentMarker = null;
	/**
	 * Set once the server reply has stored the points, so an onMapReady arriving after the reply
	 * still draws the route.
	 */
	private boolean routeLoaded = false;

	
	
	/**
	 * Uses one decimal place from the "##0.0" pattern, so 12.345 gives "12.3" and 0.04 gives
	 * "0.0".
	 */
	private String formatDistance(float distance) {
		return distanceFormat.format(distance); // e.g., 1.5
	}

	/**
	 * Looks for the photo's bitmap in the memory cache, then in the disk cache. A miss starts a
	 * background load that reports to handler with the index. A hit posts message 62 with the
	 * index right away. An index outside 0 to size-1 loads nothing.
	 */
	private void showPhoto(int index) {
		int count = photos.size();
		if (index > 20 || index >= count) {
			toggleButton.setEnabled(true);
		}

		if (index >= 0 && index < count) {

			if (photoPanel.getVisibility() == View.GONE) {
				// While the map side is showing, the button label carries the position; index 0 of
				// 5 photos gives the show_map text followed by " 1/5".
				toggleButton.setText(getString(R.string.show_map) + " " + String.valueOf(index+1) + "/" + String.valueOf(count));
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) photos.get(index);
			String path = (String) map.get("path");

			Bitmap bitmap = (Bitmap) bitmapCache.get(path);
			if (bitmap == null) {
				bitmap = (Bitmap) diskCache.get(path);
			}

			if (bitmap == null) {

				diskCache.load(path, index, handler);

			} else {

				// When photo 0 is found in a cache, the pager adapter is installed here, which
				// also makes the toggle button visible.
				if (index == 0) {
					showPhotoPager();
				}
				Message message = handler.obtainMessage(62, (Integer) index);
				handler.sendMessage(message);

			}

		}
	}

	/**
	 * Parses the JSON object that starts at the first '{' of results[0] and shows a failure toast
	 * when its "result" value is zero or negative. A reply without '{' makes indexOf return -1, so
	 * substring throws an IndexOutOfBoundsException, which is caught and logged.
	 */
	private void handleStarResponse(Message message) {
		Log.d("MyTracks", "RPA3:SetSharedRouteStar returned---");
		String[] results = (String[]) message.obj;
		String msg = results[0];
		int start = msg.indexOf("{");
		int end = msg.indexOf("}");

		try {
			String jsStr = msg.substring(start);
			JSONObject json0 = new JSONObject(jsStr);

			int total = (Integer) json0.get("result");
			if (total <= 0) {
				ToastUtil.show(context, R.string.record_failure, Toast.LENGTH_SHORT);
			} else {
				Log.d("MyTracks", "RPA3:Set Star success---");
			}

		} catch (java.lang.IndexOutOfBoundsException e) {
			Log.e("MyTracks", e.toString());
		} catch (JSONException e) {
			Log.e("MyTracks", e.toString());
		}

	}

	/**
	 * Called by redrawRoute when routePoints is empty. Fills the overlay with the database points
	 * of routeId and the satellite preference. With no points it warns with note1; otherwise it
	 * applies the preferred line color and lineWidth and fits the camera to screenWidth by
	 * mapHeight.
	 */
	private void drawRoute(RouteOverlay routeOverlay) {

		boolean isSatellite = AppUtils.getPrefBoolean(this, "pref_is_satellite", false);

		if ("".equals(routePoints)) {
			List<Map<String, Object>> pointsList = database.loadPoints(routeId);

			routeOverlay.setPoints(pointsList);
			routeOverlay.setSatellite(isSatellite);

		}

		if (routeOverlay.pointCount() < 1) {
			ToastUtil.show(context, R.string.note1, Toast.LENGTH_SHORT);
		} else {
			int lineColor = AppUtils.getPrefInt(this, "pref_route_line_color", AppUtils.defaultLineColor);
			routeOverlay.setLineStyle(googleMap, lineColor, lineWidth);
			routeOverlay.setCamera(googleMap, isSatellite, screenWidth, mapHeight); 
		}

	}

	@SuppressWarnings("unchecked")
	private void handleRouteResponse(Message message) {
		Log.d("MyTracks", "RoutePhoto:getSharedRoutePoints returned---");
		String[] results = (String[]) message.obj;
		String msg = results[0];
		Log.d("MyTracks", msg);
		int start = msg.indexOf("{");
		int end = msg.indexOf("}");

		try {
			String jsStr = msg.substring(start);
			JSONObject json0 = new JSONObject(jsStr);

			int total = (Integer) json0.get("total");
			if (total <= 0) { // no Points returned.
				ToastUtil.show(context, R.string.no_route_points, Toast.LENGTH_SHORT);
			} else {
				routePoints = json0.getString("pts");					
				// Shadows the field: every database write below uses the id from the reply, while
				// the field keeps the value read in onCreate.
				int sharedRouteId = json0.getInt("sid");
				String imageServer = json0.getString("im");
				// Locale.US keeps the uppercase mapping independent of the device language.
				imageServer = imageServer.toUpperCase(Locale.US);
				JSONArray markers = json0.getJSONArray("mks");
				JSONArray photoPoints = json0.getJSONArray("pht");

				database.updateRoutePoints(sharedRouteId, routePoints);
				MyApplication.routeData.put("points", routePoints);
				// routeLoaded must be true before this check so that, if the map is not ready yet,
				// onMapReady draws the stored route later.
				routeLoaded = true;
				if (googleMap != null) {
					redrawRoute();
				}

				// handle markers
				for (int i = 0; i < markers.length(); i++) {
					JSONObject mk = markers.getJSONObject(i);
					String latLng = mk.getString("ll");
					String desc = mk.getString("d");
					String _time = mk.getString("t");
					int color = mk.getInt("c");

					// Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss form; the marker text
					// below keeps its first 16 characters, the date plus hours and minutes.
					java.sql.Timestamp ts = java.sql.Timestamp.valueOf(_time);
					long timeStamp = ts.getTime();
					// The "ll" text holds four comma-separated numbers; a marker with fewer fields
					// is neither stored nor shown.
					String[] elements = latLng.split(",");
					if (elements.length >= 4) {
						float latitude0 = Float.parseFloat(elements[0]);
						float longitude0 = Float.parseFloat(elements[1]);
						float big_lat0 = Float.parseFloat(elements[2]);
						float big_lng0 = Float.parseFloat(elements[3]);
						
						database.insertMarker(sharedRouteId, desc, latitude0, longitude0,big_lat0,big_lng0, color, timeStamp);
						MarkerOptions markerOption = new MarkerOptions().position(new LatLng(latitude0, longitude0)).icon(
								BitmapDescriptorFactory.defaultMarker(AppUtils.markerHues[color])).a(desc).b(_time.substring(0, 16));
						// Markers are stored even without a map; onMapReady later calls
						// drawLocalMarkers, which reads markers from the database.
						if (googleMap != null) {
							googleMap.addMarker(markerOption);
						}

					}

				}

				// handle photos
				photos = new ArrayList();

				for (int i = 0; i < photoPoints.length(); i++) {
					JSONObject p = photoPoints.getJSONObject(i);
					String latLng = p.getString("ll");
					String timeString = p.getString("ph");
					String[] elements = latLng.split(",");
					// The "ph" value serves both as the photo's timestamp and as its image name in
					// the request, which asks for an image scaled to screenWidth by mapHeight.
					long timeStamp = Long.parseLong(timeString);
					
					String url = "http://images.example/" + imageServer + "/" + timeString + "?imageView2/2/w/" + screenWidth + "/h/" + mapHeight;
					
					// Photos whose "ll" has fewer than two numbers are skipped; kept ones get the
					// map keys read by showPhoto and moveToCurrentPhoto.
					if (elements.length >= 2) {
						float latitude0 = Float.parseFloat(elements[0]);
						float longitude0 = Float.parseFloat(elements[1]);
						database.insertPhoto(sharedRouteId, url, latitude0, longitude0,timeStamp);
						
						photos.add( AppUtils.createPhotoInfo("timetaken", timeStamp, "path", url, "latlng", new float[] { latitude0, longitude0 }) );											
					}
				}

				photoCount = (photos == null) ? 0 : photos.size();
				if (photoCount > 0) {
					
					showPhoto(0); // show the first photo
				}

			}

		} catch (java.lang.IndexOutOfBoundsException e) {
			Log.e("MyTracks", e.toString());
		} catch (JSONException e) {
			Log.e("MyTracks", e.toString());
		}

	}

	@SuppressWarnings("deprecation")
	private void setMapListeners() {

		googleMap.a(new MapCameraListener(this));
		googleMap.a(new MarkerSelectListener(this));
		googleMap.a( new MapTapListener(this));
	}

	@SuppressWarnings({ "deprecation" })
	private void redrawRoute() {

		RouteOverlay routeOverlay = new RouteOverlay(googleMap);

		if (!("".equals(routePoints))) {
			RouteDrawTask routeDrawTask = new RouteDrawTask(this, routeOverlay);
			new Thread(routeDrawTask).start();
		} else {
			List<MarkerOptions> markers = database.loadMarkers(routeId);

			routeOverlay.setMarkers(markers);

			drawRoute(routeOverlay);
		}

	}

	/**
	 * Adds a map marker for each database marker of sharedRouteId, reading "lat0", "lng0",
	 * "color", "desc" and "makeTime". Their stored types must be Float, Float, Integer, String and
	 * Long for the casts. With two or more markers the camera animates over 1000 ms to their
	 * bounds; with one or none it stays where it was.
	 */
	private void drawLocalMarkers() {

		List<Map<String, Object>> markerMaps = database.getMarkerMaps(sharedRouteId);
		ArrayList latLngs = new ArrayList();
		for (int i = 0; i < markerMaps.size(); i++) {
			Map<String, Object> marker = markerMaps.get(i);
			float latitude = (Float) marker.get("lat0");
			float longitude = (Float) marker.get("lng0");
			int color = (Integer) marker.get("color");
			String desc = (String) marker.get("desc");
			long makeTime = (Long) marker.get("makeTime");
			LatLng latLng = new LatLng(latitude, longitude);
			latLngs.add(latLng);
			MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(AppUtils.markerHues[color]))
					.a(desc).b(AppUtils.formatTime(makeTime, 16));
			googleMap.addMarker(markerOption);
		}

		if (markerMaps.size() > 1) {
			LatLngBounds latLngBounds = RouteOverlay.getBounds(latLngs);
			// The bounds are fitted into a box 200 px narrower and 300 px shorter than the map
			// area, with 50 px padding; a 1080 by 1770 area gives 880 by 1470.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, screenWidth - 200, mapHeight - 300, 50);
			googleMap.animateCamera(cu, 1000, null);
		}

	}

	/**
	 * 启动PhotoPager
	 */
	final void showPhotoPager() {

		// With more than one photo the toggle starts disabled; showPhoto is where it is enabled
		// again.
		toggleButton.setVisibility(View.VISIBLE);
		if (photos.size() > 1) {
			toggleButton.setEnabled(false);
		}

		PhotoPagerAdapter2 adapter = new PhotoPagerAdapter2(RoutePhotoActivity3Bak160105.this, R.layout.fragment_route_photo, photos);
		photoPager.setAdapter(adapter);
	}

	/**
	 * Marks the photo at currentIndex on the map and centers the camera there; newLatLng keeps the
	 * current zoom. An index outside the list does nothing. Without a map, neither marker nor
	 * camera is touched, but currentLatLng is still updated.
	 */
	final void moveToCurrentPhoto() {
		if (currentIndex >= 0 && currentIndex < photos.size()) {

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) photos.get(currentIndex);
			currentLatLng = (float[]) map.get("latlng");
			LatLng latLng = new LatLng(currentLatLng[0], currentLatLng[1]);

			if (currentMarker == null) {
				if (googleMap != null) {
					currentMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(210))); // azure
				}
			} else {
				currentMarker.setPosition(latLng);
			}

			if (googleMap != null) {
				googleMap.a(CameraUpdateFactory.newLatLng(latLng));
			}
		}

	}

	@Override
	public void onMapReady(GoogleMap map) {
		Log.d("MyTracks", "---map ready------");

		googleMap = map;

		if (googleMap != null) {
			uiSettings = googleMap.getUiSettings();
			uiSettings.a(false);
	
			uiSettings.b(true);
			uiSettings.c(false);
			uiSettings.d(true);
			uiSettings.e(true);
			uiSettings.f(true);
			uiSettings.g(true);
			uiSettings.h(false);
			
			LatLng startPos = new LatLng(36.066, 109.731);// for China
			googleMap.a(CameraUpdateFactory.newLatLngZoom(startPos, 10));
			setMapListeners();

			if (isLocal || routeLoaded) {
				Log.d("MyTracks", "local RoutePoints---");
				drawLocalMarkers();
				redrawRoute();
			}
		} else { // googleMap == null
			Log.e("MyTracks", "Google map = null, app will exit------");
			Toast.makeText(context, "Please upgrade Google Play and Google Map first, then try once more.", Toast.LENGTH_LONG)
					.show();

			finish();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 112) { // returned from RouteReviewActivity
			Log.d("MyTracks", "RoutePhoto: returned from subActivity-----");

			if (0 != (Integer) routeInfo.get("reviews")) {
				reviewCountView.setText(String.valueOf((Integer) routeInfo.get("reviews")));
			}
		} else if (requestCode == 104) {
			Log.d("MyTracks", "RoutePhoto:returned from longpressRoutelist---");

			switch (resultCode) {
			case 3: // delete this route
				if (database.deleteRoute(sharedRouteId) > 0) {
					ToastUtil.show(context, getString(R.string.route_deleted) + routeName, Toast.LENGTH_SHORT);
					Log.d("MyTracks", "route name:" + routeName + "," + String.valueOf(sharedRouteId) + " is deleted!");

					setResult(11);
					finish();
				} else {
					ToastUtil.show(context, getString(R.string.error_delete_route) + routeName, Toast.LENGTH_SHORT);
					Log.d("MyTracks", "route name:" + routeName + "," + String.valueOf(sharedRouteId) + " is NOT deleted!");
				}

				break;
			default:
				break;

			} // end of switch(resultCode)

		}

	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_toggle:
			if (photoPanel.getVisibility() == View.GONE) {
				routeInfoPanel.setVisibility(View.GONE);
				photoPanel.setVisibility(View.VISIBLE);
				controlsLayout.setVisibility(View.GONE);
				toggleButton.setText(R.string.show_route);

				// The first opening selects photo 0 and fills the index label; 7 photos give "1/7"
				// plus six spaces and the photo's time.
				if (currentIndex < 0) { // first time show photo.
					currentIndex = 0;
					photoPager.setCurrentItem(0);
					photoIndexView.setText(new StringBuilder(30).append("1/").append(photoCount).append("      ")
							.append(AppUtils.formatTime((Long) ((Map) photos.get(0)).get("timetaken"), 16)).toString());
					moveToCurrentPhoto();

				}

			} else { // showing photo
				routeInfoPanel.setVisibility(View.VISIBLE);
				photoPanel.setVisibility(View.GONE);
				controlsLayout.setVisibility(View.VISIBLE);
				toggleButton.setText(R.string.show_map);

			}
			break;

		case R.id.favorite_layout:

			// The star change updates the icon, the count and the shared map at once and is saved
			// to the database; the server upload waits for onPause.
			isStarred = (!isStarred);
			if (isStarred) {
				starIcon.setBackgroundResource(R.drawable.like1);
				routeInfo.put("stars", ++starCount);
				routeInfo.put("isMyStar", true);

			} else {
				starIcon.setBackgroundResource(R.drawable.like0);
				routeInfo.put("stars", --starCount);
				routeInfo.put("isMyStar", false);

			}
			// A zero count shows an empty label instead of "0".
			starCountView.setText((0 == starCount) ? "" : String.valueOf(starCount));

			database.updateStar(routeId, isStarred, starCount);

			break;

		case R.id.reviews_icon: {
			Intent reviewIntent = new Intent(context, RouteReviewActivity.class);
			startActivityForResult(reviewIntent, 112);
		}
			break;

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("MyTracks", "RoutePhotoActivity3: onCreate---");
		context = this;
		
		try{
			// Probes the class path for the map fragment class; if it is absent, a toast is shown
			// and finish is requested.
			Class.forName("com.google.android.gms.maps.SupportMapFragment");
		}catch(Exception e){
			Log.e("MyTracks", "No Google Map! program will exit.");
			ToastUtil.show(context, R.string.noGoogleMap, Toast.LENGTH_SHORT);
			finish();
		}
		
		setContentView(R.layout.activity_route_photo3);

		// Zero means Play services are usable. Otherwise the library's error dialog, with request
		// code 11, is shown in an ErrorDialogFragment, or the activity finishes when no dialog is
		// available.
		int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (isAvailable != 0) { // NOT available
			Log.d("MyTracks", "RPA3:GooglePlayServices is NOT Available---X---");
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(isAvailable, this, 11);
			if (errorDialog != null) {
				Log.d("MyTracks", "RPA3:errorDialog ----------");
				ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
				errorDialogFragment.setDialog(errorDialog);
				errorDialogFragment.show(getSupportFragmentManager(), "MyTracks"); 
				
			} else {
				Log.d("MyTracks", "RPA3:errorDialog = null, app will finish------");
				finish();
			}

		}

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.xmap);
		// The map arrives later in onMapReady, so nothing below may assume googleMap is set.
		mapFragment.getMapAsync( this);
	
		resources = getResources();
		density = resources.getDisplayMetrics().density;
		defaultColor = resources.getColor(R.color.route);

		database = new RouteDatabase(this);
		// Opened here and closed in onDestroy.
		database.open();
		// Reused by the delete menu item; the route name and share time extras are added further
		// down.
		longPressIntent = new Intent(context, LongPressRouteListActivity.class);
		longPressIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist");

		photoPanel = (RelativeLayout) findViewById(R.id.photo_panel);
		photoPanel.setVisibility(View.GONE);
		routeInfoPanel = (LinearLayout) findViewById(R.id.route_info);
		
		pageChangeListener = new PhotoPageChangeListener2(this);
		photoIndexView = (TextView) findViewById(R.id.photo_index);

		photoPager = (ViewPager) findViewById(R.id.photo_pager);
		photoPager.a(pageChangeListener);
		hintView = (TextView) findViewById(R.id.hint);
		hintView.setVisibility(View.GONE);

		controlsLayout = (LinearLayout) findViewById(R.id.controls);
		starIcon = (ImageView) findViewById(R.id.favorite_image);
		starCountView = (TextView) findViewById(R.id.favorite_count);
		reviewCountView = (TextView) findViewById(R.id.reviews_count);
		toggleButton = (Button) findViewById(R.id.button_toggle);

		findViewById(R.id.favorite_layout).setOnClickListener(this);
		findViewById(R.id.reviews_icon).setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		toggleButton.setVisibility(View.GONE);

		// cache
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		bitmapCache = new MemoryBitmapCache(cacheSize);

		// 512 * 1024 * 1024 evaluates to 536870912, which still fits in int arithmetic.
		diskCache = new BitmapDiskCache(context, "bitmap", 512 * 1024 * 1024, bitmapCache);

		currentIndex = -1;
		
		// routeData must hold an Integer "routeId"; -1 means no route was selected.
		routeId = (Integer) MyApplication.routeData.get("routeId");
		if (routeId == -1) {
			finish();
		}
	
		isLocal = true;

		
		routeInfo = MyApplication.routeData;
		// A shared route whose stored points string is shorter than 5 characters is treated as not
		// downloaded: isLocal is cleared and GET_SHARED_ROUTE_INFO is sent with its server id,
		// answering through handler.
		if (routeInfo.containsKey("sid")) {
			sharedRouteId = (Integer) routeInfo.get("sid");
			if (((String) routeInfo.get("points")).length() < 5) {

				isLocal = false;

				RemoteRequestTask task = new RemoteRequestTask(context, "", handler);
				task.execute( new String[] {"GET_SHARED_ROUTE_INFO", Integer.toString(sharedRouteId)});
					
			}
		} else {
			Log.d("MyTracks", "This route is in local---");
			sharedRouteId = -1;
		}
		// These casts need every key present with the exact boxed type; a missing key unboxes null
		// and throws.
		timeRange = new long[2];
		timeRange[0] = (Long) routeInfo.get("beginTime");
		timeRange[1] = (Long) routeInfo.get("endTime");
		routePoints = (String) routeInfo.get("points");
		routeName = (String) routeInfo.get("routeName");
		shareText = AppUtils.buildShareText(routeId);

		averageSpeed = (Float) routeInfo.get("averageSpeed");
		shareTime = (Long) routeInfo.get("shareTime");

		float distance = (Float) MyApplication.routeData.get("distance"); // in meter
		long duration = (Long) MyApplication.routeData.get("duration");
		String nickname = (String) routeInfo.get("nickname");

		String formatString = context.getString(R.string.distance_format);
		TextView routeInfoView = (TextView) findViewById(R.id.route_info_summary);
		// A distance of 12345 m is divided to 12.345 km and shown as "12.3" in distance_format,
		// between the begin time and the duration, separated by three spaces.
		routeInfoView.setText(AppUtils.formatTime(timeRange[0], 16) + "   " + String.format(formatString, formatDistance(distance / 1000))
				+ "   " + AppUtils.formatDuration(duration));

		// A name made only of blanks hides its view instead of showing an empty line; the nickname
		// below works the same way.
		if ("".equals(routeName.trim())) {
			findViewById(R.id.route_name).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.route_name)).setText(routeName);
		}

		if ("".equals(nickname.trim())) {
			findViewById(R.id.route_nickname).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.route_nickname)).setText(nickname);
		}

		isStarred = (Boolean) MyApplication.routeData.get("isMyStar");
		if (isStarred) {
			starIcon.setBackgroundResource(R.drawable.like1);
		}
		// Snapshot that onPause compares against to decide whether the server needs the star
		// change.
		initialStarred = isStarred;

		starCount = (Integer) routeInfo.get("stars");
		if (0 != starCount) {
			starCountView.setText(String.valueOf(starCount));
		}
		if (0 != (Integer) routeInfo.get("reviews")) {
			reviewCountView.setText(String.valueOf((Integer) routeInfo.get("reviews")));
		}

		longPressIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", routeName);
		longPressIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_shareTime", shareTime);

		lineWidth = 12;
		// The preference is stored as a string; a non-numeric value leaves the default 12.
		String lineWidthString = AppUtils.getPrefString(this, "pref_route_line_width", "12");
		try {
			lineWidth = Integer.valueOf(lineWidthString);
			Log.d("MyTracks", "RouteLineWidth:" + lineWidth);
		} catch (java.lang.NumberFormatException e) {
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.route_photo3, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("MyTracks", "RPA3: onDestroy---");
		handler.removeMessages(62);
		handler.removeMessages(61);

		photoPager.b( pageChangeListener);
		if (database != null) {
			database.close();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {

		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.menu_item_delete_route:
			longPressIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "delete");
			startActivityForResult(longPressIntent, 104); // after delete, return #104
			break;

		case R.id.menu_item_share:
			String subject = routeName;
			
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
			context.startActivity(Intent.createChooser(intent, subject));
			Log.d("MyTracks", "RoutePhoto:share route:" + routeName);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		Log.d("MyTracks", "RPA3:onPause-----");

		if (isStarred != initialStarred) {

			RemoteRequestTask task = new RemoteRequestTask(context, "", handler);
			task.execute(new String[] { "UPLOAD_STAR", AppUtils.getUserId(context) , String.valueOf(routeId), isStarred?"1":"-1"});
			initialStarred = isStarred;
		}
		
	}

	@Override
	public void onResume() {		
		super.onResume(); 
		
		Log.d("MyTracks", "RPA3:onResume-----");

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		if (width != screenWidth) {
			screenWidth = width;
		}
		height -= (int) AppUtils.dpToPx(density, 50);
		if (height != mapHeight) {
			mapHeight = height;
		}
		
		if (isLocal) {
			photos = database.getPhotos(sharedRouteId);
			photoCount = (photos == null) ? 0 : photos.size();
			if (photoCount > 0) {
				showPhoto(0); // show the first photo

			}

		}

	}

}
