/*
 * Static one-line wrappers around platform calls for notification channels, job scheduling,
 * broadcast receiver registration, binders, configuration and java.time conversion. Each passes
 * its arguments straight through, so no state is shared and the methods can be called in any
 * order.
 */
package app.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;

import androidx.core.app.m_2;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class ApiCompat {
    /**
     * Registers the receiver with a fixed broadcast permission string, so only senders holding
     * that permission can deliver to it. The scheduler handler is null, so onReceive runs on the
     * main thread.
     */
    public static void registerBillingReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        context.registerReceiver(broadcastReceiver, intentFilter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null, flags);
    }

    /**
     * The channel id matches the one getOfflineChannel looks up, so once this channel is
     * registered with the manager, that method returns it.
     */
    public static NotificationChannel createOfflineChannel(int importance) {
        return new NotificationChannel("offline_notification_channel", "AdMob Offline Notifications", importance);
    }

    /**
     * Returns null when no channel with that id has been registered.
     */
    public static NotificationChannel getOfflineChannel(NotificationManager manager) {
        return manager.getNotificationChannel("offline_notification_channel");
    }

    /**
     * Every channel built here gets the fixed importance 3; the caller chooses only the id and the
     * visible name.
     */
    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, 3);
    }

    public static JobWorkItem createJobWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }

    public static IBinder getBinder(m_2 binderSource) {
        return binderSource.getBinder();
    }

    /**
     * ISO_LOCAL_DATE drops the time of day and prints a zero-padded year-month-day.
     */
    public static String formatLocalDate(LocalDateTime time) {
        return time.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    /**
     * The result is the same instant at offset +00:00, so its local fields hold UTC wall time.
     */
    public static OffsetDateTime toUtcOffsetDateTime(Instant instant) {
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void noOp() {
    }

    public static void setChannelId(Notification.Builder n, String id) {
        n.setChannelId(id);
    }

    /**
     * The platform ignores changes to this setting once the channel has been created, so call this
     * before registering the channel.
     */
    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /**
     * Adds the work item to the job's queue rather than replacing it.
     */
    public static void enqueueJobWork(JobScheduler jobScheduler, JobInfo job, JobWorkItem work) {
        jobScheduler.enqueue(job, work);
    }

    // Flag 4 registers the receiver as not exported.
    public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, 4);
    }

    /**
     * Same as the not-exported variant, but the caller chooses the flags.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        context.registerReceiver(receiver, filter, flags);
    }

    public static void setColorMode(Configuration config, int colorMode) {
        config.colorMode = colorMode;
    }
}
