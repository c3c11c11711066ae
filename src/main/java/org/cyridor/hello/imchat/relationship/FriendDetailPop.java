/*
 * Builds and shows a bottom popup menu for the contact screen. `showPop` fills a list from two
 * parallel string-array resources, item texts and item tags, and skips the delete entry when
 * `showDelete` is false. The popup is as wide as the screen and anchored at the bottom centre of
 * `rootLayout`. Tapping an item hands its tag to the caller's listener, then dismisses the popup.
 * `mPopWindow` holds the open popup between `showPop` and that dismissal.
 */
package org.cyridor.hello.imchat.relationship;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.chat.utils.PopWindowUtils;
import org.cyridor.hello.view.customview.CustomLinearManager;

public class FriendDetailPop {

    /**
     * Tag values compared against the entries of the tag array resource, so each must match the
     * string stored there.
     */
    final static String TAG_REPORT = "101";
    final static String TAG_BLACK_LIST = "100";
    final static String TAG_DELETE = "102";

    private PopWindowUtils mPopWindow;

    public interface ClickItemListener {
        /**
         * 选中某项的回调
         * @param tag   当前项对应的tag值
         */
        void onClickItemListener(String tag);
    }

    public void showPop(Activity activity, ConstraintLayout rootLayout, ClickItemListener listener, boolean showDelete) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.activity_friend_detail_pop, null);
        RecyclerView contentRv = contentView.findViewById(R.id.activity_friend_detail_pop_rv);
        CustomLinearManager manager = new CustomLinearManager(activity);
        manager.setOrientation(RecyclerView.VERTICAL);
        contentRv.setLayoutManager(manager);
        contentRv.setAdapter(new Adapter(format(activity, showDelete), listener));
        mPopWindow = new PopWindowUtils.PopupWindowBuilder(activity)
                    .setView(contentView)
                    .size(ParameterUtil.screenWidth(activity), ParameterUtil.popUserListHeight(activity))
                    .enableOutsideTouchableDissmiss(true).create()
                    .showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Pairs `texts[i]` with `tags[i]`. If the two arrays differ in length, no items are built and
     * the popup opens empty. For example, three texts and three tags, one of them "102", with
     * `showDelete` false give two items. The tag match ignores case.
     */
    private List<Item> format(Context ctx, boolean showDelete) {
        List<Item> items = new ArrayList<>();
        String[] texts = ctx.getResources().getStringArray(R.array.friend_detail_pop_item_text);
        String[] tags = ctx.getResources().getStringArray(R.array.friend_detail_pop_item_tag);
        if (texts.length == tags.length) {
            int len = texts.length;
            for (int i = 0; i < len; i++) {
                //陌生人不展示删除
                if (!showDelete && TAG_DELETE.equalsIgnoreCase(tags[i])) {
                    continue;
                }
                Item item = new Item();
                item.text = texts[i];
                item.tag = tags[i];
                items.add(item);
            }
        }
        return items;
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private List<Item> list;
        private ClickItemListener listener;

        Adapter(List<Item> list, ClickItemListener listener) {
            this.list = list;
            this.listener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_friend_detail_pop_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Holder h = (Holder) holder;
            Item item = list.get(position);
            h.mTv.setText(item.text);
            h.mView.setTag(item.tag);
            h.mView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Only a click on a view with the item layout id reacts, and it passes the tag set during
         * binding. With a null listener, nothing is reported and the popup stays open.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.activity_friend_detail_pop_item_layout) {
                if (listener != null) {
                    listener.onClickItemListener((String) view.getTag());
                    // Dismisses after the listener returns and clears the field, so a second tap
                    // cannot dismiss the same popup twice.
                    if (mPopWindow != null) {
                        mPopWindow.dissmiss();
                        mPopWindow = null;
                    }
                }
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView mTv;

        public Holder(View itemView) {
            super(itemView);
            mView = itemView;
            mTv = itemView.findViewById(R.id.activity_friend_detail_pop_item_text);
        }
    }

    private class Item {
        public int resId;
        public String text;
        public String tag;
    }
}
