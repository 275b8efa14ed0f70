package com.obvarex.android.mytracks.main;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.obvarex.android.mytracks.AppUtils;
import com.obvarex.android.mytracks.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public final class CallbackDispatcher extends k3.i_2 {
    public final int mode;
    public final Object target;

    public CallbackDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public CallbackDispatcher() {
        this.mode = 2;
        this.target = new ArrayList<>(3);
    }

    @Override
    public void b(int position, float offset, int offsetPixels) {
        if (this.mode == 2) {
            try {
                ArrayList callbacks = (ArrayList) this.target;
                int size = callbacks.size();

                for (int index = 0; index < size; ++index) {
                    ((k3.i_2) callbacks.get(index)).b(position, offset, offsetPixels);
                }

            } catch (ConcurrentModificationException e) {
                throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
            }
        }
    }

    @Override
    public void a(int state) {
        if (this.mode != 0) {
            if (this.mode == 2) {
                try {
                    ArrayList callbacks = (ArrayList) this.target;
                    int size = callbacks.size();

                    for (int index = 0; index < size; ++index) {
                        ((k3.i_2) callbacks.get(index)).a(state);
                    }

                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            } else if (this.mode == 1) {
                ((j3.b_2) this.target).b(false);
            }
        }
    }

    @Override
    public final void c(int position) {
        if (mode != 0) {
            if (mode != 1) {
                try {
                    ArrayList<k3.i_2> callbacks = (ArrayList) target;
                    int size = callbacks.size();

                    for (int index = 0; index < size; ++index) {
                        (callbacks.get(index)).c(position);
                    }

                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            } else {
                (((j3.b_2) target)).b(false);
            }
        } else {
            FragmentTrackList trackList = (FragmentTrackList) target;
            if (trackList.globalTracksAllowed && position == trackList.tabCount - 1) {
                if (trackList.k() != null) {
                    Context context = trackList.k();
                    int iShowPrivacy = AppUtils.getPrefInt(context, "pref_show_privacy_info", 0);
                    Log.d("MyTracks", "iShowPrivacy=" + iShowPrivacy);
                    if (iShowPrivacy < 3) {
                        ++iShowPrivacy;
                        AppUtils.setPrefInt(context, "pref_show_privacy_info", iShowPrivacy);
                        (new AlertDialog.Builder(new ContextThemeWrapper(context, context.getTheme()))).setTitle(R.string.label_hint).setMessage(R.string.global_route_privacy_statement).setCancelable(false).setPositiveButton(R.string.label_ok_2, new NoOpDialogListener()).create().show();
                    }
                }
            }
            trackList.viewModel.currentPage.i(position);
        }
    }
}
