// Stand-in for the Pangle/CSJ ad SDK com.bytedance.sdk.openadsdk (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** A loaded interstitial ad (handed out only by a successful load, which the stand-in never makes). */
public interface TTInteractionAd {
    void setAdInteractionListener(AdInteractionListener listener);
    void setDownloadListener(TTAppDownloadListener listener);
    int getInteractionType();
    void showInteractionAd(Activity activity);

    interface AdInteractionListener {
        void onAdClicked();
        void onAdShow();
        void onAdDismiss();
    }
}
