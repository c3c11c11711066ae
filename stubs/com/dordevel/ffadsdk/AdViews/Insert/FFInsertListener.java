// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.Insert;

public interface FFInsertListener {
    void onAdFailedReceived(String errorMsg);
    void onAdReady();
    void onAdReceived();
    void onAdClicked();
    void onAdDisplayed();
    void onAdClosed();
}
