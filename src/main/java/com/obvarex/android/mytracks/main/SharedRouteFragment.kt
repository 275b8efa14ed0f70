package com.obvarex.android.mytracks.main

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
import androidx.appcompat.app.c_2
import androidx.appcompat.app.g_2
import androidx.appcompat.app.h
import androidx.appcompat.app.k_2
import androidx.fragment.app.b0_2
import androidx.fragment.app.o0_2
import androidx.fragment.app.t_2
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.AppStateViewModel
import app.core.LiveDataViewModel
import app.geometry.ScreenSize
import c7.l_2
import com.android.billingclient.api.y_2
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.ServerClient
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.bean.SharedRouteBean
import j2.w_2
import java.util.Locale

/**
 * Shows the in-app shared routes stored in the local database, with tabs for all routes,
 * routes with photos, routes of a country and routes of a route type.
 * */
class SharedRouteFragment : Fragment(), View.OnClickListener, TrackUpdateListener {
    lateinit var listView: ListView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    var selectedTab: Int = -1
    var selectedViewId: Int = -1
    var routeTypeFilter: Int = 0
    var country: String? = null

    var selectedPosition: Int = 0
    var selectedRoute: SharedRouteBean? = null

    var routeCount: Int = 0
    var latestShareTime: Long = 0
    var typeClickCount: Int = 0
    var countryClickCount: Int = 0
    var adSlot: Int = -1
    lateinit var routes: ArrayList<SharedRouteBean>
    lateinit var localRoutes: ArrayList<Long>

    lateinit var typeNames: Array<String>
    lateinit var countryCodes: Array<String>
    lateinit var allTab: TextView
    lateinit var typeTab: TextView
    lateinit var countryTab: TextView

    var database: TrackDatabase? = null
    var handler: h? = null
    lateinit var viewModel: AppStateViewModel
    var adapter: SharedRouteAdapter? = null
    val itemCallback = c_2(this, 2)
    lateinit var routeFetcher: ServerClient

    lateinit var importResultLauncher: t_2<String>
    lateinit var exportResultLauncher: t_2<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        Log.d("MyTracks", "ARLF : onCreate()---")
        importResultLauncher =  R(o0_2(3),
            RouteMenuCallback(this, 0)) as t_2<String>
        exportResultLauncher =  R(o0_2(3),
            RouteMenuCallback(this, 1)) as t_2<String>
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
        selectedPosition = -1
        selectedTab = -1
        selectedViewId = -1

        handler = h(
            Looper.getMainLooper(),
            this
        )
        routeFetcher.handler = handler

        if (TrackUtils.isFreeTrialExpired(context)) {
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
        if (routeTypeFilter >= 10) {
            typeTab.text = typeNames[routeTypeFilter - 10]
        }

        val defaultCountry: String = Locale.getDefault().country
        country = requireContext().getSharedPreferences(
            "com.obvarex.android.mytracks.prefs",
            Context.MODE_PRIVATE
        ).getString(
            "PREFS_COUNTRY_OF_SELECTED_ROUTE", defaultCountry
        )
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
        swipeRefreshLayout.setOnRefreshListener(RouteMenuCallback(this, 2))
        listView.setOnScrollListener(ScrollListener(this, 0))
        listView.onItemClickListener = RouteItemClickListener(0, this)
        listView.onItemLongClickListener = RouteListLongClickListener(0, this)

        val progressBar: View = view.findViewById(R.id.pb_loading)
        progressBar.visibility = View.GONE

        database = (requireActivity() as MainActivity5).myDB
        if (null != database && TrackDatabase.isDatabaseOpen()) {
            countryCodes = TrackDatabase.getCountryNames()
            handler!!.sendEmptyMessage(77)
        }

        viewModel = ViewModelProvider(requireActivity()).get(AppStateViewModel::class.java)
        ViewModelProvider(requireActivity()).get(LiveDataViewModel::class.java).let {
            it.liveData.d(
                viewLifecycleOwner,
                LiveDataObserver(1, this)
            )
        }
    }

    override fun onDestroyView() {
        k0 = true
        handler?.let {
            it.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    override fun F() {
        k0 = true
    }

    override fun onStop() {
        k0 = true
        handler!!.removeMessages(78)
        handler!!.removeMessages(79)
        handler!!.removeMessages(68)
        handler!!.removeMessages(73)
        handler!!.removeMessages(199)
    }

    override fun onResume() {
        k0 = true
        Log.d("MyTracks", "ARLF :  onResume---")
        viewModel.loading.setValue(152)
    }

    override fun onPause() {
        k0 = true
        Log.d("MyTracks", "ARLF :  onPause---")
    }

    override fun onUpdate(subjectId: Long, starred: Boolean) {
        val context: Context = context ?: return
        if (TrackUtils.isWithinTrialPeriod(context)) {
            TrackUtils.decrementFeaturePermissions(context)
            val numberOfRows: Int = TrackDatabase.setInAppShareRouteSelected(subjectId, starred)
            if (numberOfRows > 0 && starred) {
                showSnackbar(getString(R.string.route_selected_hint))
            }
            val selectedIds = (IdSets.idSetB as HashSet<Long>)
            if (!selectedIds.add(subjectId)) {
                selectedIds.remove(subjectId)
            }
            if (!starred) { //unstarring
                //if the track was being followed
                val followingId: Long = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
                    .getLong("pref_route_following_id", -1L)
                val followingType: Int = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
                    .getInt("pref_route_following_type", -1)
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

        val pref: SharedPreferences = w_2.a(context)
        val prefNumber = pref.getString("pref_route_display_number", "999")
        val limit: Int = try {
            Integer.parseInt(prefNumber)
        } catch (nfe: NumberFormatException) {
            300
        }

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
        val selectionArgs: Array<String>? = if (2 == routeType) arrayOf(country.toString()) else null

        val idCursor: Cursor = TrackDatabase.database.rawQuery(
"select gpr.sgid, route.sid, imei, nickname, routeName, routeDesc, routeType, " +
                " beginTime, endTime, duration, distance, averageSpeed, maxSpeed, " +
                " photos, stars, reviews, shares, gpr.shareTime, country, selected, color, width " +
                " from tInAppShareRoute as route inner join tGroupRouteRelation as gpr on route.sid = gpr.sid" +
                condition + " order by gpr.shareTime DESC limit " + limit, selectionArgs
        )

        val tempRoutes = ArrayList<SharedRouteBean>()
        while(idCursor.moveToNext()) {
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
        if (adSlot in 0..routeCount) {
            routes.add(SharedRouteBean())
        }

        localRoutes = TrackDatabase.getStarredShareIds()

        if (null == adapter) {
            adapter = SharedRouteAdapter(requireContext(), routes, localRoutes, adSlot, 2, itemCallback, this)
            listView.adapter = adapter
        } else adapter!!.run {
            this.routes = this@SharedRouteFragment.routes
            favoriteIds = this@SharedRouteFragment.localRoutes
            this.filter.list = this.routes
            notifyDataSetChanged()
        }

        when {
            selectedPosition <= 0 -> {
                listView.setSelection(0)
            }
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
            routeFetcher.getSharedRoutes(0, latestShareTime)
        } else {
            showSnackbar("No Internet connection.")
            Log.e("MyTracks", "No Internet connection.")
        }
    }

    /** centers the dialog and sizes it to 75% of the screen width and 80% of its height */
    fun styleDialog(dialog: k_2) {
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
        m0?.let {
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
        l_2.g(rootView, message, -2).apply {
            k = 2000
            activity
        }
    }

    override fun onClick(view: View) {
        val vid = view.id
        when (vid) {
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
            if (1 == ++countryClickCount) {
                loadRoutes(2, 0)
            } else {
                val context: Context = requireContext()
                val builder: y_2 = y_2(context)
                builder.m(R.string.title_select_country)
                val params = builder.q as g_2
                params.l = countryCodes
                params.n = RouteChoiceListener(this, 0)

                val dialog: k_2 = builder.b()
                dialog.show()
                styleDialog(dialog)
            }
        }

        if (R.id.tabType == vid) {
            selectTab(vid)
            selectedTab = 3
            if (1 == ++typeClickCount && 10 <= routeTypeFilter) {
                loadRoutes(3, routeTypeFilter)
            } else {
                val context: Context = requireContext()
                val builder: y_2 = y_2(context)

                builder.m(R.string.routes)
                val params = builder.q as g_2
                params.l = params.a.resources.getTextArray(R.array.route_type_array)
                params.n = RouteChoiceListener(this, 1)

                val dialog: k_2 = builder.b()
                dialog.show()
                styleDialog(dialog)
            }
        }
    }
}
