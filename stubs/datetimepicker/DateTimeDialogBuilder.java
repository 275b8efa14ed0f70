// Working replacement of the date-time picker library's builder (the library is not served): a dialog fragment
// asks for the date, then the time, and hands the result to the listener.
package datetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialogBuilder {
    public static final String TAG = "dateTimeDialog";
    private final FragmentManager fragmentManager;
    public DateTimeListener listener;
    public Date initialDate;
    public boolean is24HourFormat;
    public boolean showDate;
    public int theme; // 1 dark, 2 light

    public DateTimeDialogBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void show() {
        DateTimeDialogFragment fragment = new DateTimeDialogFragment();
        fragment.builder = this;
        fragment.show(fragmentManager, TAG);
    }

    public static class DateTimeDialogFragment extends DialogFragment {
        DateTimeDialogBuilder builder;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            if (builder.initialDate != null) calendar.setTime(builder.initialDate);
            final int themeRes = builder.theme == 1 ? android.R.style.Theme_DeviceDefault_Dialog
                    : android.R.style.Theme_DeviceDefault_Light_Dialog;
            final DateTimeListener listener = builder.listener;
            final boolean is24Hour = builder.is24HourFormat;
            TimePickerDialog.OnTimeSetListener onTime = (view, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                if (listener != null) listener.onDateTimeSet(calendar.getTime());
            };
            if (!builder.showDate) {
                return new TimePickerDialog(requireContext(), themeRes, onTime,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24Hour);
            }
            return new DatePickerDialog(requireContext(), themeRes, (view, year, month, day) -> {
                calendar.set(year, month, day);
                new TimePickerDialog(requireContext(), themeRes, onTime,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24Hour).show();
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
