/*
 * Logs under one tag; debug and error lines print only after setDebug(true), while info and
 * warning lines always print.
 */
package org.cyridor.oauth.log;

import android.util.Log;

public class ALog {
    /**
     * Defaults to false, so calls to e, which JMConfiguration uses for bad input, stay silent
     * until debug is switched on.
     */
    private static boolean DEBUG = false;
    private static final String TAG = "JM_Auth";

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void d(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        if (DEBUG)
            Log.e(TAG, msg);
    }
}
