/*
 * Holds process-wide state in static fields that any part of the app can read and change. onCreate
 * runs once per process, before any activity. It stores the application context, runs startup
 * initialization, records the app version and sets up Firebase. It also turns the distance unit
 * preference into a concrete "1" or "2" and restores the live broadcast begin time from a private
 * preferences file. logEvent and getRecordingStartTime depend on onCreate having run and fall back
 * to doing nothing or to 0 before that.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.SharedRouteBean;

import startup.AppInitializer;
import org.locationtech.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends MultiDexApplication {
	public static final String TAG = "MyTracks";
	public static MyRouteBean currentRoute;
	public static MyRouteBean myRoute;
	public static SharedRouteBean sharedRoute;
	public static MyRouteBean selectedRoute;
	public static boolean isRecording;

	public static boolean isMetricUnits;
	public static float totalDistance;
	public static float maxSpeed;
	public static float minAltitude;
	public static float maxAltitude;
	public static float averageSpeed;
	public static int sharedPhotoCount;
	public static Geometry alarmCorridor;
	public static int alarmDistance;
	public static int altitudeCalibration;
	//Current distance unit, can be km or mile.
	//Its value can be:
	//"3", auto from locale;
	//"1": means km;
	//"2": means mile;
	public static String distanceUnit="1";

	public static boolean isNightMode;
	public static boolean isLiveBroadcasting;

	/**
	 * volatile, and also read and written through synchronized accessors, because it may be used
	 * from threads other than the main one.
	 */
	public static volatile long liveBroadcastBeginTime=0L;

	public static ArrayList selectedMarkers;
	public static HashMap markerAwayStates;
	public static boolean isTrackingPaused;
	public static FirebaseAnalytics firebaseAnalytics;

	public static boolean hasLocationPermission;
	public static boolean isAdEnabled;
	public static boolean yardsAndMiles;
	public static boolean latLngAllowed;
	public static boolean displayLabel;
	public static boolean simplifyFollowedTracks;

	public static synchronized long getLiveBroadcastBeginTime(){
		return liveBroadcastBeginTime;
	}

	public static synchronized void setLiveBroadcastBeginTime(long beginTime){
		liveBroadcastBeginTime = beginTime;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		// Must be set before getRecordingStartTime is called; until then that method returns 0.
		appContext = getApplicationContext();
		Log.d("MyTracks","App-MyTrack create------");
		AppInitializer.initialize(getApplicationContext(),2,this);
		TrackUtils.setPrefString(this, "pref_app_version",getString(R.string.app_version));
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		String distUnit = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("pref_distance_unit", "999");
		// Both the unset state and "3" (auto) are resolved from the locale country and written
		// back. Later launches then find "1" or "2" and skip this step.
		if(distUnit.equals("999")|| distUnit.equals("3")){
			String country = Locale.getDefault().getCountry();

			// Locale country "US" gives "2" (mile); a country such as "DE" falls through to "1"
			// (km).
			if("US".equals(country)||"GB".equals(country)|| "LR".equals(country)||"MM".equals(country)) {//not metric units
				distUnit="2";
				TrackUtils.setSettingString (this,"pref_distance_unit" ,"2");
				Log.d("MyTracks","Set distance unit to mile.");
			}
			else{
				distUnit="1";
				TrackUtils.setSettingString (this,"pref_distance_unit" ,"1");
				Log.d("MyTracks","Set distance unit to km.");
			}
		}
			distanceUnit=distUnit;

			// Read from a separate private preferences file, not from the default shared
			// preferences used for the distance unit.
			liveBroadcastBeginTime =getSharedPreferences("com.obvarex.android.mytracks.prefs",Context.MODE_PRIVATE).getLong("pref_live_broadcast_begin_time",0L);

	}

	public static void logEvent(String eventName) {
		// Before onCreate has set the Firebase instance, events are silently dropped.
		if(firebaseAnalytics !=null) {
			// Events are logged with no parameters.
			firebaseAnalytics.logEvent(eventName, null);
		}
	}

	// set by settings.SettingsActivity4.onPause when the marker label / followed-track simplify setting changed
	public static boolean labelSettingChanged;
	public static boolean simplifySettingChanged;

	// PeriodicRecordingReceiver, MyTracksBootReceiver: begin time of the route being recorded (ROUTE_BEGIN_TIME), 0 when none
	public static long getRecordingStartTime() {
		// Reads the stored route begin time on each call, so it reflects the latest saved value,
		// not a copy cached at startup.
		return appContext == null ? 0L : TrackUtils.getPrefLong(appContext, "ROUTE_BEGIN_TIME", 0L);
	}
	private static android.content.Context appContext;

}
