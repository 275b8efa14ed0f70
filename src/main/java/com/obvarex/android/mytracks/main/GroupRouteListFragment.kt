/*
 * Shows the shared routes of the group picked in the spinner and keeps them in step with the
 * server through ServerClient, whose replies reach this fragment through a
 * SharedRouteMessageHandler on the main looper. onViewCreated binds the views, the database, the
 * handler and the view models, so it must run before onStart asks for the group list and before
 * displayGroupRoutes reads the local tables into the list adapter. requestGroupSync asks only for
 * routes newer than the newest stored shareTime, and saveStarsReviews writes the counts that come
 * back before asking the handler to redraw. onUpdate handles selecting a route, which counts
 * against the trial and clears route following when a followed route is unselected.
 */
package com.obvarex.android.mytracks.main

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.obvarex.android.mytracks.bean.ResponseBean
import com.obvarex.android.mytracks.bean.StarsReviewsBean
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.AdView
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.ServerClient
import com.obvarex.android.mytracks.SpinnerSelectionListener
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.bean.MemberBean
import com.obvarex.android.mytracks.bean.SharedRouteBean
import app.core.AppStateViewModel
import app.core.LiveDataViewModel
import strings.PathUtils
import com.google.android.material.snackbar.Snackbar
import androidx.preference.PreferenceManager
import android.content.Intent

class GroupRouteListFragment : Fragment(), TrackUpdateListener {

    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var listView: ListView
    lateinit var emptyLayout: RelativeLayout
    lateinit var statusText: TextView
    lateinit var groupSpinner: Spinner

    /**
     * Rows shown by the adapter, newest share first; displayGroupRoutes may append one empty
     * SharedRouteBean after the database rows.
     */
    lateinit var routes: ArrayList<SharedRouteBean>
    var currentRoutes: List<SharedRouteBean>? = null
    /**
     * Ids from TrackDatabase.getStarredShareIds, reloaded on each displayGroupRoutes and handed to
     * the adapter as favoriteIds.
     */
    lateinit var starredIds: ArrayList<Long>
    @JvmField
    var selectedRoute: SharedRouteBean? = null
    @JvmField
    var lastPosition = 0
    lateinit var userId: String
    lateinit var syncer: ServerClient
    lateinit var viewModel: AppStateViewModel
    @JvmField
    var lastLoadTime: Long = 0
    // the user's groups in the group spinner (reply 141 of downloadGroups2.jsp); lastLoadTime is the chosen group's sgid
    @JvmField
    var groups: List<com.obvarex.android.mytracks.bean.GroupBean> = emptyList()

    @JvmField
    var myDB: TrackDatabase? = null

    @JvmField
    var handler: SharedRouteMessageHandler? = null
    /**
     * Stays -1 unless the free trial has expired, when onViewCreated sets it to 0; any value in
     * 0..routes.size makes displayGroupRoutes append the empty entry.
     */
    @JvmField
    var selectedIndex = -1
    @JvmField
    var adapter: SharedRouteAdapter? = null

    /**
     * Lets a button inside a row act like a tap on the row: the button's tag must hold its
     * position as an Int, or the cast throws.
     */
    val routeActionListener = View.OnClickListener { v -> listView.performItemClick(v, v.tag as Int, 0L) }

    lateinit var loginLauncher: ActivityResultLauncher<Intent>
    lateinit var subscribeLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MyTracks", "FGRL:onCreate()---")
        // Both launchers are registered in onCreate because AndroidX only allows
        // registerForActivityResult before the fragment is started; the 0 and 1 passed to
        // RouteListCallback tell the two results apart.
        loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), RouteListCallback(this, 0))
        subscribeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), RouteListCallback(this, 1))
        // Built from the application context, so the client holds no reference to the activity.
        syncer = ServerClient(requireContext().applicationContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("MyTracks", "GRLF:onCreateView()---")
        return inflater.inflate(R.layout.shared_route_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending messages so none arrives for views that no longer exist; setting handler
        // to null makes the handler?. call in saveStarsReviews a no-op from then on.
        handler?.let {
            it.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onPause() {
        Log.d("MyTracks", "GRLF:onPause---")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Log.d("MyTracks", "GRLF:onResume---:")
        // viewModel is assigned in onViewCreated, which always runs before onResume, so the
        // lateinit is set by this point.
        viewModel.loading.value = 152
    }

    override fun onStart() {
        super.onStart()
        Log.d("MyTracks", "GRLF:onStart---:")
        // userId and syncer.handler were set in onViewCreated, so the reply tagged 141 reaches
        // this fragment's handler.
        if (TrackUtils.isNetworkAvailable(requireContext())) {
            val member = MemberBean(userId, "", 0L)
            val client = ServerClient.client

            syncer.sendMemberRequest(
                "https://www.tracks-server.example/mt/jspp/downloadGroups2.jsp",
                member,
                141
            )
        } else {
            Log.d("MyTracks", "No Internet connection!")
            showSnackbar(getString(R.string.offline))
            // Offline with nothing loaded, the empty-state layout is hidden as well.
            if (currentRoutes.isNullOrEmpty()) {
                emptyLayout.visibility = View.GONE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d("MyTracks", "GRLF:onStop---")
        // onStop comes before onDestroyView, so the handler set in onViewCreated is still non-null
        // here; only these four pending message codes are dropped, and the rest remain queued
        // until onDestroyView.
        handler!!.apply {
            removeMessages(78)
            removeMessages(79)
            removeMessages(199)
            removeMessages(73)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("MyTracks", "GRLF:onViewCreated---")
        userId = TrackUtils.getDeviceIdHex(requireContext())

        lastPosition = -1
        // An expired trial sets selectedIndex to 0, which later makes displayGroupRoutes append
        // the empty entry to the list.
        if (TrackUtils.isFreeTrialExpired(context)) selectedIndex = 0

        emptyLayout = view.findViewById(R.id.sharedRouteList_empty)
        groupSpinner = view.findViewById(R.id.spinnerGroup)
        swipeRefresh = view.findViewById(R.id.swipeRefreshContainer)
        listView = view.findViewById(R.id.sharedRouteListView)
        statusText = view.findViewById(R.id.sharedRouteStatus)

        val operimgs = view.findViewById<View>(R.id.upgradeRouteListButton)!!
        operimgs.setOnClickListener(ActionClickListener(this, 1))
        groupSpinner.onItemSelectedListener = SpinnerSelectionListener(this, 5)

        swipeRefresh.apply {
            setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light
            )

            setOnRefreshListener(RouteListCallback(this@GroupRouteListFragment, 2))
        }

        listView.apply {
            setOnScrollListener(ScrollListener(this@GroupRouteListFragment, 1))
            onItemClickListener = RouteItemClickListener(1, this@GroupRouteListFragment)
            onItemLongClickListener = RouteListLongClickListener(1, this@GroupRouteListFragment)
        }

        view.findViewById<AdView>(R.id.adView_products)!!.visibility = View.GONE

        // The host must be MainActivity5, otherwise this cast throws ClassCastException.
        myDB = (requireActivity() as MainActivity5).myDB

        // Server replies are delivered on the main looper, so the handler may touch views
        // directly.
        handler = SharedRouteMessageHandler(Looper.getMainLooper(), this)
        syncer.handler = handler

        // Scoped to the activity, so these view models are shared with the activity and its other
        // fragments; observing with viewLifecycleOwner removes the observer when the view is
        // destroyed.
        val viewModelProvider = ViewModelProvider(requireActivity())

        viewModel = viewModelProvider.get(AppStateViewModel::class)
        viewModelProvider.get(LiveDataViewModel::class).liveData.observe(viewLifecycleOwner, ObserverDispatcher(3, this))

    }

    // Called when a shared route is selected or unselected.
    override fun onUpdate(param1: Long, param2: Boolean) {
        // param1 is the route id and param2 whether it is now selected; a detached fragment has no
        // context and returns at once.
        val context = context ?: return
        if (TrackUtils.isWithinTrialPeriod(context)) {
            TrackUtils.decrementFeaturePermissions(context)
            // The snackbar shows only when at least one row changed and the route was selected,
            // not unselected.
            if (TrackDatabase.setInAppShareRouteSelected(param1, param2) > 0 && param2) {
                showSnackbar(getString(R.string.route_share_route_to_group))
            }
            val selectedIds = IdSets.idSetB as HashSet<Long>
            // Toggles membership: an id that is absent is added, and an id already present is
            // removed instead, so a second call for id 42 undoes the first.
            if (!selectedIds.add(param1)) {
                selectedIds.remove(param1)
            }
            if (!param2) {
                // 如果这个路线正好处于 following，那么，取消 following.  必须要检查两项，id and type
                val followingId = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
                    .getLong("pref_route_following_id", -1L)
                val followingType = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
                    .getInt("pref_route_following_type", -1)
                // Following is cleared only when both the stored id and the stored type 3 match; a
                // matching id with another type leaves the following settings alone.
                val isFollowingRoute = followingId == param1 && followingType == 3
                if (isFollowingRoute) {
                    TrackUtils.setPrefLong(context, "pref_route_following_id", -1L)
                    TrackUtils.setPrefInt(context, "pref_route_following_type", -1)
                    TrackUtils.setPrefInt(context, "pref_route_following_buffer", -1)
                    TrackUtils.setPrefInt(context, "pref_route_following_alarm", -1)
                }
            }
        } else {
            // Outside the trial period nothing is stored, and the subscription screen opens
            // instead.
            startActivity(MainActivity5.newIntentSubscribe(requireContext()))
        }
    }

    /**
     * Reads the group's non-deleted routes from the local tables, newest shareTime first, and
     * binds them to the list; 0 means no group and leaves the list as it was.
     */
    fun displayGroupRoutes(group_id: Long) {
        Log.d("MyTracks", "Display groupRouteList.---")
        if (group_id == 0L) {
            Log.d("MyTracks", "---NO group selected.")
            return
        }
        if (null == myDB || !TrackDatabase.isDatabaseOpen()) {
            Log.d("MyTracks", "---null == myDB || !myDB.isOpen() = ")
            return
        }
        val extUri = TrackUtils.externalImagesUri
        val strParam = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("pref_route_display_number", "999")
        // Row limit from the preference: "50" gives limit 50, an unparsable value or null gives
        // 300, and 0 or less drops the limit so that all rows are read.
        val p: Int = try {
            strParam?.toInt() ?: 300
        } catch (e: NumberFormatException) {
            300
        }
        val routesArray = ArrayList<SharedRouteBean>()
        val route: Cursor = if (p > 0) {
            TrackDatabase.database.rawQuery("select gpr.sgid, gpr.sid, imei, nickname, routeName, routeDesc, routeType,  beginTime, endTime, duration, distance, averageSpeed, maxSpeed,  photos, stars, reviews, shares, gpr.shareTime, country, selected, color, width " +
                    " from tInAppShareRoute as route inner join tGroupRouteRelation as gpr on route.sid = gpr.sid" +
                    " where gpr.sgid=" + group_id + " and gpr.deleted = 0 " +
                    " order by gpr.shareTime DESC limit $p", null)
        } else {
            TrackDatabase.database.rawQuery("select gpr.sgid, gpr.sid, imei, nickname, routeName, routeDesc, routeType,  beginTime, endTime, duration, distance, averageSpeed, maxSpeed,  photos, stars, reviews, shares, gpr.shareTime, country, selected, color, width " +
                    " from tInAppShareRoute as route inner join tGroupRouteRelation as gpr on route.sid = gpr.sid" +
                    " where gpr.sgid=" + group_id + " and gpr.deleted = 0 " +
                    " order by gpr.shareTime DESC ", null)
        }
        // Column order follows the select list; null text columns become "", and selected counts
        // as true only when stored as 1.
        while (route.moveToNext()) {
            val nickname = route.getString(3)
            val routeName = route.getString(4)
            val routeDesc = route.getString(5)
            val ss = SharedRouteBean(
                route.getLong(0),//group id
                route.getLong(1),//id
                route.getString(2),//imeiString
                nickname ?: "", routeName ?: "", routeDesc ?: "",
                route.getInt(6), // route type
                route.getLong(7),
                route.getLong(8),
                route.getLong(9),
                route.getFloat(10),
                route.getFloat(11),
                route.getFloat(12),
                route.getInt(13),  // photos
                route.getInt(14),  // stars
                route.getInt(15),  // reviews
                route.getInt(16),  // shares
                route.getLong(17), // shareTime
                route.getString(18),// country
                0,
                route.getInt(19) == 1, // selected
                route.getInt(20),
                route.getInt(21)
            )
            routesArray.add(ss)
        }
        route.close()
        routes = routesArray
        // The range is inclusive of routes.size, so any selectedIndex from 0 up adds exactly one
        // empty entry; -1 adds none.
        if (selectedIndex in 0..routes.size) {
            routes.add(SharedRouteBean()) // placeholder entry
        }

        starredIds = TrackDatabase.getStarredShareIds()
        Log.d("MyTracks", "---StarReview number:" + starredIds.size)
        val currentAdapter = adapter
        // The adapter is built once; later calls replace its route list, favorites and filter
        // items and then notify it, so the ListView keeps the same adapter.
        if (currentAdapter == null) {
            adapter = SharedRouteAdapter(requireContext(), routes, starredIds, selectedIndex, 1, routeActionListener, this)
            listView.adapter = adapter
        } else {
            currentAdapter.routes = routes
            currentAdapter.favoriteIds = starredIds
            currentAdapter.filter.items = routes
            currentAdapter.notifyDataSetChanged()
        }
        viewModel.loading.value = 153
        // With 10 routes, lastPosition 5 selects row 4; 0, -1 or any value of 10 or more scrolls
        // to the top.
        if (lastPosition in 1..<routes.size) {
            listView.setSelection(lastPosition - 1)
        } else {
            listView.setSelection(0)
        }
        Log.d("MyTracks", "Finished to display shared group routes.---")
    }

    /**
     * Sends the group id with the newest shareTime stored for it, or 0 when the group has no rows;
     * it does nothing when offline or when the database is closed.
     */
    fun requestGroupSync(group_id: Long) {
        val context = context ?: return
        if (TrackUtils.isNetworkAvailable(context) && myDB != null && TrackDatabase.isDatabaseOpen()) {
            var last_group_route_time = 0L
            val cursor = TrackDatabase.database.query(
                "tGroupRouteRelation", arrayOf("shareTime"),
                PathUtils.buildIdCondition(group_id, " sgid="), null, null, null,
                " shareTime DESC "
            )
            // The query is sorted by shareTime DESC, so the first row holds the newest time.
            if (cursor.moveToNext()) last_group_route_time = cursor.getLong(0)
            cursor.close()
            syncer.getSharedRoutes(group_id, last_group_route_time)
        }
    }

    fun showSnackbar(message: String) {
        val rootView = view ?: return
        // Snackbar.make accepts a custom duration in milliseconds, so the message stays for 1.5 s;
        // without a view, the call above returns and nothing is shown.
        Snackbar.make(rootView, message, 1500).show()
    }

    // Reply 79 of ServerClient.getStarsReviews: stores the routes' stars, reviews and shares, then has the
    // handler (68) show them.
    fun saveStarsReviews(responseBean: ResponseBean) {
        // A reply with no records, a parse error or an empty list changes nothing; a parse error
        // also shows a snackbar.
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
            if (myDB == null) {
                return
            }
            if (!TrackDatabase.isOpen()) {
                return
            }
            // All the updates commit together: if execSql throws, setTransactionSuccessful is
            // skipped and endTransaction rolls the batch back.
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
            // The redraw is requested only while the fragment is attached and still has its view.
            if (isAdded && view != null) {
                handler?.sendEmptyMessage(68)
            }
        }
    }
}
