/*
 * Shows a screen with begin and end time fields. It first loads them from the prefs file and then
 * lets the user change each one through a TimePickerFragment. The fragment sends the picked time
 * back through onTimePicked, tagged "begin" or "end", and that callback updates both the numeric
 * fields and the displayed text. Pressing OK returns both strings to the caller as the activity
 * result, and nothing is written to preferences here.
 */
package com.obvarex.android.mytracks.autorecording;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.obvarex.android.mytracks.R;

import java.util.Calendar;
import java.util.Locale;

import unnamed.BaseDialogFragment;
import unnamed.OnTimePickedListener;
import unnamed.PeriodicRecordingSetBinding;
import unnamed.PickerClickListener;
import unnamed.PrefUtils;

@Deprecated
public class PeriodicRecordingSetActivity extends FragmentActivity implements View.OnClickListener,OnTimePickedListener {
    /**
     * Dialog fragment that opens a TimePickerDialog from its arguments and passes the picked time,
     * tagged with its "which" argument, back to the host activity.
     */
    public static class TimePickerFragment extends BaseDialogFragment implements TimePickerDialog.OnTimeSetListener {
        public String pickerWhich;

        /**
         * Without arguments it falls back to the base dialog. Otherwise it reads the keys that
         * showTimePickerDialog writes and follows the device's 12- or 24-hour setting.
         */
        @NonNull
        @Override
        public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Bundle mBundle = getArguments();
            int iHour, iMinute;
            if (mBundle == null) {
                return super.onCreateDialog(savedInstanceState);
            } else {
                pickerWhich=mBundle.getString("which");
                iHour=mBundle.getInt("hour");
                iMinute=mBundle.getInt("minute");
            }
            return new TimePickerDialog(requireActivity(),this,iHour,iMinute, DateFormat.is24HourFormat(requireActivity()));
        }

        /**
         * The pick reaches onTimePicked only when the hosting activity implements
         * OnTimePickedListener; otherwise it is dropped.
         */
        @Override
        public final void onTimeSet (TimePicker view,int hour,int minute) {
            FragmentActivity activity=requireActivity();
            if(activity instanceof OnTimePickedListener) {
                ((OnTimePickedListener)activity).onTimePicked(pickerWhich,hour,minute);
            }
        }
    }

    /**
     * The hour and minute fields seed the pickers, while the strings are shown in the fields and
     * returned on OK. onTimePicked and initAutoRecordingPeriod keep the two in step.
     */
    private int iBeginHour, iBeginMinute, iEndHour, iEndMinute;
    private String strBegin, strEnd;
    private PeriodicRecordingSetBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        binding = PeriodicRecordingSetBinding.inflate(getLayoutInflater());
        LinearLayout billingLayoutPrsOuter = binding.getRoot();
        setContentView(billingLayoutPrsOuter);

        Log.d("MyTracks","PRA :onCreate---");

        binding.prsMCancel.setOnClickListener(this);
        binding.prsMOk.setOnClickListener(this);
        initAutoRecordingPeriod();
    }

    /**
     * Locale.US keeps the digits ASCII, so 7 and 5 become "07:05". Tags other than "begin" and
     * "end" are ignored.
     */
    @Override
    public void onTimePicked(String strWhich, int iHour, int iMinute) {
        if ("begin".equals(strWhich)) {
            iBeginHour=iHour;
            iBeginMinute=iMinute;
            strBegin=String.format(Locale.US, "%02d:%02d", iBeginHour, iBeginMinute);
            binding.etBegin.setText(strBegin);
        } else if ("end".equals(strWhich)) {
            iEndHour=iHour;
            iEndMinute=iMinute;
            strEnd=String.format(Locale.US, "%02d:%02d", iEndHour, iEndMinute);
            binding.etEnd.setText(strEnd);
        }
    }

    /**
     * Reads both times from the prefs file, each defaulting to "09:00". If a stored value fails to
     * parse, the picker starts from 08:00 (or from the part parsed before the failure), while the
     * field still shows the stored text.
     */
    private void initAutoRecordingPeriod() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -2);
        Uri periodicTimeUri = PrefUtils.contentUri;

        strBegin = getSharedPreferences("com.obvarex.android.mytracks.prefs"
                , Context.MODE_PRIVATE).getString("PREF_PERIODIC_RECORDING_BEGIN_TIME", "09:00");
        int iDefaultHour=8, iDefaultMinute=0;
        iBeginHour = iDefaultHour;
        iBeginMinute = iDefaultMinute;
        String[] timeArrayP = strBegin.split(":");
        try {
            iBeginHour = Integer.parseInt(timeArrayP[0]);
            iBeginMinute = Integer.parseInt(timeArrayP[1]);
        } catch (Exception e) {
            Log.e("MyTracks","location start exception:",e);
        }

        strEnd=getSharedPreferences("com.obvarex.android.mytracks.prefs"
                , Context.MODE_PRIVATE).getString("PREF_PERIODIC_RECORDING_END_TIME", "09:00");
        int iDefaultHour2=8, iDefaultMinute2=0;
        iEndHour = iDefaultHour2;
        iEndMinute = iDefaultMinute2;
        String[] timeArrayOff = strEnd.split(":");
        try {
            iEndHour = Integer.parseInt(timeArrayOff[0]);
            iEndMinute = Integer.parseInt(timeArrayOff[1]);
        } catch (Exception e) {
            Log.e("MyTracks","location end exception:",e);
        }

        binding.etBegin.setText(strBegin);
        binding.etBegin.setOnClickListener(new PickerClickListener(this,0));

        binding.etEnd.setText(strEnd);
        binding.etEnd.setOnClickListener(new PickerClickListener(this,1));
    }

    /**
     * Static entry points that let other classes open the private begin and end pickers of a given
     * activity instance.
     */
    public static void invokeBeginPicker(PeriodicRecordingSetActivity periodicRecordingSetActivity, View v) {
        periodicRecordingSetActivity.showBeginPicker(v);
    }

    public static void invokeEndPicker(PeriodicRecordingSetActivity periodicRecordingSetActivity, View v) {
        periodicRecordingSetActivity.showEndPicker(v);
    }

    /**
     * Seeds the dialog with the current begin values, so it reopens on the last pick.
     */
    private void showBeginPicker(View view) {
        String tag="begin";
        int hour = iBeginHour;
        int minute = iBeginMinute;

        showTimePickerDialog(tag,hour,minute);
    }

    private void showEndPicker(View view) {
        String tag="end";
        int hour = iEndHour;
        int minute = iEndMinute;

        showTimePickerDialog(tag,hour,minute);
    }

    /**
     * The bundle keys must match the ones TimePickerFragment.onCreateDialog reads. "which" comes
     * back unchanged, so onTimePicked knows which field to update.
     */
    private void showTimePickerDialog(String beOrEn,int hour,int minute) {
        TimePickerFragment picker = new TimePickerFragment();
        Bundle mBundle=new Bundle();
        mBundle.putString("which",beOrEn);
        mBundle.putInt("hour",hour);
        mBundle.putInt("minute",minute);
        picker.setArguments(mBundle);
        picker.show(getSupportFragmentManager(),"timePicker");
    }

    /**
     * OK returns result code 10 rather than RESULT_OK, so the caller must check for 10. Both
     * strings are sent as they stand. Cancel returns RESULT_CANCELED with no data.
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.prs_m_ok) {
            setResult(10, new Intent().putExtra("com.obvarex.android.mytracks.periodicRecordingBegin",strBegin)
                    .putExtra("com.obvarex.android.mytracks.periodicRecordingEnd",strEnd));
            this.finish();
        } else if(id==R.id.prs_m_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
