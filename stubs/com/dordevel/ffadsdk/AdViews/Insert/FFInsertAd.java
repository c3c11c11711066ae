// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.Insert;

import android.content.Context;

import com.dordevel.ffadsdk.FFCore.FFAdError;
import com.dordevel.ffadsdk.FFCore.FFBaseAd;
import com.dordevel.ffadsdk.FFCore.Model.FFItemDataModel;

/** Base of one interstitial item; errors go to the request's listener. */
public abstract class FFInsertAd extends FFBaseAd {
    protected FFInsertListener listener;

    public FFInsertAd(Context context, int requestNum, String placementId, String channelId,
                      FFItemDataModel adData, FFInsertListener listener) {
        super(context, requestNum, placementId, channelId, adData);
        this.listener = listener;
    }

    @Override
    protected void adError(boolean report, FFAdError error) {
        if (listener != null) listener.onAdFailedReceived(error.getMessage());
    }
}
