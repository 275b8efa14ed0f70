/*
 * Handles the HTTP result of sending feedback. A network failure or a non-2xx response counts as
 * not sent; a 2xx response also clears the text field. In every case the submit button is enabled
 * again and a toast shows the outcome. All view changes run through the fragment's activity on the
 * UI thread, because OkHttp callbacks arrive on a background thread.
 */
package app.shared.core.common;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.obvarex.android.libcommonsv7.FeedbackFragment;
import com.obvarex.android.libcommonsv7.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// The answer of the feedback page: tells the user whether the feedback was sent and lets the form be used again
public final class FeedbackCallback implements Callback {
    public final FeedbackFragment fragment;

    public FeedbackCallback(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("libExampleCommonsv7", "Feedback not sent", e);
        showResult(false);
    }

    @Override
    public void onResponse(Call call, Response response) {
        boolean sent = response.isSuccessful();
        // The response is closed before the UI is touched, so the connection is released even
        // though only the status is read.
        response.close();
        showResult(sent);
    }

    private void showResult(boolean sent) {
        Activity activity = fragment.activity;
        activity.runOnUiThread(() -> {
            if (sent) fragment.feedbackEdit.setText("");
            fragment.submitButton.setEnabled(true);
            Toast.makeText(activity, sent ? R.string.feedback_sent : R.string.feedback_not_sent, Toast.LENGTH_SHORT).show();
        });
    }
}
