package com.obvarex.android.mytracks.main;

import android.os.Bundle;

public final class TrackPagerAdapter extends j3.c_2 {

    public final FragmentTrackList trackList;

    public TrackPagerAdapter(FragmentTrackList trackList, androidx.fragment.app.u0_2 fragmentManager, androidx.lifecycle.p_2 lifecycle)
    {
        super(fragmentManager, lifecycle);
        this.trackList = trackList;
    }

    @Override
    public final int a() {
        return this.trackList.tabCount;
    }

    @Override
    public final androidx.fragment.app.b0_2 n(int position) {
        switch (position) {
            case 0:
                return new MyRouteListFragment();
            case 1:
                return new ImportedRouteListFragment();
            case 2:
                androidx.fragment.app.b0_2 fragment;
                Bundle args;
                if (this.trackList.groupTracksAllowed) {
                    fragment = new GroupRouteListFragment();
                    args = new Bundle();
                    args.putString("param1", "");
                    args.putString("param2", "");
                    fragment.X(args);
                    return fragment;
                } else if (this.trackList.globalTracksAllowed) {
                    fragment = new SharedRouteFragment();
                    args = new Bundle();
                    args.putString("param1", "");
                    args.putString("param2", "");
                    fragment.X(args);
                    return fragment;
                }
                // falls through
            case 3:
                if (this.trackList.groupTracksAllowed && this.trackList.globalTracksAllowed) {
                    fragment = new SharedRouteFragment();
                    args = new Bundle();
                    args.putString("param1", "");
                    args.putString("param2", "");
                    fragment.X(args);
                    return fragment;
                }
        }

        return new MyRouteListFragment();
    }
}
