/*
 * Runs the main map screen of a track recorder: it starts, pauses and stops recording a route,
 * shows live statistics, route and marker lists, search, directions and banner ads. Recording
 * state lives in fields such as recordState, routeBeginTime, pauseFromTime, pauseDuration,
 * routeDistance and maxSpeed, and is mirrored into shared preferences so that onCreate can pick up
 * an unfinished route. The map callback j must run before any route drawing, because it creates
 * routeDrawer, and openDatabase must succeed before listHelper exists. MainHandler runs timed work
 * by message code, and child screens report back to onActivityResult by request code.
 */
package com.obvarex.android.mytracks.record;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.AllAppsActivity;
import com.obvarex.android.mytracks.FeedbackActivity2;
import com.obvarex.android.mytracks.GPL;
import com.obvarex.android.mytracks.HelpActivity;
import com.obvarex.android.mytracks.LongPressRouteListActivity;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.PayActivity2;
import com.obvarex.android.mytracks.PayActivity3;
import com.obvarex.android.mytracks.RewardActivity;
import com.obvarex.android.mytracks.RoutePlanningActivity2;
import com.obvarex.android.mytracks.SendLocationActivity;
import com.obvarex.android.mytracks.SettingsActivity3;
import com.obvarex.android.mytracks.StatActivity2;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.ResponseBean;
import com.obvarex.android.mytracks.entrance.RouteListActivity;
import com.obvarex.android.mytracks.io.ImportActivity;
import com.obvarex.android.mytracks.io.sync2.SyncAndRestoreActivity;
import com.obvarex.android.mytracks.layer.LayerActivity;

import e.d.b.b.h.c_2;
import e.d.b.b.h.e_2;
import e.d.b.b.h.g_2;
import e.d.b.b.h.i.f_2;
import app.tracks.core.common.AdHelper;
import app.tracks.core.common.BackendClient;
import app.tracks.core.common.BannerAdListener;
import app.tracks.core.common.ErrorDialogFragment;
import app.tracks.core.common.RouteDrawer;
import app.tracks.core.common.TrackDbHelper;
import app.tracks.core.common.billing.SubscriptionHelper;
import app.tracks.core.common.export.marker.MarkerExporter;
import app.tracks.core.common.record.ChartHelper;
import app.tracks.core.common.record.DirectionsClient;
import app.tracks.core.common.record.DirectionsLeg;
import app.tracks.core.common.record.DownloadSeekBarListener;
import app.tracks.core.common.record.FollowMode;
import app.tracks.core.common.record.FollowedTrack;
import app.tracks.core.common.record.GestureListener;
import app.tracks.core.common.record.ListPanelHelper;
import app.tracks.core.common.record.MarkerListAdapter;
import app.tracks.core.common.record.MarkerRegistry;
import app.tracks.core.common.record.PositionReceiver;
import app.tracks.core.common.record.RegionRoutesLoader;
import app.tracks.core.common.record.TileDownloader;
import app.tracks.core.common.record.a0;
import app.tracks.core.common.record.c0;
import app.tracks.core.common.record.d0;
import app.tracks.core.common.record.d_2;
import app.tracks.core.common.record.e0;
import app.tracks.core.common.record.f0;
import app.tracks.core.common.record.g0;
import app.tracks.core.common.record.h_2;
import app.tracks.core.common.record.i0;
import app.tracks.core.common.record.i_2;
import app.tracks.core.common.record.j0;
import app.tracks.core.common.record.q;
import app.tracks.core.common.record.r;
import app.tracks.core.common.record.s;
import app.tracks.core.common.record.t;
import app.tracks.core.common.record.u;
import app.tracks.core.common.record.v;
import app.tracks.core.common.record.w;
import app.tracks.core.common.record.x;
import app.tracks.core.common.record.y;
import app.tracks.core.common.record.z;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;

/**
 * Implements the click, checked-change and popup-menu listener interfaces itself, so onCreate
 * registers this for most buttons and checkboxes, and the switch statements in onClick,
 * onCheckedChanged and onMenuItemClick dispatch on view or item id. The overridden methods j, g
 * and i come from the c_2 and e_2 interfaces.
 */
public class MainActivity4 extends AppCompatActivity implements View.OnClickListener,
        c_2, CompoundButton.OnCheckedChangeListener, e_2, PopupMenu.OnMenuItemClickListener {
    public static final int ZERO_VALUE = 0;
    public Intent feedbackIntent;
    public CheckBox nightModeCheckBox;
    public int normalTextColor;
    public Intent helpIntent;
    public Button selectAllRoutesButton;
    public int highlightTextColor;
    public Intent sendLocationIntent;
    public ImageButton selectAllMarkersButton;
    public Intent saveRouteIntent;
    public BackendClient backendClient;
    public Intent markerNameIntent;
    public FirebaseAnalytics analytics;
    public int lineColor;
    public Intent routePlanningIntent;
    public int routeLineColor;
    public Intent shareIntent;
    public g_2 uiSettings;
    public float maxSpeedThreshold;
    public DecimalFormat oneDecimalFormat;
    public e.d.b.b.h.i.c_2 currentMarker;
    public String distanceUnit;
    public DecimalFormat integerFormat;
    /**
     * Two positions kept side by side. onResume fills slot 0 from the
     * CURRENT_POSITION_LATITUDE/LONGITUDE preferences and slot 1 from the keys ending in _AO.
     * Elsewhere the index is picked as !isSatellite ? 1 : 0, so slot 1 is used in every map mode
     * except satellite. navigate and startRoutePlanning always read slot 1, while sendLocation and
     * applyBearing use slot 0.
     */
    public Location[] locations;
    public String speedUnit;
    public DecimalFormat twoDecimalFormat;
    /**
     * Set by the i callback and cleared by g, so it is non-null only between those two calls.
     */
    public c_2.a locationListener;
    public String distanceUnitLabel;
    public DecimalFormat sixDecimalFormat;
    public RouteDrawer routeDrawer;
    public String speedUnitLabel;
    public View panelMask;
    /**
     * Polylines drawn for the legs of the last directions result. clearDirectionPolylines removes
     * each one from the map and always leaves a fresh empty list, which onPostExecute relies on
     * before it adds new legs.
     */
    public ArrayList<e.d.b.b.h.i.e_2> directionPolylines;
    public String displayMode;
    public ImageView startPauseButton;
    public ArrayList<DirectionsLeg> directionLegs;
    /**
     * Multiplier from kilometres to the display unit, set by loadUnits: 1 for kilometres, 0.621371
     * for miles and 0.5399568 for nautical miles. formatSpeed and formatSpeedOneDecimal apply it
     * to speeds that are in km/h.
     */
    public float distanceFactor;
    public ImageView stopButton;
    public float altitudeFactor;
    public ImageView menuButton;
    public int screenWidth;
    /**
     * Lets the first camera move to the current position happen once, from either j or onStart.
     * Whichever runs with a known position and this flag set moves the camera; the other branch
     * only sets the flag back to true.
     */
    public boolean moveCameraOnStart;
    public TextView titleText;
    public int screenHeight;
    public boolean useYards;
    public TextView subtitleText;
    public int panelWidth;
    public String navigationMode;
    public TextView durationText;
    public int mapViewHeight;
    public TextView distanceText;
    public int mapViewWidth;
    public TextView speedText;
    public boolean layoutMeasured;
    public MapStyleOptions mapStyleOptions;
    public TextView distanceLabel;
    public BroadcastReceiver positionReceiver;
    public ListPanelHelper listHelper;
    public TextView timeLabel;
    /**
     * Timestamp read from the ROUTE_REVIEW_DAYS preference in onResume and stamped onto both
     * locations. Zero means no position has been stored yet: navigate then refuses to start, the
     * camera is not moved, and GetDirectionsTask falls back to the device locale.
     */
    public long positionTime;
    public ChartHelper chartHelper;
    public TextView speedLabel;
    /**
     * Latitude and longitude for the two location slots, indexed the same way as locations. A pair
     * with both values within 1e-6 of zero is treated as no position at all by moveCameraToCurrent
     * and by the photo marker code.
     */
    public double[] latitudes;
    public TextView extraStatText;
    public double[] longitudes;
    public AdView adViewTop;
    public TextView distanceUnitText;
    public AdView adViewBottom;
    public TextView bubbleTimeText;
    public boolean adsEnabled;
    public TextView bubbleDistanceText;
    public TextView maxSpeedLabel;
    public long routeEndTime;
    public RelativeLayout markerPanelLayout;
    public LinearLayout statisticsLayout;
    public LinearLayout addLocationLayout;
    public MenuItem searchMenuItem;
    public LinearLayout uploadingLayout;
    public SearchView searchView;
    public LinearLayout directionsInfoLayout;
    public FrameLayout mapHolder;
    public ScrollView sidePanel;
    public TextView zoomButtonItem;
    public e.d.b.b.h.i.c_2 pendingMarker;
    public TextView settingsItem;
    public e.d.b.b.h.i.c_2 lastMarker;
    public TextView helpItem;
    /**
     * Recording state: 0 idle, 1 recording, 2 paused. onCreate derives it from the stored pause
     * and begin times, the start/pause button moves it through 0 to 1, 1 to 2 and 2 to 1, and
     * resetRoute returns it to 0.
     */
    public int recordState;
    public int touchX;
    public TextView feedbackItem;
    public int foregroundInterval;
    public int touchY;
    public TextView sendLocationItem;
    public int backgroundInterval;
    public TextView downloadItem;
    public String foregroundIntervalText;
    /**
     * Absolute path of the JPEG file handed to the camera app. It is set before the capture intent
     * is sent with request code 108 and read again when that result comes back.
     */
    public String photoPath;
    public TextView routePlanningItem;
    public String backgroundIntervalText;
    public String searchQuery;
    public TextView takePhotoItem;
    /**
     * Markers made from photo thumbnails during the current route. The list is created lazily on
     * the first photo and emptied by clearPhotoMarkers whenever a route is saved, discarded or
     * dropped.
     */
    public List<e.d.b.b.h.i.c_2> photoMarkers;
    public ProgressBar downloadProgress;
    public Context context;
    public TextView directionsDistanceText;
    /**
     * onStart resets this to 0. startRoutePlanning inserts the current position as the first
     * planning stop only when it is positive.
     */
    public int startFromCurrent;
    public TextView downloadSizeText;
    public Resources resources;
    public TextView directionsTimeText;
    public String dateFormatText;
    public TextPaint downloadTextPaint;
    public ContentResolver contentResolver;
    public CheckBox rotateCheckBox;
    /**
     * End point of the last directions result, set in onPostExecute at the same time as the
     * straight line drawn by drawRouteLine.
     */
    public LatLng routeEnd;
    public float density;
    public CheckBox alwaysCenterCheckBox;
    public LocationManager locationManager;
    public CheckBox voiceCheckBox;
    public d.q.a.a broadcastManager;
    public TableLayout statsTable;
    public TableLayout recordingTable;
    public Intent locationServiceIntent;
    public RadioGroup mapTypeGroup;
    public Intent settingsIntent;
    public CheckBox trafficCheckBox;
    public int selectedBackgroundColor;
    /**
     * Database helper created by openDatabase. It must be open before ListPanelHelper is built,
     * and it is closed in onDestroy.
     */
    public TrackDbHelper db = null;
    public e.d.b.b.h.b googleMap = null;
    public FollowedTrack followedTrack = null;
    /**
     * Wall-clock start of the current route in milliseconds; 0 means no route is in progress.
     * Elapsed time is always now − routeBeginTime − pauseDuration.
     */
    public long routeBeginTime = 0L;
    /**
     * Row id of the route being recorded, persisted as ROUTE_ID. A negative value makes saveRoute
     * log an error instead of updating, and makes resumeFromPause skip recording the pause.
     */
    public long routeId = -1L;
    /**
     * Start of the current pause in milliseconds, or 0 when not paused. A positive value at launch
     * makes onCreate restore recordState 2.
     */
    public long pauseFromTime = 0L;
    public long routeDuration = 0L;
    /**
     * Total of all closed pauses in milliseconds. resumeFromPause adds each pause to it and
     * persists it as PAUSE_DURATION.
     */
    public long pauseDuration = 0L;
    public long liveBroadcastBeginTime = 0L;
    /**
     * Distance of the current route in metres. The averages are computed as routeDistance × 3600 /
     * elapsed milliseconds, which gives km/h.
     */
    public float routeDistance = 0.0F;
    public float averageSpeed = 0.0F;
    public float maxSpeed = 0.0F;
    public float currentSpeed = 0.0F;
    public float currentAltitude = 0.0F;
    public float bearing = 0.0F;
    public boolean isSatellite = false;
    public boolean isTraffic = false;
    public boolean panelShown = false;
    public boolean alwaysCenter = false;
    public boolean showZoomButton = false;
    public boolean rotateByBearing = false;
    /**
     * Stroke width used for route drawing. onStart reads it from the pref_route_line_width setting
     * and keeps 18 if that text does not parse; route drawing adds 2 and direction legs subtract
     * 1.
     */
    public int routeLineWidth = 18;
    /**
     * Altitude offset. onStart prefers a float preference and falls back to the string setting
     * when the float is absent.
     */
    public int altitudeCalibration = 0;
    public boolean latLngAllowed = false;
    public boolean nightMode = false;
    public boolean following = false;
    /**
     * Single handler shared by the activity and BackendClient. Every delayed job in this screen
     * goes through its message codes, and onDestroy removes the codes that repeat or are delayed.
     */
    public final Handler handler = new MainHandler(this);
    /**
     * Bottom navigation listener. Each known item shows one of the three panels through showTab
     * and turns the chart on only for the statistics panel; unknown items return false, so the
     * selection is not accepted.
     */
    public BottomNavigationView.b navigationListener = new BottomNavigationView.b() {
        @Override
        public boolean a(MenuItem item) {
            switch (item.getItemId()) {
                case 2131296786: {
                    MainActivity4.showTab(MainActivity4.this, 2131296654);
                    ChartHelper chart = MainActivity4.this.chartHelper;
                    if (chart != null) {
                        chart.setVisible(true);
                    }
                    return true;
                }
                case 2131296788: {
                    MainActivity4.showTab(MainActivity4.this, 2131296866);
                    ChartHelper chart = MainActivity4.this.chartHelper;
                    if (chart != null) {
                        chart.setVisible(false);
                    }
                    // reopen the list that was selected last time
                    int listId;
                    // The stored selection is 0 or 1 and is written by the two list-switch cases
                    // in onClick; 0 reopens one list and anything else reopens the other.
                    if (AdHelper.getInt(MainActivity4.this.context, "PREFS_TRACKLIST_MARKERLIST_SELECTION", 0) == 0) {
                        listId = 2131297091;
                    } else {
                        listId = 2131297060;
                    }
                    MainActivity4.this.findViewById(listId).performClick();
                    return true;
                }
                case 2131296789: {
                    MainActivity4.showTab(MainActivity4.this, 2131296520);
                    ChartHelper chart = MainActivity4.this.chartHelper;
                    if (chart != null) {
                        chart.setVisible(false);
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    };
    public boolean activityVisible = false;
    public SubscriptionHelper subscriptionHelper = null;
    /**
     * Counts presses of the select-all-routes button. Odd counts select every route and even
     * counts clear the selection, so the button alternates without storing any other state.
     */
    public int routeSelectClicks = 0;
    public int markerSelectClicks = 0;
    public boolean newMarkerPending = false;
    /**
     * Intent for the system battery usage screen. Its resolveActivity result decides whether the
     * battery-saver hint dialog can be shown when recording starts.
     */
    public Intent batterySettingsIntent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
    /**
     * Straight line from the start of the first directions leg to the end of the last.
     * drawRouteLine replaces it and clearDirections removes it.
     */
    public e.d.b.b.h.i.e_2 upperPolyline = null;

    /**
     * Shows exactly one of three panels, the views assigned to mapHolder, statisticsLayout and
     * markerPanelLayout in onCreate, and hides the other two. The search menu item is visible only
     * with the map panel; it may still be null if the options menu has not been built yet, which
     * is why it is checked first. An unknown id changes nothing.
     */
    public static void showTab(MainActivity4 activity, int tabId) {
        if (tabId == 2131296520) {
            activity.findViewById(2131296520).setVisibility(0);
            activity.findViewById(2131296654).setVisibility(8);
            activity.findViewById(2131296866).setVisibility(8);
            MenuItem item = activity.searchMenuItem;
            if (item != null) {
                item.setVisible(true);
            }
        } else if (tabId == 2131296654) {
            activity.findViewById(2131296520).setVisibility(8);
            activity.findViewById(2131296654).setVisibility(0);
            activity.findViewById(2131296866).setVisibility(8);
            MenuItem item = activity.searchMenuItem;
            if (item != null) {
                item.setVisible(false);
            }
        } else if (tabId == 2131296866) {
            activity.findViewById(2131296520).setVisibility(8);
            activity.findViewById(2131296654).setVisibility(8);
            activity.findViewById(2131296866).setVisibility(0);
            MenuItem item = activity.searchMenuItem;
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    /**
     * Switches the map type only when googleMap exists and its current type, as read through
     * map.f(), differs from the request. Types 1 and 3 clear isSatellite and type 4 sets it, and
     * each choice is saved as pref_is_satellite. Any type other than 1 also unchecks the
     * night-mode box. Other type values leave everything unchanged.
     */
    public static void setMapType(MainActivity4 activity, int mapType) {
        e.d.b.b.h.b map = activity.googleMap;
        if (map != null && map.f() != mapType) {
            if (mapType == 1) {
                activity.isSatellite = false;
                AdHelper.putBoolean(activity.context, "pref_is_satellite", false);
                activity.googleMap.l(1);
            } else {
                if (mapType == 4) {
                    activity.isSatellite = true;
                    AdHelper.putBoolean(activity.context, "pref_is_satellite", true);
                    activity.googleMap.l(4);
                } else {
                    if (mapType != 3) {
                        return;
                    }
                    activity.isSatellite = false;
                    AdHelper.putBoolean(activity.context, "pref_is_satellite", false);
                    activity.googleMap.l(3);
                }
                activity.nightModeCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Formats a km/h speed with one decimal in the display unit. Speed unit "2" shows a pace
     * through AdHelper.formatPace and an empty string when the speed is below 0.0001, which avoids
     * dividing by nearly zero. For example, 12.5 km/h in miles is 12.5 × 0.621371 ≈ 7.77, shown as
     * "7.8".
     */
    public static String formatSpeedOneDecimal(MainActivity4 activity, float speed) {
        return "2".equals(activity.speedUnit) ? speed < 0.0001F ? "" : AdHelper.formatPace(speed * activity.distanceFactor)
                : activity.oneDecimalFormat.format(speed * activity.distanceFactor);
    }

    /**
     * Rotates the camera to the given bearing. An angle of 0 keeps the current camera target and
     * only replaces the bearing. Any other angle also moves the target to the current location
     * slot, so rotation follows the user. It does nothing before the map is ready.
     */
    public final void rotateCamera(float angle) {
        e.d.b.b.h.b map = googleMap;
        if (map != null) {
            e.d.b.b.h.a update;
            if (angle == 0.0F) {
                CameraPosition position = map.e();
                update = e.d.b.b.c.o.n.b.E(new CameraPosition(position.d, position.e_4, position.f, angle));
            } else {
                int index = !isSatellite ? 1 : 0;
                double latitude = latitudes[index];
                double longitude = longitudes[index];
                CameraPosition position = map.e();
                LatLng target = new LatLng(latitude, longitude);
                update = e.d.b.b.c.o.n.b.E(new CameraPosition(target, position.e_4, position.f, angle));
            }
            map.c(update);
        }
    }

    /**
     * Centres the camera on the current location slot. It returns without moving when both
     * coordinates are within 1e-6 of zero, which is what the preferences give before any fix was
     * stored. A negative zoom builds the update from the target alone, and any other zoom builds
     * it from target and zoom.
     */
    public final void moveCameraToCurrent(float zoom) {
        int index = !isSatellite ? 1 : 0;
        double latitude = latitudes[index];
        double longitude = longitudes[index];
        if (!(Math.abs(latitude) < 1e-06) || !(Math.abs(longitude) < 1e-06)) {
            LatLng target = new LatLng(latitude, longitude);
            e.d.b.b.h.b map = googleMap;
            if (map != null) {
                map.c(zoom < 0.0F ? e.d.b.b.c.o.n.b.F(target) : e.d.b.b.c.o.n.b.I(target, zoom));
            }
        }
    }

    /**
     * Finishes the running route and stores it. Any open pause is recorded first by resumeFromPause,
     * then duration and average speed are computed from the current fields. The route row is then
     * updated together with a count of items between begin and now. Only after that does
     * resetRoute zero the fields, which is why beginTime is copied into a local first. Finally the
     * newest route is added to the top of the list and clicked, the chart is cleared and the
     * service intent is sent again.
     */
    public final void saveRoute(String name, String description, int type, String typeName) {
        long currentTimeMillis = System.currentTimeMillis();
        long beginTime = routeBeginTime;
        // Closes a pause that is still open, so its interval is written to the database before the
        // route row is finalised.
        resumeFromPause(currentTimeMillis);
        // Example: begin 10:00:00, now 10:40:00 and 600000 ms of pauses give 1800000 ms. With 5000
        // m recorded, the average is 5000 × 3600 / 1800000 = 10 km/h.
        long duration = currentTimeMillis - beginTime - pauseDuration;
        routeDuration = duration;
        if (duration > 0L) {
            averageSpeed = routeDistance * 3600.0F / duration;
        }
        if (routeId >= 0L) {
            int count = AdHelper.countItemsBetween(this, beginTime, currentTimeMillis);
            db.updateRoute(routeId, name, description, type, typeName, routeDuration, routeDistance, averageSpeed,
                    maxSpeed, "", currentTimeMillis, count);
            Log.d("MyTracks", "route saved:" + routeId);
            showMessage(getString(2131886818));
        } else {
            Log.e("MyTracks", "Main:saveRouteToDB error: No routeId----");
        }
        RouteDrawer drawer = routeDrawer;
        if (drawer != null) {
            drawer.clear();
        }
        clearPhotoMarkers();
        // Must follow updateRoute, because it zeroes routeBeginTime, routeDistance and the other
        // values that the update reads.
        resetRoute();
        ListPanelHelper helper = listHelper;
        // Fetches only the single latest route, which is the one just saved, and selects it in the
        // list by simulating a click at position 0.
        ArrayList<MyRouteBean> latestRoutes = helper.db.getLatestRoutes(1);
        if (latestRoutes.size() > 0) {
            helper.routeList.add(0, latestRoutes.get(0));
            helper.routeAdapter.notifyDataSetChanged();
            helper.routeListView.performItemClick(helper.routeAdapter.getView(0, null, null), 0,
                    latestRoutes.get(0).getLid());
        }
        ChartHelper chart = chartHelper;
        if (chart != null) {
            chart.clear();
        }
        // Global flag that other screens can read. The location service intent is sent again
        // afterwards so the service sees the new idle state.
        MyApplication.routeSaved = true;
        startService(locationServiceIntent);
    }

    /**
     * Redraws the recorded part of the current route. It loads all stored points from
     * routeBeginTime up to now into routeDrawer and draws them with the current screen size. It
     * does nothing when the database was never opened.
     */
    public final void drawCurrentRoute() {
        if (db != null) {
            routeDrawer.setStyle(lineColor, routeLineWidth + 2);
            routeDrawer.points = db.getPoints(routeBeginTime, System.currentTimeMillis());
            routeDrawer.draw(googleMap, isSatellite, screenWidth, screenHeight);
        }
    }

    /**
     * Places a marker for a single geocoding result. The coordinates are read from
     * result.geometry.location.lat/lng, which fastjson parses as BigDecimal. The camera moves to
     * the point, the query becomes the marker title, and the snippet holds the time plus the
     * coordinates when latLngAllowed permits. The marker is also stored through
     * listHelper.addMarker with colour index 0.
     */
    public final void addGeocodedMarker(String query, JSONObject result) {
        if (googleMap == null) {
            return;
        }
        JSONObject location = (JSONObject) ((JSONObject) result.get("geometry")).get("location");
        double latitude = ((BigDecimal) location.get("lat")).doubleValue();
        double longitude = ((BigDecimal) location.get("lng")).doubleValue();
        LatLng point = new LatLng(latitude, longitude);
        googleMap.c(e.d.b.b.c.o.n.b.F(point));
        long currentTimeMillis = System.currentTimeMillis();
        e.d.b.b.h.b map = googleMap;
        MarkerOptions options = new MarkerOptions();
        options.H0(point);
        options.g = e.d.b.b.c.o.n.b.m(AdHelper.markerHues[0]);
        options.e_4 = query;
        options.f = AdHelper.formatTime(currentTimeMillis, 19, true, dateFormatText)
                + AdHelper.formatLatLng(sixDecimalFormat, point, latLngAllowed);
        e.d.b.b.h.i.c_2 marker = map.a(options);
        listHelper.addMarker(marker, query, 0, currentTimeMillis);
    }

    /**
     * Removes any previous overlay line and draws a new one with a fixed colour and width 6,
     * joining only the two given points. Keeping the single reference in upperPolyline means that
     * at most one such line exists at a time.
     */
    public final void drawRouteLine(LatLng start, LatLng end) {
        e.d.b.b.h.i.e_2 polyline = this.upperPolyline;
        if (polyline != null) {
            polyline.a();
        }
        e.d.b.b.h.b map = googleMap;
        PolylineOptions options = new PolylineOptions();
        options.f = -65536;
        options.e_4 = 6.0F;
        options.i = true;
        this.upperPolyline = map.b(options);
        ArrayList<LatLng> points = new ArrayList<>(2);
        points.add(start);
        points.add(end);
        this.upperPolyline.b(points);
    }

    /**
     * Returns every recording field to the idle state and writes the zeroed values to the
     * preferences, so a relaunch does not resume a finished route. The timer message 11 is removed
     * so that no further ticks update the display, and the voice prompt counter is cleared too.
     */
    public final void resetRoute() {
        recordState = 0;
        showIdleState();
        handler.removeMessages(11);
        setRouteBeginTime(0L);
        setPauseFromTime(0L);
        pauseDuration = 0L;
        AdHelper.putLong(this, "PAUSE_DURATION", 0L);
        routeDistance = 0.0F;
        AdHelper.putFloat(this, "ROUTE_DISTANCE", 0.0F);
        maxSpeed = 0.0F;
        AdHelper.putFloat(this, "MAX_SPEED", 0.0F);
        routeDuration = 0L;
        averageSpeed = 0.0F;
        AdHelper.putInt(context, "pref_voice_speak_times", 0);
    }

    /**
     * Creates and opens the database helper. On SQLException the failure is logged to analytics, a
     * dialog that cannot be cancelled is shown, and listHelper stays null; onCreate then finishes
     * the activity. On success ListPanelHelper is built over the open database and loads both
     * lists.
     */
    public final void openDatabase() {
        TrackDbHelper helper = db = new TrackDbHelper(this);
        try {
            helper.open();
        } catch (SQLException e) {
            Bundle bundle = new Bundle();
            bundle.putString("exception", e.toString());
            analytics.a("Main4_Exception_openDB", bundle);
            new AlertDialog.Builder(context).setTitle(com.tarek360.instacapture.R.string.app_name).setCancelable(false)
                    .setMessage("Can't save in your phone. please give the app write storage permission and restart again. ")
                    .setPositiveButton(2131886744, new d_2(this)).create().show();
            return;
        }
        if (db.isOpen()) {
            Log.d("MyTracks", "Main4:DB ready---");
            (listHelper = new ListPanelHelper(this, db)).loadLists();
        }
    }

    /**
     * Moves a view left by a negative left margin and animates it there over 400 ms; used to close
     * the side panel. The offset is 1.1 × measured width × density. For example, width 300 and
     * density 2 give 330 × 2 = 660 px. The animation starts at the old left margin plus that
     * offset, which is the old on-screen spot relative to the new layout, and ends at 0. For the
     * side panel it also clears panelShown, shows the menu button and hides the mask.
     */
    public final void slideInView(View view) {
        int width = (int) (view.getMeasuredWidth() * 1.1);
        int offset = (int) (width * density);
        FrameLayout.LayoutParams previousParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        int start = previousParams.leftMargin + offset;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previousParams.width, previousParams.height);
        params.setMargins(-offset, previousParams.topMargin, 0, 0);
        view.setLayoutParams(params);
        view.setVisibility(0);
        TranslateAnimation animation = new TranslateAnimation(start, 0.0F, 0.0F, 0.0F);
        animation.setDuration(400L);
        view.setAnimation(animation);
        animation.startNow();
        if (view.getId() == 2131296934) {
            panelShown = false;
            menuButton.setVisibility(0);
            panelMask.setVisibility(8);
        }
    }

    /**
     * Rebuilds the marker list in a new sort order. Markers are removed from the map and the
     * registry is replaced, so stale map-marker-to-id links cannot survive. The list is queried
     * again from markerQueryFrom to now, and a new adapter is set before the markers are drawn
     * again. The query is skipped when the database is closed, but the registry is still reset.
     * Order values 1 to 4 come from onMenuItemClick.
     */
    public final void reloadMarkers(int order) {
        ListPanelHelper helper = listHelper;
        if (helper != null) {
            helper.removeMarkersFromMap();
            ListPanelHelper current = listHelper;
            current.markerRegistry = new MarkerRegistry();
            TrackDbHelper helperDb = current.db;
            if (helperDb != null && helperDb.isOpen()) {
                current.markerList = current.db.queryMarkers(current.markerQueryFrom, System.currentTimeMillis(), order);
                MarkerListAdapter adapter = current.markerAdapter = new MarkerListAdapter(current.activity,
                        current.markerList, true, current.markerListener);
                current.markerListView.setAdapter(adapter);
            }
            listHelper.drawMarkers();
        }
    }

    /**
     * Sets the margins of the statistics table by orientation and recording state. Portrait while
     * recording waits for layout, because the table height is needed. Portrait while idle uses a
     * 24 dp top margin. Landscape while recording uses 10 dp side margins and clears the bottom
     * margin of the extra layout, while landscape idle uses a 24 dp left margin. Other
     * orientations are left alone.
     */
    public final void adjustLayoutMargins() {
        LinearLayout.LayoutParams layoutParams;
        if (resources.getConfiguration().orientation == 1) {
            if (routeBeginTime != 0L) {
                // the table height is only known after layout
                statsTable.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself once the table has a width, so the margins
                        // are computed once per registration instead of on every layout pass.
                        if (MainActivity4.this.statsTable.getMeasuredWidth() > 0) {
                            MainActivity4.this.statsTable.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int measuredHeight = MainActivity4.this.statsTable.getMeasuredHeight();
                            MainActivity4 activity = MainActivity4.this;
                            // Free space is screen height minus 90 dp minus table height minus
                            // screen width. For example, 2000 − 270 (density 3) − 500 − 1080 =
                            // 150, so the margins become 150 / 3 = 50 px above and below. Zero or
                            // negative free space falls back to fixed 6 px margins.
                            int freeSpace = activity.screenHeight - (int) (90 * activity.density) - measuredHeight
                                    - activity.screenWidth;
                            LinearLayout layout;
                            LinearLayout.LayoutParams params;
                            if (freeSpace > 0) {
                                LinearLayout.LayoutParams tableParams = (LinearLayout.LayoutParams) activity.statsTable.getLayoutParams();
                                int margin = freeSpace / 3;
                                tableParams.setMargins(0, margin, 0, margin);
                                MainActivity4.this.statsTable.setLayoutParams(tableParams);
                                layout = (LinearLayout) MainActivity4.this.findViewById(2131296647);
                                params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                                params.setMargins(0, 0, 0, margin);
                            } else {
                                LinearLayout.LayoutParams tableParams = (LinearLayout.LayoutParams) activity.statsTable.getLayoutParams();
                                tableParams.setMargins(0, 6, 0, 6);
                                MainActivity4.this.statsTable.setLayoutParams(tableParams);
                                layout = (LinearLayout) MainActivity4.this.findViewById(2131296647);
                                params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                                params.setMargins(0, 0, 0, 6);
                            }
                            layout.setLayoutParams(params);
                        }
                    }
                });
                return;
            }
            layoutParams = (LinearLayout.LayoutParams) statsTable.getLayoutParams();
            layoutParams.setMargins(0, (int) (24 * density), 0, 0);
        } else {
            if (resources.getConfiguration().orientation != 2) {
                return;
            }
            if (routeBeginTime != 0L) {
                int margin = (int) (10 * density);
                LinearLayout.LayoutParams tableParams = (LinearLayout.LayoutParams) statsTable.getLayoutParams();
                tableParams.setMargins(margin, 0, margin, 0);
                statsTable.setLayoutParams(tableParams);
                LinearLayout layout = (LinearLayout) findViewById(2131296647);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                layout.setLayoutParams(params);
                return;
            }
            layoutParams = (LinearLayout.LayoutParams) statsTable.getLayoutParams();
            layoutParams.setMargins((int) (24 * density), 0, 0, 0);
        }
        statsTable.setLayoutParams(layoutParams);
    }

    /**
     * Puts the controls in idle state: the start icon is shown, the stop button and recording
     * table are hidden, the speed and duration texts are set to a placeholder string, and distance
     * is shown as zero. updateDirectionsInfoVisibility runs after the table is hidden so the
     * container is hidden only when no directions are on screen.
     */
    public final void showIdleState() {
        startPauseButton.setImageResource(2131231105);
        stopButton.setVisibility(8);
        recordingTable.setVisibility(8);
        updateDirectionsInfoVisibility();
        extraStatText.setVisibility(8);
        String text = getString(2131887018);
        speedText.setText(text);
        durationText.setText(text);
        updateDistanceLabel(0.0F);
    }

    /**
     * Shows the stop button and recording table. extraStatText is hidden only if the state is
     * still 0, because callers set recordState to 1 after this method returns.
     */
    public final void showRecordingState() {
        startPauseButton.setImageResource(2131231008);
        stopButton.setImageResource(2131231028);
        stopButton.setVisibility(0);
        directionsInfoLayout.setVisibility(0);
        recordingTable.setVisibility(0);
        if (recordState == 0) {
            extraStatText.setVisibility(8);
        }
    }

    /**
     * Called with the map once it is ready; everything that needs googleMap is set up here. It
     * checks location permission and then applies the stored user interface choices. The
     * setChecked calls fire onCheckedChanged, which writes the same values back. Next it creates
     * routeDrawer, whose existence the start button uses as proof that the map is loaded. It
     * finally posts message 67 to draw markers and any route in progress, and message 14 after one
     * second when a follow request is pending.
     */
    @Override
    public void j(e.d.b.b.h.b map) {
        Log.d("MyTracks", "---Map Ready---");
        googleMap = map;
        map.j(this);
        // When neither location permission passes the d.i.c.a.a check, it calls d.i.b.a.c for fine
        // location with request code 21, but on API 23 and later only when no rationale is due.
        // Otherwise googleMap.m(true) is called right away.
        if (d.i.c.a.a(this, "android.permission.ACCESS_FINE_LOCATION") != 0
                && d.i.c.a.a(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            if (Build.VERSION.SDK_INT >= 23
                    ? !shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION") : true) {
                d.i.b.a.c(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 21);
            }
        } else {
            googleMap.m(true);
        }
        e.d.b.b.h.b currentMap = googleMap;
        try {
            currentMap.a.w2(false);
        } catch (RemoteException e) {
            throw new f_2(e);
        }
        if (d.i.c.a.a(this, "android.permission.ACCESS_FINE_LOCATION") == 0
                || d.i.c.a.a(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            googleMap.m(true);
        }
        loadUnits();
        (uiSettings = googleMap.g()).g(true);
        uiSettings.a(true);
        uiSettings.e(true);
        uiSettings.h(true);
        uiSettings.f(true);
        uiSettings.d(true);
        uiSettings.b(false);
        googleMap.r(new q(this));
        googleMap.q(new r(this));
        googleMap.o(new s(this));
        googleMap.n(new t(this));
        googleMap.p(new u(this));
        // Hands the map to AdHelper.applyMapSettings; onResume calls the same helper again on
        // every return.
        AdHelper.applyMapSettings(this, googleMap);
        showZoomButton = getSharedPreferences("com.example.android.mytracks.prefs", 0).getBoolean("pref_show_zoom_button", false);
        updateZoomButton();
        boolean center = alwaysCenter = getSharedPreferences("com.example.android.mytracks.prefs", 0)
                .getBoolean("pref_always_center", false);
        // Always-centre and the c() flag on uiSettings are kept as opposites, both here and in
        // onCheckedChanged.
        alwaysCenterCheckBox.setChecked(center);
        g_2 settings = uiSettings;
        if (settings != null) {
            settings.c(!alwaysCenter);
        }
        boolean traffic = isTraffic = getSharedPreferences("com.example.android.mytracks.prefs", 0)
                .getBoolean("pref_is_traffic", false);
        trafficCheckBox.setChecked(traffic);
        boolean night = nightMode = getSharedPreferences("com.example.android.mytracks.prefs", 0)
                .getBoolean("pref_night_mode", false);
        nightModeCheckBox.setChecked(night);
        // The stored map type picks the radio button: 4 and 3 have their own buttons and any other
        // value selects the third. The radio group's listener then acts on that choice.
        int mapType = getSharedPreferences("com.example.android.mytracks.prefs", 0).getInt("pref_map_type", 1);
        int radioId;
        if (mapType == 4) {
            radioId = 2131296840;
        } else if (mapType == 3) {
            radioId = 2131296841;
        } else {
            radioId = 2131296839;
        }
        mapTypeGroup.check(radioId);
        boolean rotate = rotateByBearing = getSharedPreferences("com.example.android.mytracks.prefs", 0)
                .getBoolean("pref_rotate_by_bearing", false);
        rotateCheckBox.setChecked(rotate);
        applyBearing();
        // Paired with the same block in onStart: the first of the two to run with a known position
        // moves the camera at zoom 16. If the flag was false, it is only set back to true here.
        if (positionTime != 0L) {
            if (moveCameraOnStart) {
                moveCameraToCurrent(16.0F);
                moveCameraOnStart = false;
            } else {
                moveCameraOnStart = true;
            }
        }
        (routeDrawer = new RouteDrawer(googleMap)).setUnits(distanceFactor, speedUnit, speedUnitLabel);
        // The drawer line is always 2 wider than the user's width setting; drawCurrentRoute uses
        // the same +2.
        routeDrawer.setWidth(routeLineWidth + 2);
        if (MyApplication.followMode != FollowMode.NONE) {
            handler.sendEmptyMessageDelayed(14, 1000L);
        }
        handler.sendEmptyMessage(67);
    }

    /**
     * Handles results from child screens by request code. Most branches return early, and only the
     * branches that set logText reach the log call at the end. Repeated rule for paid actions:
     * full access runs the action at once; a remaining trial shows a snackbar whose action runs
     * it; free uses left show a count and run it; otherwise the snackbar action opens
     * PayActivity3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MyTracks", "Main:onActivityResult---");
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
        if (data != null) {
            extras = data.getExtras();
        } else {
            extras = null;
        }
        // Code 11 is the request code passed to the Play services error dialog in onCreate;
        // whatever the outcome, the user is asked to restart and the activity finishes.
        if (requestCode == 11) {
            showMessage("Please restart the application.");
            finish();
            return;
        }
        String logText;
        if (requestCode == 1001) {
            if (resultCode == -1) {
                logText = "REQUEST_CODE_RESOLUTION ok---";
            } else {
                logText = "REQUEST_CODE_RESOLUTION not ok:" + resultCode;
            }
            Log.d("MyTracks", logText);
            return;
        }
        String title = " ";
        // Result of the save-route screen. resultCode −2 discards the route: its row is deleted
        // and the same clearing steps as a save are run. resultCode 1 with extras saves it, and
        // any other code leaves the route running.
        if (101 == requestCode) {
            if (resultCode != -2) {
                if (resultCode != 1) {
                    return;
                }
                if (extras == null) {
                    return;
                }
                String name = extras.getString("com.example.android.mytracks.intentExtraName_routeName");
                String description = extras.getString("com.example.android.mytracks.intentExtraName_routeDesc");
                String typeName = extras.getString("com.example.android.mytracks.intentExtraName_routeType2");
                int type = extras.getInt("com.example.android.mytracks.intentExtraName_routeType1");
                // An empty name becomes a default title plus the formatted begin time. For
                // example, a begin at 8:05 gives the default text followed by a space and that
                // time in dateFormatText style.
                String routeName = "".equals(name)
                        ? getString(2131886812) + " " + AdHelper.formatTime(routeBeginTime, 19, false, this.dateFormatText)
                        : name;
                clearDirections();
                saveRoute(routeName, description, type, typeName);
                analytics.a("SaveARoute", null);
                return;
            }
            Log.d("MyTracks", "main:route discard.");
            db.deleteRoute(routeId);
            RouteDrawer drawer = routeDrawer;
            if (drawer != null) {
                drawer.clear();
            }
            clearPhotoMarkers();
            resetRoute();
            startService(locationServiceIntent);
            clearDirections();
            ChartHelper chart = chartHelper;
            if (chart != null) {
                chart.clear();
            }
            return;
        }
        Snackbar snackbar;
        View.OnClickListener listener;
        // Result of the marker action screen for currentMarker. Code 3 deletes it, 4 renames and
        // recolours it, and 7 asks for directions from the current position to it. Every other
        // code is ignored.
        if (105 == requestCode) {
            if (resultCode == 3) {
                currentMarker.d();
                currentMarker.e();
                ListPanelHelper helper = listHelper;
                e.d.b.b.h.i.c_2 marker = currentMarker;
                // A marker missing from the registry gives −1; the map marker has already been
                // removed above, but the list and the database are then left unchanged.
                long markerId = helper.markerRegistry.getId(marker);
                if (markerId == -1L) {
                    return;
                }
                MarkerBean found = null;
                Iterator<MarkerBean> iterator = helper.markerList.iterator();
                while (iterator.hasNext()) {
                    MarkerBean bean = iterator.next();
                    if (bean.getMid() == markerId) {
                        found = bean;
                        break;
                    }
                }
                if (found != null) {
                    helper.markerList.remove(found);
                    helper.markerAdapter.notifyDataSetChanged();
                }
                // When the last marker is gone, the empty text is shown and the marker panel is
                // hidden.
                if (helper.markerList.size() < 1) {
                    helper.emptyText.setVisibility(0);
                    helper.emptyText.setText(2131886417);
                    helper.markerPanel.setVisibility(8);
                }
                // The registry maps are static and are updated in both directions, so that
                // marker-to-id and id-to-marker stay in step.
                HashMap<e.d.b.b.h.i.c_2, Long> idByMarker = MarkerRegistry.idByMarker;
                if (idByMarker != null) {
                    idByMarker.remove(marker);
                }
                HashMap<Long, e.d.b.b.h.i.c_2> markerById = MarkerRegistry.markerById;
                if (markerById != null) {
                    markerById.remove(Long.valueOf(markerId));
                }
                Log.d("MyTracks", "===marker deleted:" + helper.db.deleteMarker(markerId));
                return;
            }
            if (resultCode == 4) {
                if (extras == null) {
                    return;
                }
                String name = extras.getString("com.example.android.mytracks.intentExtraName_markerName");
                int colorId = extras.getInt("com.example.android.mytracks.intentExtraName_markerColorId");
                // An empty name keeps the default title, a single space.
                if (!"".equals(name)) {
                    title = name;
                }
                currentMarker.d();
                currentMarker.i(title);
                currentMarker.f(e.d.b.b.c.o.n.b.m(AdHelper.markerHues[colorId]));
                currentMarker.j();
                ListPanelHelper helper = listHelper;
                e.d.b.b.h.i.c_2 marker = currentMarker;
                long markerId = helper.markerRegistry.getId(marker);
                if (markerId == -1L) {
                    return;
                }
                for (MarkerBean bean : helper.markerList) {
                    if (bean.getMid() == markerId) {
                        bean.setColor(colorId);
                        bean.setTitle(title);
                        helper.markerAdapter.notifyDataSetChanged();
                    }
                }
                Log.d("MyTracks", "The marker is renamed:" + title + ", result:"
                        + helper.db.updateMarker(markerId, title, colorId));
                return;
            }
            // Code 7 stores the chosen travel mode in navigationMode, because the snackbar
            // listeners read it later when they call navigate.
            if (resultCode != 7) {
                return;
            }
            if (extras == null) {
                return;
            }
            navigationMode = extras.getString("com.example.android.mytracks.navigationMode");
            if (AdHelper.hasFullAccess(context)) {
                navigate(navigationMode, "", "");
                return;
            }
            if (db.hasRemainingTrial()) {
                snackbar = Snackbar.k(findViewById(2131296441), getString(2131886383, Integer.valueOf(4)), 0);
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity4 activity = MainActivity4.this;
                        activity.navigate(activity.navigationMode, "", "");
                    }
                };
            } else {
                int freeTimes = db.getFreeTimes();
                if (freeTimes > 0) {
                    showMessage(getString(2131886387, Integer.valueOf(freeTimes)));
                    navigate(navigationMode, "", "");
                    return;
                }
                snackbar = Snackbar.k(findViewById(2131296441), getString(2131886388), 0);
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity4.this.startActivity(new Intent(MainActivity4.this.context, PayActivity3.class));
                    }
                };
            }
            snackbar.l(2131886744, listener);
            snackbar.m();
            return;
        }
        // Result for a marker placed on the map but not yet confirmed. Code 0 removes that
        // provisional marker through e(). Code 4 gives it its colour, trimmed title and a snippet,
        // then stores it via addMarker. The upload indicator is always hidden afterwards, and
        // nothing is done when no marker is pending.
        if (106 == requestCode) {
            if (this.pendingMarker != null) {
                if (resultCode != 0) {
                    if (resultCode == 4) {
                        if (extras == null) {
                            return;
                        }
                        String name = extras.getString("com.example.android.mytracks.intentExtraName_markerName");
                        int colorId = extras.getInt("com.example.android.mytracks.intentExtraName_markerColorId");
                        // Empty names become "Marker " plus a timestamp, so stored markers never
                        // have blank titles.
                        String markerTitle = "".equals(name)
                                ? "Marker " + AdHelper.formatTimestamp(System.currentTimeMillis(), 19)
                                : name;
                        long currentTimeMillis = System.currentTimeMillis();
                        if (this.pendingMarker != null) {
                            this.pendingMarker.f(e.d.b.b.c.o.n.b.m(AdHelper.markerHues[colorId]));
                            if (markerTitle != null) {
                                this.pendingMarker.i(markerTitle.trim());
                            }
                            this.pendingMarker.h(AdHelper.formatTime(currentTimeMillis, 16, true, this.dateFormatText)
                                    + AdHelper.formatLatLng(sixDecimalFormat, this.pendingMarker.a(), latLngAllowed));
                        }
                        listHelper.addMarker(this.pendingMarker, markerTitle, colorId, currentTimeMillis);
                    }
                } else {
                    this.pendingMarker.e();
                }
            }
            setUploadingVisible(false);
            return;
        }
        // Result of the route planning screen. It needs exactly five strings: mode, source,
        // destination, pass-by and a description used only for the usage log. Any other shape is
        // ignored. The directions request then runs on a new single-thread executor and the list
        // tab is selected.
        if (107 == requestCode) {
            if (resultCode != 10) {
                return;
            }
            if (extras == null) {
                return;
            }
            String[] params = extras.getStringArray("com.example.android.mytracks.navigationParams");
            if (params != null && params.length == 5) {
                navigationMode = params[0];
                String mode = params[0];
                String source = params[1];
                String destination = params[2];
                String passBy = params[3];
                String description = params[4];
                HashMap<String, String> map = new HashMap<>();
                map.put("DIRECTIONS_SOURCE_LAT", source);
                map.put("DIRECTIONS_DESTINATION_LAT", destination);
                map.put("DIRECTIONS_MODE", mode);
                map.put("DIRECTIONS_PASSBY", passBy);
                logUsage("planning", description);
                LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
                ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue);
                new GetDirectionsTask(map).executeOnExecutor(executor, new Void[0]);
                executor.shutdown();
                selectListTab();
            }
            return;
        }
        if (108 == requestCode) {
            if (resultCode != -1) {
                return;
            }
            try {
                long currentTimeMillis = System.currentTimeMillis();
                long seconds = currentTimeMillis / 1000L;
                ContentValues values = new ContentValues();
                values.put("_data", this.photoPath);
                int indexOf = this.photoPath.indexOf("IMG");
                values.put("title", this.photoPath.substring(indexOf));
                values.put("_display_name", this.photoPath.substring(indexOf));
                values.put("datetaken", Long.valueOf(currentTimeMillis));
                values.put("date_added", Long.valueOf(seconds));
                values.put("date_modified", Long.valueOf(seconds));
                values.put("mime_type", "image/jpeg");
                values.put("_size", Long.valueOf(new File(this.photoPath).length()));
            } catch (Exception e) {
                Log.e("MyTracks", "Exception", e);
            }
            // Asks the media scanner to index the new photo file, so it can be found by the
            // MediaStore query below.
            if (this.photoPath != null) {
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                scanIntent.setData(Uri.fromFile(new File(this.photoPath)));
                sendBroadcast(scanIntent);
            }
            // A thumbnail marker is added only when the chosen location slot holds a real
            // position; both coordinates near zero means no fix was stored.
            int index = !isSatellite ? 1 : 0;
            double latitude = latitudes[index];
            double longitude = longitudes[index];
            if (!(Math.abs(latitude) < 1e-06) || !(Math.abs(longitude) < 1e-06)) {
                // Takes the newest JPEG in the shared image store, ordered by date taken and then
                // id, and assumes it is the photo just taken. The projection order matters,
                // because the cursor reads columns 0 to 2 by index.
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", "1").build();
                String[] projection = {"_id", "orientation", "_data", "datetaken"};
                Cursor cursor = null;
                e.d.b.b.h.i.a icon = null;
                try {
                    cursor = contentResolver.query(uri, projection, "mime_type='image/jpeg' ", null, "datetaken DESC,_id DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        long imageId = cursor.getLong(0);
                        int orientation = cursor.getInt(1);
                        Log.d("MyTracks", "---last photo:" + cursor.getString(2) + ",orientation:" + orientation);
                        Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId, 3, null);
                        // Rotates the thumbnail by its stored orientation around its centre. The
                        // original is recycled only when a new bitmap was made. If rotation
                        // throws, the unrotated thumbnail is kept.
                        if (orientation != 0) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(orientation, thumbnail.getWidth() * 0.5F, thumbnail.getHeight() * 0.5F);
                            try {
                                Bitmap rotated = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),
                                        thumbnail.getHeight(), matrix, true);
                                if (rotated != thumbnail) {
                                    thumbnail.recycle();
                                }
                                thumbnail = rotated;
                            } catch (Throwable e) {
                                Log.d("MyTracks", "Failed to rotate thumbnail");
                            }
                        }
                        icon = e.d.b.b.c.o.n.b.t(thumbnail);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The marker stands at the recorded position, not at any location inside the
                // photo, and is tracked in photoMarkers so that the next save or discard removes
                // it.
                if (icon != null) {
                    e.d.b.b.h.b map = googleMap;
                    MarkerOptions options = new MarkerOptions();
                    options.H0(new LatLng(latitude, longitude));
                    options.g = icon;
                    e.d.b.b.h.i.c_2 marker = map.a(options);
                    if (marker != null) {
                        if (this.photoMarkers == null) {
                            this.photoMarkers = new ArrayList<>();
                        }
                        this.photoMarkers.add(marker);
                    }
                }
            }
            if (data != null && data.hasExtra("data")) {
                logText = "photo taken\uff1a" + data.getAction() + "," + data.getData() + "," + data.getDataString()
                        + ",scheme:" + data.getScheme();
            } else {
                logText = "NO photo return?---";
            }
        } else {
            // Result of the marker screen opened from the marker list, which acts on
            // listHelper.selectedMarkerId and selectedMarkerPosition. Code 3 deletes, but only
            // when the stored position is still inside the list, and reports an error otherwise.
            // Code 4 renames and recolours both the map marker and the list row. Code 7 navigates
            // to the marker.
            if (118 == requestCode) {
                if (resultCode == 3) {
                    ListPanelHelper helper = listHelper;
                    if (helper.selectedMarkerPosition < helper.markerList.size()) {
                        helper.db.deleteMarker(helper.selectedMarkerId);
                        helper.markerList.remove(helper.selectedMarkerPosition);
                        helper.markerAdapter.notifyDataSetChanged();
                        if (helper.markerList.size() < 1) {
                            helper.emptyText.setVisibility(0);
                            helper.emptyText.setText(2131886417);
                            helper.markerPanel.setVisibility(8);
                        }
                        helper.unselectMarker(helper.selectedMarkerId);
                        return;
                    }
                    helper.activity.showMessage("Error of marker list, exit the app and restart. ");
                    return;
                }
                if (resultCode == 4) {
                    if (extras == null) {
                        return;
                    }
                    String name = extras.getString("com.example.android.mytracks.intentExtraName_markerName");
                    int colorId = extras.getInt("com.example.android.mytracks.intentExtraName_markerColorId");
                    if (!"".equals(name)) {
                        title = name;
                    }
                    ListPanelHelper helper = listHelper;
                    e.d.b.b.h.i.c_2 marker = MarkerRegistry.markerById.get(helper.selectedMarkerId);
                    currentMarker = marker;
                    if (marker != null) {
                        marker.d();
                        currentMarker.i(title);
                        currentMarker.f(e.d.b.b.c.o.n.b.m(AdHelper.markerHues[colorId]));
                        currentMarker.j();
                    }
                    ListPanelHelper current = listHelper;
                    current.selectedMarker.setColor(colorId);
                    current.selectedMarker.setTitle(title);
                    current.markerAdapter.notifyDataSetChanged();
                    Log.d("MyTracks", "The marker is renamed:" + title + ", result:"
                            + current.db.updateMarker(current.selectedMarkerId, title, colorId));
                    return;
                }
                if (resultCode != 7) {
                    return;
                }
                if (extras == null) {
                    return;
                }
                navigationMode = extras.getString("com.example.android.mytracks.navigationMode");
                ListPanelHelper helper = listHelper;
                // The destination is built as "lat,lng" from float-rounded values. For example,
                // 30.123456789 becomes about "30.123457".
                LatLng target = new LatLng(helper.selectedMarker.getLatitude(), helper.selectedMarker.getLongitude());
                String destination = Float.toString((float) target.d) + "," + Float.toString((float) target.e_4);
                Log.d("MyTracks", "navigate to :" + destination);
                // After a successful navigate the list tab is selected and the marker panel is
                // opened if it is not already showing; the snackbar path does the same inside its
                // listener.
                if (AdHelper.hasFullAccess(context)) {
                    navigate(navigationMode, "", destination);
                    selectListTab();
                    if (listHelper.isMarkerPanelShown()) {
                        return;
                    }
                    listHelper.showMarkerPanel();
                    return;
                }
                if (db.hasRemainingTrial()) {
                    Snackbar trialSnackbar = Snackbar.k(findViewById(2131296441),
                            getString(2131886383, Integer.valueOf(4)), 0);
                    trialSnackbar.l(2131886744, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity4 activity = MainActivity4.this;
                            activity.navigate(activity.navigationMode, "", destination);
                            MainActivity4.this.selectListTab();
                            if (!MainActivity4.this.listHelper.isMarkerPanelShown()) {
                                MainActivity4.this.listHelper.showMarkerPanel();
                            }
                        }
                    });
                    trialSnackbar.m();
                    return;
                }
                int freeTimes = db.getFreeTimes();
                if (freeTimes > 0) {
                    showMessage(getString(2131886387, Integer.valueOf(freeTimes)));
                    navigate(navigationMode, "", destination);
                    selectListTab();
                    if (listHelper.isMarkerPanelShown()) {
                        return;
                    }
                    listHelper.showMarkerPanel();
                    return;
                }
                snackbar = Snackbar.k(findViewById(2131296441), getString(2131886388), 0);
                listener = new i_2(this);
                snackbar.l(2131886744, listener);
                snackbar.m();
                return;
            }
            if (121 == requestCode) {
                if (resultCode == -1) {
                    AdHelper.applyMapSettings(this, googleMap);
                }
                return;
            }
            // Any request code not handled above, including 120, only produces the final log line
            // or nothing.
            if (120 != requestCode) {
                return;
            }
            logText = "Main:return from route list activity---";
        }
        Log.d("MyTracks", logText);
    }

    /**
     * Handles the three checkboxes with this listener. Rotate-by-bearing is saved and applied to
     * the camera at once. Always-centre is saved and its opposite is passed to uiSettings.c. The
     * voice checkbox switches prompts on or off.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case 2131296402: {
                this.rotateByBearing = isChecked;
                Log.d("MyTracks", "isRotateByBearing:" + this.rotateByBearing);
                AdHelper.putBoolean(this, "pref_rotate_by_bearing", this.rotateByBearing);
                applyBearing();
                break;
            }
            case 2131296403: {
                alwaysCenter = isChecked;
                Log.d("MyTracks", "isAlwaysCenter:" + alwaysCenter);
                AdHelper.putBoolean(this, "pref_always_center", alwaysCenter);
                g_2 settings = uiSettings;
                if (settings != null) {
                    settings.c(!alwaysCenter);
                }
                break;
            }
            // Turning voice on restores the frequency saved under pref_voice_frequency_old,
            // defaulting to "4". Turning it off writes "0", which onResume reads back to uncheck
            // the box. Either way the time and route distance at the change are stored and the
            // spoken count restarts at zero, so prompts are measured from this moment.
            case 2131296419: {
                if (isChecked) {
                    String frequency = AdHelper.getString(context, "pref_voice_frequency_old", "4");
                    AdHelper.putSettingString(context, "pref_voice_frequency", frequency);
                } else {
                    AdHelper.putSettingString(context, "pref_voice_frequency", "0");
                }
                AdHelper.putLong(context, "pref_voice_frequency_setting_time", System.currentTimeMillis());
                Context appContext = context;
                AdHelper.putFloat(appContext, "pref_voice_frequency_setting_distance",
                        AdHelper.getFloat(appContext, "ROUTE_DISTANCE", 0.0F));
                AdHelper.putInt(context, "pref_voice_speak_times", 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Central click handler. Cases that only need a snackbar text set message and break to the
     * single showMessage at the end; every other case returns on its own.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        int index = 0;
        Intent intent;
        String message;
        Snackbar snackbar;
        View.OnClickListener listener;
        switch (id) {
            case 2131296377:
                message = getString(2131886797, Integer.valueOf(listHelper.getMarkerCount()));
                break;
            case 2131296382: {
                // The counter is incremented first, so the first press gives 1 and selects. Each
                // route whose selection differs from the target is clicked through the list's own
                // click handling. index is advanced for every route, so it always matches the
                // adapter position.
                if (++routeSelectClicks % 2 == 1) {
                    selectAllRoutesButton.setText(2131886182);
                    ListPanelHelper helper = listHelper;
                    ArrayList<MyRouteBean> routes = helper.routeList;
                    if (routes != null) {
                        for (MyRouteBean bean : routes) {
                            if (!bean.getSelected()) {
                                helper.routeListView.performItemClick(helper.routeAdapter.getView(index, null, null),
                                        index, bean.getLid());
                                helper.routeAdapter.notifyDataSetChanged();
                            }
                            index++;
                        }
                    }
                    return;
                }
                selectAllRoutesButton.setText(2131886177);
                ListPanelHelper helper = listHelper;
                ArrayList<MyRouteBean> routes = helper.routeList;
                if (routes != null) {
                    for (MyRouteBean bean : routes) {
                        if (bean.getSelected()) {
                            helper.routeListView.performItemClick(helper.routeAdapter.getView(index, null, null),
                                    index, bean.getLid());
                            helper.routeAdapter.notifyDataSetChanged();
                        }
                        index++;
                    }
                }
                return;
            }
            // Paid-feature gate: when AdHelper.isFeatureUnlocked passes, the use is recorded and
            // the statistics screen opens; otherwise RewardActivity opens instead.
            case 2131296390:
                if (AdHelper.isFeatureUnlocked(context)) {
                    AdHelper.recordFeatureUse(context);
                    startActivity(new Intent(context, StatActivity2.class));
                    return;
                }
                startActivity(new Intent(context, RewardActivity.class));
                return;
            // Exports markers only when at least one is selected, and only behind the same feature
            // gate. The result message shows the exporter's count and file path.
            case 2131296555:
                analytics.a("action_export_markers", null);
                if (listHelper.getSelectedMarkerCount() < 1) {
                    message = getString(2131886845);
                    break;
                }
                if (AdHelper.isFeatureUnlocked(context)) {
                    AdHelper.recordFeatureUse(context);
                    ListPanelHelper helper = listHelper;
                    MarkerExporter exporter = new MarkerExporter(helper.activity, helper.markerList);
                    exporter.export();
                    MainActivity4 activity = helper.activity;
                    activity.showMessage(activity.getString(2131886381, Integer.valueOf(exporter.count), exporter.path));
                    return;
                }
                startActivity(new Intent(context, RewardActivity.class));
                return;
            // Collects the selected markers into MyApplication.planningMarkers for the planning
            // screen. Zero selected markers and more than 23 each give a message, the latter
            // showing the count. Valid selections go through the paid-action rule, with
            // startRoutePlanning as the action.
            case 2131296556:
            case 2131297093: {
                Log.d("MyTracks", "tvRoutePlanning pressed!");
                if (googleMap == null) {
                    showMessage("Please load Google Map first.");
                    return;
                }
                ListPanelHelper helper = listHelper;
                if (helper == null) {
                    showMessage("Fatal error, please restart the app.");
                    return;
                }
                MyApplication.planningMarkers = new ArrayList<>();
                for (MarkerBean bean : helper.markerList) {
                    if (bean.getSelected()) {
                        MyApplication.planningMarkers.add(bean);
                    }
                }
                int size = MyApplication.planningMarkers.size();
                if (size < 1) {
                    message = getString(2131886844);
                    break;
                }
                if (size > 23) {
                    message = getString(2131886604, Integer.valueOf(size));
                    break;
                }
                if (AdHelper.hasFullAccess(context)) {
                    startRoutePlanning();
                    return;
                }
                if (db.hasRemainingTrial()) {
                    snackbar = Snackbar.k(findViewById(2131296441), getString(2131886383, Integer.valueOf(4)), 0);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity4.this.startRoutePlanning();
                        }
                    };
                    snackbar.l(2131886744, listener);
                    snackbar.m();
                    return;
                }
                int freeTimes = db.getFreeTimes();
                if (freeTimes > 0) {
                    snackbar = Snackbar.k(findViewById(2131296441), getString(2131886387, Integer.valueOf(freeTimes)), 0);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity4.this.startRoutePlanning();
                        }
                    };
                    snackbar.l(2131886744, listener);
                    snackbar.m();
                    return;
                }
                snackbar = Snackbar.k(findViewById(2131296441), getString(2131886388), 0);
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity4.this.startActivity(new Intent(MainActivity4.this.context, PayActivity3.class));
                    }
                };
                snackbar.l(2131886744, listener);
                snackbar.m();
                return;
            }
            // Deleting selected markers waits for the snackbar action as confirmation. The
            // listener deletes each selected row from the database, unselects it on the map and
            // removes it through the iterator, which keeps the loop valid while the list shrinks.
            case 2131296557: {
                analytics.a("action_remove_markers", null);
                int selectedCount = listHelper.getSelectedMarkerCount();
                if (selectedCount < 1) {
                    message = getString(2131886845);
                    break;
                }
                snackbar = Snackbar.k(findViewById(2131296441), getString(2131886407, Integer.valueOf(selectedCount)), 0);
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ListPanelHelper helper = MainActivity4.this.listHelper;
                        Iterator<MarkerBean> iterator = helper.markerList.iterator();
                        while (iterator.hasNext()) {
                            MarkerBean bean = iterator.next();
                            if (bean.getSelected()) {
                                long mid = bean.getMid();
                                helper.db.deleteMarker(mid);
                                helper.unselectMarker(mid);
                                iterator.remove();
                            }
                        }
                        helper.markerAdapter.notifyDataSetChanged();
                        if (helper.markerList.size() < 1) {
                            helper.emptyText.setVisibility(0);
                            helper.emptyText.setText(2131886417);
                            helper.markerPanel.setVisibility(8);
                        }
                    }
                };
                snackbar.l(2131886744, listener);
                snackbar.m();
                return;
            }
            // Select-all for markers, alternating on odd and even presses like the route button.
            // The button is disabled while it runs. Selecting builds a semicolon-separated id
            // string, for example ids 5, 9 and 12 give "5;9;12", saved as
            // pref_multi_selection_marker_id_string; unselecting saves an empty string. The
            // progress dialog is shown and dismissed within the same call on the UI thread.
            case 2131296559:
                selectAllMarkersButton.setEnabled(false);
                if (++markerSelectClicks % 2 == 1) {
                    showMessage(getString(2131886177));
                    ListPanelHelper helper = listHelper;
                    if (helper.markerList != null) {
                        StringBuilder ids = new StringBuilder(2000);
                        Log.d("MyTracks", "Begin to select all markers---");
                        ProgressDialog dialog = new ProgressDialog(helper.activity);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setProgressStyle(0);
                        dialog.setTitle("Progress");
                        dialog.setMessage("Progress---");
                        dialog.show();
                        for (MarkerBean bean : helper.markerList) {
                            if (!bean.getSelected()) {
                                bean.setSelected(true);
                                helper.markerAdapter.getView(index, null, null).setBackgroundResource(2131099924);
                                helper.selectMarker(bean, bean.getMid());
                            }
                            if (index > 0) {
                                ids.append(";");
                            }
                            ids.append(bean.getMid());
                            index++;
                        }
                        helper.markerAdapter.notifyDataSetChanged();
                        AdHelper.putString(helper.activity, "pref_multi_selection_marker_id_string", ids.toString());
                        dialog.dismiss();
                        Log.d("MyTracks", "End to select all markers---");
                    }
                } else {
                    showMessage(getString(2131886182));
                    ListPanelHelper helper = listHelper;
                    if (helper.markerList != null) {
                        Log.d("MyTracks", "Begin to unselect all markers---");
                        int position = 0;
                        for (MarkerBean bean : helper.markerList) {
                            if (bean.getSelected()) {
                                bean.setSelected(false);
                                helper.markerAdapter.getView(position, null, null).setBackgroundResource(0);
                                helper.unselectMarker(bean.getMid());
                            }
                            position++;
                        }
                        helper.markerAdapter.notifyDataSetChanged();
                        AdHelper.putString(helper.activity, "pref_multi_selection_marker_id_string", "");
                        Log.d("MyTracks", "End to unselect all markers---");
                    }
                }
                selectAllMarkersButton.setEnabled(true);
                return;
            // Confirms the marker waiting in pendingMarker. The flag is cleared first so a second
            // tap cannot open the naming screen twice; the result returns under request code 106.
            case 2131296590:
                if (this.newMarkerPending) {
                    this.newMarkerPending = false;
                    markerNameIntent.putExtra("com.example.android.mytracks.intentExtraName_action", "action_new_markername");
                    markerNameIntent.putExtra("com.example.android.mytracks.intentExtraName_routeName",
                            "Marker " + AdHelper.formatTimestamp(System.currentTimeMillis(), 19));
                    startActivityForResult(markerNameIntent, 106);
                    return;
                }
                return;
            // Cancels the pending marker: it is removed from the map and the add-location controls
            // come back.
            case 2131296596:
                if (this.newMarkerPending) {
                    this.newMarkerPending = false;
                    pendingMarker.e();
                    setUploadingVisible(false);
                }
                return;
            // Toggles the pair of views handled by the stop-broadcast and share cases below. Both
            // are shown together, with a message, or hidden together.
            case 2131296600:
                if (findViewById(2131296619).getVisibility() == 8) {
                    findViewById(2131296619).setVisibility(0);
                    findViewById(2131296614).setVisibility(0);
                    message = getString(2131886403);
                    break;
                }
                if (findViewById(2131296619).getVisibility() == 0) {
                    findViewById(2131296619).setVisibility(8);
                    findViewById(2131296614).setVisibility(8);
                }
                return;
            // Opens the side panel, or closes it through slideInView when it is already open.
            // Opening clears the highlight on every menu item and resets the panel's layout with
            // gravity 8388611. It then slides the panel in from −panelWidth over 300 ms and shows
            // the mask that catches taps outside it.
            case 2131296613: {
                if (panelShown) {
                    slideInView(sidePanel);
                    return;
                }
                takePhotoItem.setBackgroundResource(0);
                routePlanningItem.setBackgroundResource(0);
                sendLocationItem.setBackgroundResource(0);
                settingsItem.setBackgroundResource(0);
                helpItem.setBackgroundResource(0);
                feedbackItem.setBackgroundResource(0);
                downloadItem.setBackgroundResource(0);
                FrameLayout.LayoutParams previousParams = (FrameLayout.LayoutParams) sidePanel.getLayoutParams();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previousParams.width,
                        previousParams.height, 8388611);
                sidePanel.setLayoutParams(params);
                sidePanel.setVisibility(0);
                TranslateAnimation animation = new TranslateAnimation(0 - panelWidth, 0.0F, 0.0F, 0.0F);
                animation.setDuration(300L);
                sidePanel.setAnimation(animation);
                panelShown = true;
                panelMask.setVisibility(0);
                menuButton.setVisibility(8);
                animation.startNow();
                return;
            }
            case 2131296614: {
                findViewById(2131296619).setVisibility(8);
                findViewById(2131296614).setVisibility(8);
                String url = AdHelper.getString(context, "pref_live_broadcast_url", "");
                shareIntent.putExtra("android.intent.extra.TEXT", url);
                startActivity(Intent.createChooser(shareIntent, url));
                return;
            }
            // Start, pause and resume in one button. When pref_is_dirty_man is set and the current
            // time is past a fixed parsed time, the press only logs an analytics event. State 1
            // pauses: the timer is stopped, pauseFromTime is stored and the service intent is
            // sent. States 0 and 2 need routeDrawer, which exists only after the map is ready.
            case 2131296617: {
                if (AdHelper.getBoolean(context, "pref_is_dirty_man", false)
                        && System.currentTimeMillis() > AdHelper.parseTime("2019-03-30 00:00:01")) {
                    analytics.a("Refused", null);
                    return;
                }
                int state = this.recordState;
                if (state != 0) {
                    if (state == 1) {
                        // pause recording
                        this.recordState = 2;
                        startPauseButton.setImageResource(2131231104);
                        stopButton.setImageResource(2131231028);
                        stopButton.setVisibility(0);
                        handler.removeMessages(11);
                        setPauseFromTime(System.currentTimeMillis());
                        startService(locationServiceIntent);
                        String pauseText = getString(2131886816);
                        Snackbar.k(findViewById(2131296441), pauseText, 0).m();
                        adjustLayoutMargins();
                        return;
                    }
                    if (state != 2) {
                        adjustLayoutMargins();
                        return;
                    }
                }
                if (routeDrawer == null) {
                    showMessage("Please load Google Map first.");
                } else {
                    // A new route gets a database row at once, and its id is persisted as ROUTE_ID
                    // so onCreate can resume it after a restart. Resuming from pause instead
                    // closes the pause interval.
                    if (state == 0) {
                        setRouteBeginTime(System.currentTimeMillis());
                        AdHelper.putLong(this, "ROUTE_ID", routeId = db.createRoute(getString(2131886812)
                                + AdHelper.formatTime(routeBeginTime, 16, false, this.dateFormatText)));
                        routeDrawer.setStyle(lineColor, routeLineWidth + 2);
                    } else if (state == 2) {
                        resumeFromPause(System.currentTimeMillis());
                    }
                    showRecordingState();
                    // The state is set only after showRecordingState, which reads recordState;
                    // message 11 then starts the once-per-second display updates.
                    this.recordState = 1;
                    handler.sendEmptyMessage(11);
                    startService(locationServiceIntent);
                }
                showMessage(getString(2131886817));
                // The battery-saver hint is shown at most three times: the counter is increased
                // before the check, so the dialog appears for counts 1, 2 and 3. Devices without
                // the battery screen skip it and log an analytics event.
                if (batterySettingsIntent.resolveActivity(getPackageManager()) != null) {
                    int shownTimes = AdHelper.getInt(context, "pref_show_turn_off_battery_saver", 0) + 1;
                    AdHelper.putInt(context, "pref_show_turn_off_battery_saver", shownTimes);
                    if (shownTimes <= 3.0F) {
                        new AlertDialog.Builder(this).setTitle(2131886966).setMessage(2131886419)
                                .setPositiveButton(2131886223, new f0(this))
                                .setNegativeButton(2131886186, new e0(this)).create().show();
                    }
                    adjustLayoutMargins();
                    return;
                }
                analytics.a("NO_BATTERY_INTENT", null);
                adjustLayoutMargins();
                return;
            }
            case 2131296619:
                backendClient.stopLiveBroadcast(0, AdHelper.getString(context, "pref_live_broadcast_encrypted", ""));
                return;
            // Stop button. A route without any stored point since begin is deleted and reset
            // instead of saved. The warning dialog appears only when more than 5000 ms passed;
            // shorter attempts get a short message.
            case 2131296620: {
                long currentTimeMillis = System.currentTimeMillis();
                long beginTime = routeBeginTime;
                long duration = currentTimeMillis - beginTime - this.pauseDuration;
                this.routeDuration = duration;
                if (duration > 0L) {
                    this.averageSpeed = routeDistance * 3600.0F / duration;
                }
                if (db.countPoints(beginTime) < 1) {
                    analytics.a("Save_error_no_points", null);
                    db.deleteRoute(routeId);
                    if (this.routeDuration > 5000L) {
                        new AlertDialog.Builder(context).setTitle(2131886717)
                                .setMessage("\n" + getString(2131886473) + "\n\n"
                                        + getString(2131886474) + "\n\n" + getString(2131886475)
                                        + "\n\n" + getString(2131886476) + "\n\n"
                                        + getString(2131886480) + "\n")
                                .setPositiveButton(2131886744, new g0(this)).create().show();
                    } else {
                        showMessage(getString(2131886717));
                    }
                    RouteDrawer drawer = routeDrawer;
                    if (drawer != null) {
                        drawer.clear();
                    }
                    clearPhotoMarkers();
                    resetRoute();
                    ChartHelper chart = chartHelper;
                    if (chart != null) {
                        chart.clear();
                    }
                    startService(locationServiceIntent);
                    adjustLayoutMargins();
                    return;
                }
                // The duration is computed again with a fresh end time, and routes of 1 ms or less
                // are not saved. Distance is then recomputed from the stored points, using the
                // threshold that AdHelper.getSpeedThreshold derives from maxSpeed, and the average
                // becomes distance × 3600 / duration in km/h.
                long endTime = System.currentTimeMillis();
                this.routeEndTime = endTime;
                long begin = routeBeginTime;
                if ((this.routeDuration = endTime - begin - this.pauseDuration) <= 1L) {
                    adjustLayoutMargins();
                    return;
                }
                this.averageSpeed = (routeDistance = db.computeDistance(begin, endTime,
                        AdHelper.getSpeedThreshold(maxSpeed))[0]) * 3600.0F / this.routeDuration;
                // With auto-save on, the route type index is chosen from the average speed, the
                // default name is used, and the route is saved with no description. Otherwise the
                // save screen opens with the speed and begin time, and its answer returns under
                // request code 101.
                if (AdHelper.getSettingBoolean(context, "pref_auto_save_route_when_stopped", false)) {
                    String[] routeTypes = resources.getStringArray(2130903053);
                    int typeIndex = AdHelper.getRouteTypeIndex(this.averageSpeed);
                    String typeName = routeTypes[typeIndex];
                    String routeName = getString(2131886812) + " "
                            + AdHelper.formatTime(routeBeginTime, 16, false, this.dateFormatText);
                    clearDirections();
                    saveRoute(routeName, "", typeIndex, typeName);
                    analytics.a("SaveARoute", null);
                    adjustLayoutMargins();
                    return;
                }
                saveRouteIntent.putExtra("com.example.android.mytracks.intentExtraName_routeSpeed", this.averageSpeed);
                saveRouteIntent.putExtra("com.example.android.mytracks.intentExtraName_routeBegin", routeBeginTime);
                startActivityForResult(saveRouteIntent, 101);
                adjustLayoutMargins();
                return;
            }
            // Clears the map. The side panel is closed 400 ms later by message 12. The lists are
            // cleared, and the followed track's line, points and markers are removed so they can
            // be collected. The follow mode is reset so message 14 cannot draw them again.
            case 2131297012: {
                Log.d("MyTracks", "tvClearMap pressed!");
                handler.sendEmptyMessageDelayed(12, 400L);
                listHelper.clear();
                FollowedTrack track = followedTrack;
                if (track != null) {
                    e.d.b.b.h.i.e_2 polyline = track.polyline;
                    if (polyline != null) {
                        polyline.a();
                        track.polyline = null;
                    }
                    track.points = null;
                    if (track.markers != null) {
                        for (int i = 0; i < track.markers.size(); i++) {
                            track.markers.get(i).e();
                        }
                    }
                    track.markers = null;
                }
                MyApplication.followMode = FollowMode.NONE;
                following = false;
                clearDirections();
                return;
            }
            case 2131297020: {
                Log.d("MyTracks", "tvDownload pressed!");
                downloadItem.setBackgroundColor(selectedBackgroundColor);
                startActivity(new Intent(context, AllAppsActivity.class));
                return;
            }
            case 2131297026: {
                Log.d("MyTracks", "tvFeedback pressed!");
                feedbackItem.setBackgroundColor(selectedBackgroundColor);
                startActivity(feedbackIntent);
                return;
            }
            case 2131297034: {
                Log.d("MyTracks", "tvHelp pressed!");
                helpItem.setBackgroundColor(selectedBackgroundColor);
                startActivity(helpIntent);
                return;
            }
            // Saves which list is showing, as 1 here and 0 in the next case, so the bottom
            // navigation listener can reopen it later.
            case 2131297060:
                AdHelper.putInt(context, "PREFS_TRACKLIST_MARKERLIST_SELECTION", 1);
                if (listHelper != null) {
                    listHelper.switchList(2131297060);
                }
                return;
            case 2131297091:
                AdHelper.putInt(context, "PREFS_TRACKLIST_MARKERLIST_SELECTION", 0);
                if (listHelper != null) {
                    listHelper.switchList(2131297091);
                }
                return;
            case 2131297098: {
                Log.d("MyTracks", "tvSendLocation pressed!");
                sendLocationItem.setBackgroundColor(selectedBackgroundColor);
                // Sends location slot 0 to the send-location screen.
                sendLocationIntent.putExtra("com.example.android.mytracks.intentExtraName_position", locations[0]);
                startActivity(sendLocationIntent);
                return;
            }
            case 2131297099: {
                Log.d("MyTracks", "tvSetting pressed!");
                settingsItem.setBackgroundColor(selectedBackgroundColor);
                startActivity(settingsIntent);
                return;
            }
            case 2131297103: {
                Log.d("MyTracks", "tvShowZoomButton pressed!");
                // ^= true flips the flag, and the new value is saved and applied in one statement
                // before the panel closes.
                AdHelper.putBoolean(this, "pref_show_zoom_button", showZoomButton ^= true);
                updateZoomButton();
                slideInView(sidePanel);
                return;
            }
            // Starts the camera app only when some app can handle the capture intent. The JPEG
            // file is named with a date pattern from resources, placed in the app's own pictures
            // folder and shared through the FileProvider authority package name + ".provider". The
            // path is kept in photoPath for the result under request code 108.
            case 2131297111: {
                Log.d("MyTracks", "tvTakePhoto pressed!");
                takePhotoItem.setBackgroundColor(selectedBackgroundColor);
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    String fileName = new SimpleDateFormat(getString(2131886541), Locale.getDefault()).format(new Date());
                    Log.d("MyTracks", "photo path:" + fileName);
                    String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
                    File file = new File(path, fileName + ".jpg");
                    photoPath = file.getAbsolutePath();
                    Log.d("MyTracks", "photo path:" + file.getAbsolutePath());
                    intent.putExtra("output",
                            FileProvider.a(context, getApplicationContext().getPackageName() + ".provider").b(file));
                    startActivityForResult(intent, 108);
                    return;
                }
                return;
            }
            default:
                return;
        }
        showMessage(message);
    }

    /**
     * Handles rotation without recreating the activity: screen size and orientation layout are
     * refreshed, layoutMeasured is reset and the h_2 pre-draw listener is added again. An open
     * side panel is closed, because its offsets were computed for the old size.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Log.d("MyTracks", "Main:onConfigurationChanged---");
        super.onConfigurationChanged(configuration);
        readScreenSize();
        applyOrientation(configuration.orientation);
        layoutMeasured = false;
        mapHolder.getViewTreeObserver().addOnPreDrawListener(new h_2(this));
        if (panelShown) {
            slideInView(sidePanel);
        }
    }

    /**
     * Builds the screen and restores any unfinished route from the preferences. The order matters:
     * views are looked up before the state display is set, the database is opened before anything
     * uses listHelper, and the handler messages posted at the end rely on the fields set earlier.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("MyTracks", "Main:onCreate---");
        if (MyApplication.isTestInstall) {
            AdHelper.uninstallApp(this);
        }
        setContentView(2131492903);
        Window window = getWindow();
        window.addFlags(128);
        window.clearFlags(67108864);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(getResources().getColor(2131099950));
        A((Toolbar) findViewById(2131296986));
        try {
            // Confirms the maps fragment class can be loaded before the map fragment is looked up
            // and given this as its callback.
            Class.forName("com.google.android.gms.maps.SupportMapFragment");
            Log.d("MyTracks", "Main:Class MapFragment installed---");
        } catch (Exception e) {
            Log.e("MyTracks", "No Google Map! program will exit.");
            showMessage(getString(2131886780));
            finish();
        }
        ((SupportMapFragment) r().H(2131296706)).H0(this);
        try {
            mapStyleOptions = MapStyleOptions.H0(this, 2131820544);
        } catch (Resources.NotFoundException e) {
            Log.e("MyTracks", "Can't find map style. Error: ", e);
        }
        // Checks Google Play services. A non-zero status shows the resolution dialog with request
        // code 11 when one exists; otherwise the activity finishes.
        e.d.b.b.c.c_2 availability = e.d.b.b.c.c_2.d_5;
        int status = availability.d(this, e.d.b.b.c.d_2.a_4);
        if (status != 0) {
            Log.e("MyTracks", "Main:GooglePlayServices is NOT Available---X---");
            Dialog dialog = availability.e(this, status, 11);
            if (dialog != null) {
                Log.d("MyTracks", "Main:errorDialog ----");
                ErrorDialogFragment fragment = new ErrorDialogFragment();
                fragment.dialog = dialog;
                fragment.M0(r(), "MyTracks");
            } else {
                Log.d("MyTracks", "Main:errorDialog = null, app will finish----");
                finish();
            }
        } else {
            Log.d("MyTracks", "Main:GooglePlayServices is Available---");
        }
        context = this;
        resources = getResources();
        contentResolver = getContentResolver();
        density = resources.getDisplayMetrics().density;
        locationManager = (LocationManager) getSystemService("location");
        broadcastManager = d.q.a.a.a(this);
        analytics = FirebaseAnalytics.getInstance(this);
        (backendClient = new BackendClient(this)).handler = this.handler;
        locationServiceIntent = new Intent(context, GPL.class);
        settingsIntent = new Intent(context, SettingsActivity3.class);
        feedbackIntent = new Intent(context, FeedbackActivity2.class);
        sendLocationIntent = new Intent(context, SendLocationActivity.class);
        helpIntent = new Intent(context, HelpActivity.class);
        saveRouteIntent = new Intent(context, SaveRouteInfoActivity.class);
        markerNameIntent = new Intent(context, LongPressRouteListActivity.class);
        routePlanningIntent = new Intent(context, RoutePlanningActivity2.class);
        (shareIntent = new Intent("android.intent.action.SEND")).setType("text/plain");
        integerFormat = new DecimalFormat("##0");
        oneDecimalFormat = new DecimalFormat("##0.0");
        twoDecimalFormat = new DecimalFormat("##0.00");
        sixDecimalFormat = new DecimalFormat("##0.000000");
        dateFormatText = getString(2131887017);
        normalTextColor = resources.getColor(2131099947);
        highlightTextColor = resources.getColor(2131099946);
        selectedBackgroundColor = resources.getColor(2131099945);
        // Restores the unfinished route from the preferences written by setRouteBeginTime,
        // setPauseFromTime, resetRoute and the start case.
        routeId = getSharedPreferences("com.example.android.mytracks.prefs", 0).getLong("ROUTE_ID", -1L);
        routeBeginTime = getSharedPreferences("com.example.android.mytracks.prefs", 0).getLong("ROUTE_BEGIN_TIME", 0L);
        this.pauseFromTime = getSharedPreferences("com.example.android.mytracks.prefs", 0).getLong("PAUSE_FROM_TIME", 0L);
        this.pauseDuration = getSharedPreferences("com.example.android.mytracks.prefs", 0).getLong("PAUSE_DURATION", 0L);
        routeDistance = getSharedPreferences("com.example.android.mytracks.prefs", 0).getFloat("ROUTE_DISTANCE", 0.0F);
        maxSpeed = getSharedPreferences("com.example.android.mytracks.prefs", 0).getFloat("MAX_SPEED", 0.0F);
        // The state is derived from the stored times: a positive pause start means paused (2),
        // otherwise a positive begin time means recording (1), otherwise idle (0). For example,
        // begin 1000 with pause start 0 gives 1.
        if (this.pauseFromTime > 0L) {
            this.recordState = 2;
        } else if (routeBeginTime > 0L) {
            this.recordState = 1;
        } else {
            this.recordState = 0;
        }
        latLngAllowed = AdHelper.getSettingBoolean(this, "pref_latitude_longitude_allowed", false);
        // Both location arrays hold two slots, matching the two position sources read in onResume.
        latitudes = new double[2];
        longitudes = new double[2];
        (locations = new Location[2])[0] = new Location("GPlayLocationService");
        locations[1] = new Location("GPlayLocationService");
        moveCameraOnStart = true;
        readScreenSize();
        mapHolder = (FrameLayout) findViewById(2131296520);
        statsTable = (TableLayout) findViewById(2131296980);
        titleText = (TextView) findViewById(2131297030);
        subtitleText = (TextView) findViewById(2131297029);
        durationText = (TextView) findViewById(2131297022);
        distanceText = (TextView) findViewById(2131297016);
        distanceUnitText = (TextView) findViewById(2131297019);
        distanceLabel = (TextView) findViewById(2131297003);
        speedText = (TextView) findViewById(2131297007);
        timeLabel = (TextView) findViewById(2131297048);
        speedLabel = (TextView) findViewById(2131297054);
        extraStatText = (TextView) findViewById(2131297055);
        directionsInfoLayout = (LinearLayout) findViewById(2131296669);
        directionsDistanceText = (TextView) findViewById(2131297067);
        directionsTimeText = (TextView) findViewById(2131297052);
        statisticsLayout = (LinearLayout) findViewById(2131296654);
        markerPanelLayout = (RelativeLayout) findViewById(2131296866);
        TextView clearMapItem = (TextView) findViewById(2131297012);
        sidePanel = (ScrollView) findViewById(2131296934);
        settingsItem = (TextView) findViewById(2131297099);
        helpItem = (TextView) findViewById(2131297034);
        feedbackItem = (TextView) findViewById(2131297026);
        sendLocationItem = (TextView) findViewById(2131297098);
        downloadItem = (TextView) findViewById(2131297020);
        routePlanningItem = (TextView) findViewById(2131297093);
        zoomButtonItem = (TextView) findViewById(2131297103);
        takePhotoItem = (TextView) findViewById(2131297111);
        rotateCheckBox = (CheckBox) findViewById(2131296402);
        alwaysCenterCheckBox = (CheckBox) findViewById(2131296403);
        voiceCheckBox = (CheckBox) findViewById(2131296419);
        (mapTypeGroup = (RadioGroup) findViewById(2131296854)).setOnCheckedChangeListener(new v(this));
        (trafficCheckBox = (CheckBox) findViewById(2131296409)).setOnCheckedChangeListener(new w(this));
        (nightModeCheckBox = (CheckBox) findViewById(2131296408)).setOnCheckedChangeListener(new x(this));
        clearMapItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        sendLocationItem.setOnClickListener(this);
        downloadItem.setOnClickListener(this);
        routePlanningItem.setOnClickListener(this);
        zoomButtonItem.setOnClickListener(this);
        takePhotoItem.setOnClickListener(this);
        rotateCheckBox.setOnCheckedChangeListener(this);
        alwaysCenterCheckBox.setOnCheckedChangeListener(this);
        voiceCheckBox.setOnCheckedChangeListener(this);
        (panelMask = findViewById(2131297131)).setOnClickListener(new y(this));
        // The side panel's touch listener gets a gesture detector built on GestureListener,
        // together with the activity.
        GestureDetector detector = new GestureDetector(context, new GestureListener(this));
        sidePanel.setOnTouchListener(new z(this, detector));
        directionsInfoLayout.setOnTouchListener(new a0(this));
        BottomNavigationView navigationView = (BottomNavigationView) findViewById(2131296357);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);
        // Selecting the item at startup runs navigationListener, which shows the map panel through
        // showTab.
        navigationView.setSelectedItemId(2131296789);
        // The colour list uses three states in order: disabled, checked and any other. The first
        // matching state set decides the tint, so the empty set must stay last.
        int[] disabledState = {-android.R.attr.state_enabled};
        int[] checkedState = {android.R.attr.state_checked};
        int[] defaultState = new int[0];
        ColorStateList colors = new ColorStateList(new int[][]{disabledState, checkedState, defaultState},
                new int[]{-5197648, -15699258, -5197648});
        navigationView.setItemIconTintList(colors);
        navigationView.setItemTextColor(colors);
        findViewById(2131297091).setOnClickListener(this);
        findViewById(2131297060).setOnClickListener(this);
        findViewById(2131296556).setOnClickListener(this);
        findViewById(2131296555).setOnClickListener(this);
        findViewById(2131296557).setOnClickListener(this);
        findViewById(2131296390).setOnClickListener(this);
        (selectAllRoutesButton = (Button) findViewById(2131296382)).setOnClickListener(this);
        (selectAllMarkersButton = (ImageButton) findViewById(2131296559)).setOnClickListener(this);
        findViewById(2131296425).setVisibility(8);
        findViewById(2131296647).setVisibility(8);
        findViewById(2131296349).setVisibility(0);
        findViewById(2131296600).setVisibility(8);
        findViewById(2131296619).setVisibility(8);
        findViewById(2131296614).setVisibility(8);
        findViewById(2131296600).setOnClickListener(this);
        findViewById(2131296619).setOnClickListener(this);
        findViewById(2131296614).setOnClickListener(this);
        bubbleTimeText = (TextView) findViewById(2131297023);
        bubbleDistanceText = (TextView) findViewById(2131297017);
        maxSpeedLabel = (TextView) findViewById(2131297105);
        recordingTable = (TableLayout) findViewById(2131296981);
        addLocationLayout = (LinearLayout) findViewById(2131296679);
        (uploadingLayout = (LinearLayout) findViewById(2131296666)).setVisibility(8);
        (startPauseButton = (ImageView) findViewById(2131296617)).setOnClickListener(this);
        (stopButton = (ImageView) findViewById(2131296620)).setOnClickListener(this);
        findViewById(2131296596).setOnClickListener(this);
        findViewById(2131296590).setOnClickListener(this);
        (menuButton = (ImageView) findViewById(2131296613)).setOnClickListener(this);
        // The panel is measured before layout so that panelWidth is known for the opening
        // animation.
        sidePanel.measure(0, 0);
        panelWidth = sidePanel.getMeasuredWidth();
        statisticsLayout.setVisibility(8);
        markerPanelLayout.setVisibility(8);
        // Sets the controls to match the restored state. Recording also starts the timer, and
        // paused shows the resume icon with the stop button.
        int state = this.recordState;
        if (state != 0) {
            if (state != 1) {
                if (state == 2) {
                    startPauseButton.setImageResource(2131231104);
                    stopButton.setImageResource(2131231028);
                    stopButton.setVisibility(0);
                }
            } else {
                this.handler.sendEmptyMessage(11);
                showRecordingState();
            }
        } else {
            showIdleState();
        }
        // A failed openDatabase leaves listHelper null, and the activity finishes because nearly
        // every panel depends on it.
        openDatabase();
        if (listHelper == null) {
            finish();
        }
        // The receiver is created here but registered for position broadcasts only in onResume,
        // and unregistered in onPause and onDestroy.
        positionReceiver = new PositionReceiver(this);
        layoutMeasured = false;
        mapHolder.getViewTreeObserver().addOnPreDrawListener(new h_2(this));
        d.v.a.k(this, null);
        adViewTop = (AdView) findViewById(2131296348);
        adViewBottom = (AdView) findViewById(2131296349);
        // Both banners are loaded only when AdHelper.shouldShowAds allows it; otherwise both are
        // hidden and onResume and onPause skip them.
        if (adsEnabled = AdHelper.shouldShowAds(this)) {
            Log.d("MyTracks", "Main4: show banner ad---");
            adViewTop.setVisibility(0);
            adViewTop.setAdListener(new BannerAdListener(this));
            BaseAdView topView = adViewTop;
            e.d.b.b.a.e_2.a topBuilder = new e.d.b.b.a.e_2.a();
            topView.b(new e.d.b.b.a.e_2(topBuilder));
            adViewBottom.setVisibility(0);
            adViewBottom.setAdListener(new BannerAdListener(this));
            BaseAdView bottomView = adViewBottom;
            e.d.b.b.a.e_2.a bottomBuilder = new e.d.b.b.a.e_2.a();
            bottomView.b(new e.d.b.b.a.e_2(bottomBuilder));
        } else {
            adViewTop.setVisibility(8);
            adViewBottom.setVisibility(8);
        }
        applyOrientation(resources.getConfiguration().orientation);
        // Message 19 records or checks the install time 2000 ms later.
        this.handler.sendEmptyMessageDelayed(19, 2000L);
        // When a yearly purchase was recorded: with no stored token a SubscriptionHelper is
        // created, otherwise message 131 checks the subscription 3000 ms later.
        if (AdHelper.getLong(context, "pref_annual_feature_permission_purchase_time", 0L) > 0L) {
            if (AdHelper.getString(context, "pref_token_for_sub_yearly_features", "").equals("")) {
                this.subscriptionHelper = new SubscriptionHelper(this, "subs", null, backendClient);
            } else {
                this.handler.sendEmptyMessageDelayed(131, 3000L);
            }
        }
    }

    /**
     * Releases what onCreate and onResume acquired. The receiver is unregistered and messages 11,
     * 131, 19 and 17 are removed, so later handler runs cannot touch a destroyed screen. The
     * subscription helper is disposed and the database closed last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adViewTop.a();
        adViewBottom.a();
        broadcastManager.d(positionReceiver);
        handler.removeMessages(11);
        handler.removeMessages(131);
        handler.removeMessages(19);
        handler.removeMessages(17);
        SubscriptionHelper helper = this.subscriptionHelper;
        if (helper != null) {
            helper.dispose();
        }
        TrackDbHelper database = db;
        if (database != null) {
            database.close();
        }
        Log.d("MyTracks", "Main:onDestroy---");
    }

    /**
     * Handles the toolbar menu. Most items open a screen, and paid items go through
     * AdHelper.isFeatureUnlocked with RewardActivity as the fallback.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2131296720:
                startActivity(new Intent(this, FeedbackActivity2.class));
                return true;
            case 2131296723:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case 2131296724:
                startActivity(new Intent(this, ImportActivity.class));
                return true;
            case 2131296725:
                startActivityForResult(new Intent(this, LayerActivity.class), 121);
                return true;
            case 2131296728:
                startActivity(new Intent(this, RouteListActivity.class));
                return true;
            case 2131296729: {
                sendLocationIntent.putExtra("com.example.android.mytracks.intentExtraName_position", locations[0]);
                startActivity(sendLocationIntent);
                return true;
            }
            case 2131296733:
                startActivity(new Intent(this, PayActivity2.class));
                return true;
            // Sets up the map tile download panel for the area shown in googleMap. The seek bar
            // runs up to 7; its minimum of 1 is set only on API 26 and later, where setMin exists.
            case 2131296734:
                if (AdHelper.isFeatureUnlocked(context)) {
                    AdHelper.recordFeatureUse(context);
                    findViewById(2131296671).setVisibility(0);
                    findViewById(2131296661).setVisibility(0);
                    findViewById(2131296366).setEnabled(true);
                    TileDownloader downloader = new TileDownloader(this, googleMap);
                    (downloadProgress = (ProgressBar) findViewById(2131296816)).setMax(downloader.getTileCount());
                    downloadProgress.setVisibility(8);
                    downloadProgress.setProgress(0);
                    (downloadTextPaint = (downloadSizeText = (TextView) findViewById(2131297021)).getPaint()).setFakeBoldText(false);
                    SeekBar bar = (SeekBar) findViewById(2131296874);
                    if (Build.VERSION.SDK_INT >= 26) {
                        bar.setMin(1);
                    }
                    bar.setMax(7);
                    bar.setOnSeekBarChangeListener(new DownloadSeekBarListener(this, downloader));
                    // The stored interval, default 4, picks the size per tile, and the size text
                    // shows tile count × tile size. For example, interval 4 gives 200, so 150
                    // tiles give 30000 before formatting.
                    int interval = AdHelper.getInt(context, "pref_download_interval", 4);
                    downloader.tileSize = getTileSizeForInterval(interval);
                    bar.setProgress(interval);
                    ((TextView) findViewById(2131297043)).setText(getString(2131886393, Integer.valueOf(interval)));
                    downloadSizeText.setText(getString(2131886378,
                            AdHelper.formatFileSize(downloader.getTileCount() * downloader.tileSize)));
                    findViewById(2131296671).setOnClickListener(app.tracks.core.common.record.g_2.d);
                    findViewById(2131296369).setOnClickListener(new app.tracks.core.common.record.c_2(this, downloader));
                    findViewById(2131296366).setOnClickListener(new app.tracks.core.common.record.e_2(this, downloader));
                } else {
                    startActivity(new Intent(this, RewardActivity.class));
                }
                return true;
            // Opens the store app, then the store web page when no app handles that, and finally
            // the feedback screen when neither resolves.
            case 2131296736: {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=com.example.android.mytracks"));
                if (intent.resolveActivity(getPackageManager()) == null) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.android.mytracks"));
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent = new Intent(this, FeedbackActivity2.class);
                    }
                }
                startActivity(intent);
                return true;
            }
            case 2131296738: {
                Intent intent;
                if (AdHelper.isFeatureUnlocked(context)) {
                    AdHelper.recordFeatureUse(context);
                    intent = new Intent(this, SyncAndRestoreActivity.class);
                } else {
                    intent = new Intent(this, RewardActivity.class);
                }
                startActivity(intent);
                return true;
            }
            // Opens the search field and brings up the keyboard by de-iconifying it and requesting
            // focus.
            case 2131296740:
                if (searchView != null) {
                    Log.d("MyTracks", "SearchView pop soft keyboard---");
                    searchView.setIconifiedByDefault(true);
                    searchView.setFocusable(true);
                    searchView.setIconified(false);
                    searchView.requestFocusFromTouch();
                }
                return true;
            case 2131296741:
                startActivity(new Intent(this, SettingsActivity3.class));
                return true;
            case 2131296745: {
                Intent intent;
                if (AdHelper.isFeatureUnlocked(context)) {
                    AdHelper.recordFeatureUse(context);
                    intent = new Intent(this, StatActivity2.class);
                } else {
                    intent = new Intent(this, RewardActivity.class);
                }
                startActivity(intent);
                return true;
            }
            case 2131296746: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=mytracks_annual_subscription_1&package=com.example.android.mytracks"));
                startActivity(intent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refreshes everything that may have changed while away. It reloads the stored positions and
     * colours, re-registers the position receiver, restarts the location service with the
     * foreground interval and resumes the timer while recording. It also starts a pending follow
     * and reloads the lists when they are flagged stale, and schedules message 17 to check the
     * service 600 ms later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adsEnabled) {
            adViewTop.d();
            adViewBottom.d();
        }
        Log.d("MyTracks", "Main4:onResume---");
        activityVisible = true;
        // The voice box is checked for any frequency other than "0"; calling setChecked here also
        // runs onCheckedChanged.
        String frequency = AdHelper.getSettingString(this, "pref_voice_frequency", "0");
        voiceCheckBox.setChecked(!frequency.equals("0"));
        SharedPreferences sharedPreferences = getSharedPreferences("com.example.android.mytracks.prefs", 0);
        latitudes[0] = sharedPreferences.getFloat("CURRENT_POSITION_LATITUDE", 0.0F);
        longitudes[0] = sharedPreferences.getFloat("CURRENT_POSITION_LONGITUDE", 0.0F);
        latitudes[1] = sharedPreferences.getFloat("CURRENT_POSITION_LATITUDE_AO", 0.0F);
        longitudes[1] = sharedPreferences.getFloat("CURRENT_POSITION_LONGITUDE_AO", 0.0F);
        // Positions are stored as floats, so each coordinate carries only float precision. The
        // shared timestamp goes into both Location objects.
        long time = positionTime = sharedPreferences.getLong("ROUTE_REVIEW_DAYS", 0L);
        locations[0].setTime(time);
        locations[0].setLatitude(latitudes[0]);
        locations[0].setLongitude(longitudes[0]);
        locations[1].setTime(positionTime);
        locations[1].setLatitude(latitudes[1]);
        locations[1].setLongitude(longitudes[1]);
        lineColor = AdHelper.defaultLineColor;
        routeLineColor = AdHelper.getInt(context, "pref_route_line_color", AdHelper.defaultRouteColor);
        if (panelShown) {
            slideInView(sidePanel);
        }
        // Only an active recording restarts the one-second timer; a paused route keeps its frozen
        // display.
        if (this.recordState == 1) {
            handler.sendEmptyMessage(11);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.android.mytracks.positionDisplay");
        broadcastManager.b(positionReceiver, filter);
        // Fallback values 1 and 10 are set before parsing, so text that does not parse keeps them.
        // For example, "abc" leaves the foreground interval at 1.
        foregroundIntervalText = AdHelper.getSettingString(this, "pref_location_interval_foreground", "1");
        this.backgroundIntervalText = AdHelper.getSettingString(this, "pref_location_interval_background", "3");
        foregroundInterval = 1;
        backgroundInterval = 10;
        try {
            foregroundInterval = Integer.parseInt(foregroundIntervalText);
        } catch (NumberFormatException e) {
            Log.e("MyTracks", "NumberFormatException:ForegroundInterval", e);
        }
        try {
            backgroundInterval = Integer.parseInt(this.backgroundIntervalText);
        } catch (NumberFormatException e) {
            Log.e("MyTracks", "NumberFormatException:BackgroundInterval", e);
        }
        locationServiceIntent.putExtra("com.example.android.mytracks.intentExtraName_locationInterval", foregroundInterval);
        startLocationService(locationServiceIntent);
        Log.d("MyTracks", "Main4:start location service---");
        latLngAllowed = AdHelper.getSettingBoolean(this, "pref_latitude_longitude_allowed", false);
        findViewById(2131296999).setVisibility(latLngAllowed ? 0 : 8);
        findViewById(2131296998).setVisibility(latLngAllowed ? 0 : 8);
        AdHelper.applyMapSettings(this, googleMap);
        analytics.a("resume_main_activity4", null);
        // A follow requested while away is started once the map exists. Always-centre is switched
        // off through a click, so its listener saves the change, and the list tab is selected
        // before message 14 runs.
        if (googleMap != null && MyApplication.followMode != FollowMode.NONE) {
            if (alwaysCenter) {
                alwaysCenterCheckBox.performClick();
            }
            selectListTab();
            handler.sendEmptyMessageDelayed(14, 10L);
        }
        // Reloads both lists only when another screen flagged them stale, then clears the flag and
        // logs the time taken.
        if (MyApplication.listsNeedRefresh && listHelper != null) {
            long currentTimeMillis = System.currentTimeMillis();
            ListPanelHelper helper = listHelper;
            helper.clear();
            helper.loadLists();
            MyApplication.listsNeedRefresh = false;
            Log.d("MyTracks", "refresh time:" + (System.currentTimeMillis() - currentTimeMillis) + "ms---");
        }
        handler.sendEmptyMessageDelayed(17, 600L);
        this.liveBroadcastBeginTime = AdHelper.getLong(context, "pref_live_broadcast_begin_time", 0L);
        // The live broadcast control is shown only when a broadcast start time above 10000 ms is
        // stored; message 98 and the stop case reset that time to 0.
        findViewById(2131296600).setVisibility(this.liveBroadcastBeginTime <= 10000L ? 8 : 0);
        adjustLayoutMargins();
    }

    /**
     * Prompts for GPS when the provider is off or the check throws. It then reloads units, line
     * width, altitude calibration and speed threshold, and redraws the route and chart for a route
     * in progress.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("MyTracks", "Main:onStart---");
        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled("gps");
        } catch (Exception e) {
            // treated as disabled
        }
        if (!gpsEnabled) {
            new AlertDialog.Builder(this).setTitle(2131886338).setMessage(2131886779)
                    .setPositiveButton(2131886748, new d0(this)).setNegativeButton(2131886186, new c0(this)).create()
                    .show();
        }
        startFromCurrent = 0;
        loadUnits();
        displayMode = "1";
        String width = AdHelper.getSettingString(this, "pref_route_line_width", "18");
        try {
            routeLineWidth = Integer.parseInt(width);
        } catch (NumberFormatException e) {
            Log.e("MyTracks", "NumberFormatException:iRouteLineWidth", e);
        }
        // −99999 marks a float preference that is absent; any value below −99990 falls back to the
        // string setting "pref_altitude_calibration", default "0".
        if ((altitudeCalibration = (int) getSharedPreferences("com.example.android.mytracks.prefs", 0)
                .getFloat("pref_altitude_calibration", -99999.0F)) < -99990) {
            String calibration = AdHelper.getSettingString(this, "pref_altitude_calibration", "0");
            try {
                altitudeCalibration = Integer.parseInt(calibration);
            } catch (NumberFormatException e) {
                Log.e("MyTracks", "NumberFormatException:iAltitudeCalibration", e);
            }
        }
        // A negative value means the float preference is absent, so the string setting is parsed,
        // default "80". Parse errors keep the negative value.
        if ((maxSpeedThreshold = getSharedPreferences("com.example.android.mytracks.prefs", 0)
                .getFloat("pref_max_speed_threshold", -1.0F)) < 0.0F) {
            String threshold = AdHelper.getSettingString(this, "pref_max_speed_threshold", "80");
            try {
                maxSpeedThreshold = Float.parseFloat(threshold);
            } catch (NumberFormatException e) {
                Log.e("MyTracks", "NumberFormatException:fMaxSpeedThreshold", e);
            }
        }
        // routeDrawer is created in j together with googleMap, so it is non-null whenever this
        // block runs.
        if (googleMap != null) {
            if (positionTime != 0L) {
                if (moveCameraOnStart) {
                    moveCameraToCurrent(16.0F);
                    moveCameraOnStart = false;
                } else {
                    moveCameraOnStart = true;
                }
            }
            if (routeBeginTime > 0L) {
                drawCurrentRoute();
            } else {
                routeDrawer.setWidth(routeLineWidth + 2);
            }
        }
        // Rebuilds the chart from stored points between begin and now, reusing an existing
        // ChartHelper after clearing it.
        if (routeBeginTime > 0L && db != null) {
            long currentTimeMillis = System.currentTimeMillis();
            ChartHelper chart = chartHelper;
            if (chart == null) {
                chartHelper = new ChartHelper(this, routeBeginTime, !distanceUnit.equals("2"), adsEnabled);
            } else {
                chart.clear();
                chartHelper.setBeginTime(routeBeginTime);
            }
            chartHelper.setData(db.getChartPoints(routeBeginTime, System.currentTimeMillis()));
            Log.d("MyTracks", "===Main: set chartHelper:" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        }
    }

    /**
     * Removes every drawn direction leg and always ends with an empty list, so later code can add
     * to it without a null check.
     */
    public final void clearDirectionPolylines() {
        if (directionPolylines != null) {
            for (int i = 0; i < directionPolylines.size(); i++) {
                directionPolylines.get(i).a();
            }
        }
        directionPolylines = new ArrayList<>();
    }

    /**
     * Removes all directions output: the info texts, the straight overlay line, the leg polylines
     * and the stored legs. It is called before a route is saved or discarded and when the map is
     * cleared.
     */
    public final void clearDirections() {
        directionsDistanceText.setVisibility(8);
        directionsTimeText.setVisibility(8);
        updateDirectionsInfoVisibility();
        e.d.b.b.h.i.e_2 polyline = this.upperPolyline;
        if (polyline != null) {
            polyline.a();
            this.upperPolyline = null;
        }
        clearDirectionPolylines();
        directionLegs = null;
    }

    /**
     * Removes each photo marker from the map and empties the list, keeping the list object for
     * later photos.
     */
    public final void clearPhotoMarkers() {
        if (photoMarkers != null) {
            for (int i = 0; i < photoMarkers.size(); i++) {
                photoMarkers.get(i).e();
            }
            photoMarkers.clear();
        }
    }

    /**
     * Requests directions. An empty origin means location slot 1, which needs a stored position,
     * and an empty destination means currentMarker's position. DIRECTIONS_RETURN_TO_MAP is "true"
     * only for current position to an explicit destination, as used by the marker list. Each call
     * creates its own single-thread executor, so requests are not queued behind one another.
     */
    public void navigate(String mode, String from, String to) {
        String source;
        if ("".equals(from)) {
            if (positionTime == 0L) {
                showMessage(getString(2131886722));
                return;
            }
            source = latitudes[1] + "," + longitudes[1];
        } else {
            source = from;
        }
        String destination;
        if ("".equals(to)) {
            destination = currentMarker.a().d + "," + currentMarker.a().e_4;
        } else {
            destination = to;
        }
        Log.d("MyTracks", "navigate from:" + source + ", to:" + destination);
        HashMap<String, String> map = new HashMap<>();
        map.put("DIRECTIONS_SOURCE_LAT", source);
        map.put("DIRECTIONS_DESTINATION_LAT", destination);
        map.put("DIRECTIONS_MODE", mode);
        map.put("DIRECTIONS_PASSBY", "");
        map.put("DIRECTIONS_RETURN_TO_MAP", "".equals(from) && !"".equals(to) ? "true" : "false");
        logUsage("planning", "From:current position, To:current marker(" + destination + "), mode:" + mode);
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue);
        new GetDirectionsTask(map).executeOnExecutor(executor, new Void[0]);
        executor.shutdown();
    }

    /**
     * Opens the planning screen with request code 107 and passes location slot 1. When
     * startFromCurrent is positive, a stop at the current position is inserted first in the shared
     * planning list.
     */
    public final void startRoutePlanning() {
        if (startFromCurrent > 0) {
            MarkerBean bean = new MarkerBean(0L, locations[1].getLatitude(), locations[1].getLongitude(),
                    getString(2131886232), "", 0, 0L);
            MyApplication.planningMarkers.add(0, bean);
        }
        routePlanningItem.setBackgroundColor(selectedBackgroundColor);
        routePlanningIntent.putExtra("com.example.android.mytracks.intentExtraName_position_ao", locations[1]);
        startActivityForResult(routePlanningIntent, 107);
    }

    /**
     * Formats metres for display without touching any view. Unit "1": under 1000 m whole metres,
     * under 10 km two decimals, otherwise one, for example 850 → "850m", 2500 → "2.50km". Unit "2"
     * with yards: under 1609.34 m (one mile) yards, for example 1000 → "1094yds"; otherwise miles,
     * 5000 → "3.11mi". Unit "3": 5000 → "2.70nm", with the cut at 18520 m, which is 10 nm. Unknown
     * units give "".
     */
    public final String formatDistance(float meters) {
        if ("1".equals(distanceUnit)) {
            if (meters < 1000.0F) {
                return integerFormat.format(meters) + "m";
            }
            DecimalFormat format = meters < 10000.0F ? twoDecimalFormat : oneDecimalFormat;
            return format.format(meters / 1000.0F) + "km";
        }
        if ("2".equals(distanceUnit)) {
            if (useYards && meters < 1609.34F) {
                return integerFormat.format(meters * 1.0936133F) + "yds";
            }
            DecimalFormat format = meters < 16093.4F ? twoDecimalFormat : oneDecimalFormat;
            return format.format(meters / 1000.0F * 0.621371F) + "mi";
        }
        if ("3".equals(distanceUnit)) {
            DecimalFormat format = meters < 18520.0F ? twoDecimalFormat : oneDecimalFormat;
            return format.format(meters / 1000.0F * 0.5399568F) + "nm";
        }
        return "";
    }

    /**
     * Maps the download interval from the seek bar to a size per tile: 1→30, 2→60, 3→100, 5→300,
     * 6→500, 7→700. Every other value, including the default 4, gives 200.
     */
    public final int getTileSizeForInterval(int interval) {
        int size = 200;
        switch (interval) {
            case 1:
                size = 30;
                break;
            case 2:
                size = 60;
                break;
            case 3:
                size = 100;
                break;
            case 5:
                size = 300;
                break;
            case 6:
                size = 500;
                break;
            case 7:
                size = 700;
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * Stores the current display size in pixels; it is read again on rotation because width and
     * height swap.
     */
    public final void readScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Formats a km/h speed as a whole number in the display unit, or as a pace when speed unit is
     * "2". For example, 12.5 km/h in miles gives 7.77, shown as "8". Near-zero speeds give an
     * empty pace instead of an endless one.
     */
    public final String formatSpeed(float speed) {
        if ("2".equals(speedUnit)) {
            if (speed < 0.0001F) {
                return "";
            }
            return AdHelper.formatPace(speed * distanceFactor);
        }
        return integerFormat.format(speed * distanceFactor);
    }

    /**
     * Hides the keyboard only when the service exists and some view has focus, because the window
     * token comes from the focused view.
     */
    public final void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        View currentFocus = getCurrentFocus();
        if (inputMethodManager != null && currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Records usage only for users without full access, since only their use is counted.
     */
    public final void logUsage(String type, String text) {
        if (AdHelper.hasFullAccess(context)) {
            return;
        }
        db.logUsage(type, text);
    }

    /**
     * Closes an open pause. The interval is stored in the database and added to pauseDuration,
     * then the pause start is cleared. For example, a pause from 10000 to 16000 with 2000 already
     * stored gives 8000. Nothing happens without a route id or without an open pause.
     */
    public final void resumeFromPause(long time) {
        long id = routeId;
        if (id >= 0L) {
            long pauseFrom = this.pauseFromTime;
            if (pauseFrom > 0L) {
                db.addPause(id, pauseFrom, time);
                long previousDuration = this.pauseDuration;
                AdHelper.putLong(this, "PAUSE_DURATION", this.pauseDuration = time - this.pauseFromTime + previousDuration);
                setPauseFromTime(0L);
            }
        }
    }

    /**
     * Shows either the add-location controls or the uploading indicator, never both.
     */
    public final void setUploadingVisible(boolean uploading) {
        addLocationLayout.setVisibility(uploading ? 8 : 0);
        uploadingLayout.setVisibility(uploading ? 0 : 8);
    }

    /**
     * Reads the unit settings and derives factors and labels. Distance unit "2" uses miles and "3"
     * nautical miles, both with feet for altitude; anything else uses kilometres and metres. Speed
     * unit "2" labels a pace such as "/mi", and the other values label a rate such as "mi/h" or
     * "knot". The labels are written to the unit views at once.
     */
    public final void loadUnits() {
        distanceUnit = AdHelper.getSettingString(this, "pref_distance_unit", "1");
        speedUnit = AdHelper.getSettingString(this, "pref_speed_unit", "1");
        useYards = AdHelper.getSettingBoolean(this, "pref_yards_and_miles", false);
        distanceFactor = 1.0F;
        altitudeFactor = 1.0F;
        distanceUnitLabel = "km";
        if ("2".equals(distanceUnit)) {
            distanceFactor = 0.621371F;
            altitudeFactor = 3.28084F;
            distanceUnitLabel = "mi";
        } else if ("3".equals(distanceUnit)) {
            distanceFactor = 0.5399568F;
            altitudeFactor = 3.28084F;
            distanceUnitLabel = "nm";
        }
        if ("2".equals(speedUnit)) {
            speedUnitLabel = "/km";
            if ("2".equals(distanceUnit)) {
                speedUnitLabel = "/mi";
            } else if ("3".equals(distanceUnit)) {
                speedUnitLabel = "/nm";
            }
        } else {
            speedUnitLabel = "km/h";
            if ("2".equals(distanceUnit)) {
                speedUnitLabel = "mi/h";
            } else if ("3".equals(distanceUnit)) {
                speedUnitLabel = "knot";
            }
        }
        distanceUnitText.setText(distanceUnitLabel);
        ((TextView) findViewById(2131297107)).setText(speedUnitLabel);
        ((TextView) findViewById(2131297108)).setText(speedUnitLabel);
        TextView altitudeUnitText = (TextView) findViewById(2131297004);
        if ("1".equals(distanceUnit)) {
            altitudeUnitText.setText("m");
        } else {
            altitudeUnitText.setText("ft");
        }
    }

    /**
     * Lays the statistics panel out side by side in landscape (orientation 0, centred vertically)
     * or stacked in portrait (orientation 1, centred horizontally). The top banner is hidden in
     * landscape and shown in portrait only when ads are enabled. Margins are then recomputed for
     * the new shape.
     */
    public final void applyOrientation(int orientation) {
        int visibility = 8;
        ViewGroup adView;
        if (orientation == 2) {
            Log.d("MyTracks", "landscape orientation---");
            statisticsLayout.setOrientation(0);
            statsTable.setGravity(16);
            statisticsLayout.requestLayout();
            adView = adViewTop;
        } else {
            if (orientation != 1) {
                return;
            }
            Log.d("MyTracks", "portrait orientation---");
            statisticsLayout.setOrientation(1);
            statsTable.setGravity(1);
            statisticsLayout.requestLayout();
            adView = adViewTop;
            if (adsEnabled) {
                visibility = 0;
            }
        }
        adView.setVisibility(visibility);
        adjustLayoutMargins();
    }

    /**
     * Drops the stored listener.
     */
    @Override
    public void g() {
        locationListener = null;
    }

    /**
     * Keeps the listener handed over by the caller, until g clears it.
     */
    @Override
    public void i(c_2.a listener) {
        locationListener = listener;
    }

    /**
     * Keeps the pause start in the field and in PAUSE_FROM_TIME together, so onCreate restores the
     * paused state after a restart.
     */
    public final void setPauseFromTime(long time) {
        this.pauseFromTime = time;
        AdHelper.putLong(this, "PAUSE_FROM_TIME", time);
    }

    /**
     * Stores the route start and persists it as ROUTE_BEGIN_TIME. The chart helper is created
     * lazily or re-based on the new time. The voice prompt baseline is reset to this time and zero
     * distance, so prompts count from the route start. resetRoute calls it with 0.
     */
    public final void setRouteBeginTime(long time) {
        routeBeginTime = time;
        AdHelper.putLong(this, "ROUTE_BEGIN_TIME", time);
        ChartHelper chart = chartHelper;
        if (chart == null) {
            chartHelper = new ChartHelper(this, routeBeginTime, !distanceUnit.equals("2"), adsEnabled);
        } else {
            chart.setBeginTime(routeBeginTime);
        }
        AdHelper.putLong(context, "pref_last_voice_time", time);
        AdHelper.putFloat(context, "pref_last_voice_distance", 0.0F);
    }

    /**
     * The directions container stays visible while either the recording table or the directions
     * distance text is visible.
     */
    public final void updateDirectionsInfoVisibility() {
        if (recordingTable.getVisibility() != 0 && directionsDistanceText.getVisibility() != 0) {
            directionsInfoLayout.setVisibility(8);
        } else {
            directionsInfoLayout.setVisibility(0);
        }
    }

    /**
     * Rotates the camera to the stored bearing when rotate-by-bearing is on, or back to north (0)
     * when it is off. When rotation is on but location slot 0 reports no bearing, the camera is
     * left as it is.
     */
    public final void applyBearing() {
        float angle;
        if (rotateByBearing) {
            if (!locations[0].hasBearing()) {
                return;
            }
            angle = this.bearing;
        } else {
            angle = 0.0F;
        }
        rotateCamera(angle);
    }

    /**
     * Highlights the menu item when the zoom button is on and passes the flag to uiSettings, if
     * the map is ready.
     */
    public final void updateZoomButton() {
        if (showZoomButton) {
            zoomButtonItem.setBackgroundColor(selectedBackgroundColor);
            zoomButtonItem.setTextColor(highlightTextColor);
        } else {
            zoomButtonItem.setBackgroundResource(0);
            zoomButtonItem.setTextColor(normalTextColor);
        }
        g_2 settings = uiSettings;
        if (settings != null) {
            settings.g(showZoomButton);
        }
    }

    /**
     * Shows a short snackbar anchored to one fixed view; most user feedback in this screen goes
     * through here.
     */
    public void showMessage(String message) {
        Snackbar.k(findViewById(2131296441), message, -1).m();
    }

    /**
     * Builds the toolbar menu and wires the search field. The pay item is hidden for a week after
     * the recorded install time or for ad-free users; while no install time is stored (0), the
     * week has long passed and the item stays visible. The subscription item appears only for
     * subscribers.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558405, menu);
        d.i.b.b.J(menu, true);
        MenuItem payItem = menu.findItem(2131296733);
        long installTime = AdHelper.getLong(context, "APP_INSTALL_TIME", 0L);
        // offer the payment entry only after the first week
        if (System.currentTimeMillis() <= installTime + 604800000L || AdHelper.isAdFree(context)) {
            payItem.setVisible(false);
        }
        menu.findItem(2131296746).setVisible(AdHelper.isSubscribed(context));
        // Keeps the search item for showTab, which shows it only on the map panel.
        SearchView actionView = (SearchView) (searchMenuItem = menu.findItem(2131296740)).getActionView();
        searchView = actionView;
        if (actionView != null) {
            actionView.setFocusable(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String text) {
                    String trimmed = text.trim();
                    if (!trimmed.equals("")) {
                        MainActivity4 activity = MainActivity4.this;
                        String query = text.trim();
                        Log.d("MyTracks", "address=" + query);
                        String[] parts = query.split(",");
                        // "lat,lng" input is placed directly without geocoding
                        if (parts.length == 2) {
                            double longitude = 0.0;
                            double latitude = 0.0;
                            NumberFormatException parseError;
                            try {
                                latitude = Double.parseDouble(parts[0].trim());
                                longitude = Double.parseDouble(parts[1].trim());
                                parseError = null;
                            } catch (NumberFormatException e) {
                                parseError = e;
                                Log.d("MyTracks", "can't parse 2 digits", parseError);
                            }
                            // A parse failure falls through to normal geocoding, so inputs such as
                            // "Main St, Springfield" are still searched.
                            if (parseError == null) {
                                if (activity.googleMap == null) {
                                    MainActivity4.this.hideSoftInput();
                                    return true;
                                }
                                LatLng point = new LatLng(latitude, longitude);
                                activity.googleMap.c(e.d.b.b.c.o.n.b.F(point));
                                long currentTimeMillis = System.currentTimeMillis();
                                e.d.b.b.h.b map = activity.googleMap;
                                MarkerOptions options = new MarkerOptions();
                                options.H0(point);
                                options.g = e.d.b.b.c.o.n.b.m(AdHelper.markerHues[0]);
                                options.e_4 = query;
                                options.f = AdHelper.formatTime(currentTimeMillis, 19, true, activity.dateFormatText)
                                        + (activity.latLngAllowed ? "\nlat/lng: " + query : "");
                                e.d.b.b.h.i.c_2 marker = map.a(options);
                                activity.listHelper.addMarker(marker, query, 0, currentTimeMillis);
                                MainActivity4.this.hideSoftInput();
                                return true;
                            }
                        }
                        // Geocoding needs a network connection and goes through the paid-action
                        // rule. The answer comes back later as handler message 96, which reads
                        // searchQuery, so the query is stored before the request.
                        if (!AdHelper.isNetworkAvailable(activity.context)) {
                            activity.showMessage(activity.getString(2131886225));
                        } else {
                            activity.analytics.a("Action_search_place", null);
                            if (!AdHelper.hasFullAccess(activity.context)) {
                                Snackbar snackbar;
                                View.OnClickListener listener;
                                if (activity.db.hasRemainingTrial()) {
                                    snackbar = Snackbar.k(activity.findViewById(2131296441),
                                            activity.getString(2131886383, Integer.valueOf(4)), 0);
                                    listener = new app.tracks.core.common.record.f_2(activity, query);
                                    snackbar.l(2131886744, listener);
                                    snackbar.m();
                                } else {
                                    int freeTimes = activity.db.getFreeTimes();
                                    if (freeTimes > 0) {
                                        activity.showMessage(activity.getString(2131886387, Integer.valueOf(freeTimes)));
                                        activity.searchQuery = query;
                                        activity.backendClient.geocode(query);
                                        activity.logUsage("geocoding", query);
                                    } else {
                                        snackbar = Snackbar.k(activity.findViewById(2131296441),
                                                activity.getString(2131886388), 0);
                                        listener = new i0(activity);
                                        snackbar.l(2131886744, listener);
                                        snackbar.m();
                                    }
                                }
                            } else {
                                activity.searchQuery = query;
                                activity.backendClient.geocode(query);
                                activity.logUsage("geocoding", query);
                            }
                        }
                    }
                    MainActivity4.this.hideSoftInput();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back closes an open side panel instead of leaving the screen; other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4 && panelShown) {
            slideInView(sidePanel);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each sort option relabels the sort button, forces it to redraw and reloads the markers with
     * its order value 4, 3, 2 or 1.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 2131296730:
                ((Button) findViewById(2131296389)).setText(2131886156);
                findViewById(2131296389).invalidate();
                findViewById(2131296389).requestLayout();
                reloadMarkers(4);
                return true;
            case 2131296731:
                ((Button) findViewById(2131296389)).setText(2131886157);
                findViewById(2131296389).invalidate();
                findViewById(2131296389).requestLayout();
                reloadMarkers(3);
                return true;
            case 2131296748:
                ((Button) findViewById(2131296389)).setText(2131886162);
                findViewById(2131296389).invalidate();
                findViewById(2131296389).requestLayout();
                reloadMarkers(2);
                return true;
            case 2131296749:
                ((Button) findViewById(2131296389)).setText(2131886163);
                findViewById(2131296389).invalidate();
                findViewById(2131296389).requestLayout();
                reloadMarkers(1);
                return true;
            default:
                return false;
        }
    }

    /**
     * Decides what the location service does while the screen is hidden. A running, unpaused route
     * or an active live broadcast keeps it on with the background interval. Otherwise it is
     * stopped, with −1 put in the intent. Because && binds tighter than ||, a broadcast keeps the
     * service on even with no route.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adsEnabled) {
            adViewTop.c();
            adViewBottom.c();
        }
        activityVisible = false;
        Log.d("MyTracks", "Main:onPause---");
        broadcastManager.d(positionReceiver);
        if (routeBeginTime > 0L && pauseFromTime == 0L || liveBroadcastBeginTime > 10000L) {
            Log.d("MyTracks", "Main:onPause, GP.LOCATION_INTERVAL_BACKGROUND");
            locationServiceIntent.putExtra("com.example.android.mytracks.intentExtraName_locationInterval", backgroundInterval);
            startLocationService(locationServiceIntent);
        } else {
            Log.d("MyTracks", "Main:onPause, GP.LOCATION_INTERVAL_CLOSE");
            locationServiceIntent.putExtra("com.example.android.mytracks.intentExtraName_locationInterval", -1);
            stopService(locationServiceIntent);
        }
    }

    /**
     * Removes message 99 only; the other messages keep running until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("MyTracks", "Main:onStop---");
        activityVisible = false;
        handler.removeMessages(99);
    }

    /**
     * On API 26 and later the service has to be started as a foreground service.
     */
    public final void startLocationService(Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Selecting this item also runs navigationListener, which shows the map panel.
     */
    public void selectListTab() {
        ((BottomNavigationView) findViewById(2131296357)).setSelectedItemId(2131296789);
    }

    /**
     * Writes the route distance into the large distance view and its unit view, and returns the
     * same text with the unit for the small label. Metres: 0.01 or less shows "-" and returns "0
     * m"; 1500 shows "1.50" km. Miles without yards show two decimals below 16093.4 m (10 mi), for
     * example 5000 → "3.11". Nautical miles keep "-" below 0.01 and switch to one decimal at 18520
     * m.
     */
    public final String updateDistanceLabel(float meters) {
        boolean metric = "1".equals(distanceUnit);
        String label = "-";
        if (metric) {
            if (meters < 0.01F) {
                distanceText.setText("-");
                distanceUnitText.setText("m");
                return "0 m";
            }
            if (meters < 1000.0F) {
                String text = integerFormat.format(meters);
                distanceText.setText(text);
                distanceUnitText.setText("m");
                return text + "m";
            }
            if (meters < 10000.0F) {
                String text = twoDecimalFormat.format(meters / 1000.0F);
                distanceText.setText(text);
                distanceUnitText.setText("km");
                return text + "km";
            }
            String text = oneDecimalFormat.format(meters / 1000.0F);
            distanceText.setText(text);
            distanceUnitText.setText("km");
            return text + "km";
        }
        if ("2".equals(distanceUnit)) {
            if (useYards) {
                if (meters < 0.01F) {
                    distanceText.setText("-");
                    distanceUnitText.setText("yds");
                    return "0 yds";
                }
                if (meters < 1609.34F) {
                    String text = integerFormat.format(meters * 1.0936133F);
                    distanceText.setText(text);
                    distanceUnitText.setText("yds");
                    return text + "yds";
                }
                if (meters < 16093.4F) {
                    String text = twoDecimalFormat.format(meters / 1000.0F * 0.621371F);
                    distanceText.setText(text);
                    distanceUnitText.setText("mi");
                    return text + "mi";
                }
                String text = oneDecimalFormat.format(meters / 1000.0F * 0.621371F);
                distanceText.setText(text);
                distanceUnitText.setText("mi");
                return text + "mi";
            }
            if (meters < 0.01F) {
                distanceText.setText("-");
                distanceUnitText.setText("mi");
                return "- mi";
            }
            if (meters < 16093.4F) {
                String text = twoDecimalFormat.format(meters / 1000.0F * 0.621371F);
                distanceText.setText(text);
                distanceUnitText.setText("mi");
                return text + "mi";
            }
            String text = oneDecimalFormat.format(meters / 1000.0F * 0.621371F);
            distanceText.setText(text);
            distanceUnitText.setText("mi");
            return text + "mi";
        }
        if ("3".equals(distanceUnit)) {
            if (!(meters < 0.01F)) {
                label = (meters < 18520.0F ? twoDecimalFormat : oneDecimalFormat).format(meters / 1000.0F * 0.5399568F);
            }
            distanceText.setText(label);
            distanceUnitText.setText("nm");
            return label + "nm";
        }
        return "";
    }

    /**
     * Shows the marker sort menu; this activity receives the choice through onMenuItemClick.
     */
    public void showPopupMenu(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        menu.setOnMenuItemClickListener(this);
        menu.inflate(2131558415);
        menu.show();
    }

    /**
     * Background directions request. doInBackground fetches a DOM document through
     * DirectionsClient and stores any exception. onPostExecute runs on the UI thread to draw the
     * legs and show distance and time. The parameter map carries source, destination, mode and
     * pass-by as strings.
     */
    public class GetDirectionsTask extends AsyncTask<Void, Void, Document> {
        public Exception exception;
        public Map<String, String> params;

        public GetDirectionsTask(Map<String, String> params) {
            this.params = params;
        }

        @Override
        public void onPreExecute() {
            Log.d("MyTracks", "GetDirectionsAsyncTask: onPreExecute---");
            MainActivity4.this.analytics.a("Action_Navigate", null);
        }

        @Override
        public Document doInBackground(Void... voids) {
            Document document;
            try {
                Log.d("MyTracks", "GetDirectionsAsyncTask: doInBackground====");
                MainActivity4 activity = MainActivity4.this;
                // Picks the directions source. Without a stored position it goes by whether the
                // device locale equals Locale.CHINA. With a position, slot 1 must lie in latitude
                // 18–54 and longitude 73–135 and outside two smaller boxes. For example, 30, 110
                // passes, while 30, 130 falls in the first excluded box and gives false.
                boolean isChinaLocation = true;
                if (activity.positionTime == 0L) {
                    isChinaLocation = Locale.getDefault().equals(Locale.CHINA);
                } else {
                    double latitude = activity.latitudes[1];
                    double longitude = activity.longitudes[1];
                    if (!(latitude > 18.0) || !(latitude < 54.0) || !(longitude > 73.0) || !(longitude < 135.0)
                            || latitude > 25.0 && latitude < 40.0 && longitude > 124.4 && longitude < 135.0
                            || latitude > 21.8 && latitude < 25.4 && longitude > 120.0 && longitude < 122.1) {
                        isChinaLocation = false;
                    }
                }
                document = new DirectionsClient(isChinaLocation)
                        .getDirections(params.get("DIRECTIONS_SOURCE_LAT"), params.get("DIRECTIONS_DESTINATION_LAT"),
                                params.get("DIRECTIONS_MODE"), params.get("DIRECTIONS_PASSBY"));
            } catch (Exception e) {
                Log.e("MyTracks", "Exception:", e);
                exception = e;
                document = null;
            }
            return document;
        }

        /**
         * Draws a successful result. Each leg becomes a polyline tagged with its index. A straight
         * line joins the first start to the last end, and the camera fits the bounds from the
         * document. The info text shows mode, distance and duration. A result with no legs and a
         * failed request get different messages.
         */
        @Override
        public void onPostExecute(Document document) {
            int messageId;
            if (exception == null && document != null) {
                MainActivity4.this.directionLegs = DirectionsClient.parseLegs(document);
                if (MainActivity4.this.directionLegs.size() >= 1) {
                    MainActivity4 activity = MainActivity4.this;
                    if (activity.googleMap != null) {
                        ArrayList<DirectionsLeg> legs = activity.directionLegs;
                        activity.clearDirectionPolylines();
                        if (legs.size() >= 1) {
                            for (int i = 0; i < legs.size(); i++) {
                                DirectionsLeg leg = legs.get(i);
                                PolylineOptions options = new PolylineOptions();
                                // Legs are drawn 1 narrower than the route width once the width is
                                // above 5. For example, 18 becomes 17, while 5 stays 5.
                                int width = activity.routeLineWidth;
                                if (width > 5) {
                                    width--;
                                }
                                options.e_4 = width;
                                options.j = true;
                                options.f = d.i.c.a.b(activity.context, 2131099790);
                                options.H0(leg.getPoints());
                                e.d.b.b.h.i.e_2 polyline = activity.googleMap.b(options);
                                Integer tag = i;
                                try {
                                    polyline.a.E(new e.d.b.b.d.d_2<>(tag));
                                } catch (RemoteException e) {
                                    throw new f_2(e);
                                }
                                activity.directionPolylines.add(polyline);
                            }
                            DirectionsLeg firstLeg = legs.get(0);
                            LatLng start = new LatLng(firstLeg.startLat, firstLeg.startLng);
                            DirectionsLeg lastLeg = legs.get(legs.size() - 1);
                            activity.drawRouteLine(start, activity.routeEnd = new LatLng(lastLeg.endLat, lastLeg.endLng));
                        }
                        // getBounds gives four numbers, read as two latitude/longitude corners,
                        // which are combined into one LatLngBounds.
                        double[] bounds = DirectionsClient.getBounds(document);
                        LatLngBounds.a boundsBuilder = new LatLngBounds.a();
                        boundsBuilder.b(new LatLng(bounds[0], bounds[1]));
                        boundsBuilder.b(new LatLng(bounds[2], bounds[3]));
                        MainActivity4.this.googleMap.d(e.d.b.b.c.o.n.b.G(boundsBuilder.a(), 80), 1000, null);
                    }
                    int distance = DirectionsClient.getDistance(document);
                    int duration = DirectionsClient.getDuration(document);
                    MainActivity4 current = MainActivity4.this;
                    String prefix;
                    // The prefix follows the mode saved in navigationMode: driving, walking or
                    // bicycling get a label, and any other mode gets none.
                    if ("driving".equals(current.navigationMode)) {
                        prefix = current.getString(2131886273) + ": ";
                    } else if ("walking".equals(current.navigationMode)) {
                        prefix = current.getString(2131887004) + ": ";
                    } else if (!"bicycling".equals(current.navigationMode)) {
                        prefix = "";
                    } else {
                        prefix = current.getString(2131886153) + ": ";
                    }
                    current.directionsInfoLayout.setVisibility(0);
                    current.directionsDistanceText.setVisibility(0);
                    current.directionsDistanceText.setText(prefix + current.formatDistance(distance) + ",  "
                            + AdHelper.formatDuration(duration));
                    return;
                }
                messageId = 2131886294;
            } else {
                messageId = 2131886297;
            }
            MainActivity4.this.showMessage(MainActivity4.this.getString(messageId));
        }
    }

    /**
     * Handler that holds the activity only weakly, so queued or delayed messages do not keep a
     * finished screen alive. Messages that arrive after collection are logged and dropped.
     */
    public static class MainHandler extends Handler {
        public final WeakReference<MainActivity4> activityRef;

        public MainHandler(MainActivity4 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            MainActivity4 activity = this.activityRef.get();
            if (activity == null) {
                Log.e("MyTracks", "Main: WeakReference is GCed====" + message.what);
                return;
            }
            switch (message.what) {
                case 11: {
                    // recording timer, ticks on whole seconds
                    if (activity.recordState != 0) {
                        // Elapsed time excludes closed pauses. The next tick is scheduled for the
                        // next whole second: an elapsed time of 3723400 gives a delay of 600.
                        long elapsed = System.currentTimeMillis() - activity.routeBeginTime - activity.pauseDuration;
                        long delay = 1000L - elapsed % 1000L;
                        if (elapsed > 0L) {
                            activity.averageSpeed = activity.routeDistance * 3600.0F / elapsed;
                        }
                        activity.speedText.setText(activity.formatSpeed(activity.averageSpeed) + "/"
                                + activity.formatSpeed(activity.maxSpeed));
                        // Example: 3723400 ms is 3723 s, 62 min and 1 h, leaving 2 min and 3 s,
                        // shown as "01:02:03". Under an hour the text starts "00:".
                        long totalSeconds = elapsed / 1000L;
                        long totalMinutes = totalSeconds / 60L;
                        long hours = totalMinutes / 60L;
                        long minutes = totalMinutes - hours * 60L;
                        String secondText = Long.toString(totalSeconds - totalMinutes * 60L);
                        String paddedSeconds = secondText.length() < 2 ? "0" + secondText : secondText;
                        String minuteText = Long.toString(minutes);
                        String minutesAndSeconds = (minuteText.length() < 2 ? "0" + minuteText : minuteText) + ":"
                                + paddedSeconds;
                        String timeText;
                        if (hours > 0L) {
                            String hourText = Long.toString(hours);
                            timeText = (hourText.length() < 2 ? "0" + hourText : hourText) + ":" + minutesAndSeconds;
                        } else {
                            timeText = "00:" + minutesAndSeconds;
                        }
                        activity.durationText.setText(timeText);
                        String distanceText = activity.updateDistanceLabel(activity.routeDistance);
                        activity.bubbleTimeText.setText(timeText);
                        activity.bubbleDistanceText.setText(distanceText);
                        // Reschedules itself only while recordState is non-zero; pause and reset
                        // remove pending ticks instead.
                        activity.handler.sendEmptyMessageDelayed(11, delay);
                    }
                    return;
                }
                case 12:
                    activity.slideInView(activity.sidePanel);
                    return;
                // Draws the stored markers, and for a route in progress also the route so far and
                // its chart. It is posted from j, so the map exists. Without listHelper it only
                // logs an analytics event.
                case 67: {
                    ListPanelHelper helper = activity.listHelper;
                    if (helper != null) {
                        helper.drawMarkers();
                        if (activity.routeBeginTime > 0L) {
                            activity.drawCurrentRoute();
                            long currentTimeMillis = System.currentTimeMillis();
                            ChartHelper chart = activity.chartHelper;
                            if (chart == null) {
                                activity.chartHelper = new ChartHelper(activity, activity.routeBeginTime,
                                        !activity.distanceUnit.equals("2"), activity.adsEnabled);
                            } else {
                                chart.clear();
                                activity.chartHelper.setBeginTime(activity.routeBeginTime);
                            }
                            activity.chartHelper.setData(activity.db.getChartPoints(activity.routeBeginTime,
                                    System.currentTimeMillis()));
                            Log.d("MyTracks", "===Main: set chartHelper-2:"
                                    + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        }
                    } else {
                        activity.analytics.a("Main4_DB_Error", null);
                    }
                    return;
                }
                // Handles the geocoding reply. With status "OK", one result is placed at once and
                // several results open a numbered pick list built from formatted_address, for
                // example "1. …", "2. …". No results, or any other status, give a message, and
                // malformed JSON is only logged.
                case 96: {
                    String json = (String) message.obj;
                    try {
                        JSONObject object = JSON.parseObject(json);
                        String text;
                        if (object.get("status").equals("OK")) {
                            JSONArray results = object.getJSONArray("results");
                            int size = results.size();
                            if (size == 1) {
                                activity.addGeocodedMarker(activity.searchQuery, (JSONObject) results.get(0));
                                return;
                            }
                            if (size > 1) {
                                String[] items = new String[size];
                                for (int i = 0; i < size; i++) {
                                    JSONObject result = (JSONObject) results.get(i);
                                    items[i] = String.valueOf(i + 1) + ". " + result.get("formatted_address");
                                }
                                new AlertDialog.Builder(activity).setTitle(activity.searchQuery)
                                        .setItems(items, new j0(activity, results)).create().show();
                                return;
                            }
                            text = "Search: no result.";
                        } else {
                            Log.d("MyTracks", "address query status: " + object.get("status"));
                            text = "Search: " + object.get("status");
                        }
                        activity.showMessage(text);
                    } catch (JSONException e) {
                        Log.e("MyTracks", "JSONException", e);
                    }
                    return;
                }
                // Scans the Google accounts on the device. When an account name passes all three
                // string tests, it logs an analytics event and sets pref_is_dirty_man, which the
                // start button checks.
                case 111: {
                    for (Account account : AccountManager.get(activity).getAccountsByType("com.google")) {
                        if (account.name.startsWith("sampleus") && account.name.endsWith("ample.com")
                                && account.name.contains("user42@ex")) {
                            activity.analytics.a("Dirty", null);
                            AdHelper.putBoolean(activity.context, "pref_is_dirty_man", true);
                            return;
                        }
                    }
                    return;
                }
                // Loads the DD.json asset and chains its line features into longer routes before
                // drawing each route as a polyline. Only the first coordinate array of each
                // feature's geometry is read.
                case 190: {
                    RegionRoutesLoader loader = new RegionRoutesLoader(activity.context, activity.googleMap);
                    Log.d("MyTracks", "begin to load json file---");
                    String jsonFile;
                    try {
                        InputStream stream = loader.context.getAssets().open("DD.json");
                        byte[] bytes = new byte[stream.available()];
                        stream.read(bytes);
                        stream.close();
                        jsonFile = new String(bytes, e.d.d.a.c_2.a);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("MyTracks", "File:DD.json", e);
                        jsonFile = null;
                    }
                    if (jsonFile == null) {
                        Log.e("MyTracks", "null jsonFile");
                    } else {
                        Log.d("MyTracks", "jsonFile loaded");
                        JSONArray features = JSON.parseObject(jsonFile).getJSONArray("features");
                        loader.headIndex = new HashMap<>(features.size());
                        loader.tailIndex = new HashMap<>(features.size());
                        loader.routes = new ArrayList<>();
                        loader.routeCount = 0;
                        loader.joinCount = 0;
                        // chain line segments whose ends touch into longer routes
                        for (JSONObject feature : (Iterable<JSONObject>) (Iterable) features) {
                            JSONArray coordinates = feature.getJSONObject("geometry")
                                    .getJSONArray("coordinates").getJSONArray(0);
                            ArrayList<LatLng> points = new ArrayList<>(coordinates.size());
                            for (JSONArray coordinate : (Iterable<JSONArray>) (Iterable) coordinates) {
                                // GeoJSON coordinates are [longitude, latitude], so index 1 is
                                // read as the latitude.
                                double longitude = coordinate.getDoubleValue(0);
                                double latitude = coordinate.getDoubleValue(1);
                                points.add(new LatLng(latitude, longitude));
                            }
                            LatLng head = points.get(0);
                            LatLng tail = points.get(points.size() - 1);
                            // Looks for an existing route whose end touches this segment. Checks
                            // run in order: new head against route heads, new head against route
                            // tails, new tail against heads, new tail against tails. The first
                            // match decides the join type; with no match the segment starts a new
                            // route indexed by both of its ends. LatLng works as a map key because
                            // equal coordinates compare equal.
                            Integer routeIndex = loader.headIndex.get(head);
                            RegionRoutesLoader.JoinType joinType;
                            if (routeIndex != null) {
                                joinType = RegionRoutesLoader.JoinType.headToHead;
                            } else {
                                routeIndex = loader.tailIndex.get(head);
                                if (routeIndex != null) {
                                    joinType = RegionRoutesLoader.JoinType.headToEnd;
                                } else {
                                    routeIndex = loader.headIndex.get(tail);
                                    if (routeIndex != null) {
                                        joinType = RegionRoutesLoader.JoinType.endToHead;
                                    } else {
                                        routeIndex = loader.tailIndex.get(tail);
                                        if (routeIndex == null) {
                                            loader.routes.add(loader.routeCount, points);
                                            loader.headIndex.put(head, loader.routeCount);
                                            loader.tailIndex.put(tail, loader.routeCount);
                                            loader.routeCount++;
                                            continue;
                                        }
                                        joinType = RegionRoutesLoader.JoinType.endToEnd;
                                    }
                                }
                            }
                            loader.join(points, routeIndex, joinType);
                            loader.joinCount++;
                        }
                        Log.d("MyTracks", "number of same latlng:" + loader.joinCount);
                        Log.d("MyTracks", "draw routes:" + loader.routes.size());
                        for (ArrayList<LatLng> points : loader.routes) {
                            e.d.b.b.h.b map = loader.map;
                            e.d.b.b.c.o.n.b.u(2131231107);
                            e.d.b.b.c.o.n.b.u(2131230854);
                            SparseArray<ArrayList<Object>> groups = new SparseArray<>(2);
                            groups.put(0, new ArrayList<>());
                            groups.put(1, new ArrayList<>());
                            new DecimalFormat("##0");
                            new DecimalFormat("##0.0");
                            new DecimalFormat("##0.00");
                            new DecimalFormat("##0.00000");
                            int color = AdHelper.defaultLineColor;
                            PolylineOptions options = new PolylineOptions();
                            options.f = color;
                            options.e_4 = 10;
                            options.i = true;
                            e.d.b.b.h.i.e_2 polyline = map.b(options);
                            if (loader.map != null) {
                                polyline.b(points);
                            }
                        }
                        // Moves the camera to the first point of the first route.
                        loader.map.h(e.d.b.b.c.o.n.b.F(loader.routes.get(0).get(0)));
                        Log.d("MyTracks", "draw routes finished---");
                    }
                    return;
                }
                // Reply to a stop-broadcast request. Error code 0 with one record clears the
                // broadcast views, the in-memory begin time and the three broadcast preferences.
                // Zero records shows a different message, and any other count is ignored. A
                // non-zero error shows the server's message.
                case 98: {
                    ResponseBean response = (ResponseBean) message.obj;
                    String text;
                    if (response.getErrorCode() == 0) {
                        int recordsNumber = response.getRecordsNumber();
                        int textId;
                        if (recordsNumber != 0) {
                            if (recordsNumber != 1) {
                                return;
                            }
                            activity.findViewById(2131296600).setVisibility(8);
                            activity.findViewById(2131296619).setVisibility(8);
                            activity.findViewById(2131296614).setVisibility(8);
                            activity.liveBroadcastBeginTime = 0L;
                            AdHelper.putLong(activity.context, "pref_live_broadcast_begin_time", 0L);
                            AdHelper.putInt(activity.context, "pref_live_broadcast_number", 0);
                            AdHelper.putString(activity.context, "pref_live_broadcast_url", "");
                            textId = 2131886892;
                        } else {
                            textId = 2131886307;
                        }
                        text = activity.getString(textId);
                    } else {
                        Log.e("MyTracks", "Error of stop live broadcast:" + response.getMessage());
                        text = response.getMessage();
                    }
                    activity.showMessage(text);
                    return;
                }
                // Stops the live broadcast with the stored encrypted key, the same call the stop
                // control makes.
                case 99:
                    activity.backendClient.stopLiveBroadcast(0,
                            AdHelper.getString(activity.context, "pref_live_broadcast_encrypted", ""));
                    return;
                // Queries the subscription at most once per 86400000 ms (24 hours) after the last
                // recorded query, and only when a network is available.
                case 131: {
                    String userKey = AdHelper.getUserKey(activity.context);
                    long lastQuery = AdHelper.getLong(activity.context, "pref_time_query_expiry", 0L);
                    if (AdHelper.isNetworkAvailable(activity.context) && System.currentTimeMillis() - lastQuery >= 86400000L) {
                        activity.backendClient.querySubscription("", userKey, null);
                    }
                    return;
                }
                case 132:
                    return;
                case 198:
                    activity.showMessage(activity.getString(2131886295));
                    return;
                case 199:
                    activity.showMessage(activity.getString(2131886706));
                    return;
                // Starts a follow requested elsewhere through MyApplication.followMode. Local mode
                // finds the route in the list by id and clicks it. Shared mode builds a
                // FollowedTrack, draws its points and markers and fits the camera to them. The
                // mode is reset to NONE at the end, so each request runs once.
                case 14:
                    if (MyApplication.followMode == FollowMode.LOCAL) {
                        if (MyApplication.followedRoute != null) {
                            Log.d("MyTracks", "Follow local route---");
                            ListPanelHelper helper = activity.listHelper;
                            long lid = MyApplication.followedRoute.getLid();
                            int index = -1;
                            for (int i = 0; i < helper.routeList.size(); i++) {
                                if (lid == helper.routeList.get(i).getLid()) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index > -1) {
                                helper.routeListView.performItemClick(helper.routeAdapter.getView(index, null, null),
                                        index, lid);
                                helper.routeAdapter.notifyDataSetChanged();
                            }
                            activity.following = true;
                        }
                    } else if (MyApplication.followMode == FollowMode.SHARED) {
                        Log.d("MyTracks", "Follow shared route---");
                        FollowedTrack track = new FollowedTrack(activity.context, activity.googleMap,
                                activity.db, activity.mapViewWidth, activity.mapViewHeight);
                        activity.followedTrack = track;
                        // Ordinal 2 reads a comma-separated "lat,lng,lat,lng…" string, and ordinal
                        // 1 reads the stored route points. Integer division drops an unpaired
                        // trailing value. For example, "30.1,120.2,30.2,120.3" gives two points.
                        int ordinal = track.type.ordinal();
                        if (ordinal == 1 || ordinal == 2) {
                            long trackId;
                            if (ordinal == 2) {
                                trackId = MyApplication.followedSharedRoute.getSrid();
                                String[] values = track.db.getSharedRouteCoordinates(trackId).split(",");
                                track.points = new ArrayList<>(values.length / 2);
                                for (int i = 0; i < values.length / 2; i++) {
                                    int valueIndex = i * 2;
                                    double latitude = Double.valueOf(values[valueIndex]);
                                    double longitude = Double.valueOf(values[valueIndex + 1]);
                                    track.points.add(new LatLng(latitude, longitude));
                                }
                            } else {
                                trackId = MyApplication.followedRoute.getLid();
                                track.points = (ArrayList<LatLng>) track.db.getRouteData(trackId).get(0);
                            }
                            Log.d("MyTracks", "FollowedTrackType:" + track.type + ", routeId:" + trackId);
                            ArrayList<LatLng> points = track.points;
                            // A line and bounds need at least two points; fewer are only logged.
                            if (points != null && points.size() >= 2) {
                                track.polyline.b(track.points);
                                ArrayList<LatLng> allPoints = track.points;
                                double south = Double.POSITIVE_INFINITY;
                                double north = Double.NEGATIVE_INFINITY;
                                LatLngBounds bounds;
                                if (allPoints.size() > 0) {
                                    double east = Double.NaN;
                                    double west = Double.NaN;
                                    for (int i = 0; i < allPoints.size(); i++) {
                                        LatLng point = allPoints.get(i);
                                        south = Math.min(south, point.d);
                                        north = Math.max(north, point.d);
                                        double longitude = point.e_4;
                                        // The first point sets both west and east. Later
                                        // longitudes outside the current span extend whichever
                                        // side needs the smaller eastward or westward step, so
                                        // spans can cross ±180. For example, 170 then −175:
                                        // extending west costs (170+175+360)%360 = 345, extending
                                        // east costs 15, so east becomes −175.
                                        if (Double.isNaN(west)) {
                                            west = longitude;
                                        } else {
                                            boolean included = west <= east
                                                    ? west <= longitude && longitude <= east
                                                    : west <= longitude || longitude <= east;
                                            if (included) {
                                                continue;
                                            }
                                            // extend towards the side that needs the smaller step
                                            if ((west - longitude + 360.0) % 360.0 < (longitude - east + 360.0) % 360.0) {
                                                west = longitude;
                                                continue;
                                            }
                                        }
                                        east = longitude;
                                    }
                                    e.d.b.b.c.j_2.m(!Double.isNaN(west), "no included points");
                                    bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
                                } else {
                                    bounds = null;
                                }
                                // Fits the camera with a width 100 smaller and a height 200
                                // smaller than the stored map size, and a padding of 20.
                                if (bounds != null) {
                                    track.map.d(e.d.b.b.c.o.n.b.H(bounds, track.width - 100, track.height - 200, 20),
                                            600, null);
                                }
                            } else {
                                Log.e("MyTracks", "No Locations in FollowedTrack");
                            }
                        }
                        int markerOrdinal = track.type.ordinal();
                        if (markerOrdinal == 1 || markerOrdinal == 2) {
                            ArrayList<MarkerBean> markers;
                            if (markerOrdinal == 2) {
                                long sharedId = MyApplication.followedSharedRoute.getSrid();
                                markers = track.db.getSharedRouteMarkers(sharedId);
                            } else {
                                markers = track.db.getMarkersBetween(MyApplication.followedRoute.getBeginTime(),
                                        MyApplication.followedRoute.getEndTime());
                            }
                            if (markers.size() < 1) {
                                Log.e("MyTracks", "No markers in FollowedTrack");
                            } else {
                                track.markers = new ArrayList<>(markers.size());
                                for (MarkerBean bean : markers) {
                                    double latitude = bean.getLatitude();
                                    double longitude = bean.getLongitude();
                                    long makeTime = bean.getMakeTime();
                                    int color = bean.getColor();
                                    // Colour indexes outside markerHues fall back to 0, so a bad
                                    // stored value cannot index past the array.
                                    if (color < 0 || color >= AdHelper.markerHues.length) {
                                        color = 0;
                                    }
                                    e.d.b.b.h.b map = track.map;
                                    MarkerOptions options = new MarkerOptions();
                                    options.H0(new LatLng(latitude, longitude));
                                    options.g = e.d.b.b.c.o.n.b.m(AdHelper.markerHues[color]);
                                    options.h = 0.5F;
                                    options.i = 0.5F;
                                    options.e_4 = bean.getTitle();
                                    options.f = AdHelper.formatTimestamp(makeTime, 16) + AdHelper.formatCoordinates(
                                            track.coordinateFormat, (float) latitude, (float) longitude,
                                            track.latLngAllowed);
                                    e.d.b.b.h.i.c_2 marker = map.a(options);
                                    track.markers.add(marker);
                                }
                            }
                        }
                        activity.following = true;
                    }
                    MyApplication.followMode = FollowMode.NONE;
                    return;
                case 15: {
                    Log.d("MyTracks", "hide soft input---");
                    activity.hideSoftInput();
                    return;
                }
                case 16:
                    activity.directionsTimeText.setVisibility(8);
                    return;
                // Watchdog for the location service. If the service reports itself destroyed while
                // this screen is visible, it is started again with the foreground interval.
                // Otherwise only analytics events record whether it was running.
                case 17: {
                    if (MyApplication.locationServiceDestroyed) {
                        Log.d("MyTracks", "location service_DESTROYED! may be restarted at once.");
                        if (activity.activityVisible) {
                            activity.analytics.a("Main4_locationOff", null);
                            activity.locationServiceIntent.putExtra(
                                    "com.example.android.mytracks.intentExtraName_locationInterval",
                                    activity.foregroundInterval);
                            activity.startLocationService(activity.locationServiceIntent);
                            return;
                        }
                        activity.analytics.a("Main4_not_running", null);
                    } else {
                        Log.d("MyTracks", "Main4:location service on. ");
                        activity.analytics.a("Main4_locationOn", null);
                    }
                    return;
                }
                // Retries opening the database.
                case 18:
                    activity.openDatabase();
                    return;
                // Records the install time the first time the database is open. The first stored
                // record time is used when it is at least 10000 ms, otherwise the current time.
                // Later runs only check the stored value against the database.
                case 19: {
                    TrackDbHelper database = activity.db;
                    if (database != null && database.isOpen()) {
                        long currentTimeMillis = System.currentTimeMillis();
                        long installTime = activity.getSharedPreferences("com.example.android.mytracks.prefs", 0)
                                .getLong("APP_INSTALL_TIME", 0L);
                        if (installTime == 0L) {
                            long firstRecordTime = activity.db.getFirstRecordTime();
                            AdHelper.putLong(activity, "APP_INSTALL_TIME",
                                    firstRecordTime < 10000L ? currentTimeMillis : firstRecordTime);
                            activity.db.saveInstallTime(currentTimeMillis);
                            return;
                        }
                        activity.db.checkInstallTime(installTime);
                    }
                    return;
                }
                // Any code without a case is logged as unhandled.
                default:
                    Log.e("MyTracks", "Unhandled message: " + message.what);
                    return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 21 && grantResults.length > 0 && grantResults[0] == 0 && googleMap != null) {
            googleMap.m(true);
        }
    }
}
