// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.FullScreenVideo;

import android.app.Activity;
import android.content.Context;

import com.dordevel.ffadsdk.FFCore.FFAdError;
import com.dordevel.ffadsdk.FFCore.FFBaseAd;
import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;

/**
 * Base of one full screen video item. Load events go to the request's listener, show events to
 * the interaction listener given to showAd.
 */
public abstract class FFFullScreenAd extends FFBaseAd {
    protected FFFullScreenListener listener;
    protected FFFullScreenVideoAd.ScreenVideoAdInteractionListener interactionListener;

    public FFFullScreenAd(Context context, int requestNum, String placementId, String channelId,
                          FFItemDataModel adData, FFFullScreenListener listener) {
        super(context, requestNum, placementId, channelId, adData);
        this.listener = listener;
    }

    protected void showAd(Activity activity, FFFullScreenVideoAd.ScreenVideoAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    protected void adError(boolean report, FFAdError error) {
        if (listener != null) listener.onError(error.getErrCode(), error.getMessage());
    }

    protected void callAdLoaded() { if (listener != null) listener.onFullScreenVideoAdLoad(); }
    protected void callOnFullScreenVideoCache() { if (listener != null) listener.onFullScreenVideoCached(); }
    protected void callOnAdShow() { if (interactionListener != null) interactionListener.onAdShow(); }
    protected void callAdClick() { if (interactionListener != null) interactionListener.onAdVideoBarClick(); }
    protected void callAdClose() { if (interactionListener != null) interactionListener.onAdClose(); }
    protected void callOnVideoComplete() { if (interactionListener != null) interactionListener.onVideoComplete(); }
    protected void callAdSkip() { if (interactionListener != null) interactionListener.onSkippedVideo(); }
}
