/*
 * Holds the latest WeChat login code and one listener in static fields. setCode stores the code
 * and passes it at once to the current listener, if any. A later setListener replaces the earlier
 * listener.
 */
package org.cyridor.hello;

import java.util.HashMap;
import java.util.Map;

public class WechatCodeUtil {
    /**
     * 微信登录
     */
    public final static String WECHAT_TRANSACTION_LOGIN = "login";

    private static String code;
    private static WechatLoginListener loginListener;
    public static Map<String, Boolean> transactionList = new HashMap<>();

    public static String getCode() {
        return code;
    }

    public static void setCode(String code) {
        WechatCodeUtil.code = code;
        if (loginListener != null) {
            loginListener.onLoginCode(code);
        }
    }

    public static void setListener(WechatLoginListener listener) {
        loginListener = listener;
    }

    public interface WechatLoginListener {
        void onLoginCode(String code);
    }
}
