package org.cyridor.oauth.utils;

/**
 * Receives WeChat login codes from WechatResultHandler.
 */
public interface WechatResultListener {
    /**
     * Wechat login return code
     *
     * @param code wechat Verification pass credentials
     */
    void onChange(String code);
}
