/*
 * Shows the user's recorded routes from the tRoute table, either as a flat list of MyRouteBean
 * rows (newest first) or as expandable folders grouped by activity type, photo presence, month or
 * year. The saved folder mode picks the view: a negative value means the flat list, 0 to 3 pick
 * the grouping used by loadGroupedRoutes. onViewCreated wires the views, listeners, view models
 * and a single-thread executor, and onResume reapplies the mode and updates the shared loading
 * value. Ticking a row reaches onUpdate, which writes the selected flag to the database or puts
 * the tick back when refused. Buttons open statistics, select all, delete or export, and row
 * clicks store the route in MyApplication.myRoute before launching a detail or long-press screen.
 */
package com.obvarex.android.mytracks.main

import androidx.fragment.app.Fragment
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.obvarex.android.mytracks.MyApplication
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.RoutePhotoActivity2
import com.obvarex.android.mytracks.StatActivity2
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.DialogButtonListener
import com.obvarex.android.mytracks.SpinnerSelectionListener
import com.obvarex.android.mytracks.bean.MyRouteBean
import app.core.AppStateViewModel
import app.core.LiveDataViewModel
import com.google.android.material.snackbar.Snackbar
import app.files.FileNameUtils
import app.tasks.ViewTask
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The fragment is its own item-click, long-click and button listener, and the TrackUpdateListener
 * whose onUpdate receives row ticks.
 */
class MyRouteListFragment : Fragment() ,AdapterView.OnItemLongClickListener,
                            AdapterView.OnItemClickListener, View.OnClickListener, TrackUpdateListener{
    /**
     * Created in onViewCreated and shut down in onDestroyView, so each new view gets a fresh
     * single-thread executor.
     */
    @JvmField var executorService: ExecutorService? = null

    /**
     * Built in onViewCreated with this fragment and the root view; dropped in onDestroyView so it
     * does not outlive that view.
     */
    @JvmField var listLoader: ViewTask? = null

    /**
     * Taken from MainActivity5.myDB; showRouteList returns early while this is null. The queries
     * themselves go through the static TrackDatabase.database, while this instance supplies
     * appContext and buildRouteDetailMap.
     */
    @JvmField var routeDatabase: TrackDatabase? = null

    @JvmField var routeListView: ListView? = null

    @JvmField var folderListView: ExpandableListView? = null

    @JvmField var selectAllButton: ImageButton? = null
    private var exportButton: ImageButton? = null

    private var folderCheckBox: CheckBox? = null
    @JvmField var folderSpinner : Spinner? = null

    @JvmField var emptyView: View? = null

    @JvmField var loadingProgress: ProgressBar? = null
    private var statusText: TextView? = null

    /**
     * Rebuilt by showRouteList in beginTime-descending order; when addButtonPosition is in range
     * it also holds one trailing empty MyRouteBean.
     */
    @JvmField var routeList: ArrayList<MyRouteBean>? = null
    /**
     * Despite the name, this holds the adapter's whole route list, refreshed on each click;
     * applySelectAll writes the flag to every entry.
     */
    private var selectedRoutes: List<MyRouteBean>? = null

    @JvmField var selectedRoute: MyRouteBean? = null

    /**
     * True when every loaded route was already selected (also true for an empty list, since 0 ==
     * 0); applySelectAll flips it before writing.
     */
    private var allSelected = false

    /**
     * Read from PREF_FOLDER_IN_MY_ROUTE_LIST, default -1. A negative value means the flat list;
     * otherwise it is both the spinner position and the mode passed to loadGroupedRoutes.
     */
    @JvmField var savedFolderMode = 0

    /**
     * Last count of selected routes read from the database; onClick treats a negative count as a
     * database error.
     */
    private var routeCount = 0

    /**
     * Main-looper handler for delayed UI work; its callbacks are removed in onDestroyView so the
     * delayed setup task cannot run against a destroyed view.
     */
    private var uiHandler: Handler? = null

    @JvmField var viewModel: AppStateViewModel? = null

    @JvmField var pendingFolderKey: String? = null
    @JvmField var pendingPositionKey: String? = null

    /**
     * These launchers are registered in onCreate, before the fragment is started, as the Activity
     * Result API requires; each passes its result to an ActivityResultHandler tagged with its own
     * index.
     */
    @JvmField var routePhotoLauncher: ActivityResultLauncher<Intent>? = null
    @JvmField var pickerLauncher: ActivityResultLauncher<Intent>? = null
    private var longPressLauncher: ActivityResultLauncher<Intent>? = null
    private var exportLauncher: ActivityResultLauncher<Intent>? = null
    @JvmField var deleteLauncher  : ActivityResultLauncher<Intent>? = null

    /**
     * first holds one map per folder row (keys title and routeNumber), second holds that folder's
     * child maps at the same index; deleteSelectedRoutes walks both in step, so they must stay the
     * same length and order.
     */
    @JvmField var routeGroups: Pair<MutableList<MutableMap<String, String>>, MutableList<MutableList<MutableMap<String, String>>>>? = null

    @JvmField var routeAdapter: MyRouteAdapter? = null

    /**
     * Index into the route list after the extra row's offset has been removed, set by the click
     * handlers.
     */
    private var clickedPosition = -1

    /**
     * -1 means no extra row. When the free trial has expired it becomes 1, 3 or 4; showRouteList
     * then appends an empty bean and hands this position to the adapter, clicks on it are ignored
     * and later positions shift down by one.
     */
    @JvmField var addButtonPosition = -1

    /**
     * Set true once showRouteList has filled the flat list, and false again after a folder-mode
     * deletion changes the data behind it.
     */
    @JvmField var listLoaded = false
    @JvmField var refreshPending = false

    init {
        listLoaded = false
        refreshPending = false
    }

    /**
     * Registers five result launchers with handler indices 0 to 4, in order: route photo, picker,
     * export, delete and long press.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MyTracks","MRLF:onCreate()---")
        routePhotoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 0))
        pickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 1))
        exportLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 2))
        deleteLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 3))
        longPressLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 4))
    }

    /**
     * Inflates without attaching to the container; views are looked up later in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("MyTracks","MRLF:onCreateView---")
        return inflater.inflate(R.layout.fragment_my_route_list2, container, false)
    }

    /**
     * Removes every pending callback so nothing posted earlier runs after the view is gone.
     * shutdown lets already queued tasks finish but refuses new ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val handler = uiHandler
        if (handler != null) {
            handler.removeCallbacksAndMessages(null)
            uiHandler = null
        }
        executorService?.shutdown()
        listLoader = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // A set night-mode flag is consumed here and triggers applyFolderMode, which in list mode
        // reloads the flat list.
        if(MyApplication.isNightMode){
            MyApplication.isNightMode = false
            applyFolderMode()
        }

        // The export button is shown only while the database reports at least one selected route.
        routeCount = TrackDatabase.getSelectedRouteCount()
        exportButton!!.visibility = if (routeCount > 0) View.VISIBLE else View.GONE

        // Relies on onViewCreated having set viewModel and folderCheckBox; the value written
        // differs between folder view and list view.
        viewModel!!.loading.setValue(if(folderCheckBox!!.isChecked) 151 else 152)
    }

    override fun onStop() {
        super.onStop()
        // Saves the first visible row so the next showRouteList can scroll back to it.
        TrackUtils.setPrefInt(
            requireContext(),"PREF_MY_ROUTE_LIST_POSITION",routeListView!!.firstVisiblePosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the host is not MainActivity5, nothing is wired and every view field stays null.
        val mainActivity = activity as MainActivity5? ?: return

        routeDatabase = mainActivity.myDB

        // The extra row appears only after the free trial; the random draw places it at 1 with 40%
        // chance (rnd < 0.4), at 3 with 40% (0.4 to 0.8) and at 4 with 20%.
        if (TrackUtils.isFreeTrialExpired(context)) {
            val rnd = Math.random()
            addButtonPosition = if (rnd < 0.4) 1 else if (rnd < 0.8) 3 else 4
        }

        view.findViewById<View>(R.id.btnMyStats).setOnClickListener(this)
        // The delete button is hidden, though onClick still handles its id.
        view.findViewById<View>(R.id.btnDelete).visibility = View.GONE

        exportButton = view.findViewById(R.id.btnExport)
        exportButton!!.setOnClickListener(this)

        selectAllButton = view.findViewById(R.id.btnSelectAll)
        selectAllButton!!.setOnClickListener(this)
        allSelected = false

        folderCheckBox = view.findViewById(R.id.cbxShowInFolder)
        folderSpinner = view.findViewById(R.id.spFoldMode)
        // Missing views are only logged; the later non-null assertions on them would throw.
        if(folderCheckBox == null)
            Log.e("MyTracks","cbxFolder null----")
        if(folderSpinner == null)
            Log.e("MyTracks","spFolder null----")

        routeListView = view.findViewById(R.id.route_list)
        routeListView!!.onItemClickListener = this
        routeListView!!.onItemLongClickListener = this
        routeListView!!.setOnScrollListener(ScrollListener(this, 3))

        folderListView = view.findViewById(R.id.expandableRoute)
        TrackUtils.setIndicatorPosition(activity, folderListView)
        folderListView!!.setOnChildClickListener(RouteChildClickListener(1, this))

        emptyView = view.findViewById(R.id.empty_view)
        loadingProgress = view.findViewById(R.id.loading_progress)
        statusText = view.findViewById(R.id.status_message)

        // The same preferences file is read again in showRouteList and onUpdate.
        val trackListPreference = mainActivity.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)

        // An absent preference gives -1, so a first run opens in flat list mode.
        savedFolderMode = trackListPreference.getInt("PREF_FOLDER_IN_MY_ROUTE_LIST", -1)

        folderCheckBox!!.setOnCheckedChangeListener(CheckedChangeHandler(this, 2))

        val stringArray = resources.getStringArray(R.array.array_folder_modes)
        val spinnerAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, stringArray)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        folderSpinner!!.adapter = spinnerAdapter

        folderSpinner!!.onItemSelectedListener = SpinnerSelectionListener(this, 6)

        // The setup task runs 100 ms after the view is created, on the main thread.
        uiHandler = Handler(Looper.getMainLooper())
        uiHandler!!.postDelayed(ProgressSetupTask(this, 2), 100)

        // The provider is scoped to the activity, so both view models are shared with anything
        // else using the same activity.
        val viewModelProvider = ViewModelProvider(requireActivity())
        viewModel = viewModelProvider[AppStateViewModel::class.java]
        val liveDataViewModel = viewModelProvider[LiveDataViewModel::class.java]
        // Observing with viewLifecycleOwner stops delivery when this view is destroyed, even if
        // the fragment itself lives on.
        liveDataViewModel.liveData.observe(viewLifecycleOwner, ObserverDispatcher(5, this))

        // A single thread runs submitted tasks one at a time, in submission order.
        executorService = Executors.newSingleThreadExecutor()
        listLoader = ViewTask(13, this, view, false)
    }

    /**
     * Handles a tick on one row. It checks, in order, that the route exists, that its times are
     * valid and that the trial allows the feature; only then is a feature use counted and the flag
     * written. Every rejection after the lookup calls refuseTick so the check box matches the
     * database again.
     */
    override fun onUpdate(routeId: Long, selected: Boolean) {
        val bean = TrackDatabase.getRouteById(routeId.toString()) ?: return

        // A route whose end is before its begin cannot be selected or unselected.
        if (bean.endTime < bean.beginTime) {
            showSnackbar(getString(R.string.err_route_begin_time_later_than_end_time))
            refuseTick(routeId, selected)
            return
        }
        if (!TrackUtils.isWithinTrialPeriod(context)) {
            startActivity(MainActivity5.newIntentSubscribe(requireContext()))
            refuseTick(routeId, selected)
            return
        }
        TrackUtils.decrementFeaturePermissions(context)
        // setRouteSelected returns the number of rows changed; 0 is treated as failure and the
        // tick is put back.
        if (TrackDatabase.setRouteSelected(routeId, selected) > 0) {
            if (selected) {
                val message = getString(2131952394)
                val activity: Activity? = activity
                if (activity != null) {
                    val snackbar = Snackbar.make(activity.findViewById<View>(android.R.id.content)!!, message, Snackbar.LENGTH_INDEFINITE)
                    // Setting a duration replaces LENGTH_INDEFINITE, so the confirmation shows for
                    // 600 ms.
                    snackbar.duration = 600
                    snackbar.show()
                }
                exportButton!!.visibility = View.VISIBLE
            } else {
                // On untick, the export button hides only when no selected route remains.
                routeCount = TrackDatabase.getSelectedRouteCount()
                if (routeCount <= 0) {
                    exportButton!!.visibility = View.GONE
                }
            }
        } else {
            showSnackbar("Failed.")
            refuseTick(routeId, selected)
            return
        }

        // toggle the route id in the shared selection set
        val selectedIds = (IdSets.idSetA as HashSet<Long>)
        // HashSet.add returns false when the id is already present, which sends it to remove
        // instead.
        if (!selectedIds.add(routeId)) {
            selectedIds.remove(routeId)
        }

        // Only an untick can end route following; a tick leaves those preferences alone.
        if (!selected) {
            val context: Context? = activity as MainActivity5?
            if (context != null) {
                // Both values default to -1, which never equals a real route id or type 1.
                val followingId = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
                    .getLong("pref_route_following_id", -1L)
                val followingType = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
                    .getInt("pref_route_following_type", -1)
                // stop following a route that is no longer selected
                if (followingId == routeId && followingType == 1) {
                    // All four route-following preferences are reset together, so none is left
                    // pointing at this route.
                    TrackUtils.setPrefLong(context, "pref_route_following_id", -1L)
                    TrackUtils.setPrefInt(context, "pref_route_following_type", -1)
                    TrackUtils.setPrefInt(context, "pref_route_following_buffer", -1)
                    TrackUtils.setPrefInt(context, "pref_route_following_alarm", -1)
                }
            }
        }
    }

    /** A tick that onUpdate refuses: the row's bean (or folder row) and check box go back to what they were. */
    private fun refuseTick(routeId: Long, selected: Boolean) {
        // Flat-list beans with a matching lid get the opposite of the refused value.
        routeList?.forEach { if (it.lid == routeId) it.selected = !selected }
        routeAdapter?.notifyDataSetChanged()
        // Folder child maps keep the flag as the strings "1" and "0", so a refused tick of true
        // writes "0" back.
        routeGroups?.second?.forEach { children -> children.forEach { if (it["id"] == routeId.toString()) it["selected"] = if (selected) "0" else "1" } }
        (folderListView?.expandableListAdapter as? RouteListAdapter)?.notifyDataSetChanged()
    }

    /**
     * display grouped routes
     */
    fun loadGroupedRoutes(mode: Int) {

        // Each mode fills groupList (one info map per folder) and childList (that folder's routes)
        // in parallel and stores them in routeGroups; any other mode gives empty folders. The
        // adapter is rebuilt afterwards in every case.
        when (mode) {
            // Mode 0 makes one folder per routeType, folders with the most routes first.
            0 -> {
                val groupList = ArrayList<MutableMap<String, String>>()
                val childList = ArrayList<MutableList<MutableMap<String, String>>>()
                val resources = routeDatabase!!.appContext.resources
                val types = resources.getStringArray(R.array.array_activity_types)
                val cursor = TrackDatabase.database.query(
                    "tRoute",
                    arrayOf("routeType", "count(*) as cnt"), null, null, "routeType", null, " cnt DESC "
                )
                while (cursor.moveToNext()) {
                    val type = cursor.getInt(0)
                    // The folder title comes from array_activity_types at the index
                    // TrackUtils.mapActivityIcon gives for the type.
                    groupList.add(TrackDatabase.buildRouteInfoMap(cursor.getInt(1), types[TrackUtils.mapActivityIcon(type)]))

                    // Children of each type are read with a separate query, newest first.
                    val cursor2 = TrackDatabase.database
                        .query(
                            "tRoute",
                            arrayOf("_id", "routeName", "routeDesc", "routeType", "beginTime", "endTime", "duration", "distance", "averageSpeed", "maxSpeed", "photos", "color", "width", "selected"),
                            " routeType = $type",
                            null, null, null, " beginTime DESC "
                        )

                    val gl2: MutableList<MutableMap<String, String>> = ArrayList()
                    while (cursor2.moveToNext()) {
                        // The arguments use columns 0 to 8 and 10 to 13; column 9, maxSpeed, is
                        // queried but not passed.
                        gl2.add(
                            routeDatabase!!.buildRouteDetailMap(
                                cursor2.getInt(0),
                                cursor2.getString(1),
                                cursor2.getString(2),
                                cursor2.getInt(3),
                                cursor2.getLong(4),
                                cursor2.getLong(5),
                                cursor2.getLong(6),
                                cursor2.getFloat(7),
                                cursor2.getFloat(8),
                                cursor2.getInt(10),
                                cursor2.getInt(11),
                                cursor2.getInt(12),
                                cursor2.getInt(13)
                            )
                        )
                    }
                    cursor2.close()
                    childList.add(gl2)
                }
                cursor.close()
                routeGroups = Pair.create(groupList,childList)
            }

            // Mode 1 makes at most two folders: routes with photos, then routes without.
            1 -> {
                val context = routeDatabase!!.appContext
                val groupList = ArrayList<MutableMap<String, String>>()
                val childList = ArrayList<MutableList<MutableMap<String, String>>>()

                val cursor = TrackDatabase.database.query(
                    "tRoute",
                    arrayOf("count(*)"),  " photos > 0 ", null, null, null, null
                )
                // count(*) without GROUP BY always yields one row, so this folder is added even
                // when its count is 0, with an empty child list.
                if (cursor.moveToNext()) {
                    groupList.add(TrackDatabase.buildRouteInfoMap(
                            cursor.getInt(0), context.resources.getString(R.string.category_has_photo)
                    ))

                    val cursor2 = TrackDatabase.database
                        .query(
                            "tRoute",
                            arrayOf("_id", "routeName", "routeDesc", "routeType", "beginTime", "endTime", "duration", "distance", "averageSpeed", "maxSpeed", "photos","color","width","selected"),
                            " photos > 0 ",null, null, null, " beginTime DESC "
                        )
                    val gl2: MutableList<MutableMap<String, String>> = ArrayList()
                        while (cursor2.moveToNext()) {
                            gl2.add(
                                routeDatabase!!.buildRouteDetailMap(
                                    cursor2.getInt(0),
                                    cursor2.getString(1),
                                    cursor2.getString(2),
                                    cursor2.getInt(3),
                                    cursor2.getLong(4),
                                    cursor2.getLong(5),
                                    cursor2.getLong(6),
                                    cursor2.getFloat(7),
                                    cursor2.getFloat(8),
                                    cursor2.getInt(10),
                                    cursor2.getInt(11),
                                    cursor2.getInt(12),
                                    cursor2.getInt(13)
                                )
                            )
                        }
                        cursor2.close()
                    childList.add(gl2)
                }
                cursor.close()

                // The no-photo folder repeats the same steps with photos = 0.
                val cursor2 = TrackDatabase.database.query("tRoute", arrayOf("count(*)"),
                    " photos = 0 ", null, null, null, null)
                if (cursor2.moveToNext()) {
                    groupList.add(TrackDatabase.buildRouteInfoMap(
                            cursor2.getInt(0), context.resources.getString(R.string.category_no_photo)
                    ))

                    val cursor3 = TrackDatabase.database.query(
                        "tRoute",  arrayOf("_id", "routeName", "routeDesc", "routeType", "beginTime", "endTime", "duration", "distance", "averageSpeed", "maxSpeed", "photos","color","width","selected"),
                        " photos = 0 ", null, null, null, " beginTime DESC "
                    )
                    val gl3: MutableList<MutableMap<String, String>> = ArrayList()
                    while (cursor3.moveToNext()) {
                            gl3.add(
                                routeDatabase!!.buildRouteDetailMap(
                                    cursor3.getInt(0),
                                    cursor3.getString(1),
                                    cursor3.getString(2),
                                    cursor3.getInt(3),
                                    cursor3.getLong(4),
                                    cursor3.getLong(5),
                                    cursor3.getLong(6),
                                    cursor3.getFloat(7),
                                    cursor3.getFloat(8),
                                    cursor3.getInt(10),
                                    cursor3.getInt(11),
                                    cursor3.getInt(12),
                                    cursor3.getInt(13)
                                )
                            )
                    }

                    cursor3.close()
                    childList.add(gl3)
                }
                cursor2.close()

                routeGroups = Pair.create(groupList,childList)
            }

            // Modes 2 and 3 group by calendar period. beginTime is in milliseconds, so it is
            // divided by 1000 for unixepoch and shown in local time. The zero-padded keys sort as
            // text newest first.
            2, 3 -> {
                val groupList = ArrayList<MutableMap<String, String>>()
                val childList = ArrayList<MutableList<MutableMap<String, String>>>()

                // mode 3 groups by year, mode 2 by month
                val timeColumn = if (mode == 3) " strftime('%Y', beginTime/1000,'unixepoch','localtime') as ftime "
                    else " strftime('%Y-%m', beginTime/1000,'unixepoch','localtime') as ftime "
                val cursor = TrackDatabase.database
                    .query(
                        "tRoute",
                        arrayOf(timeColumn, "count(*)"),
                        null, null, "ftime", null, " ftime DESC "
                    )
                while(cursor.moveToNext()){
                    val period = cursor.getString(0)
                    groupList.add(TrackDatabase.buildRouteInfoMap(cursor.getInt(1), period))

                    var condition = ""
                    // Keys longer than four characters are month keys of the form year-month; the
                    // others are year keys.
                    if (period.length > 4) {
                        val tmArray = period.split("-")
                        if(tmArray.size == 2){
                            var y = -1
                            var m = -1
                            try {
                                y = Integer.parseInt(tmArray[0])
                                m = Integer.parseInt(tmArray[1])
                            }catch( e: NumberFormatException){
                                Log.e("MyTracks","$period format error")
                            }
                            // A failed parse leaves y or m at -1, and years before 2000 are also
                            // refused; in both cases condition stays empty.
                            if( y >= 2000 && m >= 1) {
                                val cal = Calendar.getInstance()
                                // Calendar months are 0-based, hence m - 1; this sets the first of
                                // the month at 00:00:00 local time, and the upper bound is one
                                // month later.
                                cal[y, m - 1, 1, 0, 0] = 0
                                condition = " beginTime > " + cal.timeInMillis
                                cal.add(Calendar.MONTH, 1)
                                condition += " and beginTime < " + cal.timeInMillis
                            }
                        }
                    } else {
                        var y = -1
                        try {
                            y = Integer.parseInt(period)
                        } catch (e: NumberFormatException) {
                            Log.e("MyTracks","$period format error")
                        }
                        if(y >= 2000) {
                            val cal = Calendar.getInstance()
                            // For a year key the range runs from January 1 at 00:00:00 to the same
                            // moment one year later.
                            cal[y, 0, 1, 0, 0] = 0
                            condition = " beginTime > " + cal.timeInMillis
                            cal.add(Calendar.YEAR, 1)
                            condition += " and beginTime < " + cal.timeInMillis
                        }
                    }
                    // With no range built, the folder row just added is removed and no child list
                    // is added, which keeps groupList and childList aligned.
                    if(condition.length < 10) {
                        groupList.removeAt(groupList.lastIndex)
                        continue
                    }

                    val cursor2 = TrackDatabase.database.query(
                        "tRoute",
                        arrayOf(
                            "_id",
                            "routeName",
                            "routeDesc",
                            "routeType",
                            "beginTime",
                            "endTime",
                            "duration",
                            "distance",
                            "averageSpeed",
                            "maxSpeed",
                            "photos",
                            "color",
                            "width",
                            "selected"
                        ),
                        condition, null, null, null,
                        " beginTime DESC "
                    )
                    val gl2: MutableList<MutableMap<String, String>> = ArrayList()
                    while (cursor2.moveToNext()) {
                            gl2.add(
                                routeDatabase!!.buildRouteDetailMap(
                                    cursor2.getInt(0),
                                    cursor2.getString(1),
                                    cursor2.getString(2),
                                    cursor2.getInt(3),
                                    cursor2.getLong(4),
                                    cursor2.getLong(5),
                                    cursor2.getLong(6),
                                    cursor2.getFloat(7),
                                    cursor2.getFloat(8),
                                    cursor2.getInt(10),
                                    cursor2.getInt(11),
                                    cursor2.getInt(12),
                                    cursor2.getInt(13)
                                )
                            )
                    }
                    cursor2.close()
                    childList.add(gl2)
                }
                cursor.close()

                routeGroups = Pair.create(groupList,childList)
            }
            else -> routeGroups = Pair.create(ArrayList<MutableMap<String, String>>(),ArrayList<MutableList<MutableMap<String, String>>>())
        }

        // Folder maps fill the title and count views; child maps fill the route rows, with photos
        // mapped to the photo-link image.
        val routeListAdapter = RouteListAdapter(this,
                requireContext(),
                routeGroups!!.first,
                arrayOf("title", "routeNumber"),
                intArrayOf(R.id.txt_group_title, R.id.group_right_text),
                routeGroups!!.second,
            arrayOf(
                "routeName",
                "routeDesc",
                "beginDate",
                "beginTime",
                "duration",
                "distance",
                "photos"
            ),
            intArrayOf(
                R.id.list_track_name,
                R.id.list_track_desc,
                R.id.list_track_beginDate,
                R.id.list_track_beginTime,
                R.id.list_track_duration,
                R.id.list_track_distance,
                R.id.img_myRoutePhotoLink
            )
        )

        // The adapter is given this fragment as its selectionHandler.
        routeListAdapter.selectionHandler = this
        folderListView!!.setAdapter(routeListAdapter)
    }

    /**
     * Loads all routes into the plain list view
     */
    fun showRouteList() {
        Log.d("MyTracks","MRLF:display myRouteList.$addButtonPosition")
        // Nothing is loaded, and listLoaded stays unchanged, while the database is missing or
        // closed.
        if((routeDatabase == null) || !TrackDatabase.isDatabaseOpen()) return

        listLoaded = true
        //display routes in listview
        routeList = ArrayList()

        // All routes in one query, newest first; this list is the source for clicks, select-all
        // and list-mode deletion.
        val cursor: Cursor = TrackDatabase.database
            .query(
                "tRoute",
                arrayOf(
                    "_id",
                    "sid",
                    "routeName",
                    "routeDesc",
                    "routeType",
                    "beginTime",
                    "endTime",
                    "duration",
                    "distance",
                    "averageSpeed",
                    "maxSpeed",
                    "arrowFrequency",
                    "speedThreshold",
                    "shareTime",
                    "photos",
                    "autoMarkStop",
                    "markEveryKm",
                    "selected",
                    "color",
                    "width"
                ),
                null, null, null, null, " beginTime DESC "
            )
        val thisTime = System.currentTimeMillis()
        var countSelected = 0
        while (cursor.moveToNext()) {
            val beginTIme = cursor.getLong(5)
            val endTime = cursor.getLong(6)
            val photos = cursor.getInt(14)
            // Constructor order differs from column order: photos (column 14) is passed before
            // arrowFrequency and speedThreshold (11, 12), and selected (17) is true only when the
            // stored value is 1.
            val myBean = MyRouteBean(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getInt(4),
                beginTIme,
                endTime,
                cursor.getLong(7),
                cursor.getFloat(8),
                cursor.getFloat(9),
                cursor.getFloat(10),
                photos,
                cursor.getInt(11),
                cursor.getInt(12),
                cursor.getLong(13),
                cursor.getInt(15),
                cursor.getInt(16),
                cursor.getInt(17) == 1,
                cursor.getInt(18),
                cursor.getInt(19)
            )

            routeList!!.add(myBean)
            if (myBean.selected) countSelected++
        }
        cursor.close()

        val thisTime2 = System.currentTimeMillis()
        Log.d("MyTracks","DB: getMyRoutes-loop:" + (thisTime2 - thisTime)+ "ms")

        allSelected = countSelected == routeList!!.size
        // The empty bean is added only when the position is within 0 to the route count; for
        // example 2 routes with position 3 get no extra row, while 5 routes with position 3 do.
        if(addButtonPosition >= 0 && addButtonPosition <= routeList!!.size) {
            routeList!!.add(MyRouteBean())
        }
        routeAdapter = MyRouteAdapter(requireContext(), routeList, addButtonPosition,this)
        routeListView!!.setAdapter(routeAdapter)

        val trackListPreference = requireContext().getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
        val pos = trackListPreference.getInt("PREF_MY_ROUTE_LIST_POSITION", 0)

        // Restores the row saved in onStop; 0 is skipped since the list already starts there.
        if (pos > 0) {
            routeListView!!.setSelection(pos)
        }
    }

    /**
     * Applies savedFolderMode to the check box, the spinner and the two list views. Setting
     * isChecked fires the check box listener when the state changes.
     */
    fun applyFolderMode() {
        if (savedFolderMode < 0) { //list mode
            folderCheckBox!!.isChecked = false
            folderSpinner!!.visibility = View.GONE
            routeListView!!.visibility = View.VISIBLE
            folderListView!!.visibility = View.GONE

            // Only the flat list is reloaded here; in folder mode the grouping index is pushed to
            // the spinner, and this method does not call loadGroupedRoutes.
            showRouteList()
        } else { //folder mode
            folderCheckBox!!.isChecked = true
            folderSpinner!!.visibility = View.VISIBLE
            folderSpinner!!.setSelection(savedFolderMode)
            routeListView!!.visibility = View.GONE
            folderListView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Deletes every selected route from the database and the visible data, then reports how many
     * deleteRoute calls removed in total. Which data is edited depends on the check box: the flat
     * route list or the folder maps.
     */
    fun deleteSelectedRoutes() {
        var result = 0
        if (!folderCheckBox!!.isChecked) {
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // routeList.
            val iterator = routeList!!.iterator()
            var route: MyRouteBean
            while (iterator.hasNext()) {
                route = iterator.next()
                if (route.selected) {
                    val rid = route.lid
                    result += TrackDatabase.deleteRoute(rid)
                    iterator.remove()
                }
            }
            routeAdapter!!.notifyDataSetChanged()
        } else { //folder mode
            // The group iterator advances once per child list, relying on both lists of
            // routeGroups being the same length.
            val groupIterator = routeGroups!!.first.iterator()
            val childBeans = routeGroups!!.second.iterator()

            while (childBeans.hasNext()) {
                val gb = groupIterator.next()
                val children = childBeans.next()
                val childIterator = children.iterator()
                var i = 0
                while (childIterator.hasNext()) {
                    val item = childIterator.next()
                    if (Objects.equals(item["selected"], "1")) {
                        // Child maps without an id or with an unparsable id are skipped and stay
                        // in the list.
                        val ridStr = item["id"] ?: continue
                        val rid: Long
                        try {
                            rid = java.lang.Long.parseLong(ridStr)
                        } catch (e: NumberFormatException) {
                            Log.e("MyTracks","route is error when removing:$ridStr")
                            continue
                        }

                        result += TrackDatabase.deleteRoute(rid)
                        childIterator.remove()
                        i++
                    }
                }
                // i counts the routes removed from this folder. An emptied folder is removed from
                // both lists; otherwise its count shrinks, for example "5" with two removed
                // becomes "3", and a count that is not positive is left as is.
                if (i > 0) {
                    if (children.isEmpty()) {
                        groupIterator.remove()
                        childBeans.remove()
                    } else {
                        //group row number reduce
                        val number = TrackUtils.parseIntOrDefault(-1, gb["routeNumber"])
                        if (number > 0) gb["routeNumber"] = (number - i).toString()
                    }

                    // The flat list no longer matches the database and is marked as not loaded.
                    listLoaded = false
                }
            }
            (folderListView!!.expandableListAdapter as RouteListAdapter).notifyDataSetChanged()
        }
        showSnackbar(getString(R.string.msg_my_routes_deleted, result))
    }

    /**
     * Flips allSelected and writes the new flag to every entry of selectedRoutes, both in memory
     * and in the database, one call per route.
     */
    fun applySelectAll() {
        allSelected = !allSelected
        for (route in selectedRoutes!!) {
            route.selected = allSelected
            TrackDatabase.setRouteSelected(route.lid, allSelected)
        }
        routeAdapter!!.notifyDataSetChanged()

        showSnackbar(getString(if (allSelected) R.string.msg_my_route_selected_all else R.string.msg_my_route_selected_none))
    }

    /**
     * Does nothing when the fragment is detached. The 2000 ms duration replaces LENGTH_INDEFINITE.
     */
    fun showSnackbar(text: String) {
        val activity: Activity = activity ?: return
        val snackbar = Snackbar.make(
            activity.findViewById<View>(android.R.id.content)!!,
            text,
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.duration = 2000
        snackbar.show()
    }

    override fun onClick(view: View) {
        val buttonId = view.id

        if (buttonId == R.id.btnSelectAll) {
            // selectAll: on->selectAll; off->selectNot

            if (routeAdapter == null ) {
                return
            }

            // The list is refreshed from the adapter on every click, so applySelectAll later works
            // on the current rows.
            selectedRoutes = routeAdapter!!.routes as List<MyRouteBean>

            if (selectedRoutes == null || selectedRoutes!!.isEmpty()) {
                Log.d("MyTracks","listMyRoute Null---")

                return
            }
            //check if the non-registered limit
            if (!TrackUtils.isWithinTrialPeriod(context)) {
                startActivity(MainActivity5.newIntentSubscribe(requireContext()))
                return
            }
            // Only selecting 100 or more routes asks first; for example, 150 routes with
            // allSelected false show the dialog, while the same 150 with allSelected true are
            // unselected at once.
            if (!allSelected && selectedRoutes!!.size >= 100)
                AlertDialog.Builder(context)
                    .setTitle(R.string.menu_select_all)
                    .setMessage(getString(R.string.msg_confirm_select_all, selectedRoutes!!.size))
                    .setPositiveButton(
                        R.string.btn_ok_title,
                        DialogButtonListener2(this,  0))
                    .setNegativeButton(R.string.btn_cancel_title,
                        DialogButtonListener(12))
                    .create()
                    .show()
            else applySelectAll()
        }else if( buttonId == R.id.btnMyStats){
            // Each opening of the statistics screen counts one feature use.
            if (TrackUtils.isWithinTrialPeriod(context)) {
                TrackUtils.decrementFeaturePermissions(context)
                startActivity(Intent(requireContext(), StatActivity2::class.java))
            } else
                startActivity(MainActivity5.newIntentSubscribe(requireContext()))
        } else{
            if (buttonId == R.id.btnDelete) {
                // The count comes from the database rather than the visible rows; negative means a
                // database error and 0 means nothing to delete.
                routeCount = TrackDatabase.getSelectedRouteCount()

                if (routeCount < 0) {
                    showSnackbar("DB error.")
                    return
                }

                if (routeCount == 0){
                    showSnackbar(getString(R.string.no_routes_select))
                    return
                }

                val dialogBuilder = AlertDialog.Builder(requireContext())
                dialogBuilder.setTitle(R.string.menu_delete_myRoutes)
                dialogBuilder.setMessage(getString(R.string.msg_delete_selected_my_routes, routeCount))
                // The positive button goes to DialogButtonListener2 with index 1, and the cancel
                // button has no link to this fragment.
                dialogBuilder.setPositiveButton(R.string.btn_ok_title, DialogButtonListener2(this,  1))
                val cancelListener = DialogButtonListener(13)
                dialogBuilder.setNegativeButton(R.string.btn_cancel_title, cancelListener)
                dialogBuilder.create().show()
            } else if (buttonId == R.id.btnExport) {
                // The export screen gets the selected count as an extra; with none selected, the
                // button is just hidden.
                routeCount = TrackDatabase.getSelectedRouteCount()
                if (routeCount > 0) {
                    val intent = Intent(requireContext(), ExportAndDeleteSelectedRoutesActivity::class.java)
                    intent.putExtra("com.obvarex.android.mytracks.numberOfSelectedRoutes", routeCount)
                    exportLauncher!!.launch(intent)
                } else{
                    exportButton!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Opens the detail screen for the tapped route. The extra row is ignored, and positions after
     * it are shifted down by one before indexing the route list.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectedRoutes = routeAdapter!!.routes as List<MyRouteBean>

        if (selectedRoutes == null || selectedRoutes!!.isEmpty() || position >= selectedRoutes!!.size) {
            Log.e("MyTracks","Null---")
            return
        } else if (position == addButtonPosition) return

        // For example, with the extra row at 3, positions 0 to 2 map to themselves and position 4
        // maps to index 3.
        if(addButtonPosition < 0) clickedPosition = position
        else
            clickedPosition = if (position < addButtonPosition) position else position - 1

        selectedRoute = selectedRoutes!![clickedPosition]
        // The chosen route is stored in MyApplication.myRoute before launching, not passed as an
        // extra.
        MyApplication.myRoute = selectedRoute

        if (selectedRoute!!.endTime < selectedRoute!!.beginTime) {
            showSnackbar(getString(R.string.err_route_begin_time_later_than_end_time))
        } else {
            // Taps arriving when the view is below STARTED launch nothing.
            if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                val intent = Intent(requireContext(), RoutePhotoActivity2::class.java)
                routePhotoLauncher!!.launch(intent)
            }
        }
    }

    /**
     * Opens the long-press action screen for a route, using the same position mapping as
     * onItemClick. Returning true in every case consumes the long press, so no ordinary click
     * follows it.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        MyApplication.logEvent("LongClickMyTracksList")
        selectedRoutes = routeAdapter!!.routes as List<MyRouteBean>
        if (selectedRoutes == null || selectedRoutes!!.isEmpty() || position >= selectedRoutes!!.size || position == addButtonPosition) return true

        if(addButtonPosition < 0) clickedPosition = position
        else
            clickedPosition = if (position < addButtonPosition) position else position - 1

        selectedRoute = selectedRoutes!![clickedPosition]
        MyApplication.myRoute = selectedRoute

        if (selectedRoute!!.endTime < selectedRoute!!.beginTime)
            showSnackbar(getString(R.string.err_route_begin_time_later_than_end_time))
        else {
            // The intent carries the route's name, description, type and share time, an empty
            // second type, and a flag that this is the user's own route.
            val intent: Intent = MainActivity5.newIntentLongPressRouteList(requireContext())

            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist")
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "shareAndExportAndDelete")
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", selectedRoute!!.routeName)
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeDesc", selectedRoute!!.routeDesc)
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", selectedRoute!!.routeType)
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType2", "")
            intent.putExtra("com.obvarex.android.mytracks.intentExtraName_shareTime", selectedRoute!!.shareTime)
            intent.putExtra("com.obvarex.android.mytracks.isMyOwnRoute", true)
            longPressLauncher!!.launch(intent)
        }
        return true
    }

    companion object {
        @JvmStatic
        fun getExportFileName(bean: MyRouteBean, format: String?): String {
            val date = Date(System.currentTimeMillis())
            val dateFormat: DateFormat = SimpleDateFormat("_yyyyMMddHHmmss", Locale.US)
            return FileNameUtils.toFileName(bean.routeName) + dateFormat.format(date) + "." + getFileExtension(format)
        }

        @JvmStatic
        fun getFileExtension(format: String?): String {
            if ("GPX" == format) {
                return "gpx"
            }
            if ("KML" == format) {
                return "kml"
            }
            if ("KMZ" == format) {
                return "kmz"
            }
            "CSV" == format
            return "csv"
        }
    }
}
