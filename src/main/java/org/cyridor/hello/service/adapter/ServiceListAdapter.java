/*
 * Shows message items as rows of an avatar and a nickname, read from each item's JSON content.
 * Because holders are recycled, each bind clears both views before filling them.
 */
package org.cyridor.hello.service.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.library.image.ImageLoaderUtils;

import java.util.List;

import org.cyridor.hello.service.model.ServiceListItem;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.view.customview.CircleImageView;
import org.json.JSONObject;

/**
 * Only items of type "userState" get an avatar and nickname. Items of other types are bound with
 * both cleared.
 */
public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceListViewHolder> {

    /**
     * Held by reference, and getItemCount and binding read it directly, so the caller must keep it
     * non-null and notify the adapter after changes.
     */
    public List<ServiceListItem> items;
    public Context context;

    public ServiceListAdapter(List<ServiceListItem> itemList, Context mContext){
        this.items = itemList;
        this.context = mContext;
    }
    @Override
    public void onBindViewHolder(ServiceListAdapter.ServiceListViewHolder holder, int position) {
        ServiceListItem item = items.get(position);
        // Clearing first matters because a recycled holder may still show the previous item's
        // data. Without it, a non-"userState" row or JSON lacking "uh" or "un" would keep a stale
        // avatar or name.
        holder.avatar.setImageDrawable(null);
        holder.nickname.setText("");
        // equals is called on the type outside the try block, so an item with a null message type
        // throws here rather than being caught.
        if(item.getMsgType().equals("userState")){
            try {
                // Content is a JSON object with "uh" (head URL) and "un" (nickname), each
                // optional. Malformed JSON is caught and printed, and the row is left cleared.
                JSONObject jsonObject = new JSONObject(item.getMsgObj());
                if(jsonObject.has("uh")){
                    // The resize query string is appended to the URL unchanged, asking for a fixed
                    // 80×80 image. The load uses the application instance, not the adapter's
                    // context field.
                    ImageLoaderUtils.loadImageView(MtApplication.getInstance(), jsonObject.getString("uh") + "?x-oss-process=image/resize,m_fixed,h_80,w_80", holder.avatar);
                }
                if(jsonObject.has("un")){
                    holder.nickname.setText(jsonObject.getString("un"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ServiceListAdapter.ServiceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout must contain both head_image and nickname_text, which the holder looks up
        // once and reuses across binds.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_info, parent, false);
        return new ServiceListViewHolder(view);
    }

    public static class ServiceListViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView nickname;

        public ServiceListViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.head_image);
            nickname = (TextView) itemView.findViewById(R.id.nickname_text);
        }
    }
}
