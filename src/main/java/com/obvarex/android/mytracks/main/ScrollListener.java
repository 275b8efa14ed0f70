/*
 * Reacts to scrolling in four route list fragments, with the type picking the host and its cast.
 * Any change of scroll state posts 154 to that fragment's view model loading value. During
 * scrolling, types 0 and 1 enable pull-to-refresh only when the list is at its top and clear the
 * stored long-press position.
 */
package com.obvarex.android.mytracks.main;

import android.widget.AbsListView;

public final class ScrollListener implements AbsListView.OnScrollListener {

    public final int type;
    public final Object owner;

    public ScrollListener(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Types outside 0 to 3 post nothing.
        switch (type) {
            // SharedRouteFragment
            case 0:
                ((SharedRouteFragment)owner).viewModel.loading.setValue(154);
                break;
            // MyRouteListFragment
            case 3:
                ((MyRouteListFragment)owner).viewModel.loading.setValue(154);
                break;
            // ImportedRouteListFragment
            case 2:
                ((ImportedRouteListFragment)owner).routeViewModel.loading.setValue(154);
                break;
            // GroupRouteListFragment
            case 1:
                ((GroupRouteListFragment)owner).viewModel.loading.setValue(154);
                break;
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch (type) {
            // SharedRouteFragment
            case 0: {
                SharedRouteFragment fragment = (SharedRouteFragment)owner;
                // Pull-to-refresh is only allowed when the first row is visible, so a swipe down
                // mid-list scrolls instead.
                fragment.swipeRefreshLayout.setEnabled(firstVisibleItem == 0);
                // onScroll fires often, so any stored long-press selection is cleared as soon as
                // the list moves.
                fragment.selectedPosition = -1;
                break;
            }
            // GroupRouteListFragment
            case 1: {
                GroupRouteListFragment fragment = (GroupRouteListFragment) owner;
                // While the activity's search field is visible, pull-to-refresh stays disabled
                // whatever the scroll position.
                if (((MainActivity5) fragment.requireActivity()).isSearchFieldVisible()) {
                    fragment.swipeRefresh.setEnabled(false);
                } else {
                    fragment.swipeRefresh.setEnabled(firstVisibleItem == 0);
                }
                fragment.lastPosition = -1;
                break;
            }
            default:

        }

    }
}
