/*
 * Shows one shared route, taken from MyApplication.sharedRoute, on a Google map together with its
 * photos and markers, a thumbnail strip and a full-size photo pager, and lets the user star,
 * rename, recolor, follow, share, print or delete it. onCreate reads the route's stored points and
 * photos from TrackDatabase. When the stored points are too short, it asks ServerClient for the
 * route detail. Network replies and delayed work arrive as numbered messages on mHandler, which
 * runs on the main looper. A downloaded detail is saved on a worker thread, and message 69 then
 * reloads and redraws the route. Drawing needs both the point string and mMap, so it happens in
 * whichever of onMapReady or message 69 finds both present.
 */
package com.obvarex.android.mytracks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.print.PrintHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import infowindow.RouteActionListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.PhotoBean;
import com.obvarex.android.mytracks.bean.ResponseBean;
import com.obvarex.android.mytracks.bean.SharedRouteBean;
import com.obvarex.android.mytracks.main.BackgroundTaskRunner;
import com.obvarex.android.mytracks.main.EditSharedRouteDialog;
import com.obvarex.android.mytracks.main.RouteEditListener;

import java.util.ArrayList;
import java.util.List;

public class RoutePhotoActivity3 extends MyAppCompatActivity implements View.OnClickListener, OnMapReadyCallback, RouteFollowingListener, RouteEditListener {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Id of the shown shared route. It keys every database read and write and every server call
     * here; -1 makes onCreate finish at once.
     */
    private long srid;

    private float mDensity;
    /**
     * Screen-derived sizes in pixels. mapWidth and mapHeight are the area passed to zoomToTrack
     * and shrink when a banner or the thumbnail strip takes room; photoWidth and photoHeight size
     * the full photo.
     */
    private int mapWidth, mapHeight, photoWidth, photoHeight;
    private int smallPhotoWidth;
    private int smallPhotoHeight;
    private final int PADDING_TOPBOTTOM_GRIDVIEW = 6;
    private final int ZOOM_LEVEL_LARGE_SCOPE = 5;

    private ConnectivityManager connectivityManager;
    private ServerClient networkService;

    private TrackDatabase myDB;
    /**
     * strRoutePoints is a flat comma-separated list "lat,lng,lat,lng,…" read from the database or
     * from a download.
     */
    private String strRouteName, strRouteDesc, strRoutePoints;
    private String strDistanceUnit;
    private boolean isPace;
    private boolean isSatellite;

    private InterstitialAdManager mInterstitialAd;
    private FrameLayout adContainerView;
    private AdView mAdView;
    /**
     * True only when the user lacks ad-free access and the screen is portrait. It is cleared when
     * the route has photos, because the thumbnail strip uses the space the banner would take.
     */
    private boolean isBannerAdPermitable;
    private AdSize adSize;

    private GoogleMap mMap;
    private MapStyleOptions mapStyleInNight;
    /**
     * Counts taps on the zoom button. Odd counts zoom out to ZOOM_LEVEL_LARGE_SCOPE, even counts
     * return to the saved full-route view.
     */
    private int iClickZoomCount = 0;
    /**
     * Camera zoom and target captured 800 ms after the route is fitted (message 81), so the zoom
     * button can return to the whole-route view.
     */
    private float fZoomLevelOfRouteFullScreen = 15.0f;
    private LatLng latLngOfRouteFullScreen;

    private GridView gvPhoto;

    private Handler mHandler;

    private int iPhotoNumber;
    private int eachGridViewWidth;
    /**
     * One marker per photo, added in the same order as listPhotos, so a photo index is also a
     * marker index.
     */
    ArrayList<Marker> alPhotoMarkers;

    /**
     * Index of the selected photo in listPhotos, or -1 before any is picked.
     */
    private int currentPhotoIndex;
    private Marker photoMarker = null;
    private ArrayList<PhotoBean> listPhotos;
    private LinearLayout llRouteInfo;

    private RelativeLayout rlPhotos;
    private TextView tvPhotoTime, tvPhotoIndex;
    private ViewPager vpPhoto;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private HorizontalScrollView hsvSmallPhoto;

    private MapOverlayManager thisRoute;
    private SharedRouteBean currentRoute;

    /**
     * A line width of 0 means "use iDefaultLineWidth" wherever the polyline is drawn.
     */
    private int iRouteLineColor, iRouteLineWidth, iDefaultLineWidth;
    private int iStars;
    /**
     * isMyStarOldValue holds the star state last sent to the server; onStop uploads only when
     * isMyStar differs from it.
     */
    private boolean isMyStar, isMyStarOldValue;
    private ImageView ivStar;
    private TextView tvStars, tvReviews;
    private Intent intentLongPressRouteList;
    private Intent intentSubscribe;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ActivityResultLauncher<Intent> routeReviewLauncher;
    private ActivityResultLauncher<Intent> longPressRouteListLauncher;

    private void setBackPressedCallback() {
        // Back returns RESULT_OK to the caller, the same result as the toolbar home button.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(RESULT_OK);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the map style depends on the configuration here, so a day/night switch restyles the
        // map without recreating the screen.
        Log.d("MyTracks", "RPA3: onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
        setMapStyleByTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below. mHandler must exist before networkService gets it, the launchers
        // must be registered during onCreate, and currentRoute must be checked before any of its
        // fields are read.
        super.onCreate(savedInstanceState);
        Log.d("MyTracks", "RPA3: onCreate---");

        mContext = this;

        setContentView(R.layout.activity_route_photo3);
        mInflater = getLayoutInflater();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The handler is bound to the main looper, so network replies and the worker-thread save
        // are handled on the UI thread.
        mHandler = new Handler(getMainLooper(), msg -> { handleMessage(msg); return true; });
        networkService = new ServerClient(mContext);
        networkService.handler = mHandler;

        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        setStatusBarColorAndEdgeToEdge();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);

        try {
            // If the dark style resource is missing, mapStyleInNight stays null and the dark-theme
            // branches leave the current style unchanged.
            mapStyleInNight = MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style_dark);
        } catch (Resources.NotFoundException e) {
            Log.e("MyTracks", "Can't find map style. Error: ", e);
        }

        initActivityResultLauncher();
        setBackPressedCallback();

        myDB = new TrackDatabase(mContext);
        myDB.openDatabase();

        pageChangeListener = new PhotoPagerListener(this, 1);

        hsvSmallPhoto = findViewById(R.id.hscrollPhoto);
        llRouteInfo = findViewById(R.id.route_photo_info);
        rlPhotos = findViewById(R.id.relPhotos);
        rlPhotos.setVisibility(View.GONE);

        tvPhotoTime = findViewById(R.id.tv_phototime);
        tvPhotoIndex = findViewById(R.id.tv_photoindex);
        vpPhoto = findViewById(R.id.view_pager);
        vpPhoto.addOnPageChangeListener(pageChangeListener);
        gvPhoto = findViewById(R.id.gridView1);
        ivStar = findViewById(R.id.iv_star);
        tvStars = findViewById(R.id.route_photo_tv_stars);
        tvReviews = findViewById(R.id.tv_reviews);
        findViewById(R.id.route_photo_maptype).setOnClickListener(this);
        findViewById(R.id.route_photo_map_zoom).setOnClickListener(this);
        findViewById(R.id.rlphoto_to_info).setOnClickListener(this);
        findViewById(R.id.route_photo_star).setOnClickListener(this);
        findViewById(R.id.rout_photo_reviews).setVisibility(View.GONE);

        // The route is handed over through the application object rather than the intent. Without
        // it, or with an srid of -1, the screen closes before any view is filled.
        currentRoute = MyApplication.sharedRoute;
        if (currentRoute == null) {
            finish();
            return;
        }
        srid = currentRoute.getSrid();
        if (srid == -1L) {
            finish();
            return;
        }

        currentPhotoIndex = -1;
        strRouteName = currentRoute.getRouteName();
        strRouteDesc = currentRoute.getRouteDesc();
        long[] times = {currentRoute.getBeginTime(), currentRoute.getEndTime()};
        long createTime = currentRoute.getShareTime();
        float totaldis = currentRoute.getDistance();
        long totalduration = currentRoute.getDuration();
        String myName = currentRoute.getMyName();
        iRouteLineColor = currentRoute.getColor();
        // A stored color of 0 means "not set", so the user's default route color from preferences
        // is used.
        if (iRouteLineColor == 0)
            iRouteLineColor = TrackUtils.getPrefInt(mContext, "pref_route_line_color", TrackUtils.blueColor);
        iRouteLineWidth = currentRoute.getWidth();
        String strDefaultLineWidth = TrackUtils.getSettingString(mContext, "pref_route_line_width", "18");
        // If the setting is not a number, the parse fails, iDefaultLineWidth stays 0, and the next
        // line falls back to 18.
        try {
            iDefaultLineWidth = Integer.parseInt(strDefaultLineWidth);
            Log.d("MyTracks", "RPA2:DefaultLineWidth:" + iDefaultLineWidth);
        } catch (NumberFormatException e) {
            Log.e("MyTracks", "", e);
        }
        if (iDefaultLineWidth == 0) iDefaultLineWidth = 18;

        isPace = TrackUtils.isPaceEnabled(mContext, currentRoute.getRouteType());
        strDistanceUnit = TrackUtils.getDistanceUnit(mContext, currentRoute.getRouteType());

        // The times line combines start time, distance and duration, each padded with three
        // spaces, into one formatted string resource.
        String str1 = TrackUtils.formatTimestamp(19, times[0]) + "   ";
        String str2 = TrackUtils.formatDistance(totaldis, strDistanceUnit, true) + "   ";
        String str3 = TrackUtils.formatDuration(totalduration);
        TextView tv = findViewById(R.id.rproute_times);
        tv.setText(getString(R.string.rproute_times, str1, str2, str3));

        // Blank or whitespace-only name, owner and description fields hide their views instead of
        // showing empty text.
        if (strRouteName == null || strRouteName.trim().isEmpty())
            findViewById(R.id.rproute_name).setVisibility(View.GONE);
        else ((TextView) findViewById(R.id.rproute_name)).setText(strRouteName);

        if (myName == null || myName.trim().isEmpty())
            findViewById(R.id.rproute_mybean).setVisibility(View.GONE);
        else ((TextView) findViewById(R.id.rproute_mybean)).setText(myName);

        if (strRouteDesc == null || strRouteDesc.trim().isEmpty())
            findViewById(R.id.route_desc_my).setVisibility(View.GONE);
        else ((TextView) findViewById(R.id.route_desc_my)).setText(strRouteDesc);

        // The initial star state comes from MyApplication.isMetricUnits, and onClick writes the
        // toggled state back to that same flag.
        isMyStar = MyApplication.isMetricUnits;
        if (isMyStar) ivStar.setBackgroundResource(R.drawable.star_yellow);
        isMyStarOldValue = isMyStar;
        iStars = currentRoute.getStars();
        if (iStars != 0) tvStars.setText(String.valueOf(iStars));
        if (currentRoute.getReviews() != 0)
            tvReviews.setText(String.valueOf(currentRoute.getReviews()));

        // The route-list intent is built once here. onOptionsItemSelected later adds the action
        // type before launching it.
        intentLongPressRouteList = new Intent(mContext, LongPressRouteListActivity.class);
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist");
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", strRouteName);
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_shareTime", createTime);
        intentSubscribe = new Intent(mContext, PayActivity5.class);
        intentSubscribe.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_advanced_feature");

        isSatellite = TrackUtils.getPrefBoolean(mContext, "pref_is_satellite", false);

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        mDensity = metrics.density;
        mapWidth = metrics.widthPixels;
        // For example, a 1080×2340 screen at density 3 gives mapHeight 2340 − 150 = 2190 and
        // photoHeight 2340 − 204 = 2136.
        mapHeight = metrics.heightPixels - (int) (50 * mDensity);
        photoWidth = metrics.widthPixels;
        photoHeight = metrics.heightPixels - (int) (68 * mDensity);

        // Thumbnails are square at 30% of the screen width, for example 1080 × 3 / 10 = 324 px.
        smallPhotoHeight = smallPhotoWidth = photoWidth * 3 / 10;
        findViewById(R.id.route_photo_info).setOnClickListener(this);

        adContainerView = findViewById(R.id.ad_container_view);
        // adSize is computed before displayPhotosOfGroupRoute because that method subtracts the
        // banner height from mapHeight.
        adSize = getAdSize();
        // The ternary yields false when ad-free access exists or the screen is not portrait, and
        // true otherwise.
        isBannerAdPermitable = TrackUtils.hasAdFreeAccess(mContext) || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                ? false : true;

        myDB = new TrackDatabase(mContext);
        myDB.openDatabase();

        // Photos are loaded before the points are read. Three characters or fewer cannot hold a
        // "lat,lng" pair, so the detail is fetched from the server instead.
        displayPhotosOfGroupRoute(srid);
        strRoutePoints = myDB.getSharedRoutePoints(srid);
        if (strRoutePoints.length() <= 3) downloadGroupRouteDetails(srid);

        mInterstitialAd = null;
        // An interstitial manager exists only after the free trial has expired; onPause shows it
        // when the screen is finishing.
        if (TrackUtils.isFreeTrialExpired(mContext)) mInterstitialAd = new InterstitialAdManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_routephoto, menu);
        // MenuBuilder is the support library's menu class; this makes the icons of overflow items
        // visible.
        if (menu instanceof MenuBuilder) ((MenuBuilder) menu).setOptionalIconsVisible(true);
        return true;
    }

    private void clearPhotoMarkers() {

        // Nothing to remove before the first drawPhotoMarkers call.
        if (alPhotoMarkers == null) return;

        for (Marker m : alPhotoMarkers) {
            if (m != null) m.remove();
        }
        // The list is emptied after each marker is removed from the map, so a redraw never leaves
        // stale markers.
        alPhotoMarkers.clear();
    }

    private void drawPhotoMarkers() {

        // Old markers are always removed first, so redrawing after a download does not duplicate
        // them. With no photos, the method stops after clearing.
        clearPhotoMarkers();

        if (listPhotos.isEmpty()) return;
        alPhotoMarkers = new ArrayList<>(listPhotos.size());

        // One icon descriptor is decoded once and shared by all photo markers.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_marker_nocolor));
        for (int i = 0; i < listPhotos.size(); i++) {
            PhotoBean pb = listPhotos.get(i);
            double lat = pb.getLatitude();
            double lng = pb.getLongitude();
            String timestamp = TrackUtils.formatTimestamp(19, pb.getTakeTime());
            GoogleMap map = mMap;
            MarkerOptions o = new MarkerOptions();
            o.position(new LatLng(lat, lng));
            o.icon(icon);
            // The title shows the take time and the snippet shows coordinates; the info window
            // adapter set in onMapReady renders both.
            o.title(timestamp);
            o.snippet(TrackUtils.formatCoordinatesDebug(lat, lng));
            Marker m = map.addMarker(o);
            alPhotoMarkers.add(m);
        }
    }

    // Photos are read from the SQLite DB
    private void displayPhotosOfGroupRoute(long srid) {
        // A new list is built on each call, so message 69 after a download replaces the photos
        // rather than appending to them.
        listPhotos = new ArrayList<>();
        long photoId;
        double latitude, longitude;
        String filePath;
        long takeTime;

        Cursor cursor = myDB.getSharedPhotos(srid);
        while (cursor.moveToNext()) {
            // Columns are read by position: id, latitude, longitude, file path, take time. This
            // depends on the column order returned by getSharedPhotos.
            photoId = cursor.getLong(0);
            latitude = cursor.getDouble(1);
            longitude = cursor.getDouble(2);
            filePath = cursor.getString(3);
            takeTime = cursor.getLong(4);
            PhotoBean photoBean = new PhotoBean(photoId, 0, latitude, longitude, filePath, takeTime);
            listPhotos.add(photoBean);
        }
        cursor.close();
        iPhotoNumber = listPhotos.size();
        // With no photos, the strip is hidden and the banner may take its place. The banner is
        // loaded and mapHeight is reduced only once, guarded by mAdView being null.
        if (iPhotoNumber == 0) {
            hsvSmallPhoto.setVisibility(View.GONE);
            if (isBannerAdPermitable) {
                adContainerView.setVisibility(View.VISIBLE);
                if (mAdView == null) {
                    loadBanner();
                    // The ad size is in dp, so it is scaled by density. For example, a 50 dp
                    // banner at density 3 takes 150 px off mapHeight.
                    mapHeight -= (int) (adSize.getHeight() * mDensity);
                }
            } else {
                adContainerView.setVisibility(View.GONE);
                Log.d("MyTracks", "RPA3: No AdViews----");
            }
        } else {
            hsvSmallPhoto.setVisibility(View.VISIBLE);
            isBannerAdPermitable = false;
            adContainerView.setVisibility(View.GONE);
            Log.d("MyTracks", "RPA3: No AdViews----");
            // The thumbnail strip sits under the map, so its height comes off the area used to fit
            // the route.
            mapHeight -= smallPhotoHeight;
            setPhotoGridView();
            // Picasso's fetch preloads the first photo at full-screen size into its cache before
            // the pager asks for it.
            RequestCreator requestCreator = Picasso.get().load(listPhotos.get(0).getPath());
            requestCreator.resize(photoWidth, photoHeight);
            requestCreator.centerInside();
            requestCreator.fetch();
            PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(this, mContext, listPhotos);
            vpPhoto.setAdapter(photoPagerAdapter);
            PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(this, listPhotos, 1);
            gvPhoto.setAdapter(photoGridAdapter);
        }
    }

    private void handleMessage(Message message) {
        switch (message.what) {
            // Message 69 follows a saved download. The route is drawn first, then photos are
            // reloaded from the database, then their markers are drawn, because drawPhotoMarkers
            // reads the refreshed listPhotos. The map steps are skipped when mMap is null, and
            // onMapReady draws them later.
            case 69:
                if (mMap != null) drawGroupRoute(srid);
                displayPhotosOfGroupRoute(srid);
                if (mMap != null) drawPhotoMarkers();
                break;
            case 84:
                break;
            case 198:
                showMessageWithSnackBar(getString(2131951884));
                break;
            case 199:
                showMessageWithSnackBar(getString(2131952521));
                break;
            // Replies from networkService reach this handler; message 80 carries the shared-route
            // detail in msg.obj.
            case 80:
                processSharedRouteDetail(message);
                break;
            case 121:
                printScreen();
                break;
            // Sent 800 ms after zoomToTrack, so the camera has settled on the fitted route before
            // its zoom and center are saved.
            case 81:
                if (mMap != null) {
                    fZoomLevelOfRouteFullScreen = mMap.getCameraPosition().zoom;
                    latLngOfRouteFullScreen = mMap.getCameraPosition().target;
                }
                break;
            default:
                Log.d("MyTracks", "Unhandled message: " + message.what);
        }
    }

    private void drawGroupRoute(long groupRouteId) {
        {
            ArrayList<LatLng> points = new ArrayList<>();
            // Values are taken in pairs. "1.5,2.5,3.5" splits into 3 parts, gives 3 / 2 = 1 point,
            // and the unpaired last value is ignored.
            String[] split = strRoutePoints.split(",");
            int latLngNumbers = split.length / 2;
            double lat, lng;
            for (int h = 0; h < latLngNumbers; h++) {
                lat = TrackUtils.parseDecimal(split[h * 2]);
                lng = TrackUtils.parseDecimal(split[h * 2 + 1]);
                points.add((new LatLng(lat, lng)));
            }
            thisRoute.pendingPoints = points;
        }
        {
            long firstTime = currentRoute.getBeginTime();
            long lastTime = currentRoute.getEndTime();
            float totaldis = currentRoute.getDistance();
            thisRoute.startTime = firstTime;
            thisRoute.endTime = lastTime;
            thisRoute.totalDistance = totaldis;
        }
        // A stored width of 0 falls back to the default width from settings.
        thisRoute.drawPolyline(iRouteLineColor, iRouteLineWidth == 0 ? iDefaultLineWidth : iRouteLineWidth);
        thisRoute.zoomToTrack(mMap, mapWidth, mapHeight, true);
        // The full-route camera is captured later as message 81, after the zoom animation.
        mHandler.sendEmptyMessageDelayed(81, 800L);
        drawMarkersOfGroupRoute(groupRouteId);
    }

    private static void applyMarkerBitmap(Marker marker, Bitmap bitmap) {
        if (bitmap != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else {
            marker.setIcon(BitmapDescriptorFactory.defaultMarker());
        }
    }

    private void drawMarkersOfGroupRoute(long routeId) {
        List<MarkerBean> markerBeans = myDB.getSharedRouteMarkers(routeId);
        for (MarkerBean markerBean : markerBeans) {
            double lat = markerBean.getLatitude();
            double lng = markerBean.getLongitude();
            long timestamp = markerBean.getMakeTime();
            int mcolor = markerBean.getColor();
            // Color indexes outside routeIconResIds are clamped to 0, so an unknown value from the
            // server still maps to a valid icon.
            if (mcolor < 0 || mcolor >= TrackUtils.routeIconResIds.length) mcolor = 0;

            LatLng latLng = new LatLng(lat, lng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(markerBean.getTitle());
            markerOptions.snippet(TrackUtils.formatTimestamp(19, timestamp) + TrackUtils.formatCoordinatesDebug((float) lat, (float) lng));
            Marker marker = mMap.addMarker(markerOptions);
            // If the map refuses a marker, no further markers are added for this route.
            if (marker == null) break;
            final int color = mcolor;
            // The icon bitmap is built by BackgroundTaskRunner from the color and title. The
            // callback applies it, or the default pin when the bitmap is null.
            BackgroundTaskRunner.runInBackground(
                    color, mContext, markerBean.getTitle(), bitmap -> applyMarkerBitmap(marker, bitmap));
        }
    }

    @Deprecated
    private void showMarkerOfCurrentPhotoIndex() {

        // A single marker, created on first use and then moved, tracks the current photo. It shows
        // the snippet and centers the camera there.
        if (currentPhotoIndex < 0 || currentPhotoIndex >= listPhotos.size()) {
            return;
        }

        PhotoBean photoBean = listPhotos.get(currentPhotoIndex);
        double latitude = photoBean.getLatitude();
        double longitude = photoBean.getLongitude();
        long timestamp = photoBean.getTakeTime();

        LatLng latLng = new LatLng(latitude, longitude);
        if (photoMarker == null) {
            if (mMap != null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                // Hue 210 on the default pin separates this marker from the route markers.
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210F));
                markerOptions.snippet(TrackUtils.formatTimestamp(19, timestamp) + TrackUtils.formatCoordinatesDebug((float) latitude, (float) longitude));
                photoMarker = mMap.addMarker(markerOptions);
            }
        } else {
            photoMarker.hideInfoWindow();
            photoMarker.setPosition(latLng);
            photoMarker.setSnippet(TrackUtils.formatTimestamp(19, timestamp) + TrackUtils.formatCoordinatesDebug((float) latitude, (float) longitude));
            photoMarker.showInfoWindow();
        }

        if (mMap != null) mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    // To show where the photo is
    private void showInfoWindowOfCurrentPhoto(int thephotoindex) {
        // The index must be valid for listPhotos. alPhotoMarkers is null until the map has drawn
        // the photo markers, so early calls do nothing.
        if (thephotoindex < 0 || thephotoindex >= listPhotos.size()) {
            return;
        }
        if (alPhotoMarkers == null) return;
        final Marker marker = alPhotoMarkers.get(thephotoindex);
        if (marker != null) {
            // The camera pans without changing zoom, then the marker's info window opens.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true so the event stops here; other items go to the
        // superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else if (id == R.id.menu_photoroute_edit) {
            EditSharedRouteDialog routeEditDialog = EditSharedRouteDialog.newInstance(
                    currentRoute.getRouteName(), iRouteLineColor, iRouteLineWidth, -9999);
            routeEditDialog.show(getSupportFragmentManager(), "EditSharedRoute");
            return true;
        } else if (id == R.id.action_share) {
            Intent i = new Intent(mContext, RouteShareActivity.class);
            i.putExtra("com.obvarex.android.mytracks.routeSrid", currentRoute.getSrid());
            startActivity(i);
            return true;
        } else if (id == R.id.menu_follow_route_forever) {
            // Inside the trial, one use is deducted and the follow dialog opens; otherwise the
            // subscription screen is launched.
            if (TrackUtils.isWithinTrialPeriod(mContext)) {
                TrackUtils.decrementFeaturePermissions(mContext);
                long inUseTrackId = TrackUtils.getPrefLong(mContext, "pref_route_following_id", -1L);
                int type = TrackUtils.getPrefInt(mContext, "pref_route_following_type", -1);
                int buffer = TrackUtils.getPrefInt(mContext, "pref_route_following_buffer", -1);
                int alarmDistance = TrackUtils.getPrefInt(mContext, "pref_route_following_alarm", -1);
                // Saved buffer and alarm values are offered only if the route being followed is
                // this route with following type 3; otherwise the dialog starts from 0.
                if (type != 3 || inUseTrackId != currentRoute.getSrid()) {
                    buffer = alarmDistance = 0;
                }
                FollowSettingsDialogFragment f = FollowSettingsDialogFragment.newInstance(
                        buffer, alarmDistance, currentRoute.getSelected());
                f.show(getSupportFragmentManager(), "EditRouteFollowing");
            } else startActivity(intentSubscribe);
            return true;
        } else if (id == R.id.menu_drawtogether) {
            // Printing is posted as message 121 after 500 ms rather than run inline. onDestroy
            // removes it if the screen closes first.
            mHandler.sendEmptyMessageDelayed(121, 500L);
            return true;
        } else if (id == R.id.menu_more_routes) {
            // The list screen is told it may delete. A result code of 3 sent back triggers the
            // delete in longPressRouteListLauncher.
            intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "delete");
            longPressRouteListLauncher.launch(intentLongPressRouteList);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Combines the window content with the map snapshot and prints the result
    private void applyPrintBitmap(PrintHelper printer, Bitmap bm) {

        // A null snapshot aborts with a message and nothing is printed.
        if (bm == null) {
            showMessageWithSnackBar("Map snapshot failed.");
            return;
        }

        View v = getWindow().getDecorView().getRootView();
        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is taken as the status bar height and cropped off. For
        // example, with a 72 px bar and the map at screen y 300, the snapshot is painted 228 px
        // below the top of the printed image.
        int statusBarHeight = rect.top;
        int realHeight = v.getHeight() - statusBarHeight;

        int[] mapLocation = new int[2];
        View mapView = findViewById(R.id.map_container);
        mapView.getLocationOnScreen(mapLocation);
        int mapAbsoluteTopMargin = mapLocation[1] - statusBarHeight;
        int mapAbsoluteLeftMargin = mapLocation[0];
        int mapViewWidth = mapView.getWidth();
        // The whole window is drawn into a bitmap, then cut to the map's column below the status
        // bar, giving the screen text and controls around the map.
        Bitmap screenBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        screenBitmap.setHasAlpha(false);
        Canvas canvas1 = new Canvas(screenBitmap);
        v.draw(canvas1);

        Bitmap bm1 = Bitmap.createBitmap(screenBitmap, mapAbsoluteLeftMargin, statusBarHeight, mapViewWidth, realHeight);
        screenBitmap.recycle();
        Bitmap bm2 = Bitmap.createBitmap(mapViewWidth, realHeight, Bitmap.Config.ARGB_8888);
        bm2.setHasAlpha(false);
        Canvas canvas = new Canvas(bm2);
        canvas.drawBitmap(bm1, 0, 0, null);
        // The map snapshot is painted over the map's area in that image, so the printed map shows
        // the map's real tiles and lines.
        canvas.drawBitmap(bm, 0, mapAbsoluteTopMargin, null);
        logFirebaseAnalytics("Print_global_track");
        String s2 = currentRoute.getRouteName();
        // Routes without a name get a job name built from their start time.
        if (s2 == null || s2.isEmpty())
            s2 = "MyTracks-G" + TrackUtils.formatTimestamp(19, currentRoute.getBeginTime());

        // The bitmaps are recycled only after printBitmap has been given the composed image.
        printer.printBitmap(s2, bm2);
        bm.recycle();
        bm1.recycle();
    }

    private void printScreen() {
        if (mMap == null) {
            showMessageWithSnackBar("No map to print.");
            return;
        }
        PrintHelper printer = new PrintHelper(this);
        printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        mMap.snapshot(bitmap -> applyPrintBitmap(printer, bitmap));
    }

    private void showMessageWithSnackBar(String msg) {
        Snackbar.make(findViewById(R.id.routephoto_layout), msg, Snackbar.LENGTH_SHORT).show();
    }

    private void initActivityResultLauncher() {
        // The review screen may change currentRoute's review count; on return the label is
        // refreshed, but only when the count is not 0.
        routeReviewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Log.d("MyTracks", "RoutePhoto: returned from subActivity-----");
                    if (currentRoute.getReviews() != 0) {
                        tvReviews.setText(String.valueOf(currentRoute.getReviews()));
                    }
                });

        longPressRouteListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Log.d("MyTracks", "RoutePhoto:returned from longpressRoutelist---");
                    // Result code 3 from the route list means delete. A successful mark returns
                    // result 11 to this screen's caller and closes; a failure keeps the screen
                    // open and shows the error.
                    if (result.getResultCode() == 3) {
                        if (myDB.markGroupRouteDeleted(currentRoute.getSgid(), srid) > 0) {
                            showMessageWithSnackBar(getString(R.string.deleted) + strRouteName);
                            Log.d("MyTracks", "route name:" + strRouteName + "," + srid + " is deleted!");
                            setResult(11);
                            finish();
                        } else {
                            showMessageWithSnackBar(getString(R.string.delete_failed) + strRouteName);
                            Log.d("MyTracks", "route name:" + strRouteName + "," + srid + " is NOT deleted!");
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        // Handles results for request codes 112 (reviews) and 104 (route list) with the same steps
        // as the two launchers registered above.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 112) {
            Log.d("MyTracks", "RoutePhoto: returned from subActivity-----");
            if (currentRoute.getReviews() != 0) {
                tvReviews.setText(String.valueOf(currentRoute.getReviews()));
            }
        } else if (requestCode == 104) {
            Log.d("MyTracks", "RoutePhoto:returned from longpressRoutelist---");
            if (resultCode == 3) {
                if (myDB.markGroupRouteDeleted(currentRoute.getSgid(), srid) > 0) {
                    showMessageWithSnackBar(getString(R.string.deleted) + strRouteName);
                    Log.d("MyTracks", "route name:" + strRouteName + "," + srid + " is deleted!");
                    setResult(11);
                    finish();
                } else {
                    showMessageWithSnackBar(getString(R.string.delete_failed) + strRouteName);
                    Log.d("MyTracks", "route name:" + strRouteName + "," + srid + " is NOT deleted!");
                }
            }
        }
    }

    private void uploadStar(long routeId, boolean isplus) {

        // The star is sent as "1" or "-1" with the device id, and only when a network connection
        // exists.
        if (TrackUtils.isNetworkConnected(connectivityManager)) {
            String st = isplus ? "1" : "-1";
            String ai = TrackUtils.getDeviceIdHex(mContext);
            networkService.uploadGroupRouteStar(routeId, st, ai);
        }
    }

    @Override
    public void onClick(View v) {
        // Closing the full photo view brings back the route info and the thumbnail strip.
        if (v.getId() == R.id.rlphoto_to_info) {
            rlPhotos.setVisibility(View.GONE);
            llRouteInfo.setVisibility(View.VISIBLE);
            hsvSmallPhoto.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.route_photo_star) {
            // The star toggles locally at once. The count moves by one, the database is updated
            // immediately, and the server upload waits for onStop.
            isMyStar = !isMyStar;
            if (isMyStar) {
                ivStar.setBackgroundResource(R.drawable.star_yellow);
                currentRoute.setStars(++iStars);
                MyApplication.isMetricUnits = true;
            } else {
                ivStar.setBackgroundResource(R.drawable.star_grey);
                currentRoute.setStars(--iStars);
                MyApplication.isMetricUnits = false;
            }
            // A count of 0 shows an empty label rather than "0".
            tvStars.setText(iStars == 0 ? "" : String.valueOf(iStars));
            myDB.myStarRoute(srid, isMyStar, iStars);
        } else if (v.getId() == R.id.rout_photo_reviews) {
            Intent i = new Intent(mContext, RouteReviewActivity.class);
            routeReviewLauncher.launch(i);
        } else if (v.getId() == R.id.route_photo_maptype) {
            if (mMap != null) {
                // Cycles map types 1 → 4 → 3 → 1. Any other type is left unchanged.
                if (mMap.getMapType() == 1) {
                    mMap.setMapType(4);
                } else if (mMap.getMapType() == 4) {
                    mMap.setMapType(3);
                } else if (mMap.getMapType() == 3) {
                    mMap.setMapType(1);
                }
            }
        } else if (v.getId() == R.id.route_photo_map_zoom) {
            if (mMap != null) {
                LatLng latLng = null;
                // Before message 81 has saved a full-route center, the current camera center is
                // used.
                if (latLngOfRouteFullScreen == null)
                    latLng = mMap.getCameraPosition().target;
                else latLng = latLngOfRouteFullScreen;
                // Pre-increment makes the first tap odd, so it zooms out to level 5; the second
                // tap returns to the saved zoom, and so on.
                float target_zoom = ((++iClickZoomCount) % 2 == 0 ? fZoomLevelOfRouteFullScreen : ZOOM_LEVEL_LARGE_SCOPE);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, target_zoom));
            }
        } else if (v.getId() == R.id.route_photo_info) {
            // Toggles the info block. When shown again, the name and description stay hidden if
            // they are blank.
            if (findViewById(R.id.rproute_times).getVisibility() == View.VISIBLE) {
                findViewById(R.id.rproute_times).setVisibility(View.GONE);
                findViewById(R.id.rproute_name).setVisibility(View.GONE);
                findViewById(R.id.route_desc_my).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rproute_times).setVisibility(View.VISIBLE);
                findViewById(R.id.rproute_name).setVisibility(strRouteName == null || strRouteName.trim().isEmpty() ?
                        View.GONE : View.VISIBLE);
                findViewById(R.id.route_desc_my).setVisibility(strRouteDesc == null || strRouteDesc.trim().isEmpty() ?
                        View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        // Pending redraw, save, camera-capture and reply messages are dropped so they do not run
        // against a stopped screen.
        super.onStop();
        Log.d("MyTracks", "RPA3:onStop---");
        // Only a changed star state is uploaded. Toggling on and back off before stopping sends
        // nothing.
        if (isMyStar != isMyStarOldValue) { uploadStar(srid, isMyStar); isMyStarOldValue = isMyStar; }
        mHandler.removeMessages(69);
        mHandler.removeMessages(84);
        mHandler.removeMessages(81);
        mHandler.removeMessages(80);
    }

    @Override
    public void onPause() {
        // The banner is paused and resumed only when it was created and allowed.
        if (isBannerAdPermitable && mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        Log.d("MyTracks", "RPA3:onPause-----");
        // The interstitial is shown only when the screen is closing, not on every pause.
        if (isFinishing() && mInterstitialAd != null) {
            Log.d("MyTracks", "display Interstitial Ad-----");
            mInterstitialAd.showAd(0.4);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isBannerAdPermitable && mAdView != null) {
            mAdView.resume();
        }
        logFirebaseAnalytics("resume_view_shared_track");
        Log.d("MyTracks", "RPA3:onResume-----");
    }

    @Override
    public void onDestroy() {
        // The page listener is detached and a pending print (message 121) is removed so neither
        // runs after destruction.
        if (isBannerAdPermitable && mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        Log.d("MyTracks", "RPA3: onDestroy---");
        vpPhoto.removeOnPageChangeListener(pageChangeListener);
        mHandler.removeMessages(121);
    }

    private void onPhotoGridItemClick(AdapterView<?> parent, View view,
                                      int position, long id) {
        // A thumbnail tap swaps the info panel and strip for the full photo pager at that
        // position.
        Log.d("MyTracks", "photo:" + position + " clicked---");
        llRouteInfo.setVisibility(View.GONE);
        hsvSmallPhoto.setVisibility(View.GONE);
        rlPhotos.setVisibility(View.VISIBLE);
        currentPhotoIndex = position;
        vpPhoto.setCurrentItem(position);
        // The index label is 1-based. For example, position 2 of 7 photos shows 3 and 7.
        tvPhotoIndex.setText(getString(R.string.photo_order, position + 1, iPhotoNumber));
        tvPhotoTime.setText(TrackUtils.formatTimestamp(19, listPhotos.get(position).getTakeTime()));
        showInfoWindowOfCurrentPhoto(currentPhotoIndex);
    }

    private boolean onPhotoScrollTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The scroll offset in pixels divided by one thumbnail plus its gap gives the
                // leftmost visible photo. For example, 700 / 342 = 2.
                int index = v.getScrollX() / eachGridViewWidth;
                if (currentPhotoIndex != index) {
                    currentPhotoIndex = index;
                    showInfoWindowOfCurrentPhoto(currentPhotoIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
                // performClick on release keeps the touch listener accessible as a click.
                v.performClick();
                break;
        }
        // Returning false lets the scroll view still handle the touch and scroll.
        return false;
    }

    private boolean onPhotoGridItemLongClickAlt(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
        // A long press selects the photo on the map only; it does not open the full pager.
        currentPhotoIndex = arg2;
        showInfoWindowOfCurrentPhoto(arg2);
        return true;
    }

    private boolean onPhotoGridItemLongClick(AdapterView<?> arg0, View arg1,
                                             int arg2, long arg3) {
        currentPhotoIndex = arg2;
        showInfoWindowOfCurrentPhoto(arg2);
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setPhotoGridView() {
        // Sizes are in pixels. With density 3, the vertical padding is 36 px and the gap between
        // thumbnails is 18 px.
        int MyPAdding2 = (int) (PADDING_TOPBOTTOM_GRIDVIEW * 2 * mDensity);
        int intewidth = (int) (6 * mDensity);
        eachGridViewWidth = smallPhotoWidth + intewidth;
        // With three photos or fewer, the panel wraps its content and is centered horizontally
        // instead of starting at the left edge.
        if (iPhotoNumber <= 3) {
            android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
            );
            findViewById(R.id.photo_thumbnail_panel).setLayoutParams(layoutParams);
        }
        // The grid is one row wide enough for every thumbnail plus one gap each. For example, 5
        // photos at 324 px with 18 px gaps give 5 × 342 = 1710 px.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(smallPhotoWidth * iPhotoNumber + intewidth * iPhotoNumber, smallPhotoHeight + MyPAdding2);
        gvPhoto.setLayoutParams(params2);
        gvPhoto.setColumnWidth(smallPhotoWidth);
        gvPhoto.setHorizontalSpacing(intewidth);
        gvPhoto.setStretchMode(GridView.NO_STRETCH);
        // One column per photo keeps all thumbnails in a single row inside the horizontal scroll
        // view.
        gvPhoto.setNumColumns(iPhotoNumber);
        gvPhoto.setSelector(new ColorDrawable(0xff888888));
        gvPhoto.setOnItemClickListener(this::onPhotoGridItemClick);
        gvPhoto.setOnItemLongClickListener(this::onPhotoGridItemLongClick);
        // Both long-click methods do the same work; the listener set last is the one the grid
        // keeps.
        gvPhoto.setOnItemLongClickListener(this::onPhotoGridItemLongClickAlt);
        // Touch handling on the scroll view follows the photo under the scroll position while the
        // user drags.
        hsvSmallPhoto.setOnTouchListener(this::onPhotoScrollTouch);
    }

    private AdSize getAdSize() {

        // Computes an anchored adaptive banner size for the current orientation from a width in
        // dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        // Before layout, the container reports 0, so the screen width is used. For example, 1080
        // px / 3 = 360 dp.
        float widthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (widthPixels == 0) {
            widthPixels = outMetrics.widthPixels;
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (widthPixels / density));
    }

    private void loadBanner() {
        // The listener is set before the view is added and the ad is requested, so load events are
        // not missed.
        Log.d("MyTracks", "hRPA3: loadBanner---");
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.arouteshow_ad_unit_id));
        // Replace ad container with new ad view.
        setAdListener();
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        // The banner uses the size computed in onCreate, and any older view in the container is
        // removed first.
        mAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setMapListeners() {
    }

    private void setMapStyleByTheme() {
        // Restyling is skipped until the map is ready; onMapReady calls this again.
        if (mMap == null) return;

        // The preference chooses between following the system night mode, always light, and always
        // dark. An unknown value leaves the style as it is.
        String style = TrackUtils.getPrefString(mContext, "pref_map_theme", "map_theme_device");
        switch (style) {
            case "map_theme_device":
                // In device mode, an undefined night mode matches neither case and leaves the
                // style unchanged.
                int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (nightMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        Log.d("MyTracks", "light mode---");
                        mMap.setMapStyle(null);
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        Log.d("MyTracks", "Dark mode---");
                        if (mapStyleInNight != null)
                            mMap.setMapStyle(mapStyleInNight);
                        break;
                }
                break;
            case "map_theme_daylight":
                mMap.setMapStyle(null);
                break;
            case "map_theme_dark":
                if (mapStyleInNight != null)
                    mMap.setMapStyle(mapStyleInNight);
                break;
        }
    }

    @Deprecated
    private void setMapStyleByDarkMode() {

        // Older day/night handling. Besides the style, light mode also restores the map type saved
        // in preferences, defaulting to 1.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                Log.d("MyTracks", "Dark mode---");
                if (mMap != null && mapStyleInNight != null)
                    mMap.setMapStyle(mapStyleInNight);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Log.d("MyTracks", "light mode---");
                int maptype = TrackUtils.getPrefInt(mContext, "pref_map_type", 1);
                mMap.setMapType(maptype);
                mMap.setMapStyle(null);
                break;
        }
    }

    private void setAdListener() {
        // Ad load events go to AdLoadListener with the argument 3.
        mAdView.setAdListener(new AdLoadListener(3));
    }

    @Deprecated
    private void setDistanceUnitAndSpeedUnit() {
    }

    private void downloadGroupRouteDetails(long routeId) {

        // Without a connection nothing is requested, and the route stays undrawn until it is
        // opened again.
        if (TrackUtils.isNetworkConnected(connectivityManager)) {
            networkService.getSharedRouteDetail(routeId);
        }
    }

    private void processSharedRouteDetail(Message msg2) {

        // A nonzero error code shows the server's message and stops. Zero records also does
        // nothing.
        ResponseBean response = (ResponseBean) msg2.obj;
        int errorCode = response.getErrorCode();
        if (errorCode != 0) {
            Log.e("MyTracks", "Download Error:" + response.getMessage());
            showMessageWithSnackBar("Error：" + response.getMessage());
            return;
        }
        int recordsNumber = response.getRecordsNumber();
        if (recordsNumber > 0) {
            // The reply's message text is parsed as JSON into a SharedRouteBean. The save runs on
            // a new thread so database writes stay off the main thread.
            SharedRouteBean sharedRouteBean = JSON.parseObject(response.getMessage(), SharedRouteBean.class);
            Thread thread = new Thread(() -> saveSharedRouteDetail(sharedRouteBean));
            thread.start();
        }
    }

    private void logFirebaseAnalytics(String content) {
        Bundle params = new Bundle();
        // Every event carries the device id in hex and the current time in milliseconds.
        params.putString("aid", TrackUtils.getDeviceIdHex(mContext));
        params.putLong("time", System.currentTimeMillis());
        mFirebaseAnalytics.logEvent(content, params);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs once the map fragment's async load completes; until then mMap is null and every map
        // step elsewhere is skipped.
        Log.d("MyTracks", "---map ready------");
        mMap = googleMap;

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setCompassEnabled(false);

        LatLng mylatlng;
        mylatlng = new LatLng(24.0, -40.0);
        // The camera starts zoomed out at level 1 over a fixed point until the route is fitted.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mylatlng, 1));

        setMapListeners();
        setMapStyleByTheme();

        mMap.setInfoWindowAdapter(new RouteActionListener(mContext, 8));
        // The overlay is created here because it needs the map. drawGroupRoute and
        // onRouteFollowingConfirmed use it afterwards.
        thisRoute = new MapOverlayManager(mContext, mMap);
        thisRoute.metric = isPace;
        thisRoute.distanceUnit = strDistanceUnit;
        // The route is drawn here only if its points were already stored. Otherwise message 69
        // draws it after the download is saved.
        if (strRoutePoints != null && strRoutePoints.length() > 3) {
            drawGroupRoute(srid);
            drawPhotoMarkers();
        }
    }

    @Override
    public void onRouteEditConfirmed(DialogFragment dialog, String routeName, int color, int width,
                                     int routeType) {
        // The name is trimmed and sanitized. Widths outside 0..40 become 0, the "use default"
        // value, so 45 is drawn at the default width.
        String name = TrackUtils.sanitizeForExport(routeName.trim());
        if (width < 0 || width > 40) width = 0;
        if (name.isEmpty()) {
            showMessageWithSnackBar(getString(2131952322));
            return;
        }
        // Memory, labels and the drawn line change only after the database update touched at least
        // one row.
        if (myDB.updateSharedRoute(srid, name, color, width) > 0) {
            strRouteName = name;
            iRouteLineColor = color;
            iRouteLineWidth = width;
            currentRoute.setRouteName(name);
            currentRoute.setColor(iRouteLineColor);
            currentRoute.setWidth(iRouteLineWidth);
            ((TextView) findViewById(R.id.rproute_name)).setText(strRouteName);
            if (thisRoute != null) {
                thisRoute.setColor(color);
                // A width of 0 is drawn at the default width, matching drawGroupRoute.
                thisRoute.setWidth(iRouteLineWidth == 0 ? iDefaultLineWidth : iRouteLineWidth);
            }
        } else {
            showMessageWithSnackBar(getString(2131952379));
        }
    }

    @Override
    public void onRouteFollowingConfirmed(boolean selected, int buffer, int alarmDistance) {
        // The selected flag is stored first. Following preferences are written only when the route
        // is selected, the buffer is positive and the buffer check passes against the route's
        // points.
        if (myDB.setInAppShareRouteSelected(currentRoute.getSrid(), selected) > 0) {
            currentRoute.setSelected(selected);
            if (selected) showMessageWithSnackBar(getString(2131952394));
        }
        if (selected && buffer > 0) {
            if (TrackUtils.isWithinRoute(buffer, thisRoute.pendingPoints)) {
                TrackUtils.setPrefLong(mContext, "pref_route_following_id", currentRoute.getSrid());
                // Type 3 together with this srid is what the follow menu checks before offering
                // the saved buffer and alarm.
                TrackUtils.setPrefInt(mContext, "pref_route_following_type", 3);
                TrackUtils.setPrefInt(mContext, "pref_route_following_buffer", buffer);
                TrackUtils.setPrefInt(mContext, "pref_route_following_alarm", alarmDistance);
            } else {
                showMessageWithSnackBar(getString(2131952324));
            }
        }
    }

    // Accessors of the photo grid, pager and page listener (PhotoGridAdapter, PhotoPagerAdapter kind 2, PhotoPagerListener kind 1)
    public static LayoutInflater getMInflater(RoutePhotoActivity3 activity) {
        return activity.mInflater;
    }

    public static ArrayList<PhotoBean> getListPhotos(RoutePhotoActivity3 activity) {
        return activity.listPhotos;
    }

    public static int getSmallPhotoWidth(RoutePhotoActivity3 activity) {
        return activity.smallPhotoWidth;
    }

    public static int getSmallPhotoHeight(RoutePhotoActivity3 activity) {
        return activity.smallPhotoHeight;
    }

    public static int getPhotoWidth(RoutePhotoActivity3 activity) {
        return activity.photoWidth;
    }

    public static int getPhotoHeight(RoutePhotoActivity3 activity) {
        return activity.photoHeight;
    }

    public static int getPhotoNumber(RoutePhotoActivity3 activity) {
        return activity.iPhotoNumber;
    }

    public static int getCurrentPhotoIndex(RoutePhotoActivity3 activity) {
        return activity.currentPhotoIndex;
    }

    public static void setCurrentPhotoIndex(RoutePhotoActivity3 activity, int index) {
        // Lets the pager listener record the page it moved to, so the thumbnail scroll and grid
        // taps compare against the same index.
        activity.currentPhotoIndex = index;
    }

    public static TextView getTvPhotoIndex(RoutePhotoActivity3 activity) {
        return activity.tvPhotoIndex;
    }

    public static TextView getTvPhotoTime(RoutePhotoActivity3 activity) {
        return activity.tvPhotoTime;
    }

    public static void callShowInfoWindow(RoutePhotoActivity3 activity, int index) {
        // Goes through showInfoWindowOfCurrentPhoto, so out-of-range indexes and a missing marker
        // list are still ignored.
        activity.showInfoWindowOfCurrentPhoto(index);
    }

    // Saves a downloaded shared route (the server's getSharedRouteDetail reply): its points into
    // tInAppShareRoute, its photos into tShareRoutePhoto and its markers into tShareRouteMarker; runs on a
    // worker thread, then message 69 redraws the route, its photos and markers.
    private void saveSharedRouteDetail(SharedRouteBean route) {
        // All writes share one transaction, so either the points, photos and markers are all saved
        // or, on an exception, none are.
        SQLiteDatabase db = TrackDatabase.database;
        // Null points are stored as an empty string, which fails the length check in onMapReady,
        // so nothing is drawn from it.
        String points = route.getPoints() == null ? "" : route.getPoints();
        db.beginTransaction();
        try {
            ContentValues routeValues = new ContentValues();
            routeValues.put("points", points);
            db.update("tInAppShareRoute", routeValues, "sid = ?", new String[]{String.valueOf(srid)});
            if (route.getPhotoList() != null) {
                for (PhotoBean photo : route.getPhotoList()) {
                    ContentValues values = new ContentValues();
                    values.put("sid", srid);
                    values.put("path", photo.getPath());
                    values.put("lat", photo.getLatitude());
                    values.put("lng", photo.getLongitude());
                    values.put("takeTime", photo.getTakeTime());
                    values.put("makeTime", System.currentTimeMillis());
                    // Rows that hit a constraint conflict are skipped instead of aborting the
                    // transaction, so saving the same detail again does not fail.
                    db.insertWithOnConflict("tShareRoutePhoto", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            if (route.getMarkerList() != null) {
                for (MarkerBean marker : route.getMarkerList()) {
                    ContentValues values = new ContentValues();
                    values.put("sid", srid);
                    values.put("lat0", marker.getLatitude());
                    values.put("lng0", marker.getLongitude());
                    values.put("markerDesc", marker.getTitle());
                    values.put("color", marker.getColor());
                    values.put("makeTime", marker.getMakeTime());
                    db.insertWithOnConflict("tShareRouteMarker", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The field is set on the worker thread, but the UI work is left to message 69, which the
        // handler runs on the main looper.
        strRoutePoints = points;
        mHandler.sendEmptyMessage(69);
    }
}
