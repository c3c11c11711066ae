package com.cyridor.library.dcloud.param;

import com.cyridor.library.dcloud.data.response.DCRspLogin;

/**
 * 互动云运行参数: the login answer and the secret the stored boot config was made with.
 */
public class DCParameterConfig {
    /**
     * 当前互动云密钥
     */
    static final String SECRET = "YOUR_DCLOUD_SECRET";

    private static volatile DCRspLogin dcRspLogin = null;
    private static String previousSECRET = null;

    public static DCRspLogin getDcRspLogin() {
        return dcRspLogin;
    }

    public static void setDcRspLogin(DCRspLogin rspLogin) {
        dcRspLogin = rspLogin;
    }

    /**
     * The secret read with the stored boot config; null before DCBootConfig.getDCBootConfig().
     */
    public static String getPreviousSECRET() {
        return previousSECRET;
    }

    static void setPreviousSECRET(String secret) {
        previousSECRET = secret;
    }
}
