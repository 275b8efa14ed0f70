/*
 * Shows the saved markers in a list and lets the user select, delete, export, sort, filter and
 * open actions for one marker. onCreate registers two result launchers, both routed to
 * MarkerActionCallback with codes 0 and 1. onViewCreated then binds the views, loads markers from
 * TrackDatabase into a MarkerListAdapter and sets up an optional banner ad. Button taps go through
 * onClick, which first re-reads markerItems from the adapter, so selection counts and indexes
 * follow the list as currently shown. Selection state is kept on each MarkerBean and in the
 * database, and every toggle writes to both; the scroll position is saved in onStop and restored
 * in onStart.
 */
package com.obvarex.android.mytracks.main

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import app.core.AppStateViewModel
import app.core.LiveDataViewModel
import app.geometry.ScreenSize

import com.google.android.material.snackbar.Snackbar

import android.app.AlertDialog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.obvarex.android.mytracks.DialogButtonListener
import com.obvarex.android.mytracks.MyApplication
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.TrackDatabase
import com.obvarex.android.mytracks.TrackUtils
import com.obvarex.android.mytracks.bean.MarkerBean

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as its own click listener for the toolbar buttons and as the RouteUpdateListener that list
 * rows call when their check box changes.
 */
class FragmentMarkerList : Fragment(), View.OnClickListener, RouteUpdateListener {
    var database: TrackDatabase? = null
    lateinit var emptyView: View
    lateinit var markerListView: ListView
    lateinit var emptyTextView: TextView
    lateinit var bannerContainer: FrameLayout
    var adView: AdView? = null
    /**
     * Full list loaded from the database and handed to the adapter; it stays null if the database
     * was not open in onViewCreated.
     */
    @JvmField var markers: ArrayList<MarkerBean>? = null
    /**
     * The adapter's current list, re-read before each use; positions and counts refer to this
     * list, not to markers.
     */
    @JvmField var markerItems: List<MarkerBean>? = null
    @JvmField var selectedMarker: MarkerBean? = null
    /**
     * Index into markerItems of the row whose thumbnail was last clicked; it is -1 until then.
     */
    @JvmField var selectedPosition: Int = -1
    /**
     * Holds the mid of the last marker opened from its thumbnail.
     */
    @JvmField var lastUpdateTime = 0L
    @JvmField var adapter: MarkerListAdapter? = null
    /**
     * Counts taps on select-all; its parity decides between selecting and deselecting in onClick.
     */
    var toggleCount = 0
    /**
     * Set once in onViewCreated; every AdView lifecycle call checks it, so no ad calls are made
     * when no banner was created.
     */
    var adsEnabled = false

    lateinit var pickLauncher: ActivityResultLauncher<Intent>
    lateinit var exportLauncher: ActivityResultLauncher<Intent>
    /**
     * Suggested name of the KML file for the pending export, set just before exportLauncher is
     * launched.
     */
    @JvmField var exportFileName: String? = null
    /**
     * Text used by filterMarkers; while it is null no filter is applied.
     */
    @JvmField var searchText: String? = null

    // the thumbnail of a marker row opens the marker actions (rename, recolour, delete, navigate)
    @JvmField val thumbnailClickListener = View.OnClickListener { v ->
        selectedPosition = v.tag as Int
        markerItems = adapter!!.markers as List<MarkerBean>
        val marker = markerItems!![selectedPosition]
        selectedMarker = marker
        lastUpdateTime = marker.mid
        // The marker's details travel as extras, and the screen's result comes back to
        // MarkerActionCallback with code 0.
        val intent = MainActivity5.newIntentLongPressRouteList(requireContext())
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_action", "action_click_marker_overflow")
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerName", marker.title)
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerTime", marker.makeTime)
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerColorId", marker.color)
        intent.putExtra("com.obvarex.android.mytracks.intentExtraName_markerLatLng", "${marker.latitude},${marker.longitude}")
        pickLauncher.launch(intent)
    }
    /**
     * Handed to each adapter row, so check box changes arrive in onUpdate.
     */
    @JvmField val markerCallback: RouteUpdateListener = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MyTracks", "FMarker onCreate---")
        // Launchers must be registered before the fragment reaches STARTED, which is why this
        // happens in onCreate and not on click; code 0 handles marker actions and code 1 the
        // export result.
        pickLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), MarkerActionCallback(this, 0)
        )
        exportLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), MarkerActionCallback(this, 1)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_markerlist, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The ad view belongs to the view hierarchy, so it is destroyed together with the view and
        // not in onDestroy.
        if (adsEnabled) adView?.destroy()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        // The ad is paused before the fragment pauses and, in onResume, resumed only after it
        // resumes.
        if (adsEnabled) adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adsEnabled) adView?.resume()
    }

    override fun onStart() {// to restore position.
        super.onStart()
        val localContext = requireContext()
        val settings = localContext.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
        // Position saved by onStop; 0 is skipped because the list already starts at the top.
        val position = settings.getInt("PREF_MARKER_LIST_POSITION", 0)
        if (position > 0) {
            markerListView.setSelection(position)
        }
    }

    override fun onStop() {
        super.onStop()
        // Saves the first visible row so that onStart can scroll back to it next time.
        TrackUtils.setPrefInt(requireContext(), "PREF_MARKER_LIST_POSITION", markerListView.firstVisiblePosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("MyTracks", "FMarker viewCreated---")
        // Stops here when not hosted by MainActivity5, since the database comes from that
        // activity.
        val mainActivity = activity as MainActivity5? ?: return
        database = mainActivity.myDB
        emptyView = view.findViewById(R.id.marker_list_empty_view)
        markerListView = view.findViewById(R.id.marker_listview)
        emptyTextView = view.findViewById(R.id.marker_empty_text)
        val btnList = arrayOf(
            R.id.marker_select_all, R.id.marker_delete, R.id.marker_export,
            R.id.marker_import, R.id.marker_sort
        )
        // All five buttons share onClick, which branches on the view id.
        for (id in btnList) {
            view.findViewById<View>(id)!!.setOnClickListener(this)
        }

        // The banner is only shown once the free trial has expired; otherwise its container is
        // hidden.
        adsEnabled = TrackUtils.isFreeTrialExpired(context)
        bannerContainer = view.findViewById(R.id.fragment_marker_list_banner_ad)
        if (adsEnabled) {
            Log.d("MyTracks", "FML: loadBanner---")
            context?.let { appContext ->
                val adViewLocal = AdView(appContext)
                adView = adViewLocal
                adViewLocal.adUnitId = getString(R.string.banner_ad_unit_id)
                bannerContainer.removeAllViews()
                bannerContainer.addView(adViewLocal)
                val screen = ScreenSize.fromContext(appContext)
                // The container is 0 wide before its first layout pass, so the screen width is
                // used instead; for example 1080 px at density 2.75 gives 392 dp for the adaptive
                // banner size.
                var adWidthPixels = bannerContainer.width.toFloat()
                if (adWidthPixels == 0f) adWidthPixels = screen.width.toFloat()
                val adWidthDp = (adWidthPixels / screen.density).toInt()
                val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(appContext, adWidthDp)
                adViewLocal.setAdSize(adSize)
                adViewLocal.loadAd(AdRequest.Builder().build())
            }
        } else {
            bannerContainer.visibility = View.GONE
        }
        // Without an open database no adapter is set, so later button taps find no items and only
        // show Nothing to do.
        if (database != null && TrackDatabase.isDatabaseOpen()) {
            markers = TrackDatabase.getSortedMarkers(1, 0L, System.currentTimeMillis())
            adapter = MarkerListAdapter(requireContext(), markers, thumbnailClickListener, markerCallback)
            markerListView.setAdapter(adapter)
        }
        // Writes 204 to the activity-scoped selectedTrack; FragmentTrackList writes 203 to the
        // same field.
        ViewModelProvider(requireActivity())[AppStateViewModel::class.java].selectedTrack.value = 204
        // Observing with viewLifecycleOwner ends the subscription when this view is destroyed, so
        // a recreated view does not stack duplicate observers.
        ViewModelProvider(requireActivity())[LiveDataViewModel::class.java].liveData.observe(viewLifecycleOwner, ObserverDispatcher(2, this))
    }

    fun filterMarkers() {
        // Does nothing until a search text is set, and nothing either while there is no adapter.
        if (searchText == null) return
        Log.d("MyTracks", "Search string:$searchText")
        adapter?.filter?.filter(searchText)
    }

    /**
     * Counts over markerItems, which must be set first; onClick does so before calling it.
     */
    fun countSelectedMarkers(): Int {
        var c = 0
        for (marker in markerItems!!) {
            if (marker.selected) {
                c++
            }
        }
        return c
    }

    fun showSnackbar(msg: String) {
        view?.let { rootView ->
            Snackbar.make(rootView, msg, 1500).show()
        }
    }

    override fun onClick(view: View) {
        // Refreshing from the adapter first lets the counts and loops below see the displayed
        // list; a null or empty list stops every action.
        markerItems = adapter?.markers as List<MarkerBean>?
        if (markerItems.isNullOrEmpty()) {
            showSnackbar("Nothing to do.")
            return
        }
        when (view.id) {
            R.id.marker_delete -> { // Delete marker
                MyApplication.logEvent("Action_remove_markers")
                val count = countSelectedMarkers()
                // Delete asks for confirmation and shows the count; the removal itself runs in
                // DialogActionListener with code 1.
                if (count < 1) {
                    showSnackbar(getString(R.string.no_selection))
                    return
                }
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(R.string.app_name)
                builder.setMessage(getString(R.string.selected_n_markers, count))
                builder.setPositiveButton(R.string.remove, DialogActionListener(1, this))
                val cancelListener = DialogButtonListener(7)
                builder.setNegativeButton(R.string.cancel, cancelListener)
                builder.create().show()
            }

            R.id.marker_export -> { // Export to file
                MyApplication.logEvent("Action_export_markers")
                if (countSelectedMarkers() < 1) {
                    showSnackbar(getString(R.string.no_selection))
                    return
                }
                // During the trial, each export uses up one feature permission; outside it the
                // subscribe screen opens instead.
                if (TrackUtils.isWithinTrialPeriod(requireContext())) {
                    TrackUtils.decrementFeaturePermissions(requireContext())
                    val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                    // The name ends in a 14-digit local timestamp, from year to second, followed
                    // by .kml.
                    exportFileName = "MyTrack_markers_" + dateFormat.format(Date(System.currentTimeMillis())) + ".kml"

                    // The system file picker creates the target document, and the chosen Uri comes
                    // back to MarkerActionCallback with code 1.
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "*/*"
                    intent.putExtra(Intent.EXTRA_TITLE, exportFileName)
                    // EXTRA_INITIAL_URI exists from API 26; here it opens the picker in the
                    // Download folder of primary external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download"))
                    }
                    exportLauncher.launch(intent)
                } else startActivity(MainActivity5.newIntentSubscribe(requireContext()))
            }

            R.id.marker_sort -> { // Sort
                val popupMenu = PopupMenu(requireContext(), view)
                popupMenu.inflate(R.menu.sort_marker_popup_menu)
                popupMenu.show()
                // Attaching the listener after show still works, because items can only be picked
                // once the menu is visible.
                popupMenu.setOnMenuItemClickListener(SortMenuListener(this))
            }

            R.id.marker_select_all -> { // select all
                // Alternates on each tap: with toggleCount 0 this gives (1+0)%2 = 1 and selects
                // all; toggleCount is then 1, so the next tap gives 0 and deselects.
                val more = (1 + toggleCount++) % 2
                when (more) {
                    1 -> {
                        showSnackbar(getString(R.string.all_selected))
                        for (marker in markerItems!!) {
                            // Only markers whose flag actually changes are written to the
                            // database.
                            if (!marker.selected) {
                                marker.selected = true
                                TrackDatabase.setMarkerSelected(marker.mid, true)
                            }
                        }
                        // Redraws the rows so their check boxes match the new flags.
                        adapter!!.notifyDataSetChanged()
                    }
                    else -> {
                        showSnackbar(getString(R.string.deselect_all))
                        for (marker in markerItems!!) {
                            if (marker.selected) {
                                marker.selected = false
                                TrackDatabase.setMarkerSelected(marker.mid, false)
                            }
                        }
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    // a marker's check box: the marker is shown on the map while selected
    override fun onUpdate(value: Long, flag: Boolean) {
        // value is the marker mid; the database is updated in both states, but the short notice
        // appears only when selecting.
        TrackDatabase.setMarkerSelected(value, flag)
        if (flag) {
            val rootView: View? = view
            if (rootView != null) {
                Snackbar.make(rootView, getString(2131952382), 600).show()
            }
        }
    }
}
