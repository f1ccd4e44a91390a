/*
 * Asks the user for a store rating with Rate and Later buttons. Rate opens the store page for this
 * app's own package and marks the app rated through PrefsManager only if some activity accepted
 * the intent. Later hands off to LikeDialogListener.onLater. As in ExitDialog, newInstance sets
 * the listener field, and after a recreation the listener falls back to the activity.
 */
package com.zalnorex.cpucoolerbyluci.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

/**
 * Asks the user to rate the app in the store.
 */
public class LikeDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public interface LikeDialogListener {
        void onLater();
    }

    private LikeDialogListener mCallback;

    public static DialogFragment newInstance(LikeDialogListener listener) {
        LikeDialog likeDialog = new LikeDialog();
        likeDialog.mCallback = listener;
        return likeDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mCallback == null) {
            // restored after a recreation: the listener is the activity
            mCallback = (LikeDialogListener) getActivity();
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.like_message)
                .setPositiveButton(R.string.rate, this)
                .setNegativeButton(R.string.later, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rate never notifies the listener; only Later does.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent goToPlay = new Intent(Intent.ACTION_VIEW);
            goToPlay.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
            try {
                startActivity(goToPlay);
                // This runs only after startActivity returns, so the rated flag is saved only when
                // an activity took the intent.
                PrefsManager.setRated(getActivity());
            } catch (ActivityNotFoundException e) {
                // no store on this phone: not rated, it asks again later
            }
        } else {
            mCallback.onLater();
        }
    }
}
