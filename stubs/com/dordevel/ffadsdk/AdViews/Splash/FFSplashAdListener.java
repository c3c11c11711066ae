// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.Splash;

public interface FFSplashAdListener {
    void onAdDisplay();
    void onAdClose();
    void onAdClick();
    void onAdFailed(String msg);
}
