/*
 * Shows a given text with a single OK button and calls WellcomDialogListener.onDialogClose when
 * the dialog goes away while the fragment is still added. newInstance sets the text and listener
 * as fields, and there is no fallback to the activity, so a rebuilt instance has no listener and
 * its closing is not reported.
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
 * Shows one of the assistant's texts; tells its listener when it closes.
 */
public class WizardDialog extends DialogFragment {

    public interface WellcomDialogListener {
        void onDialogClose();
    }

    private WellcomDialogListener mCallback;
    private String mText;

    public static DialogFragment newInstance(WellcomDialogListener listener, String text) {
        WizardDialog wizardDialog = new WizardDialog();
        wizardDialog.mCallback = listener;
        wizardDialog.mText = text;
        return wizardDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(mText)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // a dialog torn down with its activity is not closed by the user
        if (mCallback != null && isAdded()) {
            mCallback.onDialogClose();
        }
        super.onDismiss(dialog);
    }
}
