package app.tasks;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.StatusCallback;

/**
 * Shows the progress of a list's route export in the list screen (kind 13: my routes): each message in the
 * status line under a running progress bar, both hidden when the export is complete.
 */
public final class ViewTask implements StatusCallback {
    public final int kind;
    public final Fragment fragment;
    public final View view;
    public boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ViewTask(int kind, Fragment fragment, View view, boolean running) {
        this.kind = kind;
        this.fragment = fragment;
        this.view = view;
        this.running = running;
    }

    @Override
    public void onMessage(String text) {
        handler.post(() -> show(text));
    }

    @Override
    public void onComplete() {
        handler.post(() -> show(null));
    }

    private void show(String text) {
        running = text != null;
        if (!fragment.isAdded()) return;
        ProgressBar progress = view.findViewById(R.id.loading_progress);
        TextView status = view.findViewById(R.id.status_message);
        if (progress != null) progress.setVisibility(running ? View.VISIBLE : View.GONE);
        if (status != null) {
            status.setVisibility(running ? View.VISIBLE : View.GONE);
            status.setText(text);
        }
    }
}
