/*
 * Holds process-wide session and connection state in one lazily created instance: login flag,
 * tokens and their expiration times, account and phone identifiers, IMEI and IMSI, two drawables
 * and a list of socket settings. Token code, access token, account ID and mobile are cached in
 * fields, read back from PersistenceProfile whenever the field is empty, and written through to it
 * only when set to a non-empty value. Socket settings live in socketList: lookup by tag only
 * searches, while lookup by server and port appends a new entry when nothing matches. SocketConfig
 * is an inner class, so refreshing its message token also updates the account ID on this instance.
 * getKey returns the fixed "Xiaomi", so each of the four brand checks returns false as written.
 */
package com.cyridor.library.profile;

import android.graphics.drawable.Drawable;

import com.cyridor.library.StringUtils;
import com.cyridor.library.dcloud.param.DCBootConfig;
import com.cyridor.library.yun.PersistenceProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyridor.hello.MtApplication;

/*
 * filename: MtNetUtil.java
 * description: 此类提供网络相关的工具方法.
 */
public final class MtNetUtil {
    /**
     * Tag values compared against SocketConfig.getTag in getSocket(int); callers assign them with
     * setTag.
     */
    public static final int TAG_CHAT = 0x10;
    public static final int TAG_MSG = 0x20;

    /**
     * Connection type codes, from -1 for unknown through 4 for Wi-Fi.
     */
    public static final int MT_NET_UNKNOWN = -1;
    public static final int MT_NET_NO = 0;
    public static final int MT_NET_2G = 1;
    public static final int MT_NET_3G = 2;
    public static final int MT_NET_4G = 3;
    public static final int MT_NET_WIFI = 4;

    /**
     * Gender codes are kept as strings, not numbers.
     */
    public static final String GENDER_MAN = "1";
    public static final String GENDER_FEMALE = "0";
    public static final String GENDER_UNKNOWN = "3";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private volatile static MtNetUtil instance;

    private boolean isLogin;

    private int likeIconSize;

    private boolean openSOS;
    public boolean isOpenSOS() {
        return openSOS;
    }

    public void setOpenSOS(boolean openSOS) {
        this.openSOS = openSOS;
    }

    private boolean cloudEnabled;

    public void setCloudEnabled(boolean cloudEnabled) {
        this.cloudEnabled = cloudEnabled;
    }

    /**
     * Exact, case-sensitive match, unlike isXbxy and isKliklli, which ignore case.
     */
    public boolean isYIQI() {
        return "YIQI".equals(getKey());
    }

    public boolean isDBH() {
        return "DBH".equals(getKey());
    }

    public void setLikeIconSize(int likeIconSize) {
        this.likeIconSize = likeIconSize;
    }

    public int getLikeIconSize() {
        return likeIconSize;
    }

    private Drawable likeDrawable;
    private Drawable msgFansGroupImage;

    public Drawable getLikeDrawable() {
        return likeDrawable;
    }

    public void setLikeDrawable(Drawable likeDrawable) {
        this.likeDrawable = likeDrawable;
    }

    public Drawable getMsgFansGroupImage() {
        return msgFansGroupImage;
    }

    public void setMsgFansGroupImage(Drawable msgFansGroupImage) {
        this.msgFansGroupImage = msgFansGroupImage;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    private long refreshTokenExpiration;
    private long accessTokenExpiration;
    private String refreshToken;

    public long getRefreshTokenExpiration() {
        return refreshTokenExpiration;
    }

    public void setRefreshTokenExpiration(long refreshTokenExpiration) {
        this.refreshTokenExpiration = refreshTokenExpiration;
    }

    public long getAccessTokenExpiration() {
        return accessTokenExpiration;
    }

    public void setAccessTokenExpiration(long accessTokenExpiration) {
        this.accessTokenExpiration = accessTokenExpiration;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public boolean isXbxy() {
        return "XBXY".equalsIgnoreCase(getKey());
    }

    public boolean isKliklli() {
        return "KLIKLI".equalsIgnoreCase(getKey());
    }

    /**
     * Returns the first entry whose tag matches, or null; it never adds. Example: with one entry
     * tagged TAG_CHAT, getSocket(TAG_MSG) returns null.
     */
    public SocketConfig getSocket(int tag) {
        if (socketList.size() > 0) {
            for (SocketConfig model : socketList) {
                if (tag == model.getTag()) {
                    return model;
                }
            }
        }
        return null;
    }

    private List<SocketConfig> socketList;

    /**
     * A match needs both the same server and the same port. With an empty server or no match, a
     * new entry holding only the server is appended and returned, with port 0, heart 30 and tag 0.
     * The caller must set port and tag on it, or a later lookup with the same non-zero port misses
     * it and appends another entry.
     */
    public SocketConfig getSocket(String server, int port) {
        if (!StringUtils.isEmpty(server) && socketList.size() > 0) {
            for (SocketConfig socketConfig : socketList) {
                if (server.equals(socketConfig.getServer())
                        && port == socketConfig.port) {
                    return socketConfig;
                }
            }
        }
        SocketConfig model = new SocketConfig();
        model.setServer(server);
        socketList.add(model);
        return model;
    }

    /**
     * Creates the empty list that both getSocket overloads read and the server lookup appends to.
     */
    private MtNetUtil() {
        if (socketList == null) {
            socketList = new ArrayList<SocketConfig>();
        }
    }

    public static MtNetUtil getInstance() {
        if (instance == null) {
            synchronized (MtNetUtil.class) {
                if (instance == null) {
                    instance = new MtNetUtil();
                }
            }
        }
        return instance;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    private String tid;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * Start as "0"; MtDeviceInfoUtil.initDevice sets them and replaces empty values with "0".
     */
    private String imei = "0";
    private String imsi = "0";

    private boolean startLocalCMD;

    public boolean isStartLocalCMD() {
        return startLocalCMD;
    }

    public void setStartLocalCMD(boolean startLocalCMD) {
        this.startLocalCMD = startLocalCMD;
    }

    private int allowAction;

    public int getAllowAction() {
        return allowAction;
    }

    public void setAllowAction(int allowAction) {
        this.allowAction = allowAction;
    }

    private int chatAskTime;

    public int getChatAskTime() {
        return chatAskTime;
    }

    public void setChatAskTime(int chatAskTime) {
        this.chatAskTime = chatAskTime;
    }

    private String tokenCode;

    /**
     * A cache miss reads the persisted value through the application instance. If that is empty
     * too, every later call reads it again.
     */
    public String getTokenCode() {
        if (StringUtils.isEmpty(tokenCode)) {
            tokenCode = PersistenceProfile.getInstance().getTokenCode(MtApplication.getInstance());
        }
        return tokenCode;
    }

    /**
     * Only non-empty values are persisted. After setTokenCode(null), the field is null, so the
     * next getTokenCode returns the previously stored code.
     */
    public void setTokenCode(String tokenCode) {
        this.tokenCode = tokenCode;
        if (!StringUtils.isEmpty(tokenCode)) {
            PersistenceProfile.getInstance().setTokenCode(MtApplication.getInstance(), tokenCode);
        }
    }

    private String accessToken;

    /**
     * Same lazy reload as getTokenCode: an empty field is refilled from PersistenceProfile.
     */
    public String getAccessToken() {
        if (StringUtils.isEmpty(accessToken)) {
            accessToken = PersistenceProfile.getInstance().getAccessToken(MtApplication.getInstance());
        }
        return accessToken;
    }

    /**
     * An empty or null value clears only the field; the stored token survives and getAccessToken
     * reloads it.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        if (!StringUtils.isEmpty(accessToken)) {
            PersistenceProfile.getInstance().setAccessToken(MtApplication.getInstance(), accessToken);
        }
    }

    private String accountID;

    public String getAccountID() {
        if (StringUtils.isEmpty(accountID)) {
            accountID = PersistenceProfile.getInstance().getAccountID(MtApplication.getInstance());
        }
        return accountID;
    }

    /**
     * DCBootConfig receives every value, including empty ones, while persistence is skipped for
     * empty values.
     */
    public void setAccountID(String accountID) {
        this.accountID = accountID;
        DCBootConfig.setAccountID(accountID);
        if (!StringUtils.isEmpty(accountID)) {
            PersistenceProfile.getInstance().setAccountID(MtApplication.getInstance(), accountID);
        }
    }

    private String mobile;

    /**
     * Lazily reloaded from PersistenceProfile whenever the cached field is empty.
     */
    public String getMobile() {
        if (StringUtils.isEmpty(mobile)) {
            mobile = PersistenceProfile.getInstance().getMobile(MtApplication.getInstance());
        }
        return mobile;
    }

    /**
     * Persisted only when non-empty, so clearing it here does not erase the stored number.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
        if (!StringUtils.isEmpty(mobile)) {
            PersistenceProfile.getInstance().setMobile(MtApplication.getInstance(), mobile);
        }
    }

    public String getChineseName() {
        return "加马";
    }

    /**
     * Fixed value, and it is the only input to the isYIQI, isDBH, isXbxy and isKliklli checks.
     */
    public String getKey() {
        return "Xiaomi";
    }

    /**
     * Non-static inner class, so each instance is tied to the enclosing MtNetUtil;
     * getSocket(String, int) creates them and keeps them in socketList.
     */
    public class SocketConfig {
        private static final String ACCOUNT_ID = "accountID";
        private static final String MSG_TOKEN = "msgToken";
        private String server;
        private int port;
        private String msgToken;
        private int heart = 30;
        private int yunSDK;
        private int tag;

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getMsgToken() {
            return msgToken;
        }

        public void setMsgToken(String msgToken) {
            this.msgToken = msgToken;
        }

        public int getHeart() {
            return heart;
        }

        public void setHeart(int heart) {
            this.heart = heart;
        }

        public int getYunSDK() {
            return yunSDK;
        }

        public void setYunSDK(int yunSDK) {
            this.yunSDK = yunSDK;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        /**
         * @return true 刷新成功
         */
        public boolean refreshMsgToken(Map<String, String> params) {
            // Both keys must map to non-empty values, otherwise nothing changes and false is
            // returned. Example: {"accountID":"42","msgToken":"t1"} sets account "42" on the outer
            // object and msgToken "t1", then returns true.
            if (!StringUtils.isEmpty(params.get(ACCOUNT_ID))
                    && !StringUtils.isEmpty(params.get(MSG_TOKEN))) {
                // SocketConfig has no setAccountID of its own, so this calls the outer MtNetUtil
                // method, which also updates DCBootConfig and persists the ID.
                setAccountID(params.get(ACCOUNT_ID));
                msgToken = params.get(MSG_TOKEN);
                return true;
            }
            return false;
        }
    }
}
