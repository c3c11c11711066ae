/*
 * Renders each OnlineUser as a row with a circular avatar, the nickname and one line combining
 * gender and hometown. The avatar is loaded from the user's headPic through ImageLoaderUtils with
 * the constructor's context.
 */
package org.cyridor.hello.chat.popupwindw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.yun.channel.OnlineUser;

import java.util.List;

import org.cyridor.hello.R;
import org.cyridor.hello.view.customview.CircleImageView;

public class PopUserListAdapter extends RecyclerView.Adapter<PopUserListAdapter.PicViewHolder> {

    private final List<OnlineUser> mUserList;
    private final Context context;

    public PopUserListAdapter(Context context, List<OnlineUser> mUserList) {
        this.context = context;
        this.mUserList = mUserList;
    }

    @Override
    public PopUserListAdapter.PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PopUserListAdapter.PicViewHolder holder, int position) {
        OnlineUser user = mUserList.get(position);

        String nickname = user.nickName;
        StringBuilder sb = new StringBuilder();
        // sex "3" adds nothing, "0" adds 女, and any other value, including null, adds 男. For sex
        // "1" with a city, the line becomes 男 plus four spaces, then 故乡: and the city. For sex "3"
        // it starts with the two separator spaces.
        if ("3".equals(user.sex)) {
            sb.append("");
        } else if ("0".equals(user.sex)) {
            sb.append("女  ");
        } else {
            sb.append("男  ");
        }
        // An empty cityStr leaves only the gender part, or an empty line when sex is "3".
        if (!StringUtils.isEmpty(user.cityStr)) {
            sb.append("  ").append("故乡:  ").append(user.cityStr);
        }
        String ageHome = sb.toString();

        String headPic = user.headPic;

        holder.tvNickname.setText(nickname);
        holder.tvAgeHome.setText(ageHome);
        ImageLoaderUtils.loadImageView(context, headPic, holder.img);
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        View mView;
        CircleImageView img;
        TextView tvNickname;
        TextView tvAgeHome;

        PicViewHolder(View view) {
            super(view);
            this.mView = view;
            img = view.findViewById(R.id.pop_list_item_pic);
            tvNickname = view.findViewById(R.id.pop_list_item_nickname);
            tvAgeHome = view.findViewById(R.id.pop_list_item_age_home);
        }
    }
}
