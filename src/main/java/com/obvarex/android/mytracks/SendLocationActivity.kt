/*
 * Screen that lets the user share the latest location once or start a live broadcast. The last
 * known fix arrives as an intent extra. Later fixes come through SessionViewModel's LiveData into
 * onLocationUpdate, which keeps the lat, lng, time and accuracy fields that sendMessage builds its
 * share link from. A main-thread Handler drives a once-per-second status loop started in onResume,
 * and it also receives ServerClient's replies to a live-broadcast request. While the screen is
 * visible, the location service started with intentLocation runs at interval 1. onPause either
 * stops that service or restarts it at the background interval from preferences, depending on
 * MyApplication's live-broadcast begin time.
 */
package com.obvarex.android.mytracks

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.obvarex.android.mytracks.bean.ResponseBean
import app.core.SessionViewModel

class SendLocationActivity : MyAppCompatActivity(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {
    private lateinit var mContext: Context
    private lateinit var locationViewModel: SessionViewModel
    private lateinit var intentLocation: Intent
    private lateinit var llSendOneTimeHint: LinearLayout
    private lateinit var tvLocationHint: TextView
    private lateinit var btnSend: Button
    private lateinit var progressBar: ProgressBar
    /**
     * The latest fix, copied from currentLocation. thisLocationTime stays 0 until a fix arrives;
     * updateLocationStatus shows its waiting messages while it is 0 and enables the send button
     * once it is nonzero.
     */
    private var thisLocationTime: Long = 0
    private var thisLat = 0f
    private var thisLng = 0f
    private var thisAccuracy = 0
    private var currentLocation: Location? = null
    private lateinit var intentSender: Intent
    private lateinit var strMeter: String
    private lateinit var strLocationSuccess: String
    private lateinit var strAid: String
    private lateinit var intentSubscribe: Intent
    /**
     * Message code of the self-rescheduling status loop; handleMessage also switches on the
     * literal codes 199, 98 and 198.
     */
    private val UPDATE_LOCATION_STATUS = 6
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var mHandler: Handler
    private var isPaused = false
    private var mAdView: AdView? = null
    private var mResumeTime: Long = 0
    /**
     * Set once in onCreate; onPause and onResume pause or resume the banner only when it was
     * loaded.
     */
    private var isBannerAdPermitable: Boolean = false
    /**
     * Created only when the free trial has expired; onStop shows it once the activity is
     * finishing.
     */
    private var mInterstitialAd: InterstitialAdManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_location)
        Log.d("MyTracks", "SendLocation: onCreate---")
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)
        setStatusBarColorAndEdgeToEdge()

        mContext = this
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        //initiate a Handler
        mHandler = Handler(mainLooper) { inputMessage: Message ->
            this.handleMessage(inputMessage)
            true
        }
        llSendOneTimeHint = findViewById(R.id.ll_sendOneTimeHint)
        llSendOneTimeHint.setVisibility(View.GONE)
        val rgMyTracks = findViewById<RadioGroup>(R.id.rg_myTracks)
        rgMyTracks.setOnCheckedChangeListener(this)
        tvLocationHint = findViewById(R.id.tv_locationHint)
        btnSend = findViewById(R.id.btn_send)
        btnSend.setOnClickListener(this)
        progressBar = findViewById(R.id.progressBar)
        progressBar.setVisibility(View.GONE)

        strMeter = resources.getString(R.string.meter)
        strLocationSuccess = resources.getString(R.string.location_updated)
        // Hex device id, used both in the encrypted broadcast payload and in the live link.
        strAid = TrackUtils.getDeviceIdHex(this)
        val intent = intent
        val currentLocation =
            intent.getParcelableExtra<Location?>("com.obvarex.android.mytracks.intentExtraName_position")
        this.currentLocation = currentLocation
        // The extra may be missing, in which case the fields stay at zero until the ViewModel
        // delivers a fix; a fix whose time is 0 leaves the hint text untouched.
        if (currentLocation != null) {
            thisLocationTime = currentLocation.getTime()
            thisLat = currentLocation.getLatitude().toFloat()
            thisLng = currentLocation.getLongitude().toFloat()
            thisAccuracy = currentLocation.getAccuracy().toInt()
            if (thisLocationTime > 0) {
                tvLocationHint.setText(
                    getString(
                        R.string.location_hint_txt,
                        strLocationSuccess,
                        TrackUtils.formatDateTimeRelative(
                            19,
                            thisLocationTime, "", true
                        ),
                        if (thisAccuracy > 0) "    +-$thisAccuracy$strMeter" else ""
                    )
                )
            }
        }

        // onResume and onPause reuse this one intent object, and each overwrites its interval
        // extra before starting or stopping the service.
        intentLocation = Intent(mContext.getApplicationContext(), GPL::class.java)
        intentSender = Intent(Intent.ACTION_SEND)
        intentSender.setType("text/plain")

        intentSubscribe =
            Intent(mContext, PayActivity5::class.java).putExtra(
                "com.obvarex.android.mytracks.intentExtraName_action",
                "action_advanced_feature"
            )

        // Create an ViewModel for receiving location change.
        val locationObserver = Observer<Location?> { location: Location? ->
            onLocationUpdate(location)
        }
        locationViewModel =
            ViewModelProvider(this)[SessionViewModel::class.java]
        // With this activity as owner, updates are delivered only while it is started, and the
        // observer is removed on destroy.
        locationViewModel.liveData.observe(this, locationObserver)

        mAdView = findViewById<AdView?>(R.id.adView)
        val isAdFreePermitted = TrackUtils.hasAdFreeAccess(this)
        isBannerAdPermitable = !isAdFreePermitted
        // The banner is shown and loaded only without ad-free access; otherwise it is hidden and
        // never loaded.
        if (!isAdFreePermitted) {
            mAdView!!.setVisibility(View.VISIBLE)
            mAdView!!.setAdListener(AdLoadListener(5))
            val adRequest = AdRequest.Builder().build()
            mAdView!!.loadAd(adRequest)
        } else {
            mAdView!!.setVisibility(View.GONE)
        }

        if (TrackUtils.isFreeTrialExpired(this)) {
            mInterstitialAd = InterstitialAdManager(this)
        }else{
            mInterstitialAd = null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onDestroy() {
        mAdView!!.destroy()
        super.onDestroy()
        Log.d("MyTracks", "SLA: onDestroy---")
        // Removing the pending status message ends the loop, which otherwise reschedules itself
        // every second.
        mHandler.removeMessages(UPDATE_LOCATION_STATUS)
        mHandler.removeMessages(98)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.getItemId()

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            Log.d("MyTracks", "SendLocation:home pressed------")
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        if (isBannerAdPermitable) {
            mAdView!!.pause()
        }
        super.onPause()
        Log.d("MyTracks", "SendLocation: onPause---")
        isPaused = true

        // With a begin time below 10000 the service gets interval -1 and is stopped; otherwise it
        // is restarted in the foreground at the background interval.
        if (MyApplication.getLiveBroadcastBeginTime() < 10000L) {
            intentLocation.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", -1)
            stopService(intentLocation)
        } else {
            val sp = PreferenceManager.getDefaultSharedPreferences(this)
            // The preference is stored as a string and defaults to "3"; a non-numeric value such
            // as "abc" falls back to 10.
            val strInterval = sp.getString("pref_location_interval_background", "3")
            var lInterval: Int
            try {
                lInterval = Integer.parseInt(strInterval)
            } catch (e: NumberFormatException) {
                Log.e("MyTracks", "SLA: NumberFormatException", e)
                lInterval = 10
            }
            intentLocation.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", lInterval)
            startForegroundServiceInAllBuild(intentLocation)
        }
    }


    override fun onResume() {
        super.onResume()
        if (isBannerAdPermitable) {
            mAdView!!.resume()
        }
        Log.d("MyTracks", "SendLocation: onResume---")
        isPaused = false

        // Interval 1 is sent each time the screen becomes visible, replacing the background
        // setting that onPause may have sent.
        intentLocation.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", 1)
        startForegroundServiceInAllBuild(intentLocation)

        // mResumeTime anchors the loop, and each follow-up tick is scheduled for the next whole
        // second after this moment.
        mResumeTime = SystemClock.uptimeMillis()
        // Only one status update chain may run at a time
        mHandler.removeMessages(UPDATE_LOCATION_STATUS)
        mHandler.sendEmptyMessage(UPDATE_LOCATION_STATUS)

        // If a broadcast is already running, the live option is disabled and the user is told only
        // one is allowed. Otherwise live broadcast is preselected, which hides the one-time hint
        // through onCheckedChanged.
        if (MyApplication.getLiveBroadcastBeginTime() > 10000L) {
            findViewById<View>(R.id.rb_liveBroad).setEnabled(false)
            showSnackBar(getString(R.string.one_live_broadcast_only))
        } else {
            (findViewById<View?>(R.id.rb_liveBroad) as RadioButton).setChecked(true)
        }
    }

    /**
     * Start time of the pending broadcast request; processDoLiveBroadcastResponse reads it again
     * when the reply arrives, so it must not change between the request and the reply.
     */
    internal var lLiveBeginTime: Long = 0
    /**
     * Checks run in this order: a broadcast already running, the network, then the trial period.
     * The button is disabled and the request sent only when all three pass.
     */
    private fun doLiveBroadcast() {
        if (MyApplication.getLiveBroadcastBeginTime() > 10000L) {
            showSnackBar(getString(R.string.one_live_broadcast_only))
            return
        }
        if (!TrackUtils.isNetworkAvailable(mContext)) {
            showSnackBar(getString(R.string.network_error))
            return
        }
        val allowed = TrackUtils.isWithinTrialPeriod(mContext)
        if (!allowed) {
            startActivity(intentSubscribe)
        } else {
            btnSend.setEnabled(false)
            progressBar.setVisibility(View.VISIBLE)
            this.lLiveBeginTime = System.currentTimeMillis()
            val encrypted: String
            try {
                // The payload is the device id, the begin time in ms and 60, joined by commas,
                // e.g. "ab12,5000,60"; the 60 matches the interval saved later and the itv=60 link
                // parameter.
                encrypted = CipherUtils.encrypt(
                    strAid + ","
                            + lLiveBeginTime
                            + ",60"
                )
            } catch (e: Exception) {
                Log.e("MyTracks", "encrypt error", e)
                return
            }

            //将加密后的轨迹在本地保存一份
            TrackUtils.setPrefString(mContext, "pref_live_broadcast_encrypted", encrypted)
            // ServerClient posts its reply to mHandler, so the result is handled in handleMessage
            // on the main thread.
            ServerClient(mContext)
                .also { it.handler = mHandler }
                .sendLiveBroadcast(1, encrypted)
        }
    }

    /**
     * A null location clears currentLocation but keeps the previous fields, so a later send reuses
     * the last fix.
     */
    fun onLocationUpdate(location: Location?) {
        currentLocation = location
        if (currentLocation != null) {
            thisLocationTime = currentLocation!!.getTime()
            thisLat = currentLocation!!.getLatitude().toFloat()
            thisLng = currentLocation!!.getLongitude().toFloat()
            thisAccuracy = currentLocation!!.getAccuracy().toInt()
            // The fields are updated even while paused so a later send uses the newest fix, but
            // the hint text is rewritten only while the screen is active.
            if (!isPaused && thisLocationTime > 0) {
                tvLocationHint.setText(
                    getString(
                        R.string.location_hint_txt,
                        strLocationSuccess,
                        TrackUtils.formatDateTimeRelative(
                            19,
                            thisLocationTime, "", true
                        ),
                        if (thisAccuracy > 0) "   +-$thisAccuracy$strMeter" else ""
                    )
                )
            }
        }
    }

    /**
     * Builds the link from the stored fix: lat 1.5, lng 2.25, time 1000 and accuracy 8 give
     * ll=1.5,2.25&t=1000&a=8 plus the language code. The message is that link prefixed with the
     * app name in brackets.
     */
    private fun sendMessage() {
        val urlShow =
            "https://www.share.example/mt/pt.html?" + "ll=" +
                    thisLat +
                    "," + thisLng +
                    "&t=" + thisLocationTime +
                    "&a=" + thisAccuracy +
                    "&hl=" + TrackUtils.getAppLanguageCode()
        
        val msg:String ="[" +
                mContext.getString(R.string.app_name) +
                "]  " +
                urlShow
        intentSender.putExtra(Intent.EXTRA_TEXT, msg);
        // The chooser title is the same text as the message being shared.
        startActivity(Intent.createChooser(intentSender, msg))
    }

    override fun onClick(v: View) {
        // The checked radio button decides the action, and with neither one checked nothing
        // happens. The analytics event is logged before the action runs, even if that action then
        // stops on one of its checks.
        if (v.id == R.id.btn_send) {
            if ((findViewById<View?>(R.id.rb_sendToPartner) as RadioButton).isChecked()) {
                logFirebaseAnalytics("send_message")
                sendMessage()
            } else if ((findViewById<View?>(R.id.rb_liveBroad) as RadioButton).isChecked()) {
                logFirebaseAnalytics("live_broadcast")
                doLiveBroadcast()
            }
        }
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // The one-time hint is visible only while sending to a partner is selected.
        if (checkedId == R.id.rb_liveBroad) {
            llSendOneTimeHint.setVisibility(View.GONE)
        } else if (checkedId == R.id.rb_sendToPartner) {
            llSendOneTimeHint.setVisibility(View.VISIBLE)
        }
    }


    private fun logFirebaseAnalytics(reason: String) {
        // Each event carries the device id and the current wall-clock time in ms.
        val bundle = Bundle()
        bundle.putString("aid", TrackUtils.getDeviceIdHex(mContext))
        bundle.putLong("time", System.currentTimeMillis())
        mFirebaseAnalytics.logEvent(reason, bundle)
    }

    private fun startForegroundServiceInAllBuild(i: Intent?) {
        // startForegroundService exists only from API 26; older builds use startService.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(i)
        } else {
            startService(i)
        }
    }

    private var mGpsLostNumber = 0
    /**
     * While no fix has arrived, the loop cycles through four waiting messages with mGpsLostNumber
     * going 0, 1, 2, 3, 0.
     */
    private fun updateLocationStatus() {
        if (this.thisLocationTime == 0L) {
            if (mGpsLostNumber == 0) {
                tvLocationHint.setText(R.string.waiting_for_location)
            } else if (mGpsLostNumber == 1) {
                tvLocationHint.setText(R.string.waiting_for_location_1)
            } else if (mGpsLostNumber == 2) {
                tvLocationHint.setText(R.string.waiting_for_location_2)
            } else if (mGpsLostNumber == 3) {
                tvLocationHint.setText(R.string.waiting_for_location_3)
            }
            mGpsLostNumber = (mGpsLostNumber + 1) %4
        } else {
            btnSend.setEnabled(true)
        }
        val now = SystemClock.uptimeMillis()
        // If resume happened at 10000 and now is 12350, then 2350 % 1000 = 350, so the next tick
        // comes in 650 ms at 13000. This keeps ticks on whole seconds after resume despite handler
        // latency.
        val timenext = 1000L - (now - mResumeTime) % 1000L
        mHandler.sendEmptyMessageDelayed(UPDATE_LOCATION_STATUS, timenext)
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        Log.d("MyTracks", "isFinishing onStop:" + isFinishing)
        // isFinishing separates leaving the screen from merely going to the background, so the
        // interstitial shows only on exit.
        if (isFinishing && mInterstitialAd != null) {
            Log.d("MyTracks", "display Interstitial Ad-----")
            mInterstitialAd!!.showAd(0.4)
        }
    }

    private fun showSnackBar(msg: String) {
        val con = findViewById<View>(R.id.main)
        Snackbar.make(
            con,
            msg, Snackbar.LENGTH_SHORT
        ).show()
    }
    private fun processDoLiveBroadcastResponse(message: Message) {
        // message.obj must hold a ResponseBean; handleMessage routes only code 98 here.
        val response = message.obj as ResponseBean
        val errorCode = response.errorCode
        if (errorCode == 0) {
            val lineNumbers = response.recordsNumber
            // recordsNumber 1 takes the success path, 0 shows the save-failed snackbar, and any
            // other count changes nothing.
            when (lineNumbers) {
                1 -> {
                    Log.d("MyTracks", "Succeed to save live broadcast------")
                    logFirebaseAnalytics("live_broadcast_success")

                    showSnackBar(getString(R.string.begin_broadcast_msg))
                    TrackUtils.decrementFeaturePermissions(mContext)

                    // Storing the begin time in preferences and in MyApplication makes onResume,
                    // onPause and doLiveBroadcast treat a broadcast as running from now on.
                    TrackUtils.setPrefLong(
                        mContext,
                        "pref_live_broadcast_begin_time",
                        lLiveBeginTime
                    )
                    MyApplication.setLiveBroadcastBeginTime(lLiveBeginTime)
                    // Interval 60 matches the value inside the encrypted payload and the itv
                    // parameter of the link.
                    TrackUtils.setPrefInt(
                        mContext,
                        "pref_live_broadcast_interval",
                        60
                    )
                    TrackUtils.setPrefInt(
                        mContext,
                        "pref_live_broadcast_number",
                        0
                    )
                    val urlShow =
                        ("[Live from "
                                + mContext.getString(R.string.app_name)
                                + "]  "
                                + "https://www.share.example/mt/liveb.html?a=" + strAid +
                                "&itv=60" +
                                "&bt=" +
                                lLiveBeginTime +
                                "&l=" + TrackUtils.getAppLanguageCode())

                    // The share text is kept in preferences so it can be read again after this
                    // screen is gone.
                    TrackUtils.setPrefString(
                        mContext,
                        "pref_live_broadcast_url",
                        urlShow
                    )

                    intentSender.putExtra(Intent.EXTRA_TEXT, urlShow);
                    startActivity(Intent.createChooser(intentSender, urlShow))
                }
                0 -> {
                    Log.e("MyTracks", "Failed to save live broadcast------")
                    showSnackBar(getString(R.string.save_failed))
                }
            }
        } else {
            Log.e("MyTracks", "Error of start live broadcast:" + response.message)
            showSnackBar("Error:" + response.message)
        }
    }

    private fun handleMessage(msg: Message) {
        // Codes 199, 98 and 198 each re-enable the send button and hide the progress bar that
        // doLiveBroadcast showed; only 98 has its reply processed, and the other two only show a
        // snackbar.
        when (msg.what) {
            UPDATE_LOCATION_STATUS -> updateLocationStatus()
            199 -> {
                showSnackBar(getString(R.string.network_error))
                btnSend.setEnabled(true)
                progressBar.setVisibility(View.GONE)
            }
            98 -> {
                processDoLiveBroadcastResponse(msg)
                btnSend.setEnabled(true)
                progressBar.setVisibility(View.GONE)
            }
            198 -> {
                showSnackBar(getString(R.string.live_broadcast_just_started))
                btnSend.setEnabled(true)
                progressBar.setVisibility(View.GONE)
            }
            else -> Log.e("MyTracks", "Unhandled message: " + msg.what)
        }
    }
}
