// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.FullScreenVideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dordevel.ffadsdk.FFCore.FFAdError;

/** Entry point for full screen video. Every request answers "no ad" through onError on the main looper. */
public class FFFullScreenManager {
    private final Context context;
    private String appId;
    private String adId;
    private FFFullScreenListener listener;

    public FFFullScreenManager(Context context) {
        this.context = context;
    }

    public void requestAd(Context context, String appId, String adId, FFFullScreenListener listener) {
        this.appId = appId;
        this.adId = adId;
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(FFAdError.NO_AD, "no ad");
        });
    }

    /** No ad was loaded, so nothing is shown. */
    public void showAd(Activity activity, FFFullScreenVideoAd.ScreenVideoAdInteractionListener listener) {
    }
}
