/*
 * Fills a RecyclerView with item_roadcrowd rows, one per string in the list, and forwards a tap on
 * a whole row as its position. onCreateViewHolder inflates the row, and the ViewHolder finds
 * tv_rank, tv_speed, tv_time, tv_from and iv_like once. onBindViewHolder writes the string at that
 * position into all four text views and hooks the row's ConstraintLayout to itemClick. itemClick's
 * body is empty here, so a subclass that overrides it decides what a tap does.
 */
package org.cyridor.hello.chat.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.cyridor.hello.R;

/**
 * 最佳路况适配器
 */
public class RoadCrowdAdaptr extends RecyclerView.Adapter<RoadCrowdAdaptr.ViewHolder> {
    private List<String> list;
    private Context mcontext;

    /**
     * The list is kept by reference, not copied, so the caller must notify the adapter after
     * changing it.
     */
    public RoadCrowdAdaptr(Context context, List<String> list) {
        this.mcontext = context;
        this.list = list;
    }

    /**
     * attachToRoot is false so the row takes the parent's layout params while RecyclerView adds it
     * itself.
     */
    @Override
    public RoadCrowdAdaptr.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_roadcrowd, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RoadCrowdAdaptr.ViewHolder holder, final int position) {
        //将数据和控件绑定
        holder.tv_rank.setText(list.get(position));
        holder.tv_speed.setText(list.get(position));
        holder.tv_time.setText(list.get(position));
        holder.tv_from.setText(list.get(position));

        //整个item的点击事件回调
        holder.constraintLayout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one given at bind time; for example, a tap on the first row
                // gives 0.
                itemClick(position);
            }
        });


    }


    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows nothing.
        return list.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        //对应item_roadcrowd.xml中的id
        private ConstraintLayout constraintLayout_item;
        private TextView tv_rank, tv_speed, tv_time, tv_from;
        private ImageView iv_like, iv_pic;

        /**
         * Each view is looked up once here, so binding a recycled row does no further searches.
         */
        ViewHolder(View view) {
            super(view);
            constraintLayout_item = view.findViewById(R.id.constraintLayout_item);
            tv_rank = view.findViewById(R.id.tv_rank);
            tv_speed = view.findViewById(R.id.tv_speed);
            tv_time = view.findViewById(R.id.tv_time);
            tv_from = view.findViewById(R.id.tv_from);
            iv_like = view.findViewById(R.id.iv_like);
        }
    }

    //用来传位置
    protected void itemClick(int i) {
    }


}
