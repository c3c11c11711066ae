/*
 * Sends the login, verification-code, password, registration and WeChat-binding requests to the
 * endpoints in UrlConstant. Each public method takes its request type, gets signed headers for
 * that type from HeaderGen.gen, puts its fields in a string map, turns the map into JSON with
 * GsonUtils and posts it through CommonClient.postRequest, returning the parsed JsonUtils.Result.
 * Passwords never go out as entered: password() hashes them first, and the body carries ciphertext
 * "1" alongside. Requests that create or log in an account also send HeaderGen.getChannelKey() as
 * source. getWeixinUserInfo is a plain GET of a full URL with no signed headers, returning the raw
 * response text.
 */
package org.cyridor.oauth.net;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.sign.DigestUtils;
import org.cyridor.commonlibrary.sign.SignUtils;

public class NetWrapper {
    public static JsonUtils.Result checkLogin(String username, String password) {
        int type = UrlConstant.TYPE_CHECK_LOGIN;
        // Headers come from the type, so each type must have a case in HeaderGen.gen; all types
        // used in this class do.
        Map<String, String> mCommonHeader = HeaderGen.gen(type);
        Map<String, String> m = new HashMap<>();

        m.put("username", username);
        m.put("password", password(password));
        m.put("ciphertext", "1");
        return CommonClient.postRequest(UrlConstant.URL_CHECK_LOGIN, mCommonHeader, GsonUtils.gsonString(m), type);

    }

    private static String password(String password) {
        // Chains three digests: a 40-char hex SHA-1, then the CRC32 as an unsigned decimal of up
        // to 10 digits appended to it, then MD5 of that string, giving 32 hex chars.
        return MD5(SHA1(password) + CRC32(password));
    }

    private static String SHA1(String str) {
        return new String(SignUtils.encodeHex(DigestUtils.sha(str)));
    }

    private static String MD5(String str) {
        // Encodes as UTF-8 explicitly before hashing, then hex-encodes the 16-byte digest.
        byte[] dataBytes = str == null ? null : str.getBytes(Charset.forName("UTF-8"));
        return new String(SignUtils.encodeHex(DigestUtils.md5(dataBytes)));
    }

    private static String CRC32(String str) {
        CRC32 crc32 = new CRC32();
        // getBytes() without an argument uses the platform default charset.
        crc32.update(str.getBytes());
        // getValue returns the checksum as a non-negative long, so the text runs from "0" to
        // "4294967295" with no sign.
        return "" + crc32.getValue();
    }


    public static JsonUtils.Result getDynamicPwd(String mobile) {
        int type = UrlConstant.TYPE_GET_DYNAMIC_PWD;
        Map<String, String> mCommonHeader = HeaderGen.gen(type);
        Map<String, String> m = new HashMap<>();

        m.put("mobile", mobile);

        return CommonClient.postRequest(UrlConstant.URL_GET_DYNAMIC_PWD, mCommonHeader, GsonUtils.gsonString(m), type);
    }

    public static JsonUtils.Result resetPwdVerifyCode(String mobile) {
        int type = UrlConstant.TYPE_RESET_PWD_VERIFY_CODE;
        Map<String, String> mCommonHeader = HeaderGen.gen(type);
        Map<String, String> m = new HashMap<>();

        m.put("mobile", mobile);
        return CommonClient.postRequest(UrlConstant.URL_RESET_PWD_VERIFY_CODE, mCommonHeader, GsonUtils.gsonString(m), type);
    }

    public static JsonUtils.Result updateUserPwd(String mobile, String password, String rePassword, String verifyCode) {
        int type = UrlConstant.TYPE_UPDATE_USER_PWD;
        Map<String, String> mCommonHeader = HeaderGen.gen(type);
        Map<String, String> m = new HashMap<>();

        m.put("mobile", mobile);
        m.put("password", password(password));
        // Both entries are hashed the same way, so matching inputs still produce matching values.
        m.put("rePassword", password(rePassword));
        m.put("verifyCode", verifyCode);
        m.put("ciphertext", "1");
        return CommonClient.postRequest(UrlConstant.URL_UPDATE_USER_PWD, mCommonHeader, GsonUtils.gsonString(m), type);
    }

    public static JsonUtils.Result checkVerifyCodeLogin(String mobile, String verifyCode) {
        int type = UrlConstant.TYPE_CHECK_VERIFY_CODE_LOGIN;
        Map<String, String> mCommonHeader = HeaderGen.gen(type);
        Map<String, String> m = new HashMap<>();

        m.put("mobile", mobile);
        m.put("verifyCode", verifyCode);
        m.put("source", HeaderGen.getChannelKey());
        return CommonClient.postRequest(UrlConstant.URL_CHECK_VERIFY_CODE_LOGIN, mCommonHeader, GsonUtils.gsonString(m), type);
    }

    public static JsonUtils.Result getRegisterVerifyCode(String mobile) {
        int type = UrlConstant.TYPE_GET_REGISTER_VERIFY_CODE;
        Map<String, String> mCommonHeader = HeaderGen.gen(type);
        Map<String, String> m = new HashMap<>();

        m.put("mobile", mobile);
        return CommonClient.postRequest(UrlConstant.URL_GET_REGISTER_VERIFY_CODE, mCommonHeader, GsonUtils.gsonString(m), type);
    }

    public static JsonUtils.Result registerUser(String mobile, String password, String verifyCode) {
        int type = UrlConstant.TYPE_REGISTER_USER;
        Map<String, String> mCommonHeader = HeaderGen.gen(type);
        Map<String, String> m = new HashMap<>();

        // The mobile number is sent as the username field.
        m.put("username", mobile);
        m.put("password", password(password));
        m.put("verifyCode", verifyCode);
        m.put("ciphertext", "1");
        m.put("source", HeaderGen.getChannelKey());
        return CommonClient.postRequest(UrlConstant.URL_REGISTER_USER, mCommonHeader, GsonUtils.gsonString(m), type);
    }

    public static JsonUtils.Result wxCheckMoblie(String account) {
        int type = UrlConstant.TYPE_WX_CHECK_MOBLIE;
        Map<String, String> mCommonHeader = HeaderGen.gen(type);
        Map<String, String> m = new HashMap<>();

        m.put("account", account);
        // wxBindMobileRegister sends the same accountType value for the same account field.
        m.put("accountType", "5");
        return CommonClient.postRequest(UrlConstant.URL_WX_CHECK_MOBLIE, mCommonHeader, GsonUtils.gsonString(m), type);
    }

    public static JsonUtils.Result getParameterValue(String key) {
        int type = UrlConstant.TYPE_GET_PARAMETER_VALUE;
        Map<String, String> mCommonHeader = HeaderGen.gen(type);
        Map<String, String> m = new HashMap<>();

        m.put("key", key);
        return CommonClient.postRequest(UrlConstant.URL_GET_PARAMETER_VALUE, mCommonHeader, GsonUtils.gsonString(m), type);
    }

    public static String getWeixinUserInfo(String url) {
        // Sends no signed headers and returns the body as text for the caller to parse.
        return CommonClient.rawGetRequest(url);
    }

    public static JsonUtils.Result wxBindMobileRegister(String account
            , String mobile
            , String verifyCode
            , String nickname
            , String sex
            , String headPic
            , String unionid
            , String accessToken
            , String refreshToken
            , String accessTokenExpiration
    ) {
        int type = UrlConstant.TYPE_WX_BIND_MOBILE_REGISTER;
        Map<String, String> mCommonHeader = HeaderGen.gen(type);
        Map<String, String> m = new HashMap<>();

        m.put("account", account);
        m.put("accountType", "5");
        m.put("mobile", mobile);
        m.put("verifyCode", verifyCode);
        m.put("nickname", nickname);
        m.put("sex", sex);
        m.put("headPic", headPic);
        m.put("unionid", unionid);
        m.put("accessToken", accessToken);
        m.put("refreshToken", refreshToken);
        m.put("accessTokenExpiration", accessTokenExpiration);
        m.put("source", HeaderGen.getChannelKey());

        return CommonClient.postRequest(UrlConstant.URL_WX_BIND_MOBILE_REGISTER, mCommonHeader, GsonUtils.gsonString(m), type);
    }
}
