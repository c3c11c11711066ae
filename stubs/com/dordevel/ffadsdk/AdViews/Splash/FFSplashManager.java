// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.Splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/** Entry point for splash ads. Every request answers "no ad" through onAdFailed on the main looper. */
public class FFSplashManager {
    private final Context context;
    private String appId;
    private String adId;
    private ViewGroup container;
    private FFSplashAdListener listener;
    private boolean autoShow;
    private int clickType;

    public FFSplashManager(Context context) {
        this.context = context;
    }

    public void requestAd(Context context, String appId, String adId, ViewGroup container,
                          FFSplashAdListener listener, boolean autoShow) {
        this.appId = appId;
        this.adId = adId;
        this.container = container;
        this.listener = listener;
        this.autoShow = autoShow;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailed("no ad");
        });
    }

    /** How the last click was handled; 0 while no ad has been clicked. */
    public int getClickType() {
        return clickType;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
