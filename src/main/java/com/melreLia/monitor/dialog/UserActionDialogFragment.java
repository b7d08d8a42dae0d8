/*
 * Builds a one-button alert whose message, returned status and button text all come from the
 * arguments. The status goes back through the target fragment set by the caller, not through a
 * stored listener.
 */
package com.melreLia.monitor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message with one button. The button hands the status to the target fragment when it is a
 * UserActionDialogListener; without such a target it only closes the dialog.
 */
public class UserActionDialogFragment extends DialogFragment {

    public interface UserActionDialogListener {
        public void onReturnUserActionDialogStatus(String status);
    }

    public static UserActionDialogFragment newInstance(String message, String status, String buttonText) {
        UserActionDialogFragment dialog = new UserActionDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("status", status);
        args.putString("buttonText", buttonText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click listener can read the status captured here.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("buttonText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // instanceof is false for a null target, so a dialog shown without a
                        // target only closes; the status string is passed on unchanged from
                        // newInstance.
                        if (getTargetFragment() instanceof UserActionDialogListener) {
                            ((UserActionDialogListener) getTargetFragment())
                                    .onReturnUserActionDialogStatus(args.getString("status"));
                        }
                    }
                })
                .create();
    }
}
