/*
 * Shows the user's friend-verification requests as a paged list read from the local database, and
 * lets the user agree to or decline each pending one. onResume starts prepareDataRunnable on the
 * network executor when the list is empty, and scrolling the footer into view starts it again for
 * the next page. The runnable reads one page, joins it with contact rows, and posts the result to
 * mHandler, which appends it to mMsgList and advances offset on the main thread. Pushes of type
 * 1001 arrive through newMsg and replace a shown row's contact data. VAdapter draws mMsgList plus
 * one trailing footer whose look follows the shared hasMore and refreshing flags.
 */
package org.cyridor.hello.imchat.relationship;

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

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.net.socket.Instruction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.ImContract;
import org.cyridor.hello.imchat.chatdetail.util.ImageUtils;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ChatsEntity;
import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.database.entity.MessageEntity;
import org.cyridor.hello.imchat.database.entity.VerifyFriendEntity;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;
import org.cyridor.hello.view.customview.CustomItemDecoration;
import org.cyridor.hello.view.customview.CustomLinearManager;
import org.cyridor.hello.view.customview.ProgressImageView;
import org.cyridor.hello.view.customview.RoundedImageView.JMRoundedImageView;

/**
 * Implements ImContract.View so that ImMsgContainer can deliver pushes to newMsg while the screen
 * is registered between onResume and onPause.
 */
public class VerifyMsgActivity extends LightBarActivity implements ImContract.View {
    /**
     * Page size passed to loadVerify. A page shorter than this ends paging.
     */
    private static final int LIMIT = 30;
    /**
     * Main-thread handler through which every change to mMsgList and offset is posted. It is null
     * from onPause until onResume, so background results that finish in that window are dropped.
     */
    private Handler mHandler = new Handler();
    private CustomLinearManager manager;
    private VAdapter vAdapter;
    /**
     * Counts verify rows already read from the database, including rows that had no matching
     * contact and were never shown.
     */
    private long offset = 0;

    /**
     * Adapter position equals the index in this list, and position size() is the footer.
     */
    private final List<Entity> mMsgList = new ArrayList<>();
    /**
     * Serves as a lock so that only one prepareDataRunnable runs at a time. onResume and the
     * scroll listener claim it with compareAndSet, and the runnable releases it when it ends.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);//是否刷新中
    private final AtomicBoolean hasMore = new AtomicBoolean(true);//true,有下一页的数据，false没有下一页的数据

    /**
     * A null context is ignored, so callers may pass one that might be missing.
     */
    public static void start(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, VerifyMsgActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_msg);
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

        // Recreated here because onPause clears the field.
        if (mHandler == null) mHandler = new Handler();

        // Subscribes to message type 1001, the only type newMsg handles. onPause removes the
        // subscription, so pushes are only handled while the screen is resumed.
        ImMsgContainer.getInstance().addRegister(this, new int[]{1001});

        // Loads only when nothing is shown yet, so returning from another screen keeps the rows
        // already loaded. The compareAndSet stops a second load from starting while one is still
        // running.
        if (mMsgList.isEmpty() && refreshing.compareAndSet(false, true)) {
            AppExecutors.getInstance().networkIO().execute(prepareDataRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ImMsgContainer.getInstance().removeRegister(this);

        if (mHandler != null) {
            // Drops every pending post, including a page that was read but not yet applied.
            // Because offset only moves inside that post, such a page is read again on the next
            // load.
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

    /**
     * Sets up the shared title bar: the back icon finishes the screen, the title text is set, and
     * the right icon is hidden.
     */
    private void initStatusBar() {
        ImageView backIcon = findViewById(R.id.iv_back);
        backIcon.setVisibility(View.VISIBLE);
        int padding = (int) getResources().getDimension(R.dimen.status_bar_back_icon_padding);
        backIcon.setPadding(padding, padding, padding, padding);
        backIcon.setBackgroundResource(R.drawable.vector_left_angle);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitle = findViewById(R.id.tv_center);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("验证消息");
        ImageView mRight = findViewById(R.id.iv_right);
        mRight.setVisibility(View.GONE);
    }

    private void initList() {
        RecyclerView rv = findViewById(R.id.activity_verify_msg_recycle_view);
        manager = new CustomLinearManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(manager);
        CustomItemDecoration decoration = new CustomItemDecoration(this, 1);
        // Insets the divider from the left by a dimension resource.
        decoration.setLeftOffset((int) getResources().getDimension(R.dimen.activity_verify_msg_rv_decorator_line_left_padding));
        rv.addItemDecoration(decoration);
        // Kept in a field so that posted blocks in prepareDataRunnable and newMsg can notify it.
        rv.setAdapter(vAdapter = new VAdapter());
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //通过新的状态判断 如果是静止状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The footer sits at position mMsgList.size(). With 30 rows loaded, seeing
                    // position 30 means the user has scrolled to the end.
                    int lastVisible = manager.findLastVisibleItemPosition();
                    if (lastVisible == mMsgList.size() && hasMore.get()) {
                        if (refreshing.compareAndSet(false, true)) {
                            // Rebinds the footer now that refreshing is true, so it shows the
                            // loading spinner while the page is read.
                            vAdapter.notifyItemChanged(mMsgList.size());
                            AppExecutors.getInstance().networkIO().execute(prepareDataRunnable);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the network executor. Database reads happen on that thread. Only the posted block
     * changes mMsgList and offset, and always on the main thread, so rows are never appended while
     * the adapter is drawing.
     */
    private final Runnable prepareDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Calls the DAO's updateReadStatus before every page read, not only before the first
            // one.
            ImManager.getInstance().getDb().verifyFriendDao().updateReadStatus();
            // Reads offset on this thread. This value stays current because refreshing stops a
            // second run from starting, and the previous page's post has already been applied or
            // dropped.
            List<VerifyFriendEntity> mData = ImManager.getInstance().getDb().verifyFriendDao().loadVerify(LIMIT, offset);
            // A null or empty page ends paging. Only the footer needs rebinding, so it can show
            // the no-more text.
            if (mData == null || mData.isEmpty()) {
                hasMore.set(false);
                // Copies the field into a local, because onPause may null it at any moment. A null
                // value means the screen is paused, and the update is skipped.
                final Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (vAdapter != null) vAdapter.notifyItemChanged(mMsgList.size());
                        }
                    });
                }
            } else {
                // Both branches give the current list size, which is the index where the new rows
                // will be inserted.
                final int startPosition;
                if (mMsgList.isEmpty()) {
                    startPosition = 0;
                } else {
                    startPosition = mMsgList.size();
                }
                // The set holds each sender once, even when the page has several requests from the
                // same uid.
                Set<String> senderKeys = new HashSet<>();
                for (VerifyFriendEntity verifyFriendEntity : mData) {
                    senderKeys.add(verifyFriendEntity.uid);
                }
                // Joins the page with the contacts table. Requests whose uid has no contact row
                // are left out, so entities can be shorter than mData, or empty.
                List<ContactEntity> contactEntities = ImManager.getInstance().getDb().contactDao().loadContacts(senderKeys);
                final List<Entity> entities = new ArrayList<>();
                if (contactEntities != null && !contactEntities.isEmpty()) {
                    // The outer loop follows contactEntities, so the result is in the DAO's order.
                    // The break means a uid that appears twice in the page keeps only its first
                    // request. For example, a page A, B, A2 with contacts A and B yields rows A
                    // and B.
                    for (ContactEntity contactEntity : contactEntities) {
                        for (VerifyFriendEntity verifyFriendEntity : mData) {
                            if (contactEntity.contactID.equals(verifyFriendEntity.uid)) {
                                Entity entity = new Entity();
                                entity.uid = contactEntity.contactID;
                                entity.verifyFriendEntity = verifyFriendEntity;
                                entity.contactEntity = contactEntity;
                                entities.add(entity);
                                break;
                            }
                        }
                    }
                }
                // Example: 30 rows read and 28 matched to contacts moves offset by 30, so the
                // next query skips all 30. Offset moves only when the page is applied.
                final int pageSize = mData.size();
                final Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            offset = offset + pageSize;
                            // For example, a page of 12 rows is under the limit of 30, so no
                            // further load is triggered.
                            if (pageSize < LIMIT) hasMore.set(false);
                            mMsgList.addAll(entities);
                            if (vAdapter != null) {
                                // Inserts the new range, then rebinds the footer at its new
                                // position so it reflects the current hasMore and refreshing
                                // values.
                                vAdapter.notifyItemRangeInserted(startPosition, entities.size());
                                vAdapter.notifyItemChanged(mMsgList.size());
                            }
                        }
                    });
                }
            }
            // Released on this thread once the post is queued, which lets the next scroll to the
            // footer start another page.
            refreshing.set(false);
        }
    };

    @Override
    public void newMsg(String key, int msgType, Map<String, String> extras) {
        if (msgType == 1001) {
            if (TextUtils.isEmpty(key)) return;
            final ContactEntity contactEntity = ImManager.getInstance().getDb().contactDao().loadByKey(key);
            if (contactEntity == null) return;
            Entity entity = new Entity();
            entity.uid = contactEntity.contactID;
            // The probe carries only uid, which is enough because Entity.equals compares uid
            // alone. A return of -1 means the contact is not on screen.
            final int index = mMsgList.indexOf(entity);
            if (index < 0) return;
            Entity oldEntity = mMsgList.get(index);
            entity.contactEntity = contactEntity;
            entity.verifyFriendEntity = oldEntity.verifyFriendEntity;
            // While paused the update is skipped. The reload in onResume only happens when the
            // list is empty, so a shown row keeps its older contact data.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMsgList.set(index, entity);
                        vAdapter.notifyItemChanged(index);
                    }
                });
            }
        }
    }

    @Override
    public void error(String msgId, int type) {

    }

    /**
     * One shown row, made by joining one verify request with the contact row of the same uid.
     */
    private class Entity {
        String uid;
        ContactEntity contactEntity;
        VerifyFriendEntity verifyFriendEntity;

        /**
         * Equality rests on uid alone, so two rows for the same sender count as equal whatever
         * their other fields hold.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Entity) {
                String uid = ((Entity) obj).uid;
                return uid.equals(this.uid);
            }
            return false;
        }
    }

    /**
     * Draws each entry of mMsgList, then one footer row at the end, chosen by getItemViewType.
     */
    private class VAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_INTERACTION = 0;
        private static final int TYPE_DES = 1;
        private static final int TYPE_FOOTER = 2;
        /**
         * Starts at creation time and is shared by all MsgHolders. A click within 500 ms of the
         * previous accepted click on any row is ignored, and so is a click within 500 ms of the
         * adapter being created.
         */
        private long clickTime = System.currentTimeMillis();

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            int viewType = holder.getItemViewType();
            if (viewType == TYPE_FOOTER) {
                ErrHolder errHolder = (ErrHolder) holder;
                errHolder.loadIv.stopLoad();
                errHolder.noMoreTv.setVisibility(View.GONE);
                errHolder.mView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            int viewType = holder.getItemViewType();
            if (viewType == TYPE_FOOTER) {
                ErrHolder errHolder = (ErrHolder) holder;
                errHolder.setFooter();
            }
        }

        @Override
        public int getItemViewType(int position) {

            if (mMsgList.size() == position) {
                return TYPE_FOOTER;
            } else {
                Entity entity = mMsgList.get(position);
                if (entity.verifyFriendEntity.addType == 1) {
                    return TYPE_DES;
                } else if (entity.verifyFriendEntity.isAgree == 1 || entity.verifyFriendEntity.isAgree == 2) {
                    return TYPE_DES;
                } else {
                    return TYPE_INTERACTION;
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_INTERACTION) {
                return new MsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_verify_msg_item_interaction, parent, false));
            } else if (viewType == TYPE_DES) {
                return new DescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_verify_msg_item_des, parent, false));
            } else {
                return new ErrHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_load_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder.getItemViewType() == TYPE_INTERACTION) {
                MsgHolder interactionHolder = (MsgHolder) holder;
                Entity entity = mMsgList.get(position);
                if (entity != null) {
                    interactionHolder.tvNickname.setText(entity.contactEntity.uname);
                    interactionHolder.tvContent.setText(entity.verifyFriendEntity.verifyMsg);
                    String joinType;
                    if (entity.verifyFriendEntity.joinType == 1) {
                        joinType = "来源：扫码";
                    } else if (entity.verifyFriendEntity.joinType == 2) {
                        joinType = "来源：手机号";
                    } else if (entity.verifyFriendEntity.joinType == 3) {
                        joinType = "来源：搜索";
                    } else if (entity.verifyFriendEntity.joinType == 4) {
                        joinType = "来源：群聊";
                    } else
                        joinType = null;
                    interactionHolder.tvSource.setText(joinType);

                    ImageUtils.getInstance().load(new ImageUtils.Builder().local(entity.contactEntity.thumbnail).remote(entity.contactEntity.headIcon)
                            .dbPrimaryKey(entity.contactEntity.contactID).dbType(ImageUtils.TYPE_SINGLE), VerifyMsgActivity.this, interactionHolder.ivIcon);
                }
            } else if (holder.getItemViewType() == TYPE_DES) {
                DescHolder desHolder = (DescHolder) holder;
                Entity entity = mMsgList.get(position);
                desHolder.tvNickname.setText(entity.contactEntity.uname);
                desHolder.tvContent.setText(entity.verifyFriendEntity.verifyMsg);
                String joinType;
                if (entity.verifyFriendEntity.joinType == 1) {
                    joinType = "来源：扫码";
                } else if (entity.verifyFriendEntity.joinType == 2) {
                    joinType = "来源：手机号";
                } else if (entity.verifyFriendEntity.joinType == 3) {
                    joinType = "来源：搜索";
                } else if (entity.verifyFriendEntity.joinType == 4) {
                    joinType = "来源：群聊";
                } else
                    joinType = null;
                desHolder.tvSource.setText(joinType);
                // Checked in the same order as getItemViewType, which only gives TYPE_DES when one
                // of these three cases holds, so one branch always sets the text.
                if (entity.verifyFriendEntity.addType == 1) {
                    desHolder.tvResult.setText("已发送");
                } else if (entity.verifyFriendEntity.isAgree == 1) {
                    desHolder.tvResult.setText("已同意");
                } else if (entity.verifyFriendEntity.isAgree == 2) {
                    desHolder.tvResult.setText("已拒绝");
                }

                ImageUtils.getInstance().load(new ImageUtils.Builder().local(entity.contactEntity.thumbnail).remote(entity.contactEntity.headIcon)
                        .dbPrimaryKey(entity.contactEntity.contactID).dbType(ImageUtils.TYPE_SINGLE), VerifyMsgActivity.this, desHolder.ivIcon);

            } else if (holder.getItemViewType() == TYPE_FOOTER) {
                ErrHolder errHolder = (ErrHolder) holder;
                errHolder.setFooter();
            }
        }

        @Override
        public int getItemCount() {
            // One extra position for the footer, so an empty list still shows a footer.
            return mMsgList.size() + 1;
        }

        /**
         * Row for a pending request, with buttons to agree or decline.
         */
        class MsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View mView;
            JMRoundedImageView ivIcon;
            TextView tvAgree, tvDisagree;
            TextView tvNickname;
            TextView tvContent;
            TextView tvSource;

            MsgHolder(View itemView) {
                super(itemView);
                mView = itemView;
                ivIcon = mView.findViewById(R.id.verify_msg_item_icon);
                tvAgree = mView.findViewById(R.id.verify_msg_item_agree);
                tvDisagree = mView.findViewById(R.id.verify_msg_item_disagree);
                tvNickname = mView.findViewById(R.id.verify_msg_item_nickname);
                tvContent = mView.findViewById(R.id.verify_msg_item_content);
                tvSource = mView.findViewById(R.id.verify_msg_item_source);
                tvAgree.setOnClickListener(this);
                tvDisagree.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                final String reply;
                int id = v.getId();
                int position = getLayoutPosition();
                final Entity entity = mMsgList.get(position);
                if (id == R.id.verify_msg_item_agree) {
                    // For example, an accepted click at 1000 ms followed by one at 1400 ms gives
                    // 400, which is 500 or less, so the second click is ignored.
                    if (System.currentTimeMillis() - clickTime <= 500) return;
                    clickTime = System.currentTimeMillis();
                    reply = "agree";
                    entity.verifyFriendEntity.isAgree = 1;
                    entity.contactEntity.status = 1;
                } else if (id == R.id.verify_msg_item_disagree) {
                    if (System.currentTimeMillis() - clickTime <= 500) return;
                    clickTime = System.currentTimeMillis();
                    reply = "disagree";
                    entity.verifyFriendEntity.isAgree = 2;
                    entity.contactEntity.status = 2;
                } else return;
                // After the change, getItemViewType returns TYPE_DES, so the row is redrawn as a
                // result row without buttons.
                notifyItemChanged(position);
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Persists the new isAgree value and contact status before any chat data
                        // is written.
                        ImManager.getInstance().getDb().verifyFriendDao().insertAll(entity.verifyFriendEntity);
                        ImManager.getInstance().getDb().contactDao().insertUser(entity.contactEntity);

                        //如果是同意加好友，则处理以下逻辑
                        if (entity.verifyFriendEntity.isAgree == 1) {
                            MessageEntity mt = new MessageEntity();
                            // The greeting message reuses the request's msgId as its id.
                            mt.mid = entity.verifyFriendEntity.msgId;
                            mt.receiverType = 1;
                            mt.receiver = MtNetUtil.getInstance().getAccountID();
                            mt.msgType = 1;
                            mt.status = 1;
                            // Message and chat times are stored in seconds, not milliseconds.
                            mt.mTime = System.currentTimeMillis() / 1000L;
                            mt.content = "你们已经是好友了，开始聊天吧";
                            ImManager.getInstance().getDb().messageDao().insertAll(mt);

                            // An existing chat is reused and gains one unread message. Otherwise a
                            // new chat of type 11 is built from the contact row, which is read
                            // after insertUser above, so it reflects the updated contact.
                            ChatsEntity chatsEntity = ImManager.getInstance().getDb().chatsDao().loadChats(entity.uid);
                            if (chatsEntity == null) {
                                chatsEntity = new ChatsEntity();
                                chatsEntity.talkID = entity.uid;
                                chatsEntity.chatType = 11;
                                ContactEntity contactEntity = ImManager.getInstance().getDb().contactDao().loadContact(entity.uid);
                                if (contactEntity != null) {
                                    chatsEntity.talkName = contactEntity.uname;
                                    chatsEntity.talkThumb = contactEntity.thumbnail;
                                    chatsEntity.talkIcon = contactEntity.headIcon;
                                }
                            }
                            chatsEntity.unreadCount = chatsEntity.unreadCount + 1;
                            chatsEntity.lastTime = System.currentTimeMillis() / 1000L;
                            chatsEntity.lastMsg = "你们已经是好友了，开始聊天吧";
                            ImManager.getInstance().getDb().chatsDao().insertChats(chatsEntity);
                        }

                        // Sent for both choices, after the database writes, with reply set to
                        // agree or disagree.
                        AppProfile.getInstance().send(Instruction.addUser(entity.uid, reply, "", entity.verifyFriendEntity.msgId));
                    }
                });
            }
        }

        /**
         * Row for a request that is already settled. It has no buttons and shows a result label
         * instead.
         */
        class DescHolder extends RecyclerView.ViewHolder {
            View mView;
            JMRoundedImageView ivIcon;
            TextView tvNickname;
            TextView tvContent;
            TextView tvSource;
            TextView tvResult;

            DescHolder(View itemView) {
                super(itemView);
                mView = itemView;
                ivIcon = mView.findViewById(R.id.verify_msg_item_result_icon);
                tvResult = mView.findViewById(R.id.verify_msg_item_result);
                tvNickname = mView.findViewById(R.id.verify_msg_item_result_nickname);
                tvContent = mView.findViewById(R.id.verify_msg_item_result_content);
                tvSource = mView.findViewById(R.id.verify_msg_item_result_source);
            }
        }

        /**
         * Footer row that shows either the loading spinner or the no-more-data text.
         */
        class ErrHolder extends RecyclerView.ViewHolder {
            View mView;
            private final ProgressImageView loadIv;
            private final TextView loadTv;
            private final TextView noMoreTv;

            ErrHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                loadIv = mView.findViewById(R.id.common_load_item_iv);
                loadTv = mView.findViewById(R.id.common_load_item_tv);
                noMoreTv = mView.findViewById(R.id.common_load_item_no_more);
            }

            /**
             * Has three states: no more data shows the text; more data while loading shows the
             * spinner; more data while idle hides the view but keeps its space. The
             * compareAndSet(false, false) succeeds only when hasMore is false and never changes
             * the flag, so here it acts as a read.
             */
            private void setFooter() {
                if (hasMore.compareAndSet(false, false)) {
                    mView.setVisibility(View.VISIBLE);
                    loadIv.stopLoad();
                    loadTv.setVisibility(View.GONE);
                    noMoreTv.setVisibility(View.VISIBLE);
                    noMoreTv.setText(getResources().getString(R.string.common_no_more_data));
                } else {
                    noMoreTv.setVisibility(View.GONE);
                    if (refreshing.get()) {
                        mView.setVisibility(View.VISIBLE);
                        loadIv.startLoad();
                        loadTv.setText(getResources().getString(R.string.common_data_is_loading));
                    } else {
                        loadIv.stopLoad();
                        mView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
