/*
 * Shows a list of NavigationBean entries as icon-plus-label cells in a RecyclerView, each inflated
 * from item_navigation_list and filled from the bean at its position. ShareInfoPop supplies its
 * two-entry list here, and the cells bind only the image and the text, with no click handling.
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

public class AdapterShare extends RecyclerView.Adapter<AdapterShare.ViewHolder> {

    private List<NavigationBean> navigationList;
    private Context context;
    /**
     * No method of this class reads these two fields.
     */
    private String lon, lat;

    public AdapterShare(List<NavigationBean> navigationList, Context context) {
        this.navigationList = navigationList;
        this.context = context;
        this.lon = lon;
        this.lat = lat;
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
    public AdapterShare.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the view itself, while passing the parent
        // still lets the layout's own params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_list, parent, false);

        return new AdapterShare.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(AdapterShare.ViewHolder holder, int position) {
        // 绑定数据
        NavigationBean bean = navigationList.get(position);
        holder.iv_channel_image.setImageResource(bean.getImage());
        holder.tv_channel_text.setText(bean.getText());

    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so the count follows whatever list the constructor
        // received.
        return navigationList.size();
    }


}
