package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextPaint;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.j6_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvarex.android.mytracks.R;

public final class TileDownloader {

    public final Context context;
    public final r5.g_2 map;
    public final ProgressBar progressBar;
    public final TextView sizeText;
    public final TextView zoomText;
    public final TextPaint paint;
    public final View parentView;
    public final int startZoom;
    public final LatLng startCenter;
    public int doneCount;
    public int totalTiles;
    public final androidx.appcompat.app.h handler;
    public int delayMs;
    public boolean cancelled;

    public TileDownloader(Context context, View parentView, r5.g_2 googleMap){
        this.handler = new androidx.appcompat.app.h(Looper.getMainLooper(), this);
        this.context = context;
        this.parentView = parentView;
        this.map = googleMap;
        cancelled = false;
        progressBar = parentView.findViewById(R.id.progressBar);
        sizeText = parentView.findViewById(R.id.text_storage_size);
        zoomText = parentView.findViewById(R.id.text_download_zoom);
        paint = sizeText.getPaint();
        paint.setFakeBoldText(false);
        CameraPosition cameraPos = googleMap.e();
        startZoom = (int) cameraPos.f;
        startCenter = cameraPos.b;
        doneCount = 0;
        totalTiles = 0;
        delayMs = 200;
    }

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
        if (map == null || zoom > 19 || cancelled){
            return;
        }
        doneCount++;
        if (progressBar != null) {
            progressBar.setProgress(doneCount);
            if (doneCount >= progressBar.getMax()) {
                sizeText.setText(R.string.download_storage_size_done);
                paint.setFakeBoldText(true);
            }
        }
        map.i(sc.g_2.N(northEast, zoom));
        if(zoom==19)return;
        // read the visible region of the map
        q1.a_2 mapProjection = map.g();
        t5.u_2 visibleRegion;
        try {
            j6_2 delegate = (s5.c_2) mapProjection.b;
            Parcel reply = delegate.Q(3, delegate.S());
            visibleRegion = (t5.u_2) o5.j_2.a(reply, t5.u_2.CREATOR);
            reply.recycle();
        } catch (RemoteException ex) {
            throw new a3.c_2(ex, 9);
        }
        LatLngBounds txp = visibleRegion.y;
        double deltaLng = (txp.f.f - txp.b.f) / 4;
        double deltaLat = (txp.f.b - txp.b.b) / 4;
        LatLng latLng1 = new LatLng(txp.b.b + deltaLat, txp.f.f - deltaLng);
        markerPoint1 = new MarkerPoint(latLng1, zoom+1, tile+".1");
        m = handler.obtainMessage(11, markerPoint1);
        handler.sendMessageDelayed(m, delayMs);
        int totalCount = 0;
        for (int j = zoom+1; j <= 19; j++) {
            totalCount += (int) Math.pow(4, j-(zoom+1));
        }
        LatLng latLng2 = new LatLng(txp.f.b - deltaLat, txp.f.f - deltaLng);
        markerPoint1 = new MarkerPoint(latLng2, zoom+1, tile+".2");
        m = handler.obtainMessage(11, markerPoint1);
        handler.sendMessageDelayed(m, delayMs+totalCount*delayMs);
        LatLng latLng3 = new LatLng(txp.f.b - deltaLat, txp.b.f + deltaLng);
        markerPoint1 = new MarkerPoint(latLng3, zoom+1, tile+".3");
        m = handler.obtainMessage(11, markerPoint1);
        handler.sendMessageDelayed(m, delayMs+2L*(totalCount*delayMs));
        LatLng latLng4 = new LatLng(txp.b.b + deltaLat, txp.b.f + deltaLng);
        markerPoint1 = new MarkerPoint(latLng4, zoom+1, tile+".4");
        m = handler.obtainMessage(11, markerPoint1);
        handler.sendMessageDelayed(m, delayMs+3L*(totalCount*delayMs));
    }

}
