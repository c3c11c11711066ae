package com.cyridor.library.log;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public final class JMLog {
    private static final String TAG = "JMLog";

    private JMLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
