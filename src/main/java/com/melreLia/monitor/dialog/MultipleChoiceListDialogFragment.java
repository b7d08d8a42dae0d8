/*
 * Builds a multiple-choice dialog over the transaction-name array, tracking ticks in a local array
 * shared by all three click listeners. OK turns that array into a list of ticked positions for the
 * listener, and Cancel reports that the choice was dropped.
 */
package com.melreLia.monitor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.melreLia.monitor.R;

import java.util.ArrayList;

/**
 * Lets the user tick transaction types (R.array.transaction_name). OK hands the ticked positions,
 * in list order, to the listener; Cancel tells it the choice was dropped.
 */
public class MultipleChoiceListDialogFragment extends DialogFragment {

    public interface OnMultiChoiceListDialogListener {
        public void onOkay(ArrayList<Integer> selectPos);

        public void onCancel();
    }

    private OnMultiChoiceListDialogListener listener;

    public void setOnMultiChoiceListDialogListener(OnMultiChoiceListDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One flag per array entry, all false at the start, so every new dialog opens with nothing
        // ticked.
        final boolean[] checked = new boolean[getResources().getStringArray(R.array.transaction_name).length];
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_hist_search_transaction)
                .setMultiChoiceItems(R.array.transaction_name, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        // The same array was given to the builder as its checked items, and this
                        // keeps it in step with each toggle.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // For example, with entries 0, 2 and 3 ticked the list is [0, 2, 3]; with
                        // none ticked OK still calls onOkay with an empty list.
                        ArrayList<Integer> selectPos = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                selectPos.add(i);
                            }
                        }
                        if (listener != null) {
                            listener.onOkay(selectPos);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Without a listener, both buttons only close the dialog.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }
}
