package org.cyridor.hello.chat.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtDeviceInfoUtil;
import com.cyridor.library.voice.Player;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.http.request.UrlConstant;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.TableScreen;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.chat.interfaces.OnDialogClickListener;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.imchat.ImMainFragmentWeb;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.CircleImageView;

/**
 * Full-window dialog that shows one table-screen message taken from QNManager. The image is either
 * centred at the message's own size on a transparent background, or stretched to the screen over
 * the message's bgColor.
 */
public class TabScreenDialog extends BaseDialog {
    private final Context mContext;
    private final OnDialogClickListener mClickListener;

    private int holdTime = 0;
    private CircleImageView closeCiv;
    private TextView closeTv;
    private Handler handler = new Handler();
    private static final int GAP = 1000;
    private BaseInfo<TableScreen> msg;
    private ViewStub center;
    private boolean centerInflated = false;
    private ViewStub full;
    private boolean fullInflated = false;
    private int height = 600;
    private int width = 450;

    /**
     * Ticks once per GAP and reposts itself until holdTime reaches 0. With holdTime 5 seconds
     * (5000 ms), the label shows 5, 4, 3, 2, 1, then hides and the close icon appears. onStop
     * removes pending ticks.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            holdTime -= GAP;
            if (holdTime > 0) {
                String tip = mContext.getString(R.string.table_screen_count_down, holdTime / 1000);
                closeTv.setText(tip);
                handler.postDelayed(countDownRunnable, GAP);
            } else {
                closeTv.setVisibility(View.GONE);
                closeCiv.setVisibility(View.VISIBLE);
            }
        }
    };

    public TabScreenDialog(Context mContext, OnDialogClickListener mClickListener) {
        super(mContext);
        this.mContext = mContext;
        this.mClickListener = mClickListener;
    }


    @Override
    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setAttributes(params);
        msg = QNManager.getInstance().getTableScreen();
        if (msg == null) {
            dismiss();
            return;
        }
        //consume over
        QNManager.getInstance().consumeOver(msg);

        FrameLayout layout = findViewById(R.id.table_screen_layout_main);

        // The inflate flags keep centerLayout and fullscreenLayout from inflating a stub twice. A
        // ViewStub is removed from its parent on inflate, so a second inflate throws.
        center = findViewById(R.id.ad_layout_center);
        center.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                centerInflated = true;
            }
        });
        full = findViewById(R.id.ad_layout_fullscreen);
        full.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                fullInflated = true;
            }
        });
        int backgroundColor = Color.TRANSPARENT;
        height = msg.msgObj.height;
        width = msg.msgObj.width;
        // Both sizes must be positive for the centred layout. A zero or negative value in either
        // one switches to full screen, where bgColor must be a format Color.parseColor accepts,
        // such as "#RRGGBB" or "#AARRGGBB".
        if (height > 0 && width > 0) {
            centerLayout();
        } else {
            height = ParameterUtil.screenHeight(mContext);
            width = ParameterUtil.screenWidth(mContext);
            backgroundColor = Color.parseColor(msg.msgObj.bgColor);
            fullscreenLayout();
        }
        layout.setBackgroundColor(backgroundColor);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        closeCiv.setOnClickListener(view -> {
            // The icon is shown only once holdTime is at or below 0, and this check repeats that
            // rule.
            if (holdTime <= 0) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ad_layout;
    }

    private void centerLayout() {
        if (!centerInflated) {
            center.inflate();
            initStubViews();
        }
    }

    private void fullscreenLayout() {
        if (!fullInflated) {
            full.inflate();
            initStubViews();
        }
    }

    /**
     * Must run only after a stub is inflated, because the close views and the image live inside
     * the stub layouts.
     */
    private void initStubViews() {
        closeTv = findViewById(R.id.ad_close_tv);
        closeCiv = findViewById(R.id.ad_close_civ);
        // The close icon stays hidden unless allowClose is set and the countdown has finished.
        // With allowClose false, neither the label nor the icon shows, and only an image click or
        // the Home/Recents keys dismiss.
        closeCiv.setVisibility(View.GONE);
        if (msg.msgObj.allowClose) {
            // holdTime arrives in seconds and is kept in milliseconds to step by GAP.
            holdTime = msg.msgObj.holdTime * 1000;
            if (holdTime > 0) {
                String tip = mContext.getString(R.string.table_screen_count_down, holdTime / 1000);
                closeTv.setText(tip);
                handler.postDelayed(countDownRunnable, GAP);
            } else {
                closeTv.setVisibility(View.GONE);
                closeCiv.setVisibility(View.VISIBLE);
            }
        } else {
            closeTv.setVisibility(View.GONE);
        }
        ImageView mainIv = findViewById(R.id.ad_main_iv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainIv.getLayoutParams();
        if (params != null) {
            params.height = height;
            params.width = width;
            mainIv.setLayoutParams(params);
        }
        ImageLoaderUtils.loadImageView(mContext, msg.msgObj.imgURL, mainIv);
        mainIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWeb();
            }
        });
        if (!StringUtils.isEmpty(msg.msgObj.voiceURL)) {
            // Any voice already playing is stopped before this message's voice starts.
            VoiceManager.getInstance().stopPlay();
            VoiceManager.getInstance().playVoice(msg.msgObj.voiceURL, new Player.OnPlayingListener() {
                @Override
                public void onPrepare() {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onSystemError(String content) {

                }
            });
        }
        // Text-to-speech runs independently of voiceURL, so both can play together.
        if (!StringUtils.isEmpty(msg.msgObj.msgText)) {
            VoiceManager.getInstance().ttsText(msg.msgObj.msgText, false, "ch_so");
        }
    }

    private void gotoWeb() {
        String url = "";
        if (!StringUtils.isEmpty(msg.msgObj.dn)) {
            if (msg.msgObj.dn.startsWith("cyridor://livelist")) {
                if (!(ActivityCollector.getInstance().currentActivity() instanceof ChatActivity)) {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    mContext.startActivity(intent);
                }
                dismiss();
                QNManager.getInstance().setLiveSelect(true);
                return;
            }
            if (msg.msgObj.dn.startsWith("cyridor://live")) {
                if (!(ActivityCollector.getInstance().currentActivity() instanceof ChatActivity)) {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    mContext.startActivity(intent);
                }
                dismiss();
                QNManager.getInstance().setLiveJoin(!TextUtils.isEmpty(msg.msgObj.pp) ? msg.msgObj.pp : null);
                return;
            }
            ImMainFragmentWeb.setState("tableScreen");
            // pp is always present in the query, left empty when the message has none.
            url = UrlConstant.TABLE_SCREEN_URL + "&dn=" + msg.msgObj.dn + (!StringUtils.isEmpty(msg.msgObj.pp) ? "&pp=" + msg.msgObj.pp : "&pp=") + "&msgID=" + msg.msgID;
            // op is compared case-insensitively. Any value other than gps or device adds no extra
            // parameters.
            if ("gps".equalsIgnoreCase(msg.msgObj.op)) {
                TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
                url += "&lat=" + gpsInfo.getLat() + "&lon=" + gpsInfo.getLon() + "&dir=" + gpsInfo.getBearing() + "&alt=" + gpsInfo.getAltitude() + "&speed=" + gpsInfo.getSpeed();
            } else if ("device".equalsIgnoreCase(msg.msgObj.op)) {
                url += "&imei=" + MtDeviceInfoUtil.getInstance().getImei() +
                        "&imsi=" + MtDeviceInfoUtil.getInstance().getImei() +
                        "&androidVer=" + MtDeviceInfoUtil.getInstance().getAndroidVer() +
                        "&mac=" + MtDeviceInfoUtil.getInstance().getWifiMacId() +
                        "&model=" + MtDeviceInfoUtil.getInstance().getModel();
            }
            // The URL is handed to QNManager before ImMainActivity is opened. The activity is
            // started only when it is not already in front.
            QNManager.getInstance().addBaseUrl(url);
            if (!(ActivityCollector.getInstance().currentActivity() instanceof ImMainActivity)) {
                ImMainActivity.startToWeb(mContext, null);
            }
            dismiss();
        } else {
            JMLog.i("a error param");
        }

    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver mHomeReceiver = null;
    /**
     * 系统默认会通过广播发出的HomeKey及最近任务键，根据源码中的定义，我们需要此参数
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    /**
     * 系统默认会通过广播发出的HomeKey及最近任务键，根据源码中的定义，我们需要此参数
     */
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    /**
     * 系统默认会通过广播发出的HomeKey及最近任务键，根据源码中的定义，我们需要此参数
     */
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    /**
     * 注册广播 接收Home键及最近任务键的广播消息
     */
    public void registerHomeKeyReceiver() {

        mHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                homeFinish(intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(mHomeReceiver, intentFilter);
    }

    /**
     * 注销广播
     */
    public void unregisterHomeKeyReceiver() {
        // The null check lets this be called repeatedly without unregistering twice.
        if (null != mHomeReceiver) {
            mContext.unregisterReceiver(mHomeReceiver);
            mHomeReceiver = null;
        }
    }

    private void homeFinish(Intent intent) {
        String action = intent.getAction();
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            return;
        }
        // Only the "homekey" and "recentapps" reasons dismiss. Other close-system-dialog reasons
        // are ignored.
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (reason == null) {
            return;
        }
        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
            dismiss();
        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
            dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop so each registration has exactly one
        // matching unregister.
        registerHomeKeyReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterHomeKeyReceiver();
        // The countdown, voice and TTS are all stopped here so none of them outlive the dialog.
        handler.removeCallbacks(countDownRunnable);
        VoiceManager.getInstance().stopPlay();
        VoiceManager.getInstance().stopTts();
    }
}
