/*
 * Info logging under a fixed tag that stays silent until setDebugEnabled(true) is called.
 */
package org.fenberex.mlcp.log;

import android.util.Log;

/**
 * Log工具类
 *
 */
public final class MlcpLogUtil {
	private static boolean debugEnabled = false;

	/**
	 * 普通信息
	 *
	 * @param msg
	 */
	public static void logInfo(String msg) {
		if (debugEnabled) {
			Log.i("MLCPLogUtil", msg);
		}
	}

	public static void setDebugEnabled(boolean isDebug) {
		debugEnabled = isDebug;
	}

}
