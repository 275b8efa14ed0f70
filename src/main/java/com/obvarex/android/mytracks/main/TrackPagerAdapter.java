/*
 * Creates the track list's pager pages, with a page count taken from trackList.tabCount. Page 0 is
 * own routes and page 1 is imported routes. Page 2 is group routes when allowed, and otherwise
 * shared routes when global tracks are allowed. Page 3 is shared routes only when both are
 * allowed. Any other position, or a case whose condition fails, gets a MyRouteListFragment.
 */
package com.obvarex.android.mytracks.main;

import android.os.Bundle;

public final class TrackPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

    public final FragmentTrackList trackList;

    public TrackPagerAdapter(FragmentTrackList trackList, androidx.fragment.app.FragmentManager fragmentManager, androidx.lifecycle.Lifecycle lifecycle)
    {
        super(fragmentManager, lifecycle);
        this.trackList = trackList;
    }

    @Override
    public final int getItemCount() {
        return this.trackList.tabCount;
    }

    @Override
    public final androidx.fragment.app.Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new MyRouteListFragment();
            case 1:
                return new ImportedRouteListFragment();
            case 2:
                androidx.fragment.app.Fragment fragment;
                Bundle args;
                // Group only gives a group page at 2. Global only gives a shared page at 2. Both
                // give group at 2 and shared at 3. Neither falls into the case 3 check, fails it,
                // and returns the default page.
                if (this.trackList.groupTracksAllowed) {
                    fragment = new GroupRouteListFragment();
                    args = new Bundle();
                    // Group and shared pages all receive the same two empty string arguments.
                    args.putString("param1", "");
                    args.putString("param2", "");
                    fragment.setArguments(args);
                    return fragment;
                } else if (this.trackList.globalTracksAllowed) {
                    fragment = new SharedRouteFragment();
                    args = new Bundle();
                    args.putString("param1", "");
                    args.putString("param2", "");
                    fragment.setArguments(args);
                    return fragment;
                }
                // falls through
            case 3:
                if (this.trackList.groupTracksAllowed && this.trackList.globalTracksAllowed) {
                    fragment = new SharedRouteFragment();
                    args = new Bundle();
                    args.putString("param1", "");
                    args.putString("param2", "");
                    fragment.setArguments(args);
                    return fragment;
                }
        }

        // This default also covers positions beyond 3 and page 3 when only one of the two flags is
        // set.
        return new MyRouteListFragment();
    }
}
