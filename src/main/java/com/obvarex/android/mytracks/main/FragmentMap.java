/*
 * After onCreateView finds the views, restores the recording fields from the prefs and asks for
 * the map, onMapReady builds the object managers, the two route renderers and the file layers, and
 * redraws the route being recorded. The start/pause button runs through toggleRecording, which
 * writes every change to MainActivity5's fields and the prefs and then restarts the location
 * service. Message 11 on uiHandler drives updateRouteTimer about once a second. Stop runs
 * saveRoute, which hands the route to RouteSpeedRunnable in the background; saveRouteToDB writes
 * it through RouteSaveTask, and resetRoute returns everything to idle. Methods that draw on or
 * move the map first check googleMap or the renderers, since these are set only in onMapReady.
 */
package com.obvarex.android.mytracks.main;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.obvarex.android.mytracks.DialogConfirmListener;
import com.obvarex.android.mytracks.GPL;
import com.obvarex.android.mytracks.MapOverlayManager;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.layer.LayerHelper;

import java.util.ArrayList;
import java.util.List;

import app.core.AppStateViewModel;
import app.core.ExecutorViewModel;
import app.core.LiveDataViewModel;
import app.core.RouteSaveTask;
import app.core.SessionViewModel;

/**
 * The map tab (destination 202): the map with the recorded route, the start/pause and stop controls, the
 * markers, the measuring tools, the eraser and the map settings side panel. The recording state lives in
 * MainActivity5's fields and in the prefs ROUTE_BEGIN_TIME, PAUSE_FROM_TIME, PAUSE_DURATION, ROUTE_ID,
 * ROUTE_DISTANCE and MAX_SPEED, so that it survives a restart; the location service reads the same prefs.
 */
public class FragmentMap extends Fragment implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Set in onCreateView; it holds the recording fields lRouteBeginTime, lPauseFromTime and
     * lPauseDuration that most methods here read and write.
     */
    public MainActivity5 mainActivity;
    public View rootView;
    public View mapFrame;
    public View frameAboveMap;
    public View sidePanel;
    public View measurePanel;
    public View markPanel;
    public View rubberPanel;
    public View recordPanel;
    public MapScaleView mapScaleView;
    public TextView averageSpeedText;
    public TextView durationText;
    public TextView distanceText;
    public ImageButton startPauseButton;
    public ImageButton stopButton;

    public GoogleMap googleMap;
    public MarkerManager.Collection markerManager;
    public PolylineManager.Collection polylineManager;
    public PolygonManager.Collection polygonManager;
    /**
     * Holds a MapRouteRenderer; its lineColor and lineWidth style the recorded line that
     * routeRenderer draws.
     */
    public MapRouteRenderer overlayManager;
    /**
     * Holds a MapOverlayManager, which draws the polyline of the route being recorded.
     */
    public MapOverlayManager routeRenderer;
    /**
     * Set while the map's location source is active and null after deactivate; the map shows its
     * own position only from fixes passed to it.
     */
    public LocationSource.OnLocationChangedListener locationListener;

    public TrackDatabase routeDatabase;
    /**
     * The tRoute row id of the route being recorded, or -1 when there is none; it is mirrored in
     * the ROUTE_ID pref.
     */
    public long routeId = -1L;
    public Handler uiHandler;
    /**
     * The same handler as uiHandler.
     */
    public Handler mapHandler;
    public ExecutorViewModel executorViewModel;
    public ActivityResultLauncher<Intent> documentLauncher;
    public ActivityResultLauncher<Intent> imageLauncher;
    public ActivityResultLauncher<Intent> markerLauncher;

    public Location lastLocation;
    public long lastLocationTime;
    public double currentLatitude;
    public double currentLongitude;
    public float currentSpeed;
    public float currentBearing;
    public float maxSpeed;
    /**
     * Mirrors the ROUTE_DISTANCE pref and is read again from it on every timer tick.
     */
    public float routeDistance;
    // the distance recounted from the stored points at Stop: what the route is saved with
    public float stopDistance;
    public float averageSpeed;
    public long routeDuration;
    /**
     * Only "2" turns isMetric off; every other value counts as metric.
     */
    public String distanceUnit = "1";
    public boolean isMetric = true;

    public boolean alwaysCenter;
    /**
     * Copied back into alwaysCenter when the eraser is closed.
     */
    public boolean wasAlwaysCenter;
    public boolean rotateByBearing;
    public boolean isSatellite;
    public boolean markerMode;
    public boolean mapCleanable = true;
    public boolean cameraMoving;
    /**
     * One flag shared by every view passed to slideInView.
     */
    public boolean panelOpen;
    public int mapHeightPadding;
    public int mapWidthPadding;
    public int pendingZoomLevel;
    public int pendingMapType;
    public LatLng pendingLatLng;
    public Marker selectedMarker;
    public Marker markerOverlay;
    public String geoQuery;
    public LayerHelper layerHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three launchers are registered in onCreate because the Activity Result API requires
        // registration before the fragment is started. Each one gets a MapEventListener of its own
        // kind.
        documentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MapEventListener(this, 2));
        imageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MapEventListener(this, 1));
        markerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MapEventListener(this, 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity5, or this cast throws.
        mainActivity = (MainActivity5) requireActivity();
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapFrame = rootView.findViewById(R.id.map_frame);
        frameAboveMap = rootView.findViewById(R.id.frame_above_map);
        sidePanel = rootView.findViewById(R.id.side_panel);
        measurePanel = rootView.findViewById(R.id.measure_panel);
        markPanel = rootView.findViewById(R.id.mark_panel);
        rubberPanel = rootView.findViewById(R.id.rubber_panel);
        recordPanel = rootView.findViewById(R.id.record_panel);
        mapScaleView = rootView.findViewById(R.id.map_scale_view);
        averageSpeedText = rootView.findViewById(R.id.AvgSpeedValue_textView);
        durationText = rootView.findViewById(R.id.list_track_duration);
        distanceText = rootView.findViewById(R.id.DistanceValue_textView);
        startPauseButton = rootView.findViewById(R.id.button_start_pause);
        stopButton = rootView.findViewById(R.id.button_stop);
        startPauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        rootView.findViewById(R.id.buttonMark).setOnClickListener(this);
        rootView.findViewById(R.id.buttonMarkCancel).setOnClickListener(this);
        rootView.findViewById(R.id.button_rubber_delete).setOnClickListener(this);
        rootView.findViewById(R.id.button_rubber_close).setOnClickListener(this);
        rootView.findViewById(R.id.btnChooseMapType).setOnClickListener(v -> slideInView(sidePanel));
        rootView.findViewById(R.id.side_panel_close).setOnClickListener(new MapClickListener(this, 0));
        rootView.findViewById(R.id.side_panel_settings).setOnClickListener(new MapClickListener(this, 1));
        rootView.findViewById(R.id.ivRubberImage).setOnTouchListener(new MapTouchListener(this, 0));
        GestureDetector detector = new GestureDetector(mainActivity, new SwipeGestureListener(this));
        // Touches on the layer above the map go to the swipe gesture detector.
        frameAboveMap.setOnTouchListener(new MapTouchListener(detector, 1));
        // voice prompts, the off-route alarm and marker alerts of the location service are on while this is checked
        CheckBox voice = rootView.findViewById(R.id.cbVoiceChecked);
        voice.setChecked(TrackUtils.getPrefBoolean(mainActivity, "pref_voice_allowed", false));
        voice.setOnCheckedChangeListener((button, checked) -> TrackUtils.setPrefBoolean(mainActivity, "pref_voice_allowed", checked));
        ((RadioGroup) rootView.findViewById(R.id.map_type_group)).setOnCheckedChangeListener(new MapSettingsListener(this, 0));
        ((RadioGroup) rootView.findViewById(R.id.map_theme_group)).setOnCheckedChangeListener(new MapSettingsListener(this, 1));

        // This instance is opened here and closed in onDestroyView; the queries below use the
        // static TrackDatabase.database.
        routeDatabase = new TrackDatabase(mainActivity);
        routeDatabase.openDatabase();
        // Runs on the main looper, so handleMessage may touch the views.
        uiHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        mapHandler = uiHandler;
        distanceUnit = PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("pref_distance_unit", "1");
        isMetric = !"2".equals(distanceUnit);
        alwaysCenter = TrackUtils.getPrefBoolean(mainActivity, "pref_always_center", true);
        rotateByBearing = TrackUtils.getPrefBoolean(mainActivity, "pref_rotate_by_bearing", false);
        // Runs after the buttons are found, so updateRecordButtons can show the restored state.
        restoreRecordingState();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady is called later; until then googleMap is null.
            mapFragment.getMapAsync(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppStateViewModel uiViewModel = new ViewModelProvider(mainActivity).get(AppStateViewModel.class);
        uiViewModel.menuEvent.observe(getViewLifecycleOwner(), new MapEventObserver(this, 0));
        uiViewModel.orientation.observe(getViewLifecycleOwner(), new MapEventObserver(this, 2));
        new ViewModelProvider(mainActivity).get(SessionViewModel.class).liveData.observe(getViewLifecycleOwner(), new MapEventObserver(this, 1));
        // a place search: text typed while the map is shown; the lists' last text (handed over as the map starts)
        // and the empty text of the search view's collapse are none
        MapEventObserver search = new MapEventObserver(this, 3);
        new ViewModelProvider(mainActivity).get(LiveDataViewModel.class).liveData.observe(getViewLifecycleOwner(), query -> {
            // Only non-blank text typed while this tab is resumed starts a search.
            if (isResumed() && query != null && !query.trim().isEmpty()) search.onChanged(query);
        });
        executorViewModel = new ViewModelProvider(this).get(ExecutorViewModel.class);
        executorViewModel.result.observe(getViewLifecycleOwner(), new MapEventObserver(this, 4));
        // The map opens with the recording controls showing.
        updateActionPanel("ACTION_NULL");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks 202, the map tab, as the selected destination.
        new ViewModelProvider(mainActivity).get(AppStateViewModel.class).selectedTrack.setValue(202);
        // onPause removed the tick, so a running route needs its timer restarted.
        if (mainActivity.lRouteBeginTime > 0) {
            updateRouteTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the once-a-second tick while the tab is not visible.
        uiHandler.removeMessages(11);
        if (googleMap != null) {
            // The camera target and zoom are stored as floats under the PREF_LAST_* keys.
            CameraPosition position = googleMap.getCameraPosition();
            TrackUtils.setPrefFloat(position.zoom, mainActivity, "PREF_LAST_ZOOM");
            TrackUtils.setPrefFloat((float) position.target.latitude, mainActivity, "PREF_LAST_LATITUDE");
            TrackUtils.setPrefFloat((float) position.target.longitude, mainActivity, "PREF_LAST_LONGITUDE");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending message and posted runnable, including the timer tick, the keyboard
        // hide and any geocoding result, so none of them runs after the view is gone.
        uiHandler.removeCallbacksAndMessages(null);
        if (layerHelper != null) layerHelper.removeLayers();
        routeDatabase.closeDatabase();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // one manager of each kind per map, shared with the map layers
        MarkerManager markers = new MarkerManager(map);
        PolylineManager polylines = new PolylineManager(map);
        PolygonManager polygons = new PolygonManager(map);
        markerManager = markers.newCollection();
        polylineManager = polylines.newCollection();
        polygonManager = polygons.newCollection();
        // One listener handles marker, info window and polyline clicks, map clicks and camera
        // moves.
        MapEventListener listener = new MapEventListener(this, 3);
        markerManager.setOnMarkerClickListener(listener);
        markerManager.setOnInfoWindowClickListener(listener);
        polylineManager.setOnPolylineClickListener(listener);
        map.setOnMapClickListener(listener);
        map.setOnCameraMoveListener(listener);
        map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                locationListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                locationListener = null;
            }
        });
        try {
            // Throws SecurityException when the location permission is missing; the map is used
            // without the position layer in that case.
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Log.e("MyTracks", "FMAP: no location permission", e);
        }
        setMapType(TrackUtils.getPrefInt(mainActivity, "pref_map_type", GoogleMap.MAP_TYPE_NORMAL));
        applyMapTheme();
        TrackUtils.restoreMapCamera(mainActivity, map);
        routeRenderer = new MapOverlayManager(mainActivity, map, markerManager, polylineManager);
        overlayManager = new MapRouteRenderer(mainActivity, routeDatabase, map, 0, 0, markerManager, polylineManager, polygonManager, 0, 0);
        // Both values are 0.0 when no fix has arrived yet.
        overlayManager.currentLat = currentLatitude;
        overlayManager.currentLng = currentLongitude;
        overlayManager.startRouteFollowing();
        // LayerHelper gets the base managers, not this fragment's collections.
        layerHelper = new LayerHelper(mainActivity, map, markers, polygons, polylines);
        layerHelper.showLayers();
        // A route was already running: its stored points are drawn and the camera moves to the
        // last one.
        if (mainActivity.lRouteBeginTime > 0) {
            drawCurrentRoute(true);
        }
    }

    private boolean handleMessage(Message message) {
        // Every message, known or not, is reported as handled.
        switch (message.what) {
            case 11:
                updateRouteTimer();
                break;
            case 25:
                // Sent 40 ms after a single geocoding result is shown, to close the keyboard.
                InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && rootView != null) imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                break;
            case 26:
                // a route of more than one day was saved: recording goes on in a new route
                if (mainActivity.lRouteBeginTime == 0) toggleRecording(false);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_start_pause) {
            toggleRecording(false);
        } else if (id == R.id.button_stop) {
            saveRoute(false);
        } else if (id == R.id.buttonMark) {
            // The marker name is asked for through markerLauncher; the result goes to the
            // MapEventListener of kind 0.
            Intent intent = MainActivity5.newIntentLongPressRouteList(mainActivity);
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_new_marker_name");
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerName", "");
            markerLauncher.launch(intent);
        } else if (id == R.id.buttonMarkCancel) {
            // Cancelling the mark removes the marker that was waiting for a name.
            if (selectedMarker != null) markerManager.remove(selectedMarker);
            selectedMarker = null;
            updateActionPanel("ACTION_NULL");
        } else if (id == R.id.button_rubber_delete) {
            deletePositionsInRubber();
        } else if (id == R.id.button_rubber_close) {
            // The eraser panel is visible at this point, so this hides it.
            toggleRecording(true);
        }
    }

    /**
     * With erase false: the start/pause/resume control of the recording. With erase true: shows or hides the
     * eraser over the map of the route being recorded (menu "eraser").
     */
    public void toggleRecording(boolean erase) {
        if (erase) {
            // Visibility decides the action: a hidden panel is shown, a visible one is hidden.
            boolean show = rubberPanel.getVisibility() != View.VISIBLE;
            updateActionPanel(show ? "ACTION_ERASE" : "ACTION_NULL");
            if (!show) alwaysCenter = wasAlwaysCenter;
            return;
        }
        long now = System.currentTimeMillis();
        MainActivity5 activity = mainActivity;
        // Recording and not paused means this is a pause. A pause needs no map, and the service is
        // restarted so that it picks up PAUSE_FROM_TIME.
        if (activity.lRouteBeginTime > 0 && activity.lPauseFromTime == 0) {
            setPauseFromTime(now);
            uiHandler.removeMessages(11);
            startLocationService();
            showSnackBar(getString(R.string.recording_paused));
            updateRecordButtons();
            return;
        }
        // Both starting and resuming need the map, because a new route draws its polyline at once.
        if (googleMap == null) {
            showMessage("Please load Google Map first.");
            return;
        }
        // A new route: the begin time, distance and top speed are reset in the fields and prefs,
        // and a tRoute row is inserted with a default name plus a timestamp. insert returns -1 if
        // the row could not be written.
        if (activity.lRouteBeginTime == 0) {
            setRouteBeginTime(now);
            routeDistance = maxSpeed = 0.0f;
            TrackUtils.setPrefFloat(0.0f, activity, "ROUTE_DISTANCE");
            TrackUtils.setPrefFloat(0.0f, activity, "MAX_SPEED");
            ContentValues values = new ContentValues();
            values.put("routeName", getString(R.string.defaultname) + " " + TrackUtils.formatTimestamp(16, now));
            values.put("beginTime", now);
            routeId = TrackDatabase.database.insert("tRoute", null, values);
            TrackUtils.setPrefLong(activity, "ROUTE_ID", routeId);
            routeRenderer.drawPolyline(overlayManager.lineColor, overlayManager.lineWidth + 2);
        } else {
            // The route is paused, so this resumes it.
            resumeFromPause(now);
        }
        // Ticks at once, and then about once a second through updateRouteTimer.
        uiHandler.sendEmptyMessage(11);
        startLocationService();
        showSnackBar(getString(R.string.recording_started));
        updateRecordButtons();
    }

    /**
     * Stops the route: a route without any stored point is deleted; otherwise its distance is recomputed in
     * the background and it is saved (at once when auto is true or pref_auto_save_route_when_stopped is set,
     * else through SaveRouteInfoActivity2).
     */
    public void saveRoute(boolean auto) {
        MainActivity5 activity = mainActivity;
        long begin = activity.lRouteBeginTime;
        if (begin == 0) return;
        long now = System.currentTimeMillis();
        // A paused route's time ends where the pause began. Example: begin 10:00:00, paused at
        // 10:30:00, 300000 ms of earlier pauses, routeDuration 1500000 ms (25 minutes).
        long pauseEnd = activity.lPauseFromTime > 0 ? activity.lPauseFromTime : now;
        routeDuration = pauseEnd - begin - activity.lPauseDuration;
        // Points are matched by time alone: every tPosition row at or after the begin time counts.
        Cursor cursor = TrackDatabase.database.rawQuery("select count(*) from tPosition where positionTime >= ?",
                new String[]{String.valueOf(begin)});
        int points = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        // A route with no points has its row deleted, and the service is restarted so that it sees
        // the idle state.
        if (points < 1) {
            TrackDatabase.deleteRoute(routeId);
            showMessage(getString(R.string.recording_no_points));
            clearRouteOverlays();
            resetRoute();
            startLocationService();
            return;
        }
        // A duration of 1 ms or less returns without saving or resetting.
        if (routeDuration <= 1L) return;
        executorViewModel.executor.execute(new RouteSpeedRunnable(this, now, auto));
    }

    /** Writes the finished route into its tRoute row in the background; the result observer then resets. */
    public void saveRouteToDB(int routeType, String routeName, String routeDesc, String routeType2) {
        MainActivity5 activity = mainActivity;
        long now = System.currentTimeMillis();
        long begin = activity.lRouteBeginTime;
        long pauseFrom = activity.lPauseFromTime;
        long duration = (pauseFrom > 0 ? pauseFrom : now) - begin - activity.lPauseDuration;
        routeDuration = duration;
        // Example: stopDistance 5000 over 1800000 ms gives 5000 × 3600 / 1800000 = 10.0, which is
        // km/h when the distance is in metres and the time in milliseconds.
        if (duration > 0) averageSpeed = stopDistance * 3600.0f / duration;
        if (routeName == null || routeName.isEmpty()) {
            // An empty name gets the default name plus the formatted begin time, as in
            // toggleRecording.
            routeName = getString(R.string.defaultname) + " " + TrackUtils.formatTimestamp(16, begin);
        }
        // The clock stops before the save runs in the background.
        uiHandler.removeMessages(11);
        executorViewModel.executor.execute(new RouteSaveTask(executorViewModel, pauseFrom, routeDatabase, routeId, now,
                mainActivity.getApplicationContext(), begin, routeName, routeDesc == null ? "" : routeDesc, routeType,
                routeType2, duration, stopDistance, averageSpeed));
    }

    /** Returns the recording to idle, in the fields and in the prefs. */
    public void resetRoute() {
        // Also clears the voice prompt count, so the next route starts its prompts afresh.
        uiHandler.removeMessages(11);
        setRouteBeginTime(0L);
        setPauseFromTime(0L);
        mainActivity.lPauseDuration = 0L;
        TrackUtils.setPrefLong(mainActivity, "PAUSE_DURATION", 0L);
        routeId = -1L;
        TrackUtils.setPrefLong(mainActivity, "ROUTE_ID", -1L);
        routeDistance = 0.0f;
        TrackUtils.setPrefFloat(0.0f, mainActivity, "ROUTE_DISTANCE");
        maxSpeed = 0.0f;
        TrackUtils.setPrefFloat(0.0f, mainActivity, "MAX_SPEED");
        routeDuration = 0L;
        averageSpeed = 0.0f;
        TrackUtils.setPrefInt(mainActivity, "pref_voice_speak_times", 0);
        updateRecordButtons();
        if (durationText != null) durationText.setText("00:00:00");
        if (distanceText != null) distanceText.setText(TrackUtils.formatDistance(0.0f, distanceUnit, true));
    }

    /** Sends the recording state to the location service (GPL reads the prefs) with the foreground interval. */
    public void startLocationService() {
        Context context = mainActivity.getApplicationContext();
        // The interval stays 1 when the pref text is not a whole number.
        int interval = 1;
        try {
            interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("pref_location_interval_foreground", "1"));
        } catch (NumberFormatException e) {
            Log.e("MyTracks", "NumberFormatException:ForegroundInterval", e);
        }
        Intent intent = new Intent(context, GPL.class);
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", interval);
        ContextCompat.startForegroundService(context, intent);
    }

    /** Shows the elapsed time (pauses excluded) and distance and works out the average speed (the speed view shows each fix's own speed); ticks each whole second while recording. */
    public void updateRouteTimer() {
        MainActivity5 activity = mainActivity;
        // With no route or no view, the method returns without scheduling the next tick, so the
        // tick chain ends.
        if (activity.lRouteBeginTime == 0 || durationText == null) return;
        // While paused, the clock stays at the time the pause began.
        long now = activity.lPauseFromTime > 0 ? activity.lPauseFromTime : System.currentTimeMillis();
        long elapsed = now - activity.lRouteBeginTime - activity.lPauseDuration;
        // The location service keeps the distance and top speed in the prefs, so each tick reads
        // them again.
        routeDistance = TrackUtils.getPrefFloat(activity, "ROUTE_DISTANCE");
        maxSpeed = TrackUtils.getPrefFloat(activity, "MAX_SPEED");
        if (elapsed > 0) averageSpeed = routeDistance * 3600.0f / elapsed;
        // A negative elapsed time, such as after the system clock moves back, is shown as
        // 00:00:00.
        long seconds = Math.max(elapsed, 0) / 1000L;
        // Example: 3725 s is shown as 01:02:05; after 99 hours the hour field simply grows wider.
        durationText.setText(String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        distanceText.setText(TrackUtils.formatDistance(routeDistance, distanceUnit, true));
        if (activity.lPauseFromTime == 0) {
            uiHandler.removeMessages(11);
            // Removing first keeps a single tick chain. The delay lands the next tick on a whole
            // second: with elapsed 12345 ms the delay is 655 ms, so the next tick is at 13000 ms.
            uiHandler.sendEmptyMessageDelayed(11, 1000L - elapsed % 1000L);
        }
    }

    /** Draws the stored points of the route being recorded; with fit the camera goes to the last point. */
    public void drawCurrentRoute(boolean fit) {
        if (googleMap == null || routeRenderer == null || mainActivity.lRouteBeginTime == 0) return;
        List<LatLng> points = new ArrayList<>();
        // Points are taken by time from the route's begin, oldest first, so the line follows the
        // recorded order.
        Cursor cursor = TrackDatabase.database.rawQuery("select lat, lng from tPosition where positionTime >= ? order by positionTime",
                new String[]{String.valueOf(mainActivity.lRouteBeginTime)});
        while (cursor.moveToNext()) {
            points.add(new LatLng(cursor.getDouble(0), cursor.getDouble(1)));
        }
        cursor.close();
        // The polyline is drawn again, 2 wider than the route line width, and then gets the
        // points.
        routeRenderer.drawPolyline(overlayManager.lineColor, overlayManager.lineWidth + 2);
        routeRenderer.addPoints(points);
        if (fit && !points.isEmpty()) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(points.get(points.size() - 1)));
        }
    }

    /** Takes the line of the route just saved or discarded off the map. */
    public void clearRouteOverlays() {
        if (routeRenderer != null) {
            routeRenderer.clearPolyline();
            routeRenderer.clearEndpointMarkers();
        }
    }

    /** Shows the panel of one map action: ACTION_NULL (recording controls), ACTION_MARK, ACTION_MEASURE_*, ACTION_CONNECT_POINTS, ACTION_ERASE. */
    public void updateActionPanel(String action) {
        if (rootView == null) return;
        // Both the ACTION_MEASURE* actions and point connecting use the measure panel.
        boolean measuring = action.startsWith("ACTION_MEASURE") || action.equals("ACTION_CONNECT_POINTS");
        measurePanel.setVisibility(measuring ? View.VISIBLE : View.GONE);
        markPanel.setVisibility(action.equals("ACTION_MARK") ? View.VISIBLE : View.GONE);
        rubberPanel.setVisibility(action.equals("ACTION_ERASE") ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.ivRubberImage).setVisibility(action.equals("ACTION_ERASE") ? View.VISIBLE : View.GONE);
        recordPanel.setVisibility(action.equals("ACTION_NULL") ? View.VISIBLE : View.GONE);
        // Going back to the record panel ends marker mode and lets the map be cleaned again.
        if (action.equals("ACTION_NULL")) {
            markerMode = false;
            mapCleanable = true;
            updateRecordButtons();
        }
    }

    /** Opens the side panel when it is closed, closes it when it is open. */
    public void slideInView(View view) {
        panelOpen = !panelOpen;
        view.setVisibility(panelOpen ? View.VISIBLE : View.GONE);
    }

    /** Sets a GoogleMap.MAP_TYPE_* value. */
    public void setMapType(int mapType) {
        // Hybrid counts as satellite as well.
        isSatellite = mapType == GoogleMap.MAP_TYPE_SATELLITE || mapType == GoogleMap.MAP_TYPE_HYBRID;
        if (googleMap != null) googleMap.setMapType(mapType);
    }

    /** Applies pref_map_theme: daylight, dark, or the device's night mode. */
    public void applyMapTheme() {
        if (googleMap == null) return;
        String theme = TrackUtils.getPrefString(mainActivity, "pref_map_theme", "map_theme_device");
        // Dark means the pref is dark, or the pref follows the device and the device is in night
        // mode; any other pref value gives the daylight style.
        boolean dark = theme.equals("map_theme_dark") || (theme.equals("map_theme_device")
                && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        // A null style returns the map to its default look.
        googleMap.setMapStyle(dark ? MapStyleOptions.loadRawResourceStyle(mainActivity, R.raw.map_style_dark) : null);
    }

    /** Turns the map to the given bearing around the current position. */
    public void setCameraZoom(float bearing) {
        if (googleMap == null) return;
        // Zoom and tilt are kept from the current camera; only the target and bearing change.
        CameraPosition position = new CameraPosition.Builder(googleMap.getCameraPosition())
                .target(new LatLng(currentLatitude, currentLongitude)).bearing(bearing).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /** Looks a place up in the background; one result is shown at once, several are offered in a list. */
    public void geocodeAddress(String query) {
        geoQuery = query;
        Context context = mainActivity.getApplicationContext();
        // Worked out on the calling thread, before the lookup moves to the background.
        boolean paid = TrackUtils.isAdFreePurchased(context) || TrackUtils.isSubscribed(context);
        executorViewModel.executor.execute(() -> {
            JSONArray results = new JSONArray();
            try {
                // At most 5 matches are asked for; the lookup blocks on network I/O, and an
                // IOException or an empty answer leaves results empty.
                List<Address> addresses = new Geocoder(context).getFromLocationName(query, 5);
                if (addresses != null) {
                    for (Address address : addresses) {
                        JSONObject location = new JSONObject();
                        location.put("lat", address.getLatitude());
                        location.put("lng", address.getLongitude());
                        JSONObject geometry = new JSONObject();
                        geometry.put("location", location);
                        JSONObject result = new JSONObject();
                        // Uses the first address line when there is one, otherwise the query text.
                        result.put("formatted_address", address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : query);
                        result.put("geometry", geometry);
                        // Each match is stored as geometry.location.lat/lng plus
                        // formatted_address, the same structure that showGeoSearchResult reads.
                        results.add(result);
                    }
                }
            } catch (Exception e) {
                Log.e("MyTracks", "geocoding failed", e);
            }
            if (!paid && !results.isEmpty()) {
                // a free use is logged as a row of -1: sum(number) is what remains of the trial row's 4
                TrackDatabase.database.execSQL("insert into tGoogleChargePermission(feature, detail, number, makeTime) values(?, ?, -1, ?)",
                        new Object[]{"geocoding", query, System.currentTimeMillis()});
            }
            // Back on the main thread; the result is dropped if the fragment has been detached in
            // the meantime.
            uiHandler.post(() -> {
                if (!isAdded()) return;
                if (results.isEmpty()) {
                    showSnackBar(getString(R.string.geocoding_not_found));
                } else if (results.size() == 1) {
                    showGeoSearchResult(query, results.getJSONObject(0));
                    uiHandler.sendEmptyMessageDelayed(25, 40L);
                } else {
                    String[] names = new String[results.size()];
                    for (int i = 0; i < names.length; i++) names[i] = results.getJSONObject(i).getString("formatted_address");
                    // Several matches open a list titled with the query, and the chosen item goes
                    // to DialogConfirmListener with the results.
                    new AlertDialog.Builder(mainActivity).setTitle(query)
                            .setItems(names, new DialogConfirmListener(4, this, results)).create().show();
                }
            });
        });
    }

    /** Moves to a geocoding result and keeps it as a marker named by the query. */
    public void showGeoSearchResult(String query, JSONObject result) {
        if (googleMap == null) return;
        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        LatLng point = new LatLng(location.getDoubleValue("lat"), location.getDoubleValue("lng"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(point));
        Marker marker = markerManager.addMarker(new MarkerOptions().position(point).title(query)
                .icon(TrackUtils.loadMarkerIcon(mainActivity)));
        // The marker is also stored through the route renderer, under the query as its name.
        overlayManager.saveMarker(marker, query, 0);
    }

    public void showSnackBar(String text) {
        // mainActivity is null until onCreateView has run, and messages shown before then are
        // dropped.
        if (mainActivity != null) mainActivity.showMessageWithSnackBar(text);
    }

    public void showMessage(String text) {
        if (mainActivity != null) Toast.makeText(mainActivity, text, Toast.LENGTH_SHORT).show();
    }

    /** The side panel takes half the width in landscape and three quarters in portrait. */
    public void updateSidePanelWidth() {
        if (sidePanel == null) return;
        int width = getResources().getDisplayMetrics().widthPixels;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup.LayoutParams params = sidePanel.getLayoutParams();
        // Example: 1080 px in portrait gives 810; 2400 px in landscape gives 1200.
        params.width = landscape ? width / 2 : width * 3 / 4;
        sidePanel.setLayoutParams(params);
    }

    private void restoreRecordingState() {
        MainActivity5 activity = mainActivity;
        // A missing pref counts as 0, which means idle.
        activity.lRouteBeginTime = TrackUtils.getPrefLong(activity, "ROUTE_BEGIN_TIME", 0L);
        activity.lPauseFromTime = TrackUtils.getPrefLong(activity, "PAUSE_FROM_TIME", 0L);
        activity.lPauseDuration = TrackUtils.getPrefLong(activity, "PAUSE_DURATION", 0L);
        routeId = TrackUtils.getPrefLong(activity, "ROUTE_ID", -1L);
        routeDistance = TrackUtils.getPrefFloat(activity, "ROUTE_DISTANCE");
        maxSpeed = TrackUtils.getPrefFloat(activity, "MAX_SPEED");
        updateRecordButtons();
    }

    private void setRouteBeginTime(long time) {
        mainActivity.lRouteBeginTime = time;
        TrackUtils.setPrefLong(mainActivity, "ROUTE_BEGIN_TIME", time);
        // A new begin time also resets the timing and distance that voice prompts are counted
        // from.
        TrackUtils.setPrefLong(mainActivity, "pref_last_voice_time", time);
        TrackUtils.setPrefFloat(0.0f, mainActivity, "pref_last_voice_distance");
    }

    private void setPauseFromTime(long time) {
        mainActivity.lPauseFromTime = time;
        TrackUtils.setPrefLong(mainActivity, "PAUSE_FROM_TIME", time);
    }

    /** Closes an open pause: stored in tRoutePause and added to PAUSE_DURATION. */
    private void resumeFromPause(long time) {
        MainActivity5 activity = mainActivity;
        // Only an open pause on a known route is closed. Example: paused at 10:30:00 and resumed
        // at 10:35:00 adds 300000 ms to PAUSE_DURATION.
        if (routeId >= 0 && activity.lPauseFromTime > 0) {
            TrackDatabase.saveRoutePause(routeId, activity.lPauseFromTime, time);
            activity.lPauseDuration += time - activity.lPauseFromTime;
            TrackUtils.setPrefLong(activity, "PAUSE_DURATION", activity.lPauseDuration);
            setPauseFromTime(0L);
        }
    }

    private void updateRecordButtons() {
        if (startPauseButton == null) return;
        // Shows the pause icon only while recording; Stop stays visible during a pause, because
        // the route still exists.
        boolean recording = mainActivity.lRouteBeginTime > 0 && mainActivity.lPauseFromTime == 0;
        startPauseButton.setImageResource(recording ? R.drawable.ic_pause_24dp : R.drawable.ic_play_arrow_white_24dp);
        stopButton.setVisibility(mainActivity.lRouteBeginTime > 0 ? View.VISIBLE : View.GONE);
    }

    /** Asks before deleting the recorded points inside the eraser rectangle. */
    private void deletePositionsInRubber() {
        View rubber = rootView.findViewById(R.id.ivRubberImage);
        if (googleMap == null) return;
        // The eraser's corners are turned into map coordinates now, so the dialog deletes the area
        // the eraser covered when it was opened.
        LatLng topLeft = googleMap.getProjection().fromScreenLocation(new Point(rubber.getLeft(), rubber.getTop()));
        LatLng bottomRight = googleMap.getProjection().fromScreenLocation(new Point(rubber.getRight(), rubber.getBottom()));
        new AlertDialog.Builder(mainActivity).setTitle(R.string.delete_route_locations)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DeletePositionsListener(this, topLeft, bottomRight))
                .create().show();
    }

    // RouteTypeDialogFragment (DialogActionListener kind 0): the type that a route saved without asking gets
    public void setRouteType(int routeType) {
        // Stored as a pref only; nothing else on the map changes here.
        TrackUtils.setPrefInt(requireContext(), "pref_route_type", routeType);
    }
}
