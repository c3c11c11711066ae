/*
 * Shows a screen for sending a friend request to one user, whose id, icon, name, join type and
 * optional group id arrive as Intent extras set by start. Tapping activity_add_detail_right shows
 * a blocking load layer. A background task then records the request in the local verify-friend and
 * contact tables, registers this activity with ImMsgContainer for the new message id, and sends a
 * user-info instruction and an add-user instruction. ImMsgContainer later calls newMsg or error,
 * which post to the main thread through mHandler to show a toast, hide the loader and, on success,
 * close the screen. While paused the activity is unregistered and mHandler is null, so a late
 * callback shows no toast and does not close the screen.
 */
package org.cyridor.hello.imchat.relationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.net.socket.Instruction;
import com.cyridor.library.yun.net.socket.status.CmdInstructionHandler;

import java.util.Map;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.ImContract;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.database.entity.VerifyFriendEntity;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;
import org.cyridor.hello.view.customview.CircleImageView;
import org.cyridor.hello.view.customview.ProgressImageView;

public class AddDetailActivity extends LightBarActivity implements ImContract.View {
    private EditText mEditText;

    private ConstraintLayout loadLayout;
    private ProgressImageView loadIv;

    /**
     * Created here and again in onResume, and set to null in onPause. Callbacks copy it into a
     * local first, so the null check and the post see the same object even if onPause runs in
     * between.
     */
    private Handler mHandler = new Handler();

    /**
     * Target user id from the ADD_DETAIL_USER_ID extra; it is never empty once onCreate gets past
     * invalidation.
     */
    private String who;

    /**
     * Intent extra keys shared by start and invalidation; both must use the same strings.
     */
    private static final String ADD_DETAIL_USER_ID = "id";
    private static final String ADD_DETAIL_USER_ICON = "ic";
    private static final String ADD_DETAIL_USER_NAME = "nm";
    private static final String ADD_DETAIL_JOIN_TYPE = "jt";
    private static final String ADD_DETAIL_OPTIONAL_GID = "opg";
    private String userIcon;
    private String userName;
    /**
     * Stays 0 if the extra is absent; it is copied into the contact record when the request is
     * sent.
     */
    private int joinType;

    /**
     * Put into the Intent only when non-empty, so otherwise it stays null and is passed as null to
     * Instruction.userInfo.
     */
    private String optionalGid;

    /**
     * Does nothing when context is null or id is empty, because the screen needs a target id.
     */
    public static void start(Context context, String id, String icon, String name, int joinType, String optionalGid) {
        if (context == null || TextUtils.isEmpty(id)) return;
        Intent intent = new Intent(context, AddDetailActivity.class);
        intent.putExtra(ADD_DETAIL_USER_ID, id);
        intent.putExtra(ADD_DETAIL_USER_ICON, icon);
        intent.putExtra(ADD_DETAIL_USER_NAME, name);
        intent.putExtra(ADD_DETAIL_JOIN_TYPE, joinType);
        if (!TextUtils.isEmpty(optionalGid)) {
            intent.putExtra(ADD_DETAIL_OPTIONAL_GID, optionalGid);
        }
        context.startActivity(intent);
    }

    /**
     * Returns true when the screen must close: no Intent, no id extra, or an empty id. As a side
     * effect it fills who and whichever optional fields have extras.
     */
    private boolean invalidation() {
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra(ADD_DETAIL_USER_ID)) return true;
        who = intent.getStringExtra(ADD_DETAIL_USER_ID);
        if (intent.hasExtra(ADD_DETAIL_USER_ICON)) {
            userIcon = intent.getStringExtra(ADD_DETAIL_USER_ICON);
        }
        if (intent.hasExtra(ADD_DETAIL_USER_NAME)) {
            userName = intent.getStringExtra(ADD_DETAIL_USER_NAME);
        }
        if (intent.hasExtra(ADD_DETAIL_JOIN_TYPE)) {
            joinType = intent.getIntExtra(ADD_DETAIL_JOIN_TYPE, 0);
        }
        if (intent.hasExtra(ADD_DETAIL_OPTIONAL_GID)) {
            optionalGid = intent.getStringExtra(ADD_DETAIL_OPTIONAL_GID);
        }
        return TextUtils.isEmpty(who);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_detail);

        // Checked after setContentView but before any init method, so those methods can rely on
        // who being set.
        if (invalidation()) {
            finish();
            return;
        }

        initStatusBar();
        initEdit();
        initLoad();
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
        // The first call creates the Observer and the second appends type 8 to it, so any event of
        // that type reaches newMsg or error even without a matching id.
        ImMsgContainer.getInstance().addRegister(this);
        ImMsgContainer.getInstance().addRegister(this, 8);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering drops type 8 and any pending message id, so a reply that arrives after
        // this reaches neither callback here.
        ImMsgContainer.getInstance().removeRegister(this);

        // Hides the load layer, because results that arrive while paused are no longer delivered
        // here.
        stopLoad();

        if (mHandler != null) {
            // Drops queued toast and finish posts, then nulls the field so later callbacks find no
            // handler.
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

    @Override
    public void newMsg(String msgId, int type, Map<String, String> bundle) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toast("验证消息已发送");
                    stopLoad();
                    finish();
                }
            });
        } else {
            // Reached only while mHandler is null, that is, after onPause and before the next
            // onResume.
            stopLoad();
        }
    }

    @Override
    public void error(String msgId, int type) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toast("发送验证失败");
                    stopLoad();
                }
            });
        }
    }

    private void toast(String msg) {
        Toast toast = Toast.makeText(AddDetailActivity.this, msg, Toast.LENGTH_LONG);
        // Places the toast at the top centre, offset 30 px down.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 30);
        toast.show();
    }

    private void initStatusBar() {
        findViewById(R.id.activity_add_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.activity_add_detail_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The load layer goes up before the task is queued, and the message text is read
                // here on the main thread rather than inside the networkIO task.
                startLoad();
                String verifyMsg = mEditText.getText().toString();
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // This id keys both the stored verify record and the ImMsgContainer
                        // registration, so a reply carrying it reaches this activity.
                        String msgId = StringUtils.getUUID();

                        VerifyFriendEntity verifyFriendEntity = new VerifyFriendEntity();
                        verifyFriendEntity.msgId = msgId;
                        verifyFriendEntity.uid = who;
                        // Every request sent from this screen stores these fixed values; isRead is
                        // set to 1 instead of the field default of 0.
                        verifyFriendEntity.joinType = 4;
                        verifyFriendEntity.addType = 1;
                        verifyFriendEntity.isRead = 1;
                        verifyFriendEntity.verifyMsg = verifyMsg;
                        // Whole seconds since the epoch: the long division truncates and the
                        // result widens to double, so 12345 ms gives 12.0.
                        verifyFriendEntity.lastTime = System.currentTimeMillis() / 1000;
                        ImManager.getInstance().getDb().verifyFriendDao().insertAll(verifyFriendEntity);

                        // Updates the stored contact when one exists, keeping its other fields;
                        // otherwise it builds a new one with only contactID set before passing it
                        // to insertUser.
                        ContactEntity contactEntity = ImManager.getInstance().getDb().contactDao().loadContact(who);
                        if (contactEntity == null) {
                            contactEntity = new ContactEntity();
                            contactEntity.contactID = who;
                        }
                        contactEntity.status = 2;
                        contactEntity.joinType = joinType;
                        contactEntity.joinTime = System.currentTimeMillis() / 1000;
                        ImManager.getInstance().getDb().contactDao().insertUser(contactEntity);

                        // Registered before either instruction is sent, so the Observer already
                        // holds msgId when a reply can come back.
                        ImMsgContainer.getInstance().addRegister(AddDetailActivity.this, msgId);

                        // A separate id that ties the add-user instruction to the
                        // CmdInstructionHandler.pendingMsg entry for who; it differs from msgId.
                        String specCode = StringUtils.getUUID();

                        CmdInstructionHandler.getInstance().pendingMsg(specCode, who);

                        // The user-info request gets a third fresh id, and optionalGid may be null
                        // here.
                        AppProfile.getInstance().send(Instruction.userInfo(who, StringUtils.getUUID(), optionalGid));
                        AppProfile.getInstance().send(Instruction.addUser(who, "apply", verifyMsg, specCode));
                    }
                });
            }
        });
    }


    /**
     * Fills in the icon and name from the extras and pre-fills the message with "我是 " plus the
     * current user's name, placing the cursor at the end. For example, the name abc gives "我是 abc"
     * with the selection at 6; with no name the text is "我是 " with the selection at 3.
     */
    private void initEdit() {
        CircleImageView iv = findViewById(R.id.activity_add_detail_user_icon);
        ImageLoaderUtils.loadWithError(this, userIcon, iv);

        TextView nm = findViewById(R.id.activity_add_detail_user_name);
        nm.setText(userName);

        mEditText = findViewById(R.id.activity_add_detail_edit);
        String mtUserName = MtUserInfo.getInstance().getName();
        String def = "我是 ";
        if (!TextUtils.isEmpty(mtUserName)) {
            def = def + mtUserName;
        }
        mEditText.setText(def);
        mEditText.setSelection(def.length());
    }

    /**
     * The layer starts hidden; startLoad and stopLoad toggle it.
     */
    private void initLoad() {
        loadLayout = findViewById(R.id.activity_add_detail_load);
        loadIv = findViewById(R.id.activity_add_detail_load_iv);
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * Making the layer clickable with a no-op listener stops taps from reaching the send button,
     * so a second request cannot start while one is pending.
     */
    private void startLoad() {
        loadLayout.setVisibility(View.VISIBLE);
        loadLayout.setClickable(true);
        // 拦截加载层下方的点击
        loadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        loadIv.startLoad();
    }

    /**
     * Reverses every step of startLoad, so taps reach the views below again.
     */
    private void stopLoad() {
        loadIv.clearAnimation();
        loadIv.stopLoad();
        loadLayout.setClickable(false);
        loadLayout.setVisibility(View.GONE);
        loadLayout.setOnClickListener(null);
    }
}
