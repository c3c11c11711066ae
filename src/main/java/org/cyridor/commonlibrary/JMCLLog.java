/*
 * Static logging helpers that write to the Android log under one fixed tag. Debug and error output
 * is emitted only after setDebug(true), while info and warning output is always written.
 */
package org.cyridor.commonlibrary;

import android.util.Log;

/**
 * @description LOG 日志类
 **/

public class JMCLLog {

    private static final String TAG = "JM_Lib";
    private static boolean DEBUG = false;

    public static void setDebug(boolean debug){
        DEBUG = debug;
    }

    public static void d(String str) {
        if (DEBUG) {
            Log.d(TAG, str);
        }
    }

    public static void i(String str) {
        Log.i(TAG, str);
    }

    public static void w(String str){
        Log.w(TAG, str);
    }


    public static void e(String str) {
        if (DEBUG) {
            Log.e(TAG, str);
        }
    }



}
