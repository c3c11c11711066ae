/*
 * Keeps the app key and secret in static fields and builds signed request headers from them. gen
 * gives each known request type a fresh map holding the app key, a timestamp in seconds and a
 * signature made by SignUtils from the secret; any other type yields null. getChannelKey derives
 * the source value that NetWrapper sends in some request bodies. Both setters must run before any
 * header is built, or the map carries a null app key and signing uses a null secret.
 */
package org.cyridor.oauth.net;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.sign.SignUtils;

public final class HeaderGen {
    private static String secret;
    private static String appKey;

    public static void setSecret(String secret){
        HeaderGen.secret = secret;
    }
    public static void setAppKey(String appKey){
        HeaderGen.appKey = appKey;
    }

    public static String getChannelKey() {
        // Prefixes the stored key, for example key "abc" gives "k-abc"; an unset key gives
        // "k-null".
        return "k-" + appKey;
    }

    /**
     * Every listed type gets the same common header, built anew per call so timestamp and
     * signature are recomputed each time.
     */
    public static Map<String, String> gen(int type) {
        Map<String, String> headerMap;
        switch (type) {
            case UrlConstant.TYPE_CHECK_LOGIN:
                headerMap = getCommonHeader();
                break;
            case UrlConstant.TYPE_GET_DYNAMIC_PWD:
                headerMap = getCommonHeader();
                break;
            case UrlConstant.TYPE_RESET_PWD_VERIFY_CODE:
                headerMap = getCommonHeader();
                break;
            case UrlConstant.TYPE_UPDATE_USER_PWD:
                headerMap = getCommonHeader();
                break;
            case UrlConstant.TYPE_CHECK_VERIFY_CODE_LOGIN:
                headerMap = getCommonHeader();
                break;
            case UrlConstant.TYPE_GET_REGISTER_VERIFY_CODE:
                headerMap = getCommonHeader();
                break;
            case UrlConstant.TYPE_REGISTER_USER:
                headerMap = getCommonHeader();
                break;
            case UrlConstant.TYPE_WX_CHECK_MOBLIE:
                headerMap = getCommonHeader();
                break;
            case UrlConstant.TYPE_WX_BIND_MOBILE_REGISTER:
                headerMap = getCommonHeader();
                break;
            case UrlConstant.TYPE_GET_PARAMETER_VALUE:
                headerMap = getCommonHeader();
                break;
            default:
                // A type without a case here produces null headers for the request.
                headerMap = null;
        }

        return headerMap;
    }

    private static Map<String, String> getCommonHeader() {
        Map<String, String> commonHeader = new HashMap<>(2);
        commonHeader.put("appKey", HeaderGen.appKey);
        // Converts milliseconds to whole seconds by integer division, for example 12345678 ms
        // becomes "12345".
        commonHeader.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The secret is used only for signing and is never placed in the map.
        return SignUtils.genAndPutSign(commonHeader, HeaderGen.secret);
    }
}
