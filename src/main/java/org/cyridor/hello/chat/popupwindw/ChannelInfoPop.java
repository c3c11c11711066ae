/*
 * Shows a full-width drop-down popup just below the status bar and action bar. It has four member
 * slots filled from ChannelManager's user list and a "more" button. Tapping a filled slot passes
 * the account id stored in its tag to the listener, "more" calls onAll, and tapping the dim area
 * dismisses the popup. The popup is shown before the slots are filled, so a null or empty user
 * list leaves the slots as inflated.
 */
package org.cyridor.hello.chat.popupwindw;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.OnlineUser;

import java.util.Map;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.chat.utils.PopWindowUtils;
import org.cyridor.hello.view.customview.CircleTextView;
import org.cyridor.hello.view.customview.ImageTextLayout;

public class ChannelInfoPop implements View.OnClickListener {

    /**
     * May be null; every callback checks it before use.
     */
    private OnClickListener listener;

    public ChannelInfoPop(OnClickListener listener) {
        this.listener = listener;
    }

    public void showPopupWindow(Activity activity, RelativeLayout root) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popwindow_channelinfo, null);

        ImageTextLayout user1 = (ImageTextLayout) contentView.findViewById(R.id.pull_down_user_list_first);
        ImageTextLayout user2 = (ImageTextLayout) contentView.findViewById(R.id.pull_down_user_list_second);
        ImageTextLayout user3 = (ImageTextLayout) contentView.findViewById(R.id.pull_down_user_list_third);
        ImageTextLayout user4 = (ImageTextLayout) contentView.findViewById(R.id.pull_down_user_list_fourth);

        CircleTextView more = (CircleTextView) contentView.findViewById(R.id.pull_down_user_list_more);

        LinearLayout dismissParentView = (LinearLayout) contentView.findViewById(R.id.pull_down_dismiss);

        // All four slots share this object as their click listener, and the onClick below tells
        // them apart by tag.
        user1.setOnClickListener(this);
        user2.setOnClickListener(this);
        user3.setOnClickListener(this);
        user4.setOnClickListener(this);

        // Status bar height is read from the system dimen resource. getIdentifier returns 0 when
        // the resource does not exist, which leaves the height at 0.
        int height = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = activity.getResources().getDimensionPixelSize(resourceId);
        }

        // The y offset stacks the action bar and status bar heights. For example, 150 px and 63 px
        // place the popup's top edge 213 px below the top of root.
        PopWindowUtils mPopWindow = new PopWindowUtils.PopupWindowBuilder(activity).setView(contentView)
                .size(ParameterUtil.screenWidth(activity),
                        activity.getResources().getDimensionPixelSize(R.dimen.pulled_down_pop_height))
                .enableOutsideTouchableDissmiss(true).create().showAtLocation(root, Gravity.TOP, 0,
                        ParameterUtil.actionBarHeight(activity) + height);

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAll();
                }
            }
        });
        //点击半透明区域退出
        dismissParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPopWindow) {
                    mPopWindow.dissmiss();
                }
            }
        });

        //设置成员
        Map<String, OnlineUser> userList = ChannelManager.getInstance().getUserList();
        // With no users the method returns early; the popup stays open with its slots unfilled and
        // their tags null.
        if (null == userList || userList.isEmpty()) {
            return;
        }

        // size is capped at 4 to match the four slots. With 6 users, the first 4 in the map's
        // iteration order are shown, and the order depends on the Map implementation.
        int count = 0, size;
        if (userList.size() > 4) {
            size = 4;
        } else {
            size = userList.size();
        }

        for (OnlineUser user : userList.values()) {
            if (count >= size) {
                break;
            }
            ImageTextLayout userLayout = null;

            switch (count) {
                case 0:
                    userLayout = user1;
                    break;
                case 1:
                    userLayout = user2;
                    break;
                case 2:
                    userLayout = user3;
                    break;
                case 3:
                    userLayout = user4;
                    break;
            }

            if (null != userLayout) {
                // The account id goes into the view tag, which onClick later reads back as a
                // String.
                userLayout.setTag(user.accountID);
                userLayout.setText(user.nickName);
                userLayout.setImageRes(user.headPic);
            }

            count++;
        }
    }

    public static interface OnClickListener {
        void onAll();

        void onClick(String accountId);
    }

    /**
     * A slot that was never filled has a null tag, so a tap on it passes null to listener.onClick.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick((String) v.getTag());
        }
    }
}
