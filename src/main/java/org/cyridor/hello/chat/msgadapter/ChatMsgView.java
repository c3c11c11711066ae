/*
 * Keeps one list of channel message items and shows it in a RecyclerView whose adapter is built on
 * that same list. The RecyclerView is set up in one of two ways. addRecycle inflates a layout with
 * a horizontal list and a share icon, then adds it to the parent below the action bar.
 * addLandRecycle finds a vertical list already present in the parent. add and replace always
 * change the list, but they notify the adapter only while one exists. moveUpRecycle and
 * moveDownRecycle slide the inflated layout with one reused animator, and isMoveUp makes them
 * alternate.
 */
package org.cyridor.hello.chat.msgadapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyridor.library.yun.channel.bean.ChannelMsgItem;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.history.HistoryActivity;
import org.cyridor.hello.view.customview.CustomLinearManager;
import org.cyridor.hello.view.customview.MaxHeightRecyclerView;

public class ChatMsgView {

    private List<ChannelMsgItem> mMsgList = new ArrayList<>();
    private ChatMessageAdapter chatMsgAdapter;
    private MaxHeightRecyclerView rvChatMsg = null;
    private RelativeLayout rvChatMsgLayout = null;
    private View ivShare;
    private boolean recAdded = false;
    /**
     * Created with no target; moveUpRecycle and moveDownRecycle set the target, property and
     * values each time before starting it.
     */
    private ObjectAnimator recycleAnimator = ObjectAnimator.ofFloat(null, "translationX", 0f);
    private boolean isMoveUp = false;

    public void addRecycle(final Activity activity, RelativeLayout father) {
        // Either flag blocks a second setup, so calling this twice adds the layout only once.
        if (recAdded || rvChatMsg != null) return;
        rvChatMsgLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.activity_chat_recycle_view, null, false);
        rvChatMsg = (MaxHeightRecyclerView) rvChatMsgLayout.findViewById(R.id.chat_activity_msg_recycle_view);
        ivShare = rvChatMsgLayout.findViewById(R.id.iv_share);
        CustomLinearManager linearLayoutManager = new CustomLinearManager(activity);
        linearLayoutManager.setOrientation(CustomLinearManager.HORIZONTAL);
        rvChatMsg.setLayoutManager(linearLayoutManager);
        chatMsgAdapter = new ChatMessageAdapter(activity, mMsgList);
        rvChatMsg.setAdapter(chatMsgAdapter);
        // The height comes from a cached dimension, and the top margin of action bar height places
        // the list just under the bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ParameterUtil.chatRecycleViewHeight(activity));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.topMargin = ParameterUtil.actionBarHeight(activity);
        // Clears any LayoutTransition on the parent, so this add and the later removal happen
        // without an animated transition.
        father.setLayoutTransition(null);

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share icon opens the history screen from the same activity.
                activity.startActivity(new Intent(activity, HistoryActivity.class));
            }
        });

        father.addView(rvChatMsgLayout, layoutParams);
        recAdded = true;
    }

    public void addLandRecycle(Activity activity, RelativeLayout father) {

        // addLandRecycle never sets rvChatMsgLayout, so removeRecycle and the move methods return
        // at once after this setup.
        if (recAdded || rvChatMsg != null) return;

        rvChatMsg = (MaxHeightRecyclerView) father.findViewById(R.id.chat_activity_msg_recycle_view);
        CustomLinearManager linearLayoutManager = new CustomLinearManager(activity);
        linearLayoutManager.setOrientation(CustomLinearManager.VERTICAL);
        rvChatMsg.setLayoutManager(linearLayoutManager);
        chatMsgAdapter = new ChatMessageAdapter(activity, mMsgList);
        // Item animations are off for the vertical list.
        rvChatMsg.setItemAnimator(null);
        rvChatMsg.setAdapter(chatMsgAdapter);

        recAdded = true;
    }

    public void removeRecycle(Activity activity, RelativeLayout father) {
        if (!recAdded || rvChatMsgLayout == null) return;
        father.setLayoutTransition(null);
        father.removeView(rvChatMsgLayout);
        // After removal, getView returns null and add or replace only update the list until the
        // next setup.
        rvChatMsg = null;
        rvChatMsgLayout = null;
        chatMsgAdapter = null;
        recAdded = false;
    }

    public void moveUpRecycle(Activity activity) {
        if (!recAdded || rvChatMsgLayout == null) return;
        if (isMoveUp) {
            return;
        }
        recycleAnimator.setTarget(rvChatMsgLayout);
        recycleAnimator.setPropertyName("translationY");
        // Slides up by the drive-to-normal height difference plus one pixel; for example, with a
        // drive height of 200 and a normal height of 120, translationY goes from 0 to -81 over one
        // second.
        recycleAnimator.setFloatValues(0, -ParameterUtil.normalAndDirverDiff(activity)-1);
        recycleAnimator.setDuration(1000);
        recycleAnimator.start();
        isMoveUp = true;
    }


    public void moveDownRecycle(Activity activity) {
        if (!recAdded || rvChatMsgLayout == null) return;
        if (!isMoveUp) {
            return;
        }
        recycleAnimator.setTarget(rvChatMsgLayout);
        recycleAnimator.setPropertyName("translationY");
        // Runs the same distance in reverse, ending at translationY 0.
        recycleAnimator.setFloatValues(-ParameterUtil.normalAndDirverDiff(activity)-1, 0);
        recycleAnimator.setDuration(1000);
        recycleAnimator.start();
        isMoveUp = false;
    }

    /**
     * Add msg item.
     *
     * @param channelMsgItem the  msg item.
     */
    public void add(ChannelMsgItem channelMsgItem) {
        // The adapter was given this same list, so it sees the new item before notifyItemInserted
        // reports its last position.
        mMsgList.add(channelMsgItem);
        if (chatMsgAdapter != null) {
            chatMsgAdapter.notifyItemInserted(chatMsgAdapter.getItemCount() - 1);
            // The list scrolls to the newest item only when there are three or more items.
            if (chatMsgAdapter.getItemCount() > 2) {
                rvChatMsg.scrollToPosition(chatMsgAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Replace msg items.
     *
     * @param channelMsgItems the msg items.
     */
    public void replace(List<ChannelMsgItem> channelMsgItems) {
        // A null or empty argument leaves the list empty.
        mMsgList.clear();
        if (channelMsgItems != null && !channelMsgItems.isEmpty()) {
            mMsgList.addAll(channelMsgItems);
        }
        if (chatMsgAdapter != null) {
            // the items shown before are gone too, so the whole list is new
            chatMsgAdapter.notifyDataSetChanged();
            if (chatMsgAdapter.getItemCount() > 2) {
                rvChatMsg.scrollToPosition(chatMsgAdapter.getItemCount() - 1);
            }
        }
    }

    public MaxHeightRecyclerView getView() {
        return rvChatMsg;
    }
}
