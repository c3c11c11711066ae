package org.cyridor.hello.report;

import android.util.Log;

/**
 * 推送与统计模块日志类
 */
final class JMReportLog {
    private static final String TAG = "JM_Report";

    private JMReportLog() {
    }

    static void d(String msg) {
        Log.d(TAG, msg);
    }

    static void i(String msg) {
        Log.i(TAG, msg);
    }

    static void e(String msg) {
        Log.e(TAG, msg);
    }
}
