/*
 * Queues marker bitmap loading on a two-thread pool. runInBackground stores the current screen
 * density in a shared static, wraps the request in a MarkerBitmapLoader and hands it to the
 * executor, so several loads can run at once off the caller's thread.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.function.Consumer;
import com.obvarex.android.mytracks.TrackUtils;
import app.geometry.ScreenSize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs marker icon loading tasks on a small thread pool. */
public abstract class BackgroundTaskRunner
{
    /**
     * Equals the number of route icons and is used as the cache capacity.
     */
    public final static int scale = TrackUtils.routeIconResIds.length;
    public static float scale2;
    public final static LruCache cache = new LruCache(scale);
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public final static ExecutorService executor = Executors.newFixedThreadPool(2);
    
    public static void runInBackground(int index, Context context, String filename, Consumer<? super android.graphics.Bitmap> callback)
    {
        // Overwritten on every call, and all callers share this one static value.
        scale2 = ScreenSize.fromContext(context).density;
        MarkerBitmapLoader mbl = new MarkerBitmapLoader(index, context, filename, callback);
        executor.execute(mbl);
    }
}
