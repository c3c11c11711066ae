/*
 * Lists chat groups in a RecyclerView, capped at two rows, and opens ServiceChatActivity for a
 * tapped group. The constructor keeps the caller's list and activity. onBindViewHolder fills each
 * row with a fixed head drawable and the group's name. The click listener, attached once per
 * holder in onCreateViewHolder, looks up the group at the holder's current position when tapped.
 * It then starts the chat screen from a task on the network executor, passing the group's name and
 * channel ID as extras.
 */
package org.cyridor.hello.service.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyridor.commonlibrary.pool.AppExecutors;

import java.util.List;

import org.cyridor.hello.service.model.ServiceGroupInfo;

import org.cyridor.hello.R;
import org.cyridor.hello.service.ServiceChatActivity;

public class ServiceGroupOutAdapter extends RecyclerView.Adapter<ServiceGroupOutAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, and read directly by getItemCount, binding and clicks, so it
     * must be non-null and the caller must notify the adapter after changing it.
     */
    public List<ServiceGroupInfo> groups;

    /**
     * Serves both as the context for the Intent's target class and as the component that calls
     * startActivity.
     */
    public Activity activity;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public ImageView headImage;
        public TextView channelName;

        public ViewHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.lin_root);
            headImage = (ImageView) view.findViewById(R.id.image_head);
            channelName = (TextView) view.findViewById(R.id.channel_name);
        }
    }

    public ServiceGroupOutAdapter(List<ServiceGroupInfo> groupsList, Activity mActivity){
        this.groups = groupsList;
        this.activity = mActivity;
    }

    // Shows at most two groups
    @Override
    public int getItemCount() {
        // The count is clamped to two, so 5 groups give 2 rows, 1 group gives 1 row, and an empty
        // list gives 0.
        if(groups.size() >= 2){
            return 2;
        }else {
            return groups.size();
        }
    }

    /**
     * Builds a chat Intent like the row click does, but on the calling thread and with the channel
     * ID under "groupId" and no "channel" extra, so a receiver sees different extras depending on
     * which path launched it.
     */
    private void openChat(final ViewHolder holder) {
        int position = holder.getAdapterPosition();
        ServiceGroupInfo groupInfo = groups.get(position);
        Intent intent = new Intent();
        intent.setClass(activity, ServiceChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupInfo.getChannelId());
        bundle.putString("tiitle", groupInfo.getChannelName());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself. Passing the
        // parent still lets the layout's own size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_group, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured when the holder is
                // created, so it stays correct after items are inserted, removed or moved.
                int position = holder.getAdapterPosition();
                final ServiceGroupInfo groupInfo = groups.get(position);
                // The Intent is built and started inside a task on the shared networkIO executor.
                // Any exception is caught and printed, so a failed tap only leaves a stack trace.
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(activity, ServiceChatActivity.class);
                            Bundle bundle = new Bundle();
                            // On this path "groupId" is always the literal "0" and the real
                            // channel ID goes under "channel". The name uses the key spelled
                            // "tiitle", which the receiving activity must read with the same
                            // spelling.
                            bundle.putString("groupId", "0");
                            bundle.putString("tiitle", groupInfo.getChannelName());
                            bundle.putString("channel", groupInfo.getChannelId());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        return holder;
    }



    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServiceGroupInfo groupInfo = groups.get(position);
        // Every row shows the same drawable, so only the channel name tells rows apart.
        holder.headImage.setImageResource(R.drawable.service_channel_head);
        holder.channelName.setText(groupInfo.getChannelName());
    }

}
