/*
 * Shows live figures for the route being recorded by MainActivity5: elapsed time, two formatted
 * speeds, a distance figure and a panel built from stored positions. onStart reads the unit
 * preferences, onViewCreated binds the views and sets up an optional banner ad and a main-thread
 * handler, and onResume relabels the headings, starts the handler loop and loads every position
 * stored since the route began into TrackStatsPanel. Message 11 on uiHandler runs updateStats,
 * which reposts itself at each full second until onPause removes it or the route is paused. The
 * handler must exist before onPause or onResume run, because both dereference it with !!.
 */
package com.obvarex.android.mytracks.main

import android.content.Context
import android.database.Cursor
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.obvarex.android.mytracks.MyApplication
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.TrackUtils
import app.core.AppStateViewModel
import app.core.SessionViewModel
import app.geometry.ScreenSize
import ui.chart.RouteSegment

class FragmentDetail : Fragment() {
    /**
     * Built on the first onResume that finds a route in progress, then reset and reused on later
     * resumes.
     */
    var trackStats: TrackStatsPanel? = null
    var adContainer: FrameLayout? = null
    var adView: AdView? = null
    var titleLabel: TextView? = null
    var subtitleLabel: TextView? = null
    var timeText: TextView? = null
    var speedText: TextView? = null
    var distanceText: TextView? = null
    var altitudeText: TextView? = null
    var gradeText: TextView? = null
    var averageSpeedText: TextView? = null
    var speedUnitText: TextView? = null
    var routeDistance = 0f
    var maxSpeed = 0f
    /**
     * Set in onStart: 3.28084 when routeType is "2", otherwise 1.0.
     */
    var unitFactor = 0f
    /**
     * Filled in onViewCreated, which runs before onStart, so onStart can write it into the time
     * and distance views.
     */
    var emptyText: String? = null
    var routeType: String? = null
    /**
     * True when TrackUtils.isFreeTrialExpired says so; every ad lifecycle call in this class
     * checks it first.
     */
    var adsEnabled = false
    /**
     * Chooses which heading string onResume shows and is passed to every formatSpeed call.
     */
    var imperialUnits = false
    /**
     * The calibration preference truncated toward zero by toInt, so 12.7 becomes 12 and -3.9
     * becomes -3.
     */
    var altitudeOffset = 0
    var routeViewModel: SessionViewModel? = null
    /**
     * Created in onViewCreated and cleared in onDestroy.
     */
    var uiHandler: android.os.Handler? = null

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        Log.d("MyTracks", "FragmentDetail onCreate---")
        // Scoped to the activity, so this fragment shares one SessionViewModel instance with
        // anything else using that activity as owner.
        routeViewModel = requireActivity().let { ViewModelProvider(it)[SessionViewModel::class.java] }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("MyTracks", "FragmentDetail onCreateView---")
        return inflater.inflate(R.layout.fragment_detail, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adsEnabled) adView?.destroy()
        uiHandler?.run {
            // A null token removes every pending message, so no queued updateStats can run once
            // the fragment is gone.
            removeCallbacksAndMessages(null)
            uiHandler = null
        }
    }

    override fun onPause() {
        if (adsEnabled) adView?.run { pause() }
        super.onPause()
        Log.d("MyTracks", "FDetail onPause---")
        // Removing message 11 ends the self-reposting updateStats loop; onResume starts it again.
        uiHandler!!.removeMessages(11)
        uiHandler!!.removeMessages(12)
    }

    override fun onResume() {
        super.onResume()
        Log.d("MyTracks", "FDetail onResume---")
        if (adsEnabled) adView?.run { resume() }

        // With no view, the resume stops here, before labels, the handler loop or the history
        // load.
        val rootView = view ?: return
        (MyApplication.latLngAllowed).let{ // it => isDebug
            rootView.findViewById<View>(R.id.textpoint1).visibility = if (it) View.VISIBLE else View.GONE
            rootView.findViewById<View>(R.id.textpointratio).visibility = if (it) View.VISIBLE else View.GONE
        }

        // routeType comes from TrackUtils.getDistanceUnit in onStart; any value other than "1",
        // "2" or "3" leaves the headings as the layout set them.
        when(routeType){
            "1" -> {
                val txt = getString( if(imperialUnits) 2131951871 else 2131952865)
                rootView.findViewById<TextView>(R.id.statsMode).text = txt
                rootView.findViewById<TextView>(R.id.statsModeTotalDistance).text = txt
                rootView.findViewById<TextView>(R.id.statsModeCurrentSpeed).text = getString(2131952866)
            }
            "2" -> {
                val txt = getString( if(imperialUnits) 2131951871 else 2131952868)
                rootView.findViewById<TextView>(R.id.statsMode).text = txt
                rootView.findViewById<TextView>(R.id.statsModeTotalDistance).text = txt
                rootView.findViewById<TextView>(R.id.statsModeCurrentSpeed).text = getString(2131952863)
            }
            "3" -> {
                val txt = getString(2131952870)
                rootView.findViewById<TextView>(R.id.statsMode).text = txt
                rootView.findViewById<TextView>(R.id.statsModeTotalDistance).text = txt
                rootView.findViewById<TextView>(R.id.statsModeCurrentSpeed).text = getString(2131952866)
            }
        }

        // Runs updateStats at once; it then schedules its own next run.
        uiHandler!!.sendEmptyMessage(11)

        val activity = activity as MainActivity5? ?: return
        val t = activity.lRouteBeginTime
        // A begin time of zero means no route is being recorded, so no panel is built and nothing
        // is loaded.
        if(t>0) {
            if (trackStats == null) {
                trackStats = TrackStatsPanel(activity, rootView, t, routeType!="2", adsEnabled)
            } else {
                // Hides the controls, clears markers and chart points and scrolls the chart back
                // to the origin, so points from an earlier route do not mix with the current one.
                trackStats!!.setControlsVisible(false)
                trackStats!!.markers.clear()
                trackStats!!.trackId = 0L
                trackStats!!.chartView.run {
                    clearPoints()
                    scrollTo(0, 0)
                }

                trackStats!!.trackId = activity.lRouteBeginTime
                // A RouteSegment is only made for a positive track id; otherwise track is null.
                trackStats!!.track = if (trackStats!!.trackId > 0) RouteSegment(trackStats!!.trackId) else null
                trackStats!!.altitudeOffset = TrackUtils.getPrefFloat(trackStats!!.activity, "pref_altitude_calibration").toInt()
                trackStats!!.setControlsVisible(true)
            }

            // --- 获取并处理历史数据 ---
            trackStats!!.apply {
                val beginTime = activity.lRouteBeginTime
                val currentTimeMillis = System.currentTimeMillis()
                val locations = ArrayList<Location>()
                // Times of 1000 or less load nothing. For a begin time of 1700000 the filter reads
                // " positionTime>=1700000 and positionTime<=" followed by the current time, which
                // keeps out rows stamped later than now.
                if (beginTime > 1000L) {
                    val builder = StringBuilder(100)
                    builder.append(" positionTime>=")
                    builder.append(beginTime)
                    if (currentTimeMillis > 1000L) {
                        builder.append(" and positionTime<=")
                        builder.append(currentTimeMillis)
                    }
                    // Rows come back oldest first; the column indices read below follow the
                    // projection order, with _id at index 0 left unused.
                    val cursor: Cursor = TrackDatabase.database.query(
                        "tPosition",
                        arrayOf("_id", "lat", "lng", "alt", "speed", "bearing", "accuracy", "positionTime"),
                        builder.toString(), null, null, null, " positionTime ASC "
                    )
                    while (cursor.moveToNext()) {
                        val location = Location("")
                        location.latitude = cursor.getDouble(1)
                        location.longitude = cursor.getDouble(2)
                        // Values below -9998 are stored for missing altitude or speed
                        var altitude = cursor.getDouble(3)
                        if (altitude < -9998.0) altitude = 0.0
                        var speed = cursor.getFloat(4)
                        if (speed < -9998.0f) speed = 0.0f
                        location.altitude = altitude
                        location.speed = speed
                        location.bearing = cursor.getFloat(5)
                        location.accuracy = cursor.getFloat(6)
                        location.time = cursor.getLong(7)
                        locations.add(location)
                    }
                    cursor.close()
                }

                // Each location goes through fillStats into a fresh three-slot array appended to
                // markers in time order, and refresh runs once after all of them are added.
                locations.forEach { location ->
                    val dataPoint = DoubleArray(3)
                    fillStats(location, dataPoint)
                    markers.add(dataPoint)
                }
                refresh()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d("MyTracks", "FragmentDetail onStart---")
        (context ?: return).let{
            it.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).run {
                // Defaults to 10 when the preference has never been stored.
                val routeTypePref = getInt("pref_route_type", 10)
                imperialUnits = TrackUtils.isPaceEnabled(it, routeTypePref)
                routeType = TrackUtils.getDistanceUnit(it, routeTypePref)
                unitFactor = if ("2" == routeType) 3.28084f else 1.0f
            }
            distanceText!!.text = emptyText
            timeText!!.text = emptyText
            // A value of 0 is below 1, so for routeType "1", "2" or "3" the speed view shows "-"
            // until updateStats runs.
            updateSpeedDisplay(0.0f)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("MyTracks", "FragmentDetail viewCreated---")
        // Only what == 11 runs updateStats; returning true marks every message as handled,
        // whatever its code.
        uiHandler = android.os.Handler(Looper.getMainLooper()) { if (it.what == 11) updateStats(); true }
        emptyText = getString(R.string.empty)
        adsEnabled = TrackUtils.isFreeTrialExpired(context)
        adContainer = view.findViewById(R.id.ad_container)
        if (adsEnabled) {
            Log.d("MyTracks", "help: loadBanner---")
            context?.let { ctx ->
                adView?.destroy()
                adView = AdView(ctx)
                adView!!.run {
                    adUnitId = getString(R.string.banner_ad_unit_id)
                    adContainer!!.removeAllViews()
                    adContainer!!.addView(this)
                    val screenSize = ScreenSize.fromContext(ctx)
                    var adWidth = adContainer!!.width.toFloat()
                    // If the ad hasn't been laid out, default to the full screen width.
                    if (adWidth == 0f) adWidth = screenSize.width.toFloat()

                    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, (adWidth / screenSize.density).toInt())
                    setAdSize(adSize)

                    loadAd(AdRequest.Builder().build())
                }
            }
        } else {
            // Without ads the empty container takes no space.
            adContainer!!.visibility = View.GONE
        }

        titleLabel = view.findViewById(R.id.text_view_title)
        subtitleLabel = view.findViewById(R.id.text_view_subtitle)
        timeText = view.findViewById(R.id.text_view_time)
        speedText = view.findViewById(R.id.text_view_speed)
        speedUnitText = view.findViewById(R.id.speedUnit)
        averageSpeedText = view.findViewById(R.id.text_view_averagespeed)
        distanceText = view.findViewById(R.id.text_view_distance)
        altitudeText = view.findViewById(R.id.text_view_altitude)
        gradeText = view.findViewById(R.id.text_view_grade)

        view.findViewById<View>(R.id.imageView3).visibility = View.GONE
        view.findViewById<View>(R.id.imageView1).visibility = View.GONE

        if (context != null) {
            altitudeOffset = TrackUtils.getPrefFloat(context, "pref_altitude_calibration").toInt()
        }

        val activity = requireActivity()
        // Publishes 201 to selectedTrack on the activity-scoped AppStateViewModel each time the
        // view is created.
        ViewModelProvider(activity)[AppStateViewModel::class.java].selectedTrack.setValue(201)

        // Bound to the view lifecycle, so the observer stops when the view is destroyed, even if
        // the fragment lives on.
        routeViewModel!!.liveData.observe(viewLifecycleOwner, ObserverDispatcher(0, this))
    }

    fun updateStats() {
        val activity = activity as MainActivity5? ?: return
        // Returning here schedules nothing, so the once-a-second loop stops while there is no
        // route or while it is paused.
        if (activity.lRouteBeginTime == 0L || activity.lPauseFromTime > 0) return

        // Time since the route began minus the total paused time.
        val totalDuration =
            System.currentTimeMillis() - activity.lRouteBeginTime - activity.lPauseDuration
        // Delay until the next full second
        val timeBalance = 1000 - totalDuration % 1000
        // The positive check avoids dividing by zero. Example: 1500 * 3600 / 600000 = 9.0.
        val avgSpeedTest = if (totalDuration > 0) routeDistance * 3600 / totalDuration else 0f

        distanceText!!.text = getString(
            R.string.distanceString,
            TrackUtils.formatSpeed(avgSpeedTest, routeType, imperialUnits, false),
            TrackUtils.formatSpeed(maxSpeed, routeType, imperialUnits, false)
        )

        timeText!!.text = TrackUtils.formatDuration(totalDuration)
        updateSpeedDisplay(routeDistance)
        // Reposting keeps the loop going until onPause, onDestroy or the early return above ends
        // it.
        uiHandler!!.sendEmptyMessageDelayed(11, timeBalance)
    }

    /**
     * Picks the shown text and the unit resource from routeType and the size of the value; any
     * value below 1 shows "-".
     */
    fun updateSpeedDisplay(currentSpeed: Float) {
        // Formatted once before branching, even for branches that show "-" or the integer form.
        val speedTest = TrackUtils.formatDistance(currentSpeed, routeType, false)
        when(routeType){
            "1" -> {
                when{
                    // Example: 850.6 falls in the next branch and is shown through integerFormat;
                    // 1000 and above shows the formatDistance text.
                    currentSpeed < 1 -> {
                        speedText!!.text = "-"
                        speedUnitText!!.setText(2131951871)
                    }
                    currentSpeed < 1000 -> {
                        speedText!!.text = TrackUtils.integerFormat.format(currentSpeed.toDouble())
                        speedUnitText!!.setText(2131952866)
                    }
                    currentSpeed < 10000 -> {
                        speedText!!.text = speedTest
                        speedUnitText!!.setText(2131952864)
                    }
                    else -> {
                        speedText!!.text = speedTest
                        speedUnitText!!.setText(2131952864)
                    }
                }
            }
            "2" -> {
                // With yardsAndMiles set, values from 1 up to below 1609.34 use one unit string
                // and larger values another; without it, every value of 1 or more uses the same
                // unit string.
                if (MyApplication.yardsAndMiles) {
                    when{
                        currentSpeed < 1 -> {
                            speedText!!.text = "-"
                            speedUnitText!!.setText(2131952871)
                        }
                        currentSpeed < 1609.34f -> {
                            speedText!!.text = speedTest
                            speedUnitText!!.setText(2131952871)
                        }
                        currentSpeed < 16093.4f -> {
                            speedText!!.text = speedTest
                            speedUnitText!!.setText(2131952867)
                        }
                        else -> {
                            speedText!!.text = speedTest
                            speedUnitText!!.setText(2131952867)
                        }
                    }
                } else {
                    when{
                        currentSpeed < 1 -> {
                            speedText!!.text = "-"
                            speedUnitText!!.setText(2131952867)
                        }
                        currentSpeed < 16093.4f -> {
                            speedText!!.text = speedTest
                            speedUnitText!!.setText(2131952867)
                        }
                        else -> {
                            speedText!!.text = speedTest
                            speedUnitText!!.setText(2131952867)
                        }
                    }
                }
            }
            "3" -> {
                // One unit string covers every value in this mode.
                speedText!!.text = if (currentSpeed < 1) "-" else speedTest
                speedUnitText!!.setText(2131952869)
            }
        }
    }
}
