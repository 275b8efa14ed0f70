/*
 * Acts as a pager page-change callback whose behaviour depends on mode. Mode 0 reacts only to page
 * selection in a track list. Mode 1 ignores all three events. The no-argument constructor sets
 * mode 2, where every event is passed on to each callback in the list held in target. In the
 * list-dispatch paths, a ConcurrentModificationException raised during dispatch is rethrown as
 * IllegalStateException, so callbacks must not add or remove entries while a dispatch is running.
 */
package com.obvarex.android.mytracks.main;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.viewpager2.widget.ViewPager2;

import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public final class CallbackDispatcher extends ViewPager2.OnPageChangeCallback {
    public final int mode;
    public final Object target;

    public CallbackDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Starts with an empty list that has capacity for three callbacks; callers register page
     * callbacks by adding them to target.
     */
    public CallbackDispatcher() {
        this.mode = 2;
        this.target = new ArrayList<>(3);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (this.mode == 2) {
            try {
                ArrayList callbacks = (ArrayList) this.target;
                int size = callbacks.size();

                // The size is read once before the loop, so a callback appended during this pass
                // is not reached until the next event.
                for (int index = 0; index < size; ++index) {
                    ((ViewPager2.OnPageChangeCallback) callbacks.get(index)).onPageScrolled(position, offset, offsetPixels);
                }

            } catch (ConcurrentModificationException e) {
                throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.mode != 0) {
            if (this.mode == 2) {
                try {
                    ArrayList callbacks = (ArrayList) this.target;
                    int size = callbacks.size();

                    for (int index = 0; index < size; ++index) {
                        ((ViewPager2.OnPageChangeCallback) callbacks.get(index)).onPageScrollStateChanged(state);
                    }

                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        if (mode != 0) {
            // Any mode other than 0 and 1 reaches the list dispatch here, while the other two
            // events dispatch only for mode 2.
            if (mode != 1) {
                try {
                    ArrayList<ViewPager2.OnPageChangeCallback> callbacks = (ArrayList) target;
                    int size = callbacks.size();

                    for (int index = 0; index < size; ++index) {
                        (callbacks.get(index)).onPageSelected(position);
                    }

                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            }
        } else {
            FragmentTrackList trackList = (FragmentTrackList) target;
            // The privacy notice is considered only when global tracks are allowed and the last
            // tab is selected; for example, with tabCount 4 that is position 3.
            if (trackList.globalTracksAllowed && position == trackList.tabCount - 1) {
                if (trackList.getContext() != null) {
                    Context context = trackList.getContext();
                    int iShowPrivacy = TrackUtils.getPrefInt(context, "pref_show_privacy_info", 0);
                    Log.d("MyTracks", "iShowPrivacy=" + iShowPrivacy);
                    // The counter is stored in preferences, so the notice appears at most three
                    // times: stored values 0, 1 and 2 each show it and are incremented, and once 3
                    // is stored the dialog is skipped.
                    if (iShowPrivacy < 3) {
                        ++iShowPrivacy;
                        TrackUtils.setPrefInt(context, "pref_show_privacy_info", iShowPrivacy);
                        (new AlertDialog.Builder(new ContextThemeWrapper(context, context.getTheme()))).setTitle(R.string.label_hint).setMessage(R.string.global_route_privacy_statement).setCancelable(false).setPositiveButton(R.string.label_ok_2, new NoOpDialogListener()).create().show();
                    }
                }
            }
            // The selected position goes to the view model on every selection in mode 0, whether
            // or not the notice was shown.
            trackList.viewModel.trackList.setValue(position);
        }
    }
}
