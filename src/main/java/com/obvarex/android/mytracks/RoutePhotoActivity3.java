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
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.PhotoBean;
import com.obvarex.android.mytracks.bean.ResponseBean;
import com.obvarex.android.mytracks.bean.SharedRouteBean;
import com.obvarex.android.mytracks.main.BackgroundTaskRunner;
import com.obvarex.android.mytracks.main.RouteEditDialog;
import com.obvarex.android.mytracks.main.RouteEditListener;

import java.util.ArrayList;
import java.util.List;

public class RoutePhotoActivity3 extends MyAppCompatActivity implements View.OnClickListener, r5.i_2, RouteFollowingListener, RouteEditListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private long srid;

    private float mDensity;
    private int mapWidth, mapHeight, photoWidth, photoHeight;
    private int smallPhotoWidth;
    private int smallPhotoHeight;
    private final int PADDING_TOPBOTTOM_GRIDVIEW = 6;
    private final int ZOOM_LEVEL_LARGE_SCOPE = 5;

    private ConnectivityManager connectivityManager;
    private ServerClient networkService;

    private TrackDatabase myDB;
    private String strRouteName, strRouteDesc, strRoutePoints;
    private String strDistanceUnit;
    private boolean isPace;
    private boolean isSatellite;

    private InterstitialAdManager mInterstitialAd;
    private FrameLayout adContainerView;
    private AdView mAdView;
    private boolean isBannerAdPermitable;
    private AdSize adSize;

    private r5.g_2 mMap;
    private t5.j_2 mapStyleInNight;
    private int iClickZoomCount = 0;
    private float fZoomLevelOfRouteFullScreen = 15.0f;
    private LatLng latLngOfRouteFullScreen;

    private GridView gvPhoto;

    private Handler mHandler;

    private int iPhotoNumber;
    private int eachGridViewWidth;
    ArrayList<t5.k_2> alPhotoMarkers;

    private int currentPhotoIndex;
    private t5.k_2 photoMarker = null;
    private ArrayList<PhotoBean> listPhotos;
    private LinearLayout llRouteInfo;

    private RelativeLayout rlPhotos;
    private TextView tvPhotoTime, tvPhotoIndex;
    private ViewPager vpPhoto;
    private h3.f_2 pageChangeListener;

    private HorizontalScrollView hsvSmallPhoto;

    private RouteOverlay thisRoute;
    private SharedRouteBean currentRoute;

    private int iRouteLineColor, iRouteLineWidth, iDefaultLineWidth;
    private int iStars;
    private boolean isMyStar, isMyStarOldValue;
    private ImageView ivStar;
    private TextView tvStars, tvReviews;
    private Intent intentLongPressRouteList;
    private Intent intentSubscribe;
    private FirebaseAnalytics mFirebaseAnalytics;

    private e.c_2 routeReviewLauncher;
    private e.c_2 longPressRouteListLauncher;

    private void setBackPressedCallback() {
        androidx.fragment.app.k0_2 callback = new androidx.fragment.app.k0_2(this, 3);
        getOnBackPressedDispatcher().a(this, callback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("MyTracks", "RPA3: onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
        setMapStyleByTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MyTracks", "RPA3: onCreate---");

        mContext = this;

        setContentView(R.layout.activity_route_photo3);
        mInflater = getLayoutInflater();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mHandler = new androidx.appcompat.app.h(getMainLooper(), this);
        networkService = new ServerClient(mContext);
        networkService.handler = mHandler;

        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        setStatusBarColorAndEdgeToEdge();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .D(R.id.mapFragment);
        mapFragment.c0(this);

        try {
            mapStyleInNight = t5.j_2.b(mContext);
        } catch (Resources.NotFoundException e) {
            Log.e("MyTracks", "Can't find map style. Error: ", e);
        }

        initActivityResultLauncher();
        setBackPressedCallback();

        myDB = new TrackDatabase(mContext);
        myDB.open();

        pageChangeListener = new PhotoPagerListener(this, 1);

        hsvSmallPhoto = findViewById(R.id.hscrollPhoto);
        llRouteInfo = findViewById(R.id.route_photo_info);
        rlPhotos = findViewById(R.id.relPhotos);
        rlPhotos.setVisibility(View.GONE);

        tvPhotoTime = findViewById(R.id.tv_phototime);
        tvPhotoIndex = findViewById(R.id.tv_photoindex);
        vpPhoto = findViewById(R.id.view_pager);
        vpPhoto.b(pageChangeListener);
        gvPhoto = findViewById(R.id.gridView1);
        ivStar = findViewById(R.id.iv_star);
        tvStars = findViewById(R.id.route_photo_tv_stars);
        tvReviews = findViewById(R.id.tv_reviews);
        findViewById(R.id.route_photo_maptype).setOnClickListener(this);
        findViewById(R.id.route_photo_map_zoom).setOnClickListener(this);
        findViewById(R.id.rlphoto_to_info).setOnClickListener(this);
        findViewById(R.id.route_photo_star).setOnClickListener(this);
        findViewById(R.id.rout_photo_reviews).setVisibility(View.GONE);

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
        if (iRouteLineColor == 0)
            iRouteLineColor = TrackUtils.getPrefInt(mContext, "pref_route_line_color", TrackUtils.blueColor);
        iRouteLineWidth = currentRoute.getWidth();
        String strDefaultLineWidth = TrackUtils.getSettingString(mContext, "pref_route_line_width", "18");
        try {
            iDefaultLineWidth = Integer.parseInt(strDefaultLineWidth);
            Log.d("MyTracks", "RPA2:DefaultLineWidth:" + iDefaultLineWidth);
        } catch (NumberFormatException e) {
            Log.e("MyTracks", "", e);
        }
        if (iDefaultLineWidth == 0) iDefaultLineWidth = 18;

        isPace = TrackUtils.isPaceEnabled(mContext, currentRoute.getRouteType());
        strDistanceUnit = TrackUtils.getDistanceUnit(mContext, currentRoute.getRouteType());

        String str1 = TrackUtils.formatTimestamp(19, times[0]) + "   ";
        String str2 = TrackUtils.formatDistance(totaldis, strDistanceUnit, true) + "   ";
        String str3 = TrackUtils.formatDuration(totalduration);
        TextView tv = findViewById(R.id.rproute_times);
        tv.setText(getString(R.string.rproute_times, str1, str2, str3));

        if (strRouteName == null || strRouteName.trim().isEmpty())
            findViewById(R.id.rproute_name).setVisibility(View.GONE);
        else ((TextView) findViewById(R.id.rproute_name)).setText(strRouteName);

        if (myName == null || myName.trim().isEmpty())
            findViewById(R.id.rproute_mybean).setVisibility(View.GONE);
        else ((TextView) findViewById(R.id.rproute_mybean)).setText(myName);

        if (strRouteDesc == null || strRouteDesc.trim().isEmpty())
            findViewById(R.id.route_desc_my).setVisibility(View.GONE);
        else ((TextView) findViewById(R.id.route_desc_my)).setText(strRouteDesc);

        isMyStar = MyApplication.isMetricUnits;
        if (isMyStar) ivStar.setBackgroundResource(R.drawable.star_yellow);
        isMyStarOldValue = isMyStar;
        iStars = currentRoute.getStars();
        if (iStars != 0) tvStars.setText(String.valueOf(iStars));
        if (currentRoute.getReviews() != 0)
            tvReviews.setText(String.valueOf(currentRoute.getReviews()));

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
        mapHeight = metrics.heightPixels - (int) (50 * mDensity);
        photoWidth = metrics.widthPixels;
        photoHeight = metrics.heightPixels - (int) (68 * mDensity);

        smallPhotoHeight = smallPhotoWidth = photoWidth * 3 / 10;
        findViewById(R.id.route_photo_info).setOnClickListener(this);

        adContainerView = findViewById(R.id.ad_container_view);
        adSize = getAdSize();
        isBannerAdPermitable = TrackUtils.hasAdFreeAccess(mContext) || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                ? false : true;

        myDB = new TrackDatabase(mContext);
        myDB.open();

        displayPhotosOfGroupRoute(srid);
        strRoutePoints = myDB.getSharedRoutePoints(srid);
        if (strRoutePoints.length() <= 3) downloadGroupRouteDetails(srid);

        mInterstitialAd = null;
        if (TrackUtils.isFreeTrialExpired(mContext)) mInterstitialAd = new InterstitialAdManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_routephoto, menu);
        androidx.core.content.pm.g_2.H(menu);
        return true;
    }

    private void clearPhotoMarkers() {

        if (alPhotoMarkers == null) return;

        for (t5.k_2 m : alPhotoMarkers) {
            if (m != null) m.f();
        }
        alPhotoMarkers.clear();
    }

    private void drawPhotoMarkers() {

        clearPhotoMarkers();

        if (listPhotos.isEmpty()) return;
        alPhotoMarkers = new ArrayList<>(listPhotos.size());

        t5.b_2 icon = androidx.core.content.pm.g_2.q(BitmapFactory.decodeResource(getResources(), R.drawable.photo_marker_nocolor));
        for (int i = 0; i < listPhotos.size(); i++) {
            PhotoBean pb = listPhotos.get(i);
            double lat = pb.getLatitude();
            double lng = pb.getLongitude();
            String timestamp = TrackUtils.formatTimestamp(19, pb.getTakeTime());
            r5.g_2 map = mMap;
            t5.l_2 o = new t5.l_2();
            o.b = new LatLng(lat, lng);
            o.x = icon;
            o.f = timestamp;
            o.q = TrackUtils.formatCoordinatesDebug(lat, lng);
            t5.k_2 m = map.a(o);
            alPhotoMarkers.add(m);
        }
    }

    // Photos are read from the SQLite DB
    private void displayPhotosOfGroupRoute(long srid) {
        listPhotos = new ArrayList<>();
        long photoId;
        double latitude, longitude;
        String filePath;
        long takeTime;

        Cursor cursor = myDB.getSharedPhotos(srid);
        while (cursor.moveToNext()) {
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
        if (iPhotoNumber == 0) {
            hsvSmallPhoto.setVisibility(View.GONE);
            if (isBannerAdPermitable) {
                adContainerView.setVisibility(View.VISIBLE);
                loadBanner();
                mapHeight -= (int) (adSize.getHeight() * mDensity);
            } else {
                adContainerView.setVisibility(View.GONE);
                Log.d("MyTracks", "RPA3: No AdViews----");
            }
        } else {
            hsvSmallPhoto.setVisibility(View.VISIBLE);
            isBannerAdPermitable = false;
            adContainerView.setVisibility(View.GONE);
            Log.d("MyTracks", "RPA3: No AdViews----");
            mapHeight -= smallPhotoHeight;
            setPhotoGridView();
            com.squareup.picasso.b0_2 requestCreator = com.squareup.picasso.v_2.d().e(listPhotos.get(0).getPath());
            requestCreator.b.a(photoWidth, photoHeight);
            requestCreator.a();
            requestCreator.c();
            PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(this, mContext, listPhotos);
            vpPhoto.setAdapter(photoPagerAdapter);
            PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(this, listPhotos, 1);
            gvPhoto.setAdapter(photoGridAdapter);
        }
    }

    private void handleMessage(Message message) {
        switch (message.what) {
            case 69:
                if (mMap != null) drawGroupRoute(srid);
                displayPhotosOfGroupRoute(srid);
                drawPhotoMarkers();
                break;
            case 84:
                break;
            case 198:
                showMessageWithSnackBar(getString(2131951884));
                break;
            case 199:
                showMessageWithSnackBar(getString(2131952521));
                break;
            case 80:
                processSharedRouteDetail(message);
                break;
            case 121:
                printScreen();
                break;
            case 81:
                if (mMap != null) {
                    fZoomLevelOfRouteFullScreen = mMap.e().f;
                    latLngOfRouteFullScreen = mMap.e().b;
                }
                break;
            default:
                Log.d("MyTracks", "Unhandled message: " + message.what);
        }
    }

    private void drawGroupRoute(long groupRouteId) {
        {
            List<LatLng> points = new ArrayList<>();
            String[] split = strRoutePoints.split(",");
            int latLngNumbers = split.length / 2;
            double lat, lng;
            for (int h = 0; h < latLngNumbers; h++) {
                lat = TrackUtils.parseDecimal(split[h * 2]);
                lng = TrackUtils.parseDecimal(split[h * 2 + 1]);
                points.add((new LatLng(lat, lng)));
            }
            thisRoute.points = points;
        }
        {
            long firstTime = currentRoute.getBeginTime();
            long lastTime = currentRoute.getEndTime();
            float totaldis = currentRoute.getDistance();
            thisRoute.beginTime = firstTime;
            thisRoute.endTime = lastTime;
            thisRoute.distance = totaldis;
        }
        thisRoute.drawPolyline(iRouteLineColor, iRouteLineWidth == 0 ? iDefaultLineWidth : iRouteLineWidth);
        thisRoute.zoomToTrack(mMap, mapWidth, mapHeight, true);
        mHandler.sendEmptyMessageDelayed(81, 800L);
        drawMarkersOfGroupRoute(groupRouteId);
    }

    private static void applyMarkerBitmap(t5.k_2 marker, Bitmap bitmap) {
        if (bitmap != null) {
            marker.g(androidx.core.content.pm.g_2.q(bitmap));
        } else {
            marker.g(androidx.core.content.pm.g_2.m());
        }
    }

    private void drawMarkersOfGroupRoute(long routeId) {
        List<MarkerBean> markerBeans = myDB.getSharedRouteMarkers(routeId);
        for (MarkerBean markerBean : markerBeans) {
            double lat = markerBean.getLatitude();
            double lng = markerBean.getLongitude();
            long timestamp = markerBean.getMakeTime();
            int mcolor = markerBean.getColor();
            if (mcolor < 0 || mcolor >= TrackUtils.routeIconResIds.length) mcolor = 0;

            LatLng latLng = new LatLng(lat, lng);
            t5.l_2 markerOptions = new t5.l_2();
            markerOptions.b = latLng;
            markerOptions.f = markerBean.getTitle();
            markerOptions.q = TrackUtils.formatTimestamp(19, timestamp) + TrackUtils.formatCoordinatesDebug((float) lat, (float) lng);
            t5.k_2 marker = mMap.a(markerOptions);
            if (marker == null) break;
            final int color = mcolor;
            BackgroundTaskRunner.runInBackground(
                    color, mContext, markerBean.getTitle(), bitmap -> applyMarkerBitmap(marker, bitmap));
        }
    }

    @Deprecated
    private void showMarkerOfCurrentPhotoIndex() {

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
                t5.l_2 markerOptions = new t5.l_2();
                markerOptions.b = latLng;
                markerOptions.x = androidx.core.content.pm.g_2.n(210F);
                markerOptions.q = TrackUtils.formatTimestamp(19, timestamp) + TrackUtils.formatCoordinatesDebug((float) latitude, (float) longitude);
                photoMarker = mMap.a(markerOptions);
            }
        } else {
            photoMarker.e();
            photoMarker.h(latLng);
            photoMarker.j(TrackUtils.formatTimestamp(19, timestamp) + TrackUtils.formatCoordinatesDebug((float) latitude, (float) longitude));
            photoMarker.m();
        }

        if (mMap != null) mMap.c(sc.g_2.L(latLng));
    }

    // To show where the photo is
    private void showInfoWindowOfCurrentPhoto(int thephotoindex) {
        if (thephotoindex < 0 || thephotoindex >= listPhotos.size()) {
            return;
        }
        if (alPhotoMarkers == null) return;
        final t5.k_2 marker = alPhotoMarkers.get(thephotoindex);
        if (marker != null) {
            mMap.c(sc.g_2.L(marker.a()));
            marker.m();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else if (id == R.id.menu_photoroute_edit) {
            RouteEditDialog routeEditDialog = RouteEditDialog.newInstance(
                    currentRoute.getRouteName(), iRouteLineColor, iRouteLineWidth, -9999);
            routeEditDialog.g0(getSupportFragmentManager(), "EditSharedRoute");
            return true;
        } else if (id == R.id.action_share) {
            Intent i = new Intent(mContext, RouteShareActivity.class);
            i.putExtra("com.obvarex.android.mytracks.routeSrid", currentRoute.getSrid());
            startActivity(i);
            return true;
        } else if (id == R.id.menu_follow_route_forever) {
            if (TrackUtils.isWithinTrialPeriod(mContext)) {
                TrackUtils.decrementFeaturePermissions(mContext);
                long inUseTrackId = TrackUtils.getPrefLong(mContext, "pref_route_following_id", -1L);
                int type = TrackUtils.getPrefInt(mContext, "pref_route_following_type", -1);
                int buffer = TrackUtils.getPrefInt(mContext, "pref_route_following_buffer", -1);
                int alarmDistance = TrackUtils.getPrefInt(mContext, "pref_route_following_alarm", -1);
                if (type != 3 || inUseTrackId != currentRoute.getSrid()) {
                    buffer = alarmDistance = 0;
                }
                FollowSettingsDialogFragment f = FollowSettingsDialogFragment.newInstance(
                        buffer, alarmDistance, currentRoute.getSelected());
                f.g0(getSupportFragmentManager(), "EditRouteFollowing");
            } else startActivity(intentSubscribe);
            return true;
        } else if (id == R.id.menu_drawtogether) {
            mHandler.sendEmptyMessageDelayed(121, 500L);
            return true;
        } else if (id == R.id.menu_more_routes) {
            intentLongPressRouteList.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "delete");
            longPressRouteListLauncher.a(intentLongPressRouteList);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Combines the window content with the map snapshot and prints the result
    private void applyPrintBitmap(k2.c_2 printer, Bitmap bm) {

        if (bm == null) {
            showMessageWithSnackBar("Map snapshot failed.");
            return;
        }

        View v = getWindow().getDecorView().getRootView();
        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int realHeight = v.getHeight() - statusBarHeight;

        int[] mapLocation = new int[2];
        View mapView = findViewById(R.id.map_container);
        mapView.getLocationOnScreen(mapLocation);
        int mapAbsoluteTopMargin = mapLocation[1] - statusBarHeight;
        int mapAbsoluteLeftMargin = mapLocation[0];
        int mapViewWidth = mapView.getWidth();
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
        canvas.drawBitmap(bm, 0, mapAbsoluteTopMargin, null);
        logFirebaseAnalytics("Print_global_track");
        String s2 = currentRoute.getRouteName();
        if (s2 == null || s2.isEmpty())
            s2 = "MyTracks-G" + TrackUtils.formatTimestamp(19, currentRoute.getBeginTime());

        printer.b(s2, bm2);
        bm.recycle();
        bm1.recycle();
    }

    private void printScreen() {
        if (mMap == null) {
            showMessageWithSnackBar("No map to print.");
            return;
        }
        k2.c_2 printer = new k2.c_2(this);
        printer.b = 1;
        mMap.s(bitmap -> applyPrintBitmap(printer, bitmap));
    }

    private void showMessageWithSnackBar(String msg) {
        c7.l_2.g(findViewById(R.id.routephoto_layout), msg, -1).i();
    }

    private void initActivityResultLauncher() {
        routeReviewLauncher = registerForActivityResult(new androidx.fragment.app.o0_2(3),
                result -> {
                    Log.d("MyTracks", "RoutePhoto: returned from subActivity-----");
                    if (currentRoute.getReviews() != 0) {
                        tvReviews.setText(String.valueOf(currentRoute.getReviews()));
                    }
                });

        longPressRouteListLauncher = registerForActivityResult(new androidx.fragment.app.o0_2(3),
                result -> {
                    Log.d("MyTracks", "RoutePhoto:returned from longpressRoutelist---");
                    if (result.b == 3) {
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

        if (TrackUtils.isNetworkConnected(connectivityManager)) {
            String st = isplus ? "1" : "-1";
            String ai = TrackUtils.getDeviceIdHex(mContext);
            networkService.uploadGroupRouteStar(routeId, st, ai);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlphoto_to_info) {
            rlPhotos.setVisibility(View.GONE);
            llRouteInfo.setVisibility(View.VISIBLE);
            hsvSmallPhoto.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.route_photo_star) {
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
            tvStars.setText(iStars == 0 ? "" : String.valueOf(iStars));
            myDB.myStarRoute(srid, isMyStar, iStars);
        } else if (v.getId() == R.id.rout_photo_reviews) {
            Intent i = new Intent(mContext, RouteReviewActivity.class);
            routeReviewLauncher.a(i);
        } else if (v.getId() == R.id.route_photo_maptype) {
            if (mMap != null) {
                if (mMap.f() == 1) {
                    mMap.l(4);
                } else if (mMap.f() == 4) {
                    mMap.l(3);
                } else if (mMap.f() == 3) {
                    mMap.l(1);
                }
            }
        } else if (v.getId() == R.id.route_photo_map_zoom) {
            if (mMap != null) {
                LatLng latLng = null;
                if (latLngOfRouteFullScreen == null)
                    latLng = mMap.e().b;
                else latLng = latLngOfRouteFullScreen;
                float target_zoom = ((++iClickZoomCount) % 2 == 0 ? fZoomLevelOfRouteFullScreen : ZOOM_LEVEL_LARGE_SCOPE);
                mMap.c(sc.g_2.N(latLng, target_zoom));
            }
        } else if (v.getId() == R.id.route_photo_info) {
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
        super.onStop();
        Log.d("MyTracks", "RPA3:onStop---");
        if (isMyStar != isMyStarOldValue) uploadStar(srid, isMyStar);
        mHandler.removeMessages(69);
        mHandler.removeMessages(84);
        mHandler.removeMessages(81);
        mHandler.removeMessages(80);
    }

    @Override
    public void onPause() {
        if (isBannerAdPermitable && mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        Log.d("MyTracks", "RPA3:onPause-----");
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
        if (isBannerAdPermitable && mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        Log.d("MyTracks", "RPA3: onDestroy---");
        ArrayList pageChangeListeners = vpPhoto.w0;
        if (pageChangeListeners != null) {
            pageChangeListeners.remove(pageChangeListener);
        }
    }

    private void onPhotoGridItemClick(AdapterView<?> parent, View view,
                                      int position, long id) {
        Log.d("MyTracks", "photo:" + position + " clicked---");
        llRouteInfo.setVisibility(View.GONE);
        hsvSmallPhoto.setVisibility(View.GONE);
        rlPhotos.setVisibility(View.VISIBLE);
        currentPhotoIndex = position;
        vpPhoto.setCurrentItem(position);
        tvPhotoIndex.setText(getString(R.string.photo_order, position + 1, iPhotoNumber));
        tvPhotoTime.setText(TrackUtils.formatTimestamp(19, listPhotos.get(position).getTakeTime()));
        showInfoWindowOfCurrentPhoto(currentPhotoIndex);
    }

    private boolean onPhotoScrollTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int index = v.getScrollX() / eachGridViewWidth;
                if (currentPhotoIndex != index) {
                    currentPhotoIndex = index;
                    showInfoWindowOfCurrentPhoto(currentPhotoIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
        }
        return false;
    }

    private boolean onPhotoGridItemLongClickAlt(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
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
        int MyPAdding2 = (int) (PADDING_TOPBOTTOM_GRIDVIEW * 2 * mDensity);
        int intewidth = (int) (6 * mDensity);
        eachGridViewWidth = smallPhotoWidth + intewidth;
        if (iPhotoNumber <= 3) {
            android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
            );
            findViewById(R.id.photo_thumbnail_panel).setLayoutParams(layoutParams);
        }
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(smallPhotoWidth * iPhotoNumber + intewidth * iPhotoNumber, smallPhotoHeight + MyPAdding2);
        gvPhoto.setLayoutParams(params2);
        gvPhoto.setColumnWidth(smallPhotoWidth);
        gvPhoto.setHorizontalSpacing(intewidth);
        gvPhoto.setStretchMode(GridView.NO_STRETCH);
        gvPhoto.setNumColumns(iPhotoNumber);
        gvPhoto.setSelector(new ColorDrawable(0xff888888));
        gvPhoto.setOnItemClickListener(this::onPhotoGridItemClick);
        gvPhoto.setOnItemLongClickListener(this::onPhotoGridItemLongClick);
        gvPhoto.setOnItemLongClickListener(this::onPhotoGridItemLongClickAlt);
        hsvSmallPhoto.setOnTouchListener(this::onPhotoScrollTouch);
    }

    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float widthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (widthPixels == 0) {
            widthPixels = outMetrics.widthPixels;
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (widthPixels / density));
    }

    private void loadBanner() {
        Log.d("MyTracks", "hRPA3: loadBanner---");
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.arouteshow_ad_unit_id));
        // Replace ad container with new ad view.
        setAdListener();
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        mAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setMapListeners() {
    }

    private void setMapStyleByTheme() {
        if (mMap == null) return;

        String style = TrackUtils.getPrefString(mContext, "pref_map_theme", "map_theme_device");
        switch (style) {
            case "map_theme_device":
                int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (nightMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        Log.d("MyTracks", "light mode---");
                        mMap.k(null);
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        Log.d("MyTracks", "Dark mode---");
                        if (mapStyleInNight != null)
                            mMap.k(mapStyleInNight);
                        break;
                }
                break;
            case "map_theme_daylight":
                mMap.k(null);
                break;
            case "map_theme_dark":
                if (mapStyleInNight != null)
                    mMap.k(mapStyleInNight);
                break;
        }
    }

    @Deprecated
    private void setMapStyleByDarkMode() {

        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                Log.d("MyTracks", "Dark mode---");
                if (mMap != null && mapStyleInNight != null)
                    mMap.k(mapStyleInNight);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Log.d("MyTracks", "light mode---");
                int maptype = TrackUtils.getPrefInt(mContext, "pref_map_type", 1);
                mMap.l(maptype);
                mMap.k(null);
                break;
        }
    }

    private void setAdListener() {
        mAdView.setAdListener(new AdEventListener(3));
    }

    @Deprecated
    private void setDistanceUnitAndSpeedUnit() {
    }

    private void downloadGroupRouteDetails(long routeId) {

        if (TrackUtils.isNetworkConnected(connectivityManager)) {
            networkService.getSharedRouteDetail(routeId);
        }
    }

    private void processSharedRouteDetail(Message msg2) {

        ResponseBean response = (ResponseBean) msg2.obj;
        int errorCode = response.getErrorCode();
        if (errorCode != 0) {
            Log.e("MyTracks", "Download Error:" + response.getMessage());
            showMessageWithSnackBar("Error：" + response.getMessage());
            return;
        }
        int recordsNumber = response.getRecordsNumber();
        if (recordsNumber > 0) {
            SharedRouteBean sharedRouteBean = JSON.parseObject(response.getMessage(), SharedRouteBean.class);
            Thread thread = new Thread(new x7.k0_2(28, this, sharedRouteBean, false));
            thread.start();
        }
    }

    private void logFirebaseAnalytics(String content) {
        Bundle params = new Bundle();
        params.putString("aid", TrackUtils.getDeviceIdHex(mContext));
        params.putLong("time", System.currentTimeMillis());
        mFirebaseAnalytics.a(params, content);
    }

    @Override
    public void onMapReady(r5.g_2 googleMap) {
        Log.d("MyTracks", "---map ready------");
        mMap = googleMap;

        r5.k_2 uiSettings = mMap.h();
        uiSettings.p(false);
        uiSettings.j();
        uiSettings.l(false);
        uiSettings.n();
        uiSettings.q();
        uiSettings.o();
        uiSettings.m();
        uiSettings.k(false);

        LatLng mylatlng;
        mylatlng = new LatLng(24.0, -40.0);
        mMap.i(sc.g_2.N(mylatlng, 1));

        setMapListeners();
        setMapStyleByTheme();

        TrackUtils.setCustomInfoWindowAdapter(mContext, mMap);
        thisRoute = new RouteOverlay(mContext, mMap);
        thisRoute.setPace(isPace);
        thisRoute.setUnit(strDistanceUnit);
        if (strRoutePoints != null && strRoutePoints.length() > 3) {
            drawGroupRoute(srid);
            drawPhotoMarkers();
        }
    }

    @Override
    public void onRouteEditConfirmed(androidx.fragment.app.s_2 dialog, String routeName, int color, int width,
                                     int routeType) {
        String name = TrackUtils.removeIllegalChars(routeName.trim());
        if (width < 0 || width > 40) width = 0;
        if (name.isEmpty()) {
            showMessageWithSnackBar(getString(2131952322));
            return;
        }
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
                thisRoute.setWidth(iRouteLineWidth == 0 ? iDefaultLineWidth : iRouteLineWidth);
            }
        } else {
            showMessageWithSnackBar(getString(2131952379));
        }
    }

    @Override
    public void onRouteFollowingConfirmed(boolean selected, int buffer, int alarmDistance) {
        if (myDB.updateSharedRouteSelected(currentRoute.getSrid(), selected) > 0) {
            currentRoute.setSelected(selected);
            if (selected) showMessageWithSnackBar(getString(2131952394));
        }
        if (selected && buffer > 0) {
            if (TrackUtils.isRouteValidForFollowing(buffer, thisRoute.points)) {
                TrackUtils.putPrefLong(mContext, "pref_route_following_id", currentRoute.getSrid());
                TrackUtils.putPrefInt(mContext, "pref_route_following_type", 3);
                TrackUtils.putPrefInt(mContext, "pref_route_following_buffer", buffer);
                TrackUtils.putPrefInt(mContext, "pref_route_following_alarm", alarmDistance);
            } else {
                showMessageWithSnackBar(getString(2131952324));
            }
        }
    }
}
