/*
 * Passes export progress to the route screen that started it, holding the screen only through a
 * weak reference. Each message or completion is posted to the screen's UI thread, and dropped when
 * the screen is gone or finishing.
 */
package progress;

import android.app.Activity;

import com.obvarex.android.mytracks.ImportedRouteDetailActivity;
import com.obvarex.android.mytracks.RoutePhotoActivity2;
import com.obvarex.android.mytracks.StatusCallback;

import java.lang.ref.WeakReference;

/**
 * Shows the progress of an export (KmzExporter, DriveExporter) on the route screen that started it: kind 9 is
 * ImportedRouteDetailActivity, any other kind RoutePhotoActivity2.
 */
public final class ActivityProgressListener implements StatusCallback {
    public final int kind;
    /**
     * Weak, so a running export doesn't keep a closed screen in memory.
     */
    public final WeakReference<Activity> target;

    public ActivityProgressListener(Activity activity, int kind) {
        this.kind = kind;
        this.target = new WeakReference<>(activity);
    }

    @Override
    public void onComplete() {
        Activity activity = target.get();
        if (activity != null && !activity.isFinishing()) {
            // The cast depends on kind alone, so the kind given at construction has to match the
            // activity's class; 9 means ImportedRouteDetailActivity, anything else
            // RoutePhotoActivity2.
            if (kind == 9) {
                activity.runOnUiThread(((ImportedRouteDetailActivity) activity)::closeProgress);
            } else {
                activity.runOnUiThread(((RoutePhotoActivity2) activity)::closeProgress);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        Activity activity = target.get();
        if (activity != null && !activity.isFinishing()) {
            if (kind == 9) {
                activity.runOnUiThread(() -> ((ImportedRouteDetailActivity) activity).showProgress(message));
            } else {
                activity.runOnUiThread(() -> ((RoutePhotoActivity2) activity).showProgress(message));
            }
        }
    }
}
