/*
 * Shows a date picker opened on today's date and hands the chosen date, formatted as
 * day-month-year, to the target fragment along with a flag marking it as a start or end date.
 * Before showing the dialog, the caller sets the flag with setFlag and must set a target fragment
 * that implements DatePickerDialogListener. onDateSet casts that fragment without a check.
 */
package com.melreLia.monitor.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener{
    public static final int FLAG_START_DATE = 0;
    public static final int FLAG_END_DATE = 1;

    public interface DatePickerDialogListener{
        public void onReturnDatePickerDialogStatus(int flag, String msg);
    }
    /**
     * Defaults to FLAG_START_DATE. Any value other than the two flag constants makes onDateSet
     * report nothing.
     */
    private int flag = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month =  c.get(Calendar.MONTH);
        int day =  c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        final Calendar c = Calendar.getInstance();
        // month is the zero-based month Calendar expects, so day 5 with month index 2 formats as
        // 05-03-yyyy.
        c.set(year, month, dayOfMonth);
        // The pattern pads day and month to two digits and gives a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        if (flag == FLAG_START_DATE){
            DatePickerDialogListener listener = (DatePickerDialogListener) getTargetFragment();
            listener.onReturnDatePickerDialogStatus(FLAG_START_DATE, sdf.format(c.getTime()));
        }else if (flag == FLAG_END_DATE){
            DatePickerDialogListener listener = (DatePickerDialogListener) getTargetFragment();
            listener.onReturnDatePickerDialogStatus(FLAG_END_DATE, sdf.format(c.getTime()));
        }
    }
}
