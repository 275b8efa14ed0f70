/*
 * Handles the two buttons of the tile download panel, chosen by action: 0 cancels and restores the
 * map view, and any other value starts downloading from the camera center and zoom the
 * TileDownloader recorded.
 */
package com.obvarex.android.mytracks.main;

import android.view.View;

import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;

import com.google.android.gms.maps.CameraUpdateFactory;

public final class DownloadClickListener implements View.OnClickListener {
    public final int action;//0:cancel download; else:start download
    public final TileDownloader downloader;

    public DownloadClickListener(TileDownloader downloader, int action) {
        this.action = action;
        this.downloader = downloader;
    }

    @Override 
    public final void onClick(View unused) {
        switch (action) {
            case 0://cancel
                // The cancelled flag is set and any queued message 11 is removed from the
                // downloader's handler before the camera returns to the saved start center and
                // zoom.
                downloader.cancelled = true;
                downloader.handler.removeMessages(11);
                downloader.map.moveCamera(CameraUpdateFactory.newLatLngZoom(downloader.startCenter,downloader.startZoom));
                downloader.parentView.findViewById(R.id.downloadSeekbarFrame).setVisibility(View.GONE);
                return;
            default://start download
                View parentView = downloader.parentView;
                parentView.findViewById(R.id.downloadZoomTextview).setVisibility(View.GONE);
                downloader.progressBar.setVisibility(View.VISIBLE);
                // Disabling OK stops a second tap from starting another run on the same
                // downloader.
                parentView.findViewById(R.id.tile_download_ok_button).setEnabled(false);
                MyApplication.logEvent("Action_offline_dl");
                downloader.downloadTile(downloader.startCenter, downloader.startZoom, "0");
        }
    }
}
