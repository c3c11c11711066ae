/*
 * Shows the contact list as one RecyclerView: two fixed header rows (friend requests with an
 * unread badge, then groups), then friends read from the local database in pages of LIMIT, then a
 * footer showing either a spinner or the total friend count. Paging state lives in offset, hasMore
 * and mLoading. A load starts from onResume when the list is empty, or from the scroll listener
 * when the footer comes into view, and mLoading lets only one load run at a time.
 * updateDataRunnable reads on a network worker and posts list changes through mHandler, which
 * onPause clears so no result is applied while paused.
 */
package org.cyridor.hello.imchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.chatdetail.util.ImageUtils;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.PartialField;
import org.cyridor.hello.imchat.relationship.FriendDetailActivity;
import org.cyridor.hello.imchat.relationship.MyGroupActivity;
import org.cyridor.hello.imchat.relationship.VerifyMsgActivity;
import org.cyridor.hello.view.customview.CustomLinearManager;
import org.cyridor.hello.view.customview.ProgressImageView;

public class ContactActivity extends LightBarActivity {

    /**
     * Main-thread handler for worker results. It is set to null in onPause and recreated in
     * onResume, so workers copy it to a local and skip posting when it is null.
     */
    private Handler mHandler = new Handler();

    /**
     * Does nothing for a null context.
     */
    public static void start(Context ctx) {
        if (ctx == null) {
            return;
        }
        ctx.startActivity(new Intent(ctx, ContactActivity.class));
    }

    /**
     * Page size, also used to find the last page: a page shorter than this ends paging.
     */
    private static final int LIMIT = 100;
    private final List<PartialField.User> mContactList = new ArrayList<>();
    /**
     * Number of friends already appended to mContactList, used as the database offset for the next
     * page. It is advanced only on the main thread, inside the posted result.
     */
    private long offset = 0;
    /**
     * Becomes false after a short or empty page and is never set back to true here, so paging
     * stops for the life of this activity.
     */
    private final AtomicBoolean hasMore = new AtomicBoolean(true);
    /**
     * Moved from false to true with compareAndSet before each load, so a second trigger is
     * ignored. updateDataRunnable clears it.
     */
    private final AtomicBoolean mLoading = new AtomicBoolean(false);
    /**
     * Total friend count for the footer; filled only when the last page is reached.
     */
    private int contactCount;
    /**
     * Unread friend-request count, written on a worker and read on the main thread when header row
     * 0 binds.
     */
    private int verifyMsgCount;
    private VAdapter vAdapter;
    private CustomLinearManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initStatusBar();
        initList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mHandler == null){
            mHandler = new Handler();
        }
        // On a first visit, or after a paused load dropped its page, this loads a page, which also
        // refreshes the badge. Otherwise only the badge count is reread and header row 0 is
        // rebound.
        if (mContactList.isEmpty() && hasMore.get() && mLoading.compareAndSet(false, true)) {
            AppExecutors.getInstance().networkIO().execute(updateDataRunnable);
        }else{
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    verifyMsgCount = ImManager.getInstance().getDb().verifyFriendDao().readOrUnread(0);
                    // Copying the field covers onPause nulling it between the check and the post.
                    Handler handler = mHandler;
                    if(handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                vAdapter.notifyItemChanged(0);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing pending callbacks drops any page posted but not yet applied. offset does not
        // move, so the next load reads the same page again.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initStatusBar() {
        findViewById(R.id.activity_contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initList() {
        RecyclerView list = (RecyclerView) findViewById(R.id.activity_contact_list);
        manager = new CustomLinearManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(manager);
        vAdapter = new VAdapter();
        list.setAdapter(vAdapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starts the next page when scrolling stops with the footer as the last visible
                // row. For example, with 100 friends the footer is position 102. The footer is
                // notified while mLoading is already true, so setFooter shows the spinner while
                // the worker reads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastVisibleItemPosition() == (mContactList.size() + 2)
                        && hasMore.get()
                        && mLoading.compareAndSet(false, true)) {
                    vAdapter.notifyItemChanged(mContactList.size() + 2);
                    AppExecutors.getInstance().networkIO().execute(updateDataRunnable);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Adapter over two headers, mContactList and a footer. It is also the click listener for
     * friend rows.
     */
    private class VAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private static final int TYPE_NEW_FRIEND = 0;
        private static final int TYPE_GROUP = 1;
        private static final int TYPE_MSG = 2;
        private static final int TYPE_LOADING = 3;

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder.getItemViewType() == TYPE_LOADING) {
                LoadingHolder lh = (LoadingHolder) holder;
                lh.loadProgress.stopLoad();
                lh.noMoreTv.setVisibility(View.GONE);
                lh.mView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder.getItemViewType() == TYPE_LOADING) {
                LoadingHolder lh = (LoadingHolder) holder;
                lh.setFooter();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both header rows share one layout; any row that is not a header or the footer is a
            // friend row.
            if (viewType == TYPE_NEW_FRIEND || viewType == TYPE_GROUP) {
                return new VerifyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_contacts_item_verify, parent, false));
            } else if (viewType == TYPE_LOADING) {
                return new LoadingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_load_item, parent, false));
            } else {
                return new MsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_contacts_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == TYPE_NEW_FRIEND) {
                VerifyHolder vh = (VerifyHolder) holder;
                vh.ivIcon.setImageResource(R.drawable.vector_verify_friend);
                vh.tvContent.setText("新的朋友");
                // The badge is capped above 99: a count of 7 shows "7", and 150 shows "99+". Zero
                // or less clears the text and hides the badge.
                if (verifyMsgCount > 0) {
                    vh.tvBadge.setVisibility(View.VISIBLE);
                    vh.tvBadge.setText(verifyMsgCount > 99 ? "99+" : String.valueOf(verifyMsgCount));
                } else {
                    vh.tvBadge.setText("");
                    vh.tvBadge.setVisibility(View.GONE);
                }
                vh.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VerifyMsgActivity.start(ContactActivity.this);
                    }
                });
            } else if (holder.getItemViewType() == TYPE_GROUP) {
                VerifyHolder vh = (VerifyHolder) holder;
                vh.ivIcon.setImageResource(R.drawable.vector_saved_group);
                vh.tvContent.setText("群组");
                vh.tvBadge.setVisibility(View.GONE);
                vh.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyGroupActivity.start(ContactActivity.this);
                    }
                });
            } else if (holder.getItemViewType() == TYPE_LOADING) {
                LoadingHolder lh = (LoadingHolder) holder;
                lh.setFooter();
            } else if (holder.getItemViewType() == TYPE_MSG) {
                MsgHolder vh = (MsgHolder) holder;
                // Friend rows start at position 2, so position 2 maps to mContactList index 0.
                PartialField.User item = mContactList.get(position - 2);
                // The contact ID stored as the tag is read back in onClick to open the friend
                // detail.
                vh.mView.setTag(item.contactID);
                vh.mView.setOnClickListener(this);
                vh.tvNickname.setText(item.uname);
                // Hands ImageUtils both the local thumbnail and the remote icon, keyed by the
                // contact ID, for this avatar.
                ImageUtils.getInstance().load(new ImageUtils.Builder()
                                .local(item.thumbnail)
                                .remote(item.headIcon)
                                .dbPrimaryKey(item.contactID)
                                .dbType(ImageUtils.TYPE_SINGLE)
                        , ContactActivity.this, vh.ivIcon);
            }
        }

        @Override
        public int getItemCount() {
            // Two header rows plus one footer, so an empty list still has 3 rows.
            return mContactList.size() + 3;
        }

        // Two header rows, then the contacts, then the loading footer
        @Override
        public int getItemViewType(int position) {
            // With 3 friends, the rows are 0 for new friends, 1 for groups, 2 to 4 for friends and
            // 5 for the footer.
            if (position == 0) {
                return TYPE_NEW_FRIEND;
            } else if (position == 1) {
                return TYPE_GROUP;
            } else if (position == (mContactList.size() + 2)) {
                return TYPE_LOADING;
            } else {
                return TYPE_MSG;
            }
        }

        @Override
        public void onClick(View v) {
            // Only friend rows register this listener. The id check ignores any other view, and an
            // empty tag opens nothing.
            if (v.getId() == R.id.activity_contacts_item_layout) {
                String tag = (String) v.getTag();
                if (!TextUtils.isEmpty(tag)) {
                    FriendDetailActivity.start(ContactActivity.this, tag, 3, null);
                }
            }
        }

        /**
         * Footer row. How it looks depends on hasMore and mLoading, which are read each time it is
         * bound or reattached.
         */
        private class LoadingHolder extends RecyclerView.ViewHolder {
            View mView;
            ProgressImageView loadProgress;
            TextView tvContent;
            TextView noMoreTv;

            LoadingHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                loadProgress = itemView.findViewById(R.id.common_load_item_iv);
                tvContent = itemView.findViewById(R.id.common_load_item_tv);
                noMoreTv = itemView.findViewById(R.id.common_load_item_no_more);
            }

            private void setFooter() {
                // compareAndSet(false, false) succeeds only when hasMore is false and leaves it
                // unchanged, so this branch is the no-more-data state that shows the contact
                // total.
                if (hasMore.compareAndSet(false, false)) {
                    mView.setVisibility(View.VISIBLE);
                    loadProgress.stopLoad();
                    tvContent.setVisibility(View.GONE);
                    noMoreTv.setVisibility(View.VISIBLE);
                    noMoreTv.setText(getResources().getString(R.string.contact_count, contactCount));
                } else {
                    noMoreTv.setVisibility(View.GONE);
                    // While a load runs, the spinner and loading text show. Otherwise the footer
                    // is made INVISIBLE, which keeps its space in the layout.
                    if (mLoading.get()) {
                        mView.setVisibility(View.VISIBLE);
                        loadProgress.startLoad();
                        tvContent.setText(getResources().getString(R.string.common_data_is_loading));
                    } else {
                        loadProgress.stopLoad();
                        mView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Holder shared by both header rows; onBindViewHolder sets the icon, text and badge per
         * row.
         */
        class VerifyHolder extends RecyclerView.ViewHolder {
            View mView;
            TextView tvContent;
            ImageView ivIcon;
            TextView tvBadge;

            VerifyHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                tvContent = itemView.findViewById(R.id.activity_contacts_item_verify_content);
                ivIcon = itemView.findViewById(R.id.activity_contacts_item_verify_icon);
                tvBadge = itemView.findViewById(R.id.activity_contacts_item_verify_notify);
            }
        }

        /**
         * Holder for one friend row: avatar and nickname.
         */
        class MsgHolder extends RecyclerView.ViewHolder {
            View mView;
            ImageView ivIcon;
            TextView tvNickname;

            MsgHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                ivIcon = itemView.findViewById(R.id.activity_contacts_item_icon);
                tvNickname = itemView.findViewById(R.id.activity_contacts_item_nickname);
            }
        }
    }

    /**
     * Runs on a network worker. It reads the unread count and the next page, then posts the
     * paging state and list changes to the main thread. mLoading is cleared at the end whatever
     * the result.
     */
    private final Runnable updateDataRunnable = new Runnable() {
        @Override
        public void run() {
            // The badge count is refreshed with every page, and header row 0 is rebound on the
            // main thread in both branches.
            verifyMsgCount = ImManager.getInstance().getDb().verifyFriendDao().readOrUnread(0);
            final List<PartialField.User> list = ImManager.getInstance().getDb().contactDao().loadMyFriendFields(LIMIT, offset);
            if (list != null && !list.isEmpty()) {
                // A short page is the last one, so the total for the footer is read here on the
                // worker.
                if (list.size() < LIMIT) {
                    contactCount = ImManager.getInstance().getDb().contactDao().myFriendCount();
                }
                Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: with offset 100 and a page of 40, offset becomes 140 and
                            // hasMore false. The 40 rows are inserted at positions 102 to 141, and
                            // the footer moves to 142.
                            offset += list.size();
                            if (list.size() < LIMIT) hasMore.set(false);
                            // mContactList changes only here, on the main thread, so the adapter
                            // always sees a size that matches its notifications.
                            vAdapter.notifyItemChanged(0);
                            // start is the old footer position, taken before addAll, so the new
                            // rows go in where the footer was.
                            final int start = mContactList.size() + 2;
                            mContactList.addAll(list);
                            vAdapter.notifyItemRangeInserted(start, list.size());
                            vAdapter.notifyItemChanged(mContactList.size() + 2);
                        }
                    });
                }

            } else {
                // A null or empty page ends paging and reads the total for the footer. For
                // example, with exactly 100 friends the first page is full, so the next load comes
                // back empty and lands here.
                hasMore.set(false);
                contactCount = ImManager.getInstance().getDb().contactDao().myFriendCount();
                Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            vAdapter.notifyItemChanged(0);
                            vAdapter.notifyItemChanged(mContactList.size() + 2);
                        }
                    });
                }
            }
            // Cleared on the worker right after posting, so it can be false before the posted
            // main-thread updates run.
            mLoading.set(false);
        }
    };
}
