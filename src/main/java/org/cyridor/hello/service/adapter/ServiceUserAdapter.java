/*
 * Lists chat members, each with an avatar, a name and a role label. Binding loads the avatar with
 * a fixed 80×80 resize suffix, sets the name, and gets the label from describeUserType. That
 * method first compares the row's account ID with the logged-in account from MtNetUtil, then maps
 * the type code.
 */
package org.cyridor.hello.service.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.profile.MtNetUtil;

import java.util.List;

import org.cyridor.hello.service.model.ServiceUserInfo;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.view.customview.CircleImageView;

public class ServiceUserAdapter extends RecyclerView.Adapter<ServiceUserAdapter.ServiceUserViewHolder> {

    /**
     * Must be non-null: the constructor calls toString on it, and getItemCount and binding read it
     * directly.
     */
    public List<ServiceUserInfo> users;
    public Context context;


    public ServiceUserAdapter(List<ServiceUserInfo> userInfos, Context context){
        this.users = userInfos;
        String log = "ServiceChatActivity1: " + userInfos.toString();
        this.context = context;
    }

    public static class ServiceUserViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView nickname;
        public TextView userType;

        public ServiceUserViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.head_image);
            nickname = (TextView) itemView.findViewById(R.id.nickname_text);
            userType = (TextView) itemView.findViewById(R.id.userType_text);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceUserViewHolder holder, int position) {
        ServiceUserInfo userInfo = users.get(position);
        String log = "onBindViewHolder: " + userInfo.getUserHead() + "?x-oss-process=image/resize,m_fixed,h_80,w_80";
        // String concatenation turns a null head into the text "null" followed by the suffix, so a
        // missing head produces a request for that literal string instead of an exception.
        ImageLoaderUtils.loadImageView(MtApplication.getInstance(), userInfo.getUserHead() + "?x-oss-process=image/resize,m_fixed,h_80,w_80", holder.avatar);
        String log1 = "onBindViewHolder: " + userInfo.getUserName();
        holder.nickname.setText(userInfo.getUserName());
        String log2 = "onBindViewHolder: " + describeUserType(userInfo.getAccountId(), userInfo.getUserType());
        holder.userType.setText(describeUserType(userInfo.getAccountId(), userInfo.getUserType()));

    }

    @Override
    public int getItemCount() {
        String log = "getItemCount: " + users.size();
        return users.size();
    }

    @Override
    public ServiceUserAdapter.ServiceUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the same row layout as ServiceListAdapter, but this holder also looks up
        // userType_text, so that view must exist in the layout for binding to work.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_info, parent, false);
        return new ServiceUserViewHolder(view);
    }

    /**
     * The current-user check runs first, so your own row gets the self label whatever its type.
     * accountId must be non-null. userType must be non-null too, because a switch on a null String
     * throws.
     */
    private String describeUserType(String accountId, String userType){
        if(accountId.equals(MtNetUtil.getInstance().getAccountID())){
            return "我";
        }
        // Codes "2" through "5" each map to a fixed label. Any other code, such as "1" or an empty
        // string, falls to the default label. For example, another user's row with code "3"
        // returns the second label.
        switch (userType){
            case "2": {
                return "客服";
            }
            case "3": {
                return "合伙人";
            }
            case "4": {
                return "协助人员";
            }
            case "5": {
                return "附近卡友";
            }
            default:{
                return "未知人员";
            }
        }
    }
}
