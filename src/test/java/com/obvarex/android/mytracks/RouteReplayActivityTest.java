/*
 * Tests the replay of my recorded route, started from its detail screen's menu. Each test stores a
 * route, opens RoutePhotoActivity2 and builds RouteReplayActivity from the intent its replay item
 * started. confirmSettings fills in and confirms the animation settings dialog, and playToTheEnd
 * steps the replay until its isAnimationReplaying field turns false. The tests check the points
 * and distance drawn at the end, where a photo is placed, and the video path. On that path the
 * screen capture request is answered, ScreenRecordService is started, and the MP4 ends up in the
 * fake media store.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvarex.android.mytracks.bean.PhotoBean;
import com.obvarex.android.mytracks.video.AnimationSettingFragment;
import com.obvarex.android.mytracks.video.ScreenRecordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Replay of my route, reached from its detail screen's menu, with and without the screen-recorded video. */
@RunWith(RobolectricTestRunner.class)
public class RouteReplayActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TrackDatabase.openCount = 0; // the static connection other tests may have left open
        TrackDatabase.databaseDirPath = "";
        DatabaseHelper.instance = null;
        new TrackDatabase(context).openDatabase();
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis());
        // Distance unit 1, under which the distance reads in km, as the first test checks.
        TrackUtils.setSettingString(context, "pref_distance_unit", "1");
    }

    @After
    public void tearDown() {
        // The video test sets this static flag; it is reset here so it does not carry into other
        // tests.
        MyApplication.isRecording = false;
        while (TrackDatabase.openCount > 0) new TrackDatabase(context).closeDatabase();
        DatabaseHelper.instance = null;
    }

    private RouteReplayActivity replayFromTheDetail() {
        long routeId = RoutePhotoActivity2Test.insertRoute(0);
        MyApplication.selectedRoute = null; // only an imported route sets it
        MyApplication.myRoute = TrackDatabase.getRouteById(String.valueOf(routeId));
        RoutePhotoActivity2 detail = Robolectric.buildActivity(RoutePhotoActivity2.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(detail).clickMenuItem(R.id.menu_item_map_replay);
        // The replay is built from the intent the detail screen started for it.
        RouteReplayActivity replay = Robolectric.buildActivity(RouteReplayActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return replay;
    }

    private static AnimationSettingFragment confirmSettings(RouteReplayActivity replay, boolean showChart) {
        // The button shows the settings dialog, found by its tag once the looper has run.
        replay.findViewById(R.id.btnReplay).performClick();
        ShadowLooper.idleMainLooper();
        AnimationSettingFragment settings = (AnimationSettingFragment) replay.getSupportFragmentManager().findFragmentByTag("settingDialog");
        ((EditText) settings.requireView().findViewById(R.id.exposure_input)).setText("1"); // a one-second replay
        ((CheckBox) settings.requireView().findViewById(R.id.check_box_show_chart)).setChecked(showChart);
        // a route without photos offers no photos in the video
        assertEquals(View.GONE, settings.requireView().findViewById(R.id.check_box_photo_in_video).getVisibility());
        // Confirming stores the duration and chart choice in preferences, closes the dialog and
        // starts the replay, as the first test checks.
        settings.requireView().findViewById(R.id.button_confirm).performClick();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Runs the replay's steps; it times them by the wall clock, which the looper's clock does not move here. */
    private static void playToTheEnd(RouteReplayActivity replay) throws InterruptedException {
        // At most 400 rounds of a 5 ms sleep and a 20 ms idle, ending as soon as the replay flag
        // turns false.
        for (int i = 0; i < 400 && ReflectionHelpers.<Boolean>getField(replay, "isAnimationReplaying"); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // A final long idle runs anything the end of the replay posted with a delay.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    public void replayAnimatesTheRecordedPointsToTheEnd() throws Exception {
        RouteReplayActivity replay = replayFromTheDetail();
        assertFalse(replay.isFinishing());
        AnimationSettingFragment settings = confirmSettings(replay, false);
        // the dialog keeps the replay's settings, closes and starts the replay
        assertEquals(1, TrackUtils.getPrefInt(replay, "pref_animation_duration", 5));
        assertFalse(TrackUtils.getPrefBoolean(replay, "pref_show_chart", true));
        assertFalse(settings.isAdded());
        assertTrue(ReflectionHelpers.<Boolean>getField(replay, "isAnimationReplaying"));
        playToTheEnd(replay);
        assertFalse(ReflectionHelpers.<Boolean>getField(replay, "isAnimationReplaying"));
        // At the end the first polyline holds 61 points and the distance shows in km.
        assertEquals(61, RoutePhotoActivity2Test.polylines(replay).get(0).getPoints().size());
        assertEquals("3.34 km", ((TextView) replay.findViewById(R.id.tvRouteDistance)).getText().toString());
    }

    @Test
    public void aPhotoOfTheRouteShowsWhereItWasTaken() {
        // One photo, taken 104 s after the route's start.
        FakeMediaStore.install(RoutePhotoActivity2Test.T0 + 104_000L);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        RouteReplayActivity replay = replayFromTheDetail();
        PhotoBean photo = ReflectionHelpers.<List<PhotoBean>>getField(replay, "listPhotos").get(0);
        // the nearest point in time is the eleventh, 100 s after the start
        assertEquals(48.005, photo.getLatitude(), 1e-6);
        assertEquals(11.0, photo.getLongitude(), 1e-6);
    }

    @Test
    public void recordVideoRecordsTheScreenAndPublishesTheMp4() throws Exception {
        // Installed without photos, so the settings dialog hides the photos-in-video option, which
        // confirmSettings asserts.
        FakeMediaStore.install();
        // With recording on, confirming the settings first asks for screen capture.
        TrackUtils.setPrefBoolean(context, "pref_record_video", true);
        RouteReplayActivity replay = replayFromTheDetail();
        confirmSettings(replay, true);
        ShadowActivity shadow = shadowOf(replay);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        // Answering the capture request with RESULT_OK makes the replay start ScreenRecordService
        // with the file name in fname.
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), record.getComponent().getClassName());
        String name = record.getStringExtra("fname");
        assertTrue(name, name.startsWith("MyTrack-Ride-"));

        // startCommand with flags 0 and start id 1 runs the service's start handling.
        Robolectric.buildService(ScreenRecordService.class, record).create().startCommand(0, 1);
        // MediaProjection and the encoder are device parts (no virtual display here): what they would give,
        // the recording flag and the MP4 the recorder writes, is set up as on a device
        try (FileOutputStream out = new FileOutputStream(new File(replay.getExternalCacheDir(), name))) {
            // Eight bytes, the size the published file must have below.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // With the flag set, the end of the replay finds a recording and publishes the file.
        MyApplication.isRecording = true;
        playToTheEnd(replay);
        // Exactly one media store insert, typed video/mp4, and its content under id 1 holds the
        // same 8 bytes written above.
        assertEquals(1, FakeMediaStore.inserted.size());
        assertEquals("video/mp4", FakeMediaStore.inserted.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(8, Files.size(FakeMediaStore.file(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()).toPath()));
    }
}
