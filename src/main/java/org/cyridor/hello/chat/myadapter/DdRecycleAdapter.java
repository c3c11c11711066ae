/*
 * Shows a list of strings in a RecyclerView, one item_dudiandetail row per string, and reports
 * taps on a row by its position. onCreateViewHolder inflates the row and the ViewHolder finds its
 * child views once. onBindViewHolder writes the string into the title view and attaches a click
 * listener that passes the position to itemClick, whose body is empty here so a subclass can
 * decide what a tap does.
 */
package org.cyridor.hello.chat.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.cyridor.hello.R;

public class DdRecycleAdapter extends RecyclerView.Adapter<org.cyridor.hello.chat.myadapter.DdRecycleAdapter.ViewHolder> {
    private List<String> list;
    private Context mcontext;

    /**
     * The list is stored by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    public DdRecycleAdapter(Context context, List<String> list) {
        this.mcontext = context;
        this.list = list;
    }

    /**
     * Inflating with attachToRoot false gives the row the parent's layout params while letting
     * RecyclerView add it itself.
     */
    @Override
    public org.cyridor.hello.chat.myadapter.DdRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dudiandetail, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //将数据和控件绑定
        holder.tv_name.setText(list.get(position));


        //添加点击事件的监听
        holder.rl_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the index captured at bind time; for example, a tap on the third string's
                // row gives 2.
                itemClick(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        //对应item_dudiandetail.xml中的id
        private RelativeLayout rl_dd;
        private TextView tv_name,tv_time,tv_speed,tv_advise;
        private ImageView iv_imageview;

        /**
         * The lookups run once per holder and are reused each time RecyclerView recycles the row.
         */
        ViewHolder(View view) {
            super(view);
            rl_dd = view.findViewById(R.id.rl_dd);
            tv_name = view.findViewById(R.id.tv_remind_title);
            tv_time = view.findViewById(R.id.tv_time);
            tv_speed = view.findViewById(R.id.tv_speed);
            tv_advise = view.findViewById(R.id.tv_advise);
            iv_imageview = view.findViewById(R.id.iv_imageview);
        }
    }

    //用来传位置
    protected void itemClick(int i) {
    }

}
