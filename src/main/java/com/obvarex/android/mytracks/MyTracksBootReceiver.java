/*
 * Runs when the device finishes booting. It stops recording through GPL, then starts the GPL
 * foreground service again only when two things hold: the time is outside today's recording
 * window, built from the stored begin and end times, and MyApplication.getRecordingStartTime()
 * returns more than 10000.
 */
package com.obvarex.android.mytracks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import androidx.core.content.ContextCompat;

public class MyTracksBootReceiver extends BroadcastReceiver {

    /**
     * Returns true only when now lies strictly inside the window. Equal begin and end strings,
     * including both at the default "09:00", mean there is no window.
     */
    private boolean inAutoRecordingPeriod(Context context) {
        String strBegin=TrackUtils.getPrefString(context,"PREF_PERIODIC_RECORDING_BEGIN_TIME","09:00");
        String strEnd=context.getSharedPreferences("com.obvarex.android.mytracks.prefs"
                , Context.MODE_PRIVATE).getString("PREF_PERIODIC_RECORDING_END_TIME", "09:00");

        boolean ret=false;

        if(strBegin.equals(strEnd)) {
            return false;
        }
        int iBH =8;
        int iBM =0;
        int iEH =20;
        int iEM =0;
        String[] timeArrayP;
        timeArrayP=strBegin.split(":");
        String[] timeArrayOff;
        timeArrayOff=strEnd.split(":");
        // The fields are parsed in order, so a failure keeps the values already parsed and the
        // defaults for the rest. For example, a begin of "7" sets the begin hour to 7, then
        // throws, leaving the window at 07:00 to 20:00.
        try {
            iBH =Integer.parseInt(timeArrayP[0]);
            iBM =Integer.parseInt(timeArrayP[1]);
            iEH =Integer.parseInt(timeArrayOff[0]);
            iEM =Integer.parseInt(timeArrayOff[1]);
        } catch (Exception e) {
            Log.e("MyTracks","PRS：Exception-12:",e);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,iBH);
        calendar.set(Calendar.MINUTE,iBM);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        long bTime=calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY,iEH);
        calendar.set(Calendar.MINUTE,iEM);
        long oTime=calendar.getTimeInMillis();

        long nowTime=System.currentTimeMillis();
        // Both instants come from one Calendar, so they share today's date. When the end is not
        // after the begin, the window wraps past midnight: with 22:00 to 06:00, 23:30 and 05:00
        // are inside, but 12:00 is not.
        if(bTime<oTime) {
            if(bTime<nowTime&&nowTime<oTime) {
                ret=true;
            }
        } else {
            if(nowTime>bTime||nowTime<oTime) ret=true;
        }

        return ret;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            GPL.stopRecording(context);

            if(!inAutoRecordingPeriod(context)) {
                long interval = MyApplication.getRecordingStartTime();
                if(interval>10000L) {
                    Intent service_intent = new Intent(context, GPL.class);
                    // The background interval setting is parsed with 3 as the fallback. It goes in
                    // the same extra that PeriodicRecordingReceiver forwards to GPL.
                    int iInt = TrackUtils.parseIntOrDefault(3, TrackUtils.getSettingString(context, "pref_location_interval_background", "3"));
                    service_intent.putExtra("com.obvarex.android.mytracks.intentExtraName_locationInterval", iInt);
                    ContextCompat.startForegroundService(context, service_intent);
                }
            }
        }
    }
}
