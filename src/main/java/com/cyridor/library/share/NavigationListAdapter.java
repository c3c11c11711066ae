/*
 * Shows the map choices as icon-plus-label cells and turns a tap on an icon into a route launch
 * through NavigationUtil. The label of the tapped entry picks which open method runs, so labels
 * must match the three literals in the click handler exactly, and any other label does nothing.
 * The lon and lat strings given at construction are parsed again on every tap.
 */
package com.cyridor.library.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.cyridor.hello.R;

public class NavigationListAdapter extends RecyclerView.Adapter<NavigationListAdapter.ViewHolder> {

    /**
     * Indexed by adapter position, so its order is the order of the grid cells.
     */
    private List<NavigationBean> navigationList;
    private Context context;
    private String lon, lat;

    public NavigationListAdapter(List<NavigationBean> navigationList, Context context,String lon,String lat) {
        this.navigationList = navigationList;
        this.context = context;
        this.lon=lon;
        this.lat=lat;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_channel_image;
        TextView tv_channel_text;

        private ViewHolder(View view) {
            super(view);
            iv_channel_image = view.findViewById(R.id.channel_image);
            tv_channel_text = view.findViewById(R.id.channel_text);
        }

    }

    @Override
    public NavigationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_list, parent, false);

        final NavigationListAdapter.ViewHolder viewHolder = new NavigationListAdapter.ViewHolder(view);

        // The listener is attached once per created holder and reads the position at click time,
        // so it still finds the right entry after the holder is rebound.
        viewHolder.iv_channel_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //获取位置
                int position = viewHolder.getAdapterPosition();

                //获取记录信息
                String text = navigationList.get(position).getText();

                if (text.equals("高德地图")) {

                    // Double.parseDouble throws NumberFormatException for non-numeric text and
                    // NullPointerException for null, so both strings must be valid decimals; lat
                    // goes first to match the parameter order of the open methods.
                    NavigationUtil.getInstance(context).openAMap(Double.parseDouble(lat), Double.parseDouble(lon), "目标位置");

                } else if (text.equals("百度地图")) {

                    NavigationUtil.getInstance(context).openBMap(Double.parseDouble(lat), Double.parseDouble(lon), "目标位置");

                } else if (text.equals("腾讯地图")) {

                    NavigationUtil.getInstance(context).openTMap(Double.parseDouble(lat), Double.parseDouble(lon), "目标位置");

                }
            }
        });

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(NavigationListAdapter.ViewHolder holder, int position) {
        // 绑定数据
        NavigationBean bean = navigationList.get(position);
        holder.iv_channel_image.setImageResource(bean.getImage());
        holder.tv_channel_text.setText(bean.getText());
    }

    @Override
    public int getItemCount() {
        return navigationList.size();
    }

}
