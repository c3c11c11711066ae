/*
 * Pairs each remote endpoint with an integer request type. NetWrapper passes the type to
 * HeaderGen.gen, which picks the headers, and to CommonClient.postRequest together with the
 * matching URL. The codes are distinct but not consecutive. A new endpoint needs both a constant
 * pair here and a case in HeaderGen.gen, or its requests go out with null headers.
 */
package org.cyridor.oauth.net;

public final class UrlConstant {
    public static final int TYPE_CHECK_LOGIN = 44;

    public static final String URL_CHECK_LOGIN = "https://oauth.service.example/api/checkLogin";

    public static final int TYPE_GET_DYNAMIC_PWD = 45;

    public static final String URL_GET_DYNAMIC_PWD = "https://oauth.service.example/api/getDynamicPwd";

    public static final int TYPE_RESET_PWD_VERIFY_CODE = 46;

    public static final String URL_RESET_PWD_VERIFY_CODE = "https://oauth.service.example/api/resetPwdVerifyCode";

    public static final int TYPE_UPDATE_USER_PWD = 47;

    public static final String URL_UPDATE_USER_PWD = "https://oauth.service.example/api/updateUserPwd";

    public static final int TYPE_CHECK_VERIFY_CODE_LOGIN = 49;

    public static final String URL_CHECK_VERIFY_CODE_LOGIN = "https://oauth.service.example/api/checkVerifyCodeLogin";

    public static final int TYPE_GET_REGISTER_VERIFY_CODE = 50;

    public static final String URL_GET_REGISTER_VERIFY_CODE = "https://oauth.service.example/api/getRegisterVerifyCode";

    public static final int TYPE_REGISTER_USER = 51;

    public static final String URL_REGISTER_USER = "https://oauth.service.example/api/registerUser";

    public static final int TYPE_GET_PARAMETER_VALUE = 67;

    /**
     * This endpoint sits on a different host and path prefix from the others.
     */
    public static final String URL_GET_PARAMETER_VALUE = "https://car.service.example/api/p/system/getParameterValue";

    public static final int TYPE_WX_CHECK_MOBLIE = 56;

    public static final String URL_WX_CHECK_MOBLIE = "https://oauth.service.example/api/wxCheckMoblie";

    public static final int TYPE_WX_BIND_MOBILE_REGISTER = 57;

    public static final String URL_WX_BIND_MOBILE_REGISTER = "https://oauth.service.example/api/wxBindMobileRegister";

}
