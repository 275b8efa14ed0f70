/*
 * Keeps a photo activity in step with the page shown in its ViewPager. Only onPageSelected does
 * any work. It stores the new index on the activity and refreshes the text shown for that photo.
 * For the two route activities it also shows an info window for that index, reading the index back
 * through the activity's getter. kind picks the activity: 0 for RoutePhotoActivity2, 1 for
 * RoutePhotoActivity3 and anything else for SelectPhotosActivity, a numbering separate from
 * PhotoPagerAdapter's.
 */
package com.obvarex.android.mytracks;

import com.obvarex.android.mytracks.bean.PhotoBean;

import androidx.viewpager.widget.ViewPager;

public final class PhotoPagerListener implements ViewPager.OnPageChangeListener {

    // selects which activity type this listener serves
    public final int kind;
    public final MyAppCompatActivity activity;

    public PhotoPagerListener(MyAppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    private final void onPageReleased(int value) {
    }

    private final void onPageRestored(int value) {
    }

    private final void onPageDetached(int value) {
    }

    private final void onPageDragged(float offset, int position, int offsetPixels) {
    }

    private final void onPageFlung(float offset, int position, int offsetPixels) {
    }

    private final void onPageSettled(float offset, int position, int offsetPixels) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int value) {
    }

    @Override
    public final void onPageSelected(int position) {
        switch (this.kind) {
            case 0: {
                RoutePhotoActivity2 routeActivity = (RoutePhotoActivity2) this.activity;
                // The index is set first, since the info-window call below reads it back through
                // getCurrentPhotoIndex.
                RoutePhotoActivity2.setCurrentPhotoIndex(routeActivity, position);
                RoutePhotoActivity2.refreshCurrentPhotoInfo(routeActivity);
                RoutePhotoActivity2.showPhotoMarkerInfoWindow(routeActivity, RoutePhotoActivity2.getCurrentPhotoIndex(routeActivity));
                return;
            }
            case 1: {
                RoutePhotoActivity3 routeActivity = (RoutePhotoActivity3) this.activity;
                RoutePhotoActivity3.setCurrentPhotoIndex(routeActivity, position);
                // Shows a one-based position against the total. For example, position 0 of 5
                // photos is formatted with 1 and 5 through R.string.photo_order.
                RoutePhotoActivity3.getTvPhotoIndex(routeActivity).setText(routeActivity.getString(R.string.photo_order, Integer.valueOf(position + 1), Integer.valueOf(RoutePhotoActivity3.getPhotoNumber(routeActivity))));
                // The take time of the selected photo, from RoutePhotoActivity3's list, is
                // formatted through TrackUtils.formatTimestamp.
                RoutePhotoActivity3.getTvPhotoTime(routeActivity).setText(TrackUtils.formatTimestamp(19, ((PhotoBean) RoutePhotoActivity3.getListPhotos(routeActivity).get(position)).getTakeTime()));
                RoutePhotoActivity3.callShowInfoWindow(routeActivity, RoutePhotoActivity3.getCurrentPhotoIndex(routeActivity));
                return;
            }
            default: {
                SelectPhotosActivity selectActivity = (SelectPhotosActivity) this.activity;
                SelectPhotosActivity.setCurrentPhotoIndex(selectActivity, position);
                SelectPhotosActivity.refreshCurrentPhotoInfo(selectActivity);
                return;
            }
        }
    }

}
