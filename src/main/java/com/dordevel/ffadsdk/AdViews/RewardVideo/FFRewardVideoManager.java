package com.dordevel.ffadsdk.AdViews.RewardVideo;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.dordevel.ffadsdk.Common.Util.FFAdLogger;
import com.dordevel.ffadsdk.FFCore.FFAdManager;

/**
 * Public entry point for reward videos: requestAd creates a single FFRewardVideoCtrl and starts
 * its load, isReady asks it whether an ad has loaded, and showAd checks the activity and calling
 * thread before asking it to play. The controller lives in the inherited adCtrl field, so
 * requestAd must come first.
 */
public class FFRewardVideoManager extends FFAdManager<FFRewardVideoCtrl> {
    public FFRewardVideoManager(Context context) {
        super(context);
    }

    @Deprecated
    public static FFRewardVideoManager getInstance(Context context) {
        // Builds a fresh manager on every call, so no instance is shared between callers.
        return new FFRewardVideoManager(context);
    }

    /**
     * @param context
     * @param appId    模板信息中的appId
     * @param adId     模板信息中的adId
     * @param adSlot
     * @param listener
     */
    public void requestAd(Context context, String appId, String adId, FFAdSlot adSlot, FFRewardVideoListener listener) {

        // Once a controller exists, later requests are ignored, even when the first request threw;
        // a new request needs a new manager.
        if (this.adCtrl!=null)
            return;

        this.adCtrl = new FFRewardVideoCtrl(context, listener, adSlot);
        try {
            this.adCtrl.requestAd(appId, adId);
        }catch (Exception e) {
            FFAdLogger.e(e.getMessage());
        }
    }

    /**
     * 广告是否加载成功，预加载完成，可以直接调用showAd
     */
    public boolean isReady() {
        if (adCtrl==null)
            return false;
        return adCtrl.isReady();
    }


    /**
     * 显示广告, 必须是一个activity
     *
     * @param activity -Activity是一个触发页面，需要传入一个关联；
     */
    public void showAd(Activity activity){

        if (adCtrl==null)
            return;

        if (activity.isFinishing()) {
            FFAdLogger.e("showRewardVideoAd error1: activity is finishing");
            return;
        }

        // Playback must start on the main thread; a call from any other thread only gets a log
        // entry.
        if(Looper.getMainLooper() != Looper.myLooper()){
            FFAdLogger.e("不能在子线程调用 TTRewardVideoAd.showRewardVideoAd");
            return;
        }

        adCtrl.showAd(activity);
    }
}
