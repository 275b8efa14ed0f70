/*
 * Walks the map camera over every quarter-tile from the starting zoom down to zoom 19, one camera
 * move per tile, on the main thread. Each visit moves the camera, then posts its four child
 * quadrants to the Handler as delayed messages. The delays space them so the walk runs depth-first
 * with delayMs between moves. doneCount drives the progress bar, delayMs can be changed by
 * SeekBarListener while the walk runs, and setting cancelled makes every pending visit return at
 * once.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvarex.android.mytracks.R;

public final class TileDownloader {

    public final Context context;
    public final GoogleMap map;
    public final ProgressBar progressBar;
    public final TextView sizeText;
    public final TextView zoomText;
    public final TextPaint paint;
    public final View parentView;
    public final int startZoom;
    public final LatLng startCenter;
    public int doneCount;
    public int totalTiles;
    public final Handler handler;
    public int delayMs;
    public boolean cancelled;

    public TileDownloader(Context context, View parentView, GoogleMap googleMap){
        // message 11 carries the next tile to visit: its centre, zoom and name
        this.handler = new Handler(Looper.getMainLooper(), msg -> {
            // Every message is handled the same way whatever its what value; colorId carries the
            // zoom and label the tile name.
            MarkerPoint point = (MarkerPoint) msg.obj;
            downloadTile(point.position, point.colorId, point.label);
            return true;
        });
        this.context = context;
        this.parentView = parentView;
        this.map = googleMap;
        cancelled = false;
        progressBar = parentView.findViewById(R.id.progressBar);
        sizeText = parentView.findViewById(R.id.text_storage_size);
        zoomText = parentView.findViewById(R.id.text_download_zoom);
        paint = sizeText.getPaint();
        paint.setFakeBoldText(false);
        CameraPosition cameraPos = googleMap.getCameraPosition();
        // Zoom is truncated, so 15.7 starts the walk at 15.
        startZoom = (int) cameraPos.zoom;
        startCenter = cameraPos.target;
        doneCount = 0;
        totalTiles = 0;
        delayMs = 200;
    }

    /**
     * Counts tiles in a full quadtree from startZoom to 19 and caches the sum, with 0 meaning not
     * yet counted. From 17 that is 1 + 4 + 16 = 21. From above 19 it stays 0 and returns 0.
     */
    public final int totalTileCount() {
        if (totalTiles == 0) {
            for (int i = startZoom; i <= 19; i++) {
                totalTiles += (int) Math.pow(4, i-startZoom);
            }
        }
        return totalTiles;
    }

    public final void downloadTile(LatLng northEast, int zoom, String tile) {
        MarkerPoint markerPoint1;
        Message m;
        // Visits past zoom 19, or after cancel, are dropped without being counted.
        if (map == null || zoom > 19 || cancelled){
            return;
        }
        doneCount++;
        if (progressBar != null) {
            progressBar.setProgress(doneCount);
            // The done text and bold font appear once the count reaches the bar's maximum; the
            // constructor turns bold off again.
            if (doneCount >= progressBar.getMax()) {
                sizeText.setText(R.string.download_storage_size_done);
                paint.setFakeBoldText(true);
            }
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(northEast, zoom));
        // Zoom 19 is the deepest level, so it moves the camera but schedules no children.
        if(zoom==19)return;
        // read the visible region of the map
        LatLngBounds txp = map.getProjection().getVisibleRegion().latLngBounds;
        // A quarter of the visible span locates each quadrant's centre. Children 1 to 4 are the
        // south-east, north-east, north-west and south-west quarters, labelled tile.1 to tile.4.
        double deltaLng = (txp.northeast.longitude - txp.southwest.longitude) / 4;
        double deltaLat = (txp.northeast.latitude - txp.southwest.latitude) / 4;
        LatLng latLng1 = new LatLng(txp.southwest.latitude + deltaLat, txp.northeast.longitude - deltaLng);
        markerPoint1 = new MarkerPoint(latLng1, zoom+1, tile+".1");
        m = handler.obtainMessage(11, markerPoint1);
        handler.sendMessageDelayed(m, delayMs);
        // totalCount is the number of tiles in one child's subtree. Each later sibling waits that
        // many delays so the previous subtree finishes first. From zoom 17, totalCount is 1 + 4 =
        // 5 and the children start at 1, 6, 11 and 16 delays.
        long totalCount = 0;
        for (int j = zoom+1; j <= 19; j++) {
            totalCount += (long) Math.pow(4, j-(zoom+1));
        }
        LatLng latLng2 = new LatLng(txp.northeast.latitude - deltaLat, txp.northeast.longitude - deltaLng);
        markerPoint1 = new MarkerPoint(latLng2, zoom+1, tile+".2");
        m = handler.obtainMessage(11, markerPoint1);
        handler.sendMessageDelayed(m, delayMs+totalCount*delayMs);
        LatLng latLng3 = new LatLng(txp.northeast.latitude - deltaLat, txp.southwest.longitude + deltaLng);
        markerPoint1 = new MarkerPoint(latLng3, zoom+1, tile+".3");
        m = handler.obtainMessage(11, markerPoint1);
        handler.sendMessageDelayed(m, delayMs+2L*(totalCount*delayMs));
        LatLng latLng4 = new LatLng(txp.southwest.latitude + deltaLat, txp.southwest.longitude + deltaLng);
        markerPoint1 = new MarkerPoint(latLng4, zoom+1, tile+".4");
        m = handler.obtainMessage(11, markerPoint1);
        handler.sendMessageDelayed(m, delayMs+3L*(totalCount*delayMs));
    }

}
