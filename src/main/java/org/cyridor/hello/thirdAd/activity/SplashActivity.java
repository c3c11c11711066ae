/*
 * Shows a full-screen splash ad and then leaves through the configured finish callback. loadNew
 * sizes the container to at least the screen height, then asks the splash manager to fill it. Its
 * listener cancels pending handler messages on display, records click stats, and leaves on close
 * or failure unless the container has left the window. Click stats are sent on the network
 * executor: an add call creates a record and keeps its id, and a later update reuses that id. The
 * ad-load callbacks and handleMsg share mHasLoaded so that only the first of them navigates.
 */
package org.cyridor.hello.thirdAd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dordevel.ffadsdk.AdViews.Splash.FFSplashAdListener;
import com.dordevel.ffadsdk.AdViews.Splash.FFSplashManager;
import com.dordevel.ffadsdk.Common.Util.FFAdLogger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.thirdAd.JMADConfiguration;
import org.cyridor.hello.thirdAd.JMADLog;
import org.cyridor.hello.thirdAd.net.AdNet;
import org.cyridor.hello.thirdAd.utils.AddDownload;
import org.cyridor.hello.thirdAd.utils.WeakHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements WeakHandler.IHandler {
    /**
     * Null until a background add call gets code "0" and an "id" in its response. An update queued
     * before that passes null.
     */
    private String adClickStatId;
    /**
     * Delivers messages to handleMsg. The display and load paths call
     * removeCallbacksAndMessages(null) to drop any pending message.
     */
    private final WeakHandler mHandler = new WeakHandler(this);

    //开屏广告加载超时标志
    private final AtomicBoolean mHasLoaded = new AtomicBoolean(false);


    /**
     * Passed to loadSplashAd as its timeout argument.
     */
    private static final int AD_TIME_OUT = 2000;
    /**
     * handleMsg acts only on this message code.
     */
    private static final int MSG_GO_MAIN = 1;
    private LinearLayout mSplashContainer;
    private TTAdNative mTTAdNative;
    /**
     * 是否强制跳转到主页面
     */
    private boolean mForceGoMain;
    /**
     * Replaced in onCreate by the intent extra, which is null if the extra is absent.
     */
    private String source = "JMADLoginActivity";

    /**
     * Sent as the strings "0" or "1". The three final counters always send "0".
     */
    private int clickEvent = 0;
    private int jumpEvent = 0;
    private final int downloadEvent = 0;
    private final int registerEvent = 0;
    private final int videoEvent = 0;
    /**
     * Set after the first click is added, so close, skip and time-over update that record instead
     * of adding a second one.
     */
    private boolean clickTag = false;

    FFSplashManager ffsplash;


     float x,y;

    /**
     * Set when the container detaches from the window. Close and failure then skip navigation.
     */
    boolean isRemove = false;

    /**
     * 0 means not read yet. screenWidth() and screenHeight() each fill both fields at once.
     */
    private int screenWidth = 0;

    private int screenHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        source = getIntent().getStringExtra("source");
        // Must be bound before loadNew, which resizes this view and hands it to the splash
        // manager.
        mSplashContainer = (LinearLayout) findViewById(R.id.splash_container);

        ffsplash = new FFSplashManager(SplashActivity.this);


        loadNew();

    }

    @Override
    protected void onResume() {

        // True once onStop has run, so coming back after another screen covered this one drops
        // pending messages and leaves at once.
        if (mForceGoMain) {
            mHandler.removeCallbacksAndMessages(null);
            goToMainActivity();
        }
        super.onResume();

        FFAdLogger.i("FFSplashManager  .onResume");
        // Forwards the lifecycle to the splash manager.
        if (ffsplash != null)
            ffsplash.onResume();

        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FFAdLogger.i("FFSplashManager  .onPause");

        super.onPause();
        if (ffsplash != null)
            ffsplash.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Makes the next onResume leave instead of waiting on the ad.
        mForceGoMain = true;
        FFAdLogger.i("FFSplashManager  .onStop");

        super.onStop();
        if (ffsplash != null)
            ffsplash.onStop();

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    private void loadNew() {

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

// 屏幕高度
        int screenHeight = dm.heightPixels;
        // Height is ceil(max(heightPixels, 400 * density)). At 1920 px and density 3 it stays
        // 1920; at 1000 px and density 3 it becomes 1200. The local screenHeight hides the field,
        // which stays unchanged.
        mSplashContainer.getLayoutParams().height = (int) Math.ceil(Math.max(screenHeight, 400 * dm.density));

        mSplashContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Read by onAdClose and onAdFailed so no navigation happens after the container is
                // gone.
                isRemove = true;
                FFAdLogger.d("容器移除window");
            }
        });

        // The listener below drives stats and navigation for this request.
        ffsplash.requestAd(this, "91", "405", this.mSplashContainer, new FFSplashAdListener() {
            @Override
            public void onAdDisplay() {
                // Once the ad is visible, pending handler messages are dropped.
                mHandler.removeCallbacksAndMessages(null);
                FFAdLogger.i("FFSplashManager  .onAdDisplay");
                Log.i("FFAd", "onAdDisplay");

            }

            @Override
            public void onAdClose() {
                JMADLog.d("onAdTimeOver");
                showToast("开屏广告倒计时结束");
                // A click then a close sends one add with clickEvent 1, then an update. A close
                // with no click sends a single add with clickEvent 0.
                if (clickTag)
                    updateAdClickStat();
                else addAdClickStat();
                if (!isRemove) {
                    Log.i("FFAd", "onAdClose");

                    goToMainActivity();
                }
            }

            @Override
            public void onAdClick() {
                FFAdLogger.i("FFSplashManager  .onAdClick");
                Log.i("FFAd", "onAdClick");

                // The background task reads the counters when it runs, so clickEvent must be set
                // before the add is queued.
                clickEvent = 1;
                addAdClickStat();
                clickTag = true;
                ffsplash.getClickType();

            }

            @Override
            public void onAdFailed(String msg) {
                FFAdLogger.i("FFSplashManager  .onAdFailed" + msg);
                // The ad failed, so the activity leaves unless the container is already detached.
                if (!isRemove) {

                    goToMainActivity();
                    Log.i("FFAd", "String");
                }
            }

        }, true);
    }


    /**
     * Lazily caches the display size from resources, not from the WindowManager metrics used in
     * loadNew.
     */
    private int screenWidth() {
        if (screenWidth <= 0) {
            final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        return screenWidth;
    }

    private int screenHeight() {
        if (screenHeight <= 0) {
            final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        return screenHeight;
    }

    /**
     * Builds an AdSlot from the cached screen size and loads through mTTAdNative. Its callbacks
     * race on mHasLoaded.
     */
    private void loadSplashAd() {
        //step3:创建开屏广告请求参数AdSlot
        AdSlot adSlot = null;
        // Each has a floor, e.g. a 720x1280 screen requests 1080x1920.
        final int adHeight = Math.max(screenHeight(), 1920);
        final int adWidth = Math.max(screenWidth(), 1080);
        adSlot = new AdSlot.Builder()
                .setCodeId("819854073")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(adWidth, adHeight)
                .build();
        //step4:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                JMADLog.d(message);
                // Only the first terminal callback navigates; later ones do nothing.
                if (mHasLoaded.compareAndSet(false, true)) {
                    showToast(message);
                    goToMainActivity();
                }
            }

            @Override
            public void onTimeout() {
                if (mHasLoaded.compareAndSet(false, true)) {
                    showToast("开屏广告加载超时");
                    goToMainActivity();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                JMADLog.d("开屏广告请求成功");
                //检测是否需要结果可能在超时卡顿后已经触发，如果已经触发，那么就不应该再转入主页面
                if (!mHasLoaded.compareAndSet(false, true)) {
                    return;
                }
                // After winning the race, any pending timeout message is cancelled.
                mHandler.removeCallbacksAndMessages(null);
                // A load with no ad still leaves the splash screen.
                if (ad == null) {
                    goToMainActivity();
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // Clears the container so that only the loaded splash view is shown.
                mSplashContainer.removeAllViews();
                //把SplashView添加到ViewGroup中
                mSplashContainer.addView(view);

                //step5:注册交互回调
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        JMADLog.d("onAdClicked");
                        showToast("开屏广告点击");
                        // Set before queuing so the add call sends clickEvent 1.
                        clickEvent = 1;
                        addAdClickStat();

                        clickTag = true;
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        JMADLog.d("onAdShow");
                        showToast("开屏广告展示");
                    }

                    @Override
                    public void onAdSkip() {
                        JMADLog.d("onAdSkip");
                        showToast("开屏广告跳过");
                        // Set before the update or add is queued so the task reads jumpEvent 1.
                        jumpEvent = 1;
                        if (clickTag)
                            updateAdClickStat();
                        else addAdClickStat();
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        JMADLog.d("onAdTimeOver");
                        showToast("开屏广告倒计时结束");
                        if (clickTag)
                            updateAdClickStat();
                        else addAdClickStat();
                        goToMainActivity();
                    }
                });

                // Hands the ad to the download helper after the listener is attached.
                AddDownload.getInstance().addDownload(ad);

            }
        }, AD_TIME_OUT);
    }

    /**
     * Sends the counters with the stored record id. Field values are read when the task runs, not
     * when it is queued.
     */
    private void updateAdClickStat() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result addresult = AdNet.updateAdClickStat(adClickStatId, clickEvent + "", jumpEvent + "", downloadEvent + "", registerEvent + "", videoEvent + "");
                JMADLog.d("run: " + addresult.code);
                JMADLog.d("run: " + addresult.msg);
            }
        });
    }

    private void addAdClickStat() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Adds a new stat record with the current counters. When the code is "0", the
                // response msg is parsed as JSON and its id is kept for updateAdClickStat.
                JsonUtils.Result addresult = AdNet.addAdClickStat("", "3", "", "", "csj", clickEvent + "", jumpEvent + "", downloadEvent + "", registerEvent + "", videoEvent + "");
                JMADLog.d("run: " + addresult.code);
                JMADLog.d("run: " + addresult.msg);

                // Only on success is the id kept; any earlier id is replaced.
                if (addresult.code.equals("0")) {
                    String msg = addresult.msg;
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (jsonObject.has("id")) {
                            adClickStatId = jsonObject.getString("id");
                            JMADLog.d("run: " + adClickStatId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        // The load paths are guarded by mHasLoaded, but the splash manager callbacks and onResume
        // call this directly. It runs the configured finish callback if one is set, then finishes
        // the activity.
        JMADConfiguration.OnAdFinish onAdFinish = JMADConfiguration.getInstance().getOnAdFinish();
        if (onAdFinish != null) {
            onAdFinish.onFinish(this);
        }
        finish();
    }

    @Override
    public void handleMsg(Message msg) {
        // Unlike the ad callbacks, a late message that loses the mHasLoaded race does nothing.
        if (msg.what == MSG_GO_MAIN) {
            //开屏广告加载超时，跳转至主页面
            if (mHasLoaded.compareAndSet(false, true)) {
                showToast("广告已超时，跳到主页面");
                goToMainActivity();
            }
        }
    }

    private void showToast(String s) {
    }
}
