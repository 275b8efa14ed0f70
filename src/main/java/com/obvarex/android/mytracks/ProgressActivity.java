/*
 * Base activity that creates a Firebase Analytics instance in onCreate and logs named events with
 * the current time; its three progress methods do nothing.
 */
package com.obvarex.android.mytracks;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ProgressActivity extends MyAppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    public void showProgress(String title) {

    }

    public void closeProgress() {

    }

    public void showButtonToSendMail() {

    }

    /**
     * Needs onCreate to have run first, since mFirebaseAnalytics is set only there.
     */
    public void logFirebaseAnalytics(String content) {
        Bundle bundle=new Bundle();

        bundle.putLong("time", System.currentTimeMillis());
        mFirebaseAnalytics.logEvent(content, bundle);
    } // logFirebaseAnalytics

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    } // onCreate

} // class ProgressActivity
