/*
 * Routes an activity result to one of two static handlers on MainActivity5, chosen by i: 0 goes to
 * the backup/restore handler and any other value to the Google Drive auth handler, with obj cast
 * to ActivityResult in both cases.
 */
package com.obvarex.android.mytracks.main;

import result.ActivityResult;
import result.ResultCallback;

public final class MainActivityCallback implements ResultCallback {
    public final int i;
    public final MainActivity5 activity;

    public MainActivityCallback(MainActivity5 mainActivity, int i) {
        this.i = i;
        this.activity = mainActivity;
    }
    @Override
    public final void onResult(Object obj) {
        switch (i) {
            case 0:
                MainActivity5.onBackupRestoreResult(this.activity, (ActivityResult) obj);
                return;
            default:
                MainActivity5.onGoogleDriveAuthResult(this.activity, (ActivityResult) obj);
                return;
        }
    }
}
