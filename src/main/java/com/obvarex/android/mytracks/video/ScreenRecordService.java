/*
 * Foreground service that records the mirrored screen to an MP4 file in the app's cache.
 * onStartCommand starts the notification and reads the projection grant and settings from the
 * intent. It then gets a MediaProjection, builds a prepared MediaRecorder, mirrors the display
 * into the recorder's surface and starts recording. MyApplication.isRecording reports whether that
 * start happened. When the projection stops, ProjectionStopCallback stops the service, and
 * onDestroy releases the display, the recorder and the projection.
 */
package com.obvarex.android.mytracks.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ServiceCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RoutePhotoActivity2;
import com.obvarex.android.mytracks.main.ApiCompat;

import java.io.File;
import java.io.IOException;

public class ScreenRecordService extends Service {
    /**
     * Granted screen capture; stopping it triggers ProjectionStopCallback.
     */
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenDensity;
    private MediaRecorder mMediaRecorder;
    private boolean isAudio;
    /**
     * Output file name from the fname extra, resolved under the cache directory.
     */
    private String mFileName;

    /**
     * Setter order follows MediaRecorder's state rules: sources first, then output format, then
     * file, size, encoders and rates, and prepare last. The recorder's surface can be taken only
     * after prepare.
     */
    private MediaRecorder createMediaRecorder() {
        MediaRecorder mediaRecorder = new MediaRecorder();
        if (isAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // External cache is preferred; getExternalCacheDir returns null when shared storage is
        // unavailable, so the internal cache is the fallback.
        File rootDir = getExternalCacheDir();
        if (rootDir == null) rootDir = getCacheDir();
        File videoDir = new File(rootDir, mFileName);
        mediaRecorder.setOutputFile(videoDir.getAbsolutePath());
        mediaRecorder.setVideoSize(mScreenWidth, mScreenHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (isAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        int videoBitRate;
        // Bit rate by size in bits per second: 6291456 (6 x 1048576) for width 1080 or height 1920
        // and up, 3145728 for 720 or 1280 and up, else 1048576. With the forced 720x1280 size, 720
        // >= 720 picks 3145728.
        if (mScreenWidth >= 1080 || mScreenHeight >= 1920) {
            videoBitRate = 6291456;
        } else {
            if (mScreenWidth >= 720 || mScreenHeight >= 1280) {
                videoBitRate = 3145728;
            } else {
                videoBitRate = 1048576;
            }
        }
        mediaRecorder.setVideoEncodingBitRate(videoBitRate);
        mediaRecorder.setVideoFrameRate(30);
        try {
            // A failed prepare is only logged; the recorder is returned anyway, and
            // createVirtualDisplay then asks it for a surface.
            mediaRecorder.prepare();
            logFirebaseAnalytics("recorder_prepare_success");
        } catch (IllegalStateException | IOException e) {
            Log.e("MyTracks", "mediaRecorder.prepare():", e);
            logFirebaseAnalytics("recorder_prepare_exception");
        }
        return mediaRecorder;
    }

    private void createNotificationAndStartForeground() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        Intent nfIntent = new Intent(this, RoutePhotoActivity2.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= 31) flags |= PendingIntent.FLAG_IMMUTABLE;
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, flags))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("Video recording...")
                .setWhen(System.currentTimeMillis());
        int foregroundServiceType = 0;
        // From Android O a notification needs a channel, so the builder is given one and the
        // channel is registered with NotificationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApiCompat.setRouteChannelId(builder);
            // Media projection foreground type; it is used only in the Q-and-later startForeground
            // path.
            foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION;
            String NOTIFICATION_CHANNEL_NAME = getString(R.string.app_playbox);
            NotificationChannel notificationChannel;
            notificationChannel = ApiCompat.createRouteChannel(NOTIFICATION_CHANNEL_NAME);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        // Before Q the two-argument startForeground is used; from Q the type is passed through
        // ServiceCompat. Both use notification id 112.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            startForeground(112, notification);
        } else {
            ServiceCompat.startForeground(this, 112, notification, foregroundServiceType);
        }
    }

    private VirtualDisplay createVirtualDisplay() {
        VirtualDisplay virtualDisplay;
        try {
            // Mirrors the display into the recorder's input surface at the chosen size and
            // density, so frames go straight into the video.
            virtualDisplay = mMediaProjection.createVirtualDisplay("MyTrackVD",
                    mScreenWidth, mScreenHeight, mScreenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mMediaRecorder.getSurface(), null, null);
        } catch (IllegalStateException e) {
            // An IllegalStateException returns null, which onStartCommand treats as failure; any
            // other throwable is logged and rethrown.
            logFirebaseAnalytics("virtual_display_exception");
            return null;
        } catch (Throwable e) {
            logFirebaseAnalytics("virtual_display_exception");
            throw e;
        }
        logFirebaseAnalytics("virtual_display_success");
        return virtualDisplay;
    }

    /**
     * Set in onCreate, which runs before onStartCommand, so the logging helper can use it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private void logFirebaseAnalytics(final String eventName) {
        Bundle bundle = new Bundle();
        // Each event carries only the current time in milliseconds.
        bundle.putLong("time", System.currentTimeMillis());
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MyTracks", "---SRS onDestroy");
        // Removes the notification as the service ends.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        // The display is released first, so its surface is no longer in use when the recorder is
        // released.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaRecorder != null) {
            // The error listener is cleared before release, so no callback reaches the service
            // while it is being destroyed.
            mMediaRecorder.setOnErrorListener(null);
            mMediaProjection.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MyTracks", "SRS: onStartCommand()---");
        // Foreground starts before the projection is requested, because on newer Android releases
        // getMediaProjection requires a running foreground service of the media projection type.
        createNotificationAndStartForeground();
        // code and data carry the screen capture grant; code defaults to -1 when absent.
        int resultCode = intent.getIntExtra("code", -1);
        Intent resultData = intent.getParcelableExtra("data");
        // Defaults when extras are missing: 720x1280, density 1 and audio on.
        mScreenWidth = intent.getIntExtra("width", 720);
        mScreenHeight = intent.getIntExtra("height", 1280);
        mScreenDensity = intent.getIntExtra("density", 1);
        isAudio = intent.getBooleanExtra("audio", true);
        mFileName = intent.getStringExtra("fname");

        // Overrides any size from the intent, so the recording is 720x1280 and gets the 3145728
        // bit rate.
        mScreenWidth = 720; mScreenHeight = 1280;   // Forcing phone-size parameters

        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mMediaProjection = mediaProjectionManager.
                getMediaProjection(resultCode, resultData);
        // Without a projection the service stops itself and asks not to be restarted.
        if (mMediaProjection == null) {
            Log.e("MyTracks", "media projection is null");
            stopSelf();
            return START_NOT_STICKY;
        }
        // Registered before recording starts, so a projection stop ends the service.
        mMediaProjection.registerCallback(new ProjectionStopCallback(this), null);

        // The recorder is built before the display, because the display draws into the recorder's
        // surface.
        mMediaRecorder = createMediaRecorder();
        mVirtualDisplay = createVirtualDisplay();
        // Recording starts only when a display exists; otherwise the flag is cleared, a toast is
        // shown and the service stops.
        if (mVirtualDisplay != null) {
            MyApplication.isRecording = true;
            mMediaRecorder.start();
        } else {
            MyApplication.isRecording = false;
            Toast.makeText(this, "Exception in ScreenRecorder---",
                    Toast.LENGTH_SHORT).show();
            stopSelf();
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
