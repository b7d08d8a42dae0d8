/*
 * Builds a titled list dialog from a title and an item list kept in the arguments. The caller sets
 * the listener after newInstance, and a tap passes the item's zero-based position to it.
 */
package com.melreLia.monitor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * Shows a titled list. A tap hands the item's position to the listener and closes the dialog.
 */
public class ListDialogFragment extends DialogFragment {

    public interface OnListItemClickListener {
        public void onListItemClick(int which);
    }

    /**
     * Not kept in the arguments; while it is null, taps still close the dialog but report nothing.
     */
    private OnListItemClickListener listener;

    public static ListDialogFragment newInstance(String title, ArrayList<String> items) {
        ListDialogFragment dialog = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArrayList("items", items);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnListItemSelectedListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list must be present in the arguments; it is copied into an array for setItems.
        ArrayList<String> items = getArguments().getStringArrayList("items");
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onListItemClick(which);
                        }
                    }
                })
                .create();
    }
}
