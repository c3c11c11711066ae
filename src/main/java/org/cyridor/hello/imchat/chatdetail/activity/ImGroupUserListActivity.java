/*
 * Shows the members of one chat group as a paged list read from the local database. start() puts
 * the group id and an optional name into the intent, and onCreate reads them back through
 * invalidation(), closing the screen if the id is missing. onResume starts the first page on the
 * network IO executor, and the scroll listener starts each later page once the footer row comes
 * into view. prepareDataRunnable reads up to LIMIT member IDs from offset, turns them into user
 * rows and posts the changes to the main thread. The refreshing flag keeps a second load from
 * starting while one is queued or running, and hasMore stops paging. Tapping a member row opens
 * that member's detail screen.
 */
package org.cyridor.hello.imchat.chatdetail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.chatdetail.adapter.LoadMoreAdapter;
import org.cyridor.hello.imchat.chatdetail.util.ImageUtils;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.database.entity.PartialField;
import org.cyridor.hello.imchat.relationship.FriendDetailActivity;
import org.cyridor.hello.view.customview.CustomItemDecoration;
import org.cyridor.hello.view.customview.CustomLinearManager;
import org.cyridor.hello.view.customview.RoundedImageView.JMRoundedImageView;

/**
 * 群成员列表
 */
public class ImGroupUserListActivity extends LightBarActivity {
    /**
     * Used as the query page size and also as the end test: a page with fewer IDs than this is
     * taken to be the last one.
     */
    private static final int LIMIT = 100;//每页数据量的大小
    private static final String IM_GROUP_USER_LIST_GROUP_ID = "ugId";
    private static final String IM_GROUP_USER_LIST_GROUP_NAME = "uName";
    /**
     * Created with the looper of the thread that builds the activity, which is the main thread, so
     * posted runnables can touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts member IDs read so far, not rows shown; it is read and advanced only inside
     * prepareDataRunnable.
     */
    private int offset = 0;//每页分页数据偏移量
    private EditText etSearch;
    private final Set<String> selectedSet = new HashSet<>();
    private final List<PartialField.User> mUserList = new ArrayList<>();
    private CustomLinearManager manager;
    private TextView groupTitle;//群标题
    /**
     * target is required; groupName is optional and may be filled later from the stored contact.
     */
    private String target, groupName;//target群标识id
    /**
     * Loaded lazily on the IO thread and reused on later pages for the manager id.
     */
    private ContactEntity contactEntity;//本地存储的当前页面聊天对象联系人实体
    private VAdapter vAdapter;
    private RecyclerView recyclerView;
    /**
     * Recorded only when scrolling settles.
     */
    private int firstPosition = -1, lastPosition = -1;
    /**
     * refreshing is set by compareAndSet before a load is queued and cleared at the end of the
     * runnable; hasMore starts true and, once cleared, is never set back.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false), hasMore = new AtomicBoolean(true);

    /**
     * Runs on the network IO executor. All changes to mUserList and all view updates are posted to
     * mHandler, so they happen on the main thread.
     */
    private final Runnable prepareDataRunnable = new Runnable() {
        @Override
        public void run() {
            // If the lookup returns null, it is tried again on the next page.
            if (contactEntity == null) {
                contactEntity = ImManager.getInstance().getDb().contactDao().loadContact(target);//查询联系人实体
                // The contact name is used only when the intent carried no group name.
                if (groupName == null && contactEntity != null && mHandler != null) {
                    groupName = contactEntity.uname;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            groupTitle.setText(groupName);
                        }
                    });
                }
            }

            //查询所有的可用成员
            List<String> userIDs = ImManager.getInstance().getDb().groupDao().loadOrderedUsers(target, LIMIT, offset);
            // A null result posts nothing and leaves hasMore true; only refreshing is cleared
            // below.
            if (userIDs != null) {
                final List<PartialField.User> userFields = ImManager.getInstance().getDb().contactDao().loadFieldUsers(userIDs);
                PartialField.User manager, mySelf;
                // The manager is used only if the database still lists them as a member of this
                // group (hasItem greater than 0).
                String managerID = contactEntity != null ? contactEntity.groupManager : null;
                manager = managerID != null && ImManager.getInstance().getDb().groupDao().hasItem(target, managerID) > 0? ImManager.getInstance().getDb().contactDao().loadFieldUser(managerID)
                        : null;
                String myID = MtNetUtil.getInstance().getAccountID();
                mySelf = myID != null ? ImManager.getInstance().getDb().contactDao().loadFieldUser(myID) : null;
                // The first page is reordered so the manager is at index 0 and the current account
                // at index 1, unless the current account is the manager. Later pages drop those rows.
                if (userFields != null && !userFields.isEmpty() && manager != null) {
                    // Removal relies on User.equals. Example with manager m and self me: first
                    // page [a, b, m, me, c] becomes [m, me, a, b, c]. On the first page m is
                    // inserted even if it was not among the fetched rows.
                    userFields.remove(manager);//群管理员置顶
                    if (offset == 0)
                        userFields.add(0,manager);
                    // This reordering runs only when a manager was found; otherwise the account's
                    // own row keeps its database position.
                    if (!manager.equals(mySelf) && mySelf != null) {
                        //群管理员非我自己时,我自己排在群管理员后列表第一位
                        userFields.remove(mySelf);
                        if (offset == 0)
                            userFields.add(1, mySelf);
                    }
                }
                //add items
                if (userFields != null && !userIDs.isEmpty()) {
                    // The offset advances by the number of member IDs the query returned.
                    offset += userIDs.size();
                    // Example for 250 members: pages of 100, 100 and 50, so the third page clears
                    // hasMore and offset ends at 250. With exactly 200 members, a third, empty
                    // query reaches the else branch instead.
                    if (userIDs.size() < LIMIT) {
                        //重组的数据量小于单次数据拉取的数量,认为是最后一页数据,没有更多
                        hasMore.set(false);
                    }

                    // mHandler is kept until the activity is destroyed, so a page that finishes
                    // while paused is still added to the list.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Read on the main thread when the post runs, so the inserted
                                // range starts after all rows already shown.
                                final int prePosition = mUserList.size();//更新之前的position
                                mUserList.addAll(userFields);
                                if (vAdapter != null) {
                                    vAdapter.notifyItemRangeInserted(prePosition, userFields.size());
                                    // After the insert, the footer sits at the new list size;
                                    // rebinding it updates its hasMore and refreshing display.
                                    vAdapter.notifyItemChanged(mUserList.size());
                                }
                                // Only the first page scrolls to the top; later pages keep the
                                // user's scroll position.
                                if (prePosition <= 0) {
                                    //位置滚定到首位,下一次更新数据位置
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                    }
                } else {
                    //没有数据了
                    hasMore.set(false);
                    // Also reached when the rows lookup returns null, or when the query returns no
                    // IDs.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (vAdapter != null) {
                                    // Rebinds the footer at index mUserList.size() so it can show
                                    // that there is no more data.
                                    vAdapter.notifyItemChanged(mUserList.size());//刷新loadMore条目
                                }

                            }
                        });
                    }
                }
            }
            // Cleared on the IO thread after the posts are queued, so the next scroll to the
            // footer can start another page.
            refreshing.set(false);
        }
    };

    /**
     * Does nothing for a null activity; an empty name is not passed on, so the title can come from
     * the stored contact.
     */
    public static void start(AppCompatActivity activity, String target, String groupName) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, ImGroupUserListActivity.class);
        intent.putExtra(IM_GROUP_USER_LIST_GROUP_ID, target);
        if (!TextUtils.isEmpty(groupName))
            intent.putExtra(IM_GROUP_USER_LIST_GROUP_NAME, groupName);
        activity.startActivity(intent);
    }

    /**
     * Returns true when the screen cannot be shown: no intent, no id extra, or an empty id. As a
     * side effect it sets target and groupName.
     */
    private boolean invalidation() {
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra(IM_GROUP_USER_LIST_GROUP_ID))
            return true;
        target = intent.getStringExtra(IM_GROUP_USER_LIST_GROUP_ID);
        if (intent.hasExtra(IM_GROUP_USER_LIST_GROUP_NAME)) {
            groupName = intent.getStringExtra(IM_GROUP_USER_LIST_GROUP_NAME);
        }
        return TextUtils.isEmpty(target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_group_user_list);
        // Finishes before any view lookup, since target is needed by every later step.
        if (invalidation()) {
            finish();
            return;
        }
        groupTitle = ((TextView) findViewById(R.id.activity_im_group_user_list_center));
        // groupName may still be null here; the runnable posts the contact name later in that
        // case.
        groupTitle.setText(groupName);
        findViewById(R.id.activity_im_group_user_list_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initSearch();
        initList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only when the list is still empty and no load is running, so returning to a filled
        // screen does not reload it.
        if (mUserList.isEmpty() && refreshing.compareAndSet(false, true))
            AppExecutors.getInstance().networkIO().execute(prepareDataRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending UI posts once the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initSearch(){
        etSearch = findViewById(R.id.activity_im_group_user_list_et_search);
        // Makes the keyboard show a search action, which onEditorAction below accepts.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.clearFocus();
        //add search 事件
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter counts only on ACTION_DOWN, so one key press does not fire twice;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && KeyEvent.ACTION_DOWN == event.getAction())) {
                    //处理事件
                    JMLog.i("ccc click search");

                    String searchKey = etSearch.getText().toString();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.activity_im_group_user_list_tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button only shows a toast.
                toast("暂未开放");
            }
        });
        etSearch.clearFocus();
    }

    private void toast(String hint) {
        Toast toast =  Toast.makeText(this, hint, Toast.LENGTH_LONG);
        // Centred, shifted 30 pixels down.
        toast.setGravity(Gravity.CENTER, 0, 30);
        toast.show();
    }

    private void initList(){
        recyclerView = findViewById(R.id.activity_im_group_user_list_recycle_view);
        // Moves focus to the list after the search box has cleared its focus.
        recyclerView.requestFocus();
        manager = new CustomLinearManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        CustomItemDecoration decoration = new CustomItemDecoration(this, 1);
        // The divider line is inset on the left by a dimension resource.
        decoration.setLeftOffset((int) getResources().getDimension(R.dimen.activity_add_group_rv_decorator_line_left_padding));
        recyclerView.addItemDecoration(decoration);
        vAdapter = new VAdapter(mUserList);
        recyclerView.setAdapter(vAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The bottom check runs only when scrolling stops, not on every onScrolled call.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstPosition = manager.findFirstVisibleItemPosition();
                    lastPosition = manager.findLastVisibleItemPosition();
                    // The footer sits at index mUserList.size(), so seeing it as the last visible
                    // item means the bottom was reached.
                    if (lastPosition == mUserList.size() && hasMore.get() && refreshing.compareAndSet(false, true)) {
                        //滑动到底部
                        vAdapter.notifyItemChanged(mUserList.size());
                        // refreshing is already true here, so the footer rebound just above can
                        // show the loading state before the page arrives.
                        AppExecutors.getInstance().networkIO().execute(prepareDataRunnable);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    /**
     * Positions 0 to mUserList.size() - 1 are members, and position mUserList.size() is the
     * load-more footer.
     */
    private class VAdapter extends LoadMoreAdapter<List<PartialField.User>>{
        int TYPE_MSG;

        public VAdapter(List<PartialField.User> list) {
            super(list);
            TYPE_MSG = genType();
        }

        @Override
        protected boolean hasMore() {
            // Reads the activity's flags so the footer always reflects the live paging state.
            return hasMore.get();
        }

        @Override
        protected boolean refreshing() {
            return refreshing.get();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == getLoadMoreType()) {
                //loadMore
                return createLoadMore(parent, viewType);
            }
            return new MsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_group_user_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == getLoadMoreType()) {
                ((LoadHolder)holder).setFooter();
                return;
            }
            MsgHolder msgHolder = (MsgHolder) holder;
            // Reads mUserList directly, the same list object passed to the super constructor.
            PartialField.User user = mUserList.get(position);

            msgHolder.tvNickname.setText(user.uname);
            // The avatar request carries the local thumbnail, the remote head icon and contactID
            // as its database key.
            ImageUtils.getInstance().load(new ImageUtils.Builder().local(user.thumbnail).remote(user.headIcon).dbPrimaryKey(user.contactID).dbType(ImageUtils.TYPE_SINGLE), ImGroupUserListActivity.this, msgHolder.ivIcon);


        }

        @Override
        public int getItemViewType(int position) {
            if (position == mUserList.size()) {
                return getLoadMoreType();
            }
            return TYPE_MSG;
        }

        class MsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View mView;
            JMRoundedImageView ivIcon;
            TextView tvNickname;

            MsgHolder(View itemView) {
                super(itemView);
                mView = itemView;
                ivIcon = mView.findViewById(R.id.im_group_user_list_item_icon);
                tvNickname = mView.findViewById(R.id.im_group_user_list_item_nickname);
                mView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Ignores positions outside the member rows, such as the footer or a row that has
                // been removed.
                int position = getLayoutPosition();
                if (position < 0 || position >= mUserList.size())
                    return;
                PartialField.User user = mUserList.get(position);
                // Opens the member's detail screen with the member's contactID and this group's
                // target id.
                FriendDetailActivity.start(ImGroupUserListActivity.this, user.contactID, 4, target, false);

            }
        }
    }
}
