/*
 * Shows each Task as a row of a RecyclerView. Each row is inflated from the item_task layout, its
 * holder keeps the name and memory text views, and binding fills them from the task at that
 * position. The adapter keeps a reference to the caller's list rather than a copy, so the row
 * count and contents follow that list.
 */
package com.zalnorex.cpucoolerbyluci.memory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.model.Task;
import com.zalnorex.cpucoolerbyluci.util.MemoryStringFormater;

import java.util.ArrayList;

public class MemoryListAdapter extends RecyclerView.Adapter<MemoryListAdapter.TaskViewHolder> {

    private ArrayList<Task> mItems;

    public MemoryListAdapter(ArrayList<Task> items) {
        mItems = items;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, and the parent is
        // passed only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        Task task = mItems.get(position);
        holder.name.setText(task.getName());
        // The raw memory value is turned into display text by MemoryStringFormater, here with a
        // second argument of 1.
        holder.memory.setText(MemoryStringFormater.formatMemSize(task.getMemory(), 1));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up the two text views once per inflated row, so rebinding a recycled row does not
     * search the view tree again.
     */
    static class TaskViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView memory;

        public TaskViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name_textView);
            memory = (TextView) itemView.findViewById(R.id.memory_textView);
        }
    }
}
