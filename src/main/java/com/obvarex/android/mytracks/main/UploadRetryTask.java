/*
 * Runs one retry step of an event upload for one target. It first runs a GuardedTask over the
 * event store inside the guard's critical section. It then uploads at once when the device reports
 * a connected network; otherwise it hands the same attempt number to a RescheduleTask inside
 * another critical section. A SyncException thrown in the try makes it schedule the target again
 * with the attempt number raised by one. The completion runnable given to the constructor runs
 * last on every path.
 */
package com.obvarex.android.mytracks.main;

// Library code (an event uploader's retry step of a transport runtime) that was merged into MarkerBitmapLoader as its
// kind 1; cut from there (the marker bitmaps are MarkerBitmapLoader's own job). Out of the build: its types exist nowhere.

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dispatch.GuardedTask;
import eventstore.EventStore;
import eventstore.SqliteEventStore;
import guard.SyncException;
import guard.SyncGuard;
import transport.TransportTarget;
import uploader.Uploader;
import uploadtasks.RescheduleTask;
import workscheduler.WorkScheduler;

public final class UploadRetryTask implements Runnable {
    /**
     * Kept as Object: run casts context to Uploader, callback to TransportTarget and label to
     * Runnable, so the constructor's argument types must hold.
     */
    public final Object context;
    public final int index;
    public final Object callback;
    public final Object label;

    public UploadRetryTask(Uploader uploader, TransportTarget target, int i, Runnable runnable) {
        this.context = uploader;
        this.callback = target;
        this.index = i;
        this.label = runnable;
    }

    @Override
    public final void run() {
        Uploader loader = (Uploader) this.context;
        final TransportTarget track = (TransportTarget) this.callback;
        int attempt = this.index;
        final Runnable callback = (Runnable) this.label;
        SyncGuard guard = (SyncGuard) loader.guard;
        try {
            EventStore eventStore = (EventStore) loader.eventStore;
            // Runs on every call, before the network is checked.
            GuardedTask cleanUpTask = new GuardedTask(eventStore, 23);
            ((SqliteEventStore) guard).runCriticalSection(cleanUpTask);
            // "connectivity" is the ConnectivityManager service name. With no active network, or
            // one that isn't connected, the same attempt number is rescheduled instead of
            // uploaded.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) ((Context) loader.context).getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                loader.performUpload(track, attempt);
                return;
            } else {
                RescheduleTask rescheduleTask = new RescheduleTask(loader, track, attempt);
                ((SqliteEventStore) guard).runCriticalSection(rescheduleTask);
                return;
            }
        } catch (SyncException e) {
            WorkScheduler workScheduler = (WorkScheduler) loader.workScheduler;
            // Only a SyncException raises the attempt number; other exceptions propagate after the
            // finally.
            workScheduler.schedule(track, attempt + 1, false);
            return;
        } finally {
            // Runs on every path, including after a SyncException and when any other exception
            // escapes.
            callback.run();
        }
    }
}
