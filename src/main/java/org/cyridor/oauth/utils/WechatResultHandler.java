/*
 * Static holder that passes a WeChat login code to a single registered listener and keeps the
 * WeChat app ID and secret strings. All state is static and shared across the process, with no
 * synchronization.
 */
package org.cyridor.oauth.utils;

import android.text.TextUtils;

public final class WechatResultHandler {
    public static WechatResultListener listener;

    private static String code;

    private static String wechatAPPID = "";
    private static String wechatAppSecret = "";

    /**
     * The code is stored even when empty, but the listener hears only non-empty codes. A listener
     * registered after setCode is not called back for that code.
     */
    public static void setCode(String code) {
        WechatResultHandler.code = code;
        if (!TextUtils.isEmpty(code)) {
            if (listener != null)
                listener.onChange(code);
        }
    }

    /**
     * set code change listener
     *
     * @param listener wechat login result
     */
    public static void setListener(WechatResultListener listener) {
        // Replaces any earlier listener, so only one is notified at a time.
        WechatResultHandler.listener = listener;
    }

    public static String getWechatAPPID() {
        return wechatAPPID;
    }

    public static void setWechatAPPID(String wechatAppID) {
        WechatResultHandler.wechatAPPID = wechatAppID;
    }

    public static String getWechatAppSecret() {
        return wechatAppSecret;
    }

    public static void setWechatAppSecret(String wechatAppSecret) {
        WechatResultHandler.wechatAppSecret = wechatAppSecret;
    }
}
