/*
 * Foreground location service that records the current route from fused location fixes. Each fix
 * that passes a sanity check is time-corrected, saved as the current position, optionally uploaded
 * for live sharing, added to the route distance and stored in TrackDatabase while a route runs
 * unpaused, and then posted to SessionViewModel. During recording it can speak progress through
 * text-to-speech, sound an alarm outside MyApplication.alarmCorridor and warn near selected
 * markers. Route state is shared through preferences such as ROUTE_BEGIN_TIME, PAUSE_FROM_TIME and
 * ROUTE_DISTANCE, which are read on every fix. onCreate sets up the notification, database, audio
 * and TTS; onStartCommand reads the units and the interval and starts updates.
 */
package com.obvarex.android.mytracks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.SQLException;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.bean.LocationBean;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.main.ApiCompat;
import com.obvarex.android.mytracks.main.MainActivity5;

import app.core.SessionViewModel;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.concurrent.Executor;

public class GPL extends Service {
    private static final String TAG = "MyTracks";
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long MILLISECONDS_PER_SECOND = 1000;
    /**
     * Formats coordinates with ten fixed decimals so each marker's key in markerAwayStates stays
     * the same across fixes; for example, 31.2 becomes 31.2000000000.
     */
    public static final DecimalFormat df10 = new DecimalFormat( "##0.0000000000" );
    /**
     * Integer division gives 2000, so isCorrectPosition rejects fixes that report more than 2000
     * km/h.
     */
    private static final float MaxSpeedAllowed = 8000 / 4;
    private String strAid;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    private ServerClient networkService;
    private TextToSpeech tts;
    private SoundPool mSoundPool;
    private Location lao;
    /**
     * When the frequency parses, one of these holds the interval and the other is -1; a parse
     * failure sets both to -1.
     */
    private int iVDistanceInMeter, iVTimeInMilliseconds; // 为voice的发声准备
    private boolean isVoiceFrequencyAllowed; // 为voice的发声准备，判断voice频率是否为零，等于零的话就不报语音
    private int iVoiceFrequency;
    private int iCurrentLocationInterval;
    private Notification notification;
    /**
     * The pref_voice_frequency value is a 1-based position in a combined list: values 1 to
     * iVMinuteLength pick minutes from arrayVMinute, and larger values pick from arrayVMeter after
     * the minute entries. For example, with 4 minute entries, 2 gives arrayVMinute[1] × 60000 ms
     * and 6 gives arrayVMeter[1]. The method reads strDistanceUnitValue, so it needs
     * setDistanceUnitAndSpeedUnit to have run first, as onStartCommand does.
     */
    private void getVoiceFrequencyAndAlertMarkerDistance() {
        String strVF = TrackUtils.getSettingString( mContext, "pref_voice_frequency", "0" );
        isVoiceFrequencyAllowed = ! ("0".equals( strVF ));
        if( isVoiceFrequencyAllowed ) {
            // Reloads the distance list for the current unit before indexing into it.
            setVoiceFrequencyMeterArray(strDistanceUnitValue);
            iVoiceFrequency = -1;
            int iVF = -1;
            // A non-numeric value sets both intervals to -1 and returns before the marker distance
            // is read, so iAlertMarkerDistance keeps its previous value.
            try {
                iVF = Integer.parseInt( strVF );
                iVoiceFrequency = iVF;
            } catch( Exception e ){
                iVDistanceInMeter = iVTimeInMilliseconds = -1;
                return;
            }
            // "0" never gets here because it disables voice. For example, with 4 minute entries
            // and value 3, the time interval is arrayVMinute[2] × 60 × 1000 ms.
            if( iVF <= iVMinuteLength) { // 数组下标从0开始
                iVDistanceInMeter = -1;
                iVTimeInMilliseconds = arrayVMinute[ iVF-1 ] * 60 * 1000;
            } else {
                iVTimeInMilliseconds = -1;
                iVDistanceInMeter = arrayVMeter[ iVF-1-iVMinuteLength]; // iVF-1-iVMinuteLength：数组下标转换，一旦超过iVMinuteLength就是在arrayVMeter数组里了。
            }
        }
        // 接近标记点警告，以便用户提前考虑如何避开这些点。
        iAlertMarkerDistance = 0;
        try {
            // An unparsable value leaves 0, which turns marker warnings off in onLocationChanged.
            iAlertMarkerDistance = Integer.parseInt( TrackUtils.getSettingString( mContext, "pref_alert_marker_distance", "500" ) ); // 默认距离500米
        } catch( NumberFormatException e ) {
            Log.e( TAG, "MarkerDistanceException", e );
        }
        // With unit 2 the setting is taken as feet and converted to meters, because distances are
        // compared in meters; for example, 500 ft becomes round(152.4) = 152 m.
        if( strDistanceUnitValue.equals("2") ) {
            iAlertMarkerDistance = Math.round(iAlertMarkerDistance / 3.28084F);
        }
    }
    /**
     * Units other than 1, 2 or 3 leave arrayVMeter unchanged, which is null until a known unit has
     * been seen.
     */
    private void setVoiceFrequencyMeterArray( String strDistanceUnitValue ) {
        if( "1".equals(strDistanceUnitValue) ) {
            arrayVMeter = getResources().getIntArray(R.array.voice_frequency_meter_values);
        } else if( "2".equals(strDistanceUnitValue) ) {
            arrayVMeter = getResources().getIntArray(R.array.voice_frequency_meter_values_in_feet);
        } else if( "3".equals(strDistanceUnitValue) ) {
            arrayVMeter = getResources().getIntArray(R.array.voice_frequency_meter_values_in_marine_miles);
        }
    }
    private int[] arrayVMeter, arrayVMinute;
    private int iVMinuteLength;
    private String strDistanceUnitValue;
    private boolean isPace;
    private android.media.AudioManager audioManager;
    private android.media.AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    private final Object mFocusLock = new Object();
    /**
     * Load callback of the alarm SoundPool; status 0 means success and any other status is only
     * logged.
     */
    static void onSoundPoolLoaded(SoundPool soundPool, int i, int i1) {
        if( i1 == 0 ) { // Status 0 means success
            Log.d( TAG, "SoundPool loaded---" );
        }else{
            Log.e( TAG, "Error of SoundPool load:"+i1 );
        }
    }
    private PowerManager.WakeLock mWakeLock; // 唤醒锁，用于防止设备进入休眠
    /**
     * Creates a partial wake lock once and acquires it without a timeout. Because it is not
     * reference counted, repeated acquires need only one release. A lock that is already held is
     * left alone.
     */
    private void acquireWakeLock() {
        // Fallback: check if mWakeLock is null or not held, re-acquire if needed
        if( mWakeLock == null || !mWakeLock.isHeld() ) {
            try {
                if( mWakeLock == null ) {
                    PowerManager pm = (PowerManager) getSystemService( Context.POWER_SERVICE );
                    if( pm != null ) {
                        mWakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "GPL:LocationWakeLock" );
                        mWakeLock.setReferenceCounted( false );
                    }
                }
                if( mWakeLock != null )
                {
                    mWakeLock.acquire();
                    Log.d( TAG, "WakeLock acquired successfully." );
                }
            } catch( Exception e ) {
                Log.e( TAG, "Failed to acquire wake lock: " + e.getMessage() );
            }
        }
    }
    /**
     * The reference is always cleared in finally, so the next acquireWakeLock creates a fresh
     * lock.
     */
    private void releaseWakeLock() {
        try {
            if( mWakeLock != null && mWakeLock.isHeld() )
            {
                mWakeLock.release();
                Log.d( TAG, "WakeLock released." );
            }
        } catch( Exception e ) {
            Log.e( TAG, "Error releasing WakeLock: " + e.getMessage() );
        } finally {
            mWakeLock = null;
        }
    }
    private AudioFocusRequest mFocusRequest;
    private AudioAttributes mAudioAttributes;
    /**
     * Completes TTS setup once the engine has reported success. The language comes first, trying
     * the device locale and then US English; then the audio attributes, speech rate and progress
     * listener are set. Each part has its own flag, so later calls from speakText repeat only the
     * language step if it failed.
     */
    private void setTTS() {
        if( tts!=null && isTtsInitSuccess ){
            if( !isTtsLanguageSettingSuccess ){
                int result = tts.setLanguage( Locale.getDefault() );
                if( result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED ) {
                    // Language data is missing or the language is not supported, try US English.
                    result = tts.setLanguage( Locale.US );
                    if( result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED ) {
                        // Language data is missing or the language is not supported.
                        isTtsLanguageSettingSuccess = false;
                    } else{
                        isTtsLanguageSettingSuccess = true;
                    }
                }else{
                    isTtsLanguageSettingSuccess = true;
                }
                Log.e(TAG,"TTS Language availability:"+isTtsLanguageSettingSuccess);
            }
            if( !isTtsOthersSettingSuccess ){
                tts.setAudioAttributes( mAudioAttributes );
                // German is spoken at rate 0.8; every other language at the normal 1.0.
                if( Locale.getDefault().getLanguage().equals( Locale.GERMAN.getLanguage() ) ){
                    tts.setSpeechRate( 0.8f );
                } else if( Locale.getDefault().getLanguage().equals( Locale.ENGLISH.getLanguage() ) ){
                    tts.setSpeechRate( 1.0f );
                } else {
                    tts.setSpeechRate( 1.0f );
                }
                tts.setOnUtteranceProgressListener( new TtsProgressListener( this, 2 ) );
                isTtsOthersSettingSuccess = true;
            }
        }
    }
    private void initTTS() {
        Log.e(TAG,"begin tts-----");
        // The engine initializes asynchronously; until onTtsInit sees SUCCESS, speakText skips
        // every text.
        tts = new TextToSpeech( mContext, new TtsInitListener( this, 0 ) );
        Log.e(TAG,"after tts init-----");
    }
    /**
     * Called from the engine's init callback. Any result other than SUCCESS leaves
     * isTtsInitSuccess false, so nothing is spoken unless the engine is created again.
     */
    static void onTtsInit( GPL gpl, int i ) {
        if( i == TextToSpeech.SUCCESS ) {
            gpl.isTtsInitSuccess = true;
            Log.e(TAG,"tts init success-----");
            gpl.setTTS();
        }
    }
    /**
     * Static bridges that let the helper listener and runnable classes reach this service's
     * private members.
     */
    static void onAudioFocusChanged( GPL gpl, int focusChange ) {
        gpl.onAudioFocusChanged( focusChange );
    }
    static void runReleaseAudioFocus( GPL gpl ) {
        gpl.releaseAudioFocus();
    }
    static void dispatchLocationChanged( GPL gpl, Location location ) {
        gpl.onLocationChanged( location );
    }
    static TextToSpeech getTts( GPL gpl ) {
        return gpl.tts;
    }
    static AudioManager getAudioManager( GPL gpl ) {
        return gpl.audioManager;
    }
    static AudioManager.OnAudioFocusChangeListener getAudioFocusChangeListener( GPL gpl ) {
        return gpl.audioFocusChangeListener;
    }
    static void runOnCreateInit( GPL gpl ) {
        gpl.initTTS();
    }
    /**
     * Removes the location request and resets the start counter, then asks the service to end;
     * onDestroy repeats the removal.
     */
    static void runStopLocationUpdates( GPL gpl ) {
        gpl.stopLocationUpdates();
        gpl.stopSelf();
    }
    /** Stops the location service, as the auto-recording receivers do outside an active recording. */
    public static void stopRecording( Context context ) {
        context.stopService( new Intent( context, GPL.class ) );
    }
    /**
     * A duckable loss only lowers the pitch, not the volume. Gain restores pitch 1.0, and both
     * kinds of loss stop the current utterance without resuming it.
     */
    private void onAudioFocusChanged( int focusChange ) {
        if( tts == null ) return;
        switch( focusChange ) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Restore the normal pitch
                tts.setPitch( 1.0f );
                Log.d( TAG, "AudioFocus: GAIN - Restored pitch" );
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // If TTS is speaking, stop it
                tts.stop();
                Log.d( TAG, "AudioFocus: LOSS - Stopped speaking" );
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // If TTS is speaking, stop it
                tts.stop();
                Log.d( TAG, "AudioFocus: LOSS_TRANSIENT - Stopped speaking" );
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lower the pitch of the TTS
                tts.setPitch( 0.4f );
                Log.d( TAG, "AudioFocus: CAN_DUCK - Lowered pitch" );
                break;
        }
    }
    /**
     * Abandons focus with the same request object or listener that speakText used to get it, split
     * on the same API level.
     */
    private void releaseAudioFocus() {
        // Release audio focus
        if( audioManager != null && audioFocusChangeListener != null ) {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                audioManager.abandonAudioFocusRequest( mFocusRequest );
            }else {
                audioManager.abandonAudioFocus( audioFocusChangeListener );
            }
            Log.d( TAG, "音频焦点已释放---" );
        }
    }
    /**
     * Splits milliseconds into hours, minutes and seconds and drops the parts that are zero.
     * Seconds are spoken only in distance mode (iVoiceFrequency above iVMinuteLength) and only
     * when there are no hours. Example: 3,725,000 ms is 3725 s, which is 1 h, 2 min and 5 s;
     * because there is an hour, the result is the hours plus the minutes. An input of 0 gives an
     * empty string.
     */
    private String getHHMMSS( long lDeltaInMS ) {
        long lSeconds = lDeltaInMS / MILLISECONDS_PER_SECOND;
        long lMinutes = lSeconds / 60;
        long iHours = lMinutes / 60;
        lMinutes = lMinutes - iHours * 60;
        lSeconds = lSeconds - lMinutes * 60 - iHours * 3600;
        String strHours = iHours == 0 ? "" : iHours + hourHint;
        String strMinutes = lMinutes == 0 ? "" : lMinutes + minuteHint;
        String strSeconds = lSeconds == 0 ? "" : lSeconds + secondHint;
        // 只有按距离播报时才报秒数；有小时时不报秒数
        if( iVoiceFrequency <= iVMinuteLength ) strSeconds = "";
        return strHours + ( strHours.isEmpty() ? strMinutes + strSeconds : strMinutes );
    }
    /**
     * Key into markerAwayStates; two markers at the same coordinates share one entry.
     */
    private String getKeyString( MarkerBean bean ) {
        return df10.format(bean.getLatitude()) + "," + df10.format(bean.getLongitude());
    }

    /**
     * Matched by the language tag prefix, so every zh variant counts; it selects the Chinese
     * formatting of pace.
     */
    private static boolean isChinese()
    {
        return Locale.getDefault().toLanguageTag().startsWith("zh");
    }

    private Context mContext;
    /**
     * A channel is needed only from API 26 on; creating a channel that already exists again does
     * not fail.
     */
    private void initNotificationChannel()
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            // 创建通知渠道
            NotificationChannel notificationChannel = ApiCompat.createRouteChannel(
                    getString( R.string.notification_channel_info ) );
            notificationChannel.setShowBadge( false );
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }//nsdk>=26
    }//initNotificationChannel
    private static final String CHANNEL_ID = "com.obvarex.android.mytracks.channelid";
    private int iAlertMarkerDistance;
    /**
     * Warns when a selected marker goes from farther than iAlertMarkerDistance to within it
     * between two fixes. On the first fix a marker's previous state is null, so a marker that is
     * already near at the start never triggers. At most one marker is spoken per fix, but every
     * marker's state is still updated. Example with 500 m: 620 m and then 480 m speaks once, and
     * another warning needs the marker to go beyond 500 m first.
     */
    private void getMarkersDistanceToAlert( Location location )
    {
        ArrayList<MarkerBean> markers = MyApplication.selectedMarkers;
        if( markers==null || markers.isEmpty()) return;
        if( MyApplication.markerAwayStates == null ){
            MyApplication.markerAwayStates = new HashMap<>();
        }
        boolean isMarkerAlerted = false; // 一次只允许Alert一个点
        for( MarkerBean bean : markers )
        {
            float fDistance = TrackUtils.calculateDistance( location.getLatitude(), location.getLongitude(), bean.getLatitude(), bean.getLongitude() );
            String strKey = getKeyString( bean );
            Boolean isAwayBefore = (Boolean) MyApplication.markerAwayStates.get( strKey );
            boolean isAway = fDistance > iAlertMarkerDistance;
            MyApplication.markerAwayStates.put( strKey, isAway );
            // 当前点接近；之前是远离的；之前是存在的
            if( !isMarkerAlerted && isAwayBefore!=null && isAwayBefore && !isAway ) {
                speakText( getDistanceAlertString( bean.getTitle(), fDistance ) );
                Log.d( TAG, "Marker alert:" + bean.getTitle() + ", distance:" + fDistance );
                isMarkerAlerted = true;
            }
        }//for each marker
    }

    private void logFirebaseAnalyticsOfStringFormatException(String voice )
    {
        Bundle params = new Bundle();
        params.putString( "voice", voice );
        params.putString( "country", country );
        mFirebaseAnalytics.logEvent( "Exception_Format_GPL", params );
    }
    /**
     * Converts the distance in meters for the spoken text: unit 2 to feet (× 3.28084), unit 3 to
     * nautical miles (÷ 1000 × 0.5399568), then rounds to a whole number. For example, 480 m is
     * spoken as 1575 ft, or as 0 in unit 3.
     */
    private String getDistanceAlertString(String markerTitle, float distance )
    {
        if( markerTitle==null ) markerTitle = "";
        String unit = mContext.getString( R.string.distance_unit_meter_abbr );
        if( strDistanceUnitValue.equals("2") )
        {
            distance = distance * 3.28084f;
            unit = mContext.getString( R.string.distance_unit_feet_abbr );
        } else if( strDistanceUnitValue.equals( "3" )) {
            distance = distance / 1000.0f * 0.5399568f;
            unit = mContext.getString( R.string.distance_unit_marine_mile_abbr );
        }
        return mContext.getString( R.string.gpl_marker_alert, markerTitle, String.valueOf( Math.round( distance ) ), unit );
    }
    /**
     * Records when, and at what route distance, the last announcement happened; the time and
     * distance checks in onLocationChanged measure from these values.
     */
    private void setLastVoicePreference( long mCurrentLocationTime, float fRouteDistance )
    {
        TrackUtils.setPrefLong( mContext, "pref_last_voice_time", mCurrentLocationTime );
        TrackUtils.setPrefFloat( fRouteDistance, mContext, "pref_last_voice_distance" );
    }
    /**
     * Builds the spoken progress text from a five-character slice of the formatted current time, a
     * speed or pace, the route distance and the elapsed time. With pref_current_speed_in_voice on
     * (the default) it uses the current speed. Otherwise it uses the average, 3600 × meters ÷
     * milliseconds in km/h; for example, 5000 m in 1,800,000 ms gives 10. A translation whose
     * format does not fit the arguments yields an empty string, which speakText ignores.
     */
    private String getVoiceText( float fCurrentSpeed, float fRouteDistance, long lDeltaInMS )
    {
        String sTime = TrackUtils.formatTimestamp( 19, System.currentTimeMillis() ).substring(11,16);
        if( PreferenceManager.getDefaultSharedPreferences( this ).getBoolean( "pref_current_speed_in_voice", true ))
        {
            try
            {
                String str = getString(isPace?R.string.gpl_voice_pace:R.string.gpl_voice_speed);
                String pace = TrackUtils.formatPaceWithUnit( fCurrentSpeed, strDistanceUnitValue, isPace, isChinese() );
                String dist = TrackUtils.formatDistance( fRouteDistance, mContext, strDistanceUnitValue );
                return String.format(str, sTime, pace, dist, getHHMMSS( lDeltaInMS ));
            }
            catch( IllegalFormatException fe )
            {
                Log.d( TAG, "voice:" + getString( R.string.gpl_voice_speed ), fe );
                logFirebaseAnalyticsOfStringFormatException( getString( R.string.gpl_voice_speed ));
                return "";
            }
        }
        try
        {
            String str = getString(isPace?R.string.gpl_voice_pace_avg:R.string.gpl_voice_speed_avg);
            float fAverageSpeed = lDeltaInMS==0? 0:(3600f*fRouteDistance/lDeltaInMS);
            String pace = TrackUtils.formatPaceWithUnit( fAverageSpeed, strDistanceUnitValue, isPace, isChinese() );
            String dist = TrackUtils.formatDistance( fRouteDistance, mContext, strDistanceUnitValue );
            return String.format(str, sTime, pace, dist, getHHMMSS(lDeltaInMS));
        }
        catch( IllegalFormatException fe )
        {
            Log.d( TAG, "voice:" + getString( R.string.gpl_voice_speed_avg ), fe );
            logFirebaseAnalyticsOfStringFormatException( getString( R.string.gpl_voice_speed_avg ));
            return "";
        }
    }
    /**
     * Volatile so that a value set in a TTS callback is seen by the methods that check it.
     */
    private volatile boolean isTtsInitSuccess = false;
    private volatile boolean isTtsLanguageSettingSuccess = false;
    private volatile boolean isTtsOthersSettingSuccess = false;
    /**
     * Speaks only when the engine is initialized and a language is set, retrying the language
     * setup on each call. It then requests transient, duckable audio focus and, only if focus is
     * granted, speaks with QUEUE_FLUSH on the notification stream at full volume. Focus is not
     * released in this method.
     */
    private void speakText( String strText )
    {
        if( tts==null || strText == null || strText.isEmpty() ) return;
        if( !isTtsInitSuccess ){
            Log.e( TAG, "TTS引擎还没初始化好，跳过本次播放---" );
            return;
        }
        if( !isTtsLanguageSettingSuccess ){
            setTTS();
        }
        if( !isTtsLanguageSettingSuccess ){
            Log.e( TAG, "TTS语言包还没设置好，跳过本次播放---" );
            return;
        }
        int audioFocusRequestResult;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            audioFocusRequestResult = audioManager.requestAudioFocus( mFocusRequest );
        }else {
            audioFocusRequestResult = audioManager.requestAudioFocus( audioFocusChangeListener,
                    AudioManager.STREAM_NOTIFICATION,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK );
        }
        synchronized (mFocusLock) {
            if( audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ){
                logFirebaseAnalytics( "audioFocus_request_granted" );
                Bundle bundle = new Bundle();
                bundle.putInt( TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_NOTIFICATION );
                bundle.putFloat( TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0F );
                tts.speak( strText, TextToSpeech.QUEUE_FLUSH, bundle, "LocationAudioId" ); // QUEUE_FLUSH会打断上次播放
            }else {
                Log.d( TAG, "NO audioFocus_request." );
                logFirebaseAnalytics( "audioFocus_request_none" );
            }
        }
    }// speak( String strText )
    /**
     * Two-slot arrays; both slots receive every fix, and only slot 0 is read for distance.
     */
    private double[] thisLat, thisLng;
    private long lRouteBeginTime, lPauseFromTime;
    /**
     * The interval in milliseconds and the number of uploads already made are cached and reloaded
     * whenever the live session's begin time changes; -1 means not loaded yet.
     */
    private int iLiveBroadcastInterval;
    private long lLiveBeginTime;
    private int iLiveTimes;
    private long lLiveCachedBeginTime;
    private String hourHint, minuteHint, secondHint;
    private GeometryFactory geometryFactory;
    private int alarmVoiceId;
    /**
     * Handles one fix in this order: copy, sanity check, one-day clock correction, save as the
     * current position, live upload, route bookkeeping, publish. The bookkeeping depends on
     * preferences read on every fix. With no route, the totals are cleared and this fix becomes
     * the last point. During a pause, lastLat is set to 90. Otherwise the step from the last point
     * is added, the fix is saved, and the voice, corridor alarm and marker warnings run.
     */
    private void onLocationChanged( final Location location ) {
        // Works on a copy, so the time correction below does not change the object the location
        // client handed over.
        Location newLocation = new android.location.Location(location);
        long newLocationTime = newLocation.getTime();
        String strNewLocationTime = TrackUtils.formatTimestamp( 19, newLocationTime );
        thisLat[0] = thisLat[1] = newLocation.getLatitude();
        thisLng[0] = thisLng[1] = newLocation.getLongitude();
        float fac = newLocation.getAccuracy();
        // For example, 5 m/s × 3.6 gives 18 km/h.
        float fCurrentSpeed = newLocation.getSpeed() * 3.6F; // 千米/小时
        if( ! isCorrectPosition( newLocationTime, fCurrentSpeed, fac )) {
            TrackUtils.logDebugConcat( "GPL:error location time:", strNewLocationTime, TAG );
            return;
        }
        // 位置时间比系统时间正好多一天时，减去一天。
        if( Math.abs(newLocationTime - System.currentTimeMillis() - 24*60*60*1000) < 120*1000 ) {//与系统现在时间小于120秒，并且就是多一天。
            // Example: a fix stamped 24 h 30 s ahead of the clock is inside the 120 s window and
            // is moved back one day; a fix stamped 23 h ahead is left alone.
            newLocationTime -= 24 * 60 * 60 * 1000;
            newLocation.setTime( newLocationTime );
        }// >>>> 时间修正
        // lao now holds this fix too, and both copies are handed to saveCurrentPositions and later
        // to savePosition.
        lao.set(newLocation);
        TrackUtils.saveCurrentPositions( mContext, newLocation, lao);
        lLiveBeginTime = TrackUtils.getPrefLong( mContext, "pref_live_broadcast_begin_time", 0L );
        // Live sharing is on only while the stored begin time is above 10000; 0 means off.
        if( lLiveBeginTime > 10000L )
        {
            if( lLiveBeginTime != lLiveCachedBeginTime ) {
                lLiveCachedBeginTime = lLiveBeginTime;
                iLiveBroadcastInterval = -1;
                iLiveTimes = -1;
            }
            if( iLiveBroadcastInterval == -1 )
            {
                iLiveBroadcastInterval = TrackUtils.getPrefInt( mContext, "pref_live_broadcast_interval", 60 ) * 1000;
            }
            if( iLiveTimes == -1 ) {
                iLiveTimes = TrackUtils.getPrefInt( mContext, "pref_live_broadcast_number", 0 );
            }
            // Uploads when the number of elapsed intervals reaches the count already sent, then
            // stores the incremented count. Example: with a 60 s interval, 185 s after the start
            // gives 3; with 3 already sent, a fourth upload goes out and the count becomes 4. A
            // count that is several intervals behind catches up one upload per fix.
            long lShouldTimes = (System.currentTimeMillis() - lLiveBeginTime) / iLiveBroadcastInterval;
            if( lShouldTimes >= iLiveTimes )
            {
                TrackUtils.setPrefInt( mContext, "pref_live_broadcast_number", ++iLiveTimes );
                Log.d( TAG, "Live broadcast: upload location---" );
                networkService.uploadLivePosition( strAid, lLiveBeginTime,
                        new LocationBean( newLocation.getLatitude(), newLocation.getLongitude(), newLocation.getAltitude(),
                                newLocation.getSpeed(), newLocation.getBearing(), newLocation.getAccuracy(), newLocation.getTime() ) );
            }
        }
        lRouteBeginTime = TrackUtils.getPrefLong( mContext, "ROUTE_BEGIN_TIME", 0L );
        lPauseFromTime = TrackUtils.getPrefLong( mContext, "PAUSE_FROM_TIME", 0L );
        // No route is running: the totals are reset in memory only, and this fix becomes the
        // starting point.
        if( lRouteBeginTime == 0 ) {
            fRouteDistance = 0.0F;
            fMaxSpeed = 0.0F;
            lastLat = thisLat[0];
            lastLng = thisLng[0];
        } else if( lPauseFromTime > 0) { // 暂停状态
            // A latitude of 90 means there is no previous point. The check below uses 89.99999, so
            // the first fix after resuming starts a new segment without adding the gap.
            lastLat = 90.0;
        } else {
            if( lastLat<89.99999 ) { //当前之前没在暂停状态，并且不是第一次
                // The straight-line step from the previous fix is added to the total and written
                // to ROUTE_DISTANCE, which onStartCommand reads back.
                float fDeltaDistance = TrackUtils.calculateDistance( lastLat, lastLng, thisLat[0], thisLng[0] );
                fRouteDistance += fDeltaDistance;
                TrackUtils.setPrefFloat( fRouteDistance, mContext, "ROUTE_DISTANCE" );
                // The top speed is kept in km/h, like fCurrentSpeed.
                if( fCurrentSpeed > fMaxSpeed ) {
                    fMaxSpeed = fCurrentSpeed;
                    TrackUtils.setPrefFloat( fMaxSpeed, mContext, "MAX_SPEED" );
                }

                // Fixes are stored only while the database is open; otherwise the point is not
                // saved and the problem goes to analytics and the log.
                if( myDB!=null && myDB.isDatabaseOpen() )
                {
                    myDB.savePosition( newLocation, lao);
                } else {
                    logFirebaseAnalytics("Error_NoDB_GPL");
                    Log.e(TAG,"--DB not open while saving----");
                }

                // Voice, the corridor alarm and marker warnings all depend on pref_voice_allowed.
                // The settings are read again on every fix, so a change takes effect on the next
                // fix.
                if( TrackUtils.getPrefBoolean( mContext, "pref_voice_allowed", false ) ) {
                    getVoiceFrequencyAndAlertMarkerDistance();
                    if( isVoiceFrequencyAllowed ) {
                        String strCurrentVoiceText = null;
                        // Time mode measures in fix time since pref_last_voice_time; for example,
                        // a 5-minute entry needs 300,000 ms.
                        if( iVTimeInMilliseconds > 0 ) {
                            if( newLocationTime - TrackUtils.getPrefLong( mContext, "pref_last_voice_time", 0L ) >= iVTimeInMilliseconds ) {
                                    strCurrentVoiceText = getVoiceText( fCurrentSpeed, fRouteDistance, newLocationTime - lRouteBeginTime );
                                    TrackUtils.logDebugConcat( "Now speak(time):", strCurrentVoiceText, TAG );
                                    speakText( strCurrentVoiceText );
                                    setLastVoicePreference( newLocationTime, fRouteDistance );
                            }
                        } else if( iVDistanceInMeter > 0 ) { // 大于零才需要按Voice频率播报
                            float fLastDPlay = TrackUtils.getPrefFloat( mContext, "pref_last_voice_distance" );
                            // Distance mode example: with 1000 and the last announcement at 2400
                            // m, the next one comes once the total reaches 3400 m.
                            if( fRouteDistance - fLastDPlay >= iVDistanceInMeter ) { // 没到距离间隔，也不进行播放
                                    strCurrentVoiceText = getVoiceText( fCurrentSpeed, fRouteDistance, newLocationTime - lRouteBeginTime );
                                    TrackUtils.logDebugConcat( "Now speak:", strCurrentVoiceText, TAG );
                                    speakText( strCurrentVoiceText );
                                    setLastVoicePreference( newLocationTime, fRouteDistance );
                            }
                        }
                    }
                    // Alarm: out of planning route, play some voice
                    if( MyApplication.alarmDistance > 0 && MyApplication.alarmCorridor!=null )
                    {
                        // The factory and the alarm sound are created on the first fix that needs
                        // the corridor check.
                        if( geometryFactory ==null ){
                            geometryFactory = new GeometryFactory( );
                            loadSoundPool();
                        }
                        Point currentPoint = geometryFactory.createPoint( new Coordinate(
                                newLocation.getLongitude(), newLocation.getLatitude()) ); // (x, y) as the corridor is built
                        // Every fix outside the corridor plays the alarm again, so it repeats at
                        // the location interval until the position is back inside.
                        if( !MyApplication.alarmCorridor.contains( currentPoint )){
                            Log.e(TAG,"Alarm for this location---");
                            mSoundPool.play( alarmVoiceId, 1, 1, 1, 0, 1 );
                        }
                    }
                    if( iAlertMarkerDistance > 0 ) { // 预先警告接近标记
                        getMarkersDistanceToAlert(newLocation);
                    }
                } // 语音播报被允许
            }
            // This fix becomes the previous point for the next step.
            lastLat = thisLat[0];
            lastLng = thisLng[0];
        }

        // 发布最新位置数据
        SessionViewModel.currentLocation.postValue( new Location(newLocation) );
    }//onLocationChanged
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Chooses the text from the same preferences that onLocationChanged reads: a route running and
     * not paused (with or without live sharing), live sharing only, or stopped. Tapping the
     * notification brings MainActivity5 to the top of its task. It is built only in onCreate, so
     * the text reflects the state at that moment.
     */
    private Notification getNotification()
    {
        lRouteBeginTime = TrackUtils.getPrefLong( mContext, "ROUTE_BEGIN_TIME", 0L);
        lPauseFromTime = TrackUtils.getPrefLong( mContext, "PAUSE_FROM_TIME", 0L);
        lLiveBeginTime = TrackUtils.getPrefLong( mContext, "pref_live_broadcast_begin_time", 0L);
        int resId;
        if( lRouteBeginTime > 0 && lPauseFromTime == 0 )
        {
            if( lLiveBeginTime > 10000L ) {
                resId = R.string.notification_text_route_on_live;
            } else {
                resId = R.string.notification_text_route_on;
            }
        } else if( lLiveBeginTime > 10000L ) {
            resId = R.string.notification_text_live_on_only;
        } else {
            resId = R.string.notification_text_route_stop;
        }
        Intent intent = new Intent(mContext, MainActivity5.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        // android12 要求PendingIntent指定FLAG_IMMUTABLE或FLAG_MUTABLE。
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi =
                PendingIntent.getActivity(mContext, 0, intent, flag );
        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder( mContext, CHANNEL_ID );
        notificationBuilder.setContentTitle( getString(R.string.app_name) ); // Title of notification
        notificationBuilder.setContentText( getString( resId ) );
        notificationBuilder.setContentIntent( pi );
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setSmallIcon( R.mipmap.ic_launcher );
        String text = getString( resId );
        notificationBuilder.setTicker( text );
        notificationBuilder.setAutoCancel( true );
        notificationBuilder.setOngoing( true );
        return notificationBuilder.build();
    }
    private boolean mIsForeground = false;
    /**
     * Returns true at once when already in the foreground. From Android 10 on, the location
     * service type is declared. A failure is logged and returns false, so onStartCommand can try
     * again.
     */
    private boolean startMyForeground()
    {
        if( mIsForeground ) return true;
        
        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
            {
                ServiceCompat.startForeground(this, 111, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            }else {
                startForeground(111, notification);
            }
            Log.d( TAG, "前台服务启动成功" );
            return true;
        } catch( Exception e ) {
            Log.e( TAG, "前台服务启动失败: " + e.getMessage() );
            return false;
        }
    }
    /**
     * The initial 90/180 means there is no previous point yet.
     */
    private double lastLat = 90.0, lastLng = 180.0; // 刚才位置坐标
    /**
     * Counts startLocationUpdates calls since the last stop; 0 means no request is active, so the
     * next call makes a fresh one.
     */
    private int iNumberOfStartLocationUpdates;
    private float fRouteDistance, fMaxSpeed; // 路线的总距离和最快时速
    private LocationCallback mLocationCallback;
    /**
     * Requests updates again only after the removal has completed, so the old removal cannot
     * cancel the new request.
     */
    private void runStartLocationUpdates(Task<Void> task) {
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch( SecurityException unlikely ) {
            Log.e(TAG, "Update intervals security error", unlikely);
        }
    }
    /**
     * The first call requests high-accuracy updates every interval seconds. A later call with a
     * different interval builds a new request, removes the old one and requests again once the
     * removal completes. A later call with the same interval only increments the counter. Example:
     * 3 and then 10 replaces a 3000 ms request with a 10000 ms one.
     */
    private void startLocationUpdates( int interval ) {
        try {
            if (iNumberOfStartLocationUpdates == 0) {
                iCurrentLocationInterval = interval;
                LocationRequest.Builder requestBuilder = new LocationRequest.Builder(iCurrentLocationInterval * MILLISECONDS_PER_SECOND);
                requestBuilder.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
                mLocationRequest = requestBuilder.build();
                try {
                    // Looper.myLooper() is the calling thread's looper, the main thread when
                    // called from onStartCommand, so fixes are delivered there.
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    Log.e(TAG, "location started...");
                } catch( SecurityException unlikely ) {
                    Log.e(TAG, "location cannot be started.");
                }
            } else if (interval != iCurrentLocationInterval) {
                // 如果参数interval和上次不同，先把以前的终止，然后重启
                iCurrentLocationInterval = interval;
                LocationRequest.Builder requestBuilder = new LocationRequest.Builder(iCurrentLocationInterval * MILLISECONDS_PER_SECOND);
                requestBuilder.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
                mLocationRequest = requestBuilder.build();
                Task<Void> removeTask = mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                OnCompleteListener<Void> restartListener = task -> runStartLocationUpdates( task );
                removeTask.addOnCompleteListener( TaskExecutors.MAIN_THREAD, restartListener );
            }
            iNumberOfStartLocationUpdates++;

        } catch (Exception ex) {
            Log.e(TAG, "startLocationUpdates failed", ex);
        }
    }//startLocationUpdates

    /**
     * Resetting the counter makes the next startLocationUpdates build a fresh request.
     */
    private void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback );
        iNumberOfStartLocationUpdates = 0;
    }

    public GPL() {
    }
    private void logFirebaseAnalytics( String event ) {
        Bundle params = new Bundle();
        params.putString( "aid", TrackUtils.getDeviceIdHex(mContext) );
        params.putLong( "time", System.currentTimeMillis() );
        mFirebaseAnalytics.logEvent( event, params );
    }
    private void initLocationService() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient( mContext );
        mLocationCallback = new LocationCallbackAdapter( this, 0 );
    }

    /**
     * Rejects fixes faster than 2000 km/h or stamped more than 24 h away from the device clock, in
     * either direction.
     */
    private boolean isCorrectPosition(long currentLocationTime, float fCurrentSpeed, float fac ) {
        long currentTime = System.currentTimeMillis();
        if( fCurrentSpeed > MaxSpeedAllowed ) return false;
        // 位置时间与系统时间相差超过一天的坐标不记录
        if( Math.abs( currentLocationTime - currentTime ) > 24 * 60*60* 1000 ) {
            return false;
        }
        return true;
    }

    /**
     * Loads the alarm sample into a pool with one stream and the alarm stream type; the load
     * finishes asynchronously and onSoundPoolLoaded reports its status.
     */
    private void loadSoundPool(){
        SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
        soundPoolBuilder.setMaxStreams(1);
        AudioAttributes.Builder asBuilder = new AudioAttributes.Builder();
        asBuilder.setLegacyStreamType(AudioManager.STREAM_ALARM );
        soundPoolBuilder.setAudioAttributes(asBuilder.build());
        mSoundPool = soundPoolBuilder.build();
        alarmVoiceId = mSoundPool.load( mContext, R.raw.alarm, 1 );
        mSoundPool.setOnLoadCompleteListener( new SoundLoadListener( 0 ) );
    }
    private void onTextToSpeechInit(String text, int i)
    {
        if( i == TextToSpeech.SUCCESS ) {
            int iResult = tts.setLanguage( Locale.getDefault() );
            if( iResult == TextToSpeech.LANG_MISSING_DATA
                    || iResult == TextToSpeech.LANG_NOT_SUPPORTED ) {
                Log.e( TAG, "Language is not available." );
            } else {
                speakText( text );
            }
        } else {
            Log.e( TAG, "TTS error." );
        }
    }
    /**
     * Creates a new engine for each text and speaks from its init callback; its progress listener
     * releases audio focus when the utterance ends or fails.
     */
    @Deprecated
    private void textToSpeech( String text ) {
        if( text.isEmpty() ) return ;
        tts = new TextToSpeech( mContext,
                new TextToSpeech.OnInitListener(){
                    @Override
                    public void onInit(int i) {
                        onTextToSpeechInit( text, i );
                    }
                } );
        tts.setOnUtteranceProgressListener( new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                // Called when TTS begins speaking
                Log.d( TAG, "TTSlistener:Audio onStart" );
            }
            @Override
            public void onDone(String s) {
                // Called when TTS finishes speaking
                Log.d( TAG, "TTSlistener:Audio onStop" );
                releaseAudioFocus();
            }
            @Override
            public void onError(String s) {
                // Called when an error occurs during synthesis
                Log.d( TAG, "TTSlistener:Audio onError" );
                releaseAudioFocus();
            }
        });
    }// textToSpeech( String strText )
    private final String country = Locale.getDefault().getCountry();
    private TrackDatabase myDB;

    /**
     * The service is used only as a started service; binding throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * The order matters. The notification is built before the foreground start that shows it. The
     * position arrays, lao, arrayVMinute, networkService and myDB exist before onStartCommand can
     * start updates. If the database fails to open, the failure is logged and stopSelf is called,
     * but the rest of the setup still runs.
     */
    @Override
    public void onCreate() {
        Log.d( TAG, "GPL:OnCreate()---" );
        mContext = getApplicationContext();
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        initNotificationChannel();
        notification = getNotification(); // 提前得到notification，以备后面启动前台服务使用
        mIsForeground = startMyForeground();
        initLocationService();
        hourHint = " "+getString(R.string.time_unit_hour)+" ";
        minuteHint = " "+getString( R.string.time_unit_minute )+" ";
        secondHint = " "+getString(R.string.time_unit_second) +" ";
        // Restores a running route's totals when the service is created again.
        fRouteDistance = TrackUtils.getPrefFloat(mContext, "ROUTE_DISTANCE");
        fMaxSpeed = TrackUtils.getPrefFloat(mContext, "MAX_SPEED");
        thisLat = new double[2];
        thisLat[1] = thisLat[0] = 90;
        thisLng = new double[2];
        thisLng[1] = thisLng[0] = 180.0;
        lao = new android.location.Location( "GPLService" );
        arrayVMinute = getResources().getIntArray( R.array.voice_frequency_minutes_values );
        iVMinuteLength = arrayVMinute.length;
        networkService = new ServerClient( mContext );
        strAid = TrackUtils.getDeviceIdHex( mContext );
        iLiveBroadcastInterval = -1;
        iLiveTimes = -1;
        myDB = new TrackDatabase( mContext );
        try {
            myDB.openDatabase();
        }catch( SQLException e )
        {
            logFirebaseAnalytics("GPL_Exception_OpenDB");
            stopSelf();
        }
        audioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
        audioManager.setSpeakerphoneOn(true);
        audioFocusChangeListener = new AudioFocusHandler( this, 0 );
        mAudioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build(); // 这个是用来初始化TTS音频对象的
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // Focus is transient and lets other audio duck; it uses the same change listener as
            // the older API path.
            mFocusRequest = new AudioFocusRequest.Builder( AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK )
                            .setAudioAttributes(mAudioAttributes)
                            .setOnAudioFocusChangeListener(audioFocusChangeListener ).build();
        }
        new Handler( Looper.getMainLooper() ).post( new GplTaskRunnable( this, 0 ) ); // initTTS()
        // Keeps the CPU running while the screen is off so fixes keep being processed; onDestroy
        // releases it.
        acquireWakeLock();
    }
    /**
     * Location updates are removed first, so no further fix reaches the TTS engine after it is
     * shut down.
     */
    @Override
    public void onDestroy() {
        stopLocationUpdates();
        ServiceCompat.stopForeground( this, ServiceCompat.STOP_FOREGROUND_REMOVE );
        releaseWakeLock();
        if( tts != null ) {
            tts.stop();
            tts.shutdown();
            tts=null;
        }
        if( mSoundPool != null ) mSoundPool.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d( TAG, "location: onStartCommand---" );
        // A foreground start that failed in onCreate is retried on every start command.
        if( !mIsForeground )
        {
            Log.d( TAG, "onStartCommand: 未处于前台，尝试二次启动..." );
            mIsForeground = startMyForeground();
        }

        // The units are read first, because both the distance list and the marker distance depend
        // on them.
        setDistanceUnitAndSpeedUnit();
        setVoiceFrequencyMeterArray( strDistanceUnitValue );
        getVoiceFrequencyAndAlertMarkerDistance();
        // the route's distance and top speed as the map left them (zero for a new route)
        fRouteDistance = TrackUtils.getPrefFloat( mContext, "ROUTE_DISTANCE" );
        fMaxSpeed = TrackUtils.getPrefFloat( mContext, "MAX_SPEED" );
        int interval = 3;
        // A sticky restart delivers a null intent, and then the default of 3 seconds applies.
        if( intent != null ) interval = intent.getIntExtra( "com.obvarex.android.mytracks.intentExtraName_locationInterval", 3 );
        // -1 stops the service without touching the route's preferences.
        if( interval == -1 ){
            stopSelf();
            return START_NOT_STICKY;
        }
        if( interval == -101 ) { // auto-recording window begins: a route begins unless one is running
            // A route starts only when none is running; a running route keeps its totals.
            if( TrackUtils.getPrefLong( mContext, "ROUTE_BEGIN_TIME", 0L ) == 0L ) {
                fRouteDistance = fMaxSpeed = 0.0F;
                TrackUtils.setPrefFloat( 0.0F, mContext, "ROUTE_DISTANCE" );
                TrackUtils.setPrefFloat( 0.0F, mContext, "MAX_SPEED" );
                TrackUtils.setPrefLong( mContext, "PAUSE_FROM_TIME", 0L );
                long now = System.currentTimeMillis();
                TrackUtils.setPrefLong( mContext, "ROUTE_BEGIN_TIME", now );
                TrackUtils.setPrefLong( mContext, "pref_last_voice_time", now );
                // the route's row, as the map's start control makes it, so that stopping it saves it
                ContentValues route = new ContentValues();
                route.put( "routeName", getString( R.string.defaultname ) + " " + TrackUtils.formatTimestamp( 16, now ) );
                route.put( "beginTime", now );
                // The inserted row id is stored as ROUTE_ID.
                TrackUtils.setPrefLong( mContext, "ROUTE_ID", TrackDatabase.database.insert( "tRoute", null, route ) );
            }
            // Background recording uses its own interval setting; missing or unparsable values
            // give 3 seconds.
            interval = TrackUtils.parseIntOrDefault( 3, TrackUtils.getSettingString( mContext, "pref_location_interval_background", "3" ) );
        } else if( interval == -102 ) { // auto-recording window ends: the route is paused and the service stops
            // A route that is already paused keeps its original pause time.
            if( TrackUtils.getPrefLong( mContext, "PAUSE_FROM_TIME", 0L ) == 0L ) TrackUtils.setPrefLong( mContext, "PAUSE_FROM_TIME", System.currentTimeMillis() );
            new Handler( Looper.getMainLooper() ).post( new GplTaskRunnable( this, 1 ) );
            return START_NOT_STICKY;
        }
        // Zero and any other negative value start no updates but still return START_STICKY.
        if( interval >= 1 ) startLocationUpdates(interval);
        return START_STICKY;
    }

    /**
     * Both the pace flag and the distance unit depend on the route type, which defaults to 10.
     */
    private void setDistanceUnitAndSpeedUnit() {
        int routeType = TrackUtils.getPrefInt( mContext, "pref_route_type", 10 );
        isPace = TrackUtils.isPaceEnabled( mContext, routeType );
        strDistanceUnitValue = TrackUtils.getDistanceUnit( mContext, routeType );
    }
}
