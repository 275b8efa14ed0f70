/*
 * Tests the spoken announcements made while recording, driven through MapTabSupport and
 * Robolectric's text-to-speech shadow. recordingWithVoice stores the announcement frequency, turns
 * on the voice switch, starts recording, runs the started service and completes the speech
 * engine's setup. After that, each test feeds GPS fixes and reads the last spoken text. One degree
 * of latitude step of 0.001 is about 111 m, which the expected distances follow: 0.14 miles, 556
 * m, 111 m and 438 ft.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import com.obvarex.android.mytracks.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/** Voice announcements: while recording with voice prompts on, the location service speaks every N minutes or metres. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndAlarmsTest {
    @After
    public void cleanUp() {
        MapTabSupport.cleanUp();
    }


    /** The map tab recording, with the voice switch of its side panel on and the speech engine ready. */
    private static MapTabSupport recordingWithVoice(String frequency) {
        // The frequency is stored before MapTabSupport is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_voice_frequency", frequency).commit();
        // Marks the default locale as available in the shadow speech engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        MapTabSupport app = new MapTabSupport();
        // Opens the side panel that holds the voice check box.
        app.map.rootView.findViewById(R.id.btnChooseMapType).performClick();
        app.map.rootView.findViewById(R.id.cbVoiceChecked).performClick();
        app.map.rootView.findViewById(R.id.button_start_pause).performClick();
        app.startedService();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine never calls its init listener by itself, so success is reported here
        // unless the engine was already shut down.
        if (!tts.isShutdown()) tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return app;
    }

    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void everyMinuteTheTimeSpeedAndDistanceAreSpoken() {
        MapTabSupport app = recordingWithVoice("1");
        app.fix(46.0, 7.0);
        app.fix(46.001, 7.0);
        // Two fixes 111 m apart within the same minute give nothing to say yet.
        assertNull(spoken());
        app.fixAfter(60, 46.002, 7.0);
        // Three fixes span 0.002 degrees, about 222 m, which shows as 0.14 miles after one minute.
        assertTrue(spoken(), spoken().matches("\\d\\d:\\d\\d\\. Pace .* /mi\\. Distance 0\\.14 miles\\. Time 1 minutes "));
    }

    @Test
    public void theNextRouteIsAnnouncedFromItsFirst100Metres() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_distance_unit", "1").putBoolean("pref_auto_save_route_when_stopped", true).commit();
        MapTabSupport app = recordingWithVoice("8"); // every 100 m
        // Six fixes span 5 × 111.2 m, about 556 m.
        for (int i = 0; i <= 5; i++) app.fix(46.0 + i * 0.001, 7.0);
        assertTrue(spoken(), spoken().contains("Distance 556" + app.activity.getString(R.string.meters)));
        app.map.rootView.findViewById(R.id.button_stop).performClick();
        // Each round waits on an empty task on the map's executor and then idles the main looper.
        // Stopping and auto-saving the route gets to run before recording starts again.
        app.map.executorViewModel.executor.submit(() -> { }).get();
        MapTabSupport.idle();
        app.map.executorViewModel.executor.submit(() -> { }).get();
        MapTabSupport.idle();
        app.map.rootView.findViewById(R.id.button_start_pause).performClick();
        // Robolectric only records started services, so each queued intent is handed to the
        // location service's onStartCommand here.
        for (Intent i; (i = shadowOf(app.activity).getNextStartedService()) != null; ) app.gpl.onStartCommand(i, 0, 2);
        app.fix(46.005, 7.0);
        app.fix(46.006, 7.0);
        // The new recording starts its distance from zero, so one step of about 111 m is spoken.
        assertTrue(spoken(), spoken().contains("Distance 111" + app.activity.getString(R.string.meters)));
    }

    @Test
    public void every100MetresAndWhenASelectedMarkerComesNear() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_alert_marker_distance", "500").commit(); // feet, as the distance unit is miles
        MapTabSupport app = recordingWithVoice("8"); // the first distance step: 0.1 mile (161 m)
        app.typeSearch("46.01, 7.0"); // a marker dropped through the map's search
        app.fix(46.0, 7.0);
        app.fix(46.001, 7.0);
        // 111 m is still short of the first 0.1 mile (161 m) step.
        assertNull(spoken());
        app.fix(46.002, 7.0);
        // About 222 m has passed the 161 m step, so the distance is spoken in miles.
        assertTrue(spoken(), spoken().contains(". Distance 0.14 miles. "));
        app.fix(46.0088, 7.0); // 133.5 m = 438 ft from the marker
        // 46.01 − 46.0088 = 0.0012 degrees, about 133.5 m or 438 ft, which is within the 500 ft
        // alert distance.
        assertEquals("46.01, 7.0 in 438 ft", spoken());
    }
}
