package com.cyridor.library.dcloud.param;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyridor.library.dcloud.util.DCSysUtil;
import com.cyridor.library.profile.MtDeviceInfoUtil;

import org.cyridor.hello.MtApplication;

/**
 * 互动云启动配置: the client id (mirrtalkID) given to this device, the IMEI and the secret it was
 * given under, kept in the app's preferences; plus the signed-in account.
 */
public class DCBootConfig {
    private static final String PREF_NAME = "dc_boot_config";
    private static final String KEY_MIRRTALK_ID = "mirrtalkID";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_SECRET = "secret";

    private static volatile String mirrTalkID = null;
    private static volatile String imei = null;
    private static volatile String accountID = null;
    /**
     * 最大音量, sent with the client id request
     */
    private static volatile String audioVol = null;

    private static SharedPreferences preferences() {
        return MtApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored config: client id, IMEI, and the secret into
     * DCParameterConfig.getPreviousSECRET().
     */
    public static void getDCBootConfig() {
        SharedPreferences sp = preferences();
        mirrTalkID = sp.getString(KEY_MIRRTALK_ID, null);
        imei = sp.getString(KEY_IMEI, null);
        DCParameterConfig.setPreviousSECRET(sp.getString(KEY_SECRET, null));
    }

    /**
     * Starts a new config for this device: its IMEI and volume, the current secret, and no client
     * id yet.
     */
    public static void initSysConifg(Context context) {
        mirrTalkID = null;
        imei = MtDeviceInfoUtil.getInstance().getImei();
        audioVol = DCSysUtil.getMaxAudioVol(context);
        DCParameterConfig.setPreviousSECRET(DCParameterConfig.SECRET);
    }

    public static void saveDCBootConfig() {
        preferences().edit()
                .putString(KEY_MIRRTALK_ID, mirrTalkID)
                .putString(KEY_IMEI, imei)
                .putString(KEY_SECRET, DCParameterConfig.getPreviousSECRET())
                .apply();
    }

    public static String getMirrTalkID() {
        return mirrTalkID;
    }

    public static void setMirrTalkID(String id) {
        mirrTalkID = id;
    }

    public static String getImei() {
        return imei;
    }

    public static String getAudioVol() {
        return audioVol;
    }

    public static String getAccountID() {
        return accountID;
    }

    public static void setAccountID(String id) {
        accountID = id;
    }
}
