/*
 * Lists navigation apps as an icon and a text label, and hands the tapped entry's target
 * coordinates to NavigationUtil. The coordinates arrive once as strings in the constructor and are
 * shared by every row. They are parsed to doubles only when an icon is tapped.
 */
package org.cyridor.hello.service.navigation;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.cyridor.library.share.NavigationBean;
import com.cyridor.library.share.NavigationUtil;

import org.cyridor.hello.R;

public class NavigationListAdapter extends RecyclerView.Adapter<NavigationListAdapter.NavigationViewHolder> {

    public List<NavigationBean> items;
    /**
     * Both coordinates are kept as strings and parsed on each tap, so a null value throws
     * NullPointerException and a non-numeric one throws NumberFormatException at tap time, not at
     * construction.
     */
    public String longitude;
    public String latitude;
    public Context context;

    public NavigationListAdapter(List<NavigationBean> mItems, Context mContext, String lon, String lat){
        this.items = mItems;
        this.context = mContext;
        this.longitude = lon;
        this.latitude = lat;
    }

    public static class NavigationViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public NavigationViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.channel_image);
            label = (TextView) itemView.findViewById(R.id.channel_text);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NavigationViewHolder holder, int position) {
        NavigationBean item = items.get(position);
        // getImage is used directly as a drawable resource ID.
        holder.icon.setImageResource(item.getImage());
        holder.label.setText(item.getText());
    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_list, parent, false);
        final NavigationListAdapter.NavigationViewHolder holder = new NavigationListAdapter.NavigationViewHolder(view);
        // Only the icon gets the listener, so tapping the label text does nothing.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                String label = items.get(position).getText();
                // Launch the map app matching the tapped entry
                if(label.equals("高德地图")){
                    NavigationUtil.getInstance(context)
                            .openAMap(Double.parseDouble(latitude), Double.parseDouble(longitude), "目标位置");
                }else if(label.equals("百度地图")){
                    NavigationUtil.getInstance(context)
                            .openBMap(Double.parseDouble(latitude), Double.parseDouble(longitude), "目标位置");
                }else if(label.equals("腾讯地图")){
                    NavigationUtil.getInstance(context)
                            .openTMap(Double.parseDouble(latitude), Double.parseDouble(longitude), "目标位置");
                }
            }
        });
        return holder;
    }


}
