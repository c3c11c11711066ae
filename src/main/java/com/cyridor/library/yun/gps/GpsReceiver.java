/*
 * Tracks which location provider is usable by listening for provider-change broadcasts and storing
 * the result in a static field that getState reads. register and unregister manage one shared
 * receiver instance. The state keeps its last value across unregister, and it starts as the
 * network provider before any broadcast arrives.
 */
package com.cyridor.library.yun.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * GPS广播接收器
 */
public final class GpsReceiver extends BroadcastReceiver {

    private static GpsReceiver receiver;

    private static String state = LocationManager.NETWORK_PROVIDER;

    public static String getState() {
        return state;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 定位提供者状态变化
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            LocationManager locationManager;
            locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context
                    .LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            // GPS wins when both providers are enabled; if neither is, state keeps its previous
            // value.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                state = LocationManager.GPS_PROVIDER;
            }
            else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                state = LocationManager.NETWORK_PROVIDER;
            }
        }
    }

    /** 注册GPS广播接收器 */
    public static void register(Context context) {
        if (context == null) {
            return;
        }

        // Reuses the shared receiver if one exists, so repeated calls register the same instance.
        if (receiver == null) {
            receiver = new GpsReceiver();
        }

        IntentFilter filter = new IntentFilter();
        // gps广播
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    /** 反注册GPS广播接收器 */
    public static void unregister(Context context) {
        if (context == null) {
            return;
        }
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // The field is cleared so the next register builds a fresh receiver; without a prior
            // register this method does nothing.
            receiver = null;
        }
    }

}
