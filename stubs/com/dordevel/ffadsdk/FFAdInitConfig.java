// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk;

import android.app.Application;

/** Holds the keys the app initialises the SDK with. */
public final class FFAdInitConfig {
    private static Application application;
    private static String appKey;
    private static String appSecret;

    private FFAdInitConfig() {}

    public static void init(Application app, String key, String secret) {
        application = app;
        appKey = key;
        appSecret = secret;
    }
}
