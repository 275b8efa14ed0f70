/*
 * Applies the tile download speed slider to a TileDownloader (type 0 only; other types do
 * nothing). Each change saves the step as a preference, maps it to a delay between camera moves
 * and refreshes the zoom label and the time estimate.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;


import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int type;
    public final Object owner;

    public SeekBarListener(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (type) {
            // TileDownloader
            case 0:
                final TileDownloader td = (TileDownloader) owner;
                Context context = td.context;
                TrackUtils.setPrefInt(context, "pref_download_interval", progress);
                // Steps 1 to 7 give 30, 60, 100, 200, 300, 500 and 700 ms; any other step, 0
                // included, falls back to 200 ms. A new delay only affects moves scheduled after
                // the change.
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
                // The label is formatted with the step number, not a zoom level.
                td.zoomText.setText(td.context.getString(R.string.download_tiles_zoom, progress));
                // The estimate is tile count times delay. From zoom 17 there are 1 + 4 + 16 = 21
                // tiles, so step 3 gives 21 × 100 = 2100 ms.
                long time_ms = (long) td.totalTileCount() * td.delayMs;
                td.sizeText.setText(td.context.getString(R.string.download_storage_size, TrackUtils.formatDuration(time_ms)));
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
