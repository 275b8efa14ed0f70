package com.obvarex.android.mytracks.main;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class ScrollListener implements AbsListView.OnScrollListener {

    public final int type;
    public final Object o;

    public ScrollListener(Object o, int type) {
        this.type = type;
        this.o = o;
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (type) {
            // SharedRouteFragment
            case 0:
                ((SharedRouteFragment)o).viewModel.event.i(154);
                break;
            // MyRouteListFragment
            case 3:
                ((MyRouteListFragment)o).viewModel.event.i(154);
                break;
            // ImportedRouteListFragment
            case 2:
                ((ImportedRouteListFragment)o).routeViewModel.event.i(154);
                break;
            // GroupRouteListFragment
            case 1:
                ((GroupRouteListFragment)o).viewModel.event.i(154);
                break;
            default:
                final n.n1_2 listPopup = (n.n1_2) o;
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    final PopupWindow popup = listPopup.c0;
                    if (popup.getInputMethodMode() != PopupWindow.INPUT_METHOD_NEEDED
                            && popup.getContentView() != null) {
                        listPopup.Y.removeCallbacks(listPopup.U);
                        listPopup.U.run();
                    }
                }
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch (type) {
            // SharedRouteFragment
            case 0: {
                SharedRouteFragment fragment = (SharedRouteFragment)o;
                fragment.swipeRefreshLayout.setEnabled(firstVisibleItem == 0);
                fragment.selectedPosition = -1;
                break;
            }
            // GroupRouteListFragment
            case 1: {
                GroupRouteListFragment fragment = (GroupRouteListFragment) o;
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
