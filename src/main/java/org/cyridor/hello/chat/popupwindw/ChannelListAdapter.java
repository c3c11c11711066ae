/*
 * Binds a list of ChannelBean to item_channel_list rows, each showing the bean's image resource
 * and caption. The constructor keeps the caller's list itself, so changes to that list appear only
 * after the matching notify call.
 */
package org.cyridor.hello.chat.popupwindw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.cyridor.hello.R;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ViewHolder> {
    /**
     * Not copied; the row count follows this list's current size.
     */
    private List<ChannelBean> chatInfoList;
    private Context context;

    public ChannelListAdapter(List<ChannelBean> list, Context context) {
        this.chatInfoList = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is always below getItemCount(), so get() stays in range as long as the list is
        // not changed without notifying the adapter.
        ChannelBean chatInfo = chatInfoList.get(position);
        //设置图片
        holder.iv_channel_image.setImageResource(chatInfo.getImage());
        //设置文字
        holder.tv_channel_text.setText(chatInfo.getText());
    }

    @Override
    public int getItemCount() {
        return chatInfoList.size();
    }

    /**
     * Looks up the image and text views once per inflated row so that binding only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_channel_image;
        TextView tv_channel_text;

        private ViewHolder(View itemView) {
            super(itemView);
            iv_channel_image = (ImageView) itemView.findViewById(R.id.channel_image);
            tv_channel_text = (TextView) itemView.findViewById(R.id.channel_text);
        }
    }
}
