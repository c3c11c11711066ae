/*
 * Translates the device's current connection into one of six codes (unknown, 2G, 3G, 4G, 5G,
 * Wi-Fi), stores it in the static netState and passes it to a single listener. register attaches
 * one shared receiver for connectivity broadcasts, and each broadcast calls networkStatus.
 * networkStatus can also be called directly to refresh on demand. Every path through networkStatus
 * sets netState and calls callback exactly once, so the listener hears every check, even when the
 * state is unchanged.
 */
package com.cyridor.library.yun.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.cyridor.hello.MtApplication;

/**
 * network receiver broadcast
 * 网络设备状态广播接收处理  将网络状态变化通知给监听者
 */
public final class NetworkReceiver extends BroadcastReceiver {
    //***************************** 成员 ********************************

    // 接口定义
    public interface OnStatusListener {
        void onNetworkStatus(int status);
    }

    // 当前网络状态：UNKNOWN、2G、3G、4G、5G、WIFI
    public static final int NET_UNKNOWN = 0;
    public static final int NET_2G = 1;
    public static final int NET_3G = 2;
    public static final int NET_4G = 3;
    public static final int NET_5G = 4;
    public static final int NET_WIFI = 5;
    /**
     * Starts as 2G until the first check runs.
     */
    private static int netState = NET_2G;

    private static NetworkReceiver receiver;
    /**
     * Only one listener is kept: setting a new one replaces the old, and null silences callbacks.
     */
    private static OnStatusListener mStatusListener;

    // ************************** 覆盖 ************************************
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            networkStatus();
        }
    }

    /**
     * 获得网络状态 将不同的网络类型对应为不同的网络状态数字
     */
    public static void networkStatus() {
        // The service comes from the application object, so the check needs no context from the
        // caller.
        ConnectivityManager manager = (ConnectivityManager) MtApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // 获取不到网络服务 则都为unknown
            netState = NET_UNKNOWN;
            callback();
            return;
        }
        NetworkInfo info = null;
        // getAllNetworks exists only from Lollipop on, so older systems inspect just the active
        // network.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 旧版本系统取当前活动网络
            info = manager.getActiveNetworkInfo();
        } else {
            // 检查所有网络
            Network[] networks = manager.getAllNetworks();
            if (networks.length <= 0) {
                // 没有任何网络
                netState = NET_UNKNOWN;
                callback();
                return;
            }
            // If none is connected, info ends as the last network's info (or null), and the check
            // below reports unknown.
            for (Network network : networks) {
                info = manager.getNetworkInfo(network);
                // 找到第一个已连接的网络
                if (info != null && info.isConnected()) {
                    break;
                }
            }
        }
        if (info == null || !info.isConnected()) {
            // 网络服务不可用
            netState = NET_UNKNOWN;
            callback();
            return;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                // 判断当前是否为移动数据
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        // 3G
                        netState = NET_3G;
                        callback();
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        // 2G
                        netState = NET_2G;
                        callback();
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    // IWLAN is grouped with LTE and also reported as 4G.
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        // 4G
                        netState = NET_4G;
                        callback();
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        // 5G
                        netState = NET_5G;
                        callback();
                        break;
                    default:
                        // Subtypes without a constant here fall back to the name: "WCDMA",
                        // "TD-SCDMA" or "CDMA2000", in any letter case, gives 3G, and anything
                        // else gives unknown.
                        String mSubtypeName = info.getSubtypeName();
                        if ((mSubtypeName.equalsIgnoreCase("TD-SCDMA") || mSubtypeName.equalsIgnoreCase("WCDMA") || mSubtypeName.equalsIgnoreCase("CDMA2000"))) {
                            netState = NET_3G;
                            callback();
                        } else {
                            netState = NET_UNKNOWN;
                            callback();
                        }
                        break;
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                // WiFi
                netState = NET_WIFI;
                callback();
                break;
            default:
                // Connected networks that are neither mobile nor Wi-Fi, such as Ethernet, are
                // reported as unknown.
                netState = NET_UNKNOWN;
                callback();
                break;
        }
    }

    // ************************** 注册与注销 **********************************
    public static void register(Context context) {
        if (context == null) return;
        // The receiver instance is reused across registrations and only dropped by unregister.
        if (receiver == null) {
            receiver = new NetworkReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each call registers with the given context, so pair it with unregister on the same
        // context.
        context.registerReceiver(receiver, filter);
    }

    public static void unregister(Context context) {
        if (context == null) return;
        if (receiver != null) {
            // Nulling the field lets a later register start with a fresh instance and makes a
            // second unregister do nothing.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    // ************************ 私有 *****************************************
    private static void callback() {
        // Does nothing when no listener is set; netState still holds the latest code.
        if (mStatusListener != null) mStatusListener.onNetworkStatus(netState);
    }

    // ***************************** 回调 ********************************************
    public static void setOnStatusListener(OnStatusListener listener) {
        mStatusListener = listener;
    }
}
