/*
 * Shows the profile of one user, whose id comes in through the launch intent, as a two-row list:
 * the profile details and one action button. Work flows in three steps. `onResume` reads the
 * cached contact from the local database on a background executor. It then sends a user-info
 * instruction tagged with a fresh session id. The replies come back through `newMsg` and `error`,
 * which re-read the database and post UI updates. `mHandler` is the shared link back to the main
 * thread: it is created in `onResume`/`onRestart` and nulled in `onPause`, so any result that
 * arrives while the screen is paused is dropped. A 20-second timeout and a full-screen overlay for
 * the delete action from `FriendDetailPop` are both driven through the same handler.
 */
package org.cyridor.hello.imchat.relationship;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.cyridor.library.StringUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.net.socket.Instruction;
import com.cyridor.library.yun.net.socket.status.CmdInstructionHandler;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.ImContract;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.imchat.chatdetail.activity.ImChatActivity;
import org.cyridor.hello.imchat.chatdetail.activity.ImReportActivity;
import org.cyridor.hello.imchat.chatdetail.util.ImageUtils;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;
import org.cyridor.hello.view.customview.CustomLinearManager;
import org.cyridor.hello.view.customview.ProgressImageView;
import org.cyridor.hello.view.customview.RoundedImageView.JMRoundedImageView;

/**
 * 联系人详情页
 */
public class FriendDetailActivity extends LightBarActivity implements ImContract.View {
    /**
     * Intent extra keys written by the two `start` methods and read back in `invalidation`.
     */
    private final static String DISPLAY_USER_OR_GROUP_ID = "ugId";
    private final static String DISPLAY_USER_OR_GROUP_JOIN_TYPE = "jt";
    private final static String DISPLAY_USER_OR_GROUP_FROM_SINGLE_CHAT = "sic";
    private final static String DISPLAY_USER_OR_GROUP_OPTIONAL_GID = "opg";
    /**
     * Milliseconds before the server-load spinner is abandoned, 20 × 1000 = 20 s, posted with
     * `postDelayed` in `onResume`.
     */
    private final static int TIME_OUT = 20 * 1000;

    /**
     * Does nothing if `context` is null or `userId` is empty. An empty `optionalGid` is not
     * stored, so `invalidation` leaves `optionalGid` null. This overload never sets the
     * single-chat flag, so `fromSingleChat` stays false.
     */
    public static void start(Context context, String userId, int joinType, String optionalGid) {
        if (context == null || TextUtils.isEmpty(userId)) {
            return;
        }
        Intent it = new Intent(context, FriendDetailActivity.class);
        it.putExtra(DISPLAY_USER_OR_GROUP_ID, userId);
        it.putExtra(DISPLAY_USER_OR_GROUP_JOIN_TYPE, joinType);
        if (!TextUtils.isEmpty(optionalGid)){
            it.putExtra(DISPLAY_USER_OR_GROUP_OPTIONAL_GID, optionalGid);
        }
        context.startActivity(it);
    }

    /**
     * Same as the overload above, but also stores `fromSingleChat`. When that flag is true, a
     * successful delete sends the user to the IM main screen and closes this one.
     */
    public static void start(Context context, String userId, int joinType, String optionalGid, boolean fromSingleChat) {
        if (context == null || TextUtils.isEmpty(userId)) {
            return;
        }
        Intent it = new Intent(context, FriendDetailActivity.class);
        it.putExtra(DISPLAY_USER_OR_GROUP_ID, userId);
        it.putExtra(DISPLAY_USER_OR_GROUP_JOIN_TYPE, joinType);
        if (!TextUtils.isEmpty(optionalGid)){
            it.putExtra(DISPLAY_USER_OR_GROUP_OPTIONAL_GID, optionalGid);
        }
        it.putExtra(DISPLAY_USER_OR_GROUP_FROM_SINGLE_CHAT, fromSingleChat);
        context.startActivity(it);
    }


    private String who;//获取用户信息的uid
    private int joinType;
    private String optionalGid;//可选的群id
    private boolean fromSingleChat;//是否是从聊天页进来的

    private ConstraintLayout rootLayout;
    private VAdapter vAdapter;
    private ProgressImageView loadIv;
    private ConstraintLayout fullLoadLayout;
    private ProgressImageView fullLoadIv;
    private TextView fullLoadTv;
    private ImageView ivMore;

    /**
     * Bound to the thread that builds the activity, the main thread. It is set to null in
     * `onPause`, and every background result checks it first, so UI posts after pausing are
     * skipped rather than queued.
     */
    private Handler mHandler = new Handler();

    /**
     * Lets only one `getFromDb` run at a time. A call that overlaps a running one returns at once
     * without reading, and it does not retry.
     */
    private final AtomicBoolean working = new AtomicBoolean(false);

    private FriendDetailPop.ClickItemListener listener;
    /**
     * Null until the first database load succeeds. While it is null, both list rows are hidden,
     * and `onResume` takes null as the signal to ask the server.
     */
    private ContactEntity contactEntity;
    /**
     * Posted in `onResume` alongside the server request. It is removed when a type 5 or 14 reply
     * or an error arrives, and it is also cleared with all other messages in `onPause`.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopLoad();
            stopFullLoad();
            Toast.makeText(FriendDetailActivity.this, "加载超时", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Returns true when the screen cannot run: there is no intent, no id extra, or the id is
     * empty. Along the way it fills `who`, `joinType` (default 0), `optionalGid` and
     * `fromSingleChat` from the extras.
     */
    private boolean invalidation() {
        Intent it = getIntent();
        if (it == null || !it.hasExtra(DISPLAY_USER_OR_GROUP_ID)) {
            return true;
        }
        who = it.getStringExtra(DISPLAY_USER_OR_GROUP_ID);
        joinType = it.getIntExtra(DISPLAY_USER_OR_GROUP_JOIN_TYPE, 0);
        if (it.hasExtra(DISPLAY_USER_OR_GROUP_OPTIONAL_GID)){
            optionalGid = it.getStringExtra(DISPLAY_USER_OR_GROUP_OPTIONAL_GID);
        }
        if (it.hasExtra(DISPLAY_USER_OR_GROUP_FROM_SINGLE_CHAT)) {
            fromSingleChat = it.getBooleanExtra(DISPLAY_USER_OR_GROUP_FROM_SINGLE_CHAT, false);
        }
        return TextUtils.isEmpty(who);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail);
        // Checked right after `setContentView` and before any view setup. An invalid launch closes
        // the screen before `onResume` could use an empty `who`.
        if (invalidation()) {
            finish();
            return;
        }
        rootLayout = findViewById(R.id.activity_friend_detail_layout);
        RecyclerView rv = findViewById(R.id.activity_friend_detail_recycler);
        CustomLinearManager manager = new CustomLinearManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(manager);
        vAdapter = new VAdapter();
        rv.setAdapter(vAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        // `mutate` gives this divider its own drawable state, so the colour and size changes do
        // not alter other users of the same resource.
        GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.item_decorator_line).mutate();
        gd.setColor(Color.parseColor("#EDEDED"));
        // Width 0 and height 40 px, so the vertical divider draws a 40-px grey gap between the two
        // rows.
        gd.setSize(0, 40);
        divider.setDrawable(gd);
        rv.addItemDecoration(divider);
        // These must run in `onCreate` because `onResume` and `onRestart` call
        // `startLoad`/`stopLoad`/`stopFullLoad` on the views they look up.
        initStatusBar();
        initFullLoad();
        initLoad();
    }

    /**
     * On return from another screen, such as chat, add friend or report, this re-reads only the
     * local database and sends no server request. `onResume` runs next; if the contact is still
     * null, it reads again, and the `working` guard skips an overlapping read.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mHandler == null) {
            mHandler = new Handler();
        }
        startLoad();
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                getFromDb();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Listens for type 1001 contact-refresh messages only while resumed; `onPause` removes
        // every registration of this activity.
        ImMsgContainer.getInstance().addRegister(this, new int[]{1001});
        // The server is asked only while nothing has been loaded. Once a contact is cached, later
        // resumes rely on the `onRestart` database read.
        if (contactEntity == null) {
            startLoad();
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    getFromDb();
                    // The session id is registered before the instruction is sent, so the reply
                    // can be routed to this activity's `newMsg`/`error`.
                    final String sessionID = StringUtils.getUUID();
                    ImMsgContainer.getInstance().addRegister(FriendDetailActivity.this, new String[]{sessionID});
                    AppProfile.getInstance().send(Instruction.userInfo(who, sessionID, optionalGid));
                }
            });
            mHandler.postDelayed(timeoutRunnable, TIME_OUT);
        }
    }


    /**
     * Unregisters first so no new callbacks arrive. It then drops the pending timeout and posted
     * UI updates and nulls the handler, so background work still running finds no handler and
     * discards its result.
     */
    @Override
    protected void onPause() {
        ImMsgContainer.getInstance().removeRegister(this);
        super.onPause();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        stopLoad();
        stopFullLoad();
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
     * True when the loaded contact is the logged-in account. It needs `contactEntity` to be
     * non-null; its callers here reach it only after the entity is set.
     */
    private boolean isMyself() {
        return !TextUtils.isEmpty(contactEntity.contactID) && contactEntity.contactID.equals(MtNetUtil.getInstance().getAccountID());
    }

    private void initStatusBar() {
        ImageView ivBack = findViewById(R.id.activity_friend_detail_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Created once and reused by every popup. Report opens the report screen; the black-list
        // choice does nothing here. Only delete shows the overlay and sends the request.
        if (listener == null) {
            listener = new FriendDetailPop.ClickItemListener() {
                @Override
                public void onClickItemListener(String tag) {
                    if (tag == null) {
                        return;
                    }
                    switch (tag) {
                        case FriendDetailPop.TAG_REPORT:
                            ImReportActivity.start(FriendDetailActivity.this);
                            break;
                        case FriendDetailPop.TAG_BLACK_LIST:
                            break;
                        case FriendDetailPop.TAG_DELETE:
                            startFullLoad();
                            deleteUser();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // The popup opens only for a contact with status 1; otherwise a toast asks the user to add
        // the friend first. Because `show` is true whenever the popup opens, the delete item is
        // always offered.
        ivMore = findViewById(R.id.activity_friend_detail_right);
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean show = false;
                if (contactEntity != null && contactEntity.status == 1) {
                    show = true;
                }
                if (!show) {
                    Toast.makeText(FriendDetailActivity.this, "请先添加好友", Toast.LENGTH_LONG).show();
                } else {
                    FriendDetailPop pop = new FriendDetailPop();
                    pop.showPop(FriendDetailActivity.this, rootLayout, listener, show);
                }
            }
        });
    }

    /**
     * The tag sessionID is tied to who through pendingMsg before sending. The reply then arrives as
     * newMsg type 14 or error type 14. No timeout is armed for the delete.
     */
    private void deleteUser() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String sessionID = StringUtils.getUUID();
                CmdInstructionHandler.getInstance().pendingMsg(sessionID, who);
                ImMsgContainer.getInstance().addRegister(FriendDetailActivity.this, new String[]{sessionID});
                AppProfile.getInstance().send(Instruction.deleteUser(who, sessionID));
            }
        });
    }

    /**
     * Used on one's own profile: the "more" menu is removed along with its click handler.
     */
    private void hideMoreBt() {
        ivMore.setOnClickListener(null);
        ivMore.setVisibility(View.GONE);
    }

    private void initLoad() {
        loadIv = findViewById(R.id.activity_friend_detail_load);
    }

    private void startLoad() {
        loadIv.startLoad();
    }

    /**
     * Safe to call when the spinner is not running; `timeoutRunnable`, `onPause`, `error` and
     * reply handling all call it unconditionally.
     */
    private void stopLoad() {
        loadIv.clearAnimation();
        loadIv.stopLoad();
    }

    private void initFullLoad() {
        fullLoadLayout = findViewById(R.id.activity_friend_detail_full_load);
        fullLoadIv = findViewById(R.id.activity_friend_detail_full_load_iv);
        fullLoadTv = findViewById(R.id.activity_friend_detail_full_load_text);
        fullLoadLayout.setVisibility(View.GONE);
    }

    /**
     * The empty click listener plus `setClickable(true)` make the overlay absorb every tap. The
     * screen underneath cannot be used while the delete request is pending. The overlay text reads
     * "deleting…".
     */
    private void startFullLoad() {
        fullLoadLayout.setVisibility(View.VISIBLE);
        fullLoadLayout.setClickable(true);
        fullLoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        fullLoadTv.setText("删除中...");
        fullLoadIv.startLoad();
    }

    /**
     * Undoes each step of `startFullLoad` and hides the overlay. It is called even when the
     * overlay was never shown.
     */
    private void stopFullLoad() {
        fullLoadTv.setText("");
        fullLoadIv.stopLoad();
        fullLoadLayout.setClickable(false);
        fullLoadLayout.setVisibility(View.GONE);
        fullLoadLayout.setOnClickListener(null);
    }

    /**
     * Reads the contact row synchronously; the `onResume` and `onRestart` paths run it on the
     * network executor. A missing row changes nothing and leaves the spinner running. A found row
     * is swapped in on the main thread, where both rows are rebound and the "more" menu is hidden
     * for one's own profile. `working` is reset in every case, so the next call can read again.
     */
    private void getFromDb() {
        if (working.compareAndSet(false, true)) {
            final ContactEntity newContactEntity = ImManager.getInstance().getDb().contactDao().loadContact(who);
            if (newContactEntity != null) {
                Handler h = mHandler;
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            contactEntity = newContactEntity;
                            // Range 0..2 covers both fixed rows, content and action, so they
                            // rebind from the new entity.
                            vAdapter.notifyItemRangeChanged(0, 2);
                            if (isMyself()) {
                                hideMoreBt();
                            }
                            stopLoad();
                        }
                    });
                }
            }
            working.set(false);
        }
    }

    /**
     * Type 5 is the user-info reply, 14 the delete reply and 1001 a contact refresh, matching the
     * types handled in error.
     */
    @Override
    public void newMsg(String aid, int type, Map<String, String> map) {
        switch (type) {
            // User-info reply: cancels the timeout and re-reads the database so the view shows the
            // stored contact.
            case 5: {
                Handler h = mHandler;
                if (h != null) {
                    h.removeCallbacks(timeoutRunnable);
                }
                getFromDb();
                break;
            }
            // Delete reply. A cached contact is marked status 2, and binding treats any status
            // other than 1 as "not a friend", so the action row turns into "add friend". Without a
            // cached contact, the row is loaded from the database instead. The UI work then runs
            // on the main thread.
            case 14: {
                Handler h = mHandler;
                if (h != null) {
                    h.removeCallbacks(timeoutRunnable);
                }
                if (contactEntity == null) {
                    contactEntity = ImManager.getInstance().getDb().contactDao().loadContact(who);
                } else {
                    contactEntity.status = 2;
                }
                Handler h1 = mHandler;
                if (h1 != null) {
                    h1.post(new Runnable() {
                        @Override
                        public void run() {
                            if (contactEntity != null) {
                                vAdapter.notifyDataSetChanged();
                            }
                            stopLoad();
                            stopFullLoad();
                            // Coming from a single chat, that chat is for a contact who is no
                            // longer a friend, so the user goes to the IM main screen and this
                            // screen closes.
                            if (fromSingleChat) {
                                ImMainActivity.startToIm(FriendDetailActivity.this);
                                FriendDetailActivity.this.finish();
                            }
                        }
                    });
                }
                break;
            }
            case 1001:
                //contract 刷新
                if (TextUtils.isEmpty(aid)) {
                    break;
                }
                ContactEntity entity = ImManager.getInstance().getDb().contactDao().loadByKey(aid);
                if (entity == null) {
                    break;
                }
                // The cached entity is replaced only by an equal one, and both rows are refreshed.
                if (!entity.equals(contactEntity)) {
                    break;
                }
                Handler h2 = mHandler;
                if (h2 != null) {
                    h2.post(new Runnable() {
                        @Override
                        public void run() {
                            contactEntity = entity;
                            vAdapter.notifyItemRangeChanged(0, 2);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 5 reports a load failure and 14 a delete failure. Any other type shows an empty toast
     * text. Both spinners stop in every case.
     */
    @Override
    public void error(String msgId, int type) {
        // Cancels the timeout first, so the timeout toast does not follow the error toast.
        Handler h = mHandler;
        if (h != null) {
            h.removeCallbacks(timeoutRunnable);
        }
        String errTip = "";
        switch (type) {
            case 5:
                errTip = "加载失败";
                break;
            case 14:
                errTip = "删除失败";
                break;
            default:
                break;
        }
        final String errTip2 = errTip;
        Handler h1 = mHandler;
        if (h1 != null) {
            h1.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FriendDetailActivity.this, errTip2, Toast.LENGTH_SHORT).show();
                    stopLoad();
                    stopFullLoad();
                }
            });
        }
    }

    /**
     * Always exactly two rows: position 0 is the profile content and position 1 is the action
     * button. Both stay hidden while no contact is loaded.
     */
    private class VAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int TYPE_CONTENT = 0X00;
        private final static int TYPE_ACTION = 0X01;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_CONTENT:
                    return new ContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_friend_detail_item_content, parent, false));
                case TYPE_ACTION:
                // Any view type other than content falls back to the action row.
                default:
                    return new ActionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_friend_detail_item_action, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // With no contact, each row is hidden instead of removed, so the count stays 2 and
            // later range updates still match.
            if (contactEntity == null) {
                if (holder.getItemViewType() == TYPE_CONTENT) {
                    ContentHolder contentHolder = (ContentHolder) holder;
                    contentHolder.mView.setVisibility(View.GONE);
                } else if (holder.getItemViewType() == TYPE_ACTION) {
                    ActionHolder actionHolder = (ActionHolder) holder;
                    actionHolder.mView.setVisibility(View.GONE);
                }
            } else {
                if (holder.getItemViewType() == TYPE_CONTENT) {
                    ContentHolder contentHolder = (ContentHolder) holder;
                    contentHolder.mView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(contactEntity.remarkName)) {
                        //有备注名称  展示备注名称  否则展示用户名称
                        contentHolder.tvRemarkName.setText(contactEntity.remarkName);
                        contentHolder.tvNickname.setVisibility(View.VISIBLE);
                        contentHolder.tvNickname.setText(getResources().getString(R.string.im_friend_detail_item_nickname, contactEntity.uname));
                    } else {
                        contentHolder.tvRemarkName.setText(contactEntity.uname);
                        contentHolder.tvNickname.setVisibility(View.GONE);
                    }
                    contentHolder.tvLocation.setText(getResources().getString(R.string.im_friend_detail_item_location, contactEntity.cityName));
                    contentHolder.tvDescContent.setText(contactEntity.description);
                    // A gender other than 0 or 1 sets no image, so the view keeps whatever image
                    // it already had.
                    if (contactEntity.gender == 0) {
                        //0:女  1:男
                        contentHolder.ivGender.setImageResource(R.drawable.vector_gender_female);
                    } else if (contactEntity.gender == 1) {
                        contentHolder.ivGender.setImageResource(R.drawable.vector_gender_man);
                    }
                    //加载头像
                    ImageUtils.getInstance().load(
                            new ImageUtils.Builder().local(contactEntity.thumbnail).remote(contactEntity.headIcon).dbPrimaryKey(contactEntity.contactID).dbType(ImageUtils.TYPE_SINGLE),
                            FriendDetailActivity.this,
                            contentHolder.ivIcon);
                } else if (holder.getItemViewType() == TYPE_ACTION) {
                    ActionHolder actionHolder = (ActionHolder) holder;
                    // On one's own profile, the action row is hidden and no click handler is set.
                    if (isMyself()) {
                        actionHolder.mView.setVisibility(View.GONE);
                        return;
                    } else {
                        actionHolder.mView.setVisibility(View.VISIBLE);
                    }
                    // Status 1 means already friends. The button opens the chat with this user and
                    // closes the profile. Any other status offers "add friend", passing the join
                    // type and optional group id that came in with the intent.
                    if (contactEntity.status == 1) {
                        //已是好友  主要动作为发消息
                        actionHolder.actionTv.setText("发消息");
                        actionHolder.mView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImChatActivity.start(FriendDetailActivity.this, who, contactEntity.uname, false, false);
                                FriendDetailActivity.this.finish();
                            }
                        });
                    } else {
                        //不是好友  主要动作为添加好友
                        actionHolder.actionTv.setText("添加好友");
                        actionHolder.mView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AddDetailActivity.start(FriendDetailActivity.this, who, contactEntity.headIcon, contactEntity.uname, joinType, optionalGid);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_CONTENT : TYPE_ACTION;
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final JMRoundedImageView ivIcon;
        private final TextView tvRemarkName;
        private final TextView tvNickname;
        private final ImageView ivGender;
        private final TextView tvLocation;
        private final TextView tvDescContent;

        public ContentHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            ivIcon = itemView.findViewById(R.id.activity_friend_detail_iv_icon);
            tvRemarkName = itemView.findViewById(R.id.activity_friend_detail_tv_remark_name);
            tvNickname = itemView.findViewById(R.id.activity_friend_detail_tv_nickname);
            ivGender = itemView.findViewById(R.id.activity_friend_detail_iv_gender);
            tvLocation = itemView.findViewById(R.id.activity_friend_detail_tv_location);
            tvDescContent = itemView.findViewById(R.id.activity_friend_detail_tv_desc_content);
        }
    }

    private class ActionHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView actionTv;
        private CircularProgressDrawable load;

        public ActionHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            actionTv = itemView.findViewById(R.id.activity_friend_detail_action_tv);
        }
    }
}
