/*
 * Runs a voice call screen on a QNRTCEngine, either to answer an incoming call or to place an
 * outgoing SOS call. onCreate reads and checks the launch extras, then inflates one of two view
 * stubs: the incoming stub offers accept and decline, while the outgoing path shows the in-call
 * view and gets a room token on a network thread. Once a token is held, initEngine builds an
 * engine with one local audio track and the room is joined; the CONNECTED state publishes that
 * track and starts the timer. Engine callbacks keep userMap, keyed by user id, in step with square
 * tiles laid out on rootLayout, and the call is hung up when the room empties. Call states go to
 * peers as JSON through AppProfile, while QNManager holds the shared call data such as sponsor,
 * room name and token.
 */
package org.cyridor.hello.chat.qnchat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.channel.OnlineUser;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.SosInfo;
import com.cyridor.library.yun.net.socket.data.chat.send.CallOut;
import com.cyridor.library.yun.net.socket.data.chat.send.CallState;
import com.cyridor.library.yun.net.socket.data.chat.send.TwoMoreBaseInfo;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.model.QNAudioDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.commonlibrary.aty.ChatChangeModeTopTextView;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.CircleImageView;

/**
 * Acts as the click listener for the three in-call buttons, as the engine's event listener, and as
 * the view of the IQNContract presenter that onCreate creates.
 */
public class RoomActivity extends BaseActivity
        implements View.OnClickListener, QNRTCEngineEventListener, IQNContract.View {

    /**
     * Keys of the launch extras; start writes them and validateIntent reads them back.
     */
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_IS_ADMIN = "is_admin";
    private static final String EXTRA_IS_SOS = "is_sos";
    private static final String EXTRA_USER = "voice_user";

    private static final String TAG = "RoomActivity";
    /**
     * The only two accepted values of the type extra; onCreate finishes for any other value. When
     * the extra is absent, type keeps its default of TYPE_VOICE_OUT.
     */
    public static final String TYPE_CALL_IN = "type_call", TYPE_VOICE_OUT = "type_call_out";

    /**
     * Each one is checked in onCreate; the first that is not granted ends the screen with
     * RESULT_CANCELED before the presenter is set up.
     */
    private static final String[] MANDATORY_PERMISSIONS = {
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET"
    };

    /**
     * Null until initEngine runs, and set back to null in onDestroy after destroy. Each call to
     * initEngine replaces it with a new engine.
     */
    private QNRTCEngine mEngine;
    private QNTrackInfo mLocalAudioTrack;
    /**
     * Holds only mLocalAudioTrack; it is published as a whole once the room state reaches
     * CONNECTED.
     */
    private List<QNTrackInfo> mLocalTrackList;

    private RelativeLayout rootLayout;
    private IQNContract.Presenter mPresenter;

    private CircleImageView mToggleMuteButton;
    private CircleImageView mToggleSpeakerButton;

    private Chronometer mTimer;
    private Toast mLogToast;
    private AlertDialog mKickOutDialog;
    /**
     * mRoomToken comes from QNManager or from the token request and is reused by every joinRoom
     * call, including the rejoin in onError. sosUserAccount is set only for SOS launches.
     */
    private String mRoomToken, sosUserAccount;
    private String type = TYPE_VOICE_OUT;
    /**
     * mIsJoinedRoom turns true on CONNECTED and is never cleared, so each joinRoom guard skips
     * once the room has been reached.
     */
    private boolean mIsAdmin = false, mIsSos = false, mIsJoinedRoom = false;
    /**
     * Created lazily by initCallingView and cancelled on accept, decline and onPause.
     */
    private WaitConfirmCountDown waitConfirmCountDown = null;

    /**
     * Built on the thread that creates the activity, so runnables posted here from network threads
     * run their dialogs and view changes on the main thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Highest tile slot getParams will place: 9 by default, 6 once the root layout measures wider
     * than tall.
     */
    private int maxShowCount = 9;
    private TextView voiceUserName;
    private CircleImageView voiceUserIcon;
    private ViewStub onVoiceStub, onCallStub;
    /**
     * Set by the stub inflate listeners so each stub is inflated at most once; a stub that has
     * already inflated has left the view hierarchy and cannot inflate again.
     */
    private boolean onVoiceInflated = false, onCallInflated = false;
    /**
     * The incoming-call panel; hidden when the call is accepted.
     */
    private View callWaiting;

    /**
     * For an SOS launch an empty user makes this return without starting anything, so the caller
     * gets no screen and no error. Example: start(ctx, TYPE_VOICE_OUT, false, true, "") does
     * nothing.
     */
    public static void start(Context context, String type, boolean isAdmin, boolean isSos, String user) {
        Intent intent = new Intent(context, RoomActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_IS_ADMIN, isAdmin);
        intent.putExtra(EXTRA_IS_SOS, isSos);
        if (isSos) {
            if (TextUtils.isEmpty(user)) return;
            intent.putExtra(EXTRA_USER, user);
        }
        context.startActivity(intent);
    }

    /**
     * Fills mIsAdmin, mIsSos and type from the extras. It returns false only for an SOS launch
     * whose user is missing or empty; any non-SOS launch passes, even with an unknown type, which
     * onCreate rejects afterwards.
     */
    private boolean validateIntent() {
        Intent intent = getIntent();
        mIsAdmin = intent.getBooleanExtra(EXTRA_IS_ADMIN, false);
        mIsSos = intent.getBooleanExtra(EXTRA_IS_SOS, false);
        if (intent.hasExtra(EXTRA_TYPE)) type = intent.getStringExtra(EXTRA_TYPE);
        if (mIsSos) {
            if (intent.hasExtra(EXTRA_USER)) {
                sosUserAccount = intent.getStringExtra(EXTRA_USER);
                return !TextUtils.isEmpty(sosUserAccount);
            } else return false;
        }
        return true;
    }

    @SuppressLint("InlinedApi")
    private static int getSystemUiVisibility() {
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        return flags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the call screen appear over the lock screen, turn the display on and keep it on for
        // the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().getDecorView()
                .setSystemUiVisibility(getSystemUiVisibility());
        setContentView(R.layout.activity_room);

        // Rejects a bad intent before any stub, listener or engine is set up; the message is shown
        // after finish because the activity is still alive until it is destroyed.
        if (!validateIntent()) {
            finish();
            ChatChangeModeTopTextView.showMessageView(this, "拨打失败, 未知用户");
            return;
        }

        onVoiceStub = findViewById(R.id.room_on_voice_stub);
        // The two inflate listeners set the flags that initVoiceView and initCallingView check.
        onVoiceStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                onVoiceInflated = true;
            }
        });
        onCallStub = findViewById(R.id.room_on_call_stub);
        onCallStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                onCallInflated = true;
            }
        });
        // Incoming calls show only the accept and decline panel and wait; outgoing calls show the
        // in-call view and start getting a token at once.
        if (TYPE_CALL_IN.equals(type)) {
            initCallingView();
        } else if (TYPE_VOICE_OUT.equals(type)) {
            initVoiceView();
            initVoiceToken();
        } else {
            finish();
            ChatChangeModeTopTextView.showMessageView(this, "拨打失败");
            return;
        }

        // Call-state updates are posted to mHandler so the checks and UI run on the main thread.
        // Once any tile is in userMap they are ignored, so a call that has started is not closed
        // by them. Statuses 2, 3 and 4 each clear the listener, show their message and finish; any
        // other status leaves the screen as it is.
        QNManager.getInstance().setStateListener(new QNManager.CallStateListener() {
            @Override
            public void state(final int status) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!userMap.isEmpty()) return;
                        if (status == 2) {
                            QNManager.getInstance().setStateListener(null);
                            ChatChangeModeTopTextView.showMessageView(RoomActivity.this,
                                    "对方挂断了通话");
                        } else if (status == 3) {
                            QNManager.getInstance().setStateListener(null);
                            ChatChangeModeTopTextView.showMessageView(RoomActivity.this,
                                    "无人应答");
                        } else if (status == 4) {
                            QNManager.getInstance().setStateListener(null);
                            ChatChangeModeTopTextView.showMessageView(RoomActivity.this,
                                    "对方忙线中");
                        } else {
                            return;
                        }
                        finish();
                    }
                });
            }
        });

        // This check runs after the stubs have been inflated and the outgoing token request may
        // already have started.
        for (String permission : MANDATORY_PERMISSIONS) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                logAndToast("Permission " + permission + " is not granted");
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
        }

        // The presenter is created only once and handed to BaseActivity, which releases it again
        // in onDestroy.
        if (mPresenter == null) {
            mPresenter = new QNP(this);
        }
        initBasePresenter(mPresenter);
    }

    /**
     * Inflates the incoming-call stub once, starts the ring tone and a countdown of 60,000 ms
     * ticking every 10,000 ms. If no button is pressed first, the countdown's onFinish stops the
     * tone and closes the screen, so an unanswered incoming call ends after one minute.
     */
    private void initCallingView() {
        if (!onCallInflated) {
            onCallStub.inflate();
            callWaiting = findViewById(R.id.call_waiting);
            final CircleImageView callUserIcon = findViewById(R.id.call_user_icon);
            final TextView callUserName = findViewById(R.id.call_user_name);
            final TextView reason = findViewById(R.id.call_reason_des);
            VoiceManager.getInstance().playForeverAnyway(4);
            if (waitConfirmCountDown == null) {
                waitConfirmCountDown = new WaitConfirmCountDown(1000 * 60, 1000 * 10);
            }
            waitConfirmCountDown.start();
            // Decline clears the call-state listener so no later status acts on a closing screen,
            // stops the tone and countdown, sends state 2 to the sponsor (the same state
            // onCallHangUp sends) and finishes.
            findViewById(R.id.bottom_call_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QNManager.getInstance().setStateListener(null);
                    VoiceManager.getInstance().stopTip();
                    if (waitConfirmCountDown != null) waitConfirmCountDown.cancel();
                    sendToServer(2, QNManager.getInstance().getSponsor());
                    finish();
                }
            });
            // Accept hides the waiting panel and shows the in-call view, then works on a network
            // thread: it sets the "user" permission and takes the token QNManager already holds.
            // An empty token shows an error dialog on the main thread; otherwise the engine is
            // built, the room joined and state 1 sent to the sponsor.
            findViewById(R.id.bottom_call_ok_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QNManager.getInstance().setStateListener(null);
                    VoiceManager.getInstance().stopTip();
                    if (waitConfirmCountDown != null) waitConfirmCountDown.cancel();
                    callWaiting.setVisibility(View.GONE);
                    initVoiceView();
                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            QNManager.getInstance().setQnPermission("user");
                            mRoomToken = QNManager.getInstance().getQnToken();
                            if (TextUtils.isEmpty(mRoomToken)) {
                                JMLog.i("err 1: app Token");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        reportError("连接失败，请稍后再试。");
                                    }
                                });
                            } else {
                                initEngine();
                                // The token was just checked as non-empty, so this join runs
                                // whenever the new engine exists and the room has not been reached
                                // yet.
                                if (mEngine != null && !mIsJoinedRoom && !StringUtils.isEmpty(mRoomToken)) {
                                    QNManager.getInstance().setQnToken(mRoomToken);
                                    mEngine.joinRoom(mRoomToken);
                                }
                                // Sent after the join request is made, whether or not the guard
                                // above let the join run.
                                sendToServer(1, QNManager.getInstance().getSponsor());
                            }
                        }
                    });
                }
            });
            callUserName.setText(QNManager.getInstance().getSponsorName());
            ImageLoaderUtils.loadImageView(this, QNManager.getInstance().getSponsorPic(),
                    callUserIcon);
            callUserIcon.setBorderColor(Color.WHITE);
            callUserIcon.setBorderWidth(1);

            // The reason text and its background are both set only when a reason exists, so an
            // empty reason leaves the view as the layout defines it.
            if (!StringUtils.isEmpty(QNManager.getInstance().getCallReason())) {
                reason.setBackground(getResources().getDrawable(R.drawable.call_reason_bg));
                reason.setText(QNManager.getInstance().getCallReason());
            }
        }
    }

    /**
     * Inflates the in-call stub once, routes its three buttons to onClick and measures the root
     * layout once. It also starts the ring tone, which keeps playing until onRemoteUserJoined or
     * onPause stops it; on an accepted incoming call this starts it again right after the accept
     * handler stopped it.
     */
    private void initVoiceView() {
        if (!onVoiceInflated) {
            onVoiceStub.inflate();
            mTimer = findViewById(R.id.timer);

            final CircleImageView voiceDisconnectButton = findViewById(R.id.disconnect_button);
            mToggleMuteButton = findViewById(R.id.microphone_button);
            mToggleSpeakerButton = findViewById(R.id.speaker_button);

            rootLayout = findViewById(R.id.room_root_layout);

            voiceDisconnectButton.setOnClickListener(this);
            mToggleMuteButton.setOnClickListener(this);
            mToggleSpeakerButton.setOnClickListener(this);

            // The listener removes itself on the first layout pass, so maxShowCount is decided
            // once from the first measured size; before Jelly Bean only the older remove method
            // exists.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Landscape layouts only fit two rows of tiles
                    if (rootLayout.getHeight() < rootLayout.getWidth()) {
                        maxShowCount = 6;
                    }
                }
            });

            voiceUserName = findViewById(R.id.voice_user_name);
            voiceUserIcon = findViewById(R.id.voice_user_icon);
            String name = null, icon = null;
            // Name and icon come only from a known SOS user whose msgObj is read as SosInfo; both
            // must be non-empty, or the placeholders keep their layout defaults.
            if (mIsSos) {
                BaseInfo sosUser = QNManager.getInstance().getSosUser(sosUserAccount);
                if (sosUser != null) {
                    name = ((SosInfo) sosUser.msgObj).nickName;
                    icon = ((SosInfo) sosUser.msgObj).headPic;
                }
            }
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(icon)) {
                voiceUserName.setText(name);
                ImageLoaderUtils.loadImageView(this, icon,
                        voiceUserIcon);
                voiceUserIcon.setBorderColor(Color.WHITE);
                voiceUserIcon.setBorderWidth(1);
            }
            VoiceManager.getInstance().playForeverAnyway(4);
        }
    }

    /**
     * Outgoing SOS call. With no SOS user on record, it reuses a room name and token already held
     * by QNManager if both are set, and joins that room with a new engine. If neither is set, it
     * finishes. With a user on record, a token is requested on the network thread.
     */
    private void initVoiceToken() {
        // A non-SOS outgoing launch never sets sosUserAccount, so it always ends here with a
        // failure toast.
        if (StringUtils.isEmpty(sosUserAccount)) {
            Toast.makeText(this, "呼叫失败", Toast.LENGTH_LONG).show();
            finish();
        } else {
            final BaseInfo user = QNManager.getInstance().getSosUser(sosUserAccount);
            if (user == null) {
                // Both the room name and the token must be non-empty to reuse them; if either one
                // is empty the call fails and the screen closes.
                if (!TextUtils.isEmpty(QNManager.getInstance().getRoomName()) &&
                        !TextUtils.isEmpty(QNManager.getInstance().getQnToken())) {
                    mRoomToken = QNManager.getInstance().getQnToken();
                    initEngine();
                    if (mEngine != null && !mIsJoinedRoom && !StringUtils.isEmpty(mRoomToken)) {
                        mEngine.joinRoom(mRoomToken);
                    }
                    return;
                }
                Toast.makeText(this, "呼叫失败。", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The room name from SosInfo is stored before the request so later call-state messages
            // carry it. Code "0" leads to the token branch; "-1" and every other code each show
            // their own error dialog on the main thread.
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    QNManager.getInstance().setRoomName(((SosInfo) user.msgObj).callRoom);
                    JsonUtils.Result result = NetWrapper.syncRequest(104);
                    if ("0".equals(result.code)) {
                        QNManager.getInstance().setQnPermission("admin");
                        // The response text is read as a JSON map whose "data" entry is the token;
                        // for example {"data":"abc"} makes mRoomToken "abc". A missing map or key
                        // shows a failure dialog.
                        Map data = GsonUtils.gsonToMaps(result.msg, Object.class);
                        if (data != null && data.containsKey("data")) {
                            mRoomToken = (String) data.get("data");
                            QNManager.getInstance().setQnToken(mRoomToken);
                            // A screen closed while the token was on its way joins and calls no one.
                            if (isFinishing()) {
                                return;
                            }
                            // The engine is built only after the finishing check, so a closed
                            // screen creates no engine.
                            initEngine();
                            if (mEngine != null && !mIsJoinedRoom && !StringUtils.isEmpty(mRoomToken)) {
                                QNManager.getInstance().setQnToken(mRoomToken);
                                mEngine.joinRoom(mRoomToken);
                            }
                            // Invites the callee into the SOS room; this is sent even when the
                            // join guard above skipped the join.
                            notifyServer(sosUserAccount, ((SosInfo) user.msgObj).callRoom);
                        } else {
                            JMLog.i("err 1: app Token");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    reportError("呼叫失败");
                                }
                            });
                        }
                    } else if ("-1".equals(result.code)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                reportError("请求通话失败。");
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                reportError("网络异常。");
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Sends two messages in order to the given account: a "callout" with caller, callee, "voice"
     * type, time, app id, room and an empty reason, then a "callstate" with st 0 for the same
     * room. Both carry holdTime 60, and times are whole seconds, so 12,345 ms becomes 12.
     */
    private void notifyServer(String account, String roomName) {
        final TwoMoreBaseInfo<CallOut> twoMoreBaseInfo = new TwoMoreBaseInfo<>();
        twoMoreBaseInfo.opt = "2more";
        twoMoreBaseInfo.fromUser = MtNetUtil.getInstance().getAccountID();
        twoMoreBaseInfo.holdTime = 60;
        twoMoreBaseInfo.toUser = account;
        twoMoreBaseInfo.msgType = "callout";
        final CallOut callOut = new CallOut();
        callOut.fromUser = MtNetUtil.getInstance().getAccountID();
        callOut.toUser = account;
        callOut.callType = "voice";
        callOut.callTime = System.currentTimeMillis() / 1000;
        callOut.appId = QNManager.getInstance().getQnAppID();
        callOut.roomName = roomName;
        callOut.reason = "";
        twoMoreBaseInfo.msgObj = callOut;
        AppProfile.getInstance().send(GsonUtils.gsonString(twoMoreBaseInfo));

        final TwoMoreBaseInfo<CallState> twoMoreStateInfo = new TwoMoreBaseInfo<>();
        twoMoreStateInfo.opt = "2more";
        twoMoreStateInfo.fromUser = MtNetUtil.getInstance().getAccountID();
        twoMoreStateInfo.holdTime = 60;
        twoMoreStateInfo.toUser = account;
        twoMoreStateInfo.msgType = "callstate";
        final CallState callState = new CallState();
        callState.fromUser = MtNetUtil.getInstance().getAccountID();
        callState.toUser = account;
        callState.callTime = System.currentTimeMillis() / 1000;
        callState.appId = QNManager.getInstance().getQnAppID();
        callState.roomName = roomName;
        callState.st = 0;
        twoMoreStateInfo.msgObj = callState;
        AppProfile.getInstance().send(GsonUtils.gsonString(twoMoreStateInfo));
    }

    /**
     * Adds the tile for the own account at slot 1 (top left) with the local audio track, at most
     * once because the account is the map key. Slot 1 is always within maxShowCount, which is
     * never below 6, so the null branch is not reached through getParams.
     */
    private void addMyself() {
        if (!userMap.containsKey(MtNetUtil.getInstance().getAccountID())) {
            RelativeLayout.LayoutParams params = getParams(1);
            final UserTrackView userTile = new UserTrackView(this);
            if (params != null) {
                rootLayout.addView(userTile, params);
                userMap.put(MtNetUtil.getInstance().getAccountID(), userTile);
                userTile.setText(MtUserInfo.getInstance().getName());
                userTile.setImg(this, MtUserInfo.getInstance().getImageUrl());
                List<QNTrackInfo> trackInfos = new ArrayList<>();
                trackInfos.add(mLocalAudioTrack);
                userTile.setUserTrackInfo(trackInfos);
            } else {
                JMLog.d( "ms param err");
            }
        }
    }

    /**
     * Each call builds a new engine with this activity as its listener, and a new local list
     * holding one master audio track at 64,000 bps (64 kbps). The track is not published here;
     * that waits for the CONNECTED state.
     */
    public void initEngine() {
        mEngine = QNRTCEngine.createEngine(getApplicationContext());
        mEngine.setEventListener(this);
        mLocalTrackList = new ArrayList<>();
        mLocalAudioTrack = mEngine.createTrackInfoBuilder()
                .setSourceType(QNSourceType.AUDIO)
                .setBitrate(64000)
                .setMaster(true)
                .create();
        mLocalTrackList.add(mLocalAudioTrack);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Joins only when an engine exists, the room has not been reached and a token is held, so
        // repeated resumes after CONNECTED do nothing.
        if (mEngine != null && !mIsJoinedRoom && !StringUtils.isEmpty(mRoomToken)) {
            mEngine.joinRoom(mRoomToken);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the foreground cancels the 60 s countdown, clears the call-state listener and
        // stops the tone; an incoming call left ringing then no longer closes itself.
        super.onPause();
        if (waitConfirmCountDown != null) {
            waitConfirmCountDown.cancel();
        }
        QNManager.getInstance().setStateListener(null);
        VoiceManager.getInstance().stopTip();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter and destroys the engine, then empties userMap; leaveRoom is not
        // called on this path.
        super.onDestroy();
        releaseBasePresenter(mPresenter);
        if (mEngine != null) {
            mEngine.destroy();
            mEngine = null;
        }
        userMap.clear();

    }

    /**
     * Back finishes the screen without leaving the room or sending a call state, unlike the
     * hang-up button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The mic and speaker icons follow the boolean each toggle returns: true shows the enabled
        // image, false the disabled one.
        int id = v.getId();
        if (id == R.id.disconnect_button) {
            onCallHangUp();
        } else if (id == R.id.microphone_button) {
            mToggleMuteButton.setImageResource(onToggleMic() ? R.drawable.microphone : R.drawable.microphone_disable);
        } else if (id == R.id.speaker_button) {
            mToggleSpeakerButton.setImageResource(onToggleSpeaker() ? R.drawable.loudspeaker : R.drawable.loudspeaker_disable);
        }
    }

    /**
     * Leaves the room if an engine exists, sends state 2 to the sponsor from QNManager on a
     * network thread, then finishes; onRemoteUserLeft uses it too when the room empties.
     */
    private void onCallHangUp() {
        if (mEngine != null) {
            mEngine.leaveRoom();
        }
        sendToServer(2, QNManager.getInstance().getSponsor());
        finish();
    }

    /**
     * Builds and sends the message on a network thread; the room name is read from QNManager at
     * send time, not when the call is queued.
     */
    private void sendToServer(final int state, final String account) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                final TwoMoreBaseInfo<CallState> twoMoreBaseInfo = new TwoMoreBaseInfo<>();
                twoMoreBaseInfo.opt = "2more";
                twoMoreBaseInfo.fromUser = MtNetUtil.getInstance().getAccountID();
                twoMoreBaseInfo.toUser = account;
                twoMoreBaseInfo.holdTime = 60;
                twoMoreBaseInfo.msgType = "callstate";
                final CallState callState = new CallState();
                callState.fromUser = MtNetUtil.getInstance().getAccountID();
                callState.toUser = account;
                callState.callTime = System.currentTimeMillis() / 1000;
                callState.appId = QNManager.getInstance().getQnAppID();
                callState.roomName = QNManager.getInstance().getRoomName();
                callState.st = state;
                twoMoreBaseInfo.msgObj = callState;
                AppProfile.getInstance().send(GsonUtils.gsonString(twoMoreBaseInfo));
            }
        });

    }

    /**
     * Flips the mic flag only when both engine and track exist; otherwise the current value is
     * returned unchanged. Example: starting from true, the first tap sets it to false and mutes
     * the track, and the button shows the disabled icon.
     */
    private boolean onToggleMic() {
        if (mEngine != null && mLocalAudioTrack != null) {
            mMicEnabled = !mMicEnabled;
            mLocalAudioTrack.setMuted(!mMicEnabled);
            mEngine.muteTracks(Collections.singletonList(mLocalAudioTrack));
        }
        return mMicEnabled;
    }

    /**
     * Disabling the speaker mutes all remote audio at once; with no engine the flag stays as it
     * is.
     */
    private boolean onToggleSpeaker() {
        if (mEngine != null) {
            mSpeakerEnabled = !mSpeakerEnabled;
            mEngine.muteRemoteAudio(!mSpeakerEnabled);
        }
        return mSpeakerEnabled;
    }

    /**
     * Cancels the previous toast so quick successive messages replace each other instead of
     * queueing.
     */
    private void logAndToast(String message) {
        Log.d(TAG, message);
        if (mLogToast != null) {
            mLogToast.cancel();
        }
        mLogToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        mLogToast.show();
    }

    /**
     * Reuses one dialog: the message and the positive button are replaced on each call, so
     * confirming kicks out the user of the latest call.
     */
    private void showKickoutDialog(final String userId) {
        if (mKickOutDialog == null) {
            mKickOutDialog = new AlertDialog.Builder(this)
                    .setNegativeButton("取消", null)
                    .create();
        }
        mKickOutDialog.setMessage("确定要踢出 " + userId + " 吗？");
        mKickOutDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mEngine.kickOutUser(userId);
            }
        });
        mKickOutDialog.show();
    }

    @Override
    public void onRoomStateChanged(QNRoomState state) {
        Log.i(TAG, "onRoomStateChanged:" + state.name());
        // CONNECTED publishes the local track, marks the room as joined and starts the timer from
        // zero. RECONNECTING stops the timer and RECONNECTED restarts it from zero, so after a
        // reconnect it shows time since reconnecting, not since the call began.
        switch (state) {
            case CONNECTING:
                logAndToast("正在连接....");
                break;
            case CONNECTED:
                mEngine.publishTracks(mLocalTrackList);
                mIsJoinedRoom = true;
                mTimer.setBase(SystemClock.elapsedRealtime());
                mTimer.start();
                break;
            case RECONNECTING:
                logAndToast("正在重连....");
                mTimer.stop();
                break;
            case RECONNECTED:
                logAndToast("连接成功");
                mTimer.setBase(SystemClock.elapsedRealtime());
                mTimer.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocalPublished(List<QNTrackInfo> list) {
        JMLog.d("local published");
        // Statistics are turned on only after the local track is published, which starts the
        // onStatisticsUpdated callbacks.
        mEngine.enableStatistics();
    }

    @Override
    public void onRemoteUserJoined(String userId, String userData) {
        JMLog.d( "remote User Joined : id = " + userId + " \tdata = " + userData);
        // The first remote arrival ends waiting: the call-state listener and tone are cleared and
        // the placeholder name and icon are hidden.
        QNManager.getInstance().setStateListener(null);
        VoiceManager.getInstance().stopTip();
        if (voiceUserName != null && voiceUserName.getVisibility() == View.VISIBLE)
            voiceUserName.setVisibility(View.GONE);
        if (voiceUserIcon != null && voiceUserIcon.getVisibility() == View.VISIBLE)
            voiceUserIcon.setVisibility(View.GONE);
        // Layout trace: the first remote user gets one large centred tile. When a second arrives,
        // the first moves to slot 2, addMyself fills slot 1, and the map size of 2 puts the
        // newcomer in slot 3. Each later user takes slot size + 1, e.g. slot 4 for a fourth entry.
        if (!userMap.containsKey(userId)) {
            RelativeLayout.LayoutParams params = null;
            final UserTrackView userTile = new UserTrackView(this);
            userTile.setTag(userMap.size() + 1);
            if (userMap.size() == 0) {
                params = getFirst();
            } else if (userMap.size() == 1) {
                Iterator<UserTrackView> iterator = userMap.values().iterator();
                if (iterator.hasNext()) {
                    iterator.next().setLayoutParams(getParams(2));
                }
                addMyself();
            }
            // Past maxShowCount getParams returns null, so that user gets no tile and no map
            // entry, and later callbacks for that id are ignored.
            if (params == null) params = getParams(userMap.size() + 1);
            if (params != null) {
                rootLayout.addView(userTile, params);
                userMap.put(userId, userTile);
                final OnlineUser participate = QNManager.getInstance().getParticipate(userId);
                if (participate != null) {
                    userTile.setText(participate.nickName);
                    userTile.setImg(this, participate.headPic);
                }
            } else {
                JMLog.d("param err");
            }
        }
    }

    @Override
    public void onRemoteUserLeft(String userId) {
        JMLog.d( "remote User Left : id = " + userId);
        // Remaining tiles keep their slots after a removal. The call hangs up when the map is
        // empty or only the own tile is left. Example: with self, A and B present, A leaving
        // leaves two entries and the call goes on; B then leaving leaves only self and hangs up.
        if (userMap.containsKey(userId)) {
            final UserTrackView userTile = userMap.remove(userId);
            userTile.onRemoveTrackInfo();
            rootLayout.removeView(userTile);
            if (userMap.size() == 0) {
                VoiceManager.getInstance().playTipAnyway(6);
                onCallHangUp();
            } else if (userMap.size() == 1 && !StringUtils.isEmpty(MtNetUtil.getInstance().getAccountID()) &&
                    userMap.get(MtNetUtil.getInstance().getAccountID()) != null) {
                VoiceManager.getInstance().playTipAnyway(6);
                onCallHangUp();
            }
        }
    }

    @Override
    public void onRemotePublished(String remoteUserId, List<QNTrackInfo> list) {
        // Only logged; the subscribed tracks reach their tile through onSubscribed.
        JMLog.d( "remote published : id = " + remoteUserId);
    }

    // Layout for the 1-based slot in a 3x3 grid of tiles
    private RelativeLayout.LayoutParams getParams(int count) {
        // Slots above maxShowCount or outside 1 to 9 return null. Each tile is a square a third of
        // the screen width, and rows come from top margins. Example on a 1080 px wide screen:
        // width is 360, slot 5 sits at left 360 and top 360, slot 9 at left 720 and top 720.
        if (count > maxShowCount) return null;
        int width = ParameterUtil.screenWidth(this) / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        switch (count) {
            case 1:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                return params;
            case 2:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                return params;
            case 3:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                return params;
            case 4:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.setMargins(0, width, 0, 0);
                return params;
            case 5:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.setMargins(width, width, 0, 0);
                return params;
            case 6:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.setMargins(0, width, 0, 0);
                return params;
            case 7:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(0, width + width, 0, 0);
                return params;
            case 8:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(width, width + width, 0, 0);
                return params;
            case 9:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(width + width, width + width, 0, 0);
                return params;
        }
        return null;
    }

    private RelativeLayout.LayoutParams getFirst() {
        // One centred square half the screen wide, e.g. 540 px on a 1080 px screen, used while
        // only one remote user is present.
        int width = ParameterUtil.screenWidth(this) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    public void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> list) {
        JMLog.d( "remote Unpublished : id = " + remoteUserId);
    }

    @Override
    public void onSubscribed(String remoteUserId, List<QNTrackInfo> list) {
        JMLog.d( "subscribed : remoteUserId = " + remoteUserId);
        // Tracks are handed to the tile of that user; users without a tile get nothing.
        if (userMap.containsKey(remoteUserId)) {
            UserTrackView userTile = userMap.get(remoteUserId);
            userTile.onAddTrackInfo(list);
        }
    }

    @Override
    public void onRemoteUserMuted(String remoteUserId, List<QNTrackInfo> list) {
        JMLog.d("remote user muted : id = " + remoteUserId);
        // Lets the tile refresh for the changed mute state; users without a tile are skipped.
        if (userMap.containsKey(remoteUserId))
            userMap.get(remoteUserId).onTracksMuteChanged();
    }

    @Override
    public void onKickedOut(String userId) {
        // Finishes without sending any call state to peers.
        Toast.makeText(this,
                "您被管理员踢出房间！！！", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onMessageReceived(QNCustomMessage qnCustomMessage) {

    }

    /**
     * Only reports for the own account, or with no user id, are logged. Bitrates are divided by
     * 1000 for kbps, so 64,000 logs as 64.
     */
    @Override
    public void onStatisticsUpdated(QNStatisticsReport statisticsReport) {
        if (statisticsReport.userId == null ||
                statisticsReport.userId.equals(MtNetUtil.getInstance().getAccountID())) {
            if (QNTrackKind.AUDIO.equals(statisticsReport.trackKind)) {
                JMLog.d( "音频码率:" + statisticsReport.audioBitrate / 1000 + "kbps \n" +
                        "音频丢包率:" + statisticsReport.audioPacketLostRate);
            } else if (QNTrackKind.VIDEO.equals(statisticsReport.trackKind)) {
                JMLog.d("视频码率:" + statisticsReport.videoBitrate / 1000 + "kbps \n"
                        + "视频丢包率:" + statisticsReport.videoPacketLostRate + " \n"
                        + "视频的宽:" + statisticsReport.width + " \n" +
                        "视频的高:" + statisticsReport.height + " \n"
                        + "视频的帧率:" + statisticsReport.frameRate);
            }
        }
    }

    @Override
    public void onAudioRouteChanged(QNAudioDevice qnAudioDevice) {
        JMLog.d("audio Route changed: " + qnAudioDevice.name());
    }

    @Override
    public void onCreateMergeJobSuccess(String streamId) {
        JMLog.d( "create merge job suc: " + streamId);
    }

    @Override
    public void onError(int errCode, String describe) {
        // These three codes show the token error dialog, which closes the screen when confirmed.
        if (errCode == 20103 || errCode == 10001 || errCode == 10002) {
            reportError("roomToken 错误，请重新加入房间");
        } else if (errCode == 20111 || errCode == 10004) {
            // For these codes every tile is removed and the map emptied before joining again with
            // the same token, so users who rejoin get fresh tiles through onRemoteUserJoined,
            // which skips ids already in the map.
            for (Map.Entry<String, UserTrackView> entry : userMap.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    if (entry.getValue().trackInfos() != null)
                        entry.getValue().onRemoveTrackInfo();
                    rootLayout.removeView(entry.getValue());
                }
            }
            userMap.clear();
            mEngine.joinRoom(mRoomToken);
        } else if (errCode == 20500) {
            reportError("发布失败，请重新加入房间发布");
        } else {
            // Any other code is only toasted and the call carries on.
            logAndToast("errorCode:" + errCode + " description:" + describe);
        }
    }

    /**
     * Both start enabled and change only through the two toggle methods.
     */
    private boolean mMicEnabled = true;
    private boolean mSpeakerEnabled = true;
    /**
     * Maps user id to tile, including the own account once addMyself has run. Its size decides
     * tile slots and hang-up, and any entry makes the call-state listener ignore updates.
     */
    private final ConcurrentHashMap<String, UserTrackView> userMap = new ConcurrentHashMap<>();

    /**
     * Set by reportError so one dialog at most is shown per screen.
     */
    private boolean mIsError = false;

    /**
     * Only the first error shows a dialog. mIsError is never reset, so later errors are dropped.
     * A screen the user has left shows none. The dialog cannot be cancelled, and confirming it
     * finishes the activity.
     */
    private void reportError(String errorReason) {
        if (mIsError || isFinishing()) {
            return;
        }
        mIsError = true;
        new AlertDialog.Builder(this)
                .setTitle("连接错误")
                .setMessage(errorReason)
                .setCancelable(false)
                .setNeutralButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming both closes the dialog and ends the screen.
                        dialog.cancel();
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Only onFinish does anything: when the full time runs out without a cancel, the tone stops
     * and the screen closes; onTick is left empty, so the interval has no visible effect.
     */
    private class WaitConfirmCountDown extends CountDownTimer {

        public WaitConfirmCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            VoiceManager.getInstance().stopTip();
            finish();
        }
    }


}
