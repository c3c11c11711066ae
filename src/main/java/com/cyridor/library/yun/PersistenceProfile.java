/*
 * Stores the user's profile strings and a few app settings in SharedPreferences, with an in-memory
 * field kept beside each stored key. Profile values can be written one key at a time through the
 * setters that take a Context, or queued through the chained setters and written together by
 * commit. Setters for nickname, sex, avatar, city and account also push the value into MtUserInfo,
 * and some of them into BodyGen, so those objects follow each change. Getters return the in-memory
 * field when it is non-empty and otherwise read the stored value. Separate sections keep a
 * first-start flag, a single or double audio mode and Bluetooth serial-to-MAC pairs in a second
 * preferences file.
 */
package com.cyridor.library.yun;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.net.http.request.BodyGen;

import java.util.HashMap;
import java.util.Map;

import org.cyridor.hello.MtApplication;

public final class PersistenceProfile {

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile PersistenceProfile instance;

    /**
     * Kept only in memory: it starts false on each process start and clear does not reset it.
     */
    private boolean isChangeByUser = false; // 用户是否修改过资料

    public boolean isChangeByUser() {
        return isChangeByUser;
    }

    public void setChangeByUser(boolean changeByUser) {
        isChangeByUser = changeByUser;
    }

    public static PersistenceProfile getInstance() {
        if (instance == null) {
            synchronized (PersistenceProfile.class) {
                if (instance == null) {
                    instance = new PersistenceProfile();
                }
            }
        }
        return instance;
    }

    /**
     * SharedPreferences file that holds every profile key below.
     */
    private static final String MYSELF_PROFILE = "JM_myself_profile";

    private static final String ACCOUNT = "account";
    private static final String NICK_NAME = "nickname";
    private static final String SEX = "sex";
    private static final String LOCAL_HEAD_PIC = "local_head_pic";
    private static final String HEAD_PIC = "head_pic";
    private static final String CITY_CODE = "city_code";
    private static final String CITY_TEXT = "city_text";

    private static final String RTMP = "rtmp";
    private static final String BREAK_OFF = "break_off";
    private static final String POLICY = "policy";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String ACCOUNT_ID = "account_id";
    private static final String MOBILE = "mobile";
    private static final String TOKEN_CODE = "token_code";


    private String account;
    private String nickName;

    /**
     * Starts as "3" before any value is set; clear does not reset this field, so getSex keeps
     * returning it after a clear.
     */
    private String sex = "3";
    private String localHeadPic;
    private String headPic;
    private String cityCode;
    private String cityText;

    private String rtmp;
    private String breakOff;
    private String policy;
    private String accessToken;
    private String accountID;
    private String mobile;
    private String tokenCode;

    /**
     * Key-to-value pairs queued by the chained setters until commit writes and empties them; a
     * later set of the same key replaces the queued value.
     */
    private Map<String, String> commitMap;

    /**
     * commitMap is always null here, so each instance starts with an empty map.
     */
    private PersistenceProfile() {
        if (commitMap == null) {
            commitMap = new HashMap<>();
        }
    }

    /**
     * Writes at once: the field is set and, for a non-empty value, the key is stored. An empty
     * value changes only memory, so the getter then falls back to the old stored value.
     */
    public void setAccount(Context context, String account) {
        this.account = account;
        MtUserInfo.getInstance().setAccount(account);
        persist(context,ACCOUNT,account);
    }

    public void setNickName(Context context,String nickName) {
        this.nickName = nickName;
        BodyGen.setNickName(nickName);
        MtUserInfo.getInstance().setName(nickName);
        persist(context,NICK_NAME,nickName);
    }

    public void setSex(Context context,String sex) {
        this.sex = sex;
        MtUserInfo.getInstance().setSex(sex);
        BodyGen.setSex(sex);
        persist(context,SEX,sex);
    }

    public void setLocalHeadPic(Context context,String localHeadPic) {
        this.localHeadPic = localHeadPic;
        persist(context,LOCAL_HEAD_PIC,localHeadPic);
    }

    public void setHeadPic(Context context,String headPic) {
        this.headPic = headPic;
        MtUserInfo.getInstance().setImageUrl(headPic);
        BodyGen.setHeadPic(headPic);
        persist(context,HEAD_PIC,headPic);
    }

    public void setCityCode(Context context,String cityCode) {
        this.cityCode = cityCode;
        MtUserInfo.getInstance().setCity(cityCode);
        BodyGen.setCityCode(cityCode);
        persist(context, CITY_CODE, cityCode);
    }

    public void setCityText(Context context,String cityText) {
        this.cityText = cityText;
        persist(context,CITY_TEXT,cityText);
    }

    public void setAccessToken(Context context,String accessToken) {
        this.accessToken = accessToken;
        persist(context,ACCESS_TOKEN,accessToken);
    }

    public void setAccountID(Context context,String accountID) {
        this.accountID = accountID;
        persist(context,ACCOUNT_ID,accountID);
    }

    public void setMobile(Context context,String mobile) {
        this.mobile = mobile;
        persist(context,MOBILE,mobile);
    }

    public void setTokenCode(Context context,String tokenCode) {
        this.tokenCode = tokenCode;
        persist(context,TOKEN_CODE,tokenCode);
    }

    public void setRtmp(Context context,String rtmp) {
        this.rtmp = rtmp;
        persist(context,RTMP,rtmp);
    }

    public void setBreakOff(Context context,String breakOff) {
        this.breakOff = breakOff;
        persist(context,BREAK_OFF,breakOff);
    }

    public void setPolicy(Context context,String policy) {
        this.policy = policy;
        persist(context,POLICY,policy);
    }

    /**
     * Chained setters change memory and the shared user info at once but queue storage in
     * commitMap until commit(Context). They return the single shared instance, which is this
     * object whenever it was reached through getInstance.
     */
    public PersistenceProfile setAccount(String account) {
        this.account = account;
        MtUserInfo.getInstance().setAccount(account);
        commitMap.put(ACCOUNT, account);
        return instance;
    }

    public PersistenceProfile setNickName(String nickName) {
        this.nickName = nickName;
        MtUserInfo.getInstance().setName(nickName);
        BodyGen.setNickName(nickName);
        commitMap.put(NICK_NAME, nickName);
        return instance;
    }

    public PersistenceProfile setSex(String sex) {
        this.sex = sex;
        BodyGen.setSex(sex);
        MtUserInfo.getInstance().setSex(sex);
        commitMap.put(SEX, sex);
        return instance;
    }

    public PersistenceProfile setLocalHeadPic(String localHeadPic) {
        this.localHeadPic = localHeadPic;
        commitMap.put(LOCAL_HEAD_PIC, localHeadPic);
        return instance;
    }

    public PersistenceProfile setHeadPic(String headPic) {
        this.headPic = headPic;
        MtUserInfo.getInstance().setImageUrl(headPic);
        BodyGen.setHeadPic(headPic);
        commitMap.put(HEAD_PIC, headPic);
        return instance;
    }

    public PersistenceProfile setCityCode(String cityCode) {
        this.cityCode = cityCode;
        BodyGen.setCityCode(cityCode);
        MtUserInfo.getInstance().setCity(cityCode);
        commitMap.put(CITY_CODE, cityCode);
        return instance;
    }

    public PersistenceProfile setCityText(String cityText) {
        this.cityText = cityText;

        commitMap.put(CITY_TEXT, cityText);
        return instance;
    }

    public PersistenceProfile setAccessToken(String accessToken) {
        this.accessToken = accessToken;

        commitMap.put(ACCESS_TOKEN, accessToken);
        return instance;
    }

    public PersistenceProfile setAccountID(String accountID) {
        this.accountID = accountID;

        commitMap.put(ACCOUNT_ID, accountID);
        return instance;
    }

    public PersistenceProfile setTokenCode(String tokenCode) {
        this.tokenCode = tokenCode;

        commitMap.put(TOKEN_CODE, tokenCode);
        return instance;
    }

    public PersistenceProfile setRtmp(String rtmp) {
        this.rtmp = rtmp;

        commitMap.put(RTMP, rtmp);
        return instance;
    }

    public PersistenceProfile setBreakOff(String breakOff) {
        this.breakOff = breakOff;

        commitMap.put(BREAK_OFF, breakOff);
        return instance;
    }

    public PersistenceProfile setPolicy(String policy) {
        this.policy = policy;

        commitMap.put(POLICY, policy);
        return instance;
    }

    /**
     * persist returns early for a null context, but the map is still cleared, so those queued
     * values are never stored even though the fields keep them.
     */
    public void commit(Context context) {
        persist(context, commitMap);
        commitMap.clear();
    }

    /**
     * Every getter works the same way: a non-empty field wins, otherwise the stored value,
     * otherwise null. Example: after setAccount(ctx, "") the field is "", which counts as empty,
     * so the value stored earlier is returned.
     */
    public String getAccount(Context context) {
        if (!StringUtils.isEmpty(account)) {
            return account;
        }
        return retrieve(context, ACCOUNT);
    }

    public String getNickName(Context context) {
        if (!StringUtils.isEmpty(nickName)) {
            return nickName;
        }
        return retrieve(context, NICK_NAME);
    }

    public String getSex(Context context) {
        if (!StringUtils.isEmpty(sex)) {
            return sex;
        }
        return retrieve(context, SEX);
    }

    public String getLocalHeadPic(Context context) {
        if (!StringUtils.isEmpty(localHeadPic)) {
            return localHeadPic;
        }
        return retrieve(context, LOCAL_HEAD_PIC);
    }

    public String getHeadPic(Context context) {
        if (!StringUtils.isEmpty(headPic)) {
            return headPic;
        }
        return retrieve(context, HEAD_PIC);
    }

    public String getCityCode(Context context) {
        if (!StringUtils.isEmpty(cityCode)) {
            return cityCode;
        }
        return retrieve(context, CITY_CODE);
    }

    public String getCityText(Context context) {
        if (!StringUtils.isEmpty(cityText)) {
            return cityText;
        }
        return retrieve(context, CITY_TEXT);
    }

    public String getAccessToken(Context context) {
        if (!StringUtils.isEmpty(accessToken)) {
            return accessToken;
        }
        return retrieve(context, ACCESS_TOKEN);
    }


    public String getAccountID(Context context) {
        if (!StringUtils.isEmpty(accountID)) {
            return accountID;
        }
        return retrieve(context, ACCOUNT_ID);
    }

    public String getMobile(Context context) {
        if (!StringUtils.isEmpty(mobile)) {
            return mobile;
        }
        return retrieve(context, MOBILE);
    }

    public String getTokenCode(Context context) {
        if (!StringUtils.isEmpty(tokenCode)) {
            return tokenCode;
        }
        return retrieve(context, TOKEN_CODE);
    }

    public String getRtmp(Context context) {
        if (!StringUtils.isEmpty(rtmp)) {
            return rtmp;
        }
        return retrieve(context, RTMP);
    }

    public String getBreakOff(Context context) {
        if (!StringUtils.isEmpty(breakOff)) {
            return breakOff;
        }
        return retrieve(context, BREAK_OFF);
    }

    public String getPolicy(Context context) {
        if (!StringUtils.isEmpty(policy)) {
            return policy;
        }
        return retrieve(context, POLICY);
    }

    /**
     * Existing keys are overwritten with "" rather than removed, so later reads return "" instead
     * of null. Every field is set to null except sex and isChangeByUser.
     */
    public void clear(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(MYSELF_PROFILE,
                    Context.MODE_PRIVATE);
            Map<String, ?> map = sp.getAll();
            if (map != null && !map.isEmpty()) {
                SharedPreferences.Editor editor = sp.edit();
                for (String s : sp.getAll().keySet()) {
                    editor.putString(s, "");
                }
                editor.apply();
            }
        }
        account = null;
        nickName = null;
        localHeadPic = null;
        headPic = null;
        cityCode = null;
        cityText = null;
        accessToken = null;
        accountID = null;
        mobile = null;
        tokenCode = null;
        rtmp = null;
        breakOff = null;
        policy = null;
    }

    /**
     * Writes a whole batch with one apply; empty keys and empty values are skipped, so an empty
     * value can never replace a stored one this way.
     */
    private void persist(Context context, Map<String, String> map) {
        if (context == null || map == null || map.size() == 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(MYSELF_PROFILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
                continue;
            }
            // A value that equals the stored one is not written again; entries whose stored value
            // is empty are always written.
            String stored = sp.getString(key, null);
            if (!StringUtils.isEmpty(stored) && stored.equals(value)) {
                continue;
            }
            editor.putString(key, value);
        }
        editor.apply();
    }

    /**
     * Single-key form of the batch write, with the same rules: no context, an empty key or value,
     * or an unchanged stored value means no write.
     */
    private void persist(Context context, String key, String value) {
        if (context == null || StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(MYSELF_PROFILE,
                Context.MODE_PRIVATE);
        String stored = sp.getString(key, null);
        if (!StringUtils.isEmpty(stored) && stored.equals(value)) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when there is no context or the key was never stored.
     */
    private String retrieve(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return null;
        }
        return context.getSharedPreferences(MYSELF_PROFILE, Context.MODE_PRIVATE).getString(key, null);
    }

//===================配置第一次信息=============================
    private static final String PREF_NAME = "jm_app_first_start";
    /**
     * Stored as an int: 0 means the app has already started before; a missing key reads as -1.
     */
    private static final String KEY_NAME = "is_first_start";
    /**
     * Cache of the stored flag: -1 until read, and once it is 0 later calls skip reading storage.
     */
    private int isFirstTimeStart = -1;

    /**
     * 第一次加载返回true，并且状态会更新
     */
    public boolean isFirstTimeStart() {
        // Returns true on every call until the stored flag is 0; for example a fresh install reads
        // -1 and returns true each time until markNotFirst runs.
        if (isFirstTimeStart == 0) {
            return false;
        } else {
            SharedPreferences sp = MtApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            isFirstTimeStart = sp.getInt(KEY_NAME, -1);
            return isFirstTimeStart != 0;
        }
    }

    /**
     * Writes 0 to storage but leaves the cached field alone; the next isFirstTimeStart call reads
     * that 0 and caches it.
     */
    public void markNotFirst() {
        SharedPreferences sp = MtApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_NAME, 0);
        editor.apply();
    }
//========================================================================================================


//=============================发送语音设置===========================================================

    public static final String SINGLE_AUDIO = "single";

    private static final String KEY_SINGLE_AUDIO = "single_audio";

    private static final String DOUBLE_AUDIO = "double";


    /**
     * null until checkDouble reads storage or markAudio sets a mode.
     */
    private String singleAudio;

    /**
     * 双端语音
     */
    public boolean checkDouble() {
        if (singleAudio == null) {
            // Reads the same file used for the first-start flag, and a missing key defaults to the
            // double mode.
            SharedPreferences sp = MtApplication.getInstance().getSharedPreferences("jm_app_first_start", Context.MODE_PRIVATE);
            singleAudio = sp.getString(KEY_SINGLE_AUDIO, DOUBLE_AUDIO);
        }

        // Any stored value other than "double", including SINGLE_AUDIO, means single mode and
        // returns false.
        return DOUBLE_AUDIO.equals(singleAudio);
    }

    /**
     * Updates the cache before writing, so checkDouble sees the new mode at once without reading
     * storage.
     */
    public void markAudio(String model) {
        this.singleAudio = model;
        SharedPreferences sp = MtApplication.getInstance().getSharedPreferences("jm_app_first_start", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_SINGLE_AUDIO, model);
        editor.apply();
    }
//=====================================================================================

//============================蓝牙设置=================================================
    private String bltSettings;

    /**
     * The serial number is the key and the MAC address the value, in the same file as the
     * first-start and audio settings; nothing is saved unless both are non-empty.
     */
    public void saveBltSetting(String sn,String mac){
        if(!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(mac)){
            SharedPreferences sp = MtApplication.getInstance().getSharedPreferences("jm_app_first_start", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(sn,mac);
            editor.apply();
        }
    }

    /**
     * Returns null for an empty serial number or one that was never saved; bltSettings keeps the
     * result of the latest lookup.
     */
    public String getBltSetting(String sn){
        if(TextUtils.isEmpty(sn)) return null;
        SharedPreferences sp = MtApplication.getInstance().getSharedPreferences("jm_app_first_start", Context.MODE_PRIVATE);
        bltSettings = sp.getString(sn,null);
        return bltSettings;
    }

}
