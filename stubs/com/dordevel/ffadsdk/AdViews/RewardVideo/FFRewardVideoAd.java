// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.RewardVideo;

import android.app.Activity;
import android.content.Context;

import com.dordevel.ffadsdk.FFCore.FFAdError;
import com.dordevel.ffadsdk.FFCore.FFBaseAd;
import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;

/** Base of one reward video item; the call* methods pass events to the app's listener. */
public abstract class FFRewardVideoAd extends FFBaseAd {
    protected FFRewardVideoListener adListener;
    protected FFAdSlot adSlot;

    public FFRewardVideoAd(Context context, int curIndex, String appId, String adId, FFItemDataModel item, FFRewardVideoListener adListener) {
        super(context, curIndex, appId, adId, item);
        this.adListener = adListener;
    }

    public void setAdSlot(FFAdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void showRewardAd(Activity activity) {
        showAd(activity);
    }

    public abstract void showAd(Activity activity);

    public abstract void onResume();

    public abstract void onPause();

    @Override
    protected void adError(boolean report, FFAdError error) {
        if (adListener != null) adListener.onError(error.getErrCode(), error.getMessage());
    }

    protected void callADLoad() { if (adListener != null) adListener.onADLoad(); }
    protected void callVideoCached() { if (adListener != null) adListener.onVideoCached(); }
    protected void callADShow() { if (adListener != null) adListener.onADShow(); }
    protected void callADExpose() { if (adListener != null) adListener.onADExpose(); }
    protected void callReward() { if (adListener != null) adListener.onReward(); }
    protected void callADClick() { if (adListener != null) adListener.onADClick(); }
    protected void callVideoComplete() { if (adListener != null) adListener.onVideoComplete(); }
    protected void callADClose() { if (adListener != null) adListener.onADClose(); }
}
