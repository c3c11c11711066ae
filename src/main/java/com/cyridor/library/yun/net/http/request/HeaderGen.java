/*
 * Builds request header maps. gen picks one of four header kinds by numeric request type. Each
 * kind starts from appKey and a timestamp in seconds, adds account data as needed, passes the map
 * and the getSecret value to SignUtils.genAndPutSign, and returns that call's result. Login
 * headers are built separately and returned without that signing call, and the device-status
 * header also carries the status. An unlisted type returns null.
 */
package com.cyridor.library.yun.net.http.request;

import com.cyridor.library.profile.MtNetUtil;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.sign.SignUtils;
import org.cyridor.hello.JMLogin;

/**
 * @desc 请求头生成器
 */
public final class HeaderGen {

    /**
     * Selectors that tell getComplexHeader whether to add accessToken or tokenCode.
     */
    private final static int ACCESS_TOKEN = 0;
    private final static int TOKEN_CODE = 1;

    /**
     * Types are grouped by header kind. For example, 4 gets accessToken, 5 gets tokenCode, 104
     * gets appKey plus accountID, and 8 gets only appKey and timestamp. A new request type needs
     * its number added to one group, or it falls to the default and gets null.
     */
    public static Map<String, String> gen(final int TYPE) {
        switch (TYPE) {
            case 4:
            case 41:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 78:
            case 103:
            case 411:
                return getComplexHeader(ACCESS_TOKEN);
            case 5:
            case 7:
            case 9:
            case 10:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 42:
            case 43:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 77:
            case 101:
            case 102:
            case 105:
            case 109:
            case 209:
            case 210:
            case 211:
            case 212:
            case 213:
            case 300:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 412:
            case 413:
            case 414:
            case 415:
            case 416:
            case 417:
            case 418:
            case 419:
            case 420:
            case 421:
            case 422:
            case 423:
            case 424:
            case 425:
            case 426:
            case 427:
            case 428:
            case 429:
            case 430:
            case 431:
            case 432:
            case 433:
            case 434:
            case 435:
            case 436:
            case 437:
            case 438:
            case 439:
            case 440:
            case 441:
            case 10001:
            case 10002:
            case 10003:
                return getComplexHeader(TOKEN_CODE);
            case 104:
            case 107:
                return getSimpleHealer();
            case 8:
            case 22:
            case 23:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 67:
            case 410:
                return getCommonHeader();
            default:
                break;
        }
        return null;
    }

    /**
     * Minimal header of appKey and timestamp. Dividing currentTimeMillis by 1000 truncates to
     * whole seconds, so 12999 ms becomes "12".
     */
    private static Map<String, String> getCommonHeader() {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("appKey", JMLogin.getInstance().getAppkey());
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return SignUtils.genAndPutSign(requestMap, JMLogin.getInstance().getSecret());
    }

    /**
     * Adds accountID to the minimal header but no token.
     */
    private static Map<String, String> getSimpleHealer() {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("appKey", JMLogin.getInstance().getAppkey());
        requestMap.put("accountID",
                MtNetUtil.getInstance().getAccountID());
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return SignUtils.genAndPutSign(requestMap, JMLogin.getInstance().getSecret());
    }

    /**
     * Adds accountID and then exactly one token chosen by type. Any other selector clears the map
     * and returns null before the signing call.
     */
    private static Map<String, String> getComplexHeader(int type) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("appKey", JMLogin.getInstance().getAppkey());
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        requestMap.put("accountID",
                MtNetUtil.getInstance().getAccountID());
        switch (type) {
            case ACCESS_TOKEN:
                requestMap.put("accessToken",
                        MtNetUtil.getInstance().getAccessToken());
                break;
            case TOKEN_CODE:
                requestMap.put("tokenCode",
                        MtNetUtil.getInstance().getTokenCode());
                break;
            default:
                requestMap.clear();
                return null;
        }
        return SignUtils.genAndPutSign(requestMap, JMLogin.getInstance().getSecret());
    }

    public static HashMap<String, String> getAnonymousLoginHeader() {
        return getLoginHeader(false);
    }

    public static HashMap<String, String> getLoginHeader() {
        return getLoginHeader(true);
    }

    /**
     * The map is returned without the signing call. With withAccount true it adds accountID and
     * accessToken; with false it keeps only appKey and timestamp.
     */
    private static HashMap<String, String> getLoginHeader(boolean withAccount) {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("appKey", JMLogin.getInstance().getAppkey());
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        if (withAccount) {
            requestMap.put("accountID",
                    MtNetUtil.getInstance().getAccountID());
            requestMap.put("accessToken",
                    MtNetUtil.getInstance().getAccessToken());
        }
        return requestMap;
    }

    /**
     * Same fields as a tokenCode header plus the status as a string, so 2 becomes "2"; the status
     * is in the map when it is passed to the signing call.
     */
    public static Map<String, String> getModifiyDeviceStatusHeader(int status) {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("accountID",
                MtNetUtil.getInstance().getAccountID());
        requestMap.put("appKey", JMLogin.getInstance().getAppkey());
        requestMap.put("tokenCode",
                MtNetUtil.getInstance().getTokenCode());
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        requestMap.put("status", String.valueOf(status));
        return SignUtils.genAndPutSign(requestMap, JMLogin.getInstance().getSecret());
    }
}
