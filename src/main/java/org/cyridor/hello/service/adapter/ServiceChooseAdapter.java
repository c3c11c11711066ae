/*
 * Lists service types as rows showing a logo and a name drawn in each item's own text color.
 * Tapping a row opens ServiceAddServieType with that item's channel id. The click listener is
 * attached once per holder and reads the position at tap time, ignoring taps that come while the
 * row has no adapter position.
 */
package org.cyridor.hello.service.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.image.ImageLoaderUtils;

import java.util.List;

import org.cyridor.hello.service.model.ServiceTypeItem;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.service.ServiceAddServieType;

public class ServiceChooseAdapter extends RecyclerView.Adapter<ServiceChooseAdapter.ViewHolder> {


    /**
     * The adapter holds the caller's list by reference, so a caller that changes it must notify
     * the adapter.
     */
    public List<ServiceTypeItem> items;
    public Activity activity;

    public ServiceChooseAdapter(List<ServiceTypeItem> items,Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView logo;
        public RelativeLayout root;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.service_choose_rel);
            nameText = itemView.findViewById(R.id.service_choose_text);
            logo = itemView.findViewById(R.id.service_choose_image);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_choose, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A row that is being removed or laid out can report NO_POSITION (-1). Returning
                // early here avoids calling items.get(-1).
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ServiceTypeItem item = items.get(position);
                Intent intent = new Intent();
                intent.setClass(activity, ServiceAddServieType.class);
                android.os.Bundle bundle = new android.os.Bundle();
                // The target screen receives the id under the key "channel_id".
                bundle.putString("channel_id", item.getChannelId());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String msg = "onBindViewHolder: " + items.toString();
        ServiceTypeItem item = items.get(position);
        ImageLoaderUtils.loadImageView(MtApplication.getInstance(), item.getAvatar(), holder.logo);
        holder.nameText.setText(item.getName());
        // Color.parseColor accepts forms such as "#3F51B5" or "#803F51B5" and a set of color
        // names. Any other string, or null, throws IllegalArgumentException during bind.
        holder.nameText.setTextColor(Color.parseColor(item.getTextColor()));
    }
}
