// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.FFCore;

import android.content.Context;

import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;

/** Base of one ad item; subclasses load and show it and pass results to their listener. */
public abstract class FFBaseAd {
    protected Context context;
    protected int curIndex;
    protected String appId;
    protected String adId;
    protected FFItemDataModel adData;
    /** Name of the item's ad network, e.g. UNION_TOUTIAO; null for a brand ad. */
    protected String sdkSn;
    public boolean hasAdLoad;

    public FFBaseAd(Context context, int curIndex, String appId, String adId, FFItemDataModel adData) {
        this.context = context;
        this.curIndex = curIndex;
        this.appId = appId;
        this.adId = adId;
        this.adData = adData;
        if (adData != null && adData.getUnion() != null) {
            sdkSn = adData.getUnion().getSn();
        }
    }

    protected void loadAd() {
    }

    protected void destroy() {
    }

    protected void adLoadSuccess() {
        hasAdLoad = true;
    }

    /** Exposure and click reports go to the ad server, which the stand-in does not have. */
    protected void adExposure() {
    }

    protected void adClick() {
    }

    protected void adClick(String landingUrl, float downX, float downY, float upX, float upY) {
    }

    protected void adError(FFAdError error) {
        adError(true, error);
    }

    /** Passes the error to the app's listener; report says whether the server would be told. */
    protected abstract void adError(boolean report, FFAdError error);
}
