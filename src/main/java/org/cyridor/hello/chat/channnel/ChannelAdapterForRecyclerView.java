/*
 * Shows a list of channel entries as RecyclerView rows, each with a name, a combined count and a
 * detail line. onBindViewHolder reads the current channel tag from the ChannelManager singleton.
 * It colours the matching row yellow and the rest gray. A row click asks the manager to switch to
 * that row's tag when it differs from the current one. The onItemClick and selectGt hooks do
 * nothing here and can be overridden.
 */
package org.cyridor.hello.chat.channnel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.yun.channel.ChannelManager;

import java.util.List;

import org.cyridor.hello.R;

public class ChannelAdapterForRecyclerView extends RecyclerView.Adapter<ChannelAdapterForRecyclerView.ViewHolder> {
    /**
     * The list is held by reference, so later changes to it only show after the adapter is
     * notified.
     */
    private List<ChannelAdatperItem> channelInfoList;
    public ChannelAdapterForRecyclerView(List<ChannelAdatperItem> channelInfoList, Context context) {
        this.channelInfoList = channelInfoList;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView channel_name_text;
        /**
         * The background of this container marks the current channel.
         */
        ConstraintLayout channel_change_rel;
        TextView channel_count_text;
        TextView channel_desc_text;
        private ViewHolder(View view) {
            super(view);
            this.view = view;
            channel_name_text = view.findViewById(R.id.channel_name_text);
            channel_change_rel = view.findViewById(R.id.channel_change_rel);
            channel_count_text = view.findViewById(R.id.channel_count_text);
            channel_desc_text = view.findViewById(R.id.channel_desc_text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_chat_channel_item, parent, false);

        return new ViewHolder(view);
    }

    public void onItemClick(String channelName) {}
    public void selectGt(String channelName) {}
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry returns early, so the recycled row keeps whatever it was last bound to.
        final ChannelAdatperItem item = channelInfoList.get(position);
        if (item == null) {
            return;
        }

        int unreadCount = item.notificationCount;
        // userCount must be null, empty or a decimal integer, or parseInt throws during binding.
        // For example, notificationCount 3 with userCount "12" shows "15人".
        if (!TextUtils.isEmpty(item.userCount)) {
            unreadCount += Integer.parseInt(item.userCount);
        }
        // The click listener reads this tag back to pick the channel to switch to.
        holder.view.setTag(item.tag);
        holder.channel_name_text.setText(item.channelName);
        holder.channel_count_text.setText(String.format("%s人", unreadCount));
        holder.channel_desc_text.setText(item.channelDetailName);

        // tag must not be null here. selectGt fires on every bind of the current row, so it can
        // run many times as rows scroll.
        if (item.tag.equals(ChannelManager.getInstance().getCurrGt())) {
            holder.channel_change_rel.setBackgroundResource(R.drawable.btn_bg_yellow);
            selectGt(item.channelName);
        } else {
            holder.channel_change_rel.setBackgroundResource(R.drawable.btn_bg_gray);
        }
        holder.view.setOnClickListener(v -> {
            String tag = (String) v.getTag();
            String currGt = ChannelManager.getInstance().getCurrGt();
            // Clicking the channel that is already current skips the switch but still calls
            // onItemClick.
            if (tag != null && !tag.equals(currGt)) {
                ChannelManager.getInstance().positiveSwitchChannel(tag, currGt);
            }
            onItemClick(item.channelName);
        });
    }

    @Override
    public int getItemCount() {
        return channelInfoList.size();
    }
}
