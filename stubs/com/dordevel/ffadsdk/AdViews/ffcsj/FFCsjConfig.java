// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.ffcsj;

import android.content.Context;

/** One-time set-up of the CSJ (com.bytedance.sdk.openadsdk) network with the union app id; holds what init is given. */
public final class FFCsjConfig {
    private static boolean init;
    private static String appId;

    private FFCsjConfig() {}

    public static boolean isInit() {
        return init;
    }

    public static void init(Context context, String unionAppId) {
        appId = unionAppId;
        init = true;
    }
}
