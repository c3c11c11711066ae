// Stand-in for the Pangle/CSJ ad SDK com.bytedance.sdk.openadsdk (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** A loaded splash ad (handed out only by a successful load, which the stand-in never makes). */
public interface TTSplashAd {
    View getSplashView();
    void setSplashInteractionListener(AdInteractionListener listener);
    int getInteractionType();
    void setDownloadListener(TTAppDownloadListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }
}
