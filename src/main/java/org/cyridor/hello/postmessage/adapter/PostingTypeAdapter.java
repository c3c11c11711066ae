/*
 * Lists posting types with a selected or unselected icon and keeps one choice in step with the
 * SeleteTypeInfo singleton. The constructor marks the entry whose value equals the singleton's
 * current value, so reopening the screen shows the earlier pick, and writes that entry's key,
 * style and value back into the singleton. A tap clears every flag, marks the tapped row, stores
 * its key, style and value in the singleton, and redraws the list.
 */
package org.cyridor.hello.postmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.cyridor.hello.R;
import org.cyridor.hello.postmessage.SeleteTypeInfo;
import org.cyridor.hello.postmessage.bean.PostingTypeBean;

public class PostingTypeAdapter extends RecyclerView.Adapter<PostingTypeAdapter.ViewHolder> {
    private List<PostingTypeBean> postingTypeList;
    private Context context;
    public PostingTypeAdapter(List<PostingTypeBean> postingTypeList, Context context){
        // Each entry's value must not be null. If several entries share the stored value, all are
        // marked and the singleton ends up holding the last one's key and style.
        for (PostingTypeBean postingType:postingTypeList) {
            postingType.setSelete(false);
            if(postingType.getValue().equals(SeleteTypeInfo.getInstance().getValue())){
                postingType.setSelete(true);
                SeleteTypeInfo.getInstance().setType(postingType.getKey());
                SeleteTypeInfo.getInstance().setTypeStyle(postingType.getStyle());
                SeleteTypeInfo.getInstance().setValue(postingType.getValue());
            }
            PostingTypeAdapter.this.notifyDataSetChanged();
        }
        this.postingTypeList=postingTypeList;
        this.context=context;
    }
    /**
     * Static, so it holds only its views and no link to the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lin_type;
        TextView tv_type_name;
        ImageView iv_type_seleted;

        private ViewHolder(View view) {
            super(view);
            lin_type=view.findViewById(R.id.type_lin);
            tv_type_name=view.findViewById(R.id.type_name_text);
            iv_type_seleted=view.findViewById(R.id.type_selete_image);
        }
    }
    @Override
    public PostingTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_type_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.lin_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Clearing every flag first keeps at most one row selected.
                for (PostingTypeBean postingType:postingTypeList) {
                    postingType.setSelete(false);
                }
                PostingTypeBean postingType=postingTypeList.get(position);
                postingType.setSelete(true);
                SeleteTypeInfo.getInstance().setType(postingType.getKey());
                SeleteTypeInfo.getInstance().setTypeStyle(postingType.getStyle());
                SeleteTypeInfo.getInstance().setValue(postingType.getValue());

                // The whole list is redrawn, because the previously selected row can be anywhere.
                PostingTypeAdapter.this.notifyDataSetChanged();
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PostingTypeAdapter.ViewHolder holder, int position) {
        PostingTypeBean postingType = postingTypeList.get(position);
        // The value is the visible label; the key is what goes into SeleteTypeInfo as the type.
        holder.tv_type_name.setText(postingType.getValue());
        if (postingType.isSelete()){
            holder.iv_type_seleted.setImageResource(R.drawable.post_type_in_true);
        }else {
            holder.iv_type_seleted.setImageResource(R.drawable.post_type_in_false);
        }
    }

    @Override
    public int getItemCount() {
        return postingTypeList.size();
    }
}
