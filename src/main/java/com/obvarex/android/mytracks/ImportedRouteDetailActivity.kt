/*
 * Shows one imported route on a map: it loads the route bean chosen elsewhere, fills the summary
 * views, draws the stored points as a polyline with endpoint and user markers, and offers replay,
 * export, delete, edit, route following, printing and moving into the main track tables. Timed
 * work runs through the main-thread handler: replay reposts message 133 to itself, and a recorded
 * replay chains 134 then 135 to stop recording and publish the video. onMapReady draws only when
 * onCreate reached route setup, which laRouteTime signals. Export runs in two steps, with
 * strExportType remembered between the list screen's result and the file picker's.
 */
package com.obvarex.android.mytracks

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.auth.api.identity.Identity
import androidx.appcompat.view.menu.MenuBuilder
import android.content.DialogInterface
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.obvarex.android.mytracks.bean.MarkerBean
import com.obvarex.android.mytracks.bean.MyRouteBean
import com.obvarex.android.mytracks.main.BackgroundTaskRunner
import com.obvarex.android.mytracks.main.EditSharedRouteDialog
import com.obvarex.android.mytracks.main.RouteEditListener
import com.obvarex.android.mytracks.video.AnimationSettingFragment
import com.obvarex.android.mytracks.video.AnimationSettingListener
import com.obvarex.android.mytracks.video.ScreenRecordService
import drive.DriveExporter
import export.ExportHelper
import files.FileUtils
import infowindow.RouteActionListener
import app.geometry.XmlUtils
import progress.ActivityProgressListener
import androidx.print.PrintHelper
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Implements the click, map-ready, route-edit, route-following and animation-setting callbacks
 * itself, so dialogs and views report straight back to the methods below.
 */
class ImportedRouteDetailActivity : MyAppCompatActivity(), View.OnClickListener, OnMapReadyCallback, RouteEditListener,
    RouteFollowingListener, AnimationSettingListener {
    /**
     * Both set to this in onCreate; the !! uses elsewhere assume onCreate has already run.
     */
    private var mContext: Context? = null
    private var mActivity: Activity? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var mAdView: AdView? = null
    /**
     * Created in onCreate as a MyHandler on the main looper, so every delayed step posted here
     * runs on the UI thread: replay frames, video stop, gallery publishing, printing and
     * finishing.
     */
    lateinit var mHandler: Handler

    /**
     * Cleared in onDestroy, after which MyHandler drops any message still queued because get()
     * returns null.
     */
    private lateinit var activityReference: WeakReference<ImportedRouteDetailActivity>
    /**
     * Single background thread shared by the phone and Drive exporters; it is shut down in
     * onDestroy.
     */
    private lateinit var ioExecutor: ExecutorService
    private var progressListener: StatusCallback? = null
    private var intentSubscribe: Intent? = null
    /**
     * True when speeds are shown as pace; set per route type in setDistanceUnitAndSpeedUnit and
     * copied into the overlay's metric flag.
     */
    private var isPace = false
    /**
     * Width from preferences; it becomes 18 when the preference is missing, unparsable or zero.
     */
    private var iDefaultLineWidth = 0
    /**
     * Per-route width; 0 means iDefaultLineWidth is used wherever a polyline is drawn.
     */
    private var iRouteLineWidth = 0

    private var fDistance = 0f
    private var fMaxSpeed = 0f
    private var fAvgSpeed = 0f
    /**
     * Multiplier from kilometres to the chosen unit: 0.621371 for unit "2", 0.5399568 for unit
     * "3", and 1 otherwise.
     */
    private var fDistanceUnitRatio = 0f
    private var strDistanceUnit: String = ""
    private var strSpeedUnit = ""
    /**
     * Points and their count are loaded by drawRouteLine; drawMarkers and route following read
     * them, so they stay empty until the map has drawn the route.
     */
    private var listLatLng: ArrayList<LatLng>? = null
    private var numberOfLocations = 0
    private val ZOOM_LEVEL_LARGE_SCOPE = 5
    /**
     * Click counter for the location button: odd counts zoom out to ZOOM_LEVEL_LARGE_SCOPE, even
     * counts return to fZoomLevelOfRouteFullScreen, which message 81 refreshes after each full
     * draw.
     */
    private var iClickZoomCount = 0
    private var fZoomLevelOfRouteFullScreen = 15f
    private var visibleOfAllRouteInfo = true
    /**
     * Registered during construction, which the androidx result API allows because it happens
     * before the activity is started; the Drive exporter launches it to request account access.
     */
    var authorizationLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            handleAuthorizationResult(result)
        }
    /**
     * Created by initMyRoute, either from onMapReady or on the first replay; clearMarkers and
     * drawDynamically dereference it with !!, so replay creates it first.
     */
    private var importedRouteOnMap: MapOverlayManager? = null
    private var isProgressShown = false
    /**
     * Set by doPlay and cleared by the replay button, replayEnd or the completion branch;
     * drawOneLocation polls it at each step to stop early, and several menu items are ignored
     * while it is true.
     */
    private var isAnimationReplaying = false
    /**
     * True only while the recording service was started for the current replay, so ending the
     * replay knows to queue message 134.
     */
    private var isVideoStarted = false
    private val arrowUpBitmapDescriptor: BitmapDescriptor =
        BitmapDescriptorFactory.fromResource(R.drawable.ic_arrow_upward_blue)
    /**
     * Markers added by drawMarkers; null after clearMarkers.
     */
    private var alMarkers: ArrayList<Marker>? = null
    private var mMap: GoogleMap? = null
    private var mapWidth = 0
    private var mapHeight = 0
    /**
     * Points of the replay in progress, reloaded from the database on each drawDynamically call.
     */
    private var routeLatLngs: ArrayList<LatLng> = ArrayList()
    /**
     * Camera target captured by message 81 after the full route is drawn; the location button
     * re-centres here.
     */
    private var latlngOfRouteFullScreen: LatLng? = null
    private lateinit var myDB: TrackDatabase
    /**
     * Kept so handleAuthorizationResult can resume the same export after the user grants access.
     */
    var googleDriveWriter: DriveExporter? = null
    private var strRouteName: String? = null
    private var strRouteDesc: String? = null
    /**
     * Set when the list screen returns an export choice and read later by handleFileChooserResult.
     */
    private var strExportType: String? = null
    private var tvRouteName: TextView? = null
    private var tvRouteDesc: TextView? = null
    /**
     * Two entries: the route begin time at index 0 and the end time at index 1, both from the
     * bean. It is allocated in onCreate just before getRouteInfoAndFillViews, and onMapReady
     * treats a non-null value as the sign that the route is ready to draw.
     */
    private var laRouteTime: LongArray? = null
    private lateinit var importedRoute: MyRouteBean
    private var hsvSmallPhoto: HorizontalScrollView? = null
    private var llRouteInfo: LinearLayout? = null
    private var rlPhotos: RelativeLayout? = null
    private var isBannerAdPermitable = false
    private var adContainerView: FrameLayout? = null
    private lateinit var progressBar: ProgressBar
    /**
     * Becomes true after a successful edit; back and Up then return result code 11 instead of
     * RESULT_OK.
     */
    private var needToRefreshAfterReturned = false
    /**
     * Route duration in milliseconds, raised to end minus begin when the stored value is smaller.
     */
    private var lDuration: Long = 0
    private var mapStyleInNight: MapStyleOptions? = null
    private var mInterstitialAd: InterstitialAdManager? = null
    private var lRouteId: Long = 0
    /**
     * Whole units added to altitudes when calibration is requested; the float preference is
     * truncated, so 2.7 becomes 2.
     */
    private var iAltitudeCalibration = 0
    private var strAltitudeDetails: String? = null
    private var ibReplay: ImageButton? = null
    private var flProgress: View? = null
    private var adSize: AdSize? = null
    private var iRouteLineColor = 0
    private var lShareTime: Long = 0
    private var strVideoName: String? = null
    private var createFileLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Set on configuration changes and export results, and cleared again in onResume.
     */
    private var isReturnedFromActivityResultOrConfigChanged = false
    private var advanceMarker: Marker? = null
    /**
     * Replay timing state. drawDynamically seeds it and drawOneLocation advances and re-tunes it
     * every ten steps: stepIndex counts steps done, locationIndex is the first point not yet
     * drawn, locationSizeInEachStep is how many points one step adds, and delayOfEachStep is the
     * handler delay.
     */
    private var timeReplayBegin: Long = 0
    private var totalReplayDuration: Long = 0
    private var totalLatLngSize = 0
    private var stepSize = 0
    private var stepIndex = 0
    private var delayOfEachStep: Long = 0
    private var durationOfEachStep: Long = 0
    private var locationSizeInEachStep = 0
    private var locationIndex = 0
    private var mediaProjectionManager: MediaProjectionManager? = null
    private var mediaProjectionLauncher: ActivityResultLauncher<Intent>? = null
    private var longPressRouteListLauncher: ActivityResultLauncher<Intent>? = null
    private var intentLongPressRouteList: Intent? = null
    private var intentVideoService: Intent? = null
    /**
     * Screen size in pixels and density in dpi, passed to the recording service and used to size
     * the map for camera fitting.
     */
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private var mScreenDensity = 0
    /**
     * Start time of the recorded replay, used both in the video name and as the MediaStore date
     * taken.
     */
    private var lVideoTakenTime: Long = 0

    /**
     * Forwards messages to the activity through activityReference, so once onDestroy clears that
     * reference any late message is ignored.
     */
    class MyHandler(looper: Looper, private val activity: ImportedRouteDetailActivity) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            activity.activityReference.get()?.handleMessage(msg)
        }
    }

    /**
     * Dispatches handler codes. 81 remembers the camera after a full draw, 133 draws the next
     * replay step, 134 and 135 stop recording and then publish the video, 121 prints, and 196
     * finishes with result 11 after a move. The rest complete the progress bar or show fixed
     * messages, and unknown codes are only logged.
     */
    private fun handleMessage(message: Message) {
        when (message.what) {
            81 -> {
                val mMap = mMap
                if (mMap != null) {
                    fZoomLevelOfRouteFullScreen = mMap.cameraPosition.zoom
                    latlngOfRouteFullScreen = mMap.cameraPosition.target
                }
            }
            97 -> closeProgress()
            121 -> printScreen()
            196 -> {
                setResult(11)
                finish()
            }
            198 -> showMessageWithSnackBar(2131951884)
            199 -> showMessageWithSnackBar(2131952521)
            133 -> drawOneLocation()
            134 -> endVideoRecording()
            135 -> refreshGallery()
            else -> Log.w("MyTracks", "Unhandled message: " + message.what)
        }
    }

    /**
     * Opens the replay settings dialog with the point count from the last full draw; confirming it
     * calls onAnimationSettingConfirmed, which starts doPlay.
     */
    fun showAnimationSettingDialog() {
        val animationSettingDialog = AnimationSettingFragment.newInstance(numberOfLocations, 0)
        animationSettingDialog.show(supportFragmentManager, "settingDialog")
    }

    /**
     * All three launchers are registered from onCreate, before the activity is started, as
     * registerForActivityResult requires; registering later would throw.
     */
    private fun initActivityResultLauncher() {
        longPressRouteListLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleExportResult(result)
        }
        createFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleFileChooserResult(result)
        }
        mediaProjectionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onVideoRecordResult(result)
        }
    }

    /**
     * Starts a replay. With the video preference on, it first asks for screen-capture consent, and
     * the replay then begins from onVideoRecordResult whatever the user answers; otherwise it
     * replays at once.
     */
    fun doPlay() {
        logFirebaseAnalytics("Action_view_animation")
        isAnimationReplaying = true
        ibReplay?.setImageResource(R.drawable.ic_stop)
        if (TrackUtils.getPrefBoolean(mContext!!, "pref_record_video", false)) {
            logFirebaseAnalytics("Action_animation_video")
            startScreenRecording()
        } else {
            replay()
        }
    }

    /**
     * Relies on mediaProjectionManager, which onCreate obtains from the system service.
     */
    private fun startScreenRecording() {
        val mediaProjectionIntent = mediaProjectionManager!!.createScreenCaptureIntent()
        mediaProjectionLauncher?.launch(mediaProjectionIntent)
    }

    /**
     * Used when a replay ends early because the route is empty or the duration is zero; the normal
     * end is handled inside drawOneLocation. Message 134 is queued one second later, so recording
     * keeps running briefly after the last frame.
     */
    private fun replayEnd() {
        isAnimationReplaying = false
        ibReplay?.setImageResource(R.drawable.ic_play_arrow_white_24dp)
        if (isVideoStarted) {
            mHandler.sendEmptyMessageDelayed(134, 1000)
        }
    }

    /**
     * Stops the recording service and, one second later, posts 135 so refreshGallery publishes the
     * file named strVideoName.
     */
    private fun endVideoRecording() {
        Log.d("MyTracks", "AVA:stop video Recording.")
        stopService(intentVideoService)
        isVideoStarted = false
        mHandler.sendEmptyMessageDelayed(135, 1000)
    }

    @SuppressLint("Recycle")
    private fun writeFileToStream(file: File, mediaOut: OutputStream?): Boolean {
        try {
            val mediaIn: InputStream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.newInputStream(file.toPath())
            } else {
                FileInputStream(file)
            }
            try {
                val buffer = ByteArray(4096)
                var length: Int

                // read returns -1 at end of file, which ends the loop.
                while (mediaIn.read(buffer).also { length = it } > 0) {
                    mediaOut!!.write(buffer, 0, length)
                }
            } finally {
                try {
                    mediaIn.close()
                } catch (e: Exception) {
                    Log.e("MyTracks", "Video write Exception-1:", e)
                }
            }
        } catch (e: Exception) {
            Log.e("MyTracks", "Video write Exception-2:", e)
            return false

        } finally {
            try {
                mediaOut!!.close()
            } catch (e: Exception) {
                Log.e("MyTracks", "Video write Exception-3:", e)
            }
        }
        return true
    }


    /**
     * Publishes the recorded video. Before API 29 it only broadcasts a media scan of the cached
     * file. From 29 on it inserts a MediaStore row marked IS_PENDING, copies the file into it and
     * then clears the flag; if copying throws, the half-made row is deleted.
     */
    private fun refreshGallery() {
        Log.d("MyTracks", "AVA:refresh gallery---")
        // Falls back to the internal cache when no external cache directory is available; the file
        // is found by strVideoName, so onVideoRecordResult must have set it.
        val dir = externalCacheDir ?: cacheDir
        val file = File(dir, strVideoName)

        if (Build.VERSION.SDK_INT < 29) {
            val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file))
            sendBroadcast(scanIntent)
            Log.d("MyTracks", "AVA:refresh gallery finished.")
            return
        }

        val resolver = contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.Video.Media.TITLE, strVideoName)
            put(MediaStore.Video.Media.DISPLAY_NAME, strVideoName)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.Media.DATE_TAKEN, lVideoTakenTime)
            // Pending keeps the entry hidden from other apps until the update below clears it.
            put(MediaStore.Video.Media.IS_PENDING, true)
        }

        val uri = try {
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        } catch (e: Exception) {
            Log.e("MyTracks", "Uri update Exception:", e)
            showMessageWithSnackBar("Video failed-1.")
            null
        }

        if (uri != null) {
            try {
                val outputStream: OutputStream? = resolver.openOutputStream(uri)
                if (writeFileToStream(file, outputStream)) {
                    contentValues.put(MediaStore.Video.Media.IS_PENDING, false)
                    resolver.update(uri, contentValues, null, null)
                    showMessageWithSnackBar("Video succeed.")
                } else {
                    showMessageWithSnackBar("Video failed-2.")
                    resolver.delete(uri, null, null)
                }
                Log.d("MyTracks", "AVA:refresh gallery finished.")
            } catch (e: Exception) {
                Log.e("MyTracks", "Uri update Exception:", e)
                showMessageWithSnackBar("Video failed-3.")
                resolver.delete(uri, null, null)
            }
        } else {
            showMessageWithSnackBar("Video failed-4.")
            Log.d("MyTracks", "AVA:refresh gallery failed.")
        }
    }

    /**
     * Reuses the overlay if one exists and resets its markers; otherwise it creates one, because
     * clearMarkers and drawDynamically both need it.
     */
    private fun replay() {
        val importedRouteOnMap = importedRouteOnMap
        if (importedRouteOnMap != null) {
            importedRouteOnMap.resetMarkers()
        } else {
            initMyRoute()
        }
        clearMarkers()
        drawDynamically()
    }

    /**
     * Moves the route into the main tables inside one transaction: positions, the route row and
     * markers are copied with INSERT OR IGNORE, then the imported rows are deleted. If any
     * statement throws SQLException, endTransaction runs without setTransactionSuccessful, so
     * nothing is committed and the method returns after the failure message. On success the screen
     * closes three seconds later through message 196, returning 11.
     */
    private fun moveFromImportedListToMyList() {
        // The leading space matters because this text is appended directly after "where".
        val strConditionOfLocation = " rid=$lRouteId"
        TrackDatabase.database.beginTransaction()
        try {
            TrackDatabase.database.execSQL("INSERT OR IGNORE  into tPosition (lat, lng, alt, speed, bearing, accuracy, positionTime, lat1, lng1)" +
                    "  select lat, lng, alt, speed, bearing, accuracy, positionTime, lat1, lng1" +
                    " from tImportedLocation where$strConditionOfLocation")
            TrackDatabase.database.execSQL("INSERT OR IGNORE  into tRoute (routeName, routeDesc, routeType, beginTime, endTime, duration, distance, averageSpeed, maxSpeed, color, width)" +
                    "  select routeName, routeDesc, routeType, beginTime, endTime, duration, distance, averageSpeed, maxSpeed, color, width" +
                    " from tImportedRoute where _id=$lRouteId")
            TrackDatabase.database.execSQL("INSERT OR IGNORE  into tMarker (lat0, lng0, color, markerDesc, makeTime)" +
                    "  select lat as lat0, lng as lng0, color, markerDesc, makeTime" +
                    " from tImportedMarker where rid=$lRouteId")
            TrackDatabase.database.execSQL("DELETE FROM  tImportedLocation where$strConditionOfLocation")
            TrackDatabase.database.execSQL("DELETE FROM  tImportedRoute where _id=$lRouteId")
            TrackDatabase.database.execSQL("DELETE FROM  tImportedMarker where rid=$lRouteId")
            TrackDatabase.database.setTransactionSuccessful()
        } catch (e: SQLException) {
            Log.e("MyTracks", "SQLException:" + e.message)
            showMessageWithSnackBar(R.string.record_fail)
            return
        } finally {
            TrackDatabase.database.endTransaction()
        }
        showMessageWithSnackBar(R.string.record_success)
        MyApplication.isNightMode = true
        mHandler.sendEmptyMessageDelayed(196, 3000)
    }

    /**
     * Chooses precision from the raw speed before conversion: two decimals below 10, one below
     * 100, none otherwise. For 9.5 in unit "2" it formats 9.5 × 0.621371 ≈ 5.90.
     */
    private fun getSpeedStringWith2DecimalDigits(speed: Float): String {
        if (speed < 10f) {
            return TrackUtils.twoDecimalFormat.format((speed * fDistanceUnitRatio).toDouble())
        }
        if (speed < 100f) {
            return TrackUtils.oneDecimalFormat.format((speed * fDistanceUnitRatio).toDouble())
        }
        return TrackUtils.integerFormat.format((speed * fDistanceUnitRatio).toDouble())
    }

    @SuppressLint("DefaultLocale")
    fun getAltitudeString(altitude: Float, enableCalibration: Boolean): String {
        var altitude = altitude
        if (altitude < -900) return "-"
        if (enableCalibration) {
            altitude += iAltitudeCalibration.toFloat()
        }

        return if (strDistanceUnit == "2") {
            // feet
            TrackUtils.integerFormat.format((altitude * 3.28084f).toDouble()) + " ft"
        } else {
            // meters
            TrackUtils.integerFormat.format(altitude.toDouble()) + " m"
        }
    }

    /**
     * Depends on importedRoute, so it runs after the bean is assigned and again after an edit
     * changes the route type. Units "2" and "3" select miles and nautical miles, and anything else
     * stays metric; in pace mode unit "3" still gives " kn".
     */
    private fun setDistanceUnitAndSpeedUnit() {
        isPace = TrackUtils.isPaceEnabled(mContext!!, importedRoute.routeType)
        strDistanceUnit = TrackUtils.getDistanceUnit(mContext!!, importedRoute.routeType)
        fDistanceUnitRatio = 1f
        if (strDistanceUnit == "2") {
            fDistanceUnitRatio = 0.621371f
        } else if (strDistanceUnit == "3") {
            fDistanceUnitRatio = 0.5399568f
        }
        if (isPace) {
            strSpeedUnit = " /km"
            if (strDistanceUnit == "2") {
                strSpeedUnit = " /mi"
            } else if (strDistanceUnit == "3") {
                strSpeedUnit = " kn"
            }
        } else {
            strSpeedUnit = " km/h"
            if (strDistanceUnit == "2") {
                strSpeedUnit = " mi/h"
            } else if (strDistanceUnit == "3") {
                strSpeedUnit = " kn"
            }
        }
    }

    /**
     * Completes the Drive authorization step by passing the result read from the returned intent
     * to the existing googleDriveWriter. It does nothing when no writer exists, and an
     * ApiException while reading the result is reported in a snackbar. A cancelled or empty
     * result is only logged.
     */
    private fun handleAuthorizationResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (data != null) {
                if (googleDriveWriter != null) {
                    try {
                        val authorizationResult = Identity.getAuthorizationClient(this).getAuthorizationResultFromIntent(data)
                        googleDriveWriter!!.initDriveService(authorizationResult)
                    } catch (e: ApiException) {
                        Log.e("MyTracks", "Authorization failed.", e)
                        showMessageWithSnackBar("Authorization failed.")
                    }
                }
                return
            }
        }
        Log.e("MyTracks", "User cancelled authorization or error occurred.")
    }

    /**
     * Receives the screen-capture consent. On RESULT_OK it fills the service intent with the
     * consent result, screen size, density and a file name, then starts the recording service. In
     * every case it then replays, so a refused capture still plays the animation without video.
     */
    private fun onVideoRecordResult(result: ActivityResult) {
        val resultData: Intent? = result.data
        val resultCode: Int = result.resultCode
        if (resultCode == RESULT_OK) {
            //录屏服务使用
            intentVideoService!!.putExtra("code", resultCode)
            intentVideoService!!.putExtra("data", resultData)
            intentVideoService!!.putExtra("audio", false)
            intentVideoService!!.putExtra("width", mScreenWidth)
            intentVideoService!!.putExtra("height", mScreenHeight)
            intentVideoService!!.putExtra("density", mScreenDensity)
            intentVideoService!!.putExtra("quality", true)

            //拼装视频文件名
            val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            lVideoTakenTime = System.currentTimeMillis()
            val strVideoTakenTime = sdf.format(Date(lVideoTakenTime)).replace(" ", "")
            // Spaces become hyphens and dots are removed, so a route named "Lake Loop 2.5" gives
            // MyTrack-Lake-Loop-25- followed by the 14-digit time stamp.
            strVideoName = ("MyTrack-" + importedRoute.routeName + "-" + strVideoTakenTime).replace(" ", "-").replace(".", "")
            intentVideoService!!.putExtra("fname", strVideoName)

            Log.d("MyTracks", "AVA:start video Recording...")
            isVideoStarted = true
            startService(intentVideoService!!)
        }
        replay()
    }

    /**
     * Back returns 11 after an edit so the caller can refresh, and RESULT_OK otherwise; the Up
     * item in onOptionsItemSelected does the same.
     */
    private fun setBackPressedCallback() {
        val callback1 = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setResult(if (needToRefreshAfterReturned) 11 else RESULT_OK)
                finish()
            }
        }
        this.onBackPressedDispatcher.addCallback(this, callback1)
    }

    /**
     * Creates the overlay for the current map and copies the unit settings into it; mMap must
     * already be set, so it is only called from onMapReady or replay.
     */
    private fun initMyRoute() {
        val routeOverlay = MapOverlayManager(mContext, mMap)
        importedRouteOnMap = routeOverlay
        routeOverlay.metric = this.isPace
        routeOverlay.distanceUnit = strDistanceUnit
    }

    /**
     * Draws the full route, then refreshes the altitude views and, when the distance is positive,
     * the distance and speed views from the bean.
     */
    private fun drawImportedRoute(firstTime: Boolean) {
        drawRouteLine(importedRouteOnMap!!, firstTime)
        showAltitudeInfo()

        fDistance = (importedRoute.distance)
        fMaxSpeed = (importedRoute.maxSpeed)
        fAvgSpeed = (importedRoute.averageSpeed)
        if (fDistance > 0f) {
            showDistanceAndSpeedInfo()
        }
    }

    /**
     * Shows the bar as complete but leaves the overlay visible; it hides only when the user taps
     * it, which also lets showProgress show it again.
     */
    fun closeProgress() {
        progressBar.isIndeterminate = false
        progressBar.max = 100
        progressBar.progress = 100
        flProgress!!.setOnClickListener {
            Log.d("MyTracks", "IRDA: flProgress.onClick()===")
            flProgress!!.visibility = View.GONE
            isProgressShown = false
        }
    }

    /**
     * Removes endpoint and user markers; alMarkers is set to null, so a second call does nothing
     * more and drawMarkers builds a new list.
     */
    private fun clearMarkers() {
        importedRouteOnMap!!.clearEndpointMarkers()
        if (alMarkers != null) {
            for (marker in alMarkers!!) {
                marker.remove()
            }
            alMarkers = null
        }
    }

    /**
     * Opens the system document creator with the suggested name, and the chosen URI comes back to
     * handleFileChooserResult. The initial-location extra is only added on API 26 and later, where
     * DocumentsContract supports it.
     */
    private fun createFileThenExport(fileName: String) {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("*/*")
        intent.putExtra(Intent.EXTRA_TITLE, fileName)
        if (Build.VERSION.SDK_INT >= 26) {
            val pickerInitialUri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download")
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri)
        }
        createFileLauncher?.launch(intent)
    }

    @SuppressLint("DefaultLocale")
    fun getSpeedString(speedMax: Float, speedAvg: Float): String {
        return if (isPace) {
            if (speedMax < 1) {
                ""
            } else TrackUtils.formatSpeed(speedMax, strDistanceUnit, true, false) + "/" +
                    TrackUtils.formatSpeed(speedAvg, strDistanceUnit, true, false) + strSpeedUnit
        } else {
            TrackUtils.formatSpeed(speedMax, strDistanceUnit, false, false) + "/" +
                    TrackUtils.formatSpeed(speedAvg, strDistanceUnit, false, false) + " " + strSpeedUnit
        }
    }

    /**
     * Prepares an animated replay. The duration preference is in seconds, so the default of 5
     * gives 5000 ms. Fewer than two points shows an error, and a zero duration draws the route at
     * once; both end the replay immediately. Otherwise it tilts the camera over the first point,
     * adds the arrow marker and splits the points into steps. With 100 points, each step lasts 50
     * ms and adds one point, with a 40 ms delay.
     */
    private fun drawDynamically() {
        totalReplayDuration = TrackUtils.getPrefInt(mContext!!, "pref_animation_duration", 5) * 1000L
        routeLatLngs = myDB.getImportedLatLngs(lRouteId)
        totalLatLngSize = routeLatLngs.size
        if (totalLatLngSize <= 1) {
            showMessageWithSnackBar(R.string.route_empty)
            replayEnd()
            return
        }
        if (totalReplayDuration == 0L) {
            drawImportedRoute(true)
            replayEnd()
            return
        }
        importedRouteOnMap!!.drawPolyline(iRouteLineColor, if (iRouteLineWidth == 0) iDefaultLineWidth else iRouteLineWidth)

        val point0 = routeLatLngs[0]
        val cameraPosition = CameraPosition.Builder()
            .target(point0)
            .zoom(mMap!!.cameraPosition.zoom)
            .tilt(67f)
            .bearing(0f).build()
        mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        val markerOpt = MarkerOptions()
        markerOpt.position(routeLatLngs[0])
        markerOpt.icon(arrowUpBitmapDescriptor)
        markerOpt.anchor(0.5f, 0.5f)
        advanceMarker = mMap!!.addMarker(markerOpt)

        // Steps shorter than 20 ms are widened to 20 ms and the points grouped. With 1000 points
        // over 5000 ms, 5 ms becomes 20 ms, giving stepSize 250, 4 points per step and a 10 ms
        // delay.
        stepSize = totalLatLngSize
        locationSizeInEachStep = 1
        durationOfEachStep = totalReplayDuration / totalLatLngSize
        if (durationOfEachStep < 20) {
            durationOfEachStep = 20
            stepSize = (totalReplayDuration / 20L).toInt()
            locationSizeInEachStep = totalLatLngSize / stepSize
        }
        // The 10 ms subtracted leaves room for the drawing work itself between handler posts.
        delayOfEachStep = durationOfEachStep - 10
        if (locationSizeInEachStep < 1) locationSizeInEachStep = 1
        StringBuilder().apply {
            append("===location size:").append(totalLatLngSize).append(", total duration:").append(totalReplayDuration).append("ms")
            append(", each step duration:").append(durationOfEachStep).append("ms, Steps:").append(stepSize).append(", locations in each step:")
                .append(locationSizeInEachStep)
            Log.d("MyTracks", toString())
        }

        stepIndex = 0
        locationIndex = 0
        timeReplayBegin = System.currentTimeMillis()
        drawOneLocation()
    }

    /**
     * Draws one replay step and reposts itself through message 133 until stepSize steps are done.
     * A stop request pushes stepIndex past stepSize and posts once more, so the completion branch
     * still runs: it adds the remaining points, removes the arrow, fits the camera, draws markers
     * and, if recording, queues message 134.
     */
    private fun drawOneLocation() {
        if (stepIndex < stepSize) { //for each step
            if (!isAnimationReplaying) {
                stepIndex = stepSize + 1
                mHandler.sendEmptyMessage(133)
                return
            }

            // Points are added only while a whole group fits; any last partial group is added by
            // the completion branch.
            if (locationIndex + locationSizeInEachStep <= totalLatLngSize) {
                importedRouteOnMap!!.addPoints(routeLatLngs.subList(locationIndex, locationIndex + locationSizeInEachStep))
            }

            val p = routeLatLngs[locationIndex]
            mMap!!.moveCamera(CameraUpdateFactory.newLatLng(p))
            advanceMarker!!.position = p
            // Turns the arrow toward the next step's first point. From (0,0) to (0,1), y is
            // sin(1°) and x is 0, so the angle is 90 and the arrow points east. atan2 never
            // exceeds 180 degrees, and the normalisation maps exactly 180 to -180.
            if (locationIndex + locationSizeInEachStep < totalLatLngSize) {
                val point1: LatLng = routeLatLngs[locationIndex + locationSizeInEachStep]
                // initial bearing from p to point1, normalized to [-180, 180)
                val fromLat = Math.toRadians(p.latitude)
                val fromLng = Math.toRadians(p.longitude)
                val toLat = Math.toRadians(point1.latitude)
                val deltaLng = Math.toRadians(point1.longitude) - fromLng
                val y = Math.cos(toLat) * Math.sin(deltaLng)
                val x = Math.sin(toLat) * Math.cos(fromLat) - Math.cos(deltaLng) * (Math.cos(toLat) * Math.sin(fromLat))
                val angle = Math.toDegrees(Math.atan2(y, x))
                advanceMarker!!.rotation = (if (angle >= -180.0 && angle < 180.0) angle
                else ((angle + 180.0) % 360.0 + 360.0) % 360.0 - 180.0).toFloat()
            } else {
                // At the final point there is no next point, so the arrow is removed.
                advanceMarker!!.remove()
            }

            stepIndex++
            locationIndex += locationSizeInEachStep
            // Every ten steps the delay is corrected by the measured drift and the remaining
            // points are spread again. Example: with 20 ms planned, 10 steps took 250 ms, so 25 ms
            // each, and the delay drops by 5 ms but never below 3. With 5000 ms in total, 4750 ms
            // remain, which is 190 steps; if 960 points are left, each step adds 5 points and
            // stepSize becomes 200.
            if (stepIndex % 10 == 0) { //adjust delay time of each step locations every 10 steps
                val nowTime = System.currentTimeMillis()
                val durationForRealyDrawn = nowTime - timeReplayBegin
                val durationForEachStepRealy = durationForRealyDrawn / stepIndex
                if (durationForEachStepRealy != durationOfEachStep) {
                    delayOfEachStep -= durationForEachStepRealy - durationOfEachStep
                    if (delayOfEachStep < 3) {
                        delayOfEachStep = 3
                    }
                }
                val durationLeft = totalReplayDuration - durationForRealyDrawn
                var totalStepsLeft = (durationLeft / durationForEachStepRealy).toInt()
                if (durationLeft % durationForEachStepRealy != 0L) {
                    totalStepsLeft++
                }
                if (totalStepsLeft > 0) {
                    locationSizeInEachStep = (totalLatLngSize - locationIndex) / totalStepsLeft
                    if (locationSizeInEachStep == 0) locationSizeInEachStep = 1
                    stepSize = stepIndex + totalStepsLeft
                    // stepSize is capped at the point count, so a replay never takes more steps
                    // than there are points.
                    if (stepSize > totalLatLngSize) stepSize = totalLatLngSize
                }
            }

            mHandler.sendEmptyMessageDelayed(133, delayOfEachStep)
        } else {//Replay Completed
            // Whatever was not drawn, because of grouping, rounding or an early stop, is added at
            // once.
            if (locationIndex < totalLatLngSize) {
                importedRouteOnMap!!.addPoints(routeLatLngs.subList(locationIndex, totalLatLngSize))
            }
            Log.e("MyTracks", "---Step:$stepIndex, used time: ${(System.currentTimeMillis() - timeReplayBegin) / 1000.0}s")

            advanceMarker!!.remove()
            importedRouteOnMap!!.zoomToBounds(mMap, mapWidth, mapHeight)
            drawMarkers()
            isAnimationReplaying = false
            ibReplay?.setImageResource(R.drawable.ic_play_arrow_white_24dp)
            if (isVideoStarted) {
                mHandler.sendEmptyMessageDelayed(134, 1000)
            }
        }
    }

    /**
     * Loads the stored points, hands them to the overlay with the begin time, end time and
     * distance, and draws the polyline. With zoom true the camera fits the whole track; otherwise
     * the line is only refreshed. Message 81 is queued 800 ms later to remember the resulting
     * camera for the location button.
     */
    private fun drawRouteLine(myRoute: MapOverlayManager, zoom: Boolean) {
        getSharedPreferences("com.obvarex.android.mytracks.prefs", MODE_PRIVATE).getBoolean("pref_is_satellite", false)

        listLatLng = myDB.getImportedLatLngs(lRouteId)
        numberOfLocations = listLatLng!!.size
        myRoute.pendingPoints = listLatLng
        val startTime = importedRoute.beginTime
        val endTime = importedRoute.endTime
        val distance = importedRoute.distance
        myRoute.startTime = startTime
        myRoute.endTime = endTime
        myRoute.totalDistance = distance
        if (numberOfLocations < 1) {
            showMessageWithSnackBar(R.string.route_empty)
        } else {
            myRoute.drawPolyline(iRouteLineColor, if (iRouteLineWidth == 0) iDefaultLineWidth else iRouteLineWidth)
            if (zoom) {
                myRoute.zoomToTrack(mMap, mapWidth, mapHeight, false)
            } else {
                myRoute.refreshPolyline(mMap)
            }
        }
        mHandler.sendEmptyMessageDelayed(81, 800)
    }

    @SuppressLint("PotentialBehaviorOverride")
    private fun setMapListeners() {
        // Returning false keeps the map's default marker-click behaviour.
        mMap!!.setOnMarkerClickListener { false }
        mMap!!.setOnInfoWindowClickListener { }
    }

    /**
     * Reapplies the map style because the night-mode part of the configuration may have changed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.d("MyTracks", "RoutePhoto2: :onConfigurationChanged---")
        super.onConfigurationChanged(newConfig)
        isReturnedFromActivityResultOrConfigChanged = true
        setMapStyleByTheme()
    }

    /**
     * Returns an anchored adaptive banner size for the container's width in dp. Before layout the
     * container width is 0, so the full screen width is used: 1080 px at density 2.625 gives 411
     * dp.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = adContainerView!!.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Builds a new AdView each time, replacing any previous child of the container; adSize must be
     * computed first.
     */
    private fun loadBanner() {
        Log.d("MyTracks", "hIRDA: loadBanner---")
        mAdView = AdView(this)
        mAdView!!.setAdUnitId(getString(R.string.IMPORTEDROUTEDETAILACTIVITY_BANNER_ID))
        setAdListener()
        adContainerView!!.removeAllViews()
        adContainerView!!.addView(mAdView)
        mAdView!!.setAdSize(adSize!!)
        val adRequest = AdRequest.Builder().build()
        mAdView!!.loadAd(adRequest)
    }

    private fun setAdListener() {
        mAdView!!.setAdListener(AdLoadListener(1))
    }

    @Deprecated("")
    private fun setMapStyleByDarkMode() {
        when (resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                // Night mode is not active, we're using the light theme
                Log.d("MyTracks", "light mode---")
                mMap!!.setMapStyle(null)
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                // Night mode is active, we're using dark theme
                Log.d("MyTracks", "Dark mode---")
                val mMap = mMap
                if (mMap != null && mapStyleInNight != null) {
                    mMap.setMapStyle(mapStyleInNight)
                }
            }
        }
    }

    /**
     * Does nothing until the map exists. "map_theme_daylight" clears the style, "map_theme_dark"
     * applies the night style, and "map_theme_device" follows the system night mode. If the night
     * style failed to load in onCreate, the dark choices leave the current style as it is.
     */
    private fun setMapStyleByTheme() {
        val mMap = mMap ?: return
        when (TrackUtils.getPrefString(mActivity!!, "pref_map_theme", "map_theme_device")) {
            "map_theme_daylight" -> mMap.setMapStyle(null)
            "map_theme_device" -> when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> {  // Night modes are not active, we're using the light theme
                    Log.d("MyTracks", "light mode---")
                    mMap.setMapStyle(null)
                }
                Configuration.UI_MODE_NIGHT_YES -> {  // Night mode is active, we're using dark theme
                    Log.d("MyTracks", "Dark mode---")
                    if (mapStyleInNight != null) {
                        mMap.setMapStyle(mapStyleInNight)
                    }
                }
            }
            "map_theme_dark" -> if (mapStyleInNight != null) {
                mMap.setMapStyle(mapStyleInNight)
            }
        }
    }

    /**
     * Fills the summary row. For route type 11 with a positive weight it shows calories as weight
     * × hours × 1.25 × average speed: 70 × 1 × 1.25 × 10 gives 875. Otherwise the same slot shows
     * the begin time, split at fixed character offsets into two parts, so laRouteTime must already
     * be filled. Durations under 3 s show a fixed string instead of the average speed.
     */
    private fun showDistanceAndSpeedInfo() {
        val weight = TrackUtils.getCalorieWeight(this)
        val routeType = importedRoute.routeType
        if (weight > 0 && routeType == 11) {
            findViewById<TextView>(R.id.CalorieText_textView).text = getString(R.string.calorie)
            val calerBurned = weight * (lDuration / 3600000f) * 1.25f * this.fAvgSpeed
            findViewById<TextView>(R.id.CalorieValue_textView).text = TrackUtils.oneDecimalFormat.format(calerBurned.toDouble())
        } else {
            val strDateAndTime = TrackUtils.formatTimestamp(19, laRouteTime!![0])
            findViewById<TextView>(R.id.CalorieText_textView).text = strDateAndTime.substring(0, 10)
            findViewById<TextView>(R.id.CalorieValue_textView).text = strDateAndTime.substring(11, 19)
        }

        findViewById<TextView>(R.id.ElapsedTimeValue_textView).text = TrackUtils.formatDuration(lDuration)
        findViewById<TextView>(R.id.DistanceValue_textView).text = TrackUtils.formatDistance(this.fDistance, strDistanceUnit, true)
        if (lDuration < 3000) { //duration could be 0
            findViewById<TextView>(R.id.AvgSpeedValue_textView).setText(2131952909)
        } else {
            findViewById<TextView>(R.id.AvgSpeedValue_textView).text = TrackUtils.formatSpeed(fAvgSpeed, strDistanceUnit, isPace, true)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showAltitudeInfo() {
        if (MyApplication.maxSpeed == -9999f) {
            findViewById<View>(R.id.altitudeDetailsTextView).visibility = View.GONE
            findViewById<View>(R.id.altitudeDetails).visibility = View.GONE
        } else {
            findViewById<View>(R.id.altitudeDetailsTextView).visibility = View.VISIBLE
            findViewById<View>(R.id.altitudeDetails).visibility = View.VISIBLE
            findViewById<TextView>(R.id.MaxSpeedProgressBarText_textView).text = getAltitudeString(MyApplication.maxSpeed, true)
            findViewById<TextView>(R.id.Distance_sub2_textView).text = getAltitudeString(MyApplication.totalDistance, true)
            findViewById<TextView>(R.id.MinSpeedProgressBarText_textView).text = getAltitudeString(MyApplication.minAltitude, true)
            findViewById<TextView>(R.id.MaxAltitudeProgressBarText_textView).text = getAltitudeString(MyApplication.maxAltitude, true)
            val sbAltitudeDetails = StringBuilder()
            sbAltitudeDetails.append(getString(R.string.altitude_description,
                    getAltitudeString(MyApplication.maxSpeed, true),
                    getAltitudeString(MyApplication.totalDistance, true),
                    getAltitudeString(MyApplication.minAltitude, false),
                    getAltitudeString(MyApplication.maxAltitude, false)))
            strAltitudeDetails = sbAltitudeDetails.toString()
        }
    }

    /**
     * Builds the track name plus the begin time as _yyyyMMddHHmmss, followed by an extension for
     * GPX, KML, KMZ or CSV; any other type gets no extension.
     */
    private fun getExportedFileName(exportType: String?): String {
        val date = Date(laRouteTime!![0])
        val df = SimpleDateFormat("_yyyyMMddHHmmss", Locale.US)
        val strDateTime = df.format(date)
        var trackName = XmlUtils.toTrackName(strRouteName) + strDateTime
        when (exportType) {
            "GPX" -> trackName = "$trackName.gpx"
            "KML" -> trackName = "$trackName.kml"
            "KMZ" -> trackName = "$trackName.kmz"
            "CSV" -> trackName = "$trackName.csv"
        }
        return trackName
    }

    @Suppress("DEPRECATION")
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MyTracks", "IRDA: onCreate---")
        mContext = this
        mActivity = this
        setContentView(R.layout.imported_route_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_importedrouteDetail))
        setStatusBarColorAndEdgeToEdge()
        val mapFragment = supportFragmentManager.findFragmentById(R.id.showImportedRoute_map) as SupportMapFragment
        // onMapReady may arrive after the rest of onCreate, and it draws only if laRouteTime was
        // allocated below.
        mapFragment.getMapAsync(this)
        try {
            mapStyleInNight = MapStyleOptions.loadRawResourceStyle(mActivity!!, R.raw.map_style_dark)
        } catch (e: Resources.NotFoundException) {
            Log.e("MyTracks", "Can't find map style. Error: ", e)
        }
        val resources = resources
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mediaProjectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        mHandler = MyHandler(mainLooper, this)
        myDB = TrackDatabase(this)
        myDB.openDatabase()
        ioExecutor = Executors.newSingleThreadExecutor()
        activityReference = WeakReference(this)
        progressListener = ActivityProgressListener(this, 9)

        initActivityResultLauncher()
        setBackPressedCallback()
        hsvSmallPhoto = findViewById<HorizontalScrollView>(R.id.scroll_importedrouteDetail)
        llRouteInfo = findViewById(R.id.collapsableInfo)
        rlPhotos = findViewById<RelativeLayout>(R.id.photos_importedrouteDetail)
        rlPhotos?.visibility = View.GONE
        tvRouteName = findViewById<TextView>(R.id.routeName_importedrouteDetail)
        tvRouteDesc = findViewById<TextView>(R.id.routeDesc_importedrouteDetail)
        setRubberVisible(false)
        findViewById<View>(2131296663).setOnClickListener(this)
        findViewById<View>(2131296672).setOnClickListener(this)
        llRouteInfo?.setOnClickListener(this)
        findViewById<View>(R.id.MapTypeButton).setOnClickListener(this)
        findViewById<View>(R.id.myTrackLocationButton).setOnClickListener(this)
        findViewById<View>(R.id.closePhotosButton).setOnClickListener(this)
        findViewById<View>(R.id.weather_importedrouteDetail).visibility = View.GONE
        findViewById<View>(R.id.ShowVoiceRecord_imageView).visibility = View.GONE
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
        flProgress = findViewById<View>(R.id.flProgress)
        ibReplay = findViewById<ImageButton>(R.id.ibReplayRoute)
        ibReplay?.setOnClickListener(this)

        val bean = MyApplication.selectedRoute
        if (bean == null || bean.lid == -1L) {
            finish()
            return
        }
        importedRoute = bean
        lRouteId = importedRoute.lid
        if (lRouteId == -1L) {
            finish()
            return
        }
        setDistanceUnitAndSpeedUnit()
        laRouteTime = LongArray(2)
        getRouteInfoAndFillViews()

        iRouteLineColor = importedRoute.color
        if (iRouteLineColor == 0) {
            iRouteLineColor = getSharedPreferences("com.obvarex.android.mytracks.prefs", MODE_PRIVATE)
                .getInt("pref_route_line_color", TrackUtils.blueColor)
        }
        iAltitudeCalibration = getSharedPreferences("com.obvarex.android.mytracks.prefs", MODE_PRIVATE)
            .getFloat("pref_altitude_calibration", 0f).toInt()
        iDefaultLineWidth = 18
        val strPrefRouteLineWidth = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_route_line_width", "18")
        try {
            iDefaultLineWidth = Integer.parseInt(strPrefRouteLineWidth)
            Log.d("MyTracks", "IRDA:DefaultLineWidth:$iDefaultLineWidth")
        } catch (e: NumberFormatException) {
            Log.e("MyTracks", "", e)
        }
        if (iDefaultLineWidth == 0) iDefaultLineWidth = 18
        iRouteLineWidth = importedRoute.width
        Log.d("MyTracks", "IRDA:RouteLineWidth:$iRouteLineWidth")

        intentLongPressRouteList = Intent(mContext, LongPressRouteListActivity::class.java)
            .putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist")
        intentLongPressRouteList?.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", strRouteName)
        intentLongPressRouteList?.putExtra("com.obvarex.android.mytracks.intentExtraName_shareTime", lShareTime)
        intentLongPressRouteList?.putExtra("com.obvarex.android.mytracks.intentExtraName_routeDesc", strRouteDesc)
        intentLongPressRouteList?.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", importedRoute.routeType)
        intentLongPressRouteList?.putExtra("com.obvarex.android.mytracks.intentExtraName_routeColor", iRouteLineColor)
        intentLongPressRouteList?.putExtra("com.obvarex.android.mytracks.intentExtraName_routeWidth", iRouteLineWidth)

        //录屏服务使用
        intentVideoService = Intent(mContext, ScreenRecordService::class.java)

        isReturnedFromActivityResultOrConfigChanged = false
        needToRefreshAfterReturned = false

        //Get screen size
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mScreenWidth = displayMetrics.widthPixels
        mScreenHeight = displayMetrics.heightPixels
        mScreenDensity = displayMetrics.densityDpi
        val screenDensity = displayMetrics.density
        // Reserves 50 dp below the map: at density 3 on a 2400 px screen, mapHeight becomes 2250,
        // and a banner lowers it further.
        val dp = (50 * screenDensity).toInt()
        Log.d("MyTracks", "Screen:$mScreenWidth*$mScreenHeight*$mScreenDensity")
        mapWidth = mScreenWidth
        mapHeight = mScreenHeight - dp
        intentSubscribe = Intent(mContext, PayActivity5::class.java)
            .putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_advanced_feature")

        //Set ad banner
        adContainerView = findViewById<View>(R.id.ad_view_container) as FrameLayout
        adSize = getAdSize()
        // Banners appear only in portrait and only after the free trial has expired.
        isBannerAdPermitable = TrackUtils.isFreeTrialExpired(this) && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        hsvSmallPhoto?.visibility = View.GONE
        if (isBannerAdPermitable) {
            loadBanner()
            mapHeight -= (adSize!!.height * screenDensity).toInt()
        } else {
            adContainerView?.visibility = View.GONE
            Log.d("MyTracks", "IRDA: No AdViews--")
        }

        mInterstitialAd = null
        // An interstitial manager exists only after the trial; onPause shows it when the screen is
        // finishing.
        if (TrackUtils.isFreeTrialExpired(this)) {
            mInterstitialAd = InterstitialAdManager(this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_route_actionbar, menu)
        (menu as? MenuBuilder)?.setOptionalIconsVisible(true)
        return true
    }

    /**
     * Menu actions that change views or data are ignored while a replay runs. Most of them first
     * restore the normal info views through setRubberVisible(false); screenshot instead switches
     * to the other layout with true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) { //Back or Up
            if (needToRefreshAfterReturned) {
                setResult(11)
            } else {
                setResult(Activity.RESULT_OK)
            }
            finish()
            return true
        }
        if (itemId == R.id.menu_importedroute_share) {
            if (!isAnimationReplaying) {
                setRubberVisible(false)
                val shareRouteIntent = Intent(mActivity, RouteShareActivity::class.java)
                shareRouteIntent.putExtra("com.obvarex.android.mytracks.routeSrid", importedRoute.srid)
                startActivity(shareRouteIntent)
            }
            return true
        }

        if (itemId == R.id.menu_importedroute_following) {
            if (!isAnimationReplaying) {
                setRubberVisible(false)
                // Within the trial this uses up a feature permission. Saved buffer and alarm
                // values are offered again only when following type 2 is stored for this same
                // route; otherwise both start at 0. Outside the trial the subscription screen
                // opens instead.
                if (TrackUtils.isWithinTrialPeriod(mContext!!)) {
                    TrackUtils.decrementFeaturePermissions(mContext!!)
                    val selectedRouteInFollowingMode = TrackUtils.getPrefLong(mContext!!, "pref_route_following_id", -1L)
                    val routeFollowingType = TrackUtils.getPrefInt(mContext!!, "pref_route_following_type", -1)
                    val deviationBuffer = TrackUtils.getPrefInt(mContext!!, "pref_route_following_buffer", -1)
                    var alarmInterval = TrackUtils.getPrefInt(mContext!!, "pref_route_following_alarm", -1)
                    val bufferTmp: Int
                    if (routeFollowingType != 2 || selectedRouteInFollowingMode != lRouteId) {
                        bufferTmp = 0
                        alarmInterval = 0
                    } else {
                        bufferTmp = deviationBuffer
                    }
                    FollowSettingsDialogFragment.newInstance(
                            bufferTmp, //传入上次设置的偏离缓冲值
                            alarmInterval, //传入上次设置的信息间隔散
                            importedRoute.selected //传入上次设置的激活状态
                    ).show(supportFragmentManager, "EditRouteFollowing")
                } else {
                    startActivity(intentSubscribe)
                }
            }
        } else if (itemId == R.id.menu_importedroute_editroute) {
            val strRouteName = importedRoute.routeName
            val iRouteLineColor = iRouteLineColor
            val iRouteLineWidth = iRouteLineWidth
            val routeType = importedRoute.routeType
            // Create and show the dialog.
            val routeEditDialog = EditSharedRouteDialog()
            val args = Bundle()
            args.putString("name", strRouteName)
            args.putInt("color", iRouteLineColor)
            args.putInt("width", iRouteLineWidth)
            args.putInt("routeType", routeType)
            routeEditDialog.arguments = args
            routeEditDialog.show(supportFragmentManager, "EditImportedRoute")
        } else if (itemId == R.id.menu_importedroute_delete) {
            if (!isAnimationReplaying) {
                setRubberVisible(false)
                intentLongPressRouteList?.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "delete")
                // Reuses the shared list intent with action type delete; the result arrives in
                // handleExportResult, where code 3 leads to deletion.
                longPressRouteListLauncher?.launch(intentLongPressRouteList!!)
            }
        } else if (itemId == R.id.menu_importedroute_screenshot) {
            if (!isAnimationReplaying) {
                setRubberVisible(true)
            }
        } else if (itemId == R.id.menu_importedroute_move) {
            if (!isAnimationReplaying) {
                setRubberVisible(false)
                if (TrackUtils.isWithinTrialPeriod(mActivity!!)) {
                    intentLongPressRouteList?.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "export")
                    longPressRouteListLauncher?.launch(intentLongPressRouteList!!)
                } else {
                    startActivity(intentSubscribe)
                }
            }
        } else if (itemId == R.id.menu_importedroute_print) {
            if (!isAnimationReplaying) {
                setRubberVisible(false)
                // Printing runs 500 ms later through message 121, after the visibility change
                // above has had time to apply.
                mHandler.sendEmptyMessageDelayed(121, 500)
            }
        } else if (itemId == R.id.action_beautymap) {
            checkAndMove()
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Guards the move into the main tables. It counts tPosition rows whose time falls within this
     * route's begin and end, and skips the query when the begin time is 1000 or less; the end
     * bound is added only when it is above 1000. Routes shorter than 60 s are refused, for example
     * begin 1,000,000 and end 1,030,000 ms. Any overlapping rows refuse the move and report their
     * count; otherwise a confirmation dialog calls moveFromImportedListToMyList.
     */
    private fun checkAndMove() {
        var pointsNumberAngleChanged = 0
        val positionTime0 = laRouteTime!![0]
        val positionTime1 = laRouteTime!![1]
        if (positionTime0 > 1000) { //double check
            val sbSelection = StringBuilder(100)
            sbSelection.append(" positionTime>=").append(positionTime0)
            if (positionTime1 > 1000) sbSelection.append(" and positionTime<=").append(positionTime1)
            val dbRead = TrackDatabase.database
            val cursor = dbRead.query("tPosition"
                    , arrayOf("count(*)")
                    , sbSelection.toString()
                    , null, null, null, null)
            if (cursor.moveToNext()) {
                pointsNumberAngleChanged = cursor.getInt(0)
            }
            cursor.close()
        }
        if (laRouteTime!![1] - laRouteTime!![0] < 60000) {
            showMessageWithSnackBar(getString(R.string.route_too_short))
        } else if (pointsNumberAngleChanged > 0) {
            showMessageWithSnackBar(getString(R.string.move_to_mylist_fail, pointsNumberAngleChanged))
        } else {
            AlertDialog.Builder(mActivity)
                    .setTitle(R.string.move)
                    .setMessage(R.string.move_detail)
                    .setPositiveButton(2131951791) { _, _ -> moveFromImportedListToMyList() }
                    .setNegativeButton(2131951747) { dialog, _ -> dialog.dismiss() }
                    .create()
                    .show()
        }
    }

    /**
     * Copies bean fields into the activity and the views. If the stored duration is shorter than
     * end minus begin, it is raised and written back: begin 1,000,000 and end 1,600,000 with a
     * stored 500,000 becomes 600,000. Blank names or descriptions hide their text views.
     */
    private fun getRouteInfoAndFillViews() {
        val laRouteTime = laRouteTime!!
        laRouteTime[0] = importedRoute.beginTime
        laRouteTime[1] = importedRoute.endTime
        strRouteName = importedRoute.routeName
        strRouteDesc = importedRoute.routeDesc
        fAvgSpeed = importedRoute.averageSpeed
        fMaxSpeed = importedRoute.maxSpeed
        lShareTime = importedRoute.shareTime
        fDistance = importedRoute.distance
        lDuration = importedRoute.duration // Correct wrong value in database
        if (lDuration < laRouteTime[1] - laRouteTime[0]) {
            lDuration = laRouteTime[1] - laRouteTime[0]
            val values = ContentValues()
            values.put("duration", lDuration)
            TrackDatabase.database.update("tImportedRoute"
                    , values
                    , " _id=$lRouteId"
                    , null)
        }
        showDistanceAndSpeedInfo()
        val strRouteName = strRouteName
        if (strRouteName != null && strRouteName.trim { it <= ' ' }.isNotEmpty()) {
            tvRouteName!!.text = strRouteName
        } else {
            tvRouteName!!.visibility = View.GONE
        }
        val strRouteDesc = strRouteDesc
        if (strRouteDesc != null && strRouteDesc.trim { it <= ' ' }.isNotEmpty()) {
            tvRouteDesc!!.text = strRouteDesc
        } else {
            tvRouteDesc!!.visibility = View.GONE
        }
    }

    /**
     * Starts with a world view near (24, -40) at zoom 1, installs listeners and the style, then
     * draws the route and markers if onCreate completed route setup.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Log.d("MyTracks", "---map ready------")
        mMap = googleMap
        val mUiSettings = googleMap.uiSettings
        mUiSettings.setZoomControlsEnabled(false)
        mUiSettings.setMyLocationButtonEnabled(false)
        mUiSettings.setMapToolbarEnabled(false)
        mUiSettings.setRotateGesturesEnabled(true)
        mUiSettings.setZoomGesturesEnabled(true)
        mUiSettings.setScrollGesturesEnabled(true)
        mUiSettings.setTiltGesturesEnabled(true)
        mUiSettings.setCompassEnabled(true)
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(24.0, -40.0), 1.0f))
        setMapListeners()
        setMapStyleByTheme()
        mMap?.setInfoWindowAdapter(RouteActionListener(this, 8))
        if (laRouteTime != null) {
            initMyRoute()
            drawImportedRoute(true)
            drawMarkers()
        }
    }

    /**
     * Adds start and end markers when there are at least two points. Then, if the database is
     * open, it loads this route's markers newest first and adds one map marker for each. Icons
     * load in the background, and a null bitmap falls back to the default marker.
     */
    private fun drawMarkers() {
        if (numberOfLocations >= 2) {
            importedRouteOnMap!!.updateEndpointMarkers(listLatLng!![0], listLatLng!![numberOfLocations - 1])
        }
        if (!::myDB.isInitialized || !TrackDatabase.isDatabaseOpen()) {
            return
        }

        //--------the following code draw markers------------------
        val lRouteId = lRouteId
        val list: MutableList<MarkerBean> = ArrayList()
        val cursor = TrackDatabase.database.query("tImportedMarker"
                , arrayOf("_id", "lat", "lng", "markerDesc", "color", "makeTime", "selected")
                , " rid = $lRouteId"
                , null, null, null
                , "  makeTime DESC")
        while (cursor.moveToNext()) {
            list.add(MarkerBean(cursor.getLong(0)
                    , cursor.getDouble(1)
                    , cursor.getDouble(2)
                    , cursor.getString(3)
                    , "" //no description any more.
                    , cursor.getInt(4)
                    , cursor.getLong(5)
                    , cursor.getInt(6) != 0))
        }
        cursor.close()
        alMarkers = ArrayList(list.size)
        for (markerBean in list) {
            val latitude = markerBean.latitude
            val longitude = markerBean.longitude
            val description = markerBean.title
            val timestamp = markerBean.makeTime

            // Safely map the raw `markerBean.color` integer to the static index (0 to size-1) of the icon array.
            val markerRawColor = markerBean.color
            val totalIconColors = TrackUtils.routeIconResIds.size

            // Negative colors use the first icon; otherwise cycle through the available colors.
            val iconIndex = if (markerRawColor < 0) {
                0
            } else {
                markerRawColor % totalIconColors
            }

            val strDateTime = TrackUtils.formatTimestamp(19, timestamp)
            val markerOpt = MarkerOptions()
            val point = LatLng(latitude, longitude)
            markerOpt.position(point)
            markerOpt.title(description)
            markerOpt.snippet(strDateTime + TrackUtils.formatCoordinatesDebug(latitude, longitude))
            val marker = mMap!!.addMarker(markerOpt)
            if (marker != null) {
                // Use the loaded bitmap as icon, otherwise the default marker.
                BackgroundTaskRunner.runInBackground(iconIndex, mContext, description) { bitmap: Bitmap? ->
                    if (bitmap != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.defaultMarker())
                    }
                }
                alMarkers?.add(marker)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isBannerAdPermitable && mAdView != null) {
            mAdView?.resume()
        }
        logFirebaseAnalytics("resume_view_my_track")
        Log.d("MyTracks", "IRDA: onResume---")
        if (isReturnedFromActivityResultOrConfigChanged) {
            isReturnedFromActivityResultOrConfigChanged = false
        }
    }

    /**
     * When the screen is finishing, the interstitial is shown if one was created.
     */
    override fun onPause() {
        Log.d("MyTracks", "IRDA:onPause---")
        if (isBannerAdPermitable && mAdView != null) {
            mAdView?.pause()
        }
        super.onPause()
        if (isFinishing) {
            if (mInterstitialAd != null) {
                Log.d("MyTracks", "display Interstitial Ad-----")
                mInterstitialAd?.showAd(1.0)
            }
        }
    }

    /**
     * Removes pending replay and video messages and clears activityReference so no queued message
     * reaches the destroyed screen; the export executor stops accepting work.
     */
    override fun onDestroy() {
        if (isBannerAdPermitable && mAdView != null) {
            mAdView?.destroy()
        }
        super.onDestroy()
        Log.d("MyTracks", "RoutePhoto2: onDestroy---")

        mHandler.removeMessages(133)
        mHandler.removeMessages(134)
        if (isVideoStarted) stopService(intentVideoService)
        mHandler.removeMessages(135)
        ioExecutor.shutdown()
        activityReference.clear()
        progressListener = null
    }

    fun showMessageWithSnackBar(stringRes: Int) {
        Snackbar.make(findViewById(2131296467), stringRes, Snackbar.LENGTH_SHORT).show()
    }

    fun showMessageWithSnackBar(message: String) {
        Snackbar.make(findViewById(2131296467), message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Every event carries the device id in hex and the current time.
     */
    fun logFirebaseAnalytics(itemId: String) {
        val bundle = Bundle()
        bundle.putString("aid", TrackUtils.getDeviceIdHex(mContext!!))
        bundle.putLong("time", System.currentTimeMillis())
        mFirebaseAnalytics!!.logEvent(itemId, bundle)
    }

    /**
     * Called by the settings dialog that the replay button opens.
     */
    override fun onAnimationSettingConfirmed() {
        doPlay()
    }

    /**
     * Trims and sanitises the name and rejects an empty result. Widths outside 0 to 40 become 0,
     * meaning the default width. Only when the database row changes are the fields, bean, overlay
     * colour and width updated and needToRefreshAfterReturned set. Units and summary views are
     * then recomputed because the route type may have changed.
     */
    override fun onRouteEditConfirmed(dialog: androidx.fragment.app.DialogFragment, name: String, color: Int, width: Int, type: Int) {
        val validatedName = TrackUtils.sanitizeForExport(name.trim { it <= ' ' })
        val width2 = if (width < 0 || width > 40) 0 else width
        if (validatedName.isEmpty()) {
            showMessageWithSnackBar(getString(R.string.name_invalid))
            return
        }
        val routeId = lRouteId
        val values = ContentValues()
        values.put("routeName", validatedName)
        values.put("color", color)
        values.put("width", width2)
        values.put("routeType", type)
        val rowsAffected = TrackDatabase.database.update("tImportedRoute"
                , values
                , " _id=$routeId"
                , null)
        if (rowsAffected > 0) {
            strRouteName = validatedName
            iRouteLineColor = color
            iRouteLineWidth = width2
            importedRoute.routeName = validatedName
            importedRoute.color = iRouteLineColor
            importedRoute.width = iRouteLineWidth
            importedRoute.routeType = type
            findViewById<TextView>(R.id.routeName_importedrouteDetail).text = strRouteName //just to refresh.
            //另外，还要刷新一下轨迹的颜色
            val importedRouteOnMap = importedRouteOnMap
            if (importedRouteOnMap != null) {
                importedRouteOnMap.setColor(color)
                importedRouteOnMap.setWidth(if (iRouteLineWidth == 0) iDefaultLineWidth else iRouteLineWidth)
            }
            needToRefreshAfterReturned = true
            setDistanceUnitAndSpeedUnit()
            getRouteInfoAndFillViews()
        } else {
            showMessageWithSnackBar(getString(R.string.content_change_failed))
        }
    }

    /**
     * Stores the active flag on the bean and in the database. Following preferences are saved only
     * when activation is on, the buffer is positive and TrackUtils.isWithinRoute accepts the
     * buffer against the loaded points; when that check fails, a failure message is shown instead.
     */
    override fun onRouteFollowingConfirmed(requestIndicationInfo2: Boolean, buffer: Int, alarmInterval: Int) {
        importedRoute.selected = requestIndicationInfo2
        TrackDatabase.setImportedRouteSelected(lRouteId, requestIndicationInfo2)
        if (requestIndicationInfo2) {
            showMessageWithSnackBar(getString(R.string.route_following_active_info))
        }
        if (requestIndicationInfo2 && buffer > 0) {
            if (TrackUtils.isWithinRoute(buffer, listLatLng)) {
                TrackUtils.setPrefLong(mActivity!!, "pref_route_following_id", lRouteId)
                TrackUtils.setPrefInt(mActivity!!, "pref_route_following_type", 2)
                TrackUtils.setPrefInt(mActivity!!, "pref_route_following_buffer", buffer)
                TrackUtils.setPrefInt(mActivity!!, "pref_route_following_alarm", alarmInterval)
            } else {
                showMessageWithSnackBar(getString(R.string.route_follow_fail))
            }
        }
    }

    /**
     * Shows the overlay once with an indeterminate bar; later calls only update the message until
     * closeProgress and a tap hide it.
     */
    fun showProgress(hint: String) {
        if (!isProgressShown) {
            flProgress!!.visibility = View.VISIBLE
            progressBar.isIndeterminate = true
            isProgressShown = true
        }
        findViewById<TextView>(R.id.progress_message).text = hint
    }

    /**
     * Takes the picker's URI and starts the export on ioExecutor with the type remembered from
     * handleExportResult. A cancelled picker or a missing URI does nothing.
     */
    private fun handleFileChooserResult(result: ActivityResult) {
        val resultData = result.data
        if (resultData != null) {
            val uri = resultData.data
            val resultCode = result.resultCode
            if (uri != null && resultCode == Activity.RESULT_OK) {
                val filename = FileUtils.getFileName(mContext!!, uri)
                Log.d("MyTracks", "uri:$uri")
                ExportHelper.exportRoute(mContext
                        , ioExecutor
                        , myDB
                        , importedRoute
                        , strExportType
                        , 2
                        , uri
                        , filename
                        , progressListener)
            }
        }
    }

    /**
     * Needs a ready map. The snapshot arrives asynchronously and is combined with the rest of the
     * screen in onPrintBitmapReady.
     */
    private fun printScreen() {
        val mMap = mMap
        if (mMap == null) { //map is not ready
            showMessageWithSnackBar("No map to print.")
            return
        }
        val screenshotSaver = PrintHelper(this@ImportedRouteDetailActivity)
        screenshotSaver.scaleMode = PrintHelper.SCALE_MODE_FIT
        mMap.snapshot { bitmap -> onPrintBitmapReady(screenshotSaver, bitmap) }
    }

    /**
     * Draws the whole window into a bitmap and crops it from the top of the visible frame, at the
     * map's left edge and with the map's width. It then paints the map snapshot over the map's
     * position. If the map starts at screen y 210 and the visible frame at 63, the snapshot goes
     * 147 px down. A blank name becomes "MyTracks-I " plus the begin time, and the source bitmaps
     * are recycled after saving.
     */
    private fun onPrintBitmapReady(screenshotSaver: PrintHelper, bmpImportedRoutePrint: Bitmap?) {
        if (bmpImportedRoutePrint == null) {
            showMessageWithSnackBar("Map snapshot failed.")
            return
        }
        val rootView = window.decorView.rootView
        val outRect = Rect()
        rootView.getWindowVisibleDisplayFrame(outRect)
        val topOffset = outRect.top
        val captureHeight = rootView.height - topOffset
        val outLocation = IntArray(2)

        //这里的outLocation[1]已经包括了notification bar的高度了
        val mapViewId = findViewById<View>(2131296580)
        mapViewId.getLocationOnScreen(outLocation)
        val mapTopOffset = outLocation[1] - topOffset
        val mapLeftOffset = outLocation[0]
        val mapWidth = mapViewId.width
        val mScreenWidth = rootView.width
        val screenHeightIncluding = rootView.height //including notification bar.
        val mBmpCaptured = Bitmap.createBitmap(mScreenWidth, screenHeightIncluding, Bitmap.Config.ARGB_8888)
        mBmpCaptured.setHasAlpha(false)
        val canvas = Canvas(mBmpCaptured)
        rootView.draw(canvas)
        val bmpFirstPart = Bitmap.createBitmap(mBmpCaptured, mapLeftOffset, topOffset, mapWidth, captureHeight)
        mBmpCaptured.recycle()
        val bmpToPrint = Bitmap.createBitmap(mapWidth, captureHeight, Bitmap.Config.ARGB_8888)
        bmpToPrint.setHasAlpha(false)
        // screen content first, then the map snapshot over the map area
        val canvas2 = Canvas(bmpToPrint)
        canvas2.drawBitmap(bmpFirstPart, 0f, 0f, null)
        canvas2.drawBitmap(bmpImportedRoutePrint, 0f, mapTopOffset.toFloat(), null)
        logFirebaseAnalytics("Print_my_track")
        var value = importedRoute.routeName
        if (value == null || value.isEmpty()) {
            value = "MyTracks-I " + TrackUtils.formatTimestamp(19, importedRoute.beginTime)
        }
        screenshotSaver.printBitmap(value, bmpToPrint)
        bmpImportedRoutePrint.recycle()
        bmpFirstPart.recycle()
    }

    /**
     * Handles the result from the list screen. Code 8 with extras starts an export: "PHONE" opens
     * the document picker, and "GOOGLEDRIVE" builds a DriveExporter whose extension follows the
     * type and defaults to gpx. Code 3 deletes the imported route, shows its name if a row was
     * removed, and closes with 11. Any other code does nothing.
     */
    private fun handleExportResult(result: ActivityResult) {
        val intent = result.data
        val bundle = intent?.extras
        isReturnedFromActivityResultOrConfigChanged = true
        val resultCode = result.resultCode
        if (resultCode != 3) {
            if (resultCode == 8 && bundle != null) {
                strExportType = bundle.getString("com.obvarex.android.mytracks.exportType")
                val directory = bundle.getString("com.obvarex.android.mytracks.exportTo")
                Log.d("MyTracks", "export type:$strExportType, to:$directory")
                if (directory!! == "PHONE") {
                    val filename = getExportedFileName(strExportType)
                    createFileThenExport(filename)
                } else if (directory == "GOOGLEDRIVE") {
                    var extension = "gpx"
                    if ("GPX" == strExportType) {
                        logFirebaseAnalytics("ExportGpxToDrive")
                    } else if ("KML" == strExportType) {
                        logFirebaseAnalytics("ExportKmlToDrive")
                        extension = "kml"
                    } else if ("KMZ" == strExportType) {
                        logFirebaseAnalytics("ExportKmzToDrive")
                        extension = "kmz"
                    } else if ("CSV" == strExportType) {
                        logFirebaseAnalytics("ExportCsvToDrive")
                        extension = "csv"
                    }
                    googleDriveWriter = DriveExporter(
                            mContext!!
                            , ioExecutor
                            , myDB
                            , Collections.singletonList<MyRouteBean>(importedRoute)
                            , 2
                            , extension
                            , progressListener
                            , authorizationLauncher
                    )
                    googleDriveWriter!!.exportToDrive()
                }
            }
            return
        }
        // the route was deleted from the list screen
        if (TrackDatabase.deleteImportedRoute(lRouteId) > 0) {
            showMessageWithSnackBar(getString(R.string.route_deleted) + strRouteName)
            Log.d("MyTracks", "route($strRouteName) is deleted,  ")
        }
        setResult(11)
        finish()
    }

    /**
     * The map type button cycles normal, hybrid and terrain, and leaves other types unchanged. The
     * location button alternates between zoom 5 and the zoom remembered after the last full draw.
     * The replay button stops a running replay by clearing the flag that drawOneLocation polls.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.closePhotosButton) {
            rlPhotos?.visibility = View.GONE
            llRouteInfo?.visibility = View.VISIBLE
            hsvSmallPhoto?.visibility = View.VISIBLE
        } else if (v.id == R.id.MapTypeButton) {
            val mMap = mMap ?: return
            if (mMap.mapType == GoogleMap.MAP_TYPE_NORMAL) {
                mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            } else if (mMap.mapType == GoogleMap.MAP_TYPE_HYBRID) {
                mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
            } else if (mMap.mapType == GoogleMap.MAP_TYPE_TERRAIN) {
                mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        } else if (v.id == R.id.myTrackLocationButton) {
            val mMap = mMap ?: return
            var myLatLng = latlngOfRouteFullScreen
            if (myLatLng == null) {
                myLatLng = mMap.cameraPosition.target
            }
            iClickZoomCount++
            val myZoom: Float
            if (iClickZoomCount % 2 == 0) {
                myZoom = fZoomLevelOfRouteFullScreen
            } else {
                myZoom = ZOOM_LEVEL_LARGE_SCOPE.toFloat()
            }
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, myZoom))
        } else if (v.id == R.id.collapsableInfo) {
            // Collapsing hides the description and the stats block; expanding restores the
            // description only when it has text.
            if (visibleOfAllRouteInfo) {
                visibleOfAllRouteInfo = false
                tvRouteDesc?.visibility = View.GONE
                findViewById<View>(R.id.Base_mockData_linearLayout).visibility = View.GONE
            } else {
                visibleOfAllRouteInfo = true
                val strRouteDesc = strRouteDesc
                tvRouteDesc?.visibility = if (strRouteDesc != null && strRouteDesc.trim { it <= ' ' }.isNotEmpty()) View.VISIBLE else View.GONE
                findViewById<View>(R.id.Base_mockData_linearLayout).visibility = View.VISIBLE
            }
        } else if (v.id == R.id.ibReplayRoute) {
            if (isAnimationReplaying) {
                isAnimationReplaying = false
                ibReplay?.setImageResource(R.drawable.ic_play_arrow_white_24dp)
            } else {
                showAnimationSettingDialog()
            }
        }
    }

    /**
     * true hides the first view and shows the other two; false does the opposite.
     */
    private fun setRubberVisible(isScreenShot: Boolean) {
        findViewById<View>(2131296745).visibility = if (isScreenShot) View.GONE else View.VISIBLE
        findViewById<View>(2131296695).visibility = if (isScreenShot) View.VISIBLE else View.GONE
        findViewById<View>(R.id.llPieChart).visibility = if (!isScreenShot) View.GONE else View.VISIBLE
    }

    companion object {
        /** DialogButtonListener kind 1: a cancel button of this screen's dialogs, which only dismisses. */
        @JvmStatic
        fun onImportDialogClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
