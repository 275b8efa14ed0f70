/*
 * Main screen activity: it hosts the bottom-navigation fragments, runs the options menu, and
 * controls the background location service. In onCreate it opens the track database, registers the
 * result launchers and wires the ViewModels. The observers and the options-menu callbacks then
 * switch the menu items between four fragment layouts, chosen by the value of selectedTrack.
 * onStart prompts for location or notification access, reads the update intervals and starts the
 * location service. onStop either lowers the service to the background interval or stops it,
 * depending on the route and pause fields. Server replies for removing all shares come back as
 * Messages on a main-looper Handler.
 */
package com.obvarex.android.mytracks.main

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.preference.PreferenceManager
import app.billing.BillingManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.ApiException
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.snackbar.Snackbar
import com.obvarex.android.mytracks.CipherUtils
import com.obvarex.android.mytracks.GPL
import com.obvarex.android.mytracks.HelpActivity
import com.obvarex.android.mytracks.LongPressRouteListActivity
import com.obvarex.android.mytracks.MyAppCompatActivity
import com.obvarex.android.mytracks.MyApplication
import com.obvarex.android.mytracks.PayActivity5
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.SendLocationActivity
import com.obvarex.android.mytracks.ServerClient
import com.obvarex.android.mytracks.StatActivity2
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.bean.ResponseBean
import com.obvarex.android.mytracks.group2.GroupActivity
import com.obvarex.android.mytracks.io.BackupRestoreActivity
import com.obvarex.android.mytracks.layer.LayerActivity
import com.obvarex.android.mytracks.settings.SettingsActivity4
import drive.DriveExporter
import app.core.AppStateViewModel
import app.core.ConsumableEvent
import app.core.LiveDataViewModel
import app.core.SessionViewModel

class MainActivity5 : MyAppCompatActivity() {
    /**
     * Handler that receives the responses of the server.
     */
    @JvmField var mHandler: Handler? = null
    /**
     * Receives the Drive authorization result in onGoogleDriveAuthResult; while it is null, a
     * successful authorization is dropped without any log.
     */
    @JvmField var googleDriveWriter: DriveExporter? = null
    @JvmField var myDB: TrackDatabase? = null // Database to save tracks and track points.
    protected var mResources: Resources? = null
    protected var networkService: ServerClient? = null // talks to the server

    /**
     * This field and lRouteBeginTime decide what onStop does: a route counts as running when
     * lRouteBeginTime is above 0 and lPauseFromTime is 0.
     */
    @JvmField var lPauseFromTime: Long = 0
    @JvmField var lPauseDuration: Long = 0
    @JvmField var lRouteBeginTime: Long = 0

    private var layerLauncher: ActivityResultLauncher<Intent>? = null
    private var groupLauncher: ActivityResultLauncher<Intent>? = null
    private var backupLauncher: ActivityResultLauncher<Intent>? = null
    private var payLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Registered in a field initializer, so the registration happens during construction, before
     * the activity reaches STARTED, which registerForActivityResult requires.
     */
    @JvmField var authorizationLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result: ActivityResult ->
        onGoogleDriveAuthResult(result)
    }

    //    xml elements --------------------------------------------------------------------------
    protected var searchView: SearchView? = null
    /**
     * All the mi* items are filled only in onCreateOptionsMenu; the setMenuOf* methods dereference
     * them with !!, so they must not run before the menu exists.
     */
    protected var miSearch: MenuItem? = null // search button with its action view
    protected var miLayer: MenuItem? = null
    protected var miGroup: MenuItem? = null
    protected var miEraser: MenuItem? = null
    protected var miRoutePlanning: MenuItem? = null
    protected var miLiveBroadcast: MenuItem? = null
    protected var miOfflineReady:MenuItem? = null
    protected var miStat: MenuItem? = null
    protected var miRemoveAllShares: MenuItem? = null
    protected var miSync: MenuItem? = null

    //    available only after onCreate()
    private var mContext: Context? = null
    private var imm: InputMethodManager? = null

    /**
     * Read only by isGpsTurnedOn; set in onCreate.
     */
    private var mLocationManager: LocationManager? = null
    /**
     * Kept up to date by the SessionViewModel observer, and passed as an extra when the live
     * broadcast screen opens; it is null until the first value arrives.
     */
    private var currentLocation: Location? = null

    @JvmField var strYesterday: String? = null

    //    ViewModels
    private var uiViewModel: AppStateViewModel? = null
    /**
     * Built in setViewModels and attached in onCreateOptionsMenu, so setViewModels must run before
     * the menu is inflated, or the SearchView gets a null listener.
     */
    private var queryTextListener: SearchView.OnQueryTextListener? = null
    private var searchViewModel: LiveDataViewModel? = null
    private var locationViewModel: SessionViewModel? = null

    fun getSearchViewModel(): LiveDataViewModel? {
        return searchViewModel
    }

    /**
     * ColorStateList takes the first state set that matches, so the order matters. A disabled item
     * matches the first set and turns gray. An enabled, checked item fails the first set, matches
     * the second and turns blue. Any other item falls through to the empty set, which matches
     * everything, and turns gray.
     */
    private fun changeColorOfNavigationBar(navigationBarView: NavigationBarView) {
        val states =
            arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_checked), intArrayOf())
        val colors = intArrayOf(
            Color.rgb(176, 176, 176),
            Color.rgb(16, 114, 198),
            Color.rgb(176, 176, 176)
        )
        val myColorList = ColorStateList(states, colors)
        navigationBarView.setItemIconTintList(myColorList)
        navigationBarView.setItemTextColor(myColorList)
    }

    /**
     * Reading this property has a side effect: each read queues initMobileAds on AsyncTask's
     * shared thread pool. It returns false, so as an IdleHandler it is removed after its first
     * run, and the ads SDK starts once per onCreate, off the main thread, after the queue first
     * goes idle.
     */
    private val idleToInitAds: Boolean
        get() {
            Log.d("MyTracks", "idle to init ads ----")
            AsyncTask.THREAD_POOL_EXECUTOR.execute { initMobileAds() }
            return false
        }

    /**
     * Asks to turn on the location service, or else for the notification permission.
     */
    private fun grantPermissionsOfLocationAndNotification() {
        // Asks for one thing per call. The location-settings dialog takes priority, and the
        // notification prompt appears only once GPS is already on.
        if (!isGpsTurnedOn) {
            AlertDialog.Builder(this)
                .setTitle(R.string.turn_on_location_service)
                .setMessage(R.string.location_service_not_on)
                .setPositiveButton(R.string.ok) { di: DialogInterface, i: Int -> onLocationSettingsDialogClick(di, i) }
                .setNegativeButton(R.string.cancel, null).create().show()
        } else if (!isNotificationGranted) {
            requestNotificationPermission()
        }
    }

    /**
     * Does nothing below API 33, where POST_NOTIFICATIONS is not a runtime permission. The answer
     * arrives in onRequestPermissionsResult.
     */
    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.e("MyTracks", "request NotificationPermission--- ")
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                25
            )
        }
    }

    /**
     * All four launchers must be registered before the activity is STARTED, so this runs from
     * onCreate. The group and pay callbacks ignore their results.
     */
    private fun initActivityResultLauncher() {
        groupLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) {
        }
        // Goes from the nav host to its primary navigation fragment. The as? cast gives null when
        // the current fragment is not a FragmentMap, so the layers are redrawn only when the map
        // is showing.
        layerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) {
            ((supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?)?.childFragmentManager?.primaryNavigationFragment as? FragmentMap)?.layerHelper?.showLayers()
        }
        backupLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) {
            onBackupRestoreResult(it)
        }
        payLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) {
        }
    }

    private val isGpsTurnedOn: Boolean
        get() {
            // Any exception from the provider check counts as GPS off, so onStart then shows the
            // location-settings dialog.
            return try {
                mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (ex: Exception) {
                false
            }
        }

    /**
     * Result codes 14 or 15, logged as restore, make the activity finish and start again with its
     * own intent, so onCreate reopens the database and reloads everything. Codes 16 or 17, logged
     * as backup, only reopen the database. Any other code is ignored.
     */
    private fun onBackupRestoreResult(result: ActivityResult) {
        val r_cde: Int = result.resultCode
        // ------- Restore ----------
        if (r_cde == 14 || r_cde == 15) {
            Log.d("MyTracks", "onActivityResult - Restore. ")
            val fromActivity = intent
            finish()
            startActivity(fromActivity)
        } else if (r_cde == 16 || r_cde == 17) {
            Log.d("MyTracks", "onActivityResult - Backup. ")
            myDB!!.openDatabase()
        }
    }

    /**
     * Only RESULT_OK with non-null data reaches the Drive client. In that case the method returns
     * whether or not parsing succeeded; an ApiException is only logged. A cancel, any other result
     * code, or missing data falls through to the error log.
     */
    private fun onGoogleDriveAuthResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                if (googleDriveWriter != null) {
                    try {
                        val authorizationResult = Identity.getAuthorizationClient(this).getAuthorizationResultFromIntent(data)
                        googleDriveWriter!!.initDriveService(authorizationResult)
                    } catch (e: ApiException) {
                        Log.e("MyTracks", "Authorization failed.", e)
                    }
                }
                return
            }
        }
        Log.e("MyTracks", "User cancelled authorization or error occurred.")
    }

     //------------- Button handlers -------------
    private fun onOptionsButtonClick(view: View) {
        openOptionsMenu()
    }

    /**
     * Any Throwable from the SDK is swallowed, so a failure here never reaches the thread pool
     * thread that runs it.
     */
    private fun initMobileAds() {
        try {
            MobileAds.initialize(applicationContext)
        } catch (ex: Throwable) {
        }
    }

    // -------------------   Menu Handlers ----------------------
    private fun onLocationSettingsDialogClick(di: DialogInterface, i: Int) {
        // Opens the system location settings; the dialog's button index is not used.
        mContext!!.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * Sets the shared ServerClient's handler before sending, so the reply is routed to this
     * activity. The share ids come as a comma-joined string, which is empty when no route has a
     * sid. If either encryption throws, the method logs and returns without sending. The request
     * is tagged 151, which handleMessage routes to processRemoveAllSharesResponse.
     */
    private fun onRemoveAllSharesConfirmed(di: DialogInterface, i: Int) {
        networkService!!.handler = mHandler
        val sids = getRidOfAllShares()
        val encryptedDeviceId: String
        val encryptedShareIds: String
        try {
            encryptedDeviceId = CipherUtils.encrypt(TrackUtils.getDeviceIdHex(networkService!!.context))
            encryptedShareIds = CipherUtils.encrypt(sids)
        } catch (ex: Exception) {
            Log.e("MyTracks", "RA: encrypt error", ex)
            return
        }
        networkService!!.sendRequest("https://www.server.example/mt/jspp/removeAllShares.jsp?p=" + encryptedDeviceId, encryptedShareIds, 151, mHandler)
    }

    /**
     * Runs on the main looper through mHandler. Only code 151 is handled, and any other what value
     * is ignored.
     */
    private fun handleMessage(message: Message) {
        when (message.what) {
            151 -> {
                processRemoveAllSharesResponse(message)
            }
        }
    }

    private fun processRemoveAllSharesResponse(message: Message) {
        // Assumes obj is a ResponseBean; any other object makes the cast throw ClassCastException.
        val rb = message.obj as ResponseBean
        val returnedMsg = rb.message
        showMessageWithSnackBar(returnedMsg)
        Log.e("MyTracks", "remove all shared routes:$returnedMsg")
    }

    /**
     * The cast to MenuBuilder succeeds only for the AppCompat menu implementation, and on success
     * the overflow items show their icons. The item references cached here are what the setMenuOf*
     * methods and onPrepareOptionsMenu later toggle.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.tracklist5, menu)
        (menu as? androidx.appcompat.view.menu.MenuBuilder)?.setOptionalIconsVisible(true)
        TrackUtils.getPrefLong(mContext, "APP_INSTALL_TIME", 0L)
        menu.findItem(R.id.menuSubscribe).isVisible = true
        menu.findItem(R.id.menuBalance).isVisible = false
        menu.findItem(R.id.menuPayOnce).isVisible = false
        miEraser = menu.findItem(R.id.menuEraser)
        miLiveBroadcast = menu.findItem(R.id.menuLiveBroadCast)
        miLayer = menu.findItem(R.id.menuLayer)
        miOfflineReady = menu.findItem(R.id.menuOfflineMap)
        miGroup = menu.findItem(R.id.menuGroup)
        miRoutePlanning = menu.findItem(R.id.menuRoutePlanning)
        miRoutePlanning!!.isVisible = false
        miRemoveAllShares = menu.findItem(R.id.menuRemoveAllShares)
        miSync = menu.findItem(R.id.menuSync)
        miStat = menu.findItem(R.id.menuStat)
        miSearch = menu.findItem(R.id.menuSearch)
        // The action view can be null, and then no query listener is attached.
        searchView = miSearch!!.actionView as SearchView?
        if (searchView != null) {
            searchView!!.setOnQueryTextListener(queryTextListener)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Most branches return true to mark the item as handled. Unmatched items, and the group branch
     * after it launches, go on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.menuSearch) {
            if (searchView != null) {
                Log.d("MyTracks", "SearchView pop soft keyboard---")
                // Expanding by setIconified(false) and then requestFocusFromTouch moves focus into
                // the query field, which brings up the soft keyboard.
                searchView!!.setIconifiedByDefault(true)
                searchView!!.isFocusable = true
                // iconified (query bar hidden only search button) set to false, query bar is shown
                searchView!!.setIconified(false)
                searchView!!.requestFocusFromTouch()
            }
            return true
        }
        if (itemId == R.id.menuGroup) {
            Log.d("MyTracks", "GroupMenuItem clicked in Main5")
            groupLauncher!!.launch(Intent(mContext, GroupActivity::class.java))
        } else if (itemId == R.id.menuEraser) {
            // Menu actions the fragments carry out are posted as ConsumableEvent codes on
            // menuEvent instead of being run here; the eraser uses 101 and the offline map 102.
            uiViewModel!!.menuEvent.value = ConsumableEvent(101)
            return true
        } else if (itemId == R.id.menuLiveBroadCast) {
            val cIntent = Intent(mContext, SendLocationActivity::class.java)
            cIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_position", currentLocation)
            startActivity(cIntent)
            return true
        } else if (itemId == R.id.menuLayer) {
            val cIntent = Intent(mContext, LayerActivity::class.java)
            layerLauncher!!.launch(cIntent)
            return true
        } else if (itemId == R.id.menuOfflineMap) {
            // Subscribed users get the feature event. Everyone else is sent to the payment screen
            // through newIntentSubscribe.
            if (TrackUtils.isSubscribed(mContext)) {
                uiViewModel!!.menuEvent.value = ConsumableEvent(102)
            } else {
                startActivity(newIntentSubscribe(mContext!!))
            }
            return true
        } else if (itemId == R.id.menuRemoveAllShares) {
            AlertDialog.Builder(this)
                .setTitle(R.string.remove_all_shares)
                .setMessage(R.string.remove_all_shares_msg)
                .setPositiveButton(R.string.ok) { di: DialogInterface, i: Int -> onRemoveAllSharesConfirmed(di, i) }
                .setNegativeButton(R.string.cancel, null).create().show()
            return true
        } else if (itemId == R.id.menuSync) {
            val restoreBackIntent = Intent(mContext, BackupRestoreActivity::class.java)
            backupLauncher!!.launch(restoreBackIntent)
            return true
        } else if (itemId == R.id.menuStat) {
            if (TrackUtils.isSubscribed(mContext)) {
                // A subscribed user spends one feature permission through TrackUtils each time the
                // statistics screen opens.
                TrackUtils.decrementFeaturePermissions(mContext)
                startActivity(Intent(mContext, StatActivity2::class.java))
            } else {
                startActivity(newIntentSubscribe(mContext!!))
            }
            return true
        } else if (itemId == R.id.menuSubscribe) {
            payLauncher!!.launch(Intent(mContext, PayActivity5::class.java))
            return true
        } else if (itemId == R.id.menuPreference) {
            startActivity(Intent(mContext, SettingsActivity4::class.java))
            return true
        } else if (itemId == R.id.menuHelp) {
            startActivity(Intent(mContext, HelpActivity::class.java))
            return true
        } else if (itemId == R.id.menuRate) {
            // Tries the store's market scheme first. If no app resolves it, the same intent is
            // retried with the store's web page. If nothing resolves either URI, no activity
            // starts, which avoids ActivityNotFoundException.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=com.obvarex.android.mytracks")
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.obvarex.android.mytracks")
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        @JvmStatic
        fun newIntentSubscribe(context: Context): Intent {
            val cIntent = Intent(context, PayActivity5::class.java)
            cIntent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_advanced_feature")
            return cIntent
        }

        @JvmStatic
        fun newIntentLongPressRouteList(context: Context): Intent {
            return Intent(context, LongPressRouteListActivity::class.java)
        }
    }

    /**
     * The order of steps matters. The Handler exists before any request can be sent. The database
     * is open before saveAppInstallTime writes to it. The launchers are registered before STARTED.
     * setViewModels builds queryTextListener before the options menu is created.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MyTracks", "Main onCreate===")

        // Drawing behind the system bars is turned off here, and setStatusBarColorAndEdgeToEdge
        // then adjusts the window after the content view is set.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.track_list5)
        // Keeps the screen on for as long as this activity's window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        setStatusBarColorAndEdgeToEdge()
        mContext = this
        mResources = resources
        mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

        mHandler = Handler(mainLooper) { message: Message ->
            handleMessage(message)
            true
        }
        networkService = ServerClient(mContext)
        getGlobalPreferences()
        myDB = TrackDatabase(this) //Open database
        myDB!!.openDatabase()
        initActivityResultLauncher()
        // ------------------------- This block is for BottomNavigation ---------------------------------------------
        // Get the NavController from the NavHostFragment------------------------------------------------------------
        // Find the NavHostFragment directly, and not the root content view
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        val navController = navHostFragment!!.navController

        // Set up the BottomNavigationView with the NavController
        val bottomNavigationView = findViewById<NavigationBarView>(R.id.bottom_nav_view)

        // The !! throws if the layout has no bottom_nav_view.
        changeColorOfNavigationBar(bottomNavigationView!!)

        // Select destinations from the menu and follow destination changes
        NavigationUI.setupWithNavController(bottomNavigationView, navController)

        strYesterday = getString(R.string.yesterday)
        // ---------- Save install time after the initialization of myDB. -----------------------------
        saveAppInstallTime()
        addDynamicShortcut()
        setViewModels()
        // The options button is wired only in landscape, where the layout is expected to contain
        // it; the !! would throw if it were missing.
        if (mResources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<View>(R.id.buttonOptions)!!.setOnClickListener { v: View -> onOptionsButtonClick(v) }
        }
        // The lambda reads idleToInitAds on each idle pass; the false it returns removes the
        // handler after the first pass.
        Looper.myQueue().addIdleHandler { idleToInitAds }
    }

    /**
     * A stored value of 0 means the first run: now is written to the preference and, if the
     * database is open, to tAppInstall. Otherwise, right after a restore, the earliest restored DB
     * value replaces the preference. For example, with the preference at 80000 and the DB earliest
     * at 50000, the preference becomes 50000 and 80000 is inserted into the DB.
     */
    private fun saveAppInstallTime() {
        val currentTime = System.currentTimeMillis()
        val sp1 = getSharedPreferences("com.obvarex.android.mytracks.prefs", MODE_PRIVATE)
        val earliestInstallTime = sp1.getLong("APP_INSTALL_TIME", 0L)
        if (earliestInstallTime == 0L) {
            TrackUtils.setPrefLong(this, "APP_INSTALL_TIME", currentTime)
            if (myDB != null && TrackDatabase.isOpen()) TrackDatabase.insertInstallTime(currentTime)
        } else {
            if (TrackUtils.getPrefBoolean(mContext, "pref_just_restored", false)) {
                if (myDB != null && TrackDatabase.isOpen()) {
                    var defaultInstallTime = 0L
                    val database = TrackDatabase.database
                    if (database != null) {
                        val cursor = database.query(
                            "tAppInstall", arrayOf("installTime"), null, null, null, null, " installTime ASC "
                        )
                        // With no rows, defaultInstallTime stays 0, and the check below then falls
                        // back to the preference value.
                        if (cursor.moveToNext()) {
                            defaultInstallTime = cursor.getLong(0)
                        }
                        Log.d("MyTracks", "Install times:" + cursor.count)
                        cursor.close()
                    }

                    // If the database has no valid install time, use the one from the preferences
                    if (defaultInstallTime < 10000L) {
                        defaultInstallTime = earliestInstallTime
                    }
                    TrackUtils.setPrefLong(this, "APP_INSTALL_TIME", defaultInstallTime)
                    TrackDatabase.insertInstallTime(earliestInstallTime)
                    Log.d(
                        "MyTracks", "EarliestInstall:" + TrackUtils.formatTimestamp(19, defaultInstallTime)
                    )
                    // Clearing the flag means the merge runs once per restore. If the DB is not
                    // open, the flag stays set, so the next onCreate tries again.
                    TrackUtils.setPrefBoolean(mContext, "pref_just_restored", false)
                } else {
                    Log.e("MyTracks", "DB failed after restored---")
                }
            }
        }
    }

    /**
     * Pushing a shortcut with the same id "backup" on every onCreate updates the one dynamic
     * shortcut instead of adding another.
     */
    private fun addDynamicShortcut() {
        val intent = Intent(mContext, BackupRestoreActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        val shortcut = ShortcutInfoCompat.Builder(mContext!!, "backup")
            .setShortLabel(getString(R.string.backup))
            .setLongLabel(getString(R.string.backup))
            .setIcon(
                IconCompat.createWithResource(mContext!!, R.drawable.backup_restore)
            )
            .setIntent(intent)
            .build()
        ShortcutManagerCompat.pushDynamicShortcut(mContext!!, shortcut)
    }

    /**
     * setLocationIntervalFromPreference must run before startLocationService, so the service gets
     * the current foreground interval. The service is started again on every onStart, which
     * replaces whatever interval onStop last sent.
     */
    public override fun onStart() {
        super.onStart()
        Log.d("MyTracks", "Main onStart---")
        grantPermissionsOfLocationAndNotification()
        setLocationIntervalFromPreference()
        checkPurchases()
        startLocationService(this, iForegroundLocationInterval)
    }

    public override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * && binds tighter than ||, so the service keeps running in the background when a route has
     * begun and is not paused, or when getLiveBroadcastBeginTime returns more than 10000. In any
     * other case it receives the stop signal. The application context is used because the activity
     * is leaving the foreground.
     */
    override fun onStop() {
        super.onStop()
        // ONLY stop location service if there is no route being recorded.
        val idleDuration: Long = MyApplication.getLiveBroadcastBeginTime()
        if (lRouteBeginTime > 0 && lPauseFromTime == 0L || idleDuration > 10000L) {
            Log.d("MyTracks", "Main:onStop, LOCATION in BACKGROUND")
            startLocationService(applicationContext, iBackgroundLocationInterval)
        } else {
            Log.d("MyTracks", "Main:onStop, send CLOSE signal to location service.")
            stopLocationService(applicationContext)
        }
    }

    /**
     * The Int product 1000*60*60 = 3,600,000 is multiplied by 12L, giving 43,200,000 ms, which is
     * 12 hours, as a Long.
     */
    private val CHECK_PURCHASES_INTERVAL = 1000 * 60 * 60 * 12.toLong()

    /**
     * A stored time of 0 means no check was recorded, so the first call always queries. The
     * listener is cleared first, so this query reports to no screen listener.
     */
    private fun checkPurchases() {
        val mLastTimeCheckPurchases = TrackUtils.getPrefLong(mContext, "PREF_LAST_TIME_CHECK_PURCHASES", 0L)
        val nowTime = System.currentTimeMillis()
        if (nowTime - mLastTimeCheckPurchases >= CHECK_PURCHASES_INTERVAL) {
            BillingManager.getInstance(mContext).purchaseListener = null
            BillingManager.getInstance(mContext).queryPurchases()
        }
    }

    private var iForegroundLocationInterval = 0
    private var iBackgroundLocationInterval = 0

    /**
     * Load the user preferences for the location update rates in foreground and background.
     */
    private fun setLocationIntervalFromPreference() {
        val sContinuousModeForeground = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_location_interval_foreground", "1")
        val sContinuousModeBackground = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_location_interval_background", "3")
        iForegroundLocationInterval = 1
        try {
            iForegroundLocationInterval = Integer.parseInt(sContinuousModeForeground)
        } catch (ex: java.lang.NumberFormatException) {
            Log.e("MyTracks", "NumberFormatException:ForegroundInterval", ex)
        }
        iBackgroundLocationInterval = 3
        try{
            iBackgroundLocationInterval = Integer.parseInt(sContinuousModeBackground)
        } catch (ex: java.lang.NumberFormatException) {
            Log.e("MyTracks", "NumberFormatException:BackgroundInterval", ex)
        }
    }

    /**
     * Copies display preferences into static fields on MyApplication. In this class they are read
     * only here, from onCreate, so a later change takes effect the next time the activity is
     * created.
     */
    private fun getGlobalPreferences() {
        MyApplication.distanceUnit = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_distance_unit", "1")
        MyApplication.latLngAllowed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_latitude_longitude_allowed", false)
        MyApplication.yardsAndMiles = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_yards_and_miles", false)
        MyApplication.displayLabel = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_display_label", false)
        MyApplication.simplifyFollowedTracks = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_simplify_followed_tracks", true)
    }

    /** Starts a service, as a foreground service from Android O on. */
    private fun startForegroundServiceInAllBuild(intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApiCompat.startForegroundService(this, intent)
        } else {
            startService(intent)
        }
    }

    /**
     * Starts the location service with the given update interval.
     */
    private fun startLocationService(context: Context, interval: Int) {
        val intent = Intent(context, GPL::class.java)
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", interval)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * Asks the location service to stop by sending the interval -1.
     */
    private fun stopLocationService(context: Context) {
        // There is no separate stop call: the service receives the interval -1 through the same
        // start path.
        startLocationService(context, -1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val msg = StringBuilder(255)
        msg.append("Permission:onRequestPermissionsResult---")
        msg.append(permissions.size)
        Log.d("MyTracks", msg.toString())
        // An empty result array means the request was interrupted, so there is nothing to inspect.
        // Otherwise the loop finds POST_NOTIFICATIONS, and its granted state is only logged.
        if (grantResults.isEmpty()) return
        var bNotificationGranted = false
        for (i in permissions.indices) {
            if (Manifest.permission.POST_NOTIFICATIONS == permissions[i]) {
                bNotificationGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED
            }
        }
        Log.d("MyTracks", "Notification permission:$bNotificationGranted")
    }

    /**
     * Always true below API 33, where posting notifications needs no runtime grant.
     */
    val isNotificationGranted: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || checkSelfPermission(
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED

    private fun updateCurrentLocation(location: Location?) {
        currentLocation = location
    }

    //  ----------------------- Show/hide Operations -----------------------------------------
    fun hideSoftInput() {
        // Without a focused view or an InputMethodManager, there is no window token to close, and
        // nothing happens.
        val view = currentFocus
        if (imm != null && view != null) {
            imm!!.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun showDialogOfBackgroundLocationHint() {
        BackgroundRunHintDialog().show(supportFragmentManager, "ShowBackgroundRunHint2")
    }

    fun isFineLocationPermissionNotGranted(): Boolean {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Always false below API 29, where background location is not a separate permission.
     */
    val isBackgroundLocationNotGranted: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && checkSelfPermission(
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        ) != PackageManager.PERMISSION_GRANTED

    /**
     * Publishes the new orientation through the ViewModel so observers can react. The !! assumes
     * setViewModels has already run in onCreate.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        Log.d("MyTracks", "Main: onConfigurationChanged---")
        uiViewModel!!.orientation.value = configuration.orientation
    }

    fun collapseSearchView() {
        if (miSearch != null) {
            miSearch!!.collapseActionView()
        }
    }

    /**
     * An expanded search view is collapsed before it is hidden, so no open query field stays
     * behind an invisible item.
     */
    fun setSearchVisible(b: Boolean) {
        if (miSearch != null) {
            if (!b && miSearch!!.isActionViewExpanded) {
                miSearch!!.collapseActionView()
            }
            miSearch!!.isVisible = b
        }
    }

    /**
     * Iconified means collapsed to the search button, so the field counts as visible only when it
     * is not iconified. Before the menu exists, searchView is null and the result is false.
     */
    val isSearchFieldVisible: Boolean
        get() = if (searchView == null) {
            false
        } else !searchView!!.isIconified

    fun collapseSearchViewIfVisible() {
        if (miSearch == null) return
        if (miSearch!!.isActionViewExpanded) {
            miSearch!!.collapseActionView()
        }
    }

    /**
     * Joins the sid of every route with sid > 0 as a comma list. For example, the rows 3 and 7
     * build ",3,7", and substring(1) returns "3,7". If no rows match or the database is closed, it
     * returns "".
     */
    fun getRidOfAllShares(): String {
        if (myDB != null && TrackDatabase.isOpen()) {
            val sb = StringBuilder()
            val cursor = TrackDatabase.database.query(
                "tRoute", arrayOf("_id", "sid"), " sid > 0 ", null, null, null, null
            )
            while (cursor.moveToNext()) {
                sb.append(",").append(cursor.getString(1))
            }
            cursor.close()
            val sids = sb.toString()
            if (sids.isNotEmpty()) {
                return sids.substring(1)
            }
        }
        return ""
    }

    /**
     * All three overloads need R.id.layout_main in the current layout; the !! throws if it is
     * missing.
     */
    fun showMessageWithSnackBar(strResId: Int) {
        Snackbar.make(
            findViewById<View>(R.id.layout_main)!!,
            strResId,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    fun showMessageWithSnackBar(str: String) {
        Snackbar.make(
            findViewById<View>(R.id.layout_main)!!,
            str,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    fun showMessageWithSnackBar(str: String, len: Int) {
        Snackbar.make(
            findViewById<View>(R.id.layout_main)!!, str, len
        ).show()
    }

    //   ----------------------- the 4 options menu of the MapFragment are always disabled, the current fragment is MarkerListFragment ------------
    fun setMenuOfFragmentMarkerList() {
        miSearch!!.isVisible = true
        collapseSearchViewIfVisible()

        miEraser!!.isVisible = false
        miLiveBroadcast!!.isVisible = false
        miLayer!!.isVisible = false
        miOfflineReady!!.isVisible = false

        miRoutePlanning!!.isVisible = false
        miGroup!!.isVisible = false
        miRemoveAllShares!!.isVisible = false
        miSync!!.isVisible = false
        miStat!!.isVisible = false


    }

    //   ----------------------- The 4 options menu of the MapFragment are always enabled, the current fragment is MapFragment ------------
    fun setMenuOfFragmentMap() {
        miSearch!!.isVisible = false
        collapseSearchViewIfVisible()

        miEraser!!.isVisible = true
        miLiveBroadcast!!.isVisible = true
        miLayer!!.isVisible = true
        miOfflineReady!!.isVisible = true
        miRoutePlanning!!.isVisible = false

        miGroup!!.isVisible = false
        miRemoveAllShares!!.isVisible = false
        miSync!!.isVisible = false
        miStat!!.isVisible = false

    }

    //   ----------------------- The 4 options menu of the MapFragment are always disabled, the current fragment is DetailFragment ------------
    fun setMenuOfFragmentDetail() {
        miSearch!!.isVisible = false
        collapseSearchViewIfVisible()

        miEraser!!.isVisible = false
        miLiveBroadcast!!.isVisible = false
        miLayer!!.isVisible = false
        miOfflineReady!!.isVisible = false
        miRoutePlanning!!.isVisible = false

        miGroup!!.isVisible = false
        miRemoveAllShares!!.isVisible = false
        miSync!!.isVisible = false
        miStat!!.isVisible = false
    }

    //   ----------------------- Menus shown with the track list ------------
    fun setMenuOfFragmentTrackList() {
        miSearch!!.isVisible = true
        collapseSearchViewIfVisible()

        miEraser!!.isVisible = false
        miLiveBroadcast!!.isVisible = false
        miLayer!!.isVisible = false
        miOfflineReady!!.isVisible = false
        miRoutePlanning!!.isVisible = false

        miGroup!!.isVisible = true
        miRemoveAllShares!!.isVisible = true
        miSync!!.isVisible = true
        miStat!!.isVisible = false
    }

    /**
     * invalidateOptionsMenu, triggered by the selectedTrack observer, leads here. 202 selects the
     * map layout, 201 detail, 203 track list and 204 marker list. Any other value, including null,
     * leaves the item visibility as it was.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        when (uiViewModel!!.selectedTrack.value) {
            202 -> {
                setMenuOfFragmentMap()
            }
            201 -> {
                setMenuOfFragmentDetail()
            }
            203 -> {
                setMenuOfFragmentTrackList()
            }
            204 -> {
                setMenuOfFragmentMarkerList()
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Requests from the loading LiveData: 153 collapses the search view, 151 hides it, 152 shows
     * it and 154 closes the keyboard. Other values are ignored. These codes are separate from the
     * Handler's 151.
     */
    private fun onSearchStateChanged(stateId: Int) {
        if (stateId == 153) {
            collapseSearchView()
        } else if (stateId == 151) {
            setSearchVisible(false)
        } else if (stateId == 152) {
            setSearchVisible(true)
        } else if (stateId == 154) {
            hideSoftInput()
        }
    }

    /**
     * Any new value on trackList collapses an expanded search view; the value itself is not used.
     */
    private fun onSearchCollapseRequest(reqFrom: Int) {
        collapseSearchViewIfVisible()
    }

    private fun invalidateMenuOnRequest(requestMenuInvalidated: Int) {
        invalidateOptionsMenu()
    }

    /**
     * The ViewModels are scoped to this activity, so they survive configuration changes. Each
     * observer is tied to this lifecycle and also receives the current value once the activity
     * starts.
     */
    private fun setViewModels() {
        uiViewModel = ViewModelProvider(this)[AppStateViewModel::class.java]
        uiViewModel!!.trackList.observe(this) { onSearchCollapseRequest(it) }
        uiViewModel!!.selectedTrack.observe(this) { invalidateMenuOnRequest(it) }
        uiViewModel!!.loading.observe(this) { onSearchStateChanged(it) } // request to CHANGE SearchView
        searchViewModel = ViewModelProvider(this)[LiveDataViewModel::class.java]
        queryTextListener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = false
            override fun onQueryTextChange(newText: String?): Boolean {
                // Every keystroke publishes the text; submitting returns false, which leaves the
                // submit action to the SearchView's default handling.
                searchViewModel!!.liveData.value = newText // each list filters itself by the query
                return true
            }
        }
        locationViewModel = ViewModelProvider(this)[SessionViewModel::class.java]
        locationViewModel!!.liveData.observe(this) { updateCurrentLocation(it) }
    }
}
