/*
 * Links the system screen's views to app preferences. Each language-button click flips a
 * shown/hidden flag and tells the registered SystemView to show or hide the language selector.
 * Each assistant click toggles the assistant preference and picks the on or off toast from the new
 * state.
 */
package com.zalnorex.cpucoolerbyluci.system;

import com.zalnorex.cpucoolerbyluci.AppController;
import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

public class SystemPresenter {

    private SystemItemView mSystemItemView;
    private SystemView mSystemView;

    /**
     * True while the language selector is shown; reset to false when a view registers, so the
     * first click shows the selector.
     */
    private boolean mShowingLangs;

    public void addSystemView(SystemView view) {
        mSystemView = view;
        mShowingLangs = false;
    }

    public void addSystemItemView(SystemItemView view) {
        mSystemItemView = view;
    }

    public void onLangButtonClick() {
        if (mSystemView != null) {
            mShowingLangs = !mShowingLangs;
            if (mShowingLangs) {
                mSystemView.showLangSelect();
            } else {
                mSystemView.hideLangSelect();
            }

        }
    }

    public void onAssistanButtonClick(){
        // togleAssistant returns the new state; the preference is accessed through the activity
        // held by AppController.
        boolean assistantActive = PrefsManager.togleAssistant(AppController.getInstance().getActivity());
        if(assistantActive){
            mSystemView.showAssitantToast(R.string.assistant_on);
        } else {
            mSystemView.showAssitantToast(R.string.assistant_off);
        }
    }


}
