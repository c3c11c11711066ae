/*
 * Shows and edits the settings of one chat, either a group or a single peer, chosen by the id and
 * flag in the start intent. onCreate reads the extras and builds a RecyclerView whose first row is
 * a grid of member avatars and whose other rows come from the options list. It then loads local
 * data on a background executor and asks the server for fresh info. Changes are written to the
 * local database or sent as socket instructions under a new session id, and replies arrive through
 * newMsg and error, which post view updates through mHandler. The preparing flag keeps rebuilds of
 * options and users from overlapping.
 */
package org.cyridor.hello.imchat.chatdetail.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.net.socket.Instruction;
import com.cyridor.library.yun.net.socket.status.CmdInstructionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.imchat.ImContract;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.imchat.chatdetail.util.ImageUtils;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ChatsEntity;
import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.database.entity.MessageEntity;
import org.cyridor.hello.imchat.database.entity.PartialField;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;
import org.cyridor.hello.imchat.relationship.AddGroupActivity;
import org.cyridor.hello.imchat.relationship.FriendDetailActivity;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.view.customview.CustomItemDecoration;
import org.cyridor.hello.view.customview.CustomLinearManager;
import org.cyridor.hello.view.customview.ProgressImageView;
import org.cyridor.hello.view.customview.RoundedImageView.JMRoundedImageView;

/**
 * 单聊或群聊的设置
 */
public class ImSettingActivity extends LightBarActivity implements ImContract.View {

    /**
     * Intent extra keys for the chat id, the group flag and the two caller-chosen extra names
     * under which results go back. startForResult writes all four and invalidation reads them
     * back.
     */
    private static final String IM_SETTING_USER_OR_GROUP_ID = "ugId";
    private static final String IM_SETTING_IS_GROUP = "cig";
    private static final String IM_SETTING_RESULT_KEY = "rk";
    private static final String IM_SETTING_RESULT_NEW_USER_CHANGED = "rrk";

    /**
     * root is used only as the parent when inflating dialog layouts with attachToRoot false, so
     * dialog views get matching layout params without being added to it.
     */
    private ConstraintLayout root;
    /**
     * Loading overlay views, shown by startLoading and hidden by stopLoading; initLoading must
     * have filled them before either runs.
     */
    private ConstraintLayout loadingLayout;
    private ProgressImageView loading;
    private TextView loadingTip;

    /**
     * 上一个界面传入的聊天id，群id或单聊id
     */
    private String target;
    /**
     * 聊天的id是否代表群id
     */
    private boolean isGroup;
    /**
     * 自己在群聊的nick
     */
    private String groupNick;
    /**
     * 根据target所匹配的群、用户信息
     */
    private ContactEntity contactEntity;
    /**
     * 根据accountID得到的用户名
     */
    private String myName;
    /**
     * 群聊复用，和群用户相关的操作，是否发生，如是，当发生了变化则返回给来源界面
     */
    private boolean newUserChanged;

    /**
     * users feeds the avatar grid in the header row, and options feeds every row after it, so
     * adapter position p shows options.get(p - 1). Both lists are filled on executor threads by
     * prepareBase, prepareTargetInfo and prepareUserList and are read by the adapter on the main
     * thread.
     */
    private VAdapter vAdapter;
    private final List<User> users = new ArrayList<>();
    private final List<OptionItem> options = new ArrayList<>();
    /**
     * Posts view work to the looper of the thread that builds the activity. onPause sets it to
     * null and onResume recreates it, so work posted by background code while paused is dropped;
     * callers copy it into a local first so it cannot turn null between the check and the post.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept as a field so the same runnable can be posted many times, and
     * removeCallbacksAndMessages in onPause clears it with everything else.
     */
    private final Runnable stopLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            stopLoading();
        }
    };
    /**
     * Rebinds every row; posted only after options and users have both been rebuilt in full.
     */
    private final Runnable refreshDataRunnable = new Runnable() {
        @Override
        public void run() {
            vAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Holds the dialog last built by handleClick. Its button listeners call dismiss on this field
     * when clicked, and by then it points to the dialog they belong to.
     */
    private AlertDialog dialog;
    /**
     * 防止多线程准备数据
     */
    private final AtomicBoolean preparing = new AtomicBoolean(false);

    /**
     * Cap passed to loadOrderedUsers, and also the index at which prepareUserList stops adding
     * cells, so at most LIMIT - 1 = 19 member avatars appear before the plus cell.
     */
    private static final int LIMIT = 20;

    /**
     * Adapter view types. The three option types are stored in OptionItem.type and returned for
     * option rows, header and footer are chosen by position in getItemViewType, and the error type
     * comes only from the single item added by showErr.
     */
    private static final int TYPE_OPTION_NORMAL = 0;
    private static final int TYPE_OPTION_TOGGLE = 1;
    private static final int TYPE_OPTION_DESC = 2;
    private static final int TYPE_HEADER = 3;
    private static final int TYPE_FOOTER = 4;
    private static final int TYPE_ERROR = 5;
    /**
     * Extra names supplied by the caller. They stay null when absent, and setResultAndFinish then
     * leaves the matching result extra out.
     */
    private String showNameChangedKey;
    private String newUserChangedKey;

    /**
     * showNameChangedKey and newUserChangedKey are the extra names under which results are
     * returned to the caller. A null activity does nothing.
     */
    public static void startForResult(AppCompatActivity activity, String userOrGroupId, boolean isGroup, String showNameChangedKey, String newUserChangedKey, int requestCode) {
        // Uses startActivityForResult, so the extras put by setResultAndFinish reach the caller's
        // onActivityResult under requestCode.
        if (null == activity) return;
        Intent intent = new Intent(activity, ImSettingActivity.class);
        intent.putExtra(IM_SETTING_USER_OR_GROUP_ID, userOrGroupId);
        intent.putExtra(IM_SETTING_IS_GROUP, isGroup);
        intent.putExtra(IM_SETTING_RESULT_KEY, showNameChangedKey);
        intent.putExtra(IM_SETTING_RESULT_NEW_USER_CHANGED, newUserChangedKey);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only a group chat reports RESULT_OK. It carries the current show-name flag when
     * contactEntity is loaded, and the newUserChanged flag. A single chat returns RESULT_CANCELED
     * with an empty intent. Both paths finish the activity.
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        if (isGroup) {
            if (!TextUtils.isEmpty(showNameChangedKey) && contactEntity != null) {
                intent.putExtra(showNameChangedKey, contactEntity.isShowName);
            }
            if (!TextUtils.isEmpty(newUserChangedKey)) {
                intent.putExtra(newUserChangedKey, newUserChanged);
            }
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Returns true when the screen cannot run: no intent, either required extra missing, or an
     * empty id. It also copies the id, group flag and optional result keys into fields, so it must
     * run before anything reads isGroup or target.
     */
    private boolean invalidation() {
        Intent intent = getIntent();
        if (null != intent && intent.hasExtra(IM_SETTING_USER_OR_GROUP_ID)
                && intent.hasExtra(IM_SETTING_IS_GROUP)) {
            target = intent.getStringExtra(IM_SETTING_USER_OR_GROUP_ID);
            isGroup = intent.getBooleanExtra(IM_SETTING_IS_GROUP, false);
            if (intent.hasExtra(IM_SETTING_RESULT_KEY)) {
                showNameChangedKey = intent.getStringExtra(IM_SETTING_RESULT_KEY);
            }
            if (intent.hasExtra(IM_SETTING_RESULT_NEW_USER_CHANGED)) {
                newUserChangedKey = intent.getStringExtra(IM_SETTING_RESULT_NEW_USER_CHANGED);
            }
            // An id extra that is present but null or empty still counts as invalid.
            return TextUtils.isEmpty(target);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_setting);
        // On invalid input the activity returns its result and finishes before any view wiring, so
        // root, the loading views and the adapter stay unset.
        if (invalidation()) {
            setResultAndFinish();
            return;
        }
        root = findViewById(R.id.activity_im_setting_layout_root);

        initStatusBar();
        // initLoading must run before initContent, because initContent starts prepare, and the
        // stopLoadingRunnable that prepare posts touches the loading views.
        initLoading();
        initContent();

        // prepare shows local database data first; this request then asks the server for current
        // group or user info.
        refreshData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause drops the handler, so a resumed activity needs a new one before background work
        // can post to it again.
        if (null == mHandler) {
            mHandler = new Handler();
        }
        // Subscribes to the codes newMsg handles that are not tied to a request: 109, 113 and
        // 1001. Replies to requests are subscribed per session id where each request is sent.
        ImMsgContainer.getInstance().addRegister(this, new int[]{109, 113, 1001});
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribes and discards pending posts, then hides the overlay at once, since a queued
        // stopLoadingRunnable would otherwise be lost.
        ImMsgContainer.getInstance().removeRegister(this);
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        stopLoading();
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
        // Returns the same result as the back button in the title bar.
        setResultAndFinish();
        super.onBackPressed();
    }

    private void initStatusBar() {
        findViewById(R.id.activity_im_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultAndFinish();
            }
        });
        TextView title = findViewById(R.id.activity_im_setting_text);
        title.setText("聊天信息");
    }

    /**
     * 向服务器请求最新的群或用户信息
     */
    private void refreshData() {
        // The session id is registered before the instruction is sent, so a quick reply is not
        // missed. Group ids use the group-info instruction and single ids the user-info one.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String sessionID = StringUtils.getUUID();
                ImMsgContainer.getInstance().addRegister(ImSettingActivity.this, new String[]{sessionID});
                if (isGroup) {
                    AppProfile.getInstance().send(Instruction.groupInfo(target, sessionID));
                } else {
                    AppProfile.getInstance().send(Instruction.userInfo(target, sessionID, null));
                }
            }
        });
    }

    private void initContent() {
        RecyclerView recyclerView = findViewById(R.id.activity_im_setting_rv);
        CustomLinearManager linearManager = new CustomLinearManager(this);
        linearManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearManager);
        // Line decorator with a 30dp left inset. The optional drawable is mutated before being
        // resized to 10dp tall, so other users of the same drawable resource keep their size.
        CustomItemDecoration decoration = new CustomItemDecoration(this, 1);
        decoration.setLeftOffset((int) getResources().getDimension(R.dimen.thirty_dp));
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.item_decorator_line).mutate();
        int drawableFullHeight = (int) getResources().getDimension(R.dimen.ten_dp);
        drawable.setSize(0, drawableFullHeight);
        decoration.setOptionalDrawable(drawable);
        // These are adapter positions, where 0 is the avatar header and p maps to options.get(p -
        // 1) in the order prepareTargetInfo adds items. In a group, 3 is the notice row and 11 the
        // clear-history row. In a single chat, 1, 3 and 4 are search history, pin and clear
        // history.
        if (isGroup) {
            decoration.setOptionalDrawablePosition(Arrays.asList(0, 3, 4, 7, 9, 10, 11));
        } else {
            decoration.setOptionalDrawablePosition(Arrays.asList(0, 1, 3, 4));
        }
        recyclerView.addItemDecoration(decoration);
        vAdapter = new VAdapter();
        recyclerView.setAdapter(vAdapter);
        // The adapter is attached before prepare so the posted refresh has something to notify.
        // getItemCount stays 0 until options is filled.
        prepare();
    }

    private void initLoading() {
        loadingLayout = findViewById(R.id.activity_im_setting_load);
        loading = findViewById(R.id.activity_im_setting_load_iv);
        loadingTip = findViewById(R.id.activity_im_setting_load_text);
        loadingLayout.setVisibility(View.GONE);
    }

    private void startLoading(String tip) {
        loadingLayout.setVisibility(View.VISIBLE);
        // An empty click listener makes the overlay take every tap, so the rows beneath cannot be
        // used while a request is pending.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        loadingTip.setText(tip);
        loading.startLoad();
    }

    private void stopLoading() {
        // Also called from onPause and from posted runnables, so it resets every part of the
        // overlay whether or not startLoading ran.
        loadingTip.setText(null);
        loadingLayout.setOnClickListener(null);
        loading.stopLoad();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Builds and shows a dialog for the tapped option. Rename, nickname, quit and clear-history
     * get a dialog, while the options not yet open only toast and return before any dialog is
     * built. The dialog is created after the switch and stored in dialog, which the button
     * listeners read on click.
     */
    private void handleClick(int actionType) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        View dialogView = null;
        TextView confirm;
        TextView cancel;
        TextView content;
        switch (actionType) {
            case OptionItem.ACTION_GOTO_CHANGE_GROUP_NAME:
                dialogView = LayoutInflater.from(this).inflate(R.layout.activity_im_setting_dia_change, root, false);
                confirm = dialogView.findViewById(R.id.im_setting_change_dia_confirm);
                cancel = dialogView.findViewById(R.id.im_setting_change_dia_cancel);
                content = dialogView.findViewById(R.id.im_setting_change_dia_content);
                final TextView newNameInput = dialogView.findViewById(R.id.im_setting_change_dia_new_content);
                content.setText("修改群名称");
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: empty, longer than 20, then unchanged. Each failure
                        // toasts and keeps the dialog open. length counts UTF-16 units, so 20 CJK
                        // characters pass and 21 fail.
                        String newName = newNameInput.getText().toString();
                        if (TextUtils.isEmpty(newName)) {
                            toast("名称不可为空");
                            return;
                        }
                        if (newName.length() > 20) {
                            toast("不可超过20个字");
                            return;
                        }
                        if (newName.equals(contactEntity.uname)) {
                            toast("新群名与旧群名相同");
                            return;
                        }
                        // The dialog closes and the overlay shows before the request goes out. The
                        // overlay is hidden when the reply or error for this request reaches
                        // newMsg or error.
                        dialog.dismiss();
                        startLoading("正在更改群名称...");
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                String sessionID = StringUtils.getUUID();
                                ImMsgContainer.getInstance().addRegister(ImSettingActivity.this, new String[]{sessionID});
                                // Two pending entries are stored before sending: session id to
                                // group id, then group id to the new name. The 109 branch of
                                // newMsg expects the new name in its map under the group id.
                                CmdInstructionHandler.getInstance().pendingMsg(sessionID, target);
                                CmdInstructionHandler.getInstance().pendingMsg(target, newName);
                                AppProfile.getInstance().send(Instruction.modifyGroupInfo(target, newName, sessionID));
                            }
                        });
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case OptionItem.ACTION_GOTO_QR_CODE:
            case OptionItem.ACTION_GOTO_NOTICE:
            case OptionItem.ACTION_GOTO_CHAT_HISTORY:
                toast("暂未开放");
                return;
            case OptionItem.ACTION_CHANGE_MY_GROUP_NAME:
                dialogView = LayoutInflater.from(this).inflate(R.layout.activity_im_setting_dia_change, root, false);
                confirm = dialogView.findViewById(R.id.im_setting_change_dia_confirm);
                cancel = dialogView.findViewById(R.id.im_setting_change_dia_cancel);
                content = dialogView.findViewById(R.id.im_setting_change_dia_content);
                final TextView newNicknameInput = dialogView.findViewById(R.id.im_setting_change_dia_new_content);
                // Same flow as the rename dialog, but the input is compared with groupNick and
                // sent with the group-alias instruction.
                content.setText("此昵称只在这个群展示");
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newNickname = newNicknameInput.getText().toString();
                        if (TextUtils.isEmpty(newNickname)) {
                            toast("昵称不可为空");
                            return;
                        }
                        if (newNickname.length() > 20) {
                            toast("不可超过20个字");
                            return;
                        }
                        // groupNick is null when no nickname is stored, and then any non-empty
                        // input counts as new.
                        if (newNickname.equals(groupNick)) {
                            toast("新昵称与旧昵称相同");
                            return;
                        }
                        dialog.dismiss();
                        startLoading("正在更改昵称...");
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                String sessionID = StringUtils.getUUID();
                                ImMsgContainer.getInstance().addRegister(ImSettingActivity.this, new String[]{sessionID});
                                CmdInstructionHandler.getInstance().pendingMsg(sessionID, target);
                                CmdInstructionHandler.getInstance().pendingMsg(target, newNickname);
                                AppProfile.getInstance().send(Instruction.modifyGroupAlias(target, newNickname, sessionID));
                            }
                        });
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case OptionItem.ACTION_REPORT:
                toast("暂未开放");
                return;
            case OptionItem.ACTION_DELETE_GROUP:
                // Needs no input. Confirming shows the overlay and sends the quit instruction
                // under a new session id. The 2 branch of newMsg opens the main IM screen, and the
                // matching error branch toasts the failure.
                dialogView = LayoutInflater.from(this).inflate(R.layout.activity_im_setting_dia_confirm, root, false);
                confirm = dialogView.findViewById(R.id.im_setting_dia_confirm);
                cancel = dialogView.findViewById(R.id.im_setting_dia_cancel);
                content = dialogView.findViewById(R.id.im_setting_dia_content);
                content.setText("删除并退出后，将不再接受此群聊消息");
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startLoading("正在删除群...");
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                String sessionID = StringUtils.getUUID();
                                ImMsgContainer.getInstance().addRegister(ImSettingActivity.this, new String[]{sessionID});
                                CmdInstructionHandler.getInstance().pendingMsg(sessionID, target);
                                AppProfile.getInstance().send(Instruction.quitGroup(target, sessionID));
                            }
                        });
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case OptionItem.ACTION_CLEAR_HISTORY:
                dialogView = LayoutInflater.from(this).inflate(R.layout.activity_im_setting_dia_confirm, root, false);
                confirm = dialogView.findViewById(R.id.im_setting_dia_confirm);
                cancel = dialogView.findViewById(R.id.im_setting_dia_cancel);
                content = dialogView.findViewById(R.id.im_setting_dia_content);
                content.setText("确定删除群的聊天记录吗?");
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startLoading("正在删除群记录...");
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The chat row itself is kept: only its last-message preview is
                                // blanked and written back with insertChats.
                                ChatsEntity entity = ImManager.getInstance().getDb().chatsDao().loadChats(target);
                                entity.lastMsg = "";
                                ImManager.getInstance().getDb().chatsDao().insertChats(new ChatsEntity[]{entity});
                                //按每批500条计算需要删除的次数
                                long times = ImManager.getInstance().getDb().messageDao().count(target) / 500L + 1L;
                                // Example: 1200 stored messages give 1200 / 500 + 1 = 3 passes.
                                // Each pass loads the first 500 remaining rows at offset 0,
                                // because the pass before has already deleted the rows ahead of
                                // them.
                                for (int i = 0; i < times; i++) {
                                    List<MessageEntity> list = ImManager.getInstance().getDb().messageDao().loadMessage(target, 500, 0L);
                                    if (null != list && !list.isEmpty()) {
                                        ImManager.getInstance().getDb().messageDao().delete(list);
                                    }
                                }
                                // Local copy so onPause cannot null the handler between the check
                                // and the post. If the activity is paused, onPause has already
                                // hidden the overlay.
                                Handler handler = mHandler;
                                if (null != handler) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopLoading();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
        dialog = dialogBuilder.setView(dialogView).create();
        dialog.show();
    }

    @Override
    public void newMsg(String key, int msgWhat, Map<String, String> msgContent) {
        switch (msgWhat) {
            case 10:
                //等待的reply到达
                if (null != mHandler) {
                    mHandler.post(stopLoadingRunnable);
                }
                // If a rebuild already holds preparing, this reload is skipped, not queued. Only
                // groups are refreshed: the contact is reloaded, and on the main thread the name
                // row is rebuilt from it. That row is options index 0, adapter position 1.
                if (preparing.compareAndSet(false, true)) {
                    if (isGroup) {
                        final ContactEntity contactEntity = ImManager.getInstance().getDb().contactDao().loadContact(this.target);
                        if (null != contactEntity) {
                            if (null != mHandler) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // contactEntity is replaced on the main thread, where the
                                        // adapter reads it.
                                        ImSettingActivity.this.contactEntity = contactEntity;
                                        ImSettingActivity.this.options.set(0, ImSettingActivity.this.options.get(0).rebuild().extra(ImSettingActivity.this.contactEntity.uname).build());
                                        ImSettingActivity.this.vAdapter.notifyItemChanged(1);
                                    }
                                });
                            }
                        }
                    }
                    // preparing is released on every path inside the guard, so later reloads can
                    // run.
                    preparing.set(false);
                }
                break;
            case 2:
                if (null != mHandler) {
                    mHandler.post(stopLoadingRunnable);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Leaves this screen for the main IM screen. The error branch for the
                            // same code toasts that leaving the group failed.
                            ImMainActivity.startToIm(ImSettingActivity.this);
                        }
                    });
                }
                break;
            case 19:
                if (null != mHandler) {
                    mHandler.post(stopLoadingRunnable);
                }
                if (isGroup) {
                    //重新读取自己在群内的nick
                    String accountID = MtNetUtil.getInstance().getAccountID();
                    if (!TextUtils.isEmpty(accountID)) {
                        groupNick = ImManager.getInstance().getDb().groupDao().loadGroupNick(target, accountID);
                        if (null != mHandler) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The nickname row is options index 7 and adapter position 8.
                                    // An empty group nickname falls back to myName, as in
                                    // prepareTargetInfo.
                                    options.set(7, options.get(7).rebuild().extra(TextUtils.isEmpty(groupNick) ? myName : groupNick).build());
                                    vAdapter.notifyItemChanged(8);
                                }
                            });
                        }
                    }
                }
                break;
            case 109:
                // Accepts only messages for this group: key must equal target, and the new name is
                // read from msgContent under that same key. Empty names are ignored.
                if (isGroup && null != key && key.equals(target) && null != msgContent) {
                    String newName = msgContent.get(key);
                    if (!TextUtils.isEmpty(newName) && null != mHandler) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // contactEntity is updated in place so later rebinds keep the new
                                // name, then only the name row is redrawn.
                                contactEntity.uname = newName;
                                options.set(0, options.get(0).rebuild().extra(contactEntity.uname).build());
                                vAdapter.notifyItemChanged(1);
                            }
                        });
                    }
                }
                break;
            case 5:
            case 6:
            case 7:
                //重新加载数据
                if (preparing.compareAndSet(false, true)) {
                    if (isGroup) {
                        ContactEntity entity = ImManager.getInstance().getDb().contactDao().loadContact(target);
                        if (null != entity) {
                            contactEntity = entity;
                            prepareTargetInfo();
                            prepareUserList();
                            if (null != mHandler) {
                                mHandler.post(refreshDataRunnable);
                            }
                        }
                    } else if (null != (contactEntity = ImManager.getInstance().getDb().contactDao().loadContact(target))) {
                        prepareTargetInfo();
                        prepareUserList();
                        if (null != mHandler) {
                            mHandler.post(refreshDataRunnable);
                        }
                    }
                    preparing.set(false);
                }
                break;
            case 13:
                // Only the status field changes here and no row is redrawn. onBindViewHolder shows
                // the save toggle checked for status 1 and unchecked otherwise.
                if (null != contactEntity) {
                    contactEntity.status = 2;
                }
                break;
            case 12:
                if (null != contactEntity) {
                    contactEntity.status = 1;
                }
                break;
            case 1001:
                // key is a contact id. Its row is reloaded, then on the main thread it is swapped
                // into the matching grid cell. No match gives index -1 and is ignored. User.equals
                // compares contact ids only, so the plus cell never matches.
                if (TextUtils.isEmpty(key)) return;
                PartialField.User user = ImManager.getInstance().getDb().contactDao().loadPartialByKey(key);
                if (null == user) return;
                User updated = new User();
                updated.user = user;
                Handler userHandler = mHandler;
                if (null == userHandler) return;
                userHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int index = users.indexOf(updated);
                        if (index < 0) return;
                        User item = users.get(index);
                        // The replacement keeps the old ImageView and layout params, so the header
                        // grid shows it in the same cell.
                        updated.imageView = item.imageView;
                        updated.params = item.params;
                        users.set(index, updated); //针对相同用户的头像替换
                        vAdapter.notifyDataSetChanged();
                    }
                });
                break;

            case 113:
                // For this group only, msgContent must hold a uid under the group id.
                // newUserChanged becomes true when ImChatShowingUserContainer reports a change.
                // Nothing sets it back to false, so setResultAndFinish reports it.
                if (isGroup && null != key && key.equals(target) && null != msgContent && msgContent.containsKey(key)) {
                    String uid = msgContent.get(key);
                    if (null != uid) {
                        boolean changed = ImChatShowingUserContainer.getInstance().changeAliasItem(target, uid);
                        if (changed) {
                            newUserChanged = true;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void error(String key, int msgWhat) {
        switch (msgWhat) {
            case 2:
                if (null != mHandler) {
                    mHandler.post(stopLoadingRunnable);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toast("退出群聊失败");
                        }
                    });
                }
                break;
            case 10:
                if (null != mHandler) {
                    mHandler.post(stopLoadingRunnable);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toast("修改群名称失败");
                        }
                    });
                }
                break;
            case 19:
                if (null != mHandler) {
                    mHandler.post(stopLoadingRunnable);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toast("修改昵称失败");
                        }
                    });
                }
                break;
            case 12:
                if (!isGroup) return;
                if (null != mHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toast("保存到通讯录失败");
                            if (null != contactEntity) {
                                // A failed save puts the toggle back to unsaved.
                                contactEntity.status = 2;
                            }
                            vAdapter.notifyItemChanged(7);
                        }
                    });
                }
                break;
            case 13:
                if (!isGroup) return;
                if (null != mHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toast("从通讯录移除失败");
                            if (null != contactEntity) {
                                // A failed removal puts the toggle back to saved.
                                contactEntity.status = 1;
                            }
                            vAdapter.notifyItemChanged(7);
                        }
                    });
                }
                break;
            case 210:
                if (null != mHandler) {
                    mHandler.post(stopLoadingRunnable);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Shown when leaving the group is refused; the text asks the user to
                            // hand over group admin rights first.
                            toast("请先转移群组管理权限");
                        }
                    });
                }
                break;
        }
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Used for the first load and for retry from the error row. On the network executor it skips
     * if another rebuild holds preparing. On success it fills options and users, then posts the
     * overlay hide and a full redraw. On failure prepareBase has already posted the error state.
     */
    private void prepare() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                if (preparing.compareAndSet(false, true)) {
                    if (prepareBase()) { //失败时由prepareBase展示错误项
                        prepareTargetInfo();
                        prepareUserList();
                        Handler handler = mHandler;
                        if (null != handler) {
                            handler.post(stopLoadingRunnable);
                            handler.post(refreshDataRunnable);
                        }
                    }
                    preparing.set(false);
                }
            }
        });
    }

    /**
     * Replaces options with one error item, so getItemCount returns 1. The redraw is posted only
     * when the activity is not paused.
     */
    private void showErr() {
        options.clear();
        options.add(new OptionItem.Builder().item("", TYPE_ERROR).build());
        Handler handler = mHandler;
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Loads what every later step needs. For a group it first reads the user's own nickname in the
     * group and the user's name; with no account id known, both keep their previous values.
     * Returns false after posting the error state when target has no contact row.
     */
    private boolean prepareBase() {
        options.clear();
        if (isGroup) { //查找群内自己的nick
            String accountID = MtNetUtil.getInstance().getAccountID();
            if (!TextUtils.isEmpty(accountID)) {
                groupNick = ImManager.getInstance().getDb().groupDao().loadGroupNick(target, accountID);
                myName = ImManager.getInstance().getDb().contactDao().getUserName(accountID);
            }
        }

        contactEntity = ImManager.getInstance().getDb().contactDao().loadContact(target);
        if (null == contactEntity) {
            showErr();
        }
        return null != contactEntity;
    }

    /**
     * Fills options in display order. Other code depends on these indexes: newMsg rebuilds index 0
     * (group name) and index 7 (group nickname), error redraws adapter position 7 (index 6, save
     * toggle), and initContent lists divider positions. All of them must change together with any
     * reordering.
     */
    private void prepareTargetInfo() {
        options.clear();
        if (isGroup) {
            options.add(new OptionItem.Builder().item("群聊名称", contactEntity.uname, TYPE_OPTION_DESC).actionType(OptionItem.ACTION_GOTO_CHANGE_GROUP_NAME).build());
            options.add(new OptionItem.Builder().item("群二维码", "", TYPE_OPTION_DESC).actionType(OptionItem.ACTION_GOTO_QR_CODE).build());
            options.add(new OptionItem.Builder().item("群公告", "", TYPE_OPTION_DESC).actionType(OptionItem.ACTION_GOTO_NOTICE).build());
            options.add(new OptionItem.Builder().item("查找聊天记录", TYPE_OPTION_NORMAL).actionType(OptionItem.ACTION_GOTO_CHAT_HISTORY).build());
            options.add(new OptionItem.Builder().item("消息免打扰", TYPE_OPTION_TOGGLE).actionType(OptionItem.ACTION_TOGGLE_MUTE).build());
            options.add(new OptionItem.Builder().item("置顶聊天", TYPE_OPTION_TOGGLE).actionType(OptionItem.ACTION_TO_TOP).build());
            options.add(new OptionItem.Builder().item("保存到通讯录", TYPE_OPTION_TOGGLE).actionType(OptionItem.ACTION_SAVE_GROUP).build());
            options.add(new OptionItem.Builder().item("我在本群的昵称", TextUtils.isEmpty(groupNick) ? myName : groupNick, TYPE_OPTION_DESC).actionType(OptionItem.ACTION_CHANGE_MY_GROUP_NAME).build());
            options.add(new OptionItem.Builder().item("显示群成员昵称", TYPE_OPTION_TOGGLE).actionType(OptionItem.ACTION_SHOW_NAME).build());
            options.add(new OptionItem.Builder().item("投诉", TYPE_OPTION_NORMAL).actionType(OptionItem.ACTION_REPORT).build());
            options.add(new OptionItem.Builder().item("清空聊天记录", TYPE_OPTION_NORMAL).actionType(OptionItem.ACTION_CLEAR_HISTORY).build());
        } else {
            options.add(new OptionItem.Builder().item("查找聊天记录", TYPE_OPTION_NORMAL).actionType(OptionItem.ACTION_GOTO_CHAT_HISTORY).build());
            options.add(new OptionItem.Builder().item("消息免打扰", TYPE_OPTION_TOGGLE).actionType(OptionItem.ACTION_TOGGLE_MUTE).build());
            options.add(new OptionItem.Builder().item("置顶聊天", TYPE_OPTION_TOGGLE).actionType(OptionItem.ACTION_TO_TOP).build());
            options.add(new OptionItem.Builder().item("清空聊天记录", TYPE_OPTION_NORMAL).actionType(OptionItem.ACTION_CLEAR_HISTORY).build());
            options.add(new OptionItem.Builder().item("投诉", TYPE_OPTION_NORMAL).actionType(OptionItem.ACTION_REPORT).build());
        }
    }

    /**
     * Builds the grid cells. Each carries its own ImageView and 1-based GridLayout params. A
     * cell's side is a fifth of the screen width, for example 1080 px gives 216 px, with 15dp
     * padding inside. A plus cell with no user always comes last.
     */
    private void prepareUserList() {
        //分为群和单聊
        users.clear();
        int size = ParameterUtil.screenWidth(this) / 5;
        int padding = ViewHelper.dp2px(this, 15);
        int row = 1;
        int column = 1;
        if (isGroup) {
            // Member ids come back in the DAO's order, at most LIMIT of them. A null result leaves
            // only the plus cell, at row 1, column 1.
            List<String> ids = ImManager.getInstance().getDb().groupDao().loadOrderedUsers(target, LIMIT);
            if (null != ids) {
                //按顺序展示用户
                List<PartialField.User> orderedUsers = ImManager.getInstance().getDb().contactDao().loadFieldUsers(ids);
                //管理员
                PartialField.User groupManager = null;
                // The manager is used only when contactEntity names one and that id is still a
                // member of this group.
                if (null != contactEntity.groupManager &&
                        ImManager.getInstance().getDb().groupDao().hasItem(target, contactEntity.groupManager) > 0) {
                    groupManager = ImManager.getInstance().getDb().contactDao().loadFieldUser(contactEntity.groupManager);
                }
                //自己
                String accountID = MtNetUtil.getInstance().getAccountID();
                PartialField.User mySelf = null;
                if (null != accountID) {
                    mySelf = ImManager.getInstance().getDb().contactDao().loadFieldUser(accountID);
                }
                if (null != orderedUsers && !orderedUsers.isEmpty()) {
                    //管理员矫正顺序、自己矫正顺序
                    if (null != groupManager) {
                        // The manager moves to the first slot and, if the current user is someone
                        // else, the current user moves to the second. With no manager the current
                        // user stays in place. remove relies on PartialField.User equality.
                        orderedUsers.remove(groupManager);
                        orderedUsers.add(0, groupManager);
                        if (!groupManager.equals(mySelf)) {
                            if (null != mySelf) {
                                orderedUsers.remove(mySelf);
                                orderedUsers.add(1, mySelf);
                            }
                        }
                    }
                    for (int i = 1; i <= orderedUsers.size() + 1; i++) { //群的话，最后要多加一个空图标
                        // Maps the 1-based index i onto a 5-column grid. For example, i = 7 gives
                        // row 7 / 5 + 1 = 2, column 2, and i = 10 gives row 2, column 5. Row and
                        // column are set before the break check, so after the loop they hold the
                        // slot just past the last member, which the plus cell takes. With 3
                        // members that slot is row 1, column 4.
                        row = i / 5;
                        column = i % 5;
                        if (i % 5 == 0) {
                            column = 5;
                        } else {
                            row += 1;
                        }
                        // Stops at the first index past the member count or at LIMIT, so at most
                        // 19 members show. With 20 or more members the plus cell lands at row 4,
                        // column 5.
                        if (i >= LIMIT || i > orderedUsers.size()) {
                            break;
                        }
                        User cell = new User();
                        JMRoundedImageView img = new JMRoundedImageView(this);
                        img.setCornerRadius(getResources().getDimension(R.dimen.five_dp));
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(column));
                        params.width = size;
                        params.height = size;
                        img.setPadding(padding, padding, padding, padding);
                        params.setGravity(Gravity.START);
                        cell.user = orderedUsers.get(i - 1);
                        cell.imageView = img;
                        cell.params = params;
                        users.add(cell);
                    }
                }
            }
        } else {
            //加载对方的信息
            User peerCell = new User();
            // A single chat shows one peer built from contactEntity at row 1, column 1. column is
            // set to 2 so the plus cell follows it.
            PartialField.User peer = new PartialField.User();
            peer.contactID = contactEntity.contactID;
            peer.uname = contactEntity.uname;
            peer.thumbnail = contactEntity.thumbnail;
            peer.headIcon = contactEntity.headIcon;
            peerCell.user = peer;
            peerCell.imageView = new JMRoundedImageView(this);
            peerCell.imageView.setCornerRadius(getResources().getDimension(R.dimen.five_dp));
            peerCell.imageView.setPadding(padding, padding, padding, padding);
            peerCell.params = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(1));
            peerCell.params.width = size;
            peerCell.params.height = size;
            peerCell.params.setGravity(Gravity.START);
            users.add(peerCell);
            column = 2;
        }

        //末尾的加号图标
        User plusCell = new User();
        // Having no user is how onBindViewHolder recognises this cell and shows the add icon.
        plusCell.imageView = new JMRoundedImageView(this);
        plusCell.imageView.setCornerRadius(getResources().getDimension(R.dimen.five_dp));
        plusCell.imageView.setPadding(padding, padding, padding, padding);
        plusCell.params = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(column));
        plusCell.params.width = size;
        plusCell.params.height = size;
        plusCell.params.setGravity(Gravity.START);
        users.add(plusCell);
    }

    /**
     * Row 0 is the avatar header, and rows 1 to options.size() show options.get(position - 1). A
     * group has one more footer row after the options. For example, a group with 11 options has 13
     * rows with the footer at 12, and a single chat with 5 options has 6 rows and no footer.
     */
    private class VAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (TYPE_HEADER == viewType) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_setting_item_header, parent, false);
                holder = new HeaderHolder(headerView);
            } else if (TYPE_FOOTER == viewType) {
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_setting_item_footer, parent, false);
                holder = new FooterHolder(footerView);
            } else if (TYPE_OPTION_DESC == viewType) {
                View optionDescView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_setting_item_option_desc, parent, false);
                holder = new OptionDescHolder(optionDescView);
            } else if (TYPE_OPTION_TOGGLE == viewType) {
                View optionToggleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_setting_item_option_toggle, parent, false);
                holder = new OptionToggleHolder(optionToggleView);
            } else if (TYPE_ERROR == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_text_item, parent, false);
                holder = new OptionErrorHolder(view);
            } else {
                // Any type not matched above, including TYPE_OPTION_NORMAL, gets the normal row
                // layout.
                View optionNormalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_setting_item_option_normal, parent, false);
                holder = new OptionNormalHolder(optionNormalView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == TYPE_HEADER) {
                HeaderHolder h = (HeaderHolder) holder;
                // The "see all" label shows only in groups.
                if (isGroup) {
                    h.showAllTv.setVisibility(View.VISIBLE);
                    h.showAllTv.setText("查看全部");
                } else {
                    h.showAllTv.setVisibility(View.GONE);
                }
                if (null != users) {
                    h.gridLayout.removeAllViews();
                    int size = users.size();
                    for (int i = 0; i < size; i++) {
                        User user = users.get(i);
                        if (null != user.user) { //有用户头像
                            // The avatar loads from the local thumbnail with the remote head icon
                            // and uses the contact id as the database key. Tapping it opens that
                            // user's detail page, passing the group id in a group chat.
                            ImageUtils.getInstance().load(new ImageUtils.Builder().local(user.user.thumbnail).remote(user.user.headIcon).dbPrimaryKey(user.user.contactID).dbType(ImageUtils.TYPE_SINGLE), ImSettingActivity.this, user.imageView);
                            final String toUser = user.user.contactID;
                            user.imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FriendDetailActivity.start(ImSettingActivity.this, toUser, 3, isGroup ? target : null, !isGroup);
                                }
                            });
                        } else { //无用户头像，置入加号
                            ImageLoaderUtils.loadImageView(ImSettingActivity.this, R.drawable.pic_add, user.imageView);
                            user.imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // In a group the plus cell invites members to this group; in a
                                    // single chat it starts creating a new group.
                                    if (isGroup) {
                                        AddGroupActivity.startForInvite(ImSettingActivity.this, target);
                                    } else {
                                        AddGroupActivity.startForCreate(ImSettingActivity.this);
                                    }
                                }
                            });
                        }
                        // The grid is cleared at the start of each bind and every entry is added
                        // again, so binding again does not add the same ImageView twice.
                        h.gridLayout.addView(user.imageView, user.params);
                    }
                }
            } else if (holder.getItemViewType() == TYPE_OPTION_DESC) {
                OptionDescHolder h = (OptionDescHolder) holder;
                OptionItem item = options.get(position - 1);
                h.keyTv.setText(item.title);
                h.valueTv.setText(item.extra);
            } else if (holder.getItemViewType() == TYPE_OPTION_TOGGLE) {
                OptionToggleHolder h = (OptionToggleHolder) holder;
                OptionItem item = options.get(position - 1);
                h.keyTv.setText(item.title);
                // Each toggle reads its state from contactEntity. setChecked fires the
                // checked-change listener, which returns early because the value already matches
                // contactEntity.
                if (item.actionType == OptionItem.ACTION_TOGGLE_MUTE) {
                    h.toggle.setChecked(contactEntity.ignore);
                } else if (item.actionType == OptionItem.ACTION_SAVE_GROUP) {
                    h.toggle.setChecked(contactEntity.status == 1);
                } else if (item.actionType == OptionItem.ACTION_SHOW_NAME) {
                    h.toggle.setChecked(contactEntity.isShowName);
                } else if (item.actionType == OptionItem.ACTION_TO_TOP) {
                    h.toggle.setChecked(contactEntity.isTop);
                }
            } else if (holder.getItemViewType() == TYPE_OPTION_NORMAL) {
                OptionNormalHolder h = (OptionNormalHolder) holder;
                OptionItem item = options.get(position - 1);
                h.keyTv.setText(item.title);
            } else if (holder.getItemViewType() == TYPE_FOOTER) {
                FooterHolder h = (FooterHolder) holder;
                h.footer.setText("删除并退出");
            } else if (holder.getItemViewType() == TYPE_ERROR) {
                OptionErrorHolder h = (OptionErrorHolder) holder;
                h.content.setText("加载失败，点击重新加载");
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header. The footer position options.size() + 1 is only
            // reached in groups, because a single chat's count stops before it.
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == options.size() + 1) {
                return TYPE_FOOTER;
            }
            return options.get(position - 1).type;
        }

        @Override
        public int getItemCount() {
            // With no options loaded yet the list is empty, so not even the header shows before
            // the first load ends.
            if (options.isEmpty()) {
                return 0;
            } else if (options.size() == 1 && options.get(0).type == TYPE_ERROR) {
                return 1;
            } else {
                return isGroup ? options.size() + 2 : options.size() + 1;
            }
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View view;
        GridLayout gridLayout;
        TextView showAllTv;

        HeaderHolder(View view) {
            super(view);
            this.view = view;
            this.gridLayout = view.findViewById(R.id.activity_im_setting_item_header_users);
            this.showAllTv = view.findViewById(R.id.activity_im_setting_item_header_tv_more);
            // Only groups get a listener on the label, and onClick checks isGroup again.
            if (isGroup) {
                this.showAllTv.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (isGroup) {
                // Passes the group name only when the contact is loaded.
                ImGroupUserListActivity.start(ImSettingActivity.this, target, null != contactEntity ? contactEntity.uname : null);
            }
        }
    }

    private class OptionNormalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View view;
        TextView keyTv;
        ImageView arrowIv;

        OptionNormalHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            this.keyTv = view.findViewById(R.id.activity_im_setting_item_normal_title);
            this.arrowIv = view.findViewById(R.id.activity_im_setting_item_normal_arrow);
            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener sits on the whole item view, whose id is compared here. pos >= 0 leaves
            // out NO_POSITION while a row is being removed or rebound, and pos - 1 turns the
            // adapter position into the options index.
            if (view.getId() == R.id.activity_im_setting_item_normal_layout) {
                int pos = getAdapterPosition();
                if (pos >= 0) {
                    handleClick(options.get(pos - 1).actionType);
                }
            }
        }
    }

    private class OptionToggleHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        View view;
        TextView keyTv;
        Switch toggle;

        OptionToggleHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            this.keyTv = view.findViewById(R.id.activity_im_setting_item_toggle_title);
            this.toggle = view.findViewById(R.id.activity_im_setting_item_toggle_toggle);
            this.toggle.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Each branch first compares with the value held in contactEntity and returns when
            // they are equal, which also ignores setChecked calls made during binding. Otherwise
            // it updates contactEntity at once, then persists the change on the executor.
            if (compoundButton.getId() == R.id.activity_im_setting_item_toggle_toggle) {
                int pos = getAdapterPosition();
                if (pos >= 0) {
                    int actionType = options.get(pos - 1).actionType;
                    // The only toggle that goes to the server. Saving sets status 1 and removing
                    // sets 2 before sending, and the error branches for 12 and 13 put the old
                    // status back.
                    if (actionType == OptionItem.ACTION_SAVE_GROUP) {
                        boolean oldValue = null != contactEntity && contactEntity.status == 1;
                        if (isChecked == oldValue) return;
                        if (null != contactEntity) {
                            contactEntity.status = isChecked ? 1 : 2;
                        }
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                String sessionID = StringUtils.getUUID();
                                CmdInstructionHandler.getInstance().pendingMsg(sessionID, target);
                                ImMsgContainer.getInstance().addRegister(ImSettingActivity.this, new String[]{sessionID});
                                if (isChecked) {
                                    AppProfile.getInstance().send(Instruction.saveToContact(target, sessionID));
                                } else {
                                    AppProfile.getInstance().send(Instruction.removeGroup(target, sessionID));
                                }
                            }
                        });
                    } else if (actionType == OptionItem.ACTION_TO_TOP) {
                        // Pin and mute are written to both the contact and chat tables, with no
                        // server request.
                        boolean oldValue = null != contactEntity && contactEntity.isTop;
                        if (isChecked == oldValue) return;
                        if (null != contactEntity) {
                            contactEntity.isTop = isChecked;
                        }
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                ImManager.getInstance().getDb().contactDao().isTop(target, isChecked);
                                ImManager.getInstance().getDb().chatsDao().isTop(target, isChecked);
                            }
                        });
                    } else if (actionType == OptionItem.ACTION_TOGGLE_MUTE) {
                        boolean oldValue = null != contactEntity && contactEntity.ignore;
                        if (isChecked == oldValue) return;
                        if (null != contactEntity) {
                            contactEntity.ignore = isChecked;
                        }
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                ImManager.getInstance().getDb().contactDao().ignore(target, isChecked);
                                ImManager.getInstance().getDb().chatsDao().ignore(target, isChecked);
                            }
                        });
                    } else if (actionType == OptionItem.ACTION_SHOW_NAME) {
                        // Written to both tables. Turning it on also asks
                        // ImChatShowingUserContainer to fill aliases for the group.
                        // setResultAndFinish returns the latest value.
                        boolean oldValue = null != contactEntity && contactEntity.isShowName;
                        if (isChecked == oldValue) return;
                        if (null != contactEntity) {
                            contactEntity.isShowName = isChecked;
                        }
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                ImManager.getInstance().getDb().contactDao().showName(target, isChecked);
                                ImManager.getInstance().getDb().chatsDao().showName(target, isChecked);
                                if (isChecked) {
                                    ImChatShowingUserContainer.getInstance().fillAlias(target);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private class OptionDescHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View view;
        TextView keyTv;
        TextView valueTv;
        ImageView arrowIv;

        OptionDescHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            this.keyTv = view.findViewById(R.id.activity_im_setting_item_desc_title);
            this.valueTv = view.findViewById(R.id.activity_im_setting_item_desc_sub);
            this.arrowIv = view.findViewById(R.id.activity_im_setting_item_desc_arrow);
            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.activity_im_setting_item_desc_layout) {
                int pos = getAdapterPosition();
                if (pos >= 0) {
                    // Same index mapping as the normal row: pos - 1 picks the option whose action
                    // handleClick runs.
                    handleClick(options.get(pos - 1).actionType);
                }
            }
        }
    }

    private class OptionErrorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View view;
        TextView content;

        OptionErrorHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            this.content = view.findViewById(R.id.common_text_item_tv);
            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Tapping the error row runs prepare again as a retry.
            if (view.getId() == R.id.common_text_layout) {
                prepare();
            }
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View view;
        TextView footer;

        FooterHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            this.footer = view.findViewById(R.id.activity_im_setting_item_footer);
            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The footer always opens the quit-group confirmation.
            if (view.getId() == R.id.activity_im_setting_item_footer_layout) {
                handleClick(OptionItem.ACTION_DELETE_GROUP);
            }
        }
    }

    /**
     * A grid cell: the view and params that place it, plus the contact data, which is null for the
     * plus cell.
     */
    private class User {
        JMRoundedImageView imageView;
        GridLayout.LayoutParams params;
        PartialField.User user;

        @Override
        public boolean equals(Object obj) {
            // Equal only when both sides have a user and their contact ids match, so case 1001 can
            // find a member's cell with a freshly built User.
            if (null == user) return false;
            if (obj instanceof User) {
                return null != ((User) obj).user && ((User) obj).user.contactID.equals(user.contactID);
            }
            return false;
        }
    }

}
