/*
 * Serves a reward video through a third-party ad SDK. loadAd initialises FFCsjConfig on first use,
 * builds the SDK request from the caller's FFAdSlot and loads asynchronously; the loaded ad object
 * is kept in mTtRewardVideoAd with an interaction listener that maps SDK events onto the base
 * class's callbacks. showAd only delegates to that stored object, so it does nothing until a load
 * succeeds.
 */
package com.dordevel.ffadsdk.AdViews.RewardVideo.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dordevel.ffadsdk.AdViews.RewardVideo.FFRewardVideoAd;
import com.dordevel.ffadsdk.AdViews.RewardVideo.FFRewardVideoListener;
import com.dordevel.ffadsdk.AdViews.ffcsj.FFCsjConfig;
import com.dordevel.ffadsdk.Common.Util.FFAdLogger;
import com.dordevel.ffadsdk.FFCore.FFAdError;
import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;

public class FFRewardVideoCsjAd extends FFRewardVideoAd {

    private TTRewardVideoAd mTtRewardVideoAd;
    
    public FFRewardVideoCsjAd(Context context, int curIndex, String appId, String adId, FFItemDataModel item, FFRewardVideoListener adListener) {
        super(context, curIndex, appId, adId, item, adListener);
    }

    @Override
    public void showAd(Activity activity) {
        if (mTtRewardVideoAd != null) {
            mTtRewardVideoAd.showRewardVideoAd(activity);
        }
    }

    @Override
    protected void loadAd() {
        super.loadAd();
        // SDK setup runs once, with the union's app id.
        if (!FFCsjConfig.isInit())
            FFCsjConfig.init(context,adData.getUnion().getUnAppId());

        // Without a slot the load stops after a log entry, so neither a load nor an error callback
        // follows.
        if (adSlot==null) {
            FFAdLogger.e("reward FFAdSlot == null， 请参考Demo配置slot");
            return;
        }

        // This local AdSlot shadows the field, which is why the caller's slot is read as
        // this.adSlot below; exactly one ad is requested and an empty reward name falls back to a
        // fixed default.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adData.getUnion().getUnAdId())
                .setSupportDeepLink(this.adSlot.isSupportDeepLink())
                .setAdCount(1)
                .setImageAcceptedSize(this.adSlot.getImgAcceptedWidth(), this.adSlot.getImgAcceptedHeight())
                .setRewardName(TextUtils.isEmpty(this.adSlot.getRewardName())?"金币":this.adSlot.getRewardName()) //奖励的名称
                .setRewardAmount(this.adSlot.getRewardAmount())   //奖励的数量
                .setUserID(this.adSlot.getUserID())//用户id
                .setOrientation(this.adSlot.getOrientation())//设置期望视频播放的方向
                .setMediaExtra(this.adSlot.getMediaExtra()) //设置媒体额外字段
                .build();

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {


            @Override
            public void onError(int code, String message) {
                // Load failures carry code 10007 plus the adapter's sdkSn and the SDK's own code
                // and message.
                adError(new FFAdError(10007, sdkSn, code,message));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // 视频广告素材加载到之后，就会回调此方法
                mTtRewardVideoAd = ttRewardVideoAd;

                // The listener is attached before hasAdLoad is set, so any show that readiness
                // allows already has its events routed.
                mTtRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        FFRewardVideoCsjAd.this.adExposure();
                        FFRewardVideoCsjAd.this.callADShow();
                        FFRewardVideoCsjAd.this.callADExpose();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // The reward callback fires only for a verified reward; the log line is
                        // written either way.
                        if (rewardVerify) {
                            FFRewardVideoCsjAd.this.callReward();
                        }
                        FFAdLogger.d("b" + rewardVerify + " i" + rewardAmount + " s" + rewardName);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        FFRewardVideoCsjAd.this.adClick();
                        FFRewardVideoCsjAd.this.callADClick();
                    }

                    @Override
                    public void onAdClose() {
                        FFRewardVideoCsjAd.this.callADClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        FFRewardVideoCsjAd.this.callVideoComplete();
                    }

                    @Override
                    //视频播放失败回调
                    public void onVideoError() {
                        // Playback failure has no SDK code, so 0 is passed in its place.
                        adError(false, new FFAdError(10007, sdkSn,0,"视频播放失败"));
                    }

                    @Override
                    public void onSkippedVideo() {
                        // A skipped video is reported as a close, the same as onAdClose.
                        FFRewardVideoCsjAd.this.callADClose();
                    }
                });
                // hasAdLoad is what FFRewardVideoCtrl.isReady reads; this adapter sets it only
                // here.
                FFRewardVideoCsjAd.this.hasAdLoad = true;
                FFRewardVideoCsjAd.this.adLoadSuccess();
                FFRewardVideoCsjAd.this.callADLoad();
            }

            // The material download finishing is reported separately from the load.
            @Override
            public void onRewardVideoCached() {
                //视频广告素材下载完成
                FFRewardVideoCsjAd.this.callVideoCached();
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
