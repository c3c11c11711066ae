/*
 * Shows chat groups as rows with a fixed head image and the group title. Tapping a row asks the
 * server to join that channel on the network executor, then starts ServiceChatActivity from that
 * background task with the title and channel id. The Runnable captures the entity at tap time, so
 * later changes to the list do not change which channel is joined.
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

import com.cyridor.library.yun.net.http.request.NetWrapper;
import org.cyridor.commonlibrary.json.JsonUtils;

import org.cyridor.commonlibrary.pool.AppExecutors;

import java.util.List;

import org.cyridor.hello.service.model.ChatGroupEntity;

import org.cyridor.hello.R;
import org.cyridor.hello.service.ServiceChatActivity;

public class ServiceGroupAdapter extends RecyclerView.Adapter<ServiceGroupAdapter.ViewHolder> {

    /**
     * The adapter holds the caller's list by reference, so a caller that changes it must notify
     * the adapter.
     */
    public List<ChatGroupEntity> groups;
    public Activity activity;

    public ServiceGroupAdapter(List<ChatGroupEntity> groupItems,Activity activity) {
        groups = groupItems;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Starts the chat screen directly, with no join request. It passes the channel id under
     * "groupId" and the title under "tiitle", the same keys the other adapters use.
     */
    private void openGroup(ServiceGroupAdapter.ViewHolder holder){
        int position = holder.getAdapterPosition();
        ChatGroupEntity entity = groups.get(position);
        Intent intent = new Intent();
        intent.setClass(activity, ServiceChatActivity.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("groupId", entity.getChannelId());
        bundle.putString("tiitle", entity.getTitle());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


   public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headImage;
        public TextView channelName;
        public LinearLayout root;
        public ViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.lin_root);
            headImage = v.findViewById(R.id.image_head);
            channelName = v.findViewById(R.id.channel_name);
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_group, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
               final ChatGroupEntity entity = groups.get(position);
                // The join request runs on the network executor rather than the UI thread.
                // Starting the activity therefore also happens off the main thread.
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JsonUtils.Result result = null;
                            // A group with status 0 is joined with state 1, and any other status
                            // with state 4.
                            int state = entity.getStatus() == 0 ? 1 : 4;
                            result = NetWrapper.joinChannel(entity.getChannelId(), state);
                            String msg = "resultData: " + result;
                            // The screen is started once joinChannel returns, with "0" under
                            // "groupId" and the real channel id under "channel". If joinChannel
                            // throws, the catch below skips this step.
                            Intent intent = new Intent();
                            intent.setClass(activity, ServiceChatActivity.class);
                            android.os.Bundle bundle = new android.os.Bundle();
                            bundle.putString("groupId", "0");
                            bundle.putString("tiitle", entity.getTitle());
                            bundle.putString("channel", entity.getChannelId());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            // The result code is checked only after the screen has started, and
                            // neither branch does anything that reaches the user.
                            if ("0".equals(result.code)) {
                                String msg2 = "resultData: " + result.msg;
                            } else if ("-1".equals(result.code)) {
                            }
                        } catch (Exception e) {
                            // Exceptions from the network call and from reading the result are
                            // only logged.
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
        ChatGroupEntity entity = groups.get(position);
        // Every row gets the same drawable, whatever the entity holds.
        holder.headImage.setImageResource(R.drawable.service_channel_head);
        holder.channelName.setText(entity.getTitle());

    }
}
