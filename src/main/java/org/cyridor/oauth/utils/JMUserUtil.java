/*
 * Process-wide singleton holding the latest auth info, created lazily with double-checked locking
 * on a volatile field.
 */
package org.cyridor.oauth.utils;

import android.text.TextUtils;

import org.cyridor.oauth.bean.JMAuthInfo;

public final class JMUserUtil {

    private volatile static JMUserUtil instance;

    private JMAuthInfo mJMAuthInfo;

    private JMUserUtil() {
    }

    public static JMUserUtil getInstance() {
        if (instance == null) {
            synchronized (JMUserUtil.class) {
                if (instance == null) {
                    instance = new JMUserUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Accepts the info only if the account ID, access token and refresh token are all non-empty.
     * Otherwise it returns false and keeps whatever was stored before.
     */
    public boolean newLoginInfo(JMAuthInfo mJMAuthInfo) {
        if (TextUtils.isEmpty(mJMAuthInfo.accountID) || TextUtils.isEmpty(mJMAuthInfo.accessToken) || TextUtils.isEmpty(mJMAuthInfo.refreshToken))
            return false;
        this.mJMAuthInfo = mJMAuthInfo;
        return true;
    }

    public JMAuthInfo getNewLoginInfo() {
        // Null until a valid info has been stored.
        return mJMAuthInfo;
    }

}
