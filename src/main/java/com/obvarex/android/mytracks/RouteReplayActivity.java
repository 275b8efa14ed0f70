/*
 * Replays a stored route on a Google map. onCreate reads the route bean from MyApplication along
 * with its time-ordered positions and photos, and onMapReady draws the full track, markers and
 * chart once the map exists. Pressing replay opens a settings dialog; confirming it either asks
 * for screen capture consent or starts the animation directly. The animation is a chain of delayed
 * messages on mHandler: each step extends the line, moves a bearing arrow, adds distance and chart
 * points, and may stop to show photos taken near that point. At the end the whole route is
 * redrawn, and if recording was granted the capture service is stopped and the video is copied
 * into the gallery.
 */
package com.obvarex.android.mytracks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.maps.SupportMapFragment;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.PreferenceManager;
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
import com.google.maps.android.SphericalUtil;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import com.obvarex.android.mytracks.bean.LocationBean;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.PhotoBean;
import com.obvarex.android.mytracks.main.BackgroundTaskRunner;
import com.obvarex.android.mytracks.main.TrackStatsView;
import com.obvarex.android.mytracks.video.AnimationSettingFragment;
import com.obvarex.android.mytracks.video.AnimationSettingListener;
import com.obvarex.android.mytracks.video.ScreenRecordService;
import ui.chart.ChartView;
import ui.chart.RouteSegment;
import infowindow.RouteActionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The replay counters, flags and marker lists below are read and written by click handlers,
 * lifecycle callbacks and mHandler callbacks, all of which run on the main looper.
 */
public class RouteReplayActivity extends MyAppCompatActivity implements View.OnClickListener, OnMapReadyCallback, AnimationSettingListener {
    private final int ZOOM_LEVEL_LARGE_SCOPE = 5;
    /**
     * Timings in milliseconds: the intro info stays 2000 ms before the steps begin, a photo waits
     * 500 ms before the animator switches to it, and each photo then stays 1600 ms.
     */
    private final long DURATION_SHOW_VIDEO_INFO = 2000;
    private final long DURATION_BEFORE_PHOTO_SHOWING = 500;
    private final long DURATION_SHOW_PHOTO = 1600;

    private Context mContext;
    private Activity mActivity;

    private TextView tvRouteName, tvRouteDesc, tvDuration, tvDistance, tvAvgMaxSpeed, tvAltitude;
    private LinearLayout llRouteInfo, llSpeedChart;
    private ViewAnimator viewAnimator;
    private ImageButton ibReplay;
    private ZoomImageView zoomPhotoView;

    private MapStyleOptions mapStyleInNight;
    private FirebaseAnalytics mFirebaseAnalytics;
    private MediaProjectionManager mediaProjectionManager;
    private ActivityResultLauncher<Intent> mediaProjectionLauncher;

    /**
     * Click counter for the zoom button; its parity picks between the saved whole-route zoom and
     * the fixed level 5.
     */
    private int iClickZoomCount = 0;
    /**
     * The default of 15 applies only until message 81 records the camera after the track has been
     * fitted to the screen.
     */
    private float fZoomLevelOfRouteFullScreen = 15, fMaxSpeed, fAvgSpeed, fRouteDistance;
    private boolean visibleOfAllRouteInfo = true;
    /**
     * lPausedBeginTime is stamped when the replay is paused; the gap until resume is added to
     * lPausedDuration.
     */
    private long lRouteId, lPausedBeginTime;

    /**
     * isAnimationReplaying is the run flag checked at the start of each step, so clearing it
     * pauses the message chain. isShowingPhotosInRoute stops a resume click from starting a second
     * chain while the photo runnable is still due to restart it.
     */
    private boolean isRunningSport, isShowMaxSpeed, isPace, isAnimationReplaying = false, isVideoAllowed = false, isShowingPhotosInRoute = false;
    private String strRouteName, strRouteDesc, strDistanceUnit, strSpeedUnit;
    private MyRouteBean myRoute;
    /**
     * Two-element array filled in getRouteInfoAndFill. Index 0 is the route begin time and index 1
     * the end time; both bound the marker and photo queries.
     */
    private long[] laRouteTime;
    private long lRouteDuration;
    private int mapWidth, mapHeight, mScreenHeight, mScreenWidth, mScreenDensity;

    /**
     * Stays null until message 81 fires; until then the zoom button falls back to the current
     * camera target.
     */
    private LatLng latLngOfRouteFullScreen;
    private GoogleMap mMap;
    private boolean isLatitudeLongitudeAllowed, isPhotoAllowedInVideo = false, isChartAllowedInVideo = true;
    /**
     * fCurrentDistance is the metres summed so far in the running replay. fDistanceUnitRatio is
     * only compared with 1, and the result is passed to the chart as a flag.
     */
    private float fCurrentDistance, fDistanceUnitRatio;

    private ArrayList<Marker> alPhotoMarkers, alMarkers;
    private Intent intentVideoService, intentSubscribe;
    /**
     * Arrow icon for the moving marker; it is rotated to each location's bearing during the
     * replay.
     */
    private final BitmapDescriptor arrowUpBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.straight_up_white_16dp);

    private TrackDatabase myDB;
    private MapOverlayManager myRouteOnMap = null;
    /**
     * Holds the points drawRouteLine reads through getRoutePoints. locationSize is their count and
     * is what the settings dialog receives, while totalLocationSize counts the positions loaded in
     * onCreate that drive the animation.
     */
    private ArrayList<LatLng> listLatLng = new ArrayList<>();
    private int locationSize = 0, iRouteLineColor, iRouteLineWidth, iDefaultLineWidth;
    private TrackStatsView chartHelper;

    /**
     * Step state of the animation. stepSize is the planned number of steps, locationSizeInEachStep
     * is how many positions one step advances, and currentLocationIndex and nextLocationIndex
     * bound the span drawn by the current step. stepSize and locationSizeInEachStep are re-planned
     * every 30 steps.
     */
    private int totalLocationSize, stepIndex, currentLocationIndex, nextLocationIndex, currentPhotoIndex, stepSize, locationSizeInEachStep;
    private ArrayList<PhotoBean> listPhotos;
    private ArrayList<Location> listLocations;
    private Location currentLocation;
    private Marker advanceMarker;
    /**
     * All values are in milliseconds. timeReplayBegin is the wall clock at the first step,
     * lPausedDuration is the total paused time subtracted from elapsed time, and delayOfEachStep
     * is the message delay, tuned so that steps average durationOfEachStep.
     */
    private long totalReplayDuration, timeReplayBegin, delayOfEachStep, durationOfEachStep, lVideoTakenTime, lPausedDuration;
    private BitmapDescriptor photoDescriptor;
    private int iPhotoSize, photoWidth, photoHeight;
    private String strVideoName; // e.g. "MyTrack-RouteName-20220102121526"
    /**
     * Dispatches the numeric message codes handled in handleMessage; it is created on the main
     * looper in onCreate.
     */
    public Handler mHandler;

    /**
     * The launcher has to be registered while the activity is being created, which is why onCreate
     * calls this; its result goes to onVideoPermissionResult.
     */
    private void initActivityResultLauncher() {
        mediaProjectionLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onVideoPermissionResult);
    }

    private void initMyRoute() {
        // Creates the overlay manager for the current map, so it must run after onMapReady has set
        // mMap. isPace and the distance unit are copied into it at creation, so later changes to
        // them do not reach it.
        myRouteOnMap = new MapOverlayManager(mContext, mMap);
        myRouteOnMap.metric = isPace;
        myRouteOnMap.distanceUnit = strDistanceUnit;
    }

    private void getRouteInfoAndFill() {
        // Copies the route's summary fields into activity state before the text views are filled.
        // Type 11 sets isRunningSport, which showDistanceAndSpeedInfo uses for the calorie line,
        // and types from 13 up show the maximum speed next to the average.
        laRouteTime[0] = myRoute.getBeginTime();
        laRouteTime[1] = myRoute.getEndTime();
        strRouteName = myRoute.getRouteName();
        strRouteDesc = myRoute.getRouteDesc();
        fAvgSpeed = myRoute.getAverageSpeed();
        fMaxSpeed = myRoute.getMaxSpeed();
        fRouteDistance = myRoute.getDistance();
        lRouteDuration = myRoute.getDuration();
        isRunningSport = (myRoute.getRouteType() == 11);
        isShowMaxSpeed = (myRoute.getRouteType() >= 13);
        isPace = TrackUtils.isPaceEnabled(mContext, myRoute.getRouteType());
        strDistanceUnit = TrackUtils.getDistanceUnit(mContext, myRoute.getRouteType());
        showDistanceAndSpeedInfo();

        // A blank or missing name hides the header line and shows the none-set string in the
        // detail panel; the description below is handled the same way.
        if (strRouteName == null || strRouteName.trim().isEmpty()) {
            tvRouteName.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvMyRouteName)).setText(R.string.none_set);
        } else {
            tvRouteName.setText(strRouteName);
            ((TextView) findViewById(R.id.tvMyRouteName)).setText(strRouteName);
        }
        ((TextView) findViewById(R.id.tvMyNickName)).setText(TrackUtils.getSettingString(mContext, "pref_nickname_by_aid", "").trim());

        if (strRouteDesc == null || strRouteDesc.trim().isEmpty()) {
            tvRouteDesc.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvMyRouteDesc)).setText(R.string.none_set);
        } else {
            tvRouteDesc.setText(strRouteDesc);
            ((TextView) findViewById(R.id.tvMyRouteDesc)).setText(strRouteDesc);
        }
        ((TextView) findViewById(R.id.tvMyRouteCreateDate)).setText(TrackUtils.formatTimestamp(10, laRouteTime[0]));
    }

    // 在MyTracks中完成航迹显示
    private void drawMyRoute() {
        // The track line is drawn first because drawRouteLine fills listLatLng and locationSize,
        // which drawOtherMarkers needs for the start and end markers.
        drawRouteLine(myRouteOnMap);
        //start, end and marks
        drawOtherMarkers(myRouteOnMap, myRoute.getAutoMarkStop(), myRoute.getMarkEveryKm());
        drawSelfMarkers();

        //Altitude
        showAltitudeInfo();

        // The stats are read again from the route bean. When the distance is zero or negative, the
        // values shown earlier by getRouteInfoAndFill stay in place.
        fRouteDistance = myRoute.getDistance();
        fMaxSpeed = myRoute.getMaxSpeed();
        fAvgSpeed = myRoute.getAverageSpeed();
        if (fRouteDistance <= 0) {
            return;
        }
        showDistanceAndSpeedInfo();
    }

    /**
     * Chooses the map style from the map theme preference. The device setting follows the night
     * flag of the current configuration, the dark theme uses the loaded night style, and daylight
     * clears any style. An undefined night flag, an unknown theme value or a night style that
     * failed to load leaves the style unchanged, and nothing happens before the map is ready.
     */
    private void setMapStyleByTheme() {
        if (mMap != null) {
            String strMapTheme = TrackUtils.getPrefString(mActivity, "pref_map_theme", "map_theme_device");
            switch (strMapTheme) {
                case "map_theme_device":
                    int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                    switch (nightModeFlags) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            Log.d("MyTracks", "Dark mode---");
                            if (mapStyleInNight != null) {
                                mMap.setMapStyle(mapStyleInNight);
                            }
                            break;
                        case Configuration.UI_MODE_NIGHT_NO:
                            Log.d("MyTracks", "light mode---");
                            mMap.setMapStyle(null);
                            break;
                    }
                    break;
                case "map_theme_dark":
                    if (mapStyleInNight != null) {
                        mMap.setMapStyle(mapStyleInNight);
                    }
                    break;
                case "map_theme_daylight":
                    mMap.setMapStyle(null);
                    break;
            }
        }
    }

    private void drawRouteLine(MapOverlayManager mapTrackDrawer) {
        getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getBoolean("pref_is_satellite", false);

        // Get My Track
        listLatLng = myDB.getRoutePoints(lRouteId);

        locationSize = listLatLng.size();
        // The list and the route's time span and distance are handed to the drawer even when the
        // list is empty.
        mapTrackDrawer.pendingPoints = listLatLng;
        long beginTime = myRoute.getBeginTime(), endTime = myRoute.getEndTime();
        float distance = myRoute.getDistance();

        mapTrackDrawer.startTime = beginTime;
        mapTrackDrawer.endTime = endTime;
        mapTrackDrawer.totalDistance = distance;

        if (locationSize < 1) {
            showMessageWithSnackBar(R.string.no_points_on_map);
        } else {
            int lineColor = iRouteLineColor;
            // A stored route width of 0 means the route has no width of its own, so the default
            // from the preferences is used.
            int width = (iRouteLineWidth == 0) ? iDefaultLineWidth : iRouteLineWidth;
            mapTrackDrawer.drawPolyline(lineColor, width);
            mapTrackDrawer.zoomToTrack(mMap, mapWidth, mapHeight, false);
        }
        // After 800 ms, message 81 records the camera that zoomToTrack produced, which the zoom
        // button later returns to.
        mHandler.sendEmptyMessageDelayed(81, 800);
    }

    /**
     * Adds three groups of markers: track points always, pause markers only when
     * autoMarkStopLength is positive, and either per-distance markers or plain start and end
     * markers.
     */
    private void drawOtherMarkers(MapOverlayManager mapTrackDrawer, int autoMarkStopLength, int markEveryKm) {
        //读取航点Marker
        mapTrackDrawer.trackPoints = myDB.getRouteTrackPoints(lRouteId);
        mapTrackDrawer.buildTrackMarkers();
        //读取停留点Markers
        if (autoMarkStopLength > 0) {
            long beginTime = laRouteTime[0], endTime = laRouteTime[1];
            // The pause length is multiplied by 60 before the query, so a setting of 5 asks for
            // stops of 300.
            mapTrackDrawer.endBeans = myDB.getPauseMarkers(autoMarkStopLength * 60, beginTime, endTime);
            mapTrackDrawer.buildEndMarkers();
        } else {
            mapTrackDrawer.clearEndMarkers();
        }
        //读取公里分段点Markers
        if (markEveryKm > 0) {
            // Per-distance markers replace the start and end markers, so those are cleared first.
            mapTrackDrawer.clearEndpointMarkers();
            mapTrackDrawer.startBeans = myDB.getSpeedMarkers(strDistanceUnit, laRouteTime[0], laRouteTime[1], markEveryKm, isPace);
            Log.d("MyTracks", "EveryKmMarker count:" + mapTrackDrawer.startBeans.size());
            mapTrackDrawer.buildStartMarkers();
        } else {
            mapTrackDrawer.clearStartMarkers();
            //起点和终点 Marker
            if (locationSize >= 2) {
                mapTrackDrawer.updateEndpointMarkers(listLatLng.get(0), listLatLng.get(locationSize - 1));
            }
        }
    }

    // Self markers
    private void drawSelfMarkers() {
        // Adds a marker for each of the user's own markers within the route's time span; it does
        // nothing when the database is closed.
        if (myDB == null || !TrackDatabase.isDatabaseOpen()) return;
        //所有自设Markers
        ArrayList<MarkerBean> markersSelf = myDB.getSortedMarkers(1, laRouteTime[0], laRouteTime[1]);
        alMarkers = new ArrayList<>(markersSelf.size());
        for (MarkerBean myBean : markersSelf) {
            double latitude = myBean.getLatitude();
            double longitude = myBean.getLongitude();
            int indexMarker = myBean.getColor();
            String description = myBean.getTitle();
            long timestamp = myBean.getMakeTime();
            // A negative colour index falls back to icon 0, and larger ones wrap around the icon
            // table; with 8 icons, colour 10 would pick icon 2.
            if (indexMarker < 0) indexMarker = 0;
            else indexMarker = indexMarker % TrackUtils.routeIconResIds.length;
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(latitude, longitude));
            markerOptions.title(description);
            markerOptions.snippet(TrackUtils.formatTimestamp(19, timestamp) + TrackUtils.formatCoordinatesDebug(latitude, longitude));
            Marker currentMarker = mMap.addMarker(markerOptions);
            // A null marker ends the loop, so any later markers are neither drawn nor kept in
            // alMarkers.
            if (currentMarker == null) break;
            // the icon bitmap is loaded in the background and then set on the marker
            BackgroundTaskRunner.runInBackground(indexMarker, mContext, description, bitmap -> {
                if (bitmap != null) {
                    currentMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else {
                    currentMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
                }
            });
            alMarkers.add(currentMarker);
        }
    }

    @Deprecated
    private ArrayList<Location> changeToLocations(ArrayList<LocationBean> list) {
        ArrayList<Location> locations = new ArrayList<>(list.size());
        for (LocationBean bean : list) {
            locations.add(bean.toLocation());
        }
        return locations;
    }

    private void showPhotosDuringRoute() {
        // Switches the animator to child 2 and, after 1600 ms, starts the runnable for photos met
        // during the route.
        viewAnimator.setDisplayedChild(2);
        mHandler.postDelayed(runnableShowPhotosDuringARoute, DURATION_SHOW_PHOTO);
    }

    private void showPhotosAtRouteEnd() {
        // Does the same switch at the end of the route, where the runnable keeps showing every
        // photo that is left.
        viewAnimator.setDisplayedChild(2);
        mHandler.postDelayed(runnableShowPhotosInTheEndOfARoute, DURATION_SHOW_PHOTO);
    }

    private void getAllPhotosAndLocations(long startTime, long endTime) {
        // Photos are queried for the route's time span, and the database assigns a location to
        // each of them only when at least one exists.
        listPhotos = TrackUtils.queryPhotos(mContext, startTime, endTime);
        iPhotoSize = listPhotos.size();
        if (iPhotoSize < 1) return;
        myDB.assignPhotoLocations(startTime, endTime, listPhotos);
    }

    /**
     * Decides whether the next photo belongs at the current point. It is true when the photo was
     * taken at or before the current location's time, when this is the last stretch of the route,
     * or when its time is at least as close to the current location as to the next one. With
     * photos off or all shown, the result is false. Example: with the current point at 100 s, the
     * next at 110 s and the photo at 104 s, the gaps are 4 and 6, so the photo shows now.
     */
    private boolean shouldShowCurrentPhoto(int photoIndex, Location currentLocation, int nextLocationIndex) {
        if (isPhotoAllowedInVideo && photoIndex < iPhotoSize) {
            long currentPhotoTakenTime = listPhotos.get(photoIndex).getTakeTime();
            return (currentPhotoTakenTime <= currentLocation.getTime() ||
                    (currentLocationIndex + locationSizeInEachStep) >= totalLocationSize ||
                    Math.abs(currentLocation.getTime() - currentPhotoTakenTime) <= Math.abs(listLocations.get(nextLocationIndex).getTime() - currentPhotoTakenTime));
        }
        return false;
    }

    /**
     * Prepares and starts an animated replay: it clears the markers and photos of an earlier run,
     * resets the chart, plans the step timing and, after 2000 ms, hands over to
     * startAnimationSteps.
     */
    private void replayDynamically() {
        if (myRouteOnMap != null) {
            myRouteOnMap.resetMarkers();
        } else {
            initMyRoute();
        }
        clearSelfMarkers();
        clearPhotoMarkers();
        if (isChartAllowedInVideo && chartHelper != null) {
            // reset the chart
            chartHelper.layout.setVisibility(View.GONE);
            // The chart is emptied and given a fresh segment keyed by the route begin time, with
            // the altitude calibration read again from the preferences. A begin time of zero or
            // less leaves the chart without a segment.
            chartHelper.locations.clear();
            chartHelper.trackId = 0;
            ChartView chartView = chartHelper.chartView;
            chartView.clearPoints();
            chartView.scrollTo(0, 0);
            chartHelper.trackId = laRouteTime[0];
            chartHelper.track = chartHelper.trackId > 0 ? new RouteSegment(chartHelper.trackId) : null;
            chartHelper.altitudeOffset = (int) TrackUtils.getPrefFloat(chartHelper.context, "pref_altitude_calibration");
            chartHelper.layout.setVisibility(View.VISIBLE);
        }
        // The preference holds seconds with a default of 5, so the default budget is 5000 ms.
        totalReplayDuration = TrackUtils.getPrefInt(mContext, "pref_animation_duration", 5) * 1000L;

        // One location or fewer cannot be animated, so the replay ends at once without completion
        // handling.
        if (totalLocationSize <= 1) {
            showMessageWithSnackBar(R.string.no_points_on_map);
            replayEnd(false);
            return;
        }
        // A zero duration skips the animation: the static route is drawn and the full chart is
        // filled in one go.
        if (totalReplayDuration == 0) {
            drawMyRoute();
            replayEnd(false);
            if (isChartAllowedInVideo && chartHelper != null) {
                chartHelper.addLocations(listLocations);
            }
            return;
        }
        findViewById(R.id.btnExport).setVisibility(View.GONE);
        viewAnimator.setDisplayedChild(0);//隐藏轨迹属性信息
        Log.d("MyTracks", "---RRA: view switched to text info-----");

        // The polyline is set up with the route colour and width before any step adds points to
        // it.
        myRouteOnMap.drawPolyline(iRouteLineColor, (iRouteLineWidth == 0) ? iDefaultLineWidth : iRouteLineWidth);
        //显示到起点处
        LatLng firstLatLng = getLatLngFromLocation(listLocations.get(0));
        // The camera moves to the first location, keeping the current zoom, with tilt 67 and
        // bearing 0.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(firstLatLng, mMap.getCameraPosition().zoom, 67, 0)));

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(firstLatLng);
        markerOptions.icon(arrowUpBitmapDescriptor);
        // Anchoring at the centre makes setRotation turn the arrow around the location itself.
        markerOptions.anchor(0.5f, 0.5f);//图标中心
        advanceMarker = mMap.addMarker(markerOptions);

        // each step lasts at least 20 ms
        stepSize = totalLocationSize;
        // The plan is one location per step, each step lasting the budget divided by the location
        // count. When that is below 20 ms, the step is fixed at 20 ms and several locations are
        // merged into each step. Example: 1000 locations and 5000 ms give 5 ms, which is raised to
        // 20, so stepSize = 1 + 5000/20 = 251 and each step covers 1000/251 = 3 locations; 100
        // locations give 50 ms steps of one location each.
        locationSizeInEachStep = 1;
        durationOfEachStep = totalReplayDuration / totalLocationSize;
        if (durationOfEachStep < 20) {
            durationOfEachStep = 20;
            stepSize = (int) (1 + totalReplayDuration / durationOfEachStep);
            locationSizeInEachStep = totalLocationSize / stepSize;
        }
        // The message delay starts 10 ms below the step length, leaving that time for the work
        // done inside a step, and it is corrected every 30 steps; a 20 ms step starts with a 10 ms
        // delay.
        delayOfEachStep = durationOfEachStep - 10;
        // Keeps at least one location per step.
        if (locationSizeInEachStep < 1) locationSizeInEachStep = 1;
        Log.d("MyTracks", "===location size:" + totalLocationSize + ", total duration:" + totalReplayDuration + "ms, each step duration:" + durationOfEachStep + "ms, Steps:" + stepSize + ", locations in each step:" + locationSizeInEachStep);

        //切换到动画显示信息
        showTitleInfoInReplaying(true);

        // The photo marker list is replaced only when photos will be shown; otherwise the list
        // from onCreate stays.
        if (isPhotoAllowedInVideo && iPhotoSize > 0) {  //当需要显示照片时,准备一个照片标记数组
           alPhotoMarkers = new ArrayList<>(iPhotoSize);
        }
        // Pause time is counted afresh for each replay, so the timing correction sees only this
        // run.
        lPausedDuration = 0;

        // The intro info stays on screen for 2000 ms before the first step.
        mHandler.postDelayed(this::startAnimationSteps, DURATION_SHOW_VIDEO_INFO);
    }

    /**
     * Starts the step loop. It restores the export button and animator child 1, resets the
     * counters, records the start time and seeds the chart with the first location before the
     * first step.
     */
    private void startAnimationSteps() {
        findViewById(R.id.btnExport).setVisibility(View.VISIBLE);
        viewAnimator.setDisplayedChild(1);
        stepIndex = 0;
        currentLocationIndex = 0;
        currentPhotoIndex = 0;
        fCurrentDistance = 0;
        timeReplayBegin = System.currentTimeMillis();
        // The chart's locations list serves as a one-entry buffer: the computed values are added,
        // pushed to the chart and emptied again right after.
        if (isChartAllowedInVideo) {
            double[] values = new double[3];
            chartHelper.computeStats(listLocations.get(0), values);
            ArrayList<double[]> points = chartHelper.locations;
            points.add(values);
            ChartView chartView = chartHelper.chartView;
            chartView.addPoints(points);
            chartView.setShowPointer(false);
            chartView.invalidate();
            points.clear();
            showLocationInfo(listLocations.get(0), 0);
        }
        drawOneLocation();
    }

    /**
     * Runs one animation step per call, chained by message 133. When the planned steps are done,
     * it draws the rest of the track and finishes with the markers, any leftover photos and
     * replayEnd.
     */
    private void drawOneLocation() {
        //进入Loop
        if (stepIndex < stepSize) {
            // A paused replay stops the chain here; resuming calls this method again from onClick.
            if (!isAnimationReplaying) return;
            // 切换路线三角形的位置到新点
            nextLocationIndex = Math.min(currentLocationIndex + locationSizeInEachStep, totalLocationSize - 1);
            //轨迹片断
            myRouteOnMap.addPoints(getLatlngsFromLocations(listLocations, currentLocationIndex, nextLocationIndex));
            LatLng lastLatLng = getLatLngFromLocation(currentLocation = listLocations.get(currentLocationIndex));
            LatLng nextLatLng = getLatLngFromLocation(listLocations.get(nextLocationIndex));

            mMap.moveCamera(CameraUpdateFactory.newLatLng(nextLatLng));
            advanceMarker.setPosition(nextLatLng);
            advanceMarker.setRotation(listLocations.get(nextLocationIndex).getBearing());

            //计算路程
            for (int i = currentLocationIndex + 1; i <= nextLocationIndex; i++) {
                Location currentLocation = listLocations.get(i);
                LatLng currentLatLng = getLatLngFromLocation(currentLocation);
                fCurrentDistance += (float) SphericalUtil.computeDistanceBetween(lastLatLng, currentLatLng);
                lastLatLng = currentLatLng;
            }

            if (isChartAllowedInVideo) {
                Location nextLocation = listLocations.get(nextLocationIndex);
                double[] values = new double[3];
                // computeStats fills values for the chart and returns a pair whose first value is
                // shown as altitude and whose second is shown as speed.
                Pair chartPoint = chartHelper.computeStats(nextLocation, values);
                ArrayList<double[]> points = chartHelper.locations;
                points.add(values);
                ChartView chartView = chartHelper.chartView;
                chartView.addPoints(points);
                chartView.setShowPointer(false);
                chartView.invalidate();
                points.clear();
                showLocationInfo(listLocations.get(nextLocationIndex).getTime(), (Double) chartPoint.first, (Double) chartPoint.second, fCurrentDistance);
            } else {
                // Without the chart, the speed and altitude come straight from the raw location.
                showLocationInfo(listLocations.get(nextLocationIndex), fCurrentDistance);
            }

            // prepare for the next step
            stepIndex++;
            // The next step starts where this one ended.
            currentLocationIndex = nextLocationIndex;
            if ((stepIndex % 30) == 0) {// every 30 steps, re-tune the timing
                // For the timing correction, elapsed time minus pauses gives the real average step
                // length, and the delay moves by its difference from the planned length, never
                // below 3 ms. The rest of the budget is split over the remaining steps, rounded
                // up, and the positions left are spread over them. Example: with 1000 positions, 3
                // per step and 5000 ms, 30 steps taking 900 ms average 30 ms, so a 10 ms delay
                // drops to 0 and is clamped to 3. That leaves 4100 ms for 137 steps of 910/137 = 6
                // positions each, and stepSize becomes 167.
                long long_lRouteDuration = System.currentTimeMillis() - timeReplayBegin - lPausedDuration;
                long avgStepDuration = long_lRouteDuration / stepIndex;
                if (avgStepDuration != durationOfEachStep) {
                    delayOfEachStep -= (avgStepDuration - durationOfEachStep);
                    if (delayOfEachStep < 3) delayOfEachStep = 3;
                }
                long realDuration = totalReplayDuration - long_lRouteDuration;
                int remainingSteps = (int) (realDuration / avgStepDuration);
                if (realDuration % avgStepDuration != 0) remainingSteps++;//向上舍入
                // When the budget is already used up, the remaining count is zero or negative and
                // the current plan is kept.
                if (remainingSteps > 0) {
                    locationSizeInEachStep = (totalLocationSize - currentLocationIndex) / remainingSteps;
                    if (locationSizeInEachStep == 0) locationSizeInEachStep = 1;
                    stepSize = stepIndex + remainingSteps;
                    // The step count is held at or below the number of positions.
                    if (stepSize > totalLocationSize) stepSize = totalLocationSize;
                }
            }

            //添加照片
            if (shouldShowCurrentPhoto(currentPhotoIndex, currentLocation, nextLocationIndex)) {
                //Photo:正式显示照片
                showCurrentPhotoAndItsMarker(currentPhotoIndex++);
                // The flag tells a resume click not to restart the chain, since the photo runnable
                // posts message 133 itself once the photos near this point are done. The step
                // waits 500 ms and then switches to the photos.
                isShowingPhotosInRoute = true;
                mHandler.postDelayed(this::showPhotosDuringRoute, DURATION_BEFORE_PHOTO_SHOWING);
                return;
            }
            // Schedules the next step with the tuned delay.
            mHandler.sendEmptyMessageDelayed(133, delayOfEachStep);

        } else {
            //画余下的航迹
            if (currentLocationIndex < totalLocationSize) {
                // The remaining positions are appended up to and including the last one.
                myRouteOnMap.addPoints(getLatlngsFromLocations(listLocations, currentLocationIndex, totalLocationSize));
            }
            // The real elapsed time is logged for timing only.
            long realEndTime = System.currentTimeMillis() - timeReplayBegin - lPausedDuration;
            Log.d("MyTracks", "---Step:" + stepIndex + ", used time: " + realEndTime / 1000.0 + "s");
            //去掉箭头
            advanceMarker.remove();
            // After the arrow is removed, the camera fits the whole track and the final markers
            // are drawn as in the static view.
            myRouteOnMap.zoomToBounds(mMap, mapWidth, mapHeight);
            drawOtherMarkers(myRouteOnMap, myRoute.getAutoMarkStop(), myRoute.getMarkEveryKm());
            drawSelfMarkers();

            // Photos not shown during the steps are shown one by one at the end, before the replay
            // ends.
            if (isPhotoAllowedInVideo && currentPhotoIndex < iPhotoSize) {
                //Photo:正式显示照片
                showCurrentPhotoAndItsMarker(currentPhotoIndex++);
                mHandler.postDelayed(this::showPhotosAtRouteEnd, DURATION_BEFORE_PHOTO_SHOWING);
                return;
            }

            // The run counts as completed here.
            replayEnd(true);
        }
    }

    /**
     * Takes speed from the Location in metres per second and multiplies it by 3.6 for km/h, so 5
     * m/s gives 18. Elapsed time is shown only for routes longer than 3000 ms.
     */
    private void showLocationInfo(Location location, float distance) {
        if (lRouteDuration > 3000)
            tvDuration.setText(TrackUtils.formatDuration(location.getTime() - laRouteTime[0]));
        tvDistance.setText(TrackUtils.formatDistance(distance, strDistanceUnit, true));
        tvAvgMaxSpeed.setText(TrackUtils.formatSpeed(location.getSpeed() * 3.6f, strDistanceUnit, isPace,  true));
        tvAltitude.setText(TrackUtils.formatAltitude((float)location.getAltitude(), strDistanceUnit, true));
    }
    /**
     * Gives the same display for chart-computed values, whose speed is passed on without
     * conversion.
     */
    private void showLocationInfo(long timeStamp, double altitude, double speed, float distance) {
        if (lRouteDuration > 3000)
            tvDuration.setText(TrackUtils.formatDuration(timeStamp - laRouteTime[0]));
        tvDistance.setText(TrackUtils.formatDistance(distance, strDistanceUnit, true));
        tvAvgMaxSpeed.setText(TrackUtils.formatSpeed((float)speed, strDistanceUnit, isPace,  true));
        tvAltitude.setText(TrackUtils.formatAltitude((float)altitude, strDistanceUnit, true));
    }

    /**
     * Clears the run flag and restores the play icon and the chart. Only a completed run restores
     * the summary labels and bottom icons and resets the counters, which makes the next replay
     * click open the settings dialog instead of resuming. When recording was allowed, message 134
     * stops it one second later.
     */
    private void replayEnd(boolean isCompletion) {
        isAnimationReplaying = false;
        ibReplay.setImageResource(R.drawable.ic_play_goto_start_36dp);
        llSpeedChart.setVisibility(View.VISIBLE);
        if (isCompletion) {
            showTitleInfoInReplaying(false);
            showDistanceAndSpeedInfo();
            setBottom3IconsVisibility(true);
            //to get ready for the next replaying
            stepIndex = 0;
            currentLocationIndex = 0;
            currentPhotoIndex = 0;
            fCurrentDistance = 0;
        }
        if (isVideoAllowed) {// send the end-recording message only when video recording was allowed
            mHandler.sendEmptyMessageDelayed(134, 1000);
        }
    }

    /**
     * true switches the header labels to the animated layout and hides the altitude rows; false
     * restores the summary layout.
     */
    private void showTitleInfoInReplaying(boolean animation){
        findViewById(R.id.tvLblData).setVisibility(animation ? View.GONE : View.VISIBLE);
        findViewById(R.id.tvRouteData).setVisibility(animation ? View.GONE : View.VISIBLE);
        findViewById(R.id.tvLblDuration).setVisibility(animation ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvLblDistance).setVisibility(animation ? View.VISIBLE : View.GONE);
        ((TextView)findViewById(R.id.tvLblSpeed)).setText(animation ? R.string.action_altitude : R.string.action_speed_avg);
        findViewById(R.id.llAltitude1).setVisibility(animation ? View.GONE : View.VISIBLE);
        findViewById(R.id.llAltitude2).setVisibility(animation ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops the capture service and clears the recording flag. The gallery copy is attempted only
     * when MyApplication.isRecording is set, one second later through message 135.
     */
    private void endVideoRecording() {
        Log.d("MyTracks", "AVA:stop video Recording.");
        stopService(intentVideoService);
        isVideoAllowed = false;
        if (MyApplication.isRecording) {
            // refresh the gallery and notify the user 1 second later
            mHandler.sendEmptyMessageDelayed(135, 1000);
        } else {
            showMessageWithSnackBar("No video for exception.");
        }
    }

    private LatLng getLatLngFromLocation(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Converts the positions in [fromIndex, toIndexExclusive) into a new list; equal indexes give
     * an empty list.
     */
    private List<LatLng> getLatlngsFromLocations(List<Location> locations, int fromIndex, int toIndexExclusive) {
        List<LatLng> latlngList = new ArrayList<>();
        for (int i = fromIndex; i < toIndexExclusive; i++) {
            latlngList.add(getLatLngFromLocation(locations.get(i)));
        }
        return latlngList;
    }

    /**
     * Removes the photo markers from the map but keeps the list object for reuse.
     */
    private void clearPhotoMarkers() {
        if (alPhotoMarkers == null) return;
        for (Marker item : alPhotoMarkers) {
            item.remove();
        }
        alPhotoMarkers.clear();
    }

    /**
     * Drops the list after removing its markers; drawSelfMarkers builds a new one.
     */
    private void clearSelfMarkers() {
        if (alMarkers == null) return;
        for (Marker item : alMarkers) {//remove corresponding markers
            item.remove();
        }
        alMarkers = null;
    }

    /**
     * 在MapView上显示距离、耗时、平均速度、最大速度
     */
    private void showDistanceAndSpeedInfo() {
        // Fills the summary panel. With a body weight set and a running route, the first slot
        // shows calories; otherwise it shows the route's start date and time, split from one
        // formatted string. Example: weight 60, 1800000 ms and an average speed of 10 give 60 ×
        // 0.5 × 1.25 × 10 = 375.0.
        int weight = TrackUtils.getCalorieWeight(this);
        if (weight > 0 && isRunningSport) {
            ((TextView) findViewById(R.id.tvLblData)).setText(getString(R.string.calorie));
            // r.duration是毫秒，卡路里是每小时的消耗，故除以3600x1000
            float pace = fAvgSpeed;
            float calorie = weight * (lRouteDuration / 3600000f) * 1.25f * pace;
            ((TextView) findViewById(R.id.tvRouteData)).setText(TrackUtils.oneDecimalFormat.format(calorie));
        } else {
            // Characters 0 to 10 form the date and 11 to 19 the time, which relies on the
            // 19-character format.
            String strDateTime = TrackUtils.formatTimestamp(19, laRouteTime[0]);//"2022-06-05 08:00:01"
            ((TextView) findViewById(R.id.tvLblData)).setText(strDateTime.substring(0, 10));
            ((TextView) findViewById(R.id.tvRouteData)).setText(strDateTime.substring(11, 19));
        }
        ((TextView) findViewById(R.id.tvRouteDuration)).setText(TrackUtils.formatDuration(lRouteDuration));

        ((TextView) findViewById(R.id.tvRouteDistance)).setText(TrackUtils.formatDistance(fRouteDistance, strDistanceUnit, true));
        ((TextView) findViewById(R.id.tvRouteDistance2)).setText(TrackUtils.formatDistance(fRouteDistance, strDistanceUnit, true));
        ((TextView) findViewById(R.id.tvRouteDuration2)).setText(TrackUtils.formatDuration(lRouteDuration));

        // Routes shorter than 3000 ms show the zero-speed text instead of a speed.
        if (lRouteDuration < 3000) {
            ((TextView) findViewById(R.id.tvRouteMaxSpeed)).setText(R.string.zero_speed_info);
        } else {
            if (isShowMaxSpeed) {
                ((TextView) findViewById(R.id.tvLblSpeed)).setText(R.string.max_speed);
                ((TextView) findViewById(R.id.tvRouteMaxSpeed)).setText(getSpeedString(fAvgSpeed, fMaxSpeed));
            } else {
                ((TextView) findViewById(R.id.tvLblSpeed)).setText(R.string.action_speed_avg);
                ((TextView) findViewById(R.id.tvRouteMaxSpeed)).setText(TrackUtils.formatSpeed(fAvgSpeed, strDistanceUnit, isPace, true));
            }
        }
        // With pace on, the average label switches to the per-distance text; the slot
        // tvRouteAverageSpeed2 gets the maximum speed.
        if (isPace) ((TextView) findViewById(R.id.tvLblAvgSpeed)).setText(R.string.min_per_km);
        ((TextView) findViewById(R.id.tvRouteAverageSpeed)).setText(TrackUtils.formatSpeed(fAvgSpeed, strDistanceUnit, isPace, true));
        ((TextView) findViewById(R.id.tvRouteAverageSpeed2)).setText(TrackUtils.formatSpeed(fMaxSpeed, strDistanceUnit, isPace, true));
    }

    /**
     * Joins the average and maximum as "avg/max" plus the unit suffix from
     * setDistanceUnitAndSpeedUnit. In pace mode, an average below 0.0001 returns an empty string.
     */
    public String getSpeedString(float avgSpeed, float maxSpeed) {
        if (isPace) {
            if (avgSpeed < 0.0001f) return "";
            return TrackUtils.formatSpeed(avgSpeed, strDistanceUnit, true, false) + "/" + TrackUtils.formatSpeed(maxSpeed, strDistanceUnit, true, false) + strSpeedUnit;
        }
        return TrackUtils.formatSpeed(avgSpeed, strDistanceUnit, false, false) + "/" + TrackUtils.formatSpeed(maxSpeed, strDistanceUnit, false, false) + strSpeedUnit;
    }

    /**
     * 最大速度的单位
     */
    private void setDistanceUnitAndSpeedUnit() {
        // Sets isPace, the distance unit code and the matching ratio and speed suffix. Codes "2"
        // and "3" get their own ratio and suffix, and any other code keeps ratio 1 and the
        // kilometre suffix.
        isPace = TrackUtils.isPaceEnabled(mContext, myRoute.getRouteType()); // 是否采用步速（分钟/公里）的格式记录和显示速度

        strDistanceUnit = TrackUtils.getDistanceUnit(mContext, myRoute.getRouteType());
        fDistanceUnitRatio = 1.0f;
        if ("2".equals(strDistanceUnit)) {//mile
            fDistanceUnitRatio = 0.621371f;
        } else if ("3".equals(strDistanceUnit)) {//nautical mile
            fDistanceUnitRatio = 0.5399568f;
        }

        isRunningSport = (myRoute.getRouteType() == 11);//11 for run
        if (isPace) {
            strSpeedUnit = " /km"; // pace(/km by default)
            if (strDistanceUnit.equals("2")) strSpeedUnit = " /mi"; // pace(/mile)
            else if (strDistanceUnit.equals("3")) strSpeedUnit = " nm"; // pace(/NM)
        } else {
            strSpeedUnit = " km/h";
            if (strDistanceUnit.equals("2")) strSpeedUnit = " mph"; // miles/hour
            else if (strDistanceUnit.equals("3")) strSpeedUnit = " kn"; // knots
        }
    }

    /**
     * Runs while photos are shown mid-route. Each call shows the next photo if it still matches
     * the current point and reposts itself after 1600 ms; otherwise it returns to animator child
     * 1, clears the photo flag and resumes the steps with message 133.
     */
    Runnable runnableShowPhotosDuringARoute = new Runnable() {
        @Override
        public void run() {
            if (shouldShowCurrentPhoto(currentPhotoIndex, currentLocation, nextLocationIndex)) {
                showCurrentPhotoAndItsMarker(currentPhotoIndex++);
                mHandler.postDelayed(this, DURATION_SHOW_PHOTO);
            } else {
                viewAnimator.setDisplayedChild(1);
                isShowingPhotosInRoute = false;
                mHandler.sendEmptyMessageDelayed(133, delayOfEachStep);
            }
        }
    };
    /**
     * End-of-route version: it shows every remaining photo at 1600 ms intervals, then returns to
     * child 1 and completes the replay.
     */
    Runnable runnableShowPhotosInTheEndOfARoute = new Runnable() {
        @Override
        public void run() {
            if (currentPhotoIndex < iPhotoSize) {
                showCurrentPhotoAndItsMarker(currentPhotoIndex++);
                mHandler.postDelayed(this, DURATION_SHOW_PHOTO);
            } else {
                viewAnimator.setDisplayedChild(1);
                replayEnd(true);
            }
        }
    };

    /**
     * Shows or hides the map type, replay and zoom buttons together.
     */
    private void setBottom3IconsVisibility(boolean visible) {
        findViewById(R.id.btnChooseMapType).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnReplay).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnZoom).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Show photo in ZoomViewer 和 显示Marker在地图上
    private void showCurrentPhotoAndItsMarker(int currentPhotoIndex) {
        // The parameter is the index to show; callers pass currentPhotoIndex and then advance it.
        // The photo is loaded asynchronously and scaled to fit the photo area, and a placemark
        // marker with its time and coordinates is added to alPhotoMarkers so that a new replay can
        // remove it.
        PhotoBean thisPhotoMarker = listPhotos.get(currentPhotoIndex);
        // Load Photo
        Picasso picasso = Picasso.get();
        RequestCreator request = picasso.load(Uri.fromFile(new File(thisPhotoMarker.getPath())));
        request.resize(photoWidth, photoHeight);
        request.centerInside();
        request.into(zoomPhotoView);

        //Show Photo Marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(thisPhotoMarker.getLatitude(), thisPhotoMarker.getLongitude()));
        markerOptions.icon(photoDescriptor);
        markerOptions.title(TrackUtils.formatTimestamp(19, thisPhotoMarker.getTakeTime()));
        markerOptions.snippet(TrackUtils.formatCoordinatesDebug(thisPhotoMarker.getLatitude(), thisPhotoMarker.getLongitude()));
        alPhotoMarkers.add(mMap.addMarker(markerOptions));
    }

    private void showAltitudeInfo() {

        // Reads shared values from MyApplication; a value of -9999 in the first one hides both
        // altitude rows.
        if (MyApplication.maxSpeed == -9999.0f) {
            findViewById(R.id.llAltitude1).setVisibility(LinearLayout.GONE);
            findViewById(R.id.llAltitude2).setVisibility(LinearLayout.GONE);
            return;
        }
        findViewById(R.id.llAltitude1).setVisibility(LinearLayout.VISIBLE);
        findViewById(R.id.llAltitude2).setVisibility(LinearLayout.VISIBLE);
        ((TextView) findViewById(R.id.tvLblMinAltitude)).setText(TrackUtils.formatAltitude(MyApplication.maxSpeed, strDistanceUnit, true));
        ((TextView) findViewById(R.id.tvLblMaxCum)).setText(TrackUtils.formatAltitude(MyApplication.minAltitude, strDistanceUnit, true));
        ((TextView) findViewById(R.id.tvLblMaxAltitude)).setText(TrackUtils.formatAltitude(MyApplication.totalDistance, strDistanceUnit, true));
        ((TextView) findViewById(R.id.tvLblAltitudeLoss)).setText(TrackUtils.formatAltitude(MyApplication.maxAltitude, strDistanceUnit, true));

        ((TextView) findViewById(R.id.tvLblMinAltitude2)).setText(TrackUtils.formatAltitude(MyApplication.maxSpeed, strDistanceUnit, true));
        ((TextView) findViewById(R.id.tvLblMaxCum2)).setText(TrackUtils.formatAltitude(MyApplication.minAltitude, strDistanceUnit, true));
        ((TextView) findViewById(R.id.tvLblMaxAltitude2)).setText(TrackUtils.formatAltitude(MyApplication.totalDistance, strDistanceUnit, true));
        ((TextView) findViewById(R.id.tvLblAltitudeLoss2)).setText(TrackUtils.formatAltitude(MyApplication.maxAltitude, strDistanceUnit, true));
    }

    //region *************************Implement AnimationSettingListener*************************
    @Override
    public void onAnimationSettingConfirmed() {
        // Runs when the settings dialog is confirmed: it reads the replay preferences, checks the
        // subscription state and starts either screen capture or the replay. Photos are allowed in
        // the video only when any exist and the preference is on.
        logFirebaseAnalytics("Action_view_animation");
        boolean isShowBottomIcons = TrackUtils.getPrefBoolean(mContext, "pref_show_3_icons", true);
        boolean isRecordVideo = TrackUtils.getPrefBoolean(mContext, "pref_record_video", false);
        isChartAllowedInVideo =  TrackUtils.getPrefBoolean(mContext, "pref_show_chart", true);
        isPhotoAllowedInVideo = (iPhotoSize > 0 && TrackUtils.getPrefBoolean(mContext, "pref_photo_in_video", false));
        //开始动画显示
        if (!TrackUtils.isWithinTrialPeriod(mContext) && System.currentTimeMillis() >= TrackUtils.getDayStartMillis(2025, 3 , 1)) {
            // Outside the trial and past a fixed cutoff time, the subscription screen opens and no
            // replay starts.
            startActivity(intentSubscribe);
            return;
        }
        // The feature allowance is decremented before the replay starts, even if recording is then
        // refused.
        TrackUtils.decrementFeaturePermissions(mContext);
        isAnimationReplaying = true;
        ibReplay.setImageResource(R.drawable.ic_pause_24dp);
        setBottom3IconsVisibility(isShowBottomIcons);
        llSpeedChart.setVisibility(isChartAllowedInVideo ? View.VISIBLE : View.GONE);
        //开始录像
        if (isRecordVideo) {
            logFirebaseAnalytics("Action_animation_video");
            // The screen capture consent screen comes first; the replay starts from
            // onVideoPermissionResult whatever the answer.
            Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
            mediaProjectionLauncher.launch(permissionIntent);
        } else {
            replayDynamically();
        }
    }

    /**
     * On consent, the capture service gets the result code and data, the screen size and density,
     * the quality flag, the photo count and the file name from getVideoFileName. A refusal just
     * leaves recording off, and the replay starts in both cases.
     */
    private void onVideoPermissionResult(ActivityResult result) {
        Intent data = result.getData();
        int resultCode = result.getResultCode();
        //开始录像
        if (resultCode == Activity.RESULT_OK) {
            intentVideoService.putExtra("code", resultCode);
            intentVideoService.putExtra("data", data);
            intentVideoService.putExtra("audio", false);
            intentVideoService.putExtra("width", mScreenWidth);
            intentVideoService.putExtra("height", mScreenHeight);
            intentVideoService.putExtra("density", mScreenDensity);
            intentVideoService.putExtra("quality", true);
            intentVideoService.putExtra("photos", iPhotoSize);
            strVideoName = getVideoFileName();
            intentVideoService.putExtra("fname", strVideoName);
            Log.d("MyTracks", "AVA:start video Recording...");
            isVideoAllowed = true;//允许录像的标记
            startService(intentVideoService);
        } else {
            isVideoAllowed = false;//不允许录像,用于告诉后续代码
        }
        replayDynamically();
    }

    /**
     * Message codes: 81 saves the camera after the track fit, 133 runs the next replay step, 134
     * stops recording, 135 copies the video to the gallery, and 198 and 199 show license and trial
     * messages. Codes 97 and 121 are accepted and ignored.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 81:
                // remember the camera of the whole route once it has been drawn
                if (mMap != null) {
                    fZoomLevelOfRouteFullScreen = mMap.getCameraPosition().zoom;
                    latLngOfRouteFullScreen = mMap.getCameraPosition().target;
                }
                break;
            case 97:
            case 121:
                break;
            case 133:
                drawOneLocation();
                break;
            case 134:
                endVideoRecording();
                break;
            case 135:
                refreshGallery();
                break;

            case 199:
                showMessageWithSnackBar(R.string.advanced_feature_trial_expired);
                break;
            case 198:
                showMessageWithSnackBar(R.string.license_007_failed);
                break;
            default:
                Log.w("MyTracks", "Unhandled message: " + msg.what);
                break;
        }
    }

    /**
     * Logs an analytics event named by itemID, carrying the device id and the current time.
     */
    public void logFirebaseAnalytics(String itemID) {
        Bundle bundle = new Bundle();
        bundle.putString("aid", TrackUtils.getDeviceIdHex(mContext));
        bundle.putLong("time", System.currentTimeMillis());
        mFirebaseAnalytics.logEvent(itemID, bundle);
    }

    /**
     * Back navigation returns RESULT_OK and finishes, the same as the toolbar home button.
     */
    private void setBackPressedCallback() {
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(RESULT_OK);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }


    /**
     * Builds the screen, the database handle and the handler, then loads the route from
     * MyApplication.myRoute and finishes early if it has no valid id. The map is requested first,
     * but drawing waits for onMapReady; everything else, including photos and the time-ordered
     * positions for the replay, is loaded here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("MyTracks", "RRA: onCreate---");
        mContext = this;
        mActivity = this;
        setContentView(R.layout.activity_route_replay);
        setSupportActionBar(findViewById(R.id.toolbar_main));
        setStatusBarColorAndEdgeToEdge();

        SupportMapFragment mf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The callback arrives later on the main thread. When onCreate finished early, laRouteTime
        // is still null and onMapReady skips drawing.
        mf.getMapAsync(this);//this is the map ready callback
        try {
            // Customize the styling of the base map.
            mapStyleInNight = MapStyleOptions.loadRawResourceStyle(mActivity, R.raw.map_style_dark);
        } catch (Resources.NotFoundException e) {
            Log.e("MyTracks", "Can't find map style. Error: ", e);
        }
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Routes messages to handleMessage on the main looper, where all views and the map are
        // touched.
        mHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                RouteReplayActivity.this.handleMessage(msg);
            }
        };

        myDB = new TrackDatabase(this);
        // The database must be open before drawSelfMarkers and the direct queries below on
        // TrackDatabase.database.
        myDB.openDatabase();

        initActivityResultLauncher();
        setBackPressedCallback();
        llRouteInfo = findViewById(R.id.llRouteInfo);
        tvRouteName = findViewById(R.id.tvInfoRouteName);
        tvRouteDesc = findViewById(R.id.tvInfoRouteDesc);
        tvDuration = findViewById(R.id.tvRouteDuration);
        tvDistance = findViewById(R.id.tvRouteDistance);
        tvAvgMaxSpeed = findViewById(R.id.tvRouteMaxSpeed);
        tvAltitude = findViewById(R.id.tvLblDistance);

        llRouteInfo.setOnClickListener(this);
        findViewById(R.id.btnChooseMapType).setOnClickListener(this);
        findViewById(R.id.btnZoom).setOnClickListener(this);
        ibReplay = findViewById(R.id.btnReplay);
        ibReplay.setOnClickListener(this);
        zoomPhotoView = findViewById(R.id.zoomPhotoView);

        myRoute = MyApplication.myRoute; // the route RoutePhotoActivity2, its only launcher, shows
        if (myRoute == null || myRoute.getLid() == -1) {
            finish();
            return;
        }
        lRouteId = myRoute.getLid();
        if (lRouteId == -1) {
            finish();
            return;
        }
        // Sets strSpeedUnit, which getRouteInfoAndFill needs through showDistanceAndSpeedInfo, so
        // it has to run first.
        setDistanceUnitAndSpeedUnit();

        // Allocated before getRouteInfoAndFill writes the begin and end times into it.
        laRouteTime = new long[2];
        getRouteInfoAndFill();

        iRouteLineColor = myRoute.getColor();
        // A route colour of 0 means none is stored, so the preference colour or the default blue
        // is used.
        if (iRouteLineColor == 0) {
            iRouteLineColor = getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getInt("pref_route_line_color", TrackUtils.blueColor);
        }

        // The calibration preference is a float and is truncated to int.
        MyApplication.altitudeCalibration = (int) getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getFloat("pref_altitude_calibration", 0);
        iDefaultLineWidth = 18;
        String line_width;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The width preference is a string; an unparsable value keeps 18, and a parsed 0 is reset
        // to 18.
        line_width = settings.getString("pref_route_line_width", "18");
        try {
            iDefaultLineWidth = Integer.parseInt(line_width);
            Log.d("MyTracks", "RPA2:DefaultLineWidth:" + iDefaultLineWidth);
        } catch (NumberFormatException e) {
            Log.e("MyTracks", "", e);
        }
        if (iDefaultLineWidth == 0) {
            iDefaultLineWidth = 18;
        }
        iRouteLineWidth = myRoute.getWidth();
        Log.d("MyTracks", "RPA2:RouteLineWidth:" + iRouteLineWidth);

        // Both intents are built once here: the capture service intent gets its extras in
        // onVideoPermissionResult, and the subscription intent carries the advanced feature
        // action.
        intentVideoService = new Intent(mContext, ScreenRecordService.class);
        intentSubscribe = new Intent(mContext, PayActivity5.class);
        intentSubscribe.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_advanced_feature");

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mScreenDensity = metrics.densityDpi;

        mapWidth = mScreenWidth;
        // The map area is the screen height minus 50 dp, and the photo area is 24 dp less again;
        // on a 1080 × 2160 screen at density 2 this gives 2060 and 2012 pixels.
        mapHeight = mScreenHeight - (int)(50 * metrics.density);
        photoWidth = mScreenWidth;
        photoHeight = mapHeight - (int)(24 * metrics.density);

        // Needs laRouteTime, which is filled above.
        getAllPhotosAndLocations(laRouteTime[0], laRouteTime[1]);

        photoDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_placemark));
        // prefetch the first photo so that it shows without delay
        if (iPhotoSize > 0) {
            // The first photo is fetched into Picasso's cache at the same size used later, so its
            // first display can come from the cache.
            Picasso picasso = Picasso.get();
            RequestCreator request = picasso.load(Uri.fromFile(new File(listPhotos.get(0).getPath())));
            request.resize(photoWidth, photoHeight);
            request.centerInside();
            request.fetch();
        }

        // Chart
        llSpeedChart = findViewById(R.id.layoutChart);
        // The chart gets the route begin time and whether the distance ratio is exactly 1.
        chartHelper = new TrackStatsView(mActivity, llSpeedChart, laRouteTime[0], fDistanceUnitRatio == 1.0f);
        viewAnimator = findViewById(R.id.viewAnimator);
        // Child 1 is also the child the animation steps return to.
        viewAnimator.setDisplayedChild(1);

        // load the route's locations
        Cursor cursor = TrackDatabase.database.query("tRoute", new String[]{"beginTime", "endTime", "duration", "speedThreshold"},
                " _id=" + lRouteId, null, null, null, null);
        // The route row supplies the time window and the speed threshold. When the row is missing,
        // all three stay 0 and no positions are loaded.
        long routeBeginTime;
        long routeEndTime;
        int speedThreshold;
        if (cursor.moveToNext()) {
            routeBeginTime = cursor.getLong(0);
            routeEndTime = cursor.getLong(1);
            speedThreshold = cursor.getInt(3);
        } else {
            routeBeginTime = 0;
            speedThreshold = 0;
            routeEndTime = 0;
        }
        cursor.close();
        ArrayList<Location> locations = new ArrayList<>();
        // Positions are loaded only when the begin time is above 1000 and the end comes after the
        // begin.
        if (routeBeginTime > 1000 && routeEndTime > routeBeginTime) {
            StringBuilder selection = new StringBuilder(100);
            selection.append(" positionTime >= ");
            selection.append(routeBeginTime);
            selection.append(" and positionTime <= ");
            selection.append(routeEndTime);
            // A positive threshold is divided by 3.6, the km/h to m/s factor, before it is
            // compared with the stored speed; 36 becomes 10.0.
            if (speedThreshold > 0) {
                selection.append(" and speed <= ");
                selection.append(speedThreshold / 3.6f);
            }
            Cursor positionCursor = TrackDatabase.database.query("tPosition",
                    new String[]{"_id", "lat", "lng", "alt", "speed", "bearing", "accuracy", "positionTime"},
                    selection.toString(), null, null, null, " positionTime ASC ");
            // Rows arrive in ascending time order, which the photo timing checks and the distance
            // sums in drawOneLocation rely on.
            while (positionCursor.moveToNext()) {
                Location location = new Location("");
                location.setLatitude(positionCursor.getDouble(1));
                location.setLongitude(positionCursor.getDouble(2));
                float altitude = positionCursor.getFloat(3);
                // Altitude or speed values below -9998 are treated as missing and replaced by 0.
                if (altitude < -9998.0f) {
                    altitude = 0;
                }
                float speed = positionCursor.getFloat(4);
                if (speed < -9998.0f) {
                    speed = 0;
                }
                location.setSpeed(speed);
                location.setAltitude(altitude);
                location.setBearing(positionCursor.getFloat(5));
                location.setAccuracy(positionCursor.getFloat(6));
                location.setTime(positionCursor.getLong(7));
                locations.add(location);
            }
            positionCursor.close();
        }
        listLocations = locations;
        totalLocationSize = locations.size();
        // The photo marker list exists from here on, so showCurrentPhotoAndItsMarker can add to it
        // even before a replay sets up a new one.
        alPhotoMarkers = new ArrayList<>(iPhotoSize);
    }

    /**
     * Returns true without inflating any items, so the toolbar shows no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up gestures and the style and starts from a world view at zoom 1. When onCreate
     * completed, it then creates the overlay manager, draws the route and fills the chart with all
     * positions.
     */
    @Override
    public void onMapReady(GoogleMap mapIns) {
        Log.d("MyTracks", "---map ready------");
        mMap = mapIns;
        UiSettings settings = mMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setRotateGesturesEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setTiltGesturesEnabled(true);
        settings.setCompassEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24, -40), 1f));

        setMapStyleByTheme();

        isLatitudeLongitudeAllowed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_latitude_longitude_allowed", false);
        if (mMap != null) {
            mMap.setInfoWindowAdapter(new RouteActionListener(this, 8));
        }

        if (laRouteTime != null) {
            initMyRoute();
            drawMyRoute();
            chartHelper.addLocations(listLocations);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logFirebaseAnalytics("resume_view_my_track");
        Log.d("MyTracks", "RPA2: onResume---");
    }

    @Override
    public void onPause() {
        Log.d("MyTracks", "RPA2:onPause---");
        super.onPause();
    }

    /**
     * Removes pending step, recording, gallery and camera messages, and stops the capture service
     * if recording was allowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MyTracks", "RouteReplay: onDestroy---");
        mHandler.removeMessages(133);
        mHandler.removeMessages(134);
        mHandler.removeMessages(135);
        mHandler.removeMessages(81);
        if (isVideoAllowed) {
            stopService(intentVideoService);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("MyTracks", "RouteReplay: :onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
        // Reapplies the style when the night mode changes while the activity stays alive.
        setMapStyleByTheme();
    }

    /**
     * Copies the finished video from the external cache directory into the gallery. Below Android
     * Q, a media scan broadcast is sent for the file. From Q on, a pending MediaStore row is
     * inserted and written, then published, or deleted when the copy fails; lVideoTakenTime from
     * getVideoFileName serves as the taken date.
     */
    private void refreshGallery() {
        Log.d("MyTracks", "AVA:refresh gallery---");
        File fVideoInBuffer = new File(getExternalCacheDir(), strVideoName);
        boolean success1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent refreshIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fVideoInBuffer));
            sendBroadcast(refreshIntent);
            Log.d("MyTracks", "AVA:refresh gallery finished.");
            showMessageWithSnackBar("This video can be found in the gallery");
        } else {
            ContentValues values = new ContentValues();
            ContentResolver mResolver = getContentResolver();
            values.put(MediaStore.MediaColumns.TITLE, strVideoName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, strVideoName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.MediaColumns.DATE_TAKEN, lVideoTakenTime);
            // The row stays pending, so the gallery hides it until the copy finishes.
            values.put(MediaStore.MediaColumns.IS_PENDING, true);
            Uri uriVideoInGallery = null;
            try {
                uriVideoInGallery = mResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                Log.e("MyTracks", "Uri update Exception:", e);
                showMessageWithSnackBar("Video failed 1.");
            }
            if (uriVideoInGallery != null) {
                try {
                    success1 = WriteFileToStream(fVideoInBuffer, mResolver.openOutputStream(uriVideoInGallery));
                    if (success1) {
                        values.put(MediaStore.MediaColumns.IS_PENDING, false);
                        mResolver.update(uriVideoInGallery, values, null, null);
                        showMessageWithSnackBar("Video succeed.");
                    } else {
                        showMessageWithSnackBar("Video failed 2.");
                        mResolver.delete(uriVideoInGallery, null, null);
                    }
                    Log.d("MyTracks", "AVA:refresh gallery finished.");
                } catch (Exception e) {
                    Log.e("MyTracks", "Uri update Exception:", e);
                    showMessageWithSnackBar("Video failed 3.");
                    mResolver.delete(uriVideoInGallery, null, null);
                }
            } else {
                showMessageWithSnackBar("Video failed 4.");
                Log.d("MyTracks", "AVA:refresh gallery failed.");
            }
        }
    }

    /**
     * Copies the file in 4096-byte chunks and returns false on any exception. Both streams are
     * closed in finally blocks, and errors on close are only logged.
     */
    private boolean WriteFileToStream(File sourceFile, OutputStream stream) {
        boolean result2;
        try {
            // Files.newInputStream needs API 26, so older devices use FileInputStream.
            InputStream inputStream = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? new FileInputStream(sourceFile) : Files.newInputStream(sourceFile.toPath());
            try {
                byte[] buffer1 = new byte[4096];
                int length;
                while ((length = inputStream.read(buffer1)) > 0)
                    stream.write(buffer1, 0, length);
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e("MyTracks", "Video write Exception 1:", e);
                }
            }
            result2 = true;
        } catch (Exception e) {
            Log.e("MyTracks", "Video write Exception 2:", e);
            result2 = false;
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
                Log.e("MyTracks", "Video write Exception 3:", e);
            }
        }
        return result2;
    }

    /**
     * Also stamps lVideoTakenTime, which refreshGallery stores as the taken date. Spaces become
     * hyphens and dots are removed, so a route named "Lake loop 2.5" gives "MyTrack-Lake-loop-25-"
     * followed by the 14-digit time.
     */
    private String getVideoFileName() {
        /** The format of the time string */
        DateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        lVideoTakenTime = System.currentTimeMillis();
        String strTime = formater.format(new Date(lVideoTakenTime));
        return ("MyTrack-" + myRoute.getRouteName() + "-" + strTime).replace(" ", "-").replace(".", "");
    }

    /**
     * Handles the route info button, the map type, zoom and replay buttons, and the route info
     * panel.
     */
    @Override
    public void onClick(View widget) {
        int item_id = widget.getId();
        if (item_id == R.id.btnRouteInfo) {
            llRouteInfo.setVisibility(View.VISIBLE);
        } else if (item_id == R.id.btnChooseMapType) {
            // cycle through map types 1 -> 4 -> 3 -> 1
            if (mMap != null) {
                // Any other map type, such as 2, is left unchanged.
                if (mMap.getMapType() == 1) {
                    mMap.setMapType(4);
                } else if (mMap.getMapType() == 4) {
                    mMap.setMapType(3);
                } else if (mMap.getMapType() == 3) {
                    mMap.setMapType(1);
                }
            }
        } else if (item_id == R.id.btnZoom) {
            if (mMap != null) {
                // Uses the saved whole-route camera once message 81 has stored it.
                LatLng latLngToZoom = (latLngOfRouteFullScreen == null) ? mMap.getCameraPosition().target : latLngOfRouteFullScreen;
                float fLevel;
                if (++iClickZoomCount % 2 == 0) {// even clicks: whole route, odd clicks: large scope
                    fLevel = fZoomLevelOfRouteFullScreen;
                } else {
                    fLevel = ZOOM_LEVEL_LARGE_SCOPE;
                }
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngToZoom, fLevel));
            }
        } else if (item_id == R.id.btnReplay) {
            //回放航迹
            if (isAnimationReplaying) {
                // Pausing only clears the flag; the step already scheduled returns on its next
                // call.
                isAnimationReplaying = false;
                ibReplay.setImageResource(R.drawable.ic_play_goto_start_36dp);
                lPausedBeginTime = System.currentTimeMillis();
            } else {
                // resume a paused replay
                if (stepIndex > 0) {
                    // A stepIndex above 0 means a paused run, and its pause time is added so that
                    // the timing correction ignores it.
                    isAnimationReplaying = true;
                    ibReplay.setImageResource(R.drawable.ic_pause_24dp);
                    lPausedDuration += (System.currentTimeMillis() - lPausedBeginTime);
                    if (!isShowingPhotosInRoute) drawOneLocation();
                } else {
                    // With no run in progress, the settings dialog starts a new one.
                    showAnimationSettingDialog();
                }
            }
        } else if (item_id == R.id.llRouteInfo) {
            if (visibleOfAllRouteInfo) { //不显示航线信息
                visibleOfAllRouteInfo = false;
                tvRouteDesc.setVisibility(View.GONE);
                findViewById(R.id.llMyRouteTitle).setVisibility(View.GONE);
            } else {//显示航线信息
                visibleOfAllRouteInfo = true;
                // Showing the info again keeps a blank description hidden.
                tvRouteDesc.setVisibility((strRouteDesc == null || strRouteDesc.trim().isEmpty()) ? View.GONE : View.VISIBLE);
                findViewById(R.id.llMyRouteTitle).setVisibility(View.VISIBLE);
            }
        }
    }

    public void showAnimationSettingDialog() {
        // The dialog receives the route-point count and the photo count.
        AnimationSettingFragment fragment = AnimationSettingFragment.newInstance(locationSize, iPhotoSize);
        fragment.show(getSupportFragmentManager(),"settingDialog");
    }

    public void showMessageWithSnackBar(int strID) {
        // Both overloads show a short snackbar on the root layout.
        Snackbar.make(findViewById(R.id.rlRouteReplay), strID, Snackbar.LENGTH_SHORT).show();
    }

    public void showMessageWithSnackBar(String strID) {
        Snackbar.make(findViewById(R.id.rlRouteReplay), strID, Snackbar.LENGTH_SHORT).show();
    }
}
