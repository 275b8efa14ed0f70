/*
 * Tests the offline map tile download on the map tab with and without a subscription. A monthly
 * subscription deadline one day ahead lets the download panel open. A seek bar sets the time per
 * tile, OK runs the camera sweep while the main looper clock advances, and cancel puts the camera
 * back to where it was and hides the panel. Without a deadline the menu item opens PayActivity5
 * and the panel stays hidden.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.PayActivity5;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Map tile download: the map's camera sweeps the area down to zoom 19 so that the map keeps the tiles (subscribers). */
@RunWith(RobolectricTestRunner.class)
public class TileDownloadTest {
    @After
    public void cleanUp() {
        MapTabSupport.cleanUp();
    }


    @Test
    public void aSubscriberSweepsFromTheCurrentZoomTo19AndCanCancel() {
        // A deadline one day (86,400,000 ms) ahead counts as an active monthly subscription. It is
        // set before MapTabSupport builds the activity.
        TrackUtils.setPrefLong(RuntimeEnvironment.getApplication(), "PREF_DEADLINE_ADVANCED_SUBS_MONTHLY", System.currentTimeMillis() + 86_400_000L);
        MapTabSupport app = new MapTabSupport();
        LatLng centre = new LatLng(46.5, 7.5);
        // The sweep starts from zoom 17 at this centre, which cancel is expected to restore.
        app.map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 17f));
        app.menu(R.id.menuOfflineMap);
        View panel = app.map.rootView.findViewById(R.id.downloadSeekbarFrame);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((SeekBar) panel.findViewById(R.id.download_seekBar)).setProgress(1); // 30 ms a tile
        // 21 tiles at 30 ms each gives 630 ms, formatted by the same helper the app uses.
        assertEquals("Download time: " + TrackUtils.formatDuration(21 * 30), ((TextView) panel.findViewById(R.id.text_storage_size)).getText().toString());

        panel.findViewById(R.id.tile_download_ok_button).performClick();
        // OK stays disabled while the sweep runs.
        assertFalse(panel.findViewById(R.id.tile_download_ok_button).isEnabled());
        // Advances the main looper clock by 2 s, well past the 630 ms the 21 steps need, so the
        // whole sweep runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ProgressBar progress = panel.findViewById(R.id.progressBar);
        assertEquals(21, progress.getMax());
        assertEquals(21, progress.getProgress());
        assertEquals("Download done", ((TextView) panel.findViewById(R.id.text_storage_size)).getText().toString());
        // The sweep ends on zoom 19.
        assertEquals(19f, app.map.googleMap.getCameraPosition().zoom, 0f);

        // Cancel brings back the zoom and centre saved before the sweep and hides the panel.
        panel.findViewById(R.id.tile_download_cancel_button).performClick();
        CameraPosition back = app.map.googleMap.getCameraPosition();
        assertEquals(17f, back.zoom, 0f);
        assertEquals(centre.latitude, back.target.latitude, 1e-9);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void withoutASubscriptionTheSubscribeScreenOpens() {
        MapTabSupport app = new MapTabSupport();
        app.menu(R.id.menuOfflineMap);
        // No subscription deadline is set in this test, so the menu item opens the subscribe
        // screen instead of the panel.
        assertEquals(PayActivity5.class.getName(), shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, app.map.rootView.findViewById(R.id.downloadSeekbarFrame).getVisibility());
    }
}
