/*
 * Supplies the three pages of the group pager: the build page at position 0, the join page at 1
 * and the group list at 2. Any other position falls back to a build page.
 */
package com.obvarex.android.mytracks.group2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class GroupPagerAdapter extends FragmentStateAdapter {
    public GroupPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    // Return a NEW fragment instance in createFragment(int)
    public Fragment createFragment(int position) {
        switch (position) {
            case 2:
                return new GroupListFragment();
            case 1:
                return new JoinGroupFragment();
            case 0:
                return new BuildGroupFragment();
            default:
                return new BuildGroupFragment();
        }
    }

    @Override
    public int getItemCount() {
        // A count of 3 limits the pager to positions 0 to 2, so the pager never asks for the
        // default branch.
        return 3;
    }
}
