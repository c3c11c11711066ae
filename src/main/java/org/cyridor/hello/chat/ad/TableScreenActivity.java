package org.cyridor.hello.chat.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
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
import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.imchat.ImMainFragmentWeb;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.customview.CircleImageView;

/**
 * H5 桌牌
 */

public class TableScreenActivity extends BaseActivity implements View.OnClickListener {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final int GAP = 1000;

    private BaseInfo<TableScreen> msg;
    /**
     * Stubs for the centred and the full-screen layout.
     */
    private ViewStub center, full;
    private CircleImageView closeCiv;
    private TextView closeTv;
    private int holdTime = 0;
    private Handler handler = new Handler();
    private boolean centerInflated = false;
    private boolean fullInflated = false;

    private int height = 600, width = 450;

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            holdTime -= GAP;
            if (holdTime > 0) {
                String textHint = getString(R.string.table_screen_count_down, holdTime / 1000);
                closeTv.setText(textHint);
                handler.postDelayed(countDownRunnable, GAP);
            } else {
                closeTv.setVisibility(View.GONE);
                closeCiv.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_layout);

        msg = QNManager.getInstance().getTableScreen();
        if (msg == null) {
            finish();
            return;
        }
        QNManager.getInstance().consumeOver(msg);

        FrameLayout mMainLayout = (FrameLayout) findViewById(R.id.table_screen_layout_main);
        center = (ViewStub) findViewById(R.id.ad_layout_center);
        center.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                centerInflated = true;
            }
        });
        full = (ViewStub) findViewById(R.id.ad_layout_fullscreen);
        full.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                fullInflated = true;
            }
        });

        // layout decision
        int bg = Color.TRANSPARENT;
        height = msg.msgObj.height;
        width = msg.msgObj.width;
        if (height > 0 && width > 0) {
            centerLayout();
        } else {
            // no size given, use the whole screen
            height = ParameterUtil.screenHeight(this);
            width = ParameterUtil.screenWidth(this);
            bg = Color.parseColor(msg.msgObj.bgColor);
            fullscreenLayout();
        }
        mMainLayout.setBackgroundColor(bg);
    }

    private void centerLayout() {
        if (!centerInflated) {
            center.inflate();
            initView();
        }
    }

    private void fullscreenLayout() {
        if (!fullInflated) {
            full.inflate();
            initView();
        }
    }

    private void initView() {
        closeTv = (TextView) findViewById(R.id.ad_close_tv);
        closeCiv = (CircleImageView) findViewById(R.id.ad_close_civ);
        closeCiv.setVisibility(View.GONE);

        if(msg.msgObj.allowClose) {
            holdTime = msg.msgObj.holdTime*1000;
            if(holdTime > 0) {
                closeCiv.setOnClickListener(this);
                String textHint = getString(R.string.table_screen_count_down, holdTime / 1000);
                closeTv.setText(textHint);
                handler.postDelayed(countDownRunnable, GAP);
            } else {
                closeTv.setVisibility(View.GONE);
                closeCiv.setVisibility(View.VISIBLE);
            }
        } else {
            closeTv.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) findViewById(R.id.ad_main_iv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (params != null) {
            params.height = height;
            params.width = width;
            imageView.setLayoutParams(params);
        }
        ImageLoaderUtils.loadImageView(this, msg.msgObj.imgURL, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWeb();
            }
        });
        if(!StringUtils.isEmpty(msg.msgObj.voiceURL)) {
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
                public void onSystemError(String errorInfo) {

                }

                @Override
                public void onError() {

                }
            });
        }
        if(!StringUtils.isEmpty(msg.msgObj.msgText))
            VoiceManager.getInstance().ttsText(msg.msgObj.msgText, false, "ch_so");
    }

    private void gotoWeb(){
        if(!StringUtils.isEmpty(msg.msgObj.dn)) {
            if(msg.msgObj.dn.startsWith("cyridor://livelist")){
                if(!(ActivityCollector.getInstance().previousActivity() instanceof ChatActivity)) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    startActivity(intent);
                }
                finish();
                QNManager.getInstance().setLiveSelect(true);
            } else if(msg.msgObj.dn.startsWith("cyridor://live")){
                if(!(ActivityCollector.getInstance().previousActivity() instanceof ChatActivity)) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    startActivity(intent);
                }
                finish();
                QNManager.getInstance().setLiveJoin(!TextUtils.isEmpty(msg.msgObj.pp)?msg.msgObj.pp:null);
            } else {
                // h5 url
                ImMainFragmentWeb.setState("tableScreen");
                String url = UrlConstant.TABLE_SCREEN_URL + "&dn=" + msg.msgObj.dn + (!StringUtils.isEmpty(msg.msgObj.pp)? "&pp=" + msg.msgObj.pp : "&pp=") + "&msgID=" + msg.msgID;
                // add gps message
                if ("gps".equalsIgnoreCase(msg.msgObj.op)) {
                    // add tracing point
                    TracingGpsInfo info = TracingRoute.requestPicLocation();
                    url += "&lat=" + info.getLat() + "&lon=" + info.getLon() + "&dir=" + info.getBearing() +
                            "&alt=" + info.getAltitude() + "&speed=" + info.getSpeed();
                } else if ("device".equalsIgnoreCase(msg.msgObj.op)) {
                    url += "&imei=" + MtDeviceInfoUtil.getInstance().getImei() + "&imsi=" + MtDeviceInfoUtil.getInstance().getImei() +
                            "&androidVer=" + MtDeviceInfoUtil.getInstance().getAndroidVer() + "&mac=" + MtDeviceInfoUtil.getInstance().getWifiMacId() +
                            "&model=" + MtDeviceInfoUtil.getInstance().getModel();
                }
                QNManager.getInstance().addBaseUrl(url);
                ImMainActivity.startToWeb(this, null);
                finish();
            }
        } else {
            JMLog.i("a error param");
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerHomeKeyReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeKeyReceiver();
        handler.removeCallbacks(countDownRunnable);
        VoiceManager.getInstance().stopPlay();
        VoiceManager.getInstance().stopTts();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_close_civ:
                if(holdTime <= 0)
                    finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {

    }

    /***********************************************************************************************/
    /**  Home key  **/
    public void registerHomeKeyReceiver() {
        mHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                homeFinish(intent);
            }
        };
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeReceiver, homeFilter);
    }

    public void unregisterHomeKeyReceiver() {
        if (null != mHomeReceiver) {
            unregisterReceiver(mHomeReceiver);
            mHomeReceiver = null;
        }
    }

    private BroadcastReceiver mHomeReceiver = null;

    private void homeFinish(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (reason != null) {
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    //点击home键的处理
                    finish();
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    //点击任务栏的处理
                    finish();
                }
            }
        }
    }
}
