/*
 * Builds an alert that shows one message with an OK button; newInstance keeps the message in the
 * arguments so the dialog can rebuild it when it is recreated.
 */
package com.melreLia.monitor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message with an OK button that closes it.
 */
public class InformationDialogFragment extends DialogFragment {

    public static InformationDialogFragment newInstance(String message) {
        InformationDialogFragment dialog = new InformationDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The null listener on OK means a tap only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
