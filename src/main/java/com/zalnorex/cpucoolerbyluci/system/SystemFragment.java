/*
 * Shows the system screen: RAM usage, internal storage usage and an options row, plus a language
 * picker. onCreateView builds the SystemItem list and creates a SystemPresenter that it shares
 * with SystemListAdapter. It then registers itself as the presenter's SystemView. The adapter
 * forwards option-button clicks to the presenter, which calls back here to show or hide the
 * language selector or to show toasts. Clicks on the language buttons set the app language through
 * LanguageManager, and a host activity that implements SystemFragmentLoadedListener is notified on
 * each resume.
 */
package com.zalnorex.cpucoolerbyluci.system;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.model.SystemItem;
import com.zalnorex.cpucoolerbyluci.util.InternalMemoryInfo;
import com.zalnorex.cpucoolerbyluci.util.LanguageManager;
import com.zalnorex.cpucoolerbyluci.util.RAMMemoryInfo;

import java.util.ArrayList;

/**
 * System options fragment.
 */
public class SystemFragment extends Fragment implements SystemView, View.OnClickListener {
    private static final String TAG = "SystemFragment";

    /**
     * Set only when the host activity implements the listener, otherwise null; cleared again in
     * onDetach.
     */
    private SystemFragmentLoadedListener mListener;

    /**
     * Filled in the order RAM, internal memory, options; the adapter picks the options layout for
     * position 2, so this order must not change.
     */
    private ArrayList<SystemItem> mItems;
    private RecyclerView mRecyclerView;

    private SystemPresenter mPresenter;

    private CheckBox mNotificationsCheck;

    private ViewGroup mLangSelector;
    private View mLangEn;
    private View mLangEs;
    private View mLangDe;
    private View mLangFr;



    public static Fragment newInstance(){
        return new SystemFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SystemFragmentLoadedListener) {
            mListener = (SystemFragmentLoadedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // fillData must run before the adapter is built, because the adapter keeps a reference to
        // this list.
        fillData();

        mPresenter = new SystemPresenter();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new SystemListAdapter(getActivity(), mPresenter, mItems));

        // Registering also resets the presenter's language state to hidden, matching the
        // selector's initial state.
        mPresenter.addSystemView(this);

        mLangSelector = (ViewGroup) view.findViewById(R.id.lang_selector);
        mLangEn = view.findViewById(R.id.lang_en);
        mLangEs = view.findViewById(R.id.lang_es);
        mLangDe = view.findViewById(R.id.lang_de);
        mLangFr = view.findViewById(R.id.lang_fr);
        // All four language buttons share this fragment as their listener; onClick tells them
        // apart by reference.
        for (View langButton : new View[]{mLangEn, mLangEs, mLangDe, mLangFr}) {
            langButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mListener.onSystemFragmentLoaded();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so a click from any other view changes nothing.
        if (v == mLangEn) LanguageManager.getInstance().setLang("en");
        else if (v == mLangEs) LanguageManager.getInstance().setLang("es");
        else if (v == mLangDe) LanguageManager.getInstance().setLang("de");
        else if (v == mLangFr) LanguageManager.getInstance().setLang("fr");
    }

    @Override
    public void showLangSelect() {
        mLangSelector.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLangSelect() {
        // Hide language buttons one by one
        int langsSize = mLangSelector.getChildCount();
        // Each child gets its own contract animation, delayed by 400 ms times its index; for
        // example, the third child (i = 2) starts 800 ms after the first, so the buttons shrink
        // one after another.
        for(int i = 0; i < langsSize; i++ ){
            View langButton = mLangSelector.getChildAt(i);
            langButton.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.contract));
            langButton.getAnimation().setStartOffset(400*i);
        }
        mLangSelector.getChildAt(0).getAnimation().start();
        mLangSelector.setVisibility(View.GONE);
    }

    @Override
    public void showAssitantToast(int message) {
        // The message is a string resource id, resolved here with getString.
        Toast.makeText(getActivity(), getString(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates a new list each time, so a recreated view does not duplicate items.
     */
    private void fillData(){
        mItems = new ArrayList<>();

        fillRAMmemoryData();
        fillInternalMemoryData();
        fillOptionsData();
    }

    private void fillRAMmemoryData(){
        RAMMemoryInfo memoryInfo = new RAMMemoryInfo(getActivity());
        SystemItem item = new SystemItem(getString(R.string.ram_memory));
        // Total and free RAM come from a RAMMemoryInfo built on the hosting activity.
        item.setMemoryStatus(memoryInfo.getTotalMem(),
                memoryInfo.getFreeMem());
        mItems.add(item);
    }

    private void fillInternalMemoryData(){
        SystemItem item = new SystemItem(getString(R.string.internal_memory));
        // Internal storage sizes come from static InternalMemoryInfo methods, so no context is
        // passed.
        item.setMemoryStatus(InternalMemoryInfo.getTotalInternalMemorySize(),
                InternalMemoryInfo.getAvailableInternalMemorySize());
        mItems.add(item);
    }

    private void fillOptionsData(){
        // The options item carries only a title; the adapter reads its controls' state from
        // preferences.
        SystemItem item = new SystemItem(getString(R.string.options));
        mItems.add(item);
    }

    /**
     * Implemented by activities that want to know when this fragment is resumed.
     */
    public interface SystemFragmentLoadedListener {
        void onSystemFragmentLoaded();
    }

}
