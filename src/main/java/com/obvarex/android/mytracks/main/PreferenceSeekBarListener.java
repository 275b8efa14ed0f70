/*
 * Relays a SeekBar's callbacks to a SeekBarPreference held as a plain Object. Touch start and stop
 * toggle the preference's u0. onProgressChanged reads u0 to choose between only echoing the
 * shifted progress in w0 and passing it on through a and z. Touch stop always passes the value on
 * when it differs from q0.
 */
package com.obvarex.android.mytracks.main;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.SeekBarPreference;

/**
 * Library code moved out of SeekBarListener (which kept the tile-download part): the androidx SeekBarPreference's
 * own seek-bar listener, reading the preference's private fields. Out of the build: the library runs its own copy.
 */
public final class PreferenceSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Must be a SeekBarPreference, because each callback casts it.
     */
    public final Object o;

    public PreferenceSeekBarListener(Object o) {
        this.o = o;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Switching on the constant -1 always lands on default, so in each method the body under
        // default is the one that runs.
        switch (-1) {
            default:
                SeekBarPreference sbp = (SeekBarPreference) o;
                // && binds tighter than ||: the value is only echoed when the change isn't from
                // the user, or when z0 is false while u0 is set.
                if (!fromUser || !sbp.z0 && sbp.u0) {
                    // Shifted by r0 before display, e.g. progress 5 with r0 10 shows 15.
                    progress += sbp.r0;
                    TextView adjusted_progress_disp = sbp.w0;
                    if (adjusted_progress_disp != null) {
                        adjusted_progress_disp.setText(String.valueOf(progress));
                    }
                    return;
                } else {
                    progress = seekBar.getProgress() + sbp.r0;
                    // Equal values are dropped, so a and z run only on a real change.
                    if (progress != sbp.q0) {
                        sbp.a(progress);
                        sbp.z(progress, false);
                    }
                    return;
                }
        }
    }


    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (-1) {
            // SeekBarPreference
            default:
                ((SeekBarPreference) o).u0 = true;
            // TileDownloader
            case 0:
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (-1) {
            // SeekBarPreference
            default:
                SeekBarPreference sbp = (SeekBarPreference) o;
                sbp.u0 = false;
                int newValue = seekBar.getProgress() + sbp.r0;
                if (newValue != sbp.q0) {
                    sbp.a(newValue);
                    sbp.z(newValue, false);
                }
            // TileDownloader
            case 0:
        }
    }

}
