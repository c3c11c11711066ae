/*
 * Keeps process-wide boolean flags in static fields with plain getters and setters, and maps the
 * active Android network to a small integer code. No logic here reads the flags; other code sets
 * and checks them through the accessors. getNetWorkStatus asks ConnectivityManager for the active
 * network and classifies it by type and mobile subtype.
 */
package com.cyridor.library.yun.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public class MtSystemUtil {
    private static boolean isCMDLock = false;

    private static boolean isWait = false;

    private static boolean shotStatus = false;

    private static boolean mediaPlayLock = false;

    private static HashMap<String,Number> map;

    public static boolean isCMDLock() {
        return isCMDLock;
    }

    public static void setCMDLock(boolean isCMDLock) {
        MtSystemUtil.isCMDLock = isCMDLock;
    }

    public static boolean isWait() {
        return isWait;
    }

    public static void setWait(boolean isWait) {
        MtSystemUtil.isWait = isWait;
    }

    public static boolean getShotStatus(){
        return shotStatus;
    }

    public static void setShotStatus(boolean status){
        MtSystemUtil.shotStatus = status;
    }

    public static boolean isMediaPlayLock() {
        return mediaPlayLock;
    }

    public static void setMediaPlayLock(boolean mediaPlayLock) {
        MtSystemUtil.mediaPlayLock = mediaPlayLock;
    }

    /**
     * Returns 4 for Wi-Fi, 3 for LTE, 2 for the listed 3G subtypes and 1 for the listed 2G
     * subtypes. It returns -1 when there is no connected network or when the type or subtype is
     * not listed.
     */
    public static int getNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network; a present but unconnected one is
        // treated the same way, and both give -1.
        if(networkInfo == null || !networkInfo.isConnected()){
            return -1;
        }

        int netType;
        // 判断是WIFI还是其他网络
        switch (networkInfo.getType()){
            case ConnectivityManager.TYPE_WIFI:// WIFI
                netType = 4;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile connections are split by subtype; any subtype missing from the lists
                // below, including newer generations, falls to the default.
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:// 4G
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:// 3G
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:// 2G
                        netType = 1;
                        break;
                    default:
                        netType = -1;
                        break;
                }
                break;
            // Any type that is neither Wi-Fi nor mobile, such as Ethernet, also gives -1.
            default:
                netType = -1;
        }

        return netType;
    }


}
