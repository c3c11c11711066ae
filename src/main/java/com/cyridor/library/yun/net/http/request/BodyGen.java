/*
 * Builds request bodies. gen maps a numeric request type to one of several private builders, and
 * each builder reads the current account, room, channel or location from shared singletons and
 * returns a JSON string. gen returns null for an unknown type or when JSONObject throws. Separate
 * public methods return login bodies and a device-status body as key-value maps. Registration
 * details live in static fields filled by the setters at the end, so they must be set before type
 * 23 is generated; sex starts as "3".
 */
package com.cyridor.library.yun.net.http.request;

import com.cyridor.library.StringUtils;
import com.cyridor.library.profile.MtDeviceInfoUtil;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.channel.RadioManager;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.socket.data.chat.QNChat;
import com.cyridor.library.yun.util.GetCpuArchitectureUtil;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 请求体生成器
 */
public final class BodyGen {
    /**
     * Keys shared by several builders; qnCommon also compares its argument against them to decide
     * which keys to write.
     */
    private final static String ACCOUNTID = "accountID";
    private final static String ROOMNAME = "roomName";
    /**
     * Selector value for qnCommon that makes it write both the account key and the room key.
     */
    private final static String ALL = "ALL";

    /**
     * Registration values kept between the setters and getRegBody; all but sex are null until set.
     */
    private static String headPic;
    private static String cityCode;
    private static String nickName;
    private static String sex = "3";

    /**
     * Several types share one builder: for example 5, 10 and 103 all yield only the current
     * account id. A type that is not listed falls to the default and returns null.
     */
    public static String gen(final int TYPE) {
        switch (TYPE) {
            case 101:
                return getRecommendBody();
            case 104:
                return appToken();
            case 7:
                return getTokenBody();
            case 5:
            case 10:
            case 103:
                return getSimpleBody();
            case 8:
                return getNearCount();
            case 15:
            case 16:
                return getFirstChannel();
            case 211:
            case 212:
            case 213:
                return joinRIChannel();
            case 105:
                return qnCommon(ROOMNAME);
            case 109:
                return qnCommon(ACCOUNTID);
            case 22:
                return getAccountBody();
            case 23:
                return getRegBody();
            default:
                break;
        }

        return null;
    }

    /**
     * Body with only the channel id from RadioManager. A JSONException is printed and becomes a
     * null result, as in the other JSON builders.
     */
    private static String joinRIChannel() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("channelID", RadioManager.getInstance().getChannelId());
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Combines the current account id with the room name and permission held by QNManager.
     */
    private static String appToken() {
        try {
            JSONObject jo = new JSONObject();
            jo.put(ACCOUNTID, MtNetUtil.getInstance().getAccountID());
            jo.put(ROOMNAME, QNManager.getInstance().getRoomName());
            jo.put("permission", QNManager.getInstance().getQnPermission());
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Serializes a QNChat with Gson. The varargs ids are joined with commas after each one, so
     * ("a","b") gives "a,b". Room, permission and reason are read from QNManager at call time.
     */
    public static String sendTalkMsg(String... toaccountID) {
        QNChat qnChat = new QNChat();
        qnChat.fromUser = MtNetUtil.getInstance().getAccountID();
        StringBuilder stringBuilder = new StringBuilder();
        for (String accountID : toaccountID) {
            stringBuilder.append(accountID);
            stringBuilder.append(",");
        }
        // Cuts off the comma appended after the final id.
        qnChat.toUser = stringBuilder.substring(0, stringBuilder.length() - 1);
        qnChat.permission = QNManager.getInstance().getQnPermission();
        qnChat.roomName = QNManager.getInstance().getRoomName();
        qnChat.reason = QNManager.getInstance().getCallReason();
        return GsonUtils.gsonString(qnChat);
    }

    /**
     * Always writes appId, then adds the account id, the room name or both depending on type; any
     * other value leaves only appId. Here the catch falls through to the null return below instead
     * of returning inside it.
     */
    private static String qnCommon(String type) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("appId", QNManager.getInstance().getQnAppID());
            if (ACCOUNTID.equals(type)) {
                jo.put(ACCOUNTID, MtNetUtil.getInstance().getAccountID());
            } else if (ROOMNAME.equals(type)) {
                jo.put(ROOMNAME, QNManager.getInstance().getRoomName());
            } else if (ALL.equals(type)) {
                jo.put(ACCOUNTID, MtNetUtil.getInstance().getAccountID());
                jo.put(ROOMNAME, QNManager.getInstance().getRoomName());
            }
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Public entry points for the account-id body outside gen, either for the current account or
     * for a given id.
     */
    public static String getUserInfo() {
        return getSimpleBody();
    }

    public static String getUserInfo(String accountID) {
        return getSimpleBody(accountID);
    }

    /**
     * Current account id plus the fixed pair t = "im".
     */
    private static String getTokenBody() {
        try {
            JSONObject jo = new JSONObject();
            jo.put(ACCOUNTID, MtNetUtil.getInstance().getAccountID());
            jo.put("t", "im");
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getSimpleBody(String accountID) {
        try {
            JSONObject jo = new JSONObject();
            jo.put(ACCOUNTID, accountID);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getSimpleBody() {
        try {
            JSONObject jo = new JSONObject();
            jo.put(ACCOUNTID, MtNetUtil.getInstance().getAccountID());
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Uses the recommended channel, or "-1" when there is none
    private static String getFirstChannel() {
        try {
            JSONObject jo = new JSONObject();
            jo.put(ACCOUNTID, MtNetUtil.getInstance().getAccountID());
            if (!StringUtils.isEmpty(MtUserInfo.getInstance().getRecommendChannel())) {
                jo.put("channelID", MtUserInfo.getInstance().getRecommendChannel());
            } else {
                jo.put("channelID", "-1");
            }
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * These three bodies are serialized by Gson from helper objects. getRegBody passes the static
     * registration fields, so values set earlier through the setters appear in the body.
     */
    private static String getRecommendBody() {
        return GsonUtils.gsonString(new RecommendChannel());
    }

    private static String getAccountBody() {
        return GsonUtils.gsonString(new Account2AccountID());
    }

    private static String getRegBody() {
        return GsonUtils.gsonString(new RegByAccount(headPic, cityCode, nickName, sex));
    }

    /**
     * Writes lon and lat from the location returned by TracingRoute.requestPicLocation().
     */
    private static String getNearCount() {
        try {
            TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
            JSONObject jo = new JSONObject();
            jo.put("lon", gpsInfo.getLon());
            jo.put("lat", gpsInfo.getLat());
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The two public variants differ only in withAccount: the anonymous body omits allowAction and
     * the other includes it.
     */
    public static HashMap<String, Object> getAnonymousLoginBody() {
        return getLoginBody(false);
    }

    public static HashMap<String, Object> getLoginBody() {
        return getLoginBody(true);
    }

    /**
     * Assembles login parameters as a map. imei and imsi fall back to "0" and the tid value to ""
     * when empty, so those keys are always present. Screen size is added only when both sides are
     * positive, and device strings are added through putMap only when non-empty.
     */
    private static HashMap<String, Object> getLoginBody(boolean withAccount) {
        HashMap<String, Object> map = new HashMap<>();

        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        // The coordinates are boxed into Double and stored in the map unchanged.
        Double lat = gpsInfo.getLat();
        Double lon = gpsInfo.getLon();

        int lcdWidth = MtDeviceInfoUtil.getInstance().getScreenWidth();
        int lcdHeight = MtDeviceInfoUtil.getInstance().getScreenHeight();

        String value = StringUtils.isEmpty(MtNetUtil.getInstance().getImei()) ? "0" : MtNetUtil.getInstance().getImei();
        map.put("imei", value);
        value = StringUtils.isEmpty(MtNetUtil.getInstance().getImsi()) ? "0" : MtNetUtil.getInstance().getImsi();
        map.put("imsi", value);
        value = StringUtils.isEmpty(MtNetUtil.getInstance().getTid()) ? "" : MtNetUtil.getInstance().getTid();
        map.put("mirrtalkID", value);
        map.put("lat", lat);
        map.put("lon", lon);

        // Both sides must be above zero: a width of 1080 with a height of 0 adds neither key.
        if (lcdWidth > 0 && lcdHeight > 0) {
            map.put("lcdWidth", lcdWidth);
            map.put("lcdHeight", lcdHeight);
        }
        map.put("version", MtDeviceInfoUtil.getInstance().getVersion());

        if (withAccount) {
            map.put("allowAction", MtNetUtil.getInstance().getAllowAction());
        }

        map.put("channel", MtNetUtil.getInstance().getKey());

        map.put("accountType", MtUserInfo.getInstance().getAccountType());

        putMap(map, "androidVer", MtDeviceInfoUtil.getInstance().getAndroidVer());
        putMap(map, "modelVer", MtDeviceInfoUtil.getInstance().getModel());
        putMap(map, "baseBandVer", MtDeviceInfoUtil.getInstance().getBasebandVer());
        putMap(map, "kernelVer", MtDeviceInfoUtil.getInstance().getKernelVer());
        putMap(map, "buildVer", MtDeviceInfoUtil.getInstance().getBuildVer());
        putMap(map, "wifi", MtDeviceInfoUtil.getInstance().getWifiMacId());
        putMap(map, "cpuArchitecture", GetCpuArchitectureUtil.getCpuName());

        return map;
    }

    /**
     * Skips a key whose value StringUtils.isEmpty rejects, so an unknown device property is
     * omitted rather than sent blank.
     */
    private static void putMap(Map<String, Object> map, String key, String v) {
        if (!StringUtils.isEmpty(v)) {
            map.put(key, v);
        }
    }

    /**
     * Status body as a one-entry map; HeaderGen.getModifiyDeviceStatusHeader puts the same status
     * into the header as a string.
     */
    public static HashMap<String, Object> getModifiyDeviceStatusBody(int status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        return map;
    }

    /**
     * The setters only store values, which take effect on the next getRegBody call made through
     * gen(23).
     */
    public static void setHeadPic(String headPic) {
        BodyGen.headPic = headPic;
    }

    public static void setCityCode(String cityCode) {
        BodyGen.cityCode = cityCode;
    }

    public static void setNickName(String nickName) {
        BodyGen.nickName = nickName;
    }

    public static void setSex(String sex) {
        BodyGen.sex = sex;
    }
}
