// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.Common.Util;

import android.util.Log;

/** SDK log: debug and info lines only after openDebugLog, warnings and errors always. */
public final class FFAdLogger {
    private static final String TAG = "FFAd";
    private static boolean debug;

    private FFAdLogger() {}

    public static void openDebugLog() {
        debug = true;
    }

    public static void d(String msg) {
        if (debug) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (debug) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
