/*
 * Shows a full-width popup centred at the bottom of root that lists every user in ChannelManager's
 * user map. The map's values are copied into a new list when the popup opens, so later changes to
 * the map do not reach the open list. A null or empty map gives an empty list, and touching
 * outside dismisses the popup.
 */
package org.cyridor.hello.chat.popupwindw;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.OnlineUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.chat.utils.PopWindowUtils;
import org.cyridor.hello.view.customview.CustomLinearManager;

public class PopUserListView {

    public PopUserListView() {
    }

    public void showPopupWindow(Activity activity, RelativeLayout root) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_user_list_layout, null);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.pop_user_list_recycle_view);

        CustomLinearManager linearLayoutManager = new CustomLinearManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        //设置成员
        List<OnlineUser> list;
        Map<String, OnlineUser> userList = ChannelManager.getInstance().getUserList();
        if (null != userList && !userList.isEmpty()) {
            // Copying the values gives the adapter a stable list whose order is the map's
            // iteration order at this moment.
            list = new ArrayList<>(userList.values());
        } else {
            // An empty list instead of null lets the adapter's size() and get() work without null
            // checks.
            list = new ArrayList<>(1);
        }
        recyclerView.setAdapter(new PopUserListAdapter(activity, list));

        // Height comes from ParameterUtil.popUserListHeight. The popup is shown with zero offsets,
        // so it sits flush with the bottom edge of root.
        new PopWindowUtils.PopupWindowBuilder(activity).setView(contentView)
                .size(ParameterUtil.screenWidth(activity), ParameterUtil.popUserListHeight(activity))
                .enableOutsideTouchableDissmiss(true).create()
                .showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
