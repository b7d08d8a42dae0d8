/*
 * Shows a time picker opened on the current time and returns the chosen time as an HH:mm string to
 * the target fragment, tagged with a start or end flag set beforehand through setFlag. The target
 * fragment must implement TimePickerDialogListener, because onTimeSet casts it without a check.
 */
package com.melreLia.monitor.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final int FLAG_START_TIME = 0;
    public static final int FLAG_END_TIME = 1;

    public interface TimePickerDialogListener{
        public void onReturnTimePickerDialogStatus(int flag, String msg);
    }
    /**
     * Starts as FLAG_START_TIME. Any other value makes onTimeSet send nothing.
     */
    private int flag = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The true argument selects 24-hour mode, which matches the 0-23 hour values sent back.
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        if (flag == FLAG_START_TIME){
            TimePickerDialogListener listener = (TimePickerDialogListener) getTargetFragment();
            // Both parts are padded to two digits, so 9 hours and 5 minutes become 09:05.
            String msg = new DecimalFormat("00").format(hourOfDay) + ":" + new DecimalFormat("00").format(minute);
            listener.onReturnTimePickerDialogStatus(FLAG_START_TIME, msg);
        }else if (flag == FLAG_END_TIME){
            TimePickerDialogListener listener = (TimePickerDialogListener) getTargetFragment();
            String msg = new DecimalFormat("00").format(hourOfDay) + ":" + new DecimalFormat("00").format(minute);
            listener.onReturnTimePickerDialogStatus(FLAG_END_TIME, msg);
        }
    }
}
