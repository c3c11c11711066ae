/*
 * Serves a self-hosted reward video: loadAd parses the creative JSON in adData, downloads the
 * video URL it names and reports a load; showAd then launches a playback screen through FFJumpUtil
 * with the local file path, the creative JSON and this instance's uuid. The playback screen
 * reports back through in-process broadcasts with action "FFRewardVideoAd", and the receiver turns
 * each callback code into the base class's lifecycle calls. The receiver is registered on show and
 * removed on close or destroy.
 */
package com.dordevel.ffadsdk.AdViews.RewardVideo.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevel.ffadsdk.AdViews.RewardVideo.FFRewardVideoAd;
import com.dordevel.ffadsdk.AdViews.RewardVideo.FFRewardVideoListener;
import com.dordevel.ffadsdk.Common.Model.FFAdClickModel;
import com.dordevel.ffadsdk.Common.Util.AdClick.FFAdClickListener;
import com.dordevel.ffadsdk.Common.Util.AdClick.FFAdClickMgr;
import com.dordevel.ffadsdk.Common.Util.AdClick.FFAdDownMgr;
import com.dordevel.ffadsdk.Common.network.HttpUtils;
import com.dordevel.ffadsdk.Common.network.callback.HttpCallbackModelListener;
import com.dordevel.ffadsdk.FFCore.FFAdError;
import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;
import com.dordevel.ffadsdk.ui.FFJumpUtil;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FFRewardVideoBrandAd extends FFRewardVideoAd{
    /**
     * First element of the creative's "data" array; it is passed whole, as a string, to the
     * playback screen.
     */
    private JSONObject data;
    private FFAdClickModel clickModel;

    private BroadcastReceiver receiver;
    private String videoPath;
    /**
     * Every instance listens on the same broadcast action, so this random id is what ties a
     * broadcast to this ad.
     */
    private String uuid = UUID.randomUUID().toString();

    public FFRewardVideoBrandAd(Context context, int curIndex, String appId, String adId, FFItemDataModel item, FFRewardVideoListener adListener) {
        super(context, curIndex, appId, adId, item, adListener);
    }

    @Override
    public void showAd(Activity activity) {
        // Stays null until the download finishes, so a show before then returns without any
        // callback.
        if (videoPath == null) {
            return;
        }

        if (data == null) {
            adError(false, new FFAdError(10009, "模版解析失败"));
            return;
        }

        // Registered before the screen is launched so that its first broadcasts are not missed.
        registerReceiver();

        // Style "H_REWARD_VIDEO" gives orientation 2; every other style, including null, gives 1.
        int orientation = "H_REWARD_VIDEO".equals(adData.getStyle())?2:1;
        FFJumpUtil.jumpRewardVideo(context,videoPath,data.toString(),adData.getIconText(),uuid,orientation);
        callADShow();
    }

    @Override
    protected void loadAd() {
        super.loadAd();

        JSONObject creative;

        try {
            JSONObject jsonObject = new JSONObject(adData.getCode());
            // Only the first creative is used; a missing "data", an empty array or a missing
            // "video" throws and ends in error 10009.
            data = jsonObject.getJSONArray("data").getJSONObject(0);
            creative = data.getJSONObject("video");
            clickModel = new FFAdClickModel(jsonObject);
        }catch (JSONException e) {
            adError(false, new FFAdError(10009, "模版解析失败"));
            return;
        }

        String downUrl = null;

        if (creative != null) {
            // optString gives an empty string when "url" is absent, so the empty check below
            // covers both cases.
            downUrl = creative.optString("url");
        }

        if (TextUtils.isEmpty(downUrl)) {
            adError(false,
                    new FFAdError(10015,"downloadurl is empty"));
            return;
        }

        // If this URL is already downloading, the load fails with 10015 rather than start a second
        // download.
        if (HttpUtils.isDownloading(downUrl)) {
            adError(false, new FFAdError(10015,"video is downloading"));
            return;
        }

        // The download runs asynchronously; on success the path is stored and the cached callback
        // fires, while a null file or an exception reports error 10015.
        HttpUtils.doGetAdVideo(context, downUrl, null, new HttpCallbackModelListener<File>() {
            @Override
            public void onFinish(File file) {
                if (file == null) {
                    adError(new FFAdError(10015,
                            "download failed"));
                    return;
                }
                videoPath = file.getAbsolutePath();
                callVideoCached();
            }

            @Override
            public void onError(Exception e) {
                adError(new FFAdError(10015,e.getMessage()));
            }
        });

        // Load success is reported right after the download starts, not when it ends, so the ad
        // can count as loaded while videoPath is still null.
        adLoadSuccess();
        callADLoad();
    }

    private void registerReceiver(){
        // The null check keeps repeated show calls from registering a second receiver.
        if (receiver==null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String reqId = intent.getStringExtra("uuid");
                    if (uuid.equals(reqId)) {
                        // A missing code defaults to -1, which matches no case and is ignored.
                        int cb = intent.getIntExtra("callback",-1);
                        switch (cb) {
                            case 1:
                                FFRewardVideoBrandAd.this.adExposure();
                                FFRewardVideoBrandAd.this.callADExpose();
                                break;
                            case 2:
                                // Missing touch coordinates default to -999.
                                float dx =intent.getFloatExtra("dx",-999);
                                float dy =intent.getFloatExtra("dy",-999);
                                float ux =intent.getFloatExtra("ux",-999);
                                float uy =intent.getFloatExtra("up",-999);
                                FFRewardVideoBrandAd.this.callADClick();
                                if (clickModel!=null) {
                                    clickModel.setClickXY(dx,dy,ux,uy);
                                    // The no-Wi-Fi alert is off only while this click is
                                    // dispatched and is switched back on after click returns.
                                    FFAdDownMgr.getInstance().setAlertNoWifi(false);
                                    FFAdClickMgr.getInstance().click(FFRewardVideoBrandAd.this.context,clickModel, new FFAdClickListener() {
                                        @Override
                                        public void onClick(String landingUrl) {
                                            FFRewardVideoBrandAd.this.adClick(landingUrl,dx,dy,ux,uy);
                                        }
                                    });
                                    FFAdDownMgr.getInstance().setAlertNoWifi(true);
                                }

                                break;
                            case 3:
                                FFRewardVideoBrandAd.this.callVideoComplete();
                                // Completion and reward are reported together, so in this adapter
                                // the reward depends on the screen sending code 3.
                                FFRewardVideoBrandAd.this.callReward();
                                break;
                            case 4:
                                FFRewardVideoBrandAd.this.callADClose();
                                // Closing also unregisters, so a later show registers a fresh
                                // receiver.
                                FFRewardVideoBrandAd.this.unRegisterReceiver();
                                break;
                            case 5:
                                FFRewardVideoBrandAd.this.adError(new FFAdError(10016,"play video failed!"));
                                break;
                        }
                    }

                }
            };

            // LocalBroadcastManager delivers only within this app's process.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("FFRewardVideoAd"));
        }

    }

    private void unRegisterReceiver(){
        if (receiver!=null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
        unRegisterReceiver();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
