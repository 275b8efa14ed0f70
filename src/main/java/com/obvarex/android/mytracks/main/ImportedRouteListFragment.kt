/*
 * Shows the imported routes and imported markers from TrackDatabase under two tabs, each either as
 * a flat list or as expandable lists grouped by the "mulu" column, with the filter check box
 * choosing between the two forms. onViewCreated binds the views, fills all four lists through
 * loadRouteList, reopens the last tab and obtains activity-scoped view models, a single-thread
 * executor and a weakly held progress callback. The tab clicks set selectedTab, which
 * updateListVisibility combines with the check box to show one list. Check-box changes in either
 * form go through onRouteChecked or onUpdate, which write the choice to the database and copy it
 * into the other form's data. Row clicks hand the chosen route to activities through
 * MyApplication.selectedRoute and launchers registered in onCreate.
 */
package com.obvarex.android.mytracks.main

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.core.AppStateViewModel
import app.core.LiveDataViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.obvarex.android.mytracks.StatusCallback
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.DialogButtonListener
import com.obvarex.android.mytracks.ImportedRouteDetailActivity
import com.obvarex.android.mytracks.MyApplication
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.bean.MarkerBean
import com.obvarex.android.mytracks.bean.MyRouteBean
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ImportedRouteListFragment : Fragment(),
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
    View.OnClickListener, CompoundButton.OnCheckedChangeListener, RouteUpdateListener {

    /**
     * Created afresh in each onViewCreated and shut down in onDestroyView, so it lives only as
     * long as the fragment's view.
     */
    @JvmField
    var executor: ExecutorService? = null
    /**
     * Holds an ExportProgressListener made in onViewCreated and is cleared in onDestroyView.
     */
    @JvmField
    var refreshTask: StatusCallback? = null
    @JvmField
    var database: TrackDatabase? = null
    /**
     * List row that holds a blank MyRouteBean, or -1 for none; set only when the free trial has
     * expired, and it shifts every route row after it down by one.
     */
    @JvmField
    var insertPosition = -1
    lateinit var routeListView: ListView
    lateinit var markerListView: ListView
    lateinit var filterCheckBox: CheckBox
    @JvmField
    var selectedRoute: MyRouteBean? = null
    lateinit var importedRouteList: ExpandableListView
    lateinit var importedMarkerList: ExpandableListView
    lateinit var emptyView: View
    lateinit var progressBar: ProgressBar
    lateinit var statusText: TextView

    /**
     * Routes as loaded from the database, plus the blank entry when insertPosition falls inside
     * the list; the flat route adapter shows this same list.
     */
    @JvmField
    var myRoutes: ArrayList<MyRouteBean>? = null
    /**
     * Refreshed from routeListAdapter.routes before each select-all, delete and click, so it
     * always reflects what the flat route list currently shows.
     */
    var routeItems: List<MyRouteBean?>? = null
    @JvmField
    var markerItems: ArrayList<MarkerBean>? = null
    var markerSelection: List<MarkerBean?>? = null
    /**
     * Index into routeItems of the last opened route, which is the data index and not the row
     * position; loadRouteList uses it to scroll back.
     */
    var selectedRouteIndex = -1
    var selectedMarkerIndex = -1
    /**
     * One flag shared by both tabs: select-all toggles it for whichever tab is showing, and
     * loadRouteList resets it from the routes alone.
     */
    var allSelected = false

    lateinit var routeViewModel: AppStateViewModel
    @JvmField
    var pendingTitle: String? = null
    lateinit var detailLauncher: ActivityResultLauncher<Intent>
    lateinit var routeLauncher: ActivityResultLauncher<Intent>
    lateinit var markerLauncher: ActivityResultLauncher<Intent>
    lateinit var longPressLauncher: ActivityResultLauncher<Intent>

    /**
     * first holds one map per "mulu" group with the keys "mulu" and "size"; second holds that
     * group's child maps at the same index. onRouteChecked edits the child maps in place.
     */
    @JvmField
    var routeGroups: Pair<MutableList<Map<String, String?>>, MutableList<MutableList<Map<String, String?>>>>? = null
    @JvmField
    var markerGroups: Pair<MutableList<Map<String, String?>>, MutableList<MutableList<Map<String, String?>>>>? = null
    @JvmField
    var routeGroupAdapter: RouteGroupAdapter? = null
    @JvmField
    var markerGroupAdapter: MarkerChildAdapter? = null
    @JvmField
    var routeListAdapter: MyRouteAdapter? = null
    @JvmField
    var markerListAdapter: MarkerListAdapter? = null

    /**
     * Given to both route adapters, so a check box in either form ends up in onRouteChecked.
     */
    val routeActionListener = TrackUpdateListener { routeId, selected -> onRouteChecked(routeId, selected) }
    val markerActionListener: RouteUpdateListener = this
    /**
     * -1 until a tab is chosen; 0 is routes and 1 is markers. updateListVisibility treats every
     * value except 0 as markers.
     */
    var selectedTab: Int = -1
    /**
     * Resource id of the tab view currently drawn as selected, or -1 before the first tab has been
     * chosen.
     */
    var highlightedTabId: Int = -1
    @JvmField
    var loaded = false

    /**
     * The four result launchers are registered here because the Activity Result API requires
     * registration before the fragment reaches STARTED. Each one gets its own
     * StatItemClickListener code to tell the results apart.
     */
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        Log.d("MyTracks", "IRLF:onCreate()---")
        detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), StatItemClickListener(this, 0))
        routeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), StatItemClickListener(this, 1))
        markerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), StatItemClickListener(this, 2))
        longPressLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), StatItemClickListener(this, 3))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {
        Log.d("MyTracks", "IRLF:onCreateView---")

        return inflater.inflate(R.layout.fragment_imported_list, container, false)
    }

    /**
     * The executor and callback are tied to the view, and onViewCreated makes new ones when the
     * view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (executor != null) executor!!.shutdown()
        refreshTask = null
    }

    /**
     * routeViewModel is already set here, since onViewCreated always runs before onResume. The
     * value posted depends only on whether the grouped form is showing.
     */
    override fun onResume() {
        super.onResume()
        Log.d("MyTracks", "IRLF:onResume---")
        routeViewModel.loading.setValue(if (filterCheckBox.isChecked) 151 else 152)
    }

    override fun onStart() {
        super.onStart()
        Log.d("MyTracks", "IRLF:onStart---")
    }

    /**
     * The order of steps matters. Views and listeners are bound first, because loadRouteList fills
     * the adapters and performClick runs onClick, which sets selectedTab and visibility. Both
     * steps happen only when the database is open. On the first creation selectedTab is -1, so the
     * routes tab is clicked.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("MyTracks", "IRLF:onViewCreated---")

        if (TrackUtils.isFreeTrialExpired(context)) {  //随机选择插入位置
            // The split is 40% for row 1, 40% for row 3 and 20% for row 4; loadRouteList adds the
            // blank row only if that position is no larger than the route count.
            val r = Math.random()
            if (r < 0.4) insertPosition = 1
            else if (r < 0.8) insertPosition = 3
            else insertPosition = 4
        }

        filterCheckBox = view.findViewById(R.id.cb_filter)
        filterCheckBox.setOnCheckedChangeListener(this)

        view.findViewById<View>(R.id.textViewRoutes).setOnClickListener(this)
        view.findViewById<View>(R.id.textViewMarkers).setOnClickListener(this)
        view.findViewById<View>(R.id.imageViewSelectAll).setOnClickListener(this)
        view.findViewById<View>(R.id.imageViewDelete).setOnClickListener(this)
        allSelected = false

        //下方ListView显示区域
        routeListView = view.findViewById(R.id.lvImportedRouteList)
        routeListView.setOnItemClickListener(this)   //点击列表项目侦听
        routeListView.setOnItemLongClickListener(this)
        routeListView.setOnScrollListener(ScrollListener(this, 2))
        markerListView = view.findViewById(R.id.lvImportedMarkerList)
        markerListView.setOnItemClickListener(this)  //点击列表项目侦听
        importedRouteList = view.findViewById(R.id.lvImportedRouteList2)
        importedMarkerList = view.findViewById(R.id.lvImportedMarkerList2)
        if (activity != null) {
            TrackUtils.setIndicatorPosition(requireActivity(), importedRouteList)
            TrackUtils.setIndicatorPosition(requireActivity(), importedMarkerList)
        }

        importedRouteList.setOnChildClickListener(RouteChildClickListener( 0, this))
        view.findViewById<FloatingActionButton>(R.id.fabProgressOrImport)
            .setOnClickListener(ProgressOrImportClickListener(this, 1))
        emptyView = view.findViewById(R.id.empty_view)
        progressBar = view.findViewById(R.id.progressbar)
        statusText = view.findViewById(R.id.status)

        // The database handle comes from the host activity, so this fragment must be hosted by
        // MainActivity5, or the cast throws.
        database = (requireActivity() as MainActivity5).myDB
        if (database != null) {
            if (TrackDatabase.isDatabaseOpen()) {
                loadRouteList(false)
                Log.d("MyTracks", "IRLF:iSelectedTabPosition=" + selectedTab)
                if (selectedTab <= 0) view.findViewById<View>(R.id.textViewRoutes).performClick()
                else if (selectedTab == 1) view.findViewById<View>(R.id.textViewMarkers).performClick()
            }
        }

        // Both view models are taken from the activity's ViewModelStore, so they are shared with
        // the activity and any other fragment that asks it for them, and they outlive this
        // fragment.
        run {
            val owner = requireActivity()
            routeViewModel = ViewModelProvider.Companion.create(owner.viewModelStore, owner.defaultViewModelProviderFactory, owner.defaultViewModelCreationExtras)[AppStateViewModel::class]
        }
        (run {
            val owner = requireActivity()
            ViewModelProvider.Companion.create(owner.viewModelStore, owner.defaultViewModelProviderFactory, owner.defaultViewModelCreationExtras)[LiveDataViewModel::class]
        }).liveData.observe(viewLifecycleOwner, ObserverDispatcher(4, this))

        executor = Executors.newSingleThreadExecutor()
        // The callback holds the fragment only weakly, so a long export does not keep a destroyed
        // fragment in memory.
        val wr = WeakReference(this)
        refreshTask = ExportProgressListener(wr)
    }

    /**
     * It relies on routeItems having been refreshed by the caller. Each route is written to the
     * database one by one before the list is redrawn once. Calling it twice toggles back.
     */
    fun selectAllRoutes() {
        //全部选择，或全部取消
        allSelected = !allSelected
        for (oneRoute in routeItems!!) {
            oneRoute!!.selected = allSelected
            TrackDatabase.setImportedRouteSelected(oneRoute.lid, allSelected)
        }
        routeListAdapter!!.notifyDataSetChanged()
        showSnackbar(getString(if (allSelected) R.string.all_selected else R.string.all_unselected))
    }

    /**
     * Exactly one of the four lists stays visible. For example, with the check box ticked and
     * selectedTab 1, only importedMarkerList is shown.
     */
    fun updateListVisibility() {
        if (filterCheckBox.isChecked) {
            if (selectedTab == 0) {   //导入的航迹
                routeListView.visibility = View.GONE
                markerListView.visibility = View.GONE
                importedRouteList.visibility = View.VISIBLE
                importedMarkerList.visibility = View.GONE
            } else {  //导入的标记点
                routeListView.visibility = View.GONE
                markerListView.visibility = View.GONE
                importedRouteList.visibility = View.GONE
                importedMarkerList.visibility = View.VISIBLE
            }
        } else {
            if (selectedTab == 0) {   //导入的航迹
                routeListView.visibility = View.VISIBLE
                markerListView.visibility = View.GONE
                importedRouteList.visibility = View.GONE
                importedMarkerList.visibility = View.GONE
            } else {  //导入的标记点
                routeListView.visibility = View.GONE
                markerListView.visibility = View.VISIBLE
                importedRouteList.visibility = View.GONE
                importedMarkerList.visibility = View.GONE
            }
        }
    }

    /**
     * It selects the new tab first and then deselects the previous one, only when the id changed;
     * with highlightedTabId at -1 there is nothing to deselect.
     */
    fun highlightTab(id: Int) {
        view?.let {
            it.findViewById<View>(id).isSelected = true
            if (highlightedTabId != id) {
                if (highlightedTabId >= 0) it.findViewById<View>(highlightedTabId).isSelected = false
                highlightedTabId = id
            }
        }
    }

    /**
     * It rebuilds all four adapters from the database in one pass: the flat routes, the flat
     * markers, the grouped routes and the grouped markers. When scrollToPreviousPosition is true,
     * it also scrolls back near the last opened items.
     */
    fun loadRouteList(scrollToPreviousPosition: Boolean) {  //显示数据库中记录的航迹列表
        Log.d("MyTracks", "IRLF: show RouteList.")
        // When there is no database or it is closed, it returns before touching any list, so the
        // adapters keep their previous contents.
        if (database == null) return
        if (!TrackDatabase.isDatabaseOpen()) return
        myRoutes = TrackDatabase.getImportedRoutes(false)
        Log.d("MyTracks", "IRLF:Route number = " + myRoutes!!.size)

        // The count is taken before the blank row is added. With no routes at all, 0 equals 0, so
        // allSelected starts true.
        var count = 0
        for (myRoute in myRoutes!!) {
            if (myRoute!!.selected) count++
        }
        allSelected = count == myRoutes!!.size
        // The blank bean is appended at the end, and the adapter is given insertPosition to place
        // it. For example, with 5 routes and insertPosition 4 it is added; with 2 routes and
        // insertPosition 3 it is not.
        if (insertPosition in 0..myRoutes!!.size) myRoutes!!.add(MyRouteBean())
        routeListAdapter = MyRouteAdapter(context, myRoutes!!, insertPosition, routeActionListener)
        routeListView.adapter = routeListAdapter

        // The end of the range is one second past now, so markers stamped up to the current moment
        // are included.
        markerItems = TrackDatabase.getMarkersInRange(0L, System.currentTimeMillis() + 1000L)
        Log.d("MyTracks", "IRLF:Marker number = " + markerItems!!.size)
        markerListAdapter = MarkerListAdapter(context, markerItems!!, null, markerActionListener)
        markerListView.adapter = markerListAdapter

        // The list scrolls so that the row above the last opened one sits at the top. For example,
        // selectedRouteIndex 5 gives setSelection(4); an index of 0, -1 or one past the end
        // scrolls to the top.
        if (scrollToPreviousPosition) {
            if (selectedRouteIndex >= 1 && selectedRouteIndex < myRoutes!!.size) routeListView.setSelection(selectedRouteIndex - 1)
            else routeListView.setSelection(0)
            if (selectedMarkerIndex >= 1 && selectedMarkerIndex < markerItems!!.size) markerListView.setSelection(selectedMarkerIndex - 1)
            else markerListView.setSelection(0)
        }

        //按目录分组显示导入的航迹和标记点
        if (database == null) return
        if (!TrackDatabase.isDatabaseOpen()) return
        (database!!).let {
            val listMulu: MutableList<Map<String, String?>> = mutableListOf()
            val listDirectory: MutableList<MutableList<Map<String, String?>>> = mutableListOf()
            // One row comes back per distinct "mulu" value, with its route count, and a null
            // "mulu" forms a group of its own.
            val cursorGroup = TrackDatabase.database.query("tImportedRoute", arrayOf("mulu", "count(*) as cnt"), null, null, "mulu", null, " _id DESC ")
            val s: MutableList<Pair<String?, Int>> = mutableListOf()
            while (cursorGroup.moveToNext()) s.add(Pair.create(cursorGroup.getString(0), cursorGroup.getInt(1)))
            cursorGroup.close()
            for (pair in s) {
                val mulu = pair.first
                val mapGroup: MutableMap<String, String?> = HashMap()
                mapGroup["mulu"] = mulu
                mapGroup["size"] = pair.second.toString()
                listMulu.add(mapGroup)
                // A null group needs "IS NULL", because "mulu = ?" never matches NULL in SQL.
                // Children come newest first by beginTime.
                val cursor = TrackDatabase.database
                    .query("tImportedRoute", arrayOf("_id", "routeName", "routeDesc", "routeType",
                        "beginTime", "endTime", "duration", "distance", "averageSpeed",
                        "photos", "color", "width", "selected"), if (mulu == null) " mulu IS NULL" else " mulu = ?", if (mulu == null) null else arrayOf(mulu),
                        null, null, " beginTime DESC "
                    )
                val listRoute: MutableList<Map<String, String?>> = ArrayList()
                while (cursor.moveToNext()) {
                    listRoute.add(it.buildRouteDetailMap(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getInt(3), cursor.getLong(4), cursor.getLong(5), cursor.getLong(6),
                            cursor.getFloat(7), cursor.getFloat(8), cursor.getInt(9), cursor.getInt(10),
                            cursor.getInt(11), cursor.getInt(12)))
                }
                cursor.close()
                listDirectory.add(listRoute)
            }
            // The group list and the child lists are built in the same loop, so index i of first
            // and index i of second always describe the same group.
            routeGroups = Pair.create(listMulu, listDirectory)
            // The adapter reads the child maps by the keys listed here, so the maps built above
            // must contain them.
            routeGroupAdapter = RouteGroupAdapter( context,
                routeGroups!!.first,
                arrayOf("mulu", "size"), intArrayOf(R.id.textViewGroup, R.id.textViewMuluSize),
                routeGroups!!.second,
                arrayOf("routeName", "routeDesc", "beginDate", "beginTime",
                    "duration", "distance", "photos"),
                intArrayOf(R.id.textViewRouteName, R.id.textViewDescription, R.id.textViewDate, R.id.textViewBeginTime,
                    R.id.textViewDuration, R.id.textViewDistance, R.id.textViewPhotos)
            )
            routeGroupAdapter!!.selectionListener = routeActionListener
            importedRouteList.setAdapter(routeGroupAdapter)


            // The same grouping is done for tImportedMarker, with children ordered newest first by
            // makeTime.
            val listMarkerMulu: MutableList<Map<String, String?>> = mutableListOf()
            val listMarkers: MutableList<MutableList<Map<String, String?>>> = mutableListOf()
            val cursorGroupMarker = TrackDatabase.database.query("tImportedMarker", arrayOf("mulu", "count(*) as cnt"), null, null, "mulu", null, " _id DESC ")
            val markerList: MutableList<Pair<String?, Int>> = mutableListOf()
            while (cursorGroupMarker.moveToNext()) markerList.add(Pair.create(cursorGroupMarker.getString(0), cursorGroupMarker.getInt(1)))
            cursorGroupMarker.close()
            for (pair in markerList) {
                val mulu = pair.first
                val mapGroup: MutableMap<String, String?> = HashMap()
                mapGroup["mulu"] = mulu
                mapGroup["size"] = pair.second.toString()
                listMarkerMulu.add(mapGroup)
                val cursor = TrackDatabase.database
                    .query("tImportedMarker", arrayOf("_id", "lat", "lng", "markerDesc",
                        "color", "makeTime", "selected"), if (mulu == null) " mulu IS NULL" else " mulu = ?", if (mulu == null) null else arrayOf(mulu),
                        null, null, " makeTime DESC "
                    )
                val listMarker: MutableList<Map<String, String?>> = mutableListOf()
                while (cursor.moveToNext()) {
                    val markerId = cursor.getInt(0)
                    val markerDesc = cursor.getString(3)
                    val color = cursor.getInt(4)
                    val makeTime = cursor.getLong(5)
                    val selected = cursor.getInt(6)
                    // Every value is stored as a string. "selected" holds the integer column as
                    // text, and onUpdate later compares and writes "1" or "0".
                    val mapMarker: MutableMap<String, String?> = HashMap()
                    mapMarker["id"] = markerId.toString()
                    mapMarker["markerDesc"] = markerDesc
                    mapMarker["makeTime"] = TrackUtils.formatTimestamp(19, makeTime)
                    mapMarker["color"] = color.toString()
                    mapMarker["selected"] = selected.toString()
                    listMarker.add(mapMarker)
                }
                cursor.close()
                listMarkers.add(listMarker)
            }
            // The layout is the same as routeGroups: group maps in first, and each group's marker
            // maps in second at the same index.
            markerGroups = Pair.create(listMarkerMulu, listMarkers)
            markerGroupAdapter = MarkerChildAdapter(context,
                markerGroups!!.first,
                arrayOf("mulu", "size"),
                intArrayOf(R.id.textViewGroup, R.id.textViewMuluSize),
                markerGroups!!.second,
                arrayOf(
                    "markerDesc",
                    "makeTime",
                    "color",
                    "selected"),
                intArrayOf(R.id.textViewMarkerTitle, R.id.textViewMakeTime, R.id.sample_item,
                    R.id.checkboxSelect)
            )
            markerGroupAdapter!!.selectionListener = markerActionListener
            importedMarkerList.setAdapter(markerGroupAdapter)
        }
    }

    /**
     * It does nothing when the fragment is detached. The indefinite length is replaced right away
     * by a 2000 ms duration.
     */
    fun showSnackbar(text: String) {
        val activity: Activity = this.activity ?: return
        val snackbar = Snackbar.make(activity.findViewById<View>(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE)
        snackbar.duration = 2000
        snackbar.show()
    }

    /**
     * Ticking or clearing the filter only swaps which list is visible; the data of both forms is
     * already loaded.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        updateListVisibility()
    }

    /**
     * It handles the two tabs and the select-all and delete buttons. Each button acts on the tab
     * in selectedTab and reads the current rows from that tab's flat adapter.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.textViewRoutes) {
            highlightTab(R.id.textViewRoutes)
            selectedTab = 0
            updateListVisibility()
        } else if (id == R.id.textViewMarkers) {
            highlightTab(R.id.textViewMarkers)
            selectedTab = 1
            updateListVisibility()
        } else if (id == R.id.imageViewSelectAll) {
            if (selectedTab == 0) { //全选航迹
                routeItems = routeListAdapter!!.routes as List<MyRouteBean?>
                if (routeItems == null || routeItems!!.isEmpty()) {
                    Log.d("MyTracks", "listMyRoute Null---")
                    return
                }
                // Outside the trial period the subscribe screen opens instead, and nothing is
                // selected.
                if (!TrackUtils.isWithinTrialPeriod(requireContext())) {
                    startActivity(MainActivity5.newIntentSubscribe(requireContext()))
                } else {
                    //注意检查大规模全选的情况
                    if (!allSelected && routeItems!!.size >= 100) {
                        // Selecting 100 or more routes at once first asks for confirmation, while
                        // clearing a selection of any size goes straight to selectAllRoutes.
                        AlertDialog.Builder(requireContext()).setTitle(R.string.dialog_title_too_many_routes_selected)
                            .setMessage(getString(R.string.dialog_message_too_many_routes_selected, routeItems!!.size))
                            .setPositiveButton(R.string.ok, DeleteSelectedClickListener(this, 1))
                            .setNegativeButton(R.string.cancel, DialogButtonListener(11)).create().show()
                    } else selectAllRoutes()
                }
            }else if(selectedTab == 1){   //全选标记点
                markerSelection = markerListAdapter!!.markers as List<MarkerBean?>
                if (markerSelection == null || markerSelection!!.isEmpty()) {
                    Log.d("MyTracks", "listImportedMarker Null---")
                    return
                }
                //全部选择，或全部取消
                allSelected = !allSelected
                // Each marker is saved on its own, and the list is redrawn once afterwards.
                for (re in markerSelection!!) {
                    re!!.selected = allSelected
                    TrackDatabase.setImportedMarkerSelected(re.mid, allSelected)
                }
                markerListAdapter!!.notifyDataSetChanged()
                showSnackbar(getString(if (allSelected) R.string.all_selected else R.string.all_unselected))
            }
        } else if (id == R.id.imageViewDelete) {
            // A delete first counts the selected rows. With none selected it only shows a
            // snackbar; otherwise the confirmation dialog shows the count and hands the positive
            // button to DeleteSelectedClickListener.
            if (selectedTab == 0) {
                routeItems = routeListAdapter!!.routes as List<MyRouteBean?>
                if (routeItems != null && !routeItems!!.isEmpty()) {

                    var count = 0
                    for (re in routeItems!!) if (re!!.selected) count++
                    if (count < 1) {
                        showSnackbar(getString(R.string.no_route_selected))
                        return
                    }

                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(R.string.delete_selected)
                    builder.setMessage(getString(R.string.delete_selected_routes_message, count))
                    builder.setPositiveButton(R.string.ok, DeleteSelectedClickListener(this, 2))
                    val cancelListener = DialogButtonListener(9)
                    builder.setNegativeButton(R.string.cancel, cancelListener)
                    builder.create().show()
                } else Log.d("MyTracks", "listMyRoute Null---")

            } else if (selectedTab == 1) {
                markerSelection = markerListAdapter!!.markers as List<MarkerBean?>
                if (markerSelection != null && !markerSelection!!.isEmpty()) {

                    var count = 0
                    for (marker in markerSelection!!) if (marker!!.selected) count++
                    if (count < 1) {
                        showSnackbar(getString(R.string.no_marker_selected))
                        return
                    }

                    val builder = AlertDialog.Builder(requireContext())
                    builder.setTitle(R.string.delete_selected_marker)
                    builder.setMessage(getString(R.string.delete_selected_markers_message, count))
                    builder.setPositiveButton(R.string.ok, DeleteSelectedClickListener(this, 0))
                    val cancelListener = DialogButtonListener(10)
                    builder.setNegativeButton(R.string.cancel, cancelListener)
                    builder.create().show()
                } else Log.d("MyTracks", "listImportedMarker Null---")
            }
        }
    }

    /**
     * A click on a marker row only records its position, while a click on a route row opens the
     * detail screen for that route.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val parentId = parent!!.id
        if (parentId == markerListView.id) {   //航路点技列表
            selectedMarkerIndex = position
        } else if (parentId == routeListView.id) {   //航迹列表
            routeItems = routeListAdapter!!.routes as List<MyRouteBean?>
            if (routeItems == null || routeItems!!.size <= 0 || position >= routeItems!!.size) {
                Log.e("MyTracks", "Null---")
                return
            }

            // The blank row opens nothing.
            if (position == insertPosition) { return }

            // Row positions after the blank row are one higher than the data index. For example,
            // with insertPosition 3, row 5 maps to route 4 and row 2 stays route 2.
            if (insertPosition < 0) selectedRouteIndex = position
            else if (position < insertPosition) selectedRouteIndex = position
            else selectedRouteIndex = position - 1

            // The route is also stored in MyApplication.selectedRoute, which is the only way it
            // reaches ImportedRouteDetailActivity, since the intent carries no extras.
            selectedRoute = routeItems!![selectedRouteIndex]
            MyApplication.selectedRoute = selectedRoute
            val intent = Intent(requireContext(), ImportedRouteDetailActivity::class.java)
            detailLauncher.launch(intent)
        }
    }

    /**
     * It is registered only on the flat route list, so it does not check the parent. It uses the
     * same guards and row-to-index mapping as onItemClick.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        MyApplication.logEvent("LongClickMyTracksList")
        routeItems = routeListAdapter!!.routes as List<MyRouteBean?>
        if (routeItems == null || routeItems!!.size <= 0 || position >= routeItems!!.size) {
            return true
        }

        if (position == insertPosition) { return true }

        if (insertPosition < 0) selectedRouteIndex = position
        else if (position < insertPosition) selectedRouteIndex = position
        else selectedRouteIndex = position - 1

        selectedRoute = routeItems!!.get(selectedRouteIndex)
        MyApplication.selectedRoute = selectedRoute
        val intent = MainActivity5.newIntentLongPressRouteList(requireContext())
        // These extras describe the route to the long-press screen; the result comes back through
        // longPressLauncher.
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_longpress_routelist")
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", "shareAndExportAndDelete")
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", selectedRoute!!.routeName)
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeDesc", selectedRoute!!.routeDesc)
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", selectedRoute!!.routeType)
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType2", "")
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_shareTime", selectedRoute!!.shareTime)
        intent.putExtra("com.obvarex.android.mytracks.isMyOwnRoute", true)
        longPressLauncher.launch(intent)
        return true //返回true, 不再触发onItemClick事件
    }

    // A marker's check box in one list: saves the choice and keeps the other list in step.
    override fun onUpdate(markerId: Long, selected: Boolean) {
        // The database is written first, whichever form is showing.
        TrackDatabase.setImportedMarkerSelected(markerId, selected)
        // With the grouped form showing, the change came from the grouped list, so the matching
        // MarkerBean in the flat list is updated instead. A null markerItems ends the method
        // without redrawing.
        if (filterCheckBox.isChecked) {
            for (mb in markerItems ?: return) {
                if (mb.mid == markerId) {
                    mb.setSelected(selected)
                    break
                }
            }
            markerListAdapter?.notifyDataSetChanged()
            return
        }
        // The grouped marker maps store "id" as text, so the id is compared as a string.
        val mid = markerId.toString()
        @Suppress("UNCHECKED_CAST")
        for (mbL in (markerGroups ?: return).second as List<List<MutableMap<String, Any?>>>) {
            for (mb in mbL) {
                // Only the first match in each group is changed. The outer loop goes on through
                // later groups.
                if (mb["id"] == mid) {
                    mb["selected"] = if (selected) "1" else "0"
                    break
                }
            }
        }
        markerGroupAdapter?.notifyDataSetChanged()
    }

    // An imported route's check box in one list (routeActionListener of MyRouteAdapter and RouteGroupAdapter): saves
    // the choice and keeps the other list in step, as onUpdate does for the markers.
    fun onRouteChecked(routeId: Long, selected: Boolean) {
        // This mirrors onUpdate: the flat routes are updated when the grouped form is showing, and
        // the grouped maps are updated otherwise.
        TrackDatabase.setImportedRouteSelected(routeId, selected)
        if (filterCheckBox.isChecked) {
            for (route in myRoutes ?: return) {
                if (route.lid == routeId) {
                    route.selected = selected
                    break
                }
            }
            routeListAdapter?.notifyDataSetChanged()
            return
        }
        // The child maps are matched by the string form of the route id under the key "id".
        val lid = routeId.toString()
        @Suppress("UNCHECKED_CAST")
        for (routes in (routeGroups ?: return).second as List<List<MutableMap<String, String?>>>) {
            for (route in routes) {
                if (route["id"] == lid) {
                    route["selected"] = if (selected) "1" else "0"
                    break
                }
            }
        }
        routeGroupAdapter?.notifyDataSetChanged()
    }

    // the deletion messages of DeleteSelectedClickListener
    fun formatMessage(resId: Int, count: Int): String = getString(resId, count)

    // Progress of an export started from this list (ExportHelper, DriveExporter through StatItemClickListener): each
    // message over the list under a running bar; when complete, the full bar that a tap hides (ProgressSetupTask 0).
    class ExportProgressListener(val fragmentRef: WeakReference<ImportedRouteListFragment>) : StatusCallback {
        // Each message shows the empty view with a running bar and the text over the list.
        override fun onMessage(text: String) {
            val fragment = fragmentRef.get() ?: return
            // It posts to the UI thread, so it can be called from the executor's thread. It does
            // nothing once the fragment is gone or detached.
            fragment.activity?.runOnUiThread {
                // The view check makes sure the fragment's view still exists before its views are
                // touched.
                if (fragment.view != null) {
                    fragment.emptyView.visibility = View.VISIBLE
                    fragment.progressBar.isIndeterminate = true
                    fragment.statusText.text = text
                }
            }
        }

        override fun onComplete() {
            val fragment = fragmentRef.get() ?: return
            fragment.activity?.runOnUiThread {
                // On completion the work is handed to ProgressSetupTask with code 0, again only
                // while the view exists.
                if (fragment.view != null) ProgressSetupTask(fragment, 0).run()
            }
        }
    }
}
