// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.AdViews.ffgdt;

import android.content.Context;

/** One-time set-up of the GDT (com.qq.e) network with the union app id; holds what init is given. */
public final class FFGdtConfig {
    private static boolean init;
    private static String appId;

    private FFGdtConfig() {}

    public static boolean isInit() {
        return init;
    }

    public static void init(Context context, String unionAppId) {
        appId = unionAppId;
        init = true;
    }
}
