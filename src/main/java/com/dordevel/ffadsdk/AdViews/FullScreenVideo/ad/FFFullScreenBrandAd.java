/*
 * Loads and shows a self-served full-screen video ad described by the item's JSON code. loadAd
 * parses the first entry of the "data" array, downloads its video url through HttpUtils and stores
 * the local file path. showAd then opens the full-screen player screen with that path, the entry's
 * JSON and a per-instance uuid. Player events come back as local broadcasts with action
 * "FFFullScreenVideoAd"; a receiver registered in showAd maps them to base-class callbacks and is
 * removed on close or destroy. showAd does nothing beyond the superclass call until the download
 * has set videoPath.
 */
package com.dordevel.ffadsdk.AdViews.FullScreenVideo.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevel.ffadsdk.AdViews.FullScreenVideo.FFFullScreenAd;
import com.dordevel.ffadsdk.AdViews.FullScreenVideo.FFFullScreenListener;
import com.dordevel.ffadsdk.AdViews.FullScreenVideo.FFFullScreenVideoAd;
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

public class FFFullScreenBrandAd extends FFFullScreenAd{

    /**
     * First object of the code's "data" array; its JSON text is handed to the player screen.
     */
    private JSONObject data;
    private FFAdClickModel clickModel;
    private String videoPath;
    /**
     * Random per instance. It is sent to the player and compared with each broadcast's "uuid"
     * extra, so events from another ad's screen are ignored.
     */
    private String uuid = UUID.randomUUID().toString();
    /**
     * Null while not registered; registerReceiver and unRegisterReceiver both test it.
     */
    private BroadcastReceiver receiver;

    public FFFullScreenBrandAd(Context context, int requestNum, String placementId,
                           String channelId, FFItemDataModel adData, FFFullScreenListener listener) {
        super(context, requestNum, placementId, channelId, adData, listener);
    }

    @Override
    protected void loadAd() {
        super.loadAd();
        JSONObject video = null;
        try{
            JSONObject code = new JSONObject(adData.getCode());
            // Throws JSONException if "data" is missing or empty or has no "video" object, which
            // ends the load with error 10009.
            data = code.getJSONArray("data").getJSONObject(0);
            video = data.getJSONObject("video");
            clickModel = new FFAdClickModel(code);
        }catch (JSONException e){
            adError(new FFAdError(10009,"\u6a21\u7248\u89e3\u6790\u5931\u8d25"));
            return;
        }
        String url = null;
        if (video != null){
            // optString yields an empty string for a missing key, so the TextUtils.isEmpty check
            // below catches that case as well as a null url.
            url = video.optString("url");
        }
        if (TextUtils.isEmpty(url)){
            adError(false,new FFAdError(10015,"downloadurl is empty"));
            return;
        }
        // If this url is already being downloaded, the load fails with 10015 rather than start a
        // second download.
        if (HttpUtils.isDownloading(url)){
            adError(false,new FFAdError(10015,"video is downloading"));
            return;
        }
        // The download runs asynchronously. A null file or an exception both end in error 10015;
        // only a real file sets videoPath and fires the video cache callback.
        HttpUtils.doGetAdVideo(context, url, null, new HttpCallbackModelListener<File>() {
            @Override
            public void onFinish(File result) {
                if (result==null){
                    adError(new FFAdError(10015,"download failed"));
                    return;
                }
                videoPath = result.getAbsolutePath();
                callOnFullScreenVideoCache();
            }

            @Override
            public void onError(Exception e) {
                adError(new FFAdError(10015,e.getMessage()));
            }
        });
        // Load success is reported as soon as the download starts, before the file exists.
        // Readiness to show is signalled separately through callOnFullScreenVideoCache.
        adLoadSuccess();
        callAdLoaded();
    }

    private void registerReceiver(){
        // The null check keeps repeated showAd calls from registering a second receiver.
        if (receiver==null){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String uuid = intent.getStringExtra("uuid");
                    if (FFFullScreenBrandAd.this.uuid.equals(uuid)){
                        // Callback codes are 1 shown, 2 click, 3 complete, 4 close, 5 playback
                        // error and 6 skip. The default -1 matches no case and is ignored.
                        int callback = intent.getIntExtra("callback",-1);
                        switch (callback){
                            case 1:
                                adExposure();
                                callOnAdShow();
                                break;
                            case 2:
                                callAdClick();
                                // Each touch coordinate defaults to -999 when its extra is absent.
                                // The coordinates are stored on the click model before the click
                                // is handled.
                                final float dx = intent.getFloatExtra("dx",-999);
                                final float dy = intent.getFloatExtra("dy",-999);
                                final float ux = intent.getFloatExtra("ux",-999);
                                final float uy = intent.getFloatExtra("up",-999);
                                if (clickModel!=null){
                                    clickModel.setClickXY(dx,dy,ux,uy);
                                    // The no-Wi-Fi alert flag is set to false just before this
                                    // click call and back to true right after it returns.
                                    FFAdDownMgr.getInstance().setAlertNoWifi(false);
                                    FFAdClickMgr.getInstance().click(FFFullScreenBrandAd.this.context, clickModel, new FFAdClickListener() {
                                        @Override
                                        public void onClick(String landingUrl) {
                                            adClick(landingUrl, dx, dy, ux, uy);
                                        }
                                    });
                                    FFAdDownMgr.getInstance().setAlertNoWifi(true);
                                }
                                break;
                            case 3:
                                callOnVideoComplete();
                                break;
                            case 4:
                                callAdClose();
                                // After close the receiver is unregistered, so later broadcasts
                                // for this uuid are dropped until showAd registers again.
                                unRegisterReceiver();
                                break;
                            case 5:
                                adError(new FFAdError(10016,"play video failed!"));
                                break;
                            case 6:
                                callAdSkip();
                                break;
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("FFFullScreenVideoAd"));
        }
    }

    private void unRegisterReceiver(){
        if (receiver!=null){
            // Clearing receiver makes a second call, such as destroy after a close, do nothing.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void showAd(Activity activity, FFFullScreenVideoAd.ScreenVideoAdInteractionListener listener) {
        super.showAd(activity,listener);
        // Without a finished download, showAd returns silently after the superclass call and
        // raises no error.
        if (videoPath != null) {
            if (data==null){
                adError(false,new FFAdError(10009,"\u6a21\u7248\u89e3\u6790\u5931\u8d25"));
                return;
            }
            registerReceiver();
            // Style "H_FULL_SCREEN" gives option 2; any other style, including null, gives 1.
            int options = "H_FULL_SCREEN".equals(adData.getStyle())?2:1;
            // The receiver is registered before this jump, so it already exists when the player
            // screen starts broadcasting.
            FFJumpUtil.jumpFullScreenVideo(context,videoPath,data.toString(),adData.getIconText(),uuid,options);
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
        unRegisterReceiver();
    }
}
