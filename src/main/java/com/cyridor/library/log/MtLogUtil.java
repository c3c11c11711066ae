package com.cyridor.library.log;

import android.util.Log;

/**
 * The voice and device modules' log.
 */
public final class MtLogUtil {
    private static final String TAG = "MtLog";

    private MtLogUtil() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
