/*
 * Wraps reward-video loading for one request: the inherited base class drives loading and asks
 * getCurlAdItem for each configured item, which builds the matching adapter through
 * FFRewardVideoFactory and gives it the caller's FFAdSlot. showAd and isReady act on whichever
 * adapter the base holds in curAdItem.
 */
package com.dordevel.ffadsdk.AdViews.RewardVideo;

import android.app.Activity;
import android.content.Context;

import com.dordevel.ffadsdk.FFCore.FFAdCtrl;
import com.dordevel.ffadsdk.FFCore.FFAdError;
import com.dordevel.ffadsdk.FFCore.FFBaseAd;
import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;

class FFRewardVideoCtrl extends FFAdCtrl{

    private FFRewardVideoListener listener;
    private FFAdSlot adSlot;

    public FFRewardVideoCtrl(Context context, FFRewardVideoListener listener, FFAdSlot adSlot){
        super(context, "REWARD_VIDEO",false,null);
        this.listener = listener;
        this.adSlot = adSlot;
    }

    public void showAd(Activity activity){
        if (curAdItem!=null) {
            ((FFRewardVideoAd) curAdItem).showRewardAd(activity);
        }
    }

    public boolean isReady(){
        if (curAdItem!=null && curAdItem instanceof FFRewardVideoAd) {
            // Ready only once the current adapter has set hasAdLoad; with no current adapter this
            // is false.
            return ((FFRewardVideoAd) curAdItem).hasAdLoad;
        }
        return false;
    }

    @Override
    protected FFBaseAd getCurlAdItem(FFItemDataModel item) {
        // appId, adId and curIndex come from base state; a null from the factory is returned as
        // is, with no slot set.
        FFRewardVideoAd videoAd = FFRewardVideoFactory.getAd(context,appId,adId,item,curIndex,listener);
        if (videoAd != null) {
            videoAd.setAdSlot(adSlot);
        }
        return videoAd;
    }

    @Override
    protected void destroy() {
        super.destroy();
    }

    @Override
    protected void errHandler(FFAdError adError) {
        super.errHandler(adError);

        // 仅在加载类型为0时回调错误
        if (adError.getLoadType()== 0) {
            if (listener!=null)
                listener.onError(adError.getErrCode(),adError.getMessage());
        }
    }
}
