/*
 * Checks the boot receiver by faking a recording in progress and then sending the boot-completed
 * broadcast. The recording is faked with a route begin time ten minutes in the past. Once the main
 * looper drains, each test first expects the GPL service to have been stopped. The first test then
 * expects GPL to be started again with an interval extra of 3. The second expects nothing to start
 * when the current time falls inside the periodic recording window.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Boot receiver: after a reboot a recording that was running comes back, unless the auto-recording window is open. */
@RunWith(RobolectricTestRunner.class)
public class MyTracksBootReceiverTest {
    private Application app;

    @Before
    public void aRecordingWasRunning() {
        app = RuntimeEnvironment.getApplication();
        // A begin time 600_000 ms (ten minutes) in the past represents the running recording.
        TrackUtils.setPrefLong(app, "ROUTE_BEGIN_TIME", System.currentTimeMillis() - 600_000L);
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the looper must be idled before any
        // service intent can be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(GPL.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theRecordingIsRestartedWithTheBackgroundInterval() {
        boot();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(GPL.class.getName(), restart.getComponent().getClassName());
        assertEquals(3, restart.getIntExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", 0));
    }

    @Test
    public void insideTheAutoRecordingWindowItIsNotRestarted() {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        // The window is an hour either side of now, as HH:mm text; at 00:30 this gives 23:30 to
        // 01:30, so the begin text can sort after the end text.
        TrackUtils.setPrefString(app, "PREF_PERIODIC_RECORDING_BEGIN_TIME", hhmm.format(new Date(now - 3_600_000L)));
        TrackUtils.setPrefString(app, "PREF_PERIODIC_RECORDING_END_TIME", hhmm.format(new Date(now + 3_600_000L)));
        boot();
        // Only the stop checked in boot() happens; no restart is queued.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
