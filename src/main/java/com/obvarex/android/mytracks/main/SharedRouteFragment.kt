/*
 * Lists in-app shared routes read from the local database, filtered by the selected tab: all
 * routes, routes with photos, a country, or a route type. onViewCreated restores the saved type
 * and country choices, wires the tabs, list listeners and swipe refresh, and creates a main-thread
 * message handler that also receives ServerClient replies. Tab clicks call loadRoutes, which
 * rebuilds the route list and either creates the adapter or hands it the new list. Server data
 * comes back through the handler and through saveStarsReviews, which writes to the database and
 * then posts a handler message. Starring goes through onUpdate and is gated by the trial check.
 */
package com.obvarex.android.mytracks.main

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.obvarex.android.mytracks.bean.ResponseBean
import com.obvarex.android.mytracks.bean.StarsReviewsBean
import android.database.DatabaseUtils
import androidx.fragment.app.Fragment
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.AppStateViewModel
import app.core.LiveDataViewModel
import app.geometry.ScreenSize
import com.google.android.material.snackbar.Snackbar
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.ServerClient
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.bean.SharedRouteBean
import java.util.Locale

/**
 * Shows the in-app shared routes stored in the local database, with tabs for all routes,
 * routes with photos, routes of a country and routes of a route type.
 * */
class SharedRouteFragment : Fragment(), View.OnClickListener, TrackUpdateListener {
    lateinit var listView: ListView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Index of the current tab: 0 all, 1 photos, 2 country, 3 type; -1 before any tab is chosen.
     */
    @JvmField
    var selectedTab: Int = -1
    /**
     * View id of the highlighted tab, or -1; selectTab uses it to clear the previous highlight.
     */
    var selectedViewId: Int = -1
    /**
     * Stored route type, where values of 10 or more index typeNames at value minus 10; loadRoutes
     * also uses it as the category of tab 3.
     */
    @JvmField
    var routeTypeFilter: Int = 0
    @JvmField
    var country: String? = null

    /**
     * List position restored after each load; loadRoutes clamps it into the range of real routes.
     */
    @JvmField
    var selectedPosition: Int = 0
    @JvmField
    var selectedRoute: SharedRouteBean? = null

    /**
     * Number of real routes loaded, not counting the ad placeholder row.
     */
    var routeCount: Int = 0
    /**
     * shareTime of the newest loaded row, or 0 when empty; refreshRoutes asks the server for
     * routes after it.
     */
    var latestShareTime: Long = 0
    /**
     * The type and country tabs load directly only on their first click; later clicks open a
     * chooser.
     */
    var typeClickCount: Int = 0
    var countryClickCount: Int = 0
    /**
     * Row index for an ad placeholder, or -1 for none; it is set only when the free trial has
     * expired.
     */
    @JvmField
    var adSlot: Int = -1
    lateinit var routes: ArrayList<SharedRouteBean>
    lateinit var starredIds: ArrayList<Long>

    lateinit var typeNames: Array<String>
    lateinit var countryCodes: Array<String>
    lateinit var allTab: TextView
    lateinit var typeTab: TextView
    lateinit var countryTab: TextView

    @JvmField
    var database: TrackDatabase? = null
    @JvmField
    var handler: SharedRouteMessageHandler? = null
    lateinit var viewModel: AppStateViewModel
    @JvmField
    var adapter: SharedRouteAdapter? = null
    /**
     * Forwards clicks on child views to the list's item-click listener, using the view's tag as
     * the position, so the tag must be an Int.
     */
    val itemCallback = View.OnClickListener { v -> listView.performItemClick(v, v.tag as Int, 0L) }
    lateinit var routeFetcher: ServerClient

    lateinit var importResultLauncher: ActivityResultLauncher<Intent>
    lateinit var exportResultLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        Log.d("MyTracks", "ARLF : onCreate()---")
        // Both launchers are registered during creation, each with a RouteMenuCallback that
        // differs only by its code.
        importResultLauncher =  registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            RouteMenuCallback(this, 0))
        exportResultLauncher =  registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            RouteMenuCallback(this, 1))
        // Built with the application context; its handler is attached in onViewCreated.
        routeFetcher = ServerClient(requireContext().applicationContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("MyTracks", "ARLF :  onCreateView---")
        return inflater.inflate(R.layout.fragment_shared_routes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("MyTracks", "ARLF : onViewCreated()---")
        typeNames = resources.getStringArray(R.array.route_type_array)
        // Resetting these means the when below always takes its first branch, so each new view
        // opens on the All tab.
        selectedPosition = -1
        selectedTab = -1
        selectedViewId = -1

        handler = SharedRouteMessageHandler(
            Looper.getMainLooper(),
            this
        )
        // Server replies are delivered as messages to this handler on the main looper.
        routeFetcher.handler = handler

        if (TrackUtils.isFreeTrialExpired(context)) {
            // Ad slot odds: 40% slot 2, 40% slot 1, 20% slot 0.
            val rand = Math.random()
            adSlot = if (rand < 0.4) {
                2
            } else if (rand < 0.8) {
                1
            } else {
                0
            }
        }
        val sortButtons = view.findViewById<LinearLayout>(R.id.sortButtons)
        allTab = view.findViewById(R.id.tabAll)
        typeTab = view.findViewById(R.id.tabType)
        countryTab = view.findViewById(R.id.tabCountry)

        routeTypeFilter =
            requireContext().getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getInt(
                "PREFS_TYPE_OF_SELECTED_ROUTE", 10)
        // The default of 10 passes this check and labels the tab with typeNames[0]; a stored 12
        // would show typeNames[2].
        if (routeTypeFilter >= 10) {
            typeTab.text = typeNames[routeTypeFilter - 10]
        }

        // The device locale's country is used only when no country was saved.
        val defaultCountry: String = Locale.getDefault().country
        country = requireContext().getSharedPreferences(
            "com.obvarex.android.mytracks.prefs",
            Context.MODE_PRIVATE
        ).getString(
            "PREFS_COUNTRY_OF_SELECTED_ROUTE", defaultCountry
        )
        // Fallback country choices, replaced by the database's list below when the database is
        // open.
        countryCodes = arrayOf("US", "ES", "FR", "BR", "AT", "NL")
        countryTab.text = country

        allTab.setOnClickListener(this)
        typeTab.setOnClickListener(this)
        countryTab.setOnClickListener(this)

        view.findViewById<View>(R.id.tabPhotos).setOnClickListener(this)

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        listView = view.findViewById(R.id.list)
        adapter = null

        when {
            selectedTab < 0 -> {
                selectTab(R.id.tabAll)
                selectedTab = 0
            }
            else -> {
                view.findViewById<View>(selectedViewId).isSelected = true
            }
        }

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
            android.R.color.holo_orange_light, android.R.color.holo_green_light)
        // The three refresh listeners and the RouteMenuCallback instances share this fragment and
        // are told apart by their integer codes.
        swipeRefreshLayout.setOnRefreshListener(RouteMenuCallback(this, 2))
        listView.setOnScrollListener(ScrollListener(this, 0))
        listView.onItemClickListener = RouteItemClickListener(0, this)
        listView.onItemLongClickListener = RouteListLongClickListener(0, this)

        val progressBar: View = view.findViewById(R.id.pb_loading)
        progressBar.visibility = View.GONE

        // Assumes the host activity is MainActivity5.
        database = (requireActivity() as MainActivity5).myDB
        if (null != database && TrackDatabase.isDatabaseOpen()) {
            countryCodes = TrackDatabase.getCountryNames()
            // Message 77 is posted only once the database is known to be open.
            handler!!.sendEmptyMessage(77)
        }

        viewModel = ViewModelProvider(requireActivity()).get(AppStateViewModel::class.java)
        ViewModelProvider(requireActivity()).get(LiveDataViewModel::class.java).let {
            it.liveData.observe(
                viewLifecycleOwner,
                ObserverDispatcher(1, this)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears every queued message and drops the handler, so nothing queued reaches the
        // fragment after its view is gone.
        handler?.let {
            it.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onStop() {
        super.onStop()
        // Removes these pending message codes while stopped; other queued messages stay.
        handler!!.removeMessages(78)
        handler!!.removeMessages(79)
        handler!!.removeMessages(68)
        handler!!.removeMessages(73)
        handler!!.removeMessages(199)
    }

    override fun onResume() {
        super.onResume()
        Log.d("MyTracks", "ARLF :  onResume---")
        // Sets a shared loading value of 152 on each resume.
        viewModel.loading.setValue(152)
    }

    override fun onPause() {
        super.onPause()
        Log.d("MyTracks", "ARLF :  onPause---")
    }

    /**
     * Toggles the star of a shared route, but only inside the trial period; otherwise it opens the
     * subscription screen.
     */
    override fun onUpdate(subjectId: Long, starred: Boolean) {
        val context: Context = context ?: return
        if (TrackUtils.isWithinTrialPeriod(context)) {
            TrackUtils.decrementFeaturePermissions(context)
            val numberOfRows: Int = TrackDatabase.setInAppShareRouteSelected(subjectId, starred)
            // The snackbar appears only when a row actually changed and the route was starred, not
            // on unstarring.
            if (numberOfRows > 0 && starred) {
                showSnackbar(getString(R.string.route_selected_hint))
            }
            val selectedIds = (IdSets.idSetB as HashSet<Long>)
            // HashSet.add returns false for an id already present, which is then removed, so each
            // call flips the id's membership.
            if (!selectedIds.add(subjectId)) {
                selectedIds.remove(subjectId)
            }
            if (!starred) { //unstarring
                //if the track was being followed
                val followingId: Long = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
                    .getLong("pref_route_following_id", -1L)
                val followingType: Int = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
                    .getInt("pref_route_following_type", -1)
                // Following state is cleared only when the unstarred route is the one being
                // followed and the stored following type is 3.
                if (followingId == subjectId && followingType == 3) {
                    TrackUtils.setPrefLong(
                        context,
                        "pref_route_following_id",
                        -1L
                    )
                    TrackUtils.setPrefInt(
                        context,
                        "pref_route_following_type",
                        -1
                    )
                    TrackUtils.setPrefInt(
                        context,
                        "pref_route_following_buffer",
                        -1
                    )
                    TrackUtils.setPrefInt(
                        context,
                        "pref_route_following_alarm",
                        -1
                    )
                }
            }
        } else {
            //open the subscription screen
            val intent: Intent = MainActivity5.newIntentSubscribe(context)
            startActivity(intent)
        }
    }

    /**
     * Loads the shared routes of a tab ([routeType]: 0 all, 1 with photos, 2 of the selected country,
     * 3 of route type [routeCategory]) from the local database and shows them in the list.
     */
    fun loadRoutes(routeType: Int, routeCategory: Int) {
        if (null == database || !TrackDatabase.isDatabaseOpen()) {
            Log.d(
                "MyTracks",
                "ARLF : null == myDB || !myDB.isOpen() = "
            )
            return
        }

        val context: Context = requireContext()

        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The limit comes from a string preference: missing gives 999, and a non-numeric value
        // gives 300.
        val prefNumber = pref.getString("pref_route_display_number", "999")
        val limit: Int = try {
            Integer.parseInt(prefNumber)
        } catch (nfe: NumberFormatException) {
            300
        }

        // Every condition keeps only rows with sgid 0 and deleted 0. Some type codes also match a
        // second code: 10 matches 0, 16 matches 1, and 18 to 21 match the value minus 16, e.g. 19
        // matches 19 or 3.
        val condition: String = when (routeType) {
            1 -> " where gpr.sgid = 0 and gpr.deleted = 0 and route.photos > 0"
            2 -> " where gpr.sgid = 0 and gpr.deleted = 0 and route.country=? "
            3 -> when (routeCategory) {
                10 -> " where gpr.sgid = 0 and gpr.deleted = 0 and (route.routeType=10 or route.routeType=0)"
                16 -> " where gpr.sgid = 0 and gpr.deleted = 0 and (route.routeType=16 or route.routeType=1)"
                in 18..21 -> " where gpr.sgid = 0 and gpr.deleted = 0 and (route.routeType=" + routeCategory + " or route.routeType=" + (routeCategory - 16) + ")"
                else -> " where gpr.sgid = 0 and gpr.deleted = 0 and route.routeType=$routeCategory"
            }
            else -> " where gpr.sgid = 0 and gpr.deleted = 0"
        }
        // Only the country tab binds an argument; country is passed through toString, so a null
        // country is bound as the text null.
        val selectionArgs: Array<String>? = if (2 == routeType) arrayOf(country.toString()) else null

        // Rows come newest first by shareTime, which latestShareTime below depends on.
        val idCursor: Cursor = TrackDatabase.database.rawQuery(
"select gpr.sgid, route.sid, imei, nickname, routeName, routeDesc, routeType, " +
                " beginTime, endTime, duration, distance, averageSpeed, maxSpeed, " +
                " photos, stars, reviews, shares, gpr.shareTime, country, selected, color, width " +
                " from tInAppShareRoute as route inner join tGroupRouteRelation as gpr on route.sid = gpr.sid" +
                condition + " order by gpr.shareTime DESC limit " + limit, selectionArgs
        )

        val tempRoutes = ArrayList<SharedRouteBean>()
        while(idCursor.moveToNext()) {
            // The column order follows the select list; null text columns 3 to 5 become empty
            // strings, and column 19 counts as selected only when it equals 1.
            tempRoutes.add(SharedRouteBean(idCursor.getLong(0), idCursor.getLong(1),
                idCursor.getString(2), idCursor.getString(3)?:"", idCursor.getString(4)?:"", idCursor.getString(5)?:"",
                idCursor.getInt(6), idCursor.getLong(7), idCursor.getLong(8), idCursor.getLong(9),idCursor.getFloat(10),
                idCursor.getFloat(11), idCursor.getFloat(12),
                idCursor.getInt(13), idCursor.getInt(14), idCursor.getInt(15),
                idCursor.getInt(16), idCursor.getLong(17), idCursor.getString(18),
                0, idCursor.getInt(19)==1, idCursor.getInt(20), idCursor.getInt(21)
            ))
        }
        Log.d("MyTracks", "getGlobalRoutes:"+idCursor.count)
        idCursor.close()

        routes = tempRoutes
        routeCount = routes.size
        latestShareTime = if (routeCount > 0) routes[0].shareTime else 0
        // A placeholder row is added only if the slot fits: with 5 routes, slot 2 adds it, but
        // with 1 route, slot 2 does not.
        if (adSlot in 0..routeCount) {
            routes.add(SharedRouteBean())
        }

        starredIds = TrackDatabase.getStarredShareIds()

        // The adapter is created once per view; later loads swap its lists and filter items and
        // notify it.
        if (null == adapter) {
            adapter = SharedRouteAdapter(requireContext(), routes, starredIds, adSlot, 2, itemCallback, this)
            listView.adapter = adapter
        } else adapter!!.run {
            this.routes = this@SharedRouteFragment.routes
            favoriteIds = this@SharedRouteFragment.starredIds
            this.filter.items = this.routes
            notifyDataSetChanged()
        }

        when {
            selectedPosition <= 0 -> {
                listView.setSelection(0)
            }
            // Positions past the last real route are clamped to the last one.
            selectedPosition >= routeCount -> {
                listView.setSelection(routeCount - 1)
            }
            else -> {
                listView.setSelection(selectedPosition)
            }
        }
    }

    /**
     * requests the routes shared since [latestShareTime] from the server
     */
    fun refreshRoutes() {
        val context: Context = context ?: return
        if (TrackUtils.isNetworkAvailable(context)) {
            // Only shares newer than the latest loaded one are requested; the reply arrives on the
            // handler.
            routeFetcher.getSharedRoutes(0, latestShareTime)
        } else {
            showSnackbar("No Internet connection.")
            Log.e("MyTracks", "No Internet connection.")
        }
    }

    /** centers the dialog and sizes it to 75% of the screen width and 80% of its height */
    fun styleDialog(dialog: AlertDialog) {
        // Called after show(), when the dialog has a window; the width and height come from
        // ScreenSize for the current context.
        val lp = dialog.window!!.attributes
        val screen: ScreenSize = ScreenSize.fromContext(requireContext())
        lp.gravity = Gravity.CENTER
        lp.width = (screen.width * 0.75f).toInt()
        lp.height = (screen.height * 0.8f).toInt()
        dialog.window!!.attributes = lp
    }

    /**make the clicked tab selected; if there is a previously selected tab, remove that
     */
    fun selectTab(viewId: Int) {
        view?.let {
            // Does nothing if the tab is already selected or the view is gone; a previous id of -1
            // is skipped.
            if (selectedViewId != viewId) {
                it.findViewById<View>(viewId).isSelected = true
                if (selectedViewId >= 0) it.findViewById<View>(selectedViewId).isSelected = false
                selectedViewId = viewId
            }
        }
    }

    /**
     * shows [message] in a snackbar for two seconds.
     */
    fun showSnackbar(message: String) {
        val activity: Activity = activity ?: return
        val rootView: View = activity.findViewById(android.R.id.content)
        // Created as indefinite, then given an explicit duration of 2000 ms before showing.
        Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE).apply {
            duration = 2000
            show()
        }
    }

    override fun onClick(view: View) {
        val vid = view.id
        when (vid) {
            // All and Photos load immediately on each click.
            R.id.tabAll -> {
                selectTab(vid)
                selectedTab = 0
                loadRoutes(0, 0)
            }
            R.id.tabPhotos -> {
                selectTab(vid)
                selectedTab = 1
                loadRoutes(1, 0)
            }
        }

        if (R.id.tabCountry == vid) {
            selectTab(vid)
            selectedTab = 2
            // The first country click loads the stored country; later clicks open a chooser that
            // is handled by RouteChoiceListener code 0.
            if (1 == ++countryClickCount) {
                loadRoutes(2, 0)
            } else {
                val context: Context = requireContext()
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.title_select_country)
                countryCodes = TrackDatabase.getCountryNames() // the countries of the routes downloaded since the list opened
                builder.setItems(countryCodes, RouteChoiceListener(this, 0))

                val dialog: AlertDialog = builder.create()
                dialog.show()
                styleDialog(dialog)
            }
        }

        if (R.id.tabType == vid) {
            selectTab(vid)
            selectedTab = 3
            // The first type click loads directly only if a type of 10 or more is stored;
            // otherwise, or on later clicks, the chooser opens.
            if (1 == ++typeClickCount && 10 <= routeTypeFilter) {
                loadRoutes(3, routeTypeFilter)
            } else {
                val context: Context = requireContext()
                val builder = AlertDialog.Builder(context)

                builder.setTitle(R.string.routes)
                builder.setItems(context.resources.getTextArray(R.array.route_type_array), RouteChoiceListener(this, 1))

                val dialog: AlertDialog = builder.create()
                dialog.show()
                styleDialog(dialog)
            }
        }
    }

    // Reply 79 of ServerClient.getStarsReviews: stores the routes' stars, reviews and shares, then has the
    // handler (68) show them.
    fun saveStarsReviews(responseBean: ResponseBean) {
        // Replies with no records are ignored; a parse failure shows a snackbar and writes
        // nothing.
        if (responseBean.recordsNumber > 0) {
            val list: List<StarsReviewsBean>
            try {
                list = JSON.parseArray(
                    responseBean.message,
                    StarsReviewsBean::class.java
                )
            } catch (e: JSONException) {
                Log.e("MyTracks", "JSONException", e)
                showSnackbar("Error of parsing response of reviews.")
                return
            }
            if (list.isEmpty()) {
                return
            }
            if (database == null) {
                return
            }
            if (!TrackDatabase.isOpen()) {
                return
            }
            // All updates run in one transaction that commits only if every statement succeeds;
            // endTransaction in finally ends it even if one throws.
            TrackDatabase.beginTransaction()
            try {
                for (sr in list) {
                    val sql: String =
                        "update tInAppShareRoute set stars=" + sqlLiteral(sr.stars) + ",reviews=" + sqlLiteral(sr.reviews) + ",shares=" + sqlLiteral(sr.shares) + " where sid=" + sqlLiteral(sr.srid)
                    TrackDatabase.execSql(sql)
                }
                TrackDatabase.setTransactionSuccessful()
            } finally {
                TrackDatabase.endTransaction()
            }
            // The redraw message is posted only while the fragment is attached and has a view.
            if (isAdded && view != null) {
                handler?.sendEmptyMessage(68)
            }
        }
    }
}

// Renders a value as an SQL literal for the update statements of saveStarsReviews.
internal fun sqlLiteral(value: Any?): String =
    if (value == null) "NULL" else DatabaseUtils.sqlEscapeString(value.toString())
