/*
 * Lets the user choose which cleaning options apply and shows the current sizes for cache,
 * temporary files and RAM. Each checkbox change is forwarded straight to the matching presenter
 * setter, so the presenter's flags always follow the boxes. The dialog opens with no title and
 * cannot be cancelled; only its button closes it. The size labels are filled by the presenter
 * through the CleanDialogView setters.
 */
package com.zalnorex.cpucoolerbyluci.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.cleaner.CleanerPresenter;

public class CleanSelectorDialog extends DialogFragment implements CleanDialogView, CompoundButton.OnCheckedChangeListener {

    private TextView mCacheSize;
    private TextView mNavigatorsTemps;
    private TextView mBusyRam;
    private CleanerPresenter mPresenter;

    /**
     * Only the presenter is needed; unlike the result dialog, closing this one notifies no
     * listener.
     */
    public static DialogFragment newInstance(CleanerPresenter presenter) {
        CleanSelectorDialog cleanSelectorDialog = new CleanSelectorDialog();
        cleanSelectorDialog.setPresenter(presenter);
        return cleanSelectorDialog;
    }

    private void setPresenter(CleanerPresenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_clean_selector, container, false);

        // Features have to be requested before the dialog's content view is set, which is why this
        // call sits here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);

        mCacheSize = (TextView) rootView.findViewById(R.id.cache_size_textView);
        mNavigatorsTemps = (TextView) rootView.findViewById(R.id.navigators_temps_textView);
        mBusyRam = (TextView) rootView.findViewById(R.id.busy_ram_textView);

        CheckBox cacheCheckbox = (CheckBox) rootView.findViewById(R.id.cache_checkbox);
        // All four checkboxes share this dialog as their listener, and onCheckedChanged tells them
        // apart by view id.
        cacheCheckbox.setOnCheckedChangeListener(this);
        CheckBox navigatorsTempsCheckbox = (CheckBox) rootView.findViewById(R.id.navigators_temps_checkbox);
        navigatorsTempsCheckbox.setOnCheckedChangeListener(this);
        CheckBox uninstalledCheckbox = (CheckBox) rootView.findViewById(R.id.uninstalled_checkbox);
        uninstalledCheckbox.setOnCheckedChangeListener(this);
        CheckBox smartCleanCheckbox = (CheckBox) rootView.findViewById(R.id.smart_clean_checkbox);
        smartCleanCheckbox.setOnCheckedChangeListener(this);

        View button = rootView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // Fills the labels through the setters below, so the TextViews must already be bound. The
        // presenter must have this dialog registered via setCleanDialogView. Toggling a box
        // afterwards does not refresh these labels.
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

    /**
     * Receives the liberable memory figure from getCleaningData. The figure is 0 while the
     * release-RAM option is off.
     */
    @Override
    public void setRamSize(String size) {
        mBusyRam.setText(size);
    }

    /**
     * This layout has no smart-clean label, so the percentage the presenter computes is dropped.
     */
    @Override
    public void setSmartCleanResult(String result) {
    }

    /**
     * Fires only when a box changes. Until one is toggled, each presenter flag keeps its default
     * of enabled. Each box maps to a single setter, and the uninstalled box sets the release-RAM
     * option. Ids not listed here are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.cache_checkbox:
                mPresenter.setCleanCache(checked);
                break;
            case R.id.navigators_temps_checkbox:
                mPresenter.setCleanNavCache(checked);
                break;
            case R.id.uninstalled_checkbox:
                mPresenter.setReleaseRam(checked);
                break;
            case R.id.smart_clean_checkbox:
                mPresenter.setSmartClean(checked);
                break;
        }
    }
}
