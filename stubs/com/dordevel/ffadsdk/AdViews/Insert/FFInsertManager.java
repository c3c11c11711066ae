// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.Insert;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Entry point for interstitials. Every request answers "no ad" through onAdFailedReceived on the main looper. */
public class FFInsertManager {
    private final Context context;
    private String appId;
    private String adId;
    private FFInsertListener listener;

    public FFInsertManager(Context context) {
        this.context = context;
    }

    public void requestAd(Context context, String appId, String adId, FFInsertListener listener) {
        this.appId = appId;
        this.adId = adId;
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedReceived("no ad");
        });
    }

    /** No ad was loaded, so nothing is shown. */
    public void showAd(Activity activity) {
    }
}
