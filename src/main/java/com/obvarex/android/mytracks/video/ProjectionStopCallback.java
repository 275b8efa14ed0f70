/*
 * Ends ScreenRecordService when its MediaProjection stops, since recording cannot continue without
 * it; stopSelf leads to the service's onDestroy cleanup.
 */
package com.obvarex.android.mytracks.video;

import android.media.projection.MediaProjection;
import android.util.Log;

public final class ProjectionStopCallback extends MediaProjection.Callback {
    public final ScreenRecordService service;

    public ProjectionStopCallback(ScreenRecordService service) {
        this.service = service;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("MyTracks", "---MediaProjection stopped");
        service.stopSelf();
    }
}
