/*
 * Shows one recorded route, taken from MyApplication.myRoute, on a Google map with its summary
 * figures, the user's saved markers and the photos taken during its time range. It also lets the
 * user edit, delete, export, print, follow or trim that route. onCreate reads the route and
 * preferences, sizes the photo strip or banner ad and queries the photos; onMapReady later builds
 * a MapOverlayManager and draws the line, the computed markers, the user markers and the photo
 * markers. Sub-screens are started through ActivityResultLaunchers whose callbacks write changes
 * to TrackDatabase, update the shared MyRouteBean and redraw. A main-looper Handler carries
 * delayed work, and needToRefreshAfterReturned decides whether leaving sends back result 11 or
 * RESULT_OK.
 */
package com.obvarex.android.mytracks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.PhotoBean;
import drive.DriveExporter;
import export.ExportHelper;
import files.FileUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import infowindow.RouteActionListener;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import app.geometry.XmlUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import androidx.preference.PreferenceManager;
import androidx.print.PrintHelper;
import progress.ActivityProgressListener;
import com.google.android.gms.maps.Projection;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as click listener for the buttons wired in onCreate, as the async map callback, as the
 * checked-change listener handled in onCheckedChanged and as the receiver of the follow-settings
 * dialog's confirmation.
 */
public class RoutePhotoActivity2 extends MyAppCompatActivity implements View.OnClickListener, OnMapReadyCallback
        , CompoundButton.OnCheckedChangeListener, RouteFollowingListener{
    /**
     * Stays null until onMapReady runs. handleMessage, onClick, setMapStyleByTheme and printScreen
     * check for null; the drawing methods are only reached from onMapReady or later, so they
     * assume it is set.
     */
    private GoogleMap mMap;
    private static final String TAG = "MyTracks";

    /**
     * Message codes dispatched by handleMessage. MESSAGE_INTERVAL and MESSAGE_PRINT_SCREEN are
     * posted by this class; the other codes arrive through mHandler, which onCreate also hands to
     * ServerClient.
     */
    private static final int MESSAGE_INTERVAL = 81;
    private static final int MESSAGE_CONDUCT_CALIBRATE = 97;
    private static final int MESSAGE_PRINT_SCREEN = 121;
    private static final int MESSAGE_SHOW_WARNING_WIFION = 199;
    private static final int MESSAGE_SHOW_WARNING_NOCONNECTION = 198;

    //for zoom
    private final int ZOOM_LEVEL_LARGE_SCOPE = 5;
    /**
     * Zoom of the fitted route view. The default of 15 is replaced by the camera zoom that
     * handleMessage records 800 ms after each drawRouteLine call.
     */
    private float fZoomLevelOfRouteFullScreen = 15;
    /**
     * Counts taps on radioBack. An odd count zooms out to ZOOM_LEVEL_LARGE_SCOPE and an even count
     * returns to the fitted route zoom.
     */
    private int iClickZoomCount = 0;

    //===========get passed Data===
    private long lRouteId;
    private long lShareTime;
    private int iRouteLineColor;
    private int iRouteLineWidth;
    private int iDefaultLineWidth;
    private String strRouteName;
    private String strRouteDesc;
    private boolean isRunningSport;
    private boolean isShowMaxSpeed;
    private TrackDatabase myDB;
    private ServerClient networkService;
    private GridView gvPhoto;
    private ExecutorService ioExecutor;
    private WeakReference<RoutePhotoActivity2> activityReference;

    /**
     * When true, the next onResume clears it and skips fillPhotos, so the photo adapters are not
     * rebuilt after a sub-screen returns or after a configuration change.
     */
    private boolean isReturnedFromActivityResultOrConfigChanged;

    public Handler mHandler;
    private Context mContext;
    private LayoutInflater mInflater;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int iPhotoSize;
    private int photoWidth;
    private int photoHeight;
    private int eachGridViewWidth;
    private int smallPhotoWidth;
    private int smallPhotoHeight;
    private int smallPhotoPadding;

    private ArrayList<PhotoBean> listPhotos;
    private boolean[] photoSharedArray;//For display shared photo
    private Intent intentSubscribe;
    /**
     * Index into both listPhotos and alPhotoMarkers. fillPhotos resets it to -1, meaning no photo
     * is selected. The pager listener can also write it through setCurrentPhotoIndex.
     */
    private int currentPhotoIndex;
    private String currentPhotoPath = "";
    private long currentPhotoTimeTaken;
    private final int PADDING_TOPBOTTOM_GRIDVIEW = 6;
    //layout
    private TextView tvPhotoIndex;
    private ViewPager vpPhoto;
    private TextView tvPhotoTime;
    private HorizontalScrollView hsvSmallPhoto;
    private RelativeLayout rlPhotos;
    private LinearLayout llRouteInfo;

    //==============================
    private String strDistanceUnit;
    private String strSpeedUnit;
    private boolean isPace;
    private int mapWidth;
    /**
     * Starts as the screen height minus 50 dp. onCreate then subtracts the banner height, or
     * setPhotoLayout subtracts the photo strip height. drawRouteLine passes the result to
     * zoomToTrack so the route is fitted into the map area that is left uncovered.
     */
    private int mapHeight;
    /**
     * Links each user marker drawn on the map to its database bean. drawSelfMarkers rebuilds it,
     * and editMarker and removeMarker ignore any marker that is not a key here.
     */
    private Map<Marker,MarkerBean> mapMarker;
    private boolean visibleOfAllRouteInfo = true;
    private boolean isLatitudeLongitudeAllowed;

    //==============================
    private MyRouteBean myRoute;
    /**
     * Holds the route's begin time at [0] and end time at [1]. getRouteInfoAndFillViews fills it,
     * so it must be allocated before that call. The same array is put into intentSpeedChart.
     */
    private long[] laRouteTime;
    private float fRouteDistance;
    private float fMaxSpeed;
    private float fAvgSpeed;
    private long lRouteDuration;
    /**
     * Kept index-aligned with listPhotos. drawPhotoMarkers adds even null markers, so gallery
     * position i always selects marker i.
     */
    ArrayList<Marker> alPhotoMarkers;
    /**
     * The user markers currently on the map. clearSelfMarkers sets it to null and drawSelfMarkers
     * recreates it. saveMarker uses its size to space out new marker times.
     */
    private ArrayList<Marker> alMarkers;


    private Intent intentLongPressRouteList;
    private Intent intentAddMarker;
    private Intent intentEditDeleteMarker;
    private Intent intentSpeedChart;

    //export
    public DriveExporter googleDriveWriter;


    private LatLng currentLatLng;


    private MapStyleOptions mapStyleInNight;

    private FirebaseAnalytics mFirebaseAnalytics;
    private View flProgress;
    private ProgressBar progressBar;
    private boolean isBannerAdAllowable;
    private FrameLayout adContainerView;
    private InterstitialAdManager mInterstitialAd;

    /**
     * Set whenever the route, its settings or its following state changes. The back handler and
     * the home item use it to return result 11 instead of RESULT_OK.
     */
    private boolean needToRefreshAfterReturned;
    /**
     * Kept in a field because a phone export first opens a file picker, and the chosen type is
     * only needed later, in onCreateFileResult.
     */
    private String strExportType;
    private TextView tvRouteName;
    private TextView tvRouteDesc;
    private TextView tvDuration;
    private TextView tvDistance;
    private TextView tvAvgMaxSpeed;
    private TextView tvAltitude;
    private TextView tvProgressMessage;
    private boolean isProgressShown;
    private AdView mAdView;
    private AdSize adSize;
    private ActivityResultLauncher clickInfoWindowLauncher;
    private ActivityResultLauncher longPressRouteListLauncher;
    private ActivityResultLauncher addMarkerLauncher;
    private ActivityResultLauncher nameMarkerLauncher;
    private ActivityResultLauncher createFileLauncher;
    /**
     * Registered while the activity is constructed and passed to DriveExporter. If Drive access
     * needs the user's consent, the outcome comes back to onAuthorizationResult.
     */
    public ActivityResultLauncher authorizationLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult(),
            result -> onAuthorizationResult((ActivityResult) result));

    /**
     * Resumes a Drive export after the consent screen. Only RESULT_OK with a data intent reaches
     * the writer: the authorization is read from the intent and handed to initDriveService. An
     * ApiException is logged and shown in a snackbar.
     */
    private void onAuthorizationResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (googleDriveWriter != null) {
                    try {
                        AuthorizationResult authorizationResult = Identity.getAuthorizationClient(this)
                                .getAuthorizationResultFromIntent(data);
                        googleDriveWriter.initDriveService(authorizationResult);// continue the process
                    } catch (ApiException e) {
                        Log.e(TAG, "Authorization failed.", e);
                        showMessageWithSnackBar("Authorization failed.");
                    }
                }
                // Returns even when no writer exists, so only a non-OK result or a missing intent
                // reaches the error log below.
                return;
            }
        }
        Log.e(TAG, "User cancelled authorization or error occurred.");
    }


    //==========================================
    private boolean isClickOnMapAllowed;
    /**
     * Becomes true after a map tap creates markerMoved. onCameraMove then keeps that marker at the
     * camera centre until Mark or Cancel is pressed.
     */
    private boolean isMoveMarkerAllowed;
    /**
     * The temporary marker being placed. onNameMarkerResult saves it or removes it and then clears
     * this field.
     */
    private Marker markerMoved;
    //==========================================
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "RPA2: onCreate---");

        mContext = RoutePhotoActivity2.this;
        setContentView(R.layout.activity_route_photo2);

        androidx.appcompat.widget.Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarRoutePhoto2);
        setSupportActionBar(myToolbar);

        setStatusBarColorAndEdgeToEdge();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapRoutePhoto2);
        // onMapReady runs later on the main thread. Everything else in onCreate therefore
        // completes before any route drawing happens.
        mapFragment.getMapAsync(this);
        try {
            // A missing style resource only leaves mapStyleInNight null, and setMapStyleByTheme
            // skips night styling in that case.
            mapStyleInNight = MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style_dark);
        } catch (Resources.NotFoundException e) {
            Log.e("MyTracks", "Can't find map style. Error: ", e);
        }

        Resources r = getResources();
        mInflater = getLayoutInflater();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The handler runs on the main looper, so every message, including those posted by
        // ServerClient, touches the views on the UI thread.
        mHandler = new Handler(this.getMainLooper(), msg -> { handleMessage(msg); return true; });
        networkService = new ServerClient(this);
        networkService.handler = mHandler;
        // A single thread runs exports one after another. onDestroy shuts it down.
        ioExecutor = Executors.newSingleThreadExecutor();
        activityReference = new WeakReference<>(this);
        progressListener = new ActivityProgressListener(this, 10);
        myDB = new TrackDatabase(this);
        myDB.openDatabase();
        // All result launchers are registered here, during onCreate. Registering them later in the
        // lifecycle would make registerForActivityResult throw.
        initActivityResultLauncher();

        setBackPressedCallback();
        pageChangeListener = new PhotoPagerListener(this, 0);
        hsvSmallPhoto = (HorizontalScrollView) findViewById(R.id.hsvSmallPhoto);
        llRouteInfo = (LinearLayout) findViewById(R.id.llRouteInfo);
        rlPhotos = (RelativeLayout) findViewById(R.id.rlPhotos);
        rlPhotos.setVisibility(View.GONE);
        tvPhotoIndex = (TextView) findViewById(R.id.tvPhotoIndex);
        tvPhotoTime = (TextView) findViewById(R.id.tvPhotoTime);
        vpPhoto = (ViewPager) findViewById(R.id.vpPhoto);
        vpPhoto.addOnPageChangeListener(pageChangeListener);
        gvPhoto = (GridView) findViewById(R.id.gvPhoto);
        tvRouteName = (TextView) findViewById(R.id.tvRouteName);
        tvRouteDesc = (TextView) findViewById(R.id.tvRouteDesc);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvAvgMaxSpeed = (TextView) findViewById(R.id.tvAvgMaxSpeed);
        tvAltitude = (TextView) findViewById(R.id.tvAltitude);

        // The eraser rectangle starts hidden. Most menu items hide it again before they act.
        setRubberVisible(false);

        findViewById(R.id.radioGroupRubber).setOnClickListener(this);
        findViewById(R.id.radioRubberClose).setOnClickListener(this);
        findViewById(R.id.buttonMark).setOnClickListener(this);
        findViewById(R.id.buttonMarkCancel).setOnClickListener(this);

        llRouteInfo.setOnClickListener(this);
        findViewById(R.id.radioMapType).setOnClickListener(this);
        findViewById(R.id.radioBack).setOnClickListener(this);
        findViewById(R.id.buttonBackInPhotoDetail).setOnClickListener(this);
        findViewById(R.id.rbPhotoShared).setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        flProgress = findViewById(R.id.flProgress);
        tvProgressMessage = (TextView) findViewById(R.id.tvProgressMessage);
        //-----------transfer data from Main Activity--------
        myRoute = MyApplication.myRoute;
        // Without a route, or with an id of -1, the activity closes at once and no later step
        // runs.
        if ( myRoute == null|| myRoute.getLid() == -1) {
            finish();
            return;
        }else{
            lRouteId = myRoute.getLid();
            if(lRouteId == -1){
                finish();
                return;
            }
        }
        // Allocated before getRouteInfoAndFillViews, which writes the begin and end times into it.
        laRouteTime = new long[2];

        getRouteInfoAndFillViews();
        iRouteLineColor = myRoute.getColor();
        // A stored colour of 0 means the route has no colour of its own, so the saved preference
        // or TrackUtils.blueColor is used instead.
        if(iRouteLineColor==0){
            SharedPreferences sp = getSharedPreferences("com.obvarex.android.mytracks.prefs", Activity.MODE_PRIVATE);

            iRouteLineColor = sp.getInt("pref_route_line_color", TrackUtils.blueColor);
        }
        SharedPreferences sp = getSharedPreferences("com.obvarex.android.mytracks.prefs", MODE_PRIVATE);
        float calibrateMarker = sp.getFloat("pref_altitude_calibration", 0);
        // Stored in MyApplication so that other screens can read the same altitude calibration
        // value.
        MyApplication.altitudeCalibration = (int) calibrateMarker;
        iDefaultLineWidth = 18;
        String strLineWidth;
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The width preference is stored as a string. A value that cannot be parsed keeps the
        // default of 18, and a parsed 0 is forced back to 18 below.
        strLineWidth = sp.getString("pref_route_line_width", "18");
        try{
            iDefaultLineWidth = Integer.parseInt(strLineWidth);
            Log.d(TAG, "RPA2:DefaultLineWidth:"+iDefaultLineWidth);
        }catch(NumberFormatException e){
            Log.e(TAG, "", e);
        }
        //--------fool proof------------
        if(iDefaultLineWidth == 0){
            iDefaultLineWidth = 18;
        }

        // A route width of 0 is kept here. drawRouteLine and the edit path replace it with
        // iDefaultLineWidth when drawing.
        iRouteLineWidth = myRoute.getWidth();


        // The extras are copied once, from the values loaded just above. The delete, export and
        // edit menu items later add only the action fields.
        intentLongPressRouteList = new Intent(mContext, LongPressRouteListActivity.class);
        // Add extra info
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist");
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", strRouteName);
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_shareTime", lShareTime);
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_routeDesc", strRouteDesc);
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", myRoute.getRouteType());
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_routeColor", iRouteLineColor);
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_routeWidth", iRouteLineWidth);

        intentAddMarker =  new Intent(mContext, AddMarkerActivity.class);

        intentSpeedChart = new Intent(mContext, SpeedAltitudeChartActivity.class);
        intentSpeedChart.putExtra("com.obvarex.android.mytracks.intentExtraName_routeTime", laRouteTime);

        intentSubscribe = new Intent(mContext, PayActivity5.class);
        intentSubscribe.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_advanced_feature");

        intentEditDeleteMarker = new Intent(mContext, EditDeleteMarkerActivity.class);

        isReturnedFromActivityResultOrConfigChanged = false;
        needToRefreshAfterReturned = false;

        //=========prepare useful numbers========
        // Obtain the display dimension
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int methodWidth = metrics.widthPixels;
        int methodHeight = metrics.heightPixels;
        float density = metrics.density;
        mapWidth = methodWidth ;
        // Example: with 2340 height pixels and density 3, mapHeight is 2340 − 150 = 2190 and
        // photoHeight is 2190 − 72 = 2118.
        mapHeight = methodHeight  - (int)(50 * density);
        photoWidth = methodWidth ;
        photoHeight = mapHeight  - (int)((6+18)*density);

        // Small photos are square and 30% of the screen width. Example: with a width of 1080 and
        // density 3, they are 324 px with 18 px padding, so each grid cell takes 342 px of scroll.
        smallPhotoWidth = methodWidth * 3/10;
        smallPhotoHeight = smallPhotoWidth;
        smallPhotoPadding = (int)(PADDING_TOPBOTTOM_GRIDVIEW * density);
        eachGridViewWidth = smallPhotoWidth+smallPhotoPadding;

        gvPhoto.setOnItemClickListener((parent, view, position, id) -> onSmallPhotoClick(parent, view, position, id));
        gvPhoto.setOnItemLongClickListener((parent, view, position, id) -> onSmallPhotoLongClick(parent, view, position, id));
        hsvSmallPhoto.setOnTouchListener((view, event) -> onSmallPhotoTouch(view, event));

        //------------------------------
        adContainerView = findViewById(R.id.ad_container_view);
        adSize = getAdSize();
        // A banner is allowed only after the free trial has expired and only in portrait
        // orientation.
        isBannerAdAllowable = TrackUtils.isFreeTrialExpired(this)&&(r.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT );
        // Fills listPhotos, iPhotoSize and photoSharedArray, which the branch below depends on.
        getAllPhotosAndLocations(laRouteTime[0], laRouteTime[1]);//This will fill listPhotos and photoSharedArray.

        //=====decide AD or photo=============
        if((listPhotos==null)||(iPhotoSize <=0)||!TrackUtils.getSettingBoolean(mContext, "pref_show_photos", false)){
            Log.d(TAG, "RPA2: No Photos:"+iPhotoSize);
            hsvSmallPhoto.setVisibility(View.GONE);
            if(isBannerAdAllowable){
                adContainerView.setVisibility(View.VISIBLE);

                loadBanner();
                mapHeight -= (int)(adSize.getHeight() * density);
            }else{
                adContainerView.setVisibility(View.GONE);
                Log.d(TAG, "RPA2: No AdViews--");
            }
        }else{
           // With photos shown, the banner is turned off for the whole session, so onPause,
           // onResume and onDestroy skip the ad calls.
           hsvSmallPhoto.setVisibility(View.VISIBLE);
           isBannerAdAllowable = false;
           adContainerView.setVisibility(View.GONE);
            Log.d(TAG, "RPA2: No AdViews---, photos:"+iPhotoSize);
            setPhotoLayout(iPhotoSize);
            //------prepare first bitmap--------------
            com.squareup.picasso.Picasso picasso = com.squareup.picasso.Picasso.get();
            // Prefetches the first photo at full detail size into Picasso's cache, so the pager
            // can show it without waiting once it is opened.
            Uri firstPhotoUri = ContentUris.withAppendedId(TrackUtils.externalImagesUri, listPhotos.get(0).getId());
            com.squareup.picasso.RequestCreator request = picasso.load(firstPhotoUri);
            request.resize(photoWidth, photoHeight);
            request.centerInside();
            request.fetch();

        }
        mInterstitialAd = null;
        // The interstitial manager exists only after the trial has expired. Every showAd call
        // checks it for null first.
        if(TrackUtils.isFreeTrialExpired(this)){
            mInterstitialAd = new InterstitialAdManager(this);
        }


    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "RoutePhoto2: :onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
        isReturnedFromActivityResultOrConfigChanged = true;

        //switch map style for dynamic change before restarting activity
        setMapStyleByTheme();
    }

    /**
     * Back navigation returns 11 when the route changed and RESULT_OK otherwise, then always
     * finishes the activity.
     */
    private void setBackPressedCallback() {
        androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(isNeedToRefreshAfterReturned(RoutePhotoActivity2.this) ? 11 : RESULT_OK);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this,callback);
    }

    /**
     * Runs on the main looper. MESSAGE_INTERVAL records the camera zoom and target after a route
     * draw as the fitted view that radioBack returns to; if the map is missing, the old values are
     * kept. Unknown codes are only logged.
     */
    private void handleMessage(Message msg) {

        switch (msg.what) {
            case MESSAGE_INTERVAL: {
                if (mMap != null) {
                    fZoomLevelOfRouteFullScreen = mMap.getCameraPosition().zoom;
                    latLngOfRouteFullScreen = mMap.getCameraPosition().target;
                }

            }
            break;
            case MESSAGE_CONDUCT_CALIBRATE:
                closeProgress();
                break;
            case MESSAGE_PRINT_SCREEN:
                printScreen();
                break;
            case MESSAGE_SHOW_WARNING_WIFION:
                showMessageWithSnackBar(R.string.warning_wifi_on);
                break;
            case MESSAGE_SHOW_WARNING_NOCONNECTION:
                showMessageWithSnackBar(R.string.network_error);
                break;
            default:
                Log.i(TAG, "Unhandled message: " + msg.what);
                break;
        }
    }// end of handleMessage method



    //--------------------------------------------------------

    private void initActivityResultLauncher() {

        // Each launcher hands its ActivityResult to one handler method below. Sub-screens signal
        // their action through custom result codes.
        longPressRouteListLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                res -> onLongPressRouteListResult((ActivityResult) res));

        addMarkerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                res -> onAddMarkerResult((ActivityResult) res));

        nameMarkerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                res -> onNameMarkerResult((ActivityResult) res));

        clickInfoWindowLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                res -> onClickInfoWindowResult((ActivityResult) res));

        createFileLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                res -> onCreateFileResult((ActivityResult) res));
    }

    /**
     * Result code 9 applies new arrow, stop and distance marker intervals: it saves them as
     * defaults if asked, stores them in the database and the bean, and redraws. Result code 18
     * starts placing a marker by tap. Every result, even a cancel, sets the flag that skips the
     * next fillPhotos.
     */
    private void onAddMarkerResult(ActivityResult result) {
        Intent intent = result.getData();
        BaseBundle extras = intent != null ? intent.getExtras() : null;
        isReturnedFromActivityResultOrConfigChanged = true;
        if(result.getResultCode() == 9){
            if(extras != null){
                int iArrowInterval = extras.getInt("com.obvarex.android.mytracks.arrowFrequency");
                int iMarkStopInterval = extras.getInt("com.obvarex.android.mytracks.autoMarkStop");
                int iMark1kmInterval = extras.getInt("com.obvarex.android.mytracks.mark1km");
                boolean setAsDefault = extras.getBoolean("com.obvarex.android.mytracks.setAsDefault");
                if(setAsDefault){
                    //save change to default
                    TrackUtils.setPrefInt(this, "pref_route_stop_marker", iMarkStopInterval);
                    TrackUtils.setPrefInt(this, "pref_route_1km_marker", iMark1kmInterval);
                    TrackUtils.setPrefInt(this, "pref_route_time_marker", iArrowInterval);
                }
                //apply and update db
                myDB.updateRouteSettings(lRouteId, iArrowInterval, iMarkStopInterval, iMark1kmInterval);
                myRoute.setArrowFrequency(iArrowInterval);
                myRoute.setAutoMarkStop(iMarkStopInterval);
                myRoute.setMarkEveryKm(iMark1kmInterval);

                redrawMyRoute(true);
            }
        }else if(result.getResultCode() == 18){
            // Only arms tap-to-place. The marker itself is created in onMapClick and named later
            // through nameMarkerLauncher.
            startPin();
        }
    }

    /**
     * Finishes placing a tapped marker. A cancel deletes the temporary marker; code 4 with extras
     * saves it with the chosen name and colour. Any other code, or code 4 without extras, leaves
     * the marker and markerMoved as they are.
     */
    private void onNameMarkerResult(ActivityResult result) {
        if(markerMoved == null){
            return;
        }
        Intent intent = result.getData();
        if(result.getResultCode() == Activity.RESULT_CANCELED){
            markerMoved.remove();
            markerMoved = null;
            return;
        }
        if(result.getResultCode() != 4){
            return;
        }
        if(intent == null){
            return;
        }
        BaseBundle extras = intent.getExtras();
        String strMarkerName;
        int iColorId;

        if(extras != null){
            iColorId = extras.getInt("com.obvarex.android.mytracks.intentExtraName_markerColorId");
            strMarkerName = extras.getString("com.obvarex.android.mytracks.intentExtraName_markerName");
            saveMarker(markerMoved, strMarkerName, iColorId);
            markerMoved = null;
        }
    }

    /**
     * Handles the edit/delete screen opened from a marker's info window. Code 3 deletes
     * currentMarker and code 4 renames and recolours it. Both act on the marker stored in
     * onInfoWindowClick.
     */
    private void onClickInfoWindowResult(ActivityResult result) {
        Intent intent = result.getData();
        BaseBundle extras = intent != null ? intent.getExtras() : null;
        if(result.getResultCode() == 3){
            //----removeMarker---------
            removeMarker(currentMarker);
        }else if(result.getResultCode() == 4){
            //------editMarker-----
            if(extras != null){
                String markerName = extras.getString("com.obvarex.android.mytracks.intentExtraName_markerName");
                int iColorId = extras.getInt("com.obvarex.android.mytracks.intentExtraName_markerColorId");
                long lMarkerTime = extras.getLong("com.obvarex.android.mytracks.intentExtraName_markerTime");
                // An empty name is stored as a single space instead of an empty string.
                if ("".equals(markerName)) {
                    markerName = " ";
                }
                editMarker(currentMarker, markerName, iColorId, lMarkerTime);
            }
        }

    }

    /**
     * Runs after the system file picker. Without a URI, or on any result other than OK, nothing is
     * exported. Otherwise the file name is read from the URI and ExportHelper writes the route on
     * ioExecutor, reporting to progressListener.
     */
    private void onCreateFileResult(ActivityResult result) {
        Intent data = result.getData();
        if(data != null){
            Uri uri = data.getData();
            int resultCode = result.getResultCode();//it is either CANCELED or OK
            if(uri == null || resultCode != Activity.RESULT_OK){
                return;
            }
            String csvFileName = FileUtils.getFileName(mContext, uri);
            Log.d(TAG, "uri:"+uri);
            ExportHelper.exportRoute(mContext, ioExecutor, myDB, myRoute, strExportType, 1, uri, csvFileName, progressListener);
        }

    }

    /**
     * Created in onCreate and cleared in onDestroy. It is the progress sink for both phone and
     * Drive exports.
     */
    private StatusCallback progressListener;


    /**
     * Dispatches the route-menu screen's outcome. Code 3 deletes the route, 4 edits it, 8 exports
     * it and 9 changes the marker intervals. Any other code does nothing beyond setting the flag
     * that skips the next fillPhotos.
     */
    private void onLongPressRouteListResult(ActivityResult result) {
        Intent intent = result.getData();
        BaseBundle extras = intent != null ? intent.getExtras() : null;

        isReturnedFromActivityResultOrConfigChanged = true;
        switch(result.getResultCode()){
            case 3:
                //delete this route
                int iRoutesDeleted = myDB.deleteRoute(lRouteId);
                int iMarkerNumber = myDB.deleteMarkersInTimeRange( laRouteTime[0], laRouteTime[1]);
                if( iRoutesDeleted > 0 ){
                    showMessageWithSnackBar(getString(R.string.route_deleted)+strRouteName);
                    Log.d(TAG, "route("+strRouteName+") is deleted,  "+iMarkerNumber+" markers deleted.");
                    needToRefreshAfterReturned = true;
                }
                setResult(11);
                finish();
                break;
            case 4:
                if(extras == null){
                    break;
                }
                String strRouteName = extras.getString("com.obvarex.android.mytracks.intentExtraName_routeName");
                String strRouteDesc = extras.getString("com.obvarex.android.mytracks.intentExtraName_routeDesc");
                int iRouteType1 = extras.getInt("com.obvarex.android.mytracks.intentExtraName_routeType1");
                String strRouteType2 = extras.getString("com.obvarex.android.mytracks.intentExtraName_routeType2");
                long lRouteBegin = extras.getLong("com.obvarex.android.mytracks.intentExtraName_routeBegin");
                long lRouteEnd = extras.getLong("com.obvarex.android.mytracks.intentExtraName_routeEnd");
                int iSpeedThreshold = extras.getInt("com.obvarex.android.mytracks.speedThreshold");
                // The colour and width fields are overwritten before the name is checked, so an
                // empty name still changes them here in memory.
                iRouteLineColor = extras.getInt("com.obvarex.android.mytracks.intentExtraName_routeColor");
                iRouteLineWidth = extras.getInt("com.obvarex.android.mytracks.intentExtraName_routeWidth");
                boolean bSettingsAsDefault = extras.getBoolean("com.obvarex.android.mytracks.setAsDefault");
                if(bSettingsAsDefault){
                    //save change to default
                    TrackUtils.setPrefInt(this, "pref_route_type", iRouteType1);
                    TrackUtils.setPrefInt(this, "pref_route_line_color", iRouteLineColor);
                    TrackUtils.setSettingString(this, "pref_route_line_width", String.valueOf(iRouteLineWidth));

                }
                if("".equals(strRouteName)){
                    showMessageWithSnackBar(R.string.route_name_null);
                    Log.d(TAG, "route name is empty,");
                }else{
                    // Under 3000 ms the route has no meaningful speed. Only its name, description,
                    // type, colour and width are saved, both speeds are written as 0, and the
                    // existing polyline is restyled in place instead of being redrawn.
                    if(lRouteDuration < 3000){
                        Float zeroSpeed = 0.0F;
                        ContentValues values = new ContentValues();
                        values.put("routeName", strRouteName);
                        values.put("routeDesc", strRouteDesc);
                        values.put("routeType", iRouteType1);
                        values.put("color", iRouteLineColor);
                        values.put("width", iRouteLineWidth);
                        values.put("maxSpeed", zeroSpeed);
                        values.put("averageSpeed", zeroSpeed);
                        TrackDatabase.database.update("tRoute", values, "_id=" + lRouteId, null);
                        needToRefreshAfterReturned = true;//notify mainactivity to refresh routelist
                        long srid = myRoute.getSrid();
                        // Only routes whose srid exceeds 1000 are renamed on the server as well.
                        if(srid > 1000){//edit server GuideRoute
                            networkService.renameSharedRoute(srid,
                                    TrackUtils.getDeviceIdHex(mContext),
                                    strRouteName,
                                    strRouteDesc,
                                    iRouteType1);
                        }
                        myRoute.setRouteName(strRouteName);
                        myRoute.setRouteDesc(strRouteDesc);
                        myRoute.setRouteType(iRouteType1);
                        myRoute.setColor(iRouteLineColor);
                        myRoute.setWidth(iRouteLineWidth);

                        getRouteInfoAndFillViews();
                        myRouteOnMap.setColor(iRouteLineColor);
                        myRouteOnMap.setWidth(iRouteLineWidth == 0 ? iDefaultLineWidth : iRouteLineWidth);
                    }else{
                        // With a usable duration, the possibly changed begin and end times are
                        // applied. Distance and maximum speed are recomputed with the new speed
                        // threshold, and the average comes from the moving time, or from the whole
                        // span when no moving time is found.
                        int iPhotos = TrackUtils.countPhotosTaken(this, lRouteBegin, lRouteEnd);
                        float[] fgDrawingArray = myDB.getDistanceAndMaxSpeed(iSpeedThreshold, lRouteBegin, lRouteEnd);

                        fRouteDistance = fgDrawingArray[0];
                        fMaxSpeed = fgDrawingArray[1];
                        long lMovingTime = myDB.getMovingTime(myRoute.getLid(), lRouteBegin, lRouteEnd);
                        if(lMovingTime == 0){
                            lMovingTime = lRouteEnd - lRouteBegin;
                        }
                        // Example: a distance of 5000 over 1,800,000 ms of moving time gives 5000
                        // × 3600 / 1,800,000 = 10.
                        fAvgSpeed = fRouteDistance*3600f/lMovingTime;
                        myRoute.setBeginTime(lRouteBegin);
                        myRoute.setEndTime(lRouteEnd);
                        myRoute.setDuration(lMovingTime);
                        myRoute.setSpeedThreshold(iSpeedThreshold) ;
                        myRoute.setPhotos(iPhotos);
                        myRoute.setDistance(fRouteDistance);
                        myRoute.setMaxSpeed(fMaxSpeed);
                        myRoute.setAverageSpeed(fAvgSpeed);
                        myRoute.setRouteName(strRouteName);
                        myRoute.setRouteDesc(strRouteDesc);
                        myRoute.setRouteType(iRouteType1);
                        myRoute.setColor(iRouteLineColor);
                        myRoute.setWidth(iRouteLineWidth);
                        ContentValues values = new ContentValues();
                        values.put("routeName", strRouteName);
                        values.put("routeDesc", strRouteDesc);
                        values.put("routeType", iRouteType1);
                        values.put("routeType2", strRouteType2);
                        values.put("photos", iPhotos);
                        values.put("beginTime", lRouteBegin);
                        values.put("endTime", lRouteEnd);
                        // The database duration is end minus begin, while the bean just received
                        // the moving time.
                        values.put("duration", lRouteEnd - lRouteBegin);
                        values.put("distance", fRouteDistance);
                        values.put("maxSpeed", fMaxSpeed);
                        values.put("averageSpeed", fAvgSpeed);
                        values.put("speedThreshold", iSpeedThreshold);
                        values.put("color", iRouteLineColor);
                        values.put("width", iRouteLineWidth);
                        TrackDatabase.database.update("tRoute", values, "_id=" + lRouteId, null);
                        getRouteInfoAndFillViews();
                        redrawMyRoute(true);
                        long srid = myRoute.getSrid();
                        if(srid > 1000){//edit server GuideRoute
                            networkService.renameSharedRoute(srid,
                                    TrackUtils.getDeviceIdHex(mContext),
                                    strRouteName,
                                    strRouteDesc,
                                    iRouteType1);
                        }

                        // The photos are queried again for the new time range. The strip and the
                        // photo markers are rebuilt only when there are photos and the photo
                        // preference is on.
                        if( (iPhotos > 0) && TrackUtils.getSettingBoolean(mContext, "pref_show_photos", false)){
                            hsvSmallPhoto.setVisibility(View.VISIBLE);
                            getAllPhotosAndLocations(lRouteBegin, lRouteEnd);
                            setPhotoLayout(iPhotoSize);
                            drawPhotoMarkers();
                        }else{
                            hsvSmallPhoto.setVisibility(View.GONE);
                        }

                    }
                }
                // Shown after every edit outcome in this case, including the empty-name case that
                // saves nothing.
                if(mInterstitialAd != null){
                    mInterstitialAd.showAd(1.0);
                }
                break;
            case 8:
                if(extras == null){
                    break;
                }
                // The type is stored in the field because a phone export continues in
                // onCreateFileResult.
                strExportType = extras.getString("com.obvarex.android.mytracks.exportType");
                String strExportTo = extras.getString("com.obvarex.android.mytracks.exportTo");
                Log.d(TAG, "export type:" + strExportType + ", to:" + strExportTo);
                if(strExportTo.equals("PHONE")){
                    createFileThenExport(getExportedFileName(strExportType));
                }else if(strExportTo.equals("GOOGLEDRIVE")){
                    // GPX is the default extension. KML, KMZ and CSV replace it, and each Drive
                    // export logs its own analytics event.
                    String fileExtension = "gpx";
                    if("GPX".equals(strExportType)){
                        logFirebaseAnalytics("ExportGpxToDrive");
                    }else if("KML".equals(strExportType)){
                        logFirebaseAnalytics("ExportKmlToDrive");
                        fileExtension = "kml";
                    }else if("KMZ".equals(strExportType)){
                        logFirebaseAnalytics("ExportKmzToDrive");
                        fileExtension = "kmz";
                    }else if("CSV".equals(strExportType)){
                        logFirebaseAnalytics("ExportCsvToDrive");
                        fileExtension = "csv";
                    }
                    ArrayList<MyRouteBean> routes = new ArrayList<>(1);
                    routes.add(Objects.requireNonNull(myRoute));
                    // The writer is kept in googleDriveWriter so that onAuthorizationResult can
                    // resume it after a consent prompt.
                    googleDriveWriter = new DriveExporter(mContext, ioExecutor, myDB, Collections.unmodifiableList(routes),
                            1, fileExtension, progressListener, authorizationLauncher);
                    googleDriveWriter.exportToDrive();
                }
                break;
            case 9:
                if(extras == null){
                    break;
                }
                int iArrowInterval = extras.getInt("com.obvarex.android.mytracks.arrowFrequency");
                int iMarkStopInterval = extras.getInt("com.obvarex.android.mytracks.autoMarkStop");
                int iMark1kmInterval = extras.getInt("com.obvarex.android.mytracks.mark1km");
                if(extras.getBoolean("com.obvarex.android.mytracks.setAsDefault")){
                    //save change to default
                    TrackUtils.setPrefInt(this, "pref_route_stop_marker", iMarkStopInterval);
                    TrackUtils.setPrefInt(this, "pref_route_1km_marker", iMark1kmInterval);
                    TrackUtils.setPrefInt(this, "pref_route_time_marker", iArrowInterval);
                }
                // Same handling as result code 9 in onAddMarkerResult, except that no extras means
                // nothing is done.
                myDB.updateRouteSettings(lRouteId, iArrowInterval, iMarkStopInterval, iMark1kmInterval);
                myRoute.setArrowFrequency(iArrowInterval);
                myRoute.setAutoMarkStop(iMarkStopInterval);
                myRoute.setMarkEveryKm(iMark1kmInterval);
                redrawMyRoute(true);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the system create-document picker with a suggested name and any MIME type. On API 26
     * and newer it starts in the primary storage's Download folder. The chosen URI arrives in
     * onCreateFileResult.
     */
    private void createFileThenExport(String fileName) {
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra("android.intent.extra.TITLE", fileName);
        if (Build.VERSION.SDK_INT >= 26) {
            intent.putExtra("android.provider.extra.INITIAL_URI", android.provider.DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download"));
        }
        createFileLauncher.launch(intent);
    }

    /**
     * Builds the file name from XmlUtils.toTrackName of the route name, an underscore, the route
     * start as 14 digits (year through second, in the default time zone) and an extension. An
     * unknown type gets no extension.
     */
    private String getExportedFileName(String exportType) {
        Date date = new Date(laRouteTime[0]);
        DateFormat format = new SimpleDateFormat("_yyyyMMddHHmmss", Locale.US);
        String fileName = XmlUtils.toTrackName(strRouteName) + format.format(date);
        if ("GPX".equals(exportType)) {
            return fileName + ".gpx";
        }
        if ("KML".equals(exportType)) {
            return fileName + ".kml";
        }
        if ("KMZ".equals(exportType)) {
            return fileName + ".kmz";
        }
        if ("CSV".equals(exportType)) {
            return fileName + ".csv";
        }
        return fileName;
    }


    //-----------------------------------------

    private LatLng getLatlngFromLocation(Location location){

        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Converts locations in the half-open range iStart to iEnd − 1. An empty range returns an
     * empty list, and bounds outside the list throw.
     */
    private List<LatLng> getLatlngsFromLocations(List<Location> locations, int iStart, int iEnd){
        ArrayList<LatLng> latLngList = new ArrayList<>();
        for(int i=iStart;i<iEnd;i++){
            Location point = locations.get(i);
            latLngList.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        return latLngList;
    }





    /**
     * Copies the summary values from myRoute into the fields and the view texts. The distance unit
     * is set before setSpeedUnitByPace, which reads it. Type 11 enables the calorie line and types
     * 13 and above show maximum speed. A blank name or description hides its view, and nothing
     * here shows it again.
     */
    private void getRouteInfoAndFillViews(){
        laRouteTime[0] = myRoute.getBeginTime();
        laRouteTime[1] = myRoute.getEndTime();
        strRouteName = myRoute.getRouteName();
        strRouteDesc = myRoute.getRouteDesc();
        fAvgSpeed = myRoute.getAverageSpeed();
        fMaxSpeed = myRoute.getMaxSpeed();
        lShareTime = myRoute.getShareTime();
        fRouteDistance = myRoute.getDistance();
        lRouteDuration = myRoute.getDuration();
        isRunningSport = (myRoute.getRouteType() == 11);
        isShowMaxSpeed = (myRoute.getRouteType() >= 13);
        isPace = TrackUtils.isPaceEnabled(mContext, myRoute.getRouteType());
        strDistanceUnit = TrackUtils.getDistanceUnit(mContext, myRoute.getRouteType());
        setSpeedUnitByPace(isPace);

        showDistanceAndSpeedInfo();

        if (strRouteName != null && !strRouteName.trim().isEmpty()) {
            tvRouteName.setText(strRouteName);
        } else {
            tvRouteName.setVisibility(View.GONE);
        }
        if (strRouteDesc != null && !strRouteDesc.trim().isEmpty()) {
            tvRouteDesc.setText(strRouteDesc);
        } else {
            tvRouteDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        Log.d(TAG, "---map ready------");
        mMap = googleMap;
        UiSettings settings = mMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setRotateGesturesEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setTiltGesturesEnabled(true);
        settings.setCompassEnabled(true);
        LatLng latLng = new LatLng(24, -40);
        this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 1));

        setMapListeners();

        setMapStyleByTheme();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        isLatitudeLongitudeAllowed = sp.getBoolean("pref_latitude_longitude_allowed", false);
        if (mMap != null) {
            mMap.setInfoWindowAdapter(new RouteActionListener(this, 8));
        }

        //==============================================================//

        if (laRouteTime != null) {
            initMyRoute();
            drawMyRoute(true);
            drawPhotoMarkers();
        }

    }

    /**
     * Info-window clicks open the edit/delete screen. Map taps and camera moves drive the
     * tap-to-place marker flow.
     */
    @SuppressLint("PotentialBehaviorOverride")
    private void setMapListeners() {
        mMap.setOnMapClickListener(latLng -> onMapClick(latLng));
        mMap.setOnCameraMoveListener(() -> onCameraMove());
        mMap.setOnInfoWindowClickListener(marker -> onInfoWindowClick(marker));
    }

    /**
     * Works only after startPin. The first tap centres the camera on the point at the current zoom
     * and creates markerMoved, then turns tapping off and camera dragging on, so a second tap adds
     * nothing.
     */
    private void onMapClick(LatLng latLng) {
        if (isClickOnMapAllowed) {
            currentLatLng = latLng;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mMap.getCameraPosition().zoom));
            MarkerOptions options = new MarkerOptions();
            options.position(currentLatLng);
            options.icon(TrackUtils.loadMarkerIcon(mContext));
            markerMoved = mMap.addMarker(options);
            isClickOnMapAllowed = false;
            isMoveMarkerAllowed = true;
        }
    }

    // Keeps the new marker at the camera center while the map is moved
    private void onCameraMove() {
        if (isMoveMarkerAllowed && markerMoved != null) {
            markerMoved.setPosition(mMap.getCameraPosition().target);
        }
    }

    /**
     * Markers without a tag are ignored; this includes the photo markers from drawPhotoMarkers,
     * which set none. The marker is remembered as currentMarker because the result callback acts
     * on it. Time and colour are added only when the marker is in mapMarker.
     */
    private void onInfoWindowClick(Marker marker) {
        if (marker.getTag() == null) {
            Log.e(TAG, "marker tag null---");
            return;
        }
        currentMarker = marker;
        LatLng latLng = marker.getPosition();
        MarkerBean markerBean = mapMarker.get(marker);
        intentEditDeleteMarker.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type",
                "action_edit_delete_marker");
        intentEditDeleteMarker.putExtra("com.obvarex.android.mytracks.intentExtraName_markerName", marker.getTitle());
        intentEditDeleteMarker.putExtra("com.obvarex.android.mytracks.intentExtraName_markerLatLng",
                latLng.latitude + "," + latLng.longitude);
        if (markerBean != null) {
            intentEditDeleteMarker.putExtra("com.obvarex.android.mytracks.intentExtraName_markerTime", markerBean.getMakeTime());
            intentEditDeleteMarker.putExtra("com.obvarex.android.mytracks.intentExtraName_markerColorId", markerBean.getColor());
        }
        clickInfoWindowLauncher.launch(intentEditDeleteMarker);
    }


    /**
     * The map theme preference defaults to following the device. "map_theme_device" applies the
     * night style only when the configuration reports night mode, and a missing night style leaves
     * the map as it is. An unknown theme value changes nothing.
     */
    private void setMapStyleByTheme() {
        if (mMap == null) {
            return;
        }
        // -------for map night mode style--------
        String sMapTheme = TrackUtils.getPrefString(mContext, "pref_map_theme", "map_theme_device");

        switch (sMapTheme) {
            case "map_theme_daylight":
                mMap.setMapStyle(null);
                break;
            case "map_theme_device":
                switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        Log.d(TAG, "Dark mode---");
                        if (mapStyleInNight != null) {
                            mMap.setMapStyle(mapStyleInNight);
                        }
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        Log.d(TAG, "light mode---");
                        mMap.setMapStyle(null);
                        break;
                }
                break;
            case "map_theme_dark":
                if (mapStyleInNight != null) {
                    mMap.setMapStyle(mapStyleInNight);
                }
        }
    }


    /**
     * Replaces all photo markers: the old ones are removed first, then one marker per photo is
     * placed at its stored position, titled with its time and with its coordinates as the snippet.
     * One icon descriptor is decoded and shared by every marker.
     */
    private void drawPhotoMarkers(){
        PhotoBean photo;
        Marker draggablePhotoMarker;
        //remove old markers, if there is.=========================
        if(alPhotoMarkers != null){
            for(Marker m:alPhotoMarkers){
                if(m != null){
                    m.remove();
                }
            }
            alPhotoMarkers.clear();
        }
        // With no photos the old markers are already gone. The list is left empty and no new list
        // is made.
        if(listPhotos.isEmpty() ){
            return;
        }
        alPhotoMarkers = new ArrayList<>(listPhotos.size());

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap( BitmapFactory.decodeResource(this.getResources(), R.drawable.photomarker16));
        for (int i=0;i<listPhotos.size();i++)
        {
            photo = listPhotos.get(i);
            double lat = photo.getLatitude();
            double lng = photo.getLongitude();
            MarkerOptions options = new  MarkerOptions();
            options.position(new LatLng(lat, lng));
            options.icon(descriptor);
            options.title(TrackUtils.formatTimestamp(19, photo.getTakeTime()));
            options.snippet(TrackUtils.formatCoordinatesDebug(lat, lng));
            draggablePhotoMarker = mMap.addMarker(options);
            // A null result from addMarker is still added, so marker indexes keep matching
            // listPhotos and the gallery positions.
            alPhotoMarkers.add(draggablePhotoMarker);
        }

    }

    private void clearPhotoMarkers() {
        if (alPhotoMarkers == null) {
            return;
        }
        for (Marker m : alPhotoMarkers) {
            m.remove();
        }
        alPhotoMarkers.clear();
    }

    /**
     * Unlike clearPhotoMarkers, this drops the list itself. drawSelfMarkers creates a new one.
     */
    private void clearSelfMarkers() {
        if (alMarkers == null) {
            return;
        }
        for (Marker m : alMarkers) {
            m.remove();
        }
        alMarkers = null;
    }

    private MapOverlayManager myRouteOnMap = null;
    private ArrayList<LatLng> listLatLng = new ArrayList<>();
    private int numberOfLocations=0;//points for Latitude/longitude

    /**
     * The overlay receives the pace flag and distance unit when it is built. A later change of
     * route type does not reach an existing overlay, because redrawMyRoute only resets its
     * markers.
     */
    private void initMyRoute(){
        myRouteOnMap = new MapOverlayManager(mContext, mMap);
        myRouteOnMap.metric = isPace;
        myRouteOnMap.distanceUnit = strDistanceUnit;
    }

    /**
     * Marks the route as changed. The existing overlay is reused with its markers reset, or a new
     * one is created. The user markers are then cleared and everything is drawn again; photo
     * markers are left as they are.
     */
    private void redrawMyRoute(boolean bFullScreen) {
        needToRefreshAfterReturned = true;
        if (myRouteOnMap != null) {
            myRouteOnMap.resetMarkers();
        } else {
            initMyRoute();
        }
        clearSelfMarkers();
        drawMyRoute(bFullScreen);
    }

    /**
     * Draws the line, then the computed and user markers, then the altitude line. Afterwards the
     * summary is reloaded from the bean, and the distance and speed texts are refreshed only when
     * the distance is above 0.
     */
    private void drawMyRoute(boolean bFullScreen){
        drawRouteLine(myRouteOnMap, bFullScreen);

        drawOtherMarkers(myRouteOnMap, myRoute.getAutoMarkStop(), myRoute.getMarkEveryKm());
        drawSelfMarkers();
        showAltitudeInfo();
        fRouteDistance = myRoute.getDistance();
        fMaxSpeed = myRoute.getMaxSpeed();
        fAvgSpeed = myRoute.getAverageSpeed();
        if(fRouteDistance>0){
            showDistanceAndSpeedInfo();
        }

    }

    /**
     * Used after points are deleted. Distance and maximum speed are recomputed from the database
     * with the route's speed threshold, and the average comes from the moving time or else the
     * whole span. Only these three values are written back to tRoute and the bean.
     */
    private void computeDistanceAndFill() {

        float[] fgDrawingArray = myDB.getDistanceAndMaxSpeed(myRoute.getSpeedThreshold(), myRoute.getBeginTime(), myRoute.getEndTime());
        fRouteDistance = fgDrawingArray[0];
        fMaxSpeed = fgDrawingArray[1];
        long lMovingTime = myDB.getMovingTime(myRoute.getLid(), myRoute.getBeginTime(), myRoute.getEndTime());
        if(lMovingTime == 0){
            lMovingTime = myRoute.getEndTime() - myRoute.getBeginTime();
        }
        // If both the moving time and the span are 0, the float division gives an infinite or NaN
        // average.
        fAvgSpeed = fRouteDistance*3600f/lMovingTime;
        myRoute.setDistance(fRouteDistance);
        myRoute.setMaxSpeed(fMaxSpeed);
        myRoute.setAverageSpeed(fAvgSpeed);

        ContentValues values = new ContentValues();
        values.put("distance", fRouteDistance);
        values.put("maxSpeed", fMaxSpeed);
        values.put("averageSpeed", fAvgSpeed);
        TrackDatabase.database.update("tRoute", values, "_id=" + lRouteId, null);
        showDistanceAndSpeedInfo();
    }

    /**
     * The marker whose info window was clicked last. onClickInfoWindowResult acts on it.
     */
    private Marker currentMarker;

    /**
     * Loads the user markers in the route's time range and adds one map marker each, tagged with
     * its database id so info-window clicks are accepted. Icons are drawn in the background, so a
     * marker shows the default icon until its callback sets one, or sets the default if no bitmap
     * came back.
     */
    private void drawSelfMarkers() {
        if(myDB ==null || !myDB.isDatabaseOpen()){
            return;
        }
        ArrayList<MarkerBean> myMarkersArray = myDB.getSortedMarkers(1, laRouteTime[0], laRouteTime[1]);
        alMarkers = new ArrayList<>(myMarkersArray.size());
        mapMarker = new HashMap<>(myMarkersArray.size());
        for (MarkerBean markerBean:myMarkersArray)
        {
            double latitude = markerBean.getLatitude();
            double longitude = markerBean.getLongitude();
            int iColorId = markerBean.getColor();
            String label = markerBean.getTitle();
            long lTime = markerBean.getMakeTime();

            // A negative colour id uses index 0; others wrap around the icon table. Example: with
            // 8 icons, id 10 becomes index 2.
            int colorIndex = iColorId<0?0:iColorId % TrackUtils.routeIconResIds.length ;

            MarkerOptions options = new  MarkerOptions();
            options.position(new LatLng(latitude, longitude));
            options.title(label);
            options.snippet(TrackUtils.formatTimestamp(19, lTime)+TrackUtils.formatCoordinatesDebug(latitude, longitude));

            Marker marker = mMap.addMarker(options);
            // A null marker ends the loop, so markers after it are neither drawn nor registered.
            if(marker == null){
                return;
            }
            com.obvarex.android.mytracks.main.BackgroundTaskRunner.runInBackground(colorIndex, mContext, label,
                    bitmap -> {
                        if(bitmap != null){
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }else{
                            marker.setIcon(BitmapDescriptorFactory.defaultMarker());
                        }
                    });
            marker.setTag(markerBean.getMid());
            alMarkers.add(marker);
            mapMarker.put(marker,markerBean);
        }
    }


    //=============add==================================
    private LatLng latLngOfRouteFullScreen;



    /**
     * Formats "average/maximum" followed by the speed unit. In pace mode an average below 0.0001
     * returns an empty string.
     */
    public String getSpeedString(float averageSpeed, float fMaxSpeed){
        if(isPace){
            if(averageSpeed < 0.0001f){
                return "";
            }
            return TrackUtils.formatSpeed(averageSpeed, strDistanceUnit, true, false)
                    +"/"+TrackUtils.formatSpeed(fMaxSpeed, strDistanceUnit, true, false)+strSpeedUnit;
        }
        return TrackUtils.formatSpeed(averageSpeed, strDistanceUnit, false, false)
                +"/"+ TrackUtils.formatSpeed(fMaxSpeed, strDistanceUnit, false, false)+strSpeedUnit;
    }

    @Deprecated
    private void setDistanceUnitAndSpeedUnit() {
        if (myRoute == null) {
            return;
        }
        isRunningSport = (myRoute.getRouteType() == 11);
        isPace = TrackUtils.isPaceEnabled(mContext, myRoute.getRouteType());
        strDistanceUnit = TrackUtils.getDistanceUnit(mContext, myRoute.getRouteType());
        if(isPace){
            strSpeedUnit = " /km";
            if(strDistanceUnit.equals("2")){
                strSpeedUnit = " /mi";
            }else if(strDistanceUnit.equals("3")){
                strSpeedUnit = " kn";
            }
        }else{
            strSpeedUnit = " km/h";
            if(strDistanceUnit.equals("2")){
                strSpeedUnit = " mi/h";
            }else if(strDistanceUnit.equals("3")){
                strSpeedUnit = " kn";
            }
        }
    }

    /**
     * Chooses the unit suffix from strDistanceUnit, which must already be set. "2" gives miles,
     * "3" gives knots in both modes, and any other value gives kilometres. Pace mode uses
     * per-distance units, otherwise per-hour units.
     */
    private void setSpeedUnitByPace(boolean isPace) {
        if(isPace){
            strSpeedUnit = " /km";
            if(strDistanceUnit.equals("2")){
                strSpeedUnit = " /mi";
            }else if(strDistanceUnit.equals("3")){
                strSpeedUnit = " kn";
            }
        }else{
            strSpeedUnit = " km/h";
            if(strDistanceUnit.equals("2")){
                strSpeedUnit = " mi/h";
            }else if(strDistanceUnit.equals("3")){
                strSpeedUnit = " kn";
            }
        }
    }

    /**
     * For a running route with a body weight set, the first line shows calories; otherwise it
     * shows the route start date and time. Durations under 3000 ms show a settings hint instead of
     * speed. Route types 13 and above show average and maximum speed, other types show the average
     * only.
     */
    private void showDistanceAndSpeedInfo(){
        int iWeight = TrackUtils.getCalorieWeight(this);
        if(iWeight>0&&isRunningSport){
            ((TextView)findViewById(R.id.tvDateCalorie)).setText(getString(R.string.calorie));
            // Example: weight 70, a duration of 1,800,000 ms (0.5 h) and an average of 10 give 70
            // × 0.5 × 1.25 × 10 = 437.5.
            float fCalories = iWeight*(lRouteDuration/3600000f)*1.25f*fAvgSpeed;
            ((TextView)findViewById(R.id.tvTimeCalorie)).setText(TrackUtils.oneDecimalFormat.format(fCalories));
        }else {
            // The formatted timestamp is split into its first 10 characters and characters 11 to
            // 18, so it must be at least 19 characters long.
            String strDate = TrackUtils.formatTimestamp(19, laRouteTime[0]);
            ((TextView) findViewById(R.id.tvDateCalorie)).setText(strDate.substring(0, 10));
            ((TextView) findViewById(R.id.tvTimeCalorie)).setText(strDate.substring(11, 19));
        }
        ((TextView)findViewById(R.id.tvDuration)).setText(TrackUtils.formatDuration(lRouteDuration));
        ((TextView)findViewById(R.id.tvDistance)).setText(TrackUtils.formatDistance(fRouteDistance, strDistanceUnit, true));
        if(lRouteDuration<3000){
            ((TextView)findViewById(R.id.tvAvgMaxSpeed)).setText(R.string.hint_sport_settings);
        }else{
            if(isShowMaxSpeed){
                ((TextView)findViewById(R.id.tvSpeedAltitude)).setText(R.string.max_speed);
                ((TextView)findViewById(R.id.tvAvgMaxSpeed)).setText(getSpeedString(fAvgSpeed,fMaxSpeed));
            }else{
                ((TextView)findViewById(R.id.tvSpeedAltitude)).setText(R.string.speed);
                ((TextView)findViewById(R.id.tvAvgMaxSpeed)).setText(TrackUtils.formatSpeed(fAvgSpeed, strDistanceUnit, isPace, true));
            }
        }

    }


    /**
     * When the shared MyApplication value equals -9999, the two views are hidden. Otherwise they
     * are shown and four values from MyApplication are formatted with the route's distance unit.
     */
    private void showAltitudeInfo(){
        if(MyApplication.maxSpeed == -9999){
            findViewById(2131297222).setVisibility(View.GONE);
            findViewById(2131297223).setVisibility(View.GONE);
        }else{
            findViewById(2131297222).setVisibility(View.VISIBLE);
            findViewById(2131297223).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tvAltitudeMax)).setText(TrackUtils.formatAltitude(MyApplication.maxSpeed, strDistanceUnit, true));
            ((TextView)findViewById(R.id.tvDistanceTotal)).setText(TrackUtils.formatAltitude(MyApplication.totalDistance, strDistanceUnit, true));
            ((TextView)findViewById(R.id.tvAltitudeMin)).setText(TrackUtils.formatAltitude(MyApplication.minAltitude, strDistanceUnit, true));
            ((TextView)findViewById(R.id.tvAscentDescentTotal)).setText(TrackUtils.formatAltitude(MyApplication.maxAltitude, strDistanceUnit, true));
        }
    }

    private void showTitleInfoInAnimation(boolean inAnimation) {
        findViewById(R.id.tvDateCalorie).setVisibility(inAnimation ? View.GONE : View.VISIBLE);
        findViewById(R.id.tvTimeCalorie).setVisibility(inAnimation ? View.GONE : View.VISIBLE);
        findViewById(2131297251).setVisibility(inAnimation ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvAltitude).setVisibility(inAnimation ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tvSpeedAltitude)).setText(inAnimation ? 2131951804 : R.string.speed);
        findViewById(2131297222).setVisibility(inAnimation ? View.GONE : View.VISIBLE);
        findViewById(2131297223).setVisibility(inAnimation ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Dispatches every button registered in onCreate. The detail back button returns from the
        // full photo view to the summary and the strip.
        int viewId = v.getId();
        if(viewId == R.id.buttonBackInPhotoDetail){
            rlPhotos.setVisibility(View.GONE);
            llRouteInfo.setVisibility(View.VISIBLE);
            hsvSmallPhoto.setVisibility(View.VISIBLE);
        }else if(viewId == R.id.radioMapType){
            if(mMap != null){
                // Cycles through map types 1, 4 and 3 in that order. Any other type is left
                // unchanged.
                if(mMap.getMapType() == 1){
                    mMap.setMapType(4);

                }else if(mMap.getMapType() == 4){
                    mMap.setMapType(3);

                }else if(mMap.getMapType() == 3){
                    mMap.setMapType(1);
                }
            }
        }else if(viewId == R.id.radioBack) {
            if (mMap != null) {
                // Falls back to the current camera target until handleMessage has recorded a
                // fitted target.
                LatLng latLng = latLngOfRouteFullScreen ==null?mMap.getCameraPosition().target:latLngOfRouteFullScreen;
                // The pre-increment means the first tap uses the wide zoom of 5, the second tap
                // the recorded route zoom, and so on alternately.
                float fZoom = ++iClickZoomCount %2 ==0?fZoomLevelOfRouteFullScreen:ZOOM_LEVEL_LARGE_SCOPE;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, fZoom));
            }
        }else if(viewId == R.id.llRouteInfo){
                // Toggles the description and the figures row. The description is shown again only
                // if it has visible text.
                if(visibleOfAllRouteInfo){
                    visibleOfAllRouteInfo = false;
                    tvRouteDesc.setVisibility(View.GONE);
                    findViewById(R.id.llDistanceDurationAvgSpeed).setVisibility(View.GONE);

                }else{
                    visibleOfAllRouteInfo = true;
                    tvRouteDesc.setVisibility(strRouteDesc!=null&&!strRouteDesc.trim().isEmpty()?View.VISIBLE:View.GONE);
                    findViewById(R.id.llDistanceDurationAvgSpeed).setVisibility(View.VISIBLE);


                }
        }else if(viewId == R.id.radioRubberClose){
            setRubberVisible(false);
        }else if(viewId == R.id.radioGroupRubber){
            removeLocations();
        }else if(viewId == R.id.buttonMarkCancel){
            // Cancelling ends placement and removes the temporary marker from the map, but
            // markerMoved keeps referring to it.
            setMarkingButtonsVisible(false);
            isClickOnMapAllowed = false;
            isMoveMarkerAllowed = false;
            if(markerMoved != null){
                markerMoved.remove();
            }
        }else if(viewId == R.id.buttonMark){
            // Confirming opens the shared edit/delete screen in naming mode with a placeholder
            // name. Saving happens in onNameMarkerResult.
            setMarkingButtonsVisible(false);
            isClickOnMapAllowed = false;
            isMoveMarkerAllowed = false;
            if(markerMoved != null){
                String strTempMarkerName = "Name this marker ";
                intentEditDeleteMarker.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "action_new_marker_name");
                intentEditDeleteMarker.putExtra("com.obvarex.android.mytracks.intentExtraName_markerName", strTempMarkerName);
                nameMarkerLauncher.launch(intentEditDeleteMarker);
            }
        }
    }

    // Counts the route locations inside the rubber rectangle in the middle of the map and asks before deleting them
    private void removeLocations(){
        View markerView = (ImageView) findViewById(R.id.ivRubberImage);

        // The eraser rectangle is centred on the map. Its corners are turned into coordinates
        // through the current projection, and the loaded route points strictly inside are counted
        // before anything is deleted.
        int iDeletingWidth = markerView.getWidth();
        int iDeletingHeight = markerView.getHeight();
        if(listLatLng == null || listLatLng.isEmpty()){
            return;
        }
        View mapView = findViewById(R.id.mapRoutePhoto2);
        int mapWidth = mapView.getWidth();
        int mapHeight = mapView.getHeight();

        Point topLeft = new Point();
        // Example: on a 1080×1800 map with a 300×300 eraser, the corners are (390, 750) and (690,
        // 1050).
        topLeft.x = (mapWidth - iDeletingWidth)/2;
        topLeft.y = (mapHeight - iDeletingHeight)/2;
        Point bottomRight = new Point();
        bottomRight.x = (mapWidth + iDeletingWidth)/2;
        bottomRight.y = (mapHeight + iDeletingHeight)/2;
        Projection projection = mMap.getProjection();

        LatLng topLeftLatlng = projection.fromScreenLocation(topLeft);
        LatLng bottomRightLatlng = projection.fromScreenLocation(bottomRight);
        int count = 0;
        for(LatLng latLng:listLatLng){
            double dLat = latLng.latitude;
            double dLng = latLng.longitude;
            if (dLat < topLeftLatlng.latitude && dLat > bottomRightLatlng.latitude
                    &&dLng > topLeftLatlng.longitude && dLng < bottomRightLatlng.longitude) {
                count++;
            }
        }
        // No dialog opens when no point lies in the box; a snackbar says so instead.
        if(count == 0){
            showMessageWithSnackBar(getString(R.string.rubb_no_locations_deleted));
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.delete_route_locations)
                .setMessage(getString(R.string.rubb_how_many_locations_deleted, count))
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> { })
                .setPositiveButton(R.string.dialog_ok,
                        (dialog, which) -> deleteLocationsInRubber(topLeftLatlng, bottomRightLatlng, dialog, which))
                .create().show();
    }

    /**
     * Deletes the stored positions inside the route's time range that fall strictly within the
     * box. The query uses the same latitude and longitude bounds as the count in removeLocations.
     * If the end time is not after the begin time, nothing is deleted and the failure message is
     * shown. After a deletion, totals are recomputed and the route is redrawn without refitting
     * the camera.
     */
    void deleteLocationsInRubber(LatLng topLeft, LatLng bottomRight, DialogInterface dialog, int which) {
        long lBeginTime = laRouteTime[0];
        long lEndTime = laRouteTime[1];
        int iDeleted;
        if (lEndTime > lBeginTime) {
            String where = " positionTime >= " + lBeginTime + " and positionTime <= " + lEndTime
                    + " and lat < " + topLeft.latitude + " and lat > " + bottomRight.latitude
                    + " and lng > " + topLeft.longitude + " and lng < " + bottomRight.longitude;
            iDeleted = TrackDatabase.database.delete("tPosition", where, null);
        } else {
            iDeleted = -1;
        }
        if (iDeleted > 0) {
            showMessageWithSnackBar(getString(2131952342, iDeleted));
            computeDistanceAndFill();
            redrawMyRoute(false);
            return;
        }
        showMessageWithSnackBar(getString(2131952352));
    }



    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked){
        // isPressed passes only changes made by a touch, not by setChecked in code. The new state
        // is saved in memory and in the database by photo path, and the caption is rebuilt with
        // the shared counter.
        if(button.isPressed() && button.getId() == R.id.rbPhotoShared){
            if(currentPhotoIndex >= 0 && currentPhotoIndex < listPhotos.size()){
                photoSharedArray[currentPhotoIndex] = isChecked;
                String strDate = TrackUtils.formatTimestamp(19, currentPhotoTimeTaken);
                tvPhotoTime.setText(getString(R.string.photo_info, isChecked?getStringOfSharedPhotoIndex(currentPhotoIndex):"",
                        strDate, ""));
                myDB.savePhotoShared(currentPhotoPath, isChecked);
            }
        }
    }



    /**
     * Returns "n/total" followed by four spaces, where n counts shared photos up to and including
     * the given index. Example: flags [true, false, true, true] at index 2 give "2/3    ". If
     * nothing is shared up to that index, or at all, it returns "".
     */
    private String getStringOfSharedPhotoIndex(int iTemp){
        if(photoSharedArray != null && photoSharedArray.length>0){
            int iShared=0;
            int iSharedTotal=0;
            for(int i=0;i<photoSharedArray.length;i++){
                if(i <= iTemp){
                    iShared += photoSharedArray[i]?1:0;
                }
                iSharedTotal += photoSharedArray[i]?1:0;
            }
            if(iShared<=0||iSharedTotal<=0){
                return "";
            }else{
                return iShared+"/"+iSharedTotal+"    ";
            }
        }else{
            return "";
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_route_photo2, menu);
        // Lets the overflow menu show the icons from the menu resource.
        if (menu instanceof MenuBuilder) ((MenuBuilder) menu).setOptionalIconsVisible(true);//To show icons in overflow menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu action ends tap-to-place mode. A marker already created stays on the map.
        isClickOnMapAllowed = false;
        int id = item.getItemId();

        if( id == android.R.id.home){
            if(needToRefreshAfterReturned == true){
                setResult(11);
            }else{
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }else if( id == R.id.menu_item_share_route){
            // An end time before the begin time is treated as a route still being recorded, so
            // sharing is refused.
            if(myRoute.getEndTime() < myRoute.getBeginTime()){
                showMessageWithSnackBar(R.string.point_still_recording);
                return true;
            }
            setRubberVisible(false);
            Intent intent = new Intent(mContext, RouteShareActivity.class);
            //  Add extras and start another activity
            intent.putExtra("com.obvarex.android.mytracks.routeSrid", myRoute.getSrid());
            intent.putExtra("com.obvarex.android.mytracks.sharingCanBeDeleted", true);
            startActivity(intent);
            return true;
        }else if(id == R.id.menu_item_route_follow){
            setRubberVisible(false);
            // While the trial allows it, one feature use is consumed. The dialog is pre-filled
            // with the saved buffer and alarm only when the followed route is this one with type
            // 1; otherwise both start at 0.
            if(TrackUtils.isWithinTrialPeriod(mContext)){
                TrackUtils.decrementFeaturePermissions(mContext);
                long lFollowingRoutId = TrackUtils.getPrefLong(mContext, "pref_route_following_id", -1);
                int iFollowingRouteType = TrackUtils.getPrefInt(mContext, "pref_route_following_type", -1);
                int iFollowingBuffer = TrackUtils.getPrefInt(mContext, "pref_route_following_buffer", -1);
                int iFollowingAlarm = TrackUtils.getPrefInt(mContext, "pref_route_following_alarm", -1);
                if(!(iFollowingRouteType == 1 && lFollowingRoutId == lRouteId)){
                    iFollowingBuffer = 0;
                    iFollowingAlarm = 0;
                }
                FollowSettingsDialogFragment routeFollowingFragment = FollowSettingsDialogFragment.newInstance(iFollowingBuffer, iFollowingAlarm, myRoute.getSelected());
                routeFollowingFragment.show(getSupportFragmentManager(), "EditRouteFollowing");
            }else{
                startActivity(intentSubscribe);
            }
            return true;
        }else if(id == R.id.menu_item_edit_route){
            setRubberVisible(false);
            editThisRoute();
            return true;
        }else if(id == R.id.menu_item_delete_route){
            setRubberVisible(false);
            intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist");
            intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "delete");
            longPressRouteListLauncher.launch(intentLongPressRouteList);
            return true;
        }else if(id == R.id.menu_item_show_rubber){
            setRubberVisible(true);
            return true;
        }else if(id == R.id.menu_item_speed_chart){
            setRubberVisible(false);

            // Java's && binds tighter than ||. A route is refused when distance < 10, or max speed
            // < 1, or when the span is under 60000 ms and the average exceeds 1000 at the same
            // time.
            if((fRouteDistance<10)||(fMaxSpeed<1)||(laRouteTime[1]-laRouteTime[0]<60000)&&(fAvgSpeed>1000)){
                showMessageWithSnackBar(R.string.too_short_route);
                return true;
            }
            if(TrackUtils.isWithinTrialPeriod(mContext)){
                TrackUtils.decrementFeaturePermissions(mContext);
                startActivity(intentSpeedChart);
            }else{
                startActivity(intentSubscribe);
            }
            return true;

        }
        else if(id == R.id.menu_item_share_placemark_stop){
            setRubberVisible(false);
            if(!TrackUtils.isWithinTrialPeriod(mContext)){
                startActivity(intentSubscribe);
                return true;
            }
            intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist");
            intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "export");
            longPressRouteListLauncher.launch(intentLongPressRouteList);
            return true;

        }
        else if(id == R.id.menu_item_marking){
            setRubberVisible(false);

            // After a fixed cutoff time, adding markers needs the trial or a subscription; before
            // it, marking stays open to everyone.
            long approxTime = TrackUtils.getDayStartMillis(2025, 10, 1);
            if(System.currentTimeMillis()>approxTime&&!TrackUtils.isWithinTrialPeriod(mContext)){
                startActivity(intentSubscribe);
                return true;
            }
            intentAddMarker.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", myRoute.getRouteType());
            addMarkerLauncher.launch(intentAddMarker);
            return true;
        }
        else if(id == R.id.menu_item_share_internal_stop){
            setRubberVisible(false);
            // Printing runs from the handler 500 ms later, after the eraser views were hidden
            // above.
            mHandler.sendEmptyMessageDelayed(MESSAGE_PRINT_SCREEN, 500);
            return true;
        }
        else if(id == R.id.menu_item_map_replay){
            startActivity(new Intent(mContext,RouteReplayActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * All snackbar variants attach to R.id.rootView. The string overload shows text that is
     * already composed.
     */
    public void showMessageWithSnackBar(String msg){
        Snackbar.make(findViewById(R.id.rootView), msg, Snackbar.LENGTH_SHORT).show();
    }

    public void showMessageWithSnackBar(int messageResource){
        Snackbar.make(findViewById(R.id.rootView), messageResource, Snackbar.LENGTH_SHORT).show();
    }

    public void showMessageWithSnackBar(int messageResource, int time){
        Snackbar.make(findViewById(R.id.rootView), messageResource, time).show();
    }

    @Override
    public void onDestroy() {
        if(isBannerAdAllowable && mAdView!= null){
            mAdView.destroy();
        }
        super.onDestroy();
        Log.d(TAG, "RoutePhoto2: onDestroy---");
        vpPhoto.removeOnPageChangeListener(pageChangeListener);
        mHandler.removeMessages(133);
        mHandler.removeMessages(134);
        mHandler.removeMessages(135);
        mHandler.removeMessages(MESSAGE_INTERVAL);
        mHandler.removeMessages(MESSAGE_PRINT_SCREEN);
        ioExecutor.shutdown();
        activityReference.clear();
        progressListener = null;
    }

    @Override
    public void onPause() {
        Log.d(TAG,"RPA2:onPause---");
        if(isBannerAdAllowable && mAdView != null){
            mAdView.pause();
        }
        super.onPause();
        if(mInterstitialAd != null && isFinishing()){
            mInterstitialAd.showAd(0.4);
        }else{
            Log.d(TAG, "Not finishing or no Interstitial Ad-----");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isBannerAdAllowable && mAdView != null){
            mAdView.resume();
        }
        logFirebaseAnalytics("resume_view_my_track");
        Log.d(TAG, "RPA2: onResume---");
        if (isReturnedFromActivityResultOrConfigChanged) {
            isReturnedFromActivityResultOrConfigChanged = false;
            return;
        }
        fillPhotos();

    }


    @Deprecated
    public void showAnimationSettingDialog(){
        com.obvarex.android.mytracks.video.AnimationSettingFragment dialog =
                com.obvarex.android.mytracks.video.AnimationSettingFragment.newInstance(numberOfLocations, iPhotoSize);
        dialog.show(getSupportFragmentManager(), "settingDialog");
    }





    private void editThisRoute(){
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist");
        intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "edit");
        longPressRouteListLauncher.launch(intentLongPressRouteList);
    }


    /**
     * Every event carries the device id as "aid" and the current time in milliseconds.
     */
    public void logFirebaseAnalytics(String event){
        Bundle bundle = new Bundle();
        bundle.putString("aid", TrackUtils.getDeviceIdHex(mContext));
        bundle.putLong("time", System.currentTimeMillis());
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /*photo part*/
    private void getAllPhotosAndLocations(long lStartTime, long lEndTime) {

        Log.d(TAG, "RPA2: getAllPhotosAndLocations---");
        listPhotos = TrackUtils.queryPhotos(this, lStartTime, lEndTime);
        iPhotoSize = listPhotos.size();

        // With no photos, photoSharedArray is not rebuilt and keeps any earlier content.
        if(iPhotoSize <1){
            return;
        }
        photoSharedArray = new boolean[iPhotoSize];
        for(int i=0;i<iPhotoSize;i++){
            String currentPhotoPath = listPhotos.get(i).getPath();
            photoSharedArray[i] = myDB.isLocalPhotoShared(currentPhotoPath);
        }

        ContentValues values = new ContentValues();
        values.put("photos", iPhotoSize);
        try {
            TrackDatabase.database.update("tRoute", values, "_id=" + lRouteId, null);
        } catch (SQLException e) {
            Log.e(TAG, "SQLException when set photos in ROUTE_TABLE", e);
        }
        myDB.assignPhotoLocations(lStartTime, lEndTime, listPhotos);
    }

    /**
     * Builds fresh pager and grid adapters over listPhotos. The index is reset to -1 so the first
     * scroll step always differs from it and selects a marker.
     */
    private void fillPhotos(){
        Log.d(TAG, "RPA2: fillPhotos---");
        if((listPhotos == null) || (iPhotoSize <=0)){
            return;
        }
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(this, mContext, listPhotos);
        vpPhoto.setAdapter(pagerAdapter);

        PhotoGridAdapter gviewAdapter = new PhotoGridAdapter(this, listPhotos, 0);
        gvPhoto.setAdapter(gviewAdapter);
        currentPhotoIndex = -1;
    }

    /**
     * A tap on a thumbnail opens the full-screen pager at that photo. It hides the summary and the
     * strip, fills the caption and centres the photo's marker.
     */
    private void onSmallPhotoClick(AdapterView parent, View view, int position, long id) {
        llRouteInfo.setVisibility(View.GONE);
        hsvSmallPhoto.setVisibility(View.GONE);
        rlPhotos.setVisibility(View.VISIBLE);
        currentPhotoIndex = position;
        vpPhoto.setCurrentItem(position);
        showCurrentPhotoInfo();
        showInfoWindowOfCurrentPhoto(currentPhotoIndex);
    }

    /**
     * A long press only selects the photo's marker on the map. Returning true consumes the press,
     * so no click follows.
     */
    boolean onSmallPhotoLongClick(AdapterView parent, View view, int position, long id) {
        currentPhotoIndex = position;
        showInfoWindowOfCurrentPhoto(position);
        return true;
    }

    // While scrolling the small photos, shows the marker of the photo at the left edge
    private boolean onSmallPhotoTouch(View view, MotionEvent event) {
        // Returning false leaves scrolling to the scroll view. Example: with 342 px cells, scrollX
        // 700 selects photo 700 / 342 = 2, and the marker is shown only when that index changes.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            view.performClick();
        } else if (action == MotionEvent.ACTION_MOVE && currentPhotoIndex != view.getScrollX() / eachGridViewWidth) {
            currentPhotoIndex = view.getScrollX() / eachGridViewWidth;
            showInfoWindowOfCurrentPhoto(currentPhotoIndex);
        }
        return false;
    }

    /**
     * Three or fewer thumbnails are centred horizontally. The grid is one row with one fixed-width
     * column per photo, and its height is also taken off the route-fitting height. Example: 5
     * photos of 324 px with 18 px padding give a 1710×360 grid.
     */
    private void setPhotoLayout(int iPhotoSize){
        if(iPhotoSize <=3){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            findViewById(R.id.layoutGvPhoto).setLayoutParams(layoutParams);
        }
        int gridWidth = (smallPhotoWidth + smallPhotoPadding) * iPhotoSize;
        int gridHeight = smallPhotoHeight+smallPhotoPadding*2;

        mapHeight -= gridHeight;
        LinearLayout.LayoutParams galleryParam = new LinearLayout.LayoutParams(gridWidth,
                gridHeight);
        gvPhoto.setLayoutParams(galleryParam);
        gvPhoto.setColumnWidth(smallPhotoWidth);
        gvPhoto.setHorizontalSpacing(smallPhotoPadding);
        gvPhoto.setStretchMode(GridView.NO_STRETCH);
        gvPhoto.setNumColumns(iPhotoSize);
        gvPhoto.setSelector(new ColorDrawable(Color.RED));
    }


    /**
     * Requires currentPhotoIndex to be a valid list index. The path and time are stored for
     * onCheckedChanged, and the index is shown counting from 1.
     */
    private void showCurrentPhotoInfo(){
        PhotoBean photoBean = listPhotos.get(currentPhotoIndex);
        currentPhotoPath = photoBean.getPath();
        currentPhotoTimeTaken = photoBean.getTakeTime();
        tvPhotoIndex.setText(getString(R.string.photo_info_index, (currentPhotoIndex+1), listPhotos.size()));
        String strDate = TrackUtils.formatTimestamp(19, currentPhotoTimeTaken);
        tvPhotoTime.setText(strDate);

    }


    /**
     * Ignores indexes outside the marker list. Otherwise it pans to the marker, keeping the zoom,
     * and opens its info window.
     */
    private void showInfoWindowOfCurrentPhoto(int index){
        if(alPhotoMarkers == null || index<0 || index >= alPhotoMarkers.size()){
            return;
        }

        Marker m = alPhotoMarkers.get(index);
        if(m!= null ){
            this.mMap.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
            m.showInfoWindow();
        }
    }


    /**
     * Toggles the view groups for tap-to-place mode. The eraser image is hidden in both states.
     */
    private void setMarkingButtonsVisible(boolean visible) {
        if (visible) {
            findViewById(2131296745).setVisibility(View.GONE);
            findViewById(R.id.ivRubberImage).setVisibility(View.GONE);
            findViewById(2131296787).setVisibility(View.GONE);
            findViewById(2131297066).setVisibility(View.VISIBLE);
        } else {
            findViewById(2131296745).setVisibility(View.VISIBLE);
            findViewById(R.id.ivRubberImage).setVisibility(View.GONE);
            findViewById(2131296787).setVisibility(View.GONE);
            findViewById(2131297066).setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the eraser rectangle and its controls. When hidden, the same views return as
     * when marking ends.
     */
    private void setRubberVisible(boolean visible) {
        if(visible){
            findViewById(2131296745).setVisibility(View.GONE);
            findViewById(R.id.ivRubberImage).setVisibility(View.VISIBLE);
            findViewById(2131296787).setVisibility(View.VISIBLE);
            findViewById(2131297066).setVisibility(View.GONE);

        }else{
            findViewById(2131296745).setVisibility(View.VISIBLE);
            findViewById(R.id.ivRubberImage).setVisibility(View.GONE);
            findViewById(2131296787).setVisibility(View.GONE);
            findViewById(2131297066).setVisibility(View.GONE);

        }
    }

    /**
     * Only arms map taps; onMapClick creates the marker.
     */
    private void startPin() {
        isClickOnMapAllowed = true;
        setMarkingButtonsVisible(true);
    }


    /**
     * Runs only when the map exists and the activity is at least resumed. The snapshot arrives
     * asynchronously in onMapSnapshotReady.
     */
    private void printScreen(){
        if(mMap != null && getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)){
            PrintHelper screenshotSaver = new PrintHelper(this);
            screenshotSaver.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            mMap.snapshot(mapSnapshot -> onMapSnapshotReady(screenshotSaver, mapSnapshot));
        }else{
            showMessageWithSnackBar("No map to print.");
        }
    }

    // Combines the visible screen with the map snapshot and prints it
    private void onMapSnapshotReady(PrintHelper screenshotSaver, Bitmap mapSnapshot){
        if(mapSnapshot == null){
            showMessageWithSnackBar("Map snapshot failed.");
            return;
        }
        View rootView = this.getWindow().getDecorView().getRootView();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int topMap = rect.top;//the status bar is included
        int heightAll = rootView.getHeight();
        int mapHeight = heightAll - topMap;
        int[] mapLocation = new int[2];
        View mapView = findViewById(2131296580);
        mapView.getLocationOnScreen(mapLocation);
        // Example: a visible frame starting at 72 px and a map at screen y 240 place the snapshot
        // 168 px below the crop's top.
        int startY = mapLocation[1] - topMap;
        int startX = mapLocation[0];
        int mapWidth = mapView.getWidth();
        int screenWidth = rootView.getWidth();
        int screenHeight = rootView.getHeight();

        //first, get screenMap
        Bitmap screenMap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        screenMap.setHasAlpha(false);

        Canvas screen = new Canvas(screenMap);
        rootView.draw(screen);
        //cut corner
        Bitmap croppedScreen = Bitmap.createBitmap(screenMap, startX, topMap, mapWidth, mapHeight);
        screenMap.recycle();

        //second, draw map snapshot
        Bitmap bitmap = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(false);

        Canvas drawCanvas = new Canvas(bitmap);
        drawCanvas.drawBitmap(croppedScreen, 0, 0, null);
        drawCanvas.drawBitmap(mapSnapshot, 0, startY, null);

        logFirebaseAnalytics("Print_my_track");
        String strTitle = myRoute.getRouteName();
        if(strTitle == null || strTitle.isEmpty()){
            strTitle = "MyTracks "+ TrackUtils.formatTimestamp(19, myRoute.getBeginTime());
        }
        screenshotSaver.printBitmap(strTitle, bitmap);
        mapSnapshot.recycle();
        croppedScreen.recycle();
    }

    private void drawRouteLine(MapOverlayManager routeLine, boolean moveToMiddle){

        SharedPreferences sp = getSharedPreferences("com.obvarex.android.mytracks.prefs", MODE_PRIVATE);
        sp.getBoolean("pref_is_satellite", false);

        // The points are kept in listLatLng for the eraser, the endpoint markers and the follow
        // check. numberOfLocations is set from the same list.
        listLatLng = myDB.getRoutePoints(lRouteId);
        numberOfLocations = listLatLng.size();//for latitude/longitude
        routeLine.pendingPoints = listLatLng;
        long beginTime = myRoute.getBeginTime();
        long endTime = myRoute.getEndTime();
        float totalDistance = myRoute.getDistance();
        routeLine.startTime = beginTime;
        routeLine.endTime = endTime;
        routeLine.totalDistance = totalDistance;


        // With no points, only a message is shown and the line is not drawn. MESSAGE_INTERVAL is
        // still scheduled.
        if(numberOfLocations < 1){
            showMessageWithSnackBar(R.string.route_no_dot_found);
        }else{
            int width = iRouteLineWidth == 0 ? iDefaultLineWidth : iRouteLineWidth;

            routeLine.drawPolyline(iRouteLineColor, width);
            // A full redraw fits the camera to the track within mapWidth × mapHeight. Otherwise
            // the line is refreshed and the camera stays where it is.
            if(moveToMiddle){
                routeLine.zoomToTrack(mMap, mapWidth, mapHeight, false);
            }else{
                routeLine.refreshPolyline(mMap);
            }
        }

        // The delay lets the camera settle before handleMessage records its zoom and target as the
        // fitted view.
        mHandler.sendEmptyMessageDelayed(MESSAGE_INTERVAL,800);
    }



    /**
     * Track markers are always rebuilt. Pause markers appear only for an interval above 0, using
     * 60 × the interval as the threshold (for example 5 gives 300). Distance markers replace the
     * start/end markers; without them, start and end markers are placed when there are at least
     * two points.
     */
    private void drawOtherMarkers(MapOverlayManager routeLine, int iMarkTimeInterval, int iMark1kmInterval) {
        routeLine.trackPoints = myDB.getRouteTrackPoints(lRouteId);
        routeLine.buildTrackMarkers();

        //pause markers
        if(iMarkTimeInterval>0){
            routeLine.endBeans = myDB.getPauseMarkers(60 * iMarkTimeInterval, laRouteTime[0], laRouteTime[1]);
            routeLine.buildEndMarkers();
        }else{
            routeLine.clearEndMarkers();
        }

        //1 km markers
        if(iMark1kmInterval > 0){
            routeLine.clearEndpointMarkers();
            routeLine.startBeans = myDB.getSpeedMarkers(strDistanceUnit, laRouteTime[0], laRouteTime[1], iMark1kmInterval, isPace);
            Log.d(TAG, "EveryKmMarker count:"+routeLine.startBeans.size());
            routeLine.buildStartMarkers();
        }else{
            routeLine.clearStartMarkers();
            if(numberOfLocations >= 2){
                routeLine.updateEndpointMarkers(listLatLng.get(0), listLatLng.get(numberOfLocations-1));
            }
        }
    }

    /**
     * Ignores markers not found in mapMarker. The info window is hidden before the title, icon and
     * snippet change and reopened afterwards so it shows the new text. The database update result
     * is only logged.
     */
    public void editMarker(Marker marker, String markerName, int iColorId, long lMarkerTime) {
        if (mapMarker == null) {
            return;
        }
        MarkerBean markerBean = mapMarker.get(marker);
        if (markerBean == null) {
            return;
        }
        marker.hideInfoWindow();
        marker.setTitle(markerName);
        com.obvarex.android.mytracks.main.BackgroundTaskRunner.runInBackground(iColorId, mContext, markerName,
                bitmap -> {
                    if (bitmap != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker());
                    }
                });
        marker.setSnippet(TrackUtils.formatTimestamp(19, lMarkerTime) + TrackUtils.formatLatLngDebug(marker.getPosition()));
        marker.showInfoWindow();
        Log.d(TAG, "The marker is renamed:" + markerName + ", result:"
                + myDB.updateMarker(iColorId, markerName, markerBean.getMid(), lMarkerTime));
    }

    /**
     * Ignores unknown markers. It removes the marker from the map and from mapMarker, then deletes
     * it from the database, logging the result.
     */
    public void removeMarker(Marker marker) {
        if (mapMarker == null) {
            return;
        }
        MarkerBean markerBean = mapMarker.get(marker);
        if (markerBean == null) {
            return;
        }
        marker.hideInfoWindow();
        marker.remove();
        mapMarker.remove(marker);
        Log.d(TAG, "marker deleted:" + myDB.deleteMarker(markerBean.getMid()));
    }

    /**
     * Gives the new marker a time inside the route instead of the current time, so
     * drawSelfMarkers, which loads markers by the route's time range, can find it again. The row
     * is then read back to build the bean registered in mapMarker.
     */
    public void saveMarker(Marker marker, String markerName, int iColorId) {
        LatLng latLng = marker.getPosition();
        System.currentTimeMillis();
        long lBeginTime = laRouteTime[0];
        long lBaseTime = lRouteDuration / 3L + lBeginTime;
        // Example: a route of 3,600,000 ms starting at B, with 2 markers already present, gets B +
        // 1,200,000 + 3000.
        long lMarkerTime = (alMarkers.size() + 1) * 1000L + lBaseTime;
        String strName;
        if (markerName != null && !markerName.isEmpty()) {
            strName = markerName;
        } else {
            strName = "Marker " + TrackUtils.formatTimestamp(19, lMarkerTime);
        }
        marker.setTitle(strName.trim());
        marker.setSnippet(TrackUtils.formatTimestamp(19, lMarkerTime) + TrackUtils.formatLatLngDebug(latLng));
        com.obvarex.android.mytracks.main.BackgroundTaskRunner.runInBackground(iColorId, mContext, strName.trim(),
                bitmap -> {
                    if (bitmap != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker());
                    }
                });
        // The same point is passed twice, because insertMarker takes two latitudes and two
        // longitudes.
        double[] latitudes = {latLng.latitude, latLng.latitude};
        double[] longitudes = {latLng.longitude, latLng.longitude};
        long lMarkerId = myDB.insertMarker(lMarkerTime, latitudes, longitudes, strName, iColorId);
        // -1 marks a failed insert. A failure keeps the marker on the map untagged and
        // unregistered, and shows an error snackbar.
        if (lMarkerId != -1L) {
            marker.setTag(lMarkerId);
            alMarkers.add(marker);
            Cursor cursor = TrackDatabase.database.query("tMarker",
                    new String[]{"_id", "lat0", "lng0", "lat1", "lng1", "markerDesc", "color", "makeTime", "selected"},
                    " _id= " + lMarkerId, null, null, null, null);
            MarkerBean markerBean = null;
            // Only columns 0, 1, 2, 5, 6, 7 and 8 are read. If no row comes back, null is stored
            // for the marker.
            while (cursor.moveToNext()) {
                markerBean = new MarkerBean(cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getString(5),
                        "", cursor.getInt(6), cursor.getLong(7), cursor.getInt(8) != 0);
            }
            cursor.close();
            mapMarker.put(marker, markerBean);
            Log.d(TAG, "1 marker saved:".concat(strName));
            return;
        }
        showMessageWithSnackBar(2131952309);
        Log.e(TAG, "ERROR in saving marker.");
    }


    /**
     * Shows the overlay in indeterminate mode only the first time. Later calls while it is visible
     * only change the message.
     */
    public    void showProgress(String message){
        if(!isProgressShown){
            flProgress.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            isProgressShown = true;
        }
        tvProgressMessage.setText(message);
    }
    @Override
    public void onRouteFollowingConfirmed(boolean isSelectedForFollowing, int buffer, int alarm) {
        myRoute.setSelected(isSelectedForFollowing);
        myDB.setRouteSelected(lRouteId, isSelectedForFollowing);
        needToRefreshAfterReturned = true;
        if(isSelectedForFollowing){
            showMessageWithSnackBar(R.string.route_selected_for_following, 1200);
        }
        if(isSelectedForFollowing&&buffer>0){
            if(TrackUtils.isWithinRoute(buffer, listLatLng)){
                //change following route settings
                TrackUtils.setPrefLong(mContext, "pref_route_following_id", lRouteId);
                TrackUtils.setPrefInt(mContext, "pref_route_following_type", 1);
                TrackUtils.setPrefInt(mContext, "pref_route_following_buffer", buffer);
                TrackUtils.setPrefInt(mContext, "pref_route_following_alarm", alarm);
            }else{
                showMessageWithSnackBar(getString(R.string.route_following_not_starting_point));
            }
        }

    }
    /**
     * Fills the bar to 100% and leaves the overlay visible until it is tapped.
     * onProgressLayoutClick then hides it and allows showProgress to start over.
     */
    public void closeProgress() {
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(100);//To show full progessbar first
        flProgress.setOnClickListener(view -> onProgressLayoutClick(view));
    }

    private void onProgressLayoutClick(View v) {
        Log.d(TAG, "RPA2: flProgress.onClick()===");
        flProgress.setVisibility(View.GONE);
        isProgressShown = false;
    }



    /**
     * Creates the banner at the adaptive size computed in onCreate, replaces any view in the
     * container and starts loading. Pause, resume and destroy are called on it only while
     * isBannerAdAllowable holds.
     */
    private void loadBanner() {
        Log.d(TAG, "RPA2: loadBanner---");
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mAdView.setAdSize(adSize);
        setAdListener();
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    private void setAdListener(){
        mAdView.setAdListener(new AdLoadListener(2));
    }

    /**
     * Uses the container width, or the full screen width when it has not been laid out yet,
     * converted to dp for the adaptive banner. Example: 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();
        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Accessors used by the handler, the photo pager and the photo adapters
    public static WeakReference getActivityReference(RoutePhotoActivity2 activity) {
        // Static accessors let the handler, pager listener and photo adapters read or change this
        // instance's private state.
        return activity.activityReference;
    }

    public static int getCurrentPhotoIndex(RoutePhotoActivity2 activity) {
        return activity.currentPhotoIndex;
    }

    public static LayoutInflater getInflater(RoutePhotoActivity2 activity) {
        return activity.mInflater;
    }

    public static boolean isNeedToRefreshAfterReturned(RoutePhotoActivity2 activity) {
        return activity.needToRefreshAfterReturned;
    }

    public static int getPhotoHeight(RoutePhotoActivity2 activity) {
        return activity.photoHeight;
    }

    public static int getPhotoWidth(RoutePhotoActivity2 activity) {
        return activity.photoWidth;
    }

    public static int getSmallPhotoHeight(RoutePhotoActivity2 activity) {
        return activity.smallPhotoHeight;
    }

    public static int getSmallPhotoWidth(RoutePhotoActivity2 activity) {
        return activity.smallPhotoWidth;
    }

    public static void setCurrentPhotoIndex(RoutePhotoActivity2 activity, int currentPhotoIndex) {
        activity.currentPhotoIndex = currentPhotoIndex;
    }

    public static void dispatchHandlerMessage(RoutePhotoActivity2 activity, Message message) {
        activity.handleMessage(message);
    }

    public static void refreshCurrentPhotoInfo(RoutePhotoActivity2 activity) {
        activity.showCurrentPhotoInfo();
    }

    public static void showPhotoMarkerInfoWindow(RoutePhotoActivity2 activity, int index) {
        activity.showInfoWindowOfCurrentPhoto(index);
    }


    // DialogButtonListener kind 2: a dialog button that only closes the dialog (as the rubber-eraser dialog's cancel)
    public static void onPhotoDialogClick(DialogInterface dialog, int which) {
    }
}
