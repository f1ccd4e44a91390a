/*
 * Shows the outcome of a clean in a dialog with no title, a transparent background and no cancel
 * option. Its four labels are filled by the presenter through the CleanDialogView setters. When
 * the dialog closes, the optional listener's onClean runs.
 */
package com.zalnorex.cpucoolerbyluci.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.cleaner.CleanerPresenter;

public class CleanResultDialog extends DialogFragment implements CleanDialogView {

    private TextView mCacheSize;
    private TextView mNavigatorsTemps;
    private TextView mReleasedRam;
    private TextView mSmartClean;
    private CleanerPresenter mPresenter;
    public interface CleanDialogListener {
        void onClean();
    }
    private CleanDialogListener mCallback;

    /**
     * The presenter and listener are set on the instance directly rather than passed in a Bundle.
     */
    public static DialogFragment newInstance(CleanerPresenter presenter, CleanDialogListener listener) {
        CleanResultDialog cleanResultDialog = new CleanResultDialog();
        cleanResultDialog.setPresenter(presenter);
        cleanResultDialog.setListener(listener);
        return cleanResultDialog;
    }

    private void setPresenter(CleanerPresenter presenter) {
        mPresenter = presenter;
    }

    private void setListener(CleanDialogListener listener) {
        mCallback = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature is called here, before the dialog's content view is set, because Window
        // requires features to be requested before content is added.
        View rootView = inflater.inflate(R.layout.dialog_clean_result, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Because back and outside taps are disabled, the button below is the only way to close
        // the dialog.
        getDialog().setCancelable(false);

        mCacheSize = (TextView) rootView.findViewById(R.id.cache_size_textView);
        mNavigatorsTemps = (TextView) rootView.findViewById(R.id.navigators_temps_textView);
        mReleasedRam = (TextView) rootView.findViewById(R.id.released_ram_textView);
        mSmartClean = (TextView) rootView.findViewById(R.id.smart_clean_textView);

        View button = rootView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // Has to come after the TextViews are found, because getCleaningData writes back through
        // the setters below. The presenter must already point at this dialog via
        // setCleanDialogView.
        mPresenter.getCleaningData();

        return rootView;
    }

    @Override
    public void setCacheSize(String size) {
        mCacheSize.setText(size);
    }

    @Override
    public void setNavigatorsTempSize(String size) {
        mNavigatorsTemps.setText(size);
    }

    @Override
    public void setRamSize(String size) {
        mReleasedRam.setText(size);
    }

    @Override
    public void setSmartCleanResult(String result) {
        mSmartClean.setText(result);
    }

    /**
     * Runs for every dismissal, including the button's. The callback fires before the fragment's
     * own dismiss handling.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (mCallback != null) {
            mCallback.onClean();
        }
        super.onDismiss(dialog);
    }
}
