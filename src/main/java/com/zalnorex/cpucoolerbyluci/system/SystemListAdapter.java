/*
 * RecyclerView adapter for the system list: positions 0 and 1 render memory cards, and position 2
 * renders the options row. getItemViewType returns a layout resource id, which onCreateViewHolder
 * inflates directly and also uses to pick the holder class. onBindViewHolder then fills that
 * holder from the SystemItem at the same position. The adapter is itself the click and
 * checked-change listener for the options controls. Assistant and language clicks go to the shared
 * SystemPresenter, and share starts a plain-text send intent. The notifications checkbox writes
 * its state through PrefsManager.
 */
package com.zalnorex.cpucoolerbyluci.system;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.model.SystemItem;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

import java.util.ArrayList;

public class SystemListAdapter extends RecyclerView.Adapter implements SystemItemView,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private ArrayList<SystemItem> mItems;

    private SystemPresenter mPresenter;
    /**
     * Used for string lookups, preference access, starting the share intent and reaching the
     * notification service.
     */
    private Activity mActivity;


    /**
     * Contructor.
     * @param items
     */
    public SystemListAdapter(Activity activity, SystemPresenter presenter, ArrayList<SystemItem> items) {
       mActivity = activity;
        // Stores the caller's list reference, so the adapter reads the same items the fragment
        // filled.
        mItems = items;
        mPresenter = presenter;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType here is a layout id from getItemViewType, so it is passed straight to inflate.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        RecyclerView.ViewHolder holder;
        // Any layout other than the memory layout, in practice item_options, gets an
        // OptionsViewHolder.
        if(viewType == R.layout.item_memory_usage) {
            holder = new MemoryViewHolder(view);
        } else {
            holder = new OptionsViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SystemItem item = mItems.get(position);

        // Branches on the holder's class, so the holder made for the view type decides which
        // fields are filled.
        if(holder instanceof MemoryViewHolder) {
            MemoryViewHolder viewHolder = (MemoryViewHolder)holder;
            viewHolder.title.setText(item.getTitle());
            viewHolder.usedMemory.setText(item.getUsed());
            viewHolder.freeMemory.setText(item.getFree());
            viewHolder.totalMemory.setText(item.getTotal());
            viewHolder.progress.setProgress(item.getPercent());
        } else {
            OptionsViewHolder viewHolder = (OptionsViewHolder)holder;
            viewHolder.title.setText(item.getTitle());
            viewHolder.assistantButton.setOnClickListener(this);
            viewHolder.langButton.setOnClickListener(this);
            viewHolder.shareButton.setOnClickListener(this);
            // The checkbox state comes from preferences on every bind, not from the item. On a new
            // holder it is set before the listener is attached, so this initial set does not write
            // the preference back.
            viewHolder.notifications.setChecked(PrefsManager.notificationsActive(mActivity));
            viewHolder.notifications.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewId;

        // Position 2 is the options row, matching the order in which SystemFragment fills its
        // list; every other position, such as 0 (RAM) or 1 (internal memory), uses the memory
        // layout.
        switch(position){
            case 2:
                viewId = R.layout.item_options;
                break;
            default:
                viewId = R.layout.item_memory_usage;
        }

        return viewId;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; these ids are the ones OptionsViewHolder looks up, and clicks
        // with any other id do nothing.
        switch(v.getId()){
            case R.id.assistan_button:
                mPresenter.onAssistanButtonClick();
                break;
            case R.id.language_button:
                mPresenter.onLangButtonClick();
                break;
            case R.id.share_button:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mActivity.getString(R.string.share_message));
                mActivity.startActivity(sharingIntent);
                break;
        }
    }

    /**
     * Caches the views of one memory card, looked up once when the holder is created.
     */
    private static class MemoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public DonutProgress progress;
        public final TextView usedMemory;
        public final TextView freeMemory;
        public final TextView totalMemory;


        public MemoryViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.title_textView);
            progress = (DonutProgress)itemView.findViewById(R.id.memory_progress);
            usedMemory = (TextView)itemView.findViewById(R.id.used_textView);
            freeMemory = (TextView)itemView.findViewById(R.id.free_textView);
            totalMemory = (TextView)itemView.findViewById(R.id.total_textView);
        }
    }

    /**
     * Caches the options row's checkbox, its three image buttons and its title.
     */
    private static class OptionsViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public CheckBox notifications;
        public ImageButton assistantButton;
        public ImageButton langButton;
        public ImageButton shareButton;


        public OptionsViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.title_textView);
        notifications = (CheckBox)itemView.findViewById(R.id.notifications_checkBox);
            assistantButton = (ImageButton)itemView.findViewById(R.id.assistan_button);
            langButton = (ImageButton)itemView.findViewById(R.id.language_button);
            shareButton = (ImageButton)itemView.findViewById(R.id.share_button);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is saved first. Turning notifications off also cancels notification id 1,
        // the same id PushActionsReceiver dismisses on a click.
        PrefsManager.setNotificationsStatus(mActivity, isChecked);
        if(isChecked){
            Toast.makeText(mActivity, mActivity.getString(R.string.notifications_on),
                    Toast.LENGTH_SHORT).show();
        } else {
            int mNotificationId = 1;
            NotificationManager mNotifyMgr = (NotificationManager)
                    mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(mNotificationId);
            Toast.makeText(mActivity, mActivity.getString(R.string.notifications_off),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
