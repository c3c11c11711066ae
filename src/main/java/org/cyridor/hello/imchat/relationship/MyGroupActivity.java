/*
 * Shows the user's groups from the local database in pages of LIMIT rows, followed by one footer
 * row. onResume starts the first page on the networkIO executor, and the scroll listener starts
 * each later page once the footer is the last visible row. The background runnable queries the
 * database, then posts the results to mHandler so offset and mGroupList change on the main thread.
 * The flags refreshing and hasMore are shared by the loader, the scroll listener and the footer,
 * and they decide whether a load may start and what the footer shows. Tapping a group opens its
 * chat and closes this screen.
 */
package org.cyridor.hello.imchat.relationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import org.cyridor.hello.imchat.chatdetail.activity.ImChatActivity;
import org.cyridor.hello.imchat.chatdetail.util.ImageUtils;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.PartialField;
import org.cyridor.hello.view.customview.CustomItemDecoration;
import org.cyridor.hello.view.customview.CustomLinearManager;
import org.cyridor.hello.view.customview.ProgressImageView;

public class MyGroupActivity extends LightBarActivity {
    /**
     * Page size for each query; a page shorter than this also marks the end of the data.
     */
    private static final int LIMIT = 100;
    private static final int TYPE_GROUP_ITEM = 1;
    private static final int TYPE_LOADING = 0;

    /**
     * Created during construction on the main thread, so posts run there. onPause nulls it and
     * onResume recreates it; the loader copies it into a local before posting, so a null seen
     * mid-run skips the post instead of throwing.
     */
    private Handler mHandler = new Handler();
    private final List<PartialField.Groups> mGroupList = new ArrayList<>();

    private CustomLinearManager manager;
    /**
     * Rows already read, used as the query offset; it is only advanced on the main thread inside a
     * posted update.
     */
    private int offset;

    // 群聊总数
    private int groupCount;

    // 是否正在刷新
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Starts true and is only ever set false, once an empty or short page arrives; it blocks
     * further loads and switches the footer to its end state.
     */
    private final AtomicBoolean hasMore = new AtomicBoolean(true);

    private RecyclerView recyclerView;
    private VAdapter vAdapter;

    /**
     * Runs on the networkIO executor. It reads the database off the main thread, but advances
     * offset and changes mGroupList only inside posts to mHandler, so the adapter data is touched
     * only on the main thread, and a page whose post is dropped while paused is read again.
     */
    private final Runnable prepareDataRunnable = new Runnable() {
        @Override
        public void run() {
            //从数据库中查询 myGroups
            final List<PartialField.Groups> entities = ImManager.getInstance().getDb().contactDao().loadMyGroupFields(LIMIT, offset);
            // An empty page means no groups at all, or the table ended exactly on a page boundary
            // (for example 100 rows: the second query returns nothing), so the total is read here
            // for the footer.
            if (entities == null || entities.isEmpty()) {
                hasMore.set(false);
                groupCount = ImManager.getInstance().getDb().contactDao().myGroupCount();
                Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the footer is rebound, so it switches from the spinner to the
                            // count or no-group text.
                            vAdapter.notifyItemChanged(mGroupList.size());
                        }
                    });
                }

            } else {
                // offset counts rows already fetched. With LIMIT 100, pages of 100 move it 0 ->
                // 100 -> 200; a third page of 40 rows makes it 240 and ends paging.
                // A page shorter than LIMIT means the table is exhausted. The total count is
                // queried only then, so the footer can show it.
                if (entities.size() < LIMIT) {
                    groupCount = ImManager.getInstance().getDb().contactDao().myGroupCount();
                }
                Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            offset += entities.size();
                            // Mirrors the short-page check above on the main thread, so the footer
                            // rebound below already sees hasMore as false.
                            if (entities.size() < LIMIT) hasMore.set(false);
                            int currentPos = mGroupList.size();
                            mGroupList.addAll(entities);
                            vAdapter.notifyItemRangeInserted(currentPos, entities.size());
                            // The footer has moved to the new end of the list; rebinding it makes
                            // it show the current hasMore and refreshing state.
                            vAdapter.notifyItemChanged(mGroupList.size());
                            // currentPos is 0 only for the first page; the list is then scrolled
                            // to its top.
                            if (currentPos <= 0) {
                                //滚动到最顶部
                                recyclerView.scrollToPosition(0);
                            }
                        }
                    });
                }
            }
            // Clears the guard so that the next scroll to the footer can start another page.
            refreshing.set(false);
        }
    };

    public static void start(Context context) {
        // A null context is ignored and no screen is opened.
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, MyGroupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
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
        // onPause nulled the handler; a new one lets the loader post its results again.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        //准备数据
        if (mGroupList.isEmpty() && hasMore.get() && refreshing.compareAndSet(false, true)) {
            AppExecutors.getInstance().networkIO().execute(prepareDataRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null) {
            // Pending list updates are dropped while paused, and the null handler makes a running
            // loader skip its post.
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
        findViewById(R.id.activity_my_group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initList() {
        recyclerView = findViewById(R.id.activity_my_group_recycler_view);
        manager = new CustomLinearManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        CustomItemDecoration itemDecoration = new CustomItemDecoration(this, 1);
        itemDecoration.setLeftOffset((int) this.getResources().getDimension(R.dimen.activity_verify_msg_rv_decorator_line_left_padding));
        recyclerView.addItemDecoration(itemDecoration);
        vAdapter = new VAdapter();
        recyclerView.setAdapter(vAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Loads the next page only when scrolling has stopped, the footer (position
                // mGroupList.size(), e.g. 100 after one full page) is the last visible row, and
                // more rows may exist.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastVisibleItemPosition() == mGroupList.size()
                        && hasMore.get()) {
                    //满足加载条件-不在加载，且还有更多
                    if (refreshing.compareAndSet(false, true)) {
                        // refreshing is now true, so rebinding the footer makes it show the
                        // spinner before the query starts.
                        vAdapter.notifyItemChanged(mGroupList.size());
                        AppExecutors.getInstance().networkIO().execute(prepareDataRunnable);
                    }
                }
            }
        });
    }

    private class VAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Position mGroupList.size() gives TYPE_LOADING (see getItemViewType); every other
            // position gives a group row.
            if (viewType == TYPE_LOADING) {
                return new LoadingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_load_item, parent, false));
            } else {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_group_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == TYPE_LOADING) {
                ((LoadingHolder) holder).setFooter();
            } else if (holder.getItemViewType() == TYPE_GROUP_ITEM) {
                // Group rows only occur below mGroupList.size(), so this index is always in range.
                PartialField.Groups item = mGroupList.get(position);
                Holder mHolder = (Holder) holder;
                mHolder.groupName.setText(item.uname);
                // The icon is looked up by the group's contactID and uses its local thumbnail and
                // remote headIcon paths.
                ImageUtils.getInstance().load(new ImageUtils.Builder().local(item.thumbnail).remote(item.headIcon).onlyLocal(true)
                        .dbPrimaryKey(item.contactID).dbType(1), MyGroupActivity.this, mHolder.groupIcon);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The footer sits exactly at mGroupList.size(); every other position indexes into
            // mGroupList.
            if (position == mGroupList.size()) {
                return TYPE_LOADING;
            } else {
                return TYPE_GROUP_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the footer, so an empty list still shows one row at position 0.
            return mGroupList.size() + 1;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // A footer leaving the screen stops its animation and hides itself;
            // onViewAttachedToWindow rebuilds its state from the flags.
            if (holder.getItemViewType() == TYPE_LOADING) {
                LoadingHolder mHolder = (LoadingHolder) holder;
                mHolder.loadProgress.stopLoad();
                mHolder.noMoreTv.setVisibility(View.GONE);
                mHolder.mView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder.getItemViewType() == TYPE_LOADING) {
                LoadingHolder mHolder = (LoadingHolder) holder;
                mHolder.setFooter();
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View mView;
        private final ImageView groupIcon;
        private final TextView groupName;

        public Holder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            groupIcon = itemView.findViewById(R.id.my_group_item_icon);
            groupName = itemView.findViewById(R.id.my_group_item_nickname);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            // getLayoutPosition can return -1 or the footer position; both fall outside mGroupList
            // and are ignored.
            if (position < 0 || position >= mGroupList.size()) {
                return;
            }

            PartialField.Groups item = mGroupList.get(position);
            if (item != null) {
                // Opens the chat for this group's contactID with its name, then closes the list.
                ImChatActivity.start(MyGroupActivity.this, item.contactID, item.uname, true, item.isShowName);
                finish();
            }
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {
        View mView;
        ProgressImageView loadProgress;
        TextView tvContent;
        TextView noMoreTv;

        LoadingHolder(View itemView) {
            super(itemView);
            mView = itemView;
            loadProgress = itemView.findViewById(R.id.common_load_item_iv);
            tvContent = itemView.findViewById(R.id.common_load_item_tv);
            noMoreTv = itemView.findViewById(R.id.common_load_item_no_more);
        }

        /**
         * Puts the footer into one of three states: ended (visible, with the count or a no-group
         * tip), loading (visible spinner) or idle (invisible).
         */
        private void setFooter() {
            // compareAndSet(false, false) succeeds only while hasMore is false and leaves it
            // unchanged, so this branch is the ended state.
            if (hasMore.compareAndSet(false, false)) {
                mView.setVisibility(View.VISIBLE);
                loadProgress.stopLoad();
                tvContent.setVisibility(View.GONE);
                noMoreTv.setVisibility(View.VISIBLE);
                // A count of 0 shows the no-group tip; for 240 groups the group_count string is
                // formatted with 240.
                if (groupCount <= 0) {
                    noMoreTv.setText(getResources().getString(R.string.no_group_tip));
                } else {
                    noMoreTv.setText(getResources().getString(R.string.group_count, groupCount));
                }
            } else {
                noMoreTv.setVisibility(View.GONE);
                // More rows may still exist; the spinner shows only while a load is running,
                // otherwise the footer stays hidden until the next scroll starts one.
                if (refreshing.get()) {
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
}
