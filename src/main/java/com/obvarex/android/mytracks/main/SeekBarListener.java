package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.SeekBarPreference;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int type;
    public final Object o;

    public SeekBarListener(Object o, int type) {
        this.type = type;
        this.o = o;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (type) {
            // TileDownloader
            case 0:
                final TileDownloader td = (TileDownloader) o;
                Context context = td.context;
                TrackUtils.setPrefInt(context, "pref_download_interval", progress);
                switch (progress) {
                    case 1:
                        td.delayMs = 30;
                        break;
                    case 2:
                        td.delayMs = 60;
                        break;
                    case 3:
                        td.delayMs = 100;
                        break;
                    case 4:
                        td.delayMs = 200;
                        break;
                    case 5:
                        td.delayMs = 300;
                        break;
                    case 6:
                        td.delayMs = 500;
                        break;
                    case 7:
                        td.delayMs = 700;
                        break;
                    default:
                        td.delayMs = 200;
                        break;
                }
                td.zoomText.setText(td.context.getString(R.string.download_tiles_zoom, progress));
                int time_ms = td.totalTileCount() * td.delayMs;
                td.sizeText.setText(td.context.getString(R.string.download_storage_size, TrackUtils.formatDuration(time_ms)));
                break;
            // SeekBarPreference
            default:
                SeekBarPreference sbp = (SeekBarPreference) o;
                if (!fromUser || !sbp.z0 && sbp.u0) {
                    progress += sbp.r0;
                    TextView adjusted_progress_disp = sbp.w0;
                    if (adjusted_progress_disp != null) {
                        adjusted_progress_disp.setText(String.valueOf(progress));
                    }
                    return;
                } else {
                    progress = seekBar.getProgress() + sbp.r0;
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
        switch (type) {
            // SeekBarPreference
            default:
                ((SeekBarPreference) o).u0 = true;
            // TileDownloader
            case 0:
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (type) {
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
