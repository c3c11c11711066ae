// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.Common.Util.AdClick;

/** Holds the download settings of ad clicks. */
public final class FFAdDownMgr {
    private static final FFAdDownMgr INSTANCE = new FFAdDownMgr();
    private boolean alertNoWifi = true;

    private FFAdDownMgr() {}

    public static FFAdDownMgr getInstance() {
        return INSTANCE;
    }

    /** Whether to ask before downloading without Wi-Fi. */
    public void setAlertNoWifi(boolean alertNoWifi) {
        this.alertNoWifi = alertNoWifi;
    }
}
