/*
 * Handles the periodic recording broadcasts. An interval extra of -101 or -102 either starts the
 * GPL foreground service, passing that same extra on, or stops recording, depending on
 * MyApplication.getRecordingStartTime(). Any other value, including the -9999 used when the extra
 * is missing, does nothing.
 */
package com.obvarex.android.mytracks.autorecording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obvarex.android.mytracks.GPL;
import com.obvarex.android.mytracks.MyApplication;

public class PeriodicRecordingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context,Intent intent) {
        long interval = MyApplication.getRecordingStartTime();

        int aParam = intent.getIntExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", -9999);
        Intent service_intent = new Intent(context, GPL.class);
        service_intent.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval",aParam);
        // -101 为自动记录开始，-102为自动记录结束

        if(aParam==-101) {
            Log.d("MyTracks","Receiver: RECORDING_BEGIN---");
            if (interval < 10000L) {
                ContextCompat.startForegroundService(context, service_intent);
            }
        }

        if(aParam==-102) {
            Log.d("MyTracks","Receiver: RECORDING_END---");

            // A value of exactly 10000 takes the stop branch here, and it also starts nothing on
            // -101.
            if (interval > 10000L) {
                ContextCompat.startForegroundService(context, service_intent);
            } else {
                GPL.stopRecording(context);
            }
        }
    }
}
