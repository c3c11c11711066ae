package org.cyridor.hello.thirdAd;

import android.util.Log;

/**
 * 广告模块日志类
 */
public final class JMADLog {
    private static final String TAG = "JM_AD";

    private JMADLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
