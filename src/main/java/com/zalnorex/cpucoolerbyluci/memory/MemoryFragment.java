/*
 * Lists the apps from the latest memory scan and lets the user swipe one away to close it. The
 * fragment stays registered with the MemoryDataManager singleton from onCreate to onDestroy,
 * starts a scan each time its view is built, and replaces the list when the scan ends. A swipe
 * removes the row at once and remembers it with its index. The confirmation dialog then either
 * asks the manager to close that one app or puts the row back where it was.
 */
package com.zalnorex.cpucoolerbyluci.memory;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.model.MemoryDataManager;
import com.zalnorex.cpucoolerbyluci.model.MemoryObserver;
import com.zalnorex.cpucoolerbyluci.model.Task;

import java.util.ArrayList;

/**
 * Running apps fragment: the apps found by the memory scan; swiping one off asks whether to close it.
 */
public class MemoryFragment extends Fragment implements MemoryView, MemoryObserver, DialogInterface.OnClickListener {

    /**
     * The adapter was given this same list object, so the list is changed in place and each change
     * is announced to the adapter; it is never replaced.
     */
    private ArrayList<Task> mTasks;
    private MemoryListAdapter mAdapter;
    /**
     * The last swiped task and its position; only one pending removal is held, and onClick and
     * restoreItem read it.
     */
    private Task mRemovedItem;
    private int mRemovedIndex;

    public static Fragment newInstance() {
        return new MemoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTasks = new ArrayList<>();
        mAdapter = new MemoryListAdapter(mTasks);
        MemoryDataManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here lets the manager drop this fragment once it is destroyed, for example
        // when the screen is recreated.
        MemoryDataManager.getInstance().removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_memory, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position at swipe time can index mTasks directly because the list and the
                // adapter hold the same items in the same order.
                int index = viewHolder.getAdapterPosition();
                Task task = mTasks.get(index);
                removeItem(task, index);
                showKillDialog(getString(R.string.kill_message, task.getName()));
            }
        }).attachToRecyclerView(recyclerView);

        // Runs each time the view is created; the results arrive later through
        // onMemoryScanFinished.
        MemoryDataManager.getInstance().startScan();
        return view;
    }

    @Override
    public void onMemoryDataUpdated(Integer... values) {
    }

    @Override
    public void onMemoryScanFinished(ArrayList<Task> result, long gain) {
        mTasks.clear();
        mTasks.addAll(result);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showKillDialog(String message) {
        // The dialog is not cancelable, so the user must answer and onClick always settles the
        // removed row: Yes closes the app, No restores the row.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.yes, this)
                .setNegativeButton(R.string.no, this)
                .setCancelable(false)
                .show();
    }

    @Override
    public void removeItem(Task item, int index) {
        mRemovedItem = item;
        mRemovedIndex = index;
        mTasks.remove(index);
        mAdapter.notifyItemRemoved(index);
    }

    @Override
    public void restoreItem() {
        mTasks.add(mRemovedIndex, mRemovedItem);
        mAdapter.notifyItemInserted(mRemovedIndex);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // mRemovedItem is non-null here, so the manager closes only this app and not every app
            // from the last scan.
            MemoryDataManager.getInstance().cleanMemory(mRemovedItem);
        } else {
            restoreItem();
        }
    }
}
