/*
 * Shows the service channels whose title equals a given service title as rows with a logo and a
 * name, and opens the chat screen when a row is tapped. The constructor copies the matching items
 * into the adapter's own list once. getItemCount, binding and the click handler all index that
 * copy. Each holder gets its click listener when it is created, and the listener reads the
 * holder's current position at tap time rather than keeping the position it was first bound at.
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

import com.cyridor.library.image.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.service.model.ServiceChannelInfo;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.service.ServiceChatActivity;

public class ServiceChannelAdapter extends RecyclerView.Adapter<ServiceChannelAdapter.ViewHolder> {

    /**
     * Only the constructor fills this list, and it starts empty, so a source list with no matching
     * titles gives an adapter with zero rows.
     */
    public List<ServiceChannelInfo> channels = new ArrayList<>();

    /**
     * Serves as the Context for the chat Intent and as the component that starts it.
     */
    public Activity activity;

    /**
     * Filters into a separate list, so items added to channelItems later are not shown. An item
     * with a null service title throws here. A null serviceTitle argument matches nothing.
     */
    public ServiceChannelAdapter(List<ServiceChannelInfo> channelItems,Activity activity,String serviceTitle) {

        for (ServiceChannelInfo e: channelItems) {
            if (e.getServiceTitle().equals(serviceTitle)){
                channels.add(e);
            }
        }

        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }


    /**
     * Reads the holder's adapter position at tap time. It passes the channel's group id under
     * "groupId" and its service name under "tiitle" to ServiceChatActivity, so those key strings
     * must match what that activity reads.
     */
    private void startChat(ServiceChannelAdapter.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        ServiceChannelInfo item = channels.get(position);
        Intent intent = new Intent();
        intent.setClass(activity, ServiceChatActivity.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("groupId", item.getGroupId());
        bundle.putString("tiitle", item.getServiceName());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only nameText, logo and root are looked up in the constructor below, so label stays
         * null.
         */
        public TextView nameText, label;
        public ImageView logo;
        public LinearLayout root;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.servicr_root);
            logo = itemView.findViewById(R.id.service_logo_image);
            nameText = itemView.findViewById(R.id.service_name_text);
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_channel, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startChat(holder);
            }
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServiceChannelInfo item = channels.get(position);
        // The image is loaded with the application instance rather than the activity as its
        // context.
        ImageLoaderUtils.loadImageView(MtApplication.getInstance(), item.getServiceLogo(), holder.logo);
        holder.nameText.setText(item.getServiceName());
    }



}
