/*
 * Serves a reward video through a third-party ad SDK. loadAd initialises FFGdtConfig on first use,
 * then creates a RewardVideoAD for the union ad id with a listener that maps each SDK event onto
 * the base class's callbacks, and starts the load. showAd plays the ad at most once and only
 * before its expiry.
 */
package com.dordevel.ffadsdk.AdViews.RewardVideo.ad;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.dordevel.ffadsdk.AdViews.RewardVideo.FFRewardVideoAd;
import com.dordevel.ffadsdk.AdViews.RewardVideo.FFRewardVideoListener;
import com.dordevel.ffadsdk.AdViews.ffgdt.FFGdtConfig;
import com.dordevel.ffadsdk.Common.Util.FFAdLogger;
import com.dordevel.ffadsdk.FFCore.FFAdError;
import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class FFRewardVideoGdtAd extends FFRewardVideoAd {

    private RewardVideoAD rewardVideoAD;
    
    public FFRewardVideoGdtAd(Context context, int curIndex, String appId, String adId, FFItemDataModel item, FFRewardVideoListener adListener) {
        super(context, curIndex, appId, adId, item, adListener);
    }

    @Override
    public void showAd(Activity activity) {
        // A null ad or one already shown only logs, so a second show is a no-op.
        if (rewardVideoAD != null && !rewardVideoAD.hasShown()) {
            long delta = 1000; //给广告过期时间加个buffer，这里给了1s
            // 检查广告是否过期
            if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                // Example: with an expiry of 50000 ms, a call at elapsed time 48000 plays, but one
                // at 49500 is past the 49000 cut-off and reports error 10018.
                rewardVideoAD.showAD();
            } else {
                adError(new FFAdError(10018,"ad not ready"));
            }
        } else {
            FFAdLogger.d("showAd只能调用一次");
        }
    }

    @Override
    protected void loadAd() {
        super.loadAd();
        // SDK setup runs once, with the union's app id.
        if (!FFGdtConfig.isInit())
            FFGdtConfig.init(context,adData.getUnion().getUnAppId());

        RewardVideoADListener adListener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // Load success is reported on the SDK's load event, before the video is cached.
                FFRewardVideoGdtAd.this.adLoadSuccess();
                FFRewardVideoGdtAd.this.callADLoad();
            }

            /**
             * 视频素材缓存成功，可在此回调后进行广告展示
             */
            @Override
            public void onVideoCached() {
                FFRewardVideoGdtAd.this.callVideoCached();
            }

            @Override
            public void onADShow() {
                FFRewardVideoGdtAd.this.callADShow();
            }

            @Override
            public void onADExpose() {
                // Exposure is recorded on the SDK's expose event, separately from the show event
                // above.
                FFRewardVideoGdtAd.this.adExposure();
                FFRewardVideoGdtAd.this.callADExpose();
            }

            @Override
            public void onReward() {
                FFRewardVideoGdtAd.this.callReward();
            }

            @Override
            public void onADClick() {
                FFRewardVideoGdtAd.this.adClick();
                FFRewardVideoGdtAd.this.callADClick();
            }

            /**
             *  视频播放完成时回调
             */
            @Override
            public void onVideoComplete() {
                FFRewardVideoGdtAd.this.callVideoComplete();
            }

            @Override
            public void onADClose() {
                FFRewardVideoGdtAd.this.callADClose();
            }

            @Override
            public void onError(AdError adError) {
                // SDK errors are wrapped with code 10007, sdkSn and the SDK's own code and
                // message.
                FFRewardVideoGdtAd.this.adError(new FFAdError(10007, sdkSn, adError.getErrorCode(), adError.getErrorMsg()));
            }
        };

        /**
         * 1、该构造函数建议在UI线程中调用
         * 2、context上下文在传递Activity时可能会导致内存泄露
         */
        rewardVideoAD = new RewardVideoAD(context, adData.getUnion().getUnAdId(), adListener);
        // Loading is asynchronous; results arrive only through the listener above.
        rewardVideoAD.loadAD();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
