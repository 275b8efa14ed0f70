/*
 * Hosts the track lists in a ViewPager2 with a linked tab strip, and computes tabCount from two
 * user preferences. onViewCreated reads the preferences, attaches a TrackPagerAdapter and raises
 * the pager's drag threshold. It then wires page changes to CallbackDispatcher and tab setup to
 * MeasureListener, and finally writes its own value into the shared AppStateViewModel.
 */
package com.obvarex.android.mytracks.main

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import app.core.AppStateViewModel

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.TrackUtils

/**
 * The FragmentTrackList is to show Tracks!!!
 */
class FragmentTrackList : Fragment() {
    @JvmField var viewModel: AppStateViewModel? = null
    @JvmField var tabCount = 0
    @JvmField var globalTracksAllowed = false
    @JvmField var groupTracksAllowed = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_tracklist, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        Log.d("MyTracks", "FTrack onStart()---")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("MyTracks", "FTrack onViewCreated------")
        val localContext = requireContext()
        val settings: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(localContext)
        globalTracksAllowed = settings.getBoolean("pref_global_tracks_allowed", false)
        groupTracksAllowed = settings.getBoolean("pref_group_tracks_allowed", true)
        // 4 minus one if group tracks are off, minus one if global tracks are off; with the
        // defaults (global off, group on) this gives 4-0-1 = 3.
        tabCount = 4 - (if (!groupTracksAllowed) 1 else 0) - if (globalTracksAllowed) 0 else 1

        // The adapter gets this fragment, its childFragmentManager and its lifecycle, so the pages
        // live as children of this fragment.
        val trackPagerAdaptor = TrackPagerAdapter(this, childFragmentManager, lifecycle)
        val vp = view.findViewById<ViewPager2>(R.id.viewPager)!!
        vp.setAdapter(trackPagerAdaptor) // view pager -- a recycler view, set the adapter

        val appDirectory = TrackUtils.externalImagesUri

        // Nested scrolling is turned off and the touch slop made six times larger, so a drag must
        // travel further before the pager starts a swipe; a missing field or denied access is only
        // logged, and the pager keeps its defaults.
        try { // Scale a private RecyclerView field of the pager by reflection
            val fPropChildren = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            fPropChildren.setAccessible(true)
            val recycler = fPropChildren.get(vp) as RecyclerView
            recycler.setNestedScrollingEnabled(false)
            var field = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            field.setAccessible(true)
            field[recycler] = 6 * (field[recycler]) as Int
        } catch (e: NoSuchFieldException) {
            Log.e("MyTracks", "Exception:", e)
        } catch (e: IllegalAccessException) {
            Log.e("MyTracks", "Exception:", e)
        } catch (e: NullPointerException) {
            Log.e("MyTracks", "Exception:", e)
        }

        // Page changes go to CallbackDispatcher with code 0.
        val callBack = CallbackDispatcher(this, 0)
        vp.registerOnPageChangeCallback(callBack)
        val tabLayout = view.findViewById<TabLayout>(R.id.track_picker_tab_layout)

        // attach links tabs to pages, and MeasureListener configures each tab as it is created.
        TabLayoutMediator(tabLayout, vp, MeasureListener(this)).attach()

        viewModel = ViewModelProvider(requireActivity()).get<AppStateViewModel>(AppStateViewModel::class.java)
        // Writes 203 to the activity-scoped selectedTrack; the marker list writes 204 to the same
        // field.
        viewModel!!.selectedTrack.value = 203
    }
}
