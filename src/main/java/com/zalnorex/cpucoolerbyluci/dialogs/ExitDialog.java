/*
 * Asks whether to leave the app with a Yes/No alert and passes the answer to an
 * ExitDialogListener. Yes calls onAppExit, and any other button calls onExitCancel. newInstance
 * stores the listener in a field rather than in the fragment arguments, so when the fragment
 * manager rebuilds the dialog it takes the listener from its activity instead.
 */
package com.zalnorex.cpucoolerbyluci.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalnorex.cpucoolerbyluci.R;

/**
 * Asks whether to leave the app.
 */
public class ExitDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public interface ExitDialogListener {
        void onAppExit();

        void onExitCancel();
    }

    private ExitDialogListener mCallback;

    public static DialogFragment newInstance(ExitDialogListener listener) {
        ExitDialog exitDialog = new ExitDialog();
        exitDialog.mCallback = listener;
        return exitDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the hosting activity does not implement
        // ExitDialogListener.
        if (mCallback == null) {
            // restored after a recreation: the listener is the activity
            mCallback = (ExitDialogListener) getActivity();
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.yes, this)
                .setNegativeButton(R.string.no, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both buttons share this listener, so the negative button and any other value of which
        // end in onExitCancel.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mCallback.onAppExit();
        } else {
            mCallback.onExitCancel();
        }
    }
}
