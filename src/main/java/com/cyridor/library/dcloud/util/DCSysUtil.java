/*
 * Reads device state and turns it into short codes: hotspot state and volumes as zero-padded
 * two-digit text, screen state as "0" or "1", and the foreground app as a category number. Mobile
 * traffic and a seconds timestamp are also provided. Each method queries its own system service
 * through the given Context and shares no state with the others. getCurApp relies on getHomes to
 * tell launchers apart from other apps.
 */
package com.cyridor.library.dcloud.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DCSysUtil {


    /**
     * 热点状态
     * @param context
     * @return 两位数字的热点状态值，获取失败时为00
     */
    public static String getWifiApState(Context context) {
        int apState = 0;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            // getWifiApState is looked up by reflection; any failure, including a missing method,
            // is swallowed and leaves apState at 0, so the result is "00".
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            apState = (Integer) method.invoke(wifiManager);
        } catch (Exception e) {
        }

        // %02d pads to two digits, so state 3 gives "03".
        return String.format(Locale.US, "%02d", apState);
    }

    /**
     * 获取屏幕状态
     * 屏幕状态（0关屏、1开屏）
     * @param context
     * @return
     */
    public static String getScreenState(Context context) {
        int sysVersion = Build.VERSION.SDK_INT;
        boolean screenOn = false;
        // Below API 20 (KITKAT_WATCH) isScreenOn is used; from API 20 on, isInteractive.
        if (sysVersion < Build.VERSION_CODES.KITKAT_WATCH) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                screenOn = pm.isScreenOn();
            }
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                screenOn = pm.isInteractive();
            } else {
                screenOn = false;
            }
        }
        if (screenOn)
            return "1";
        else
            return "0";
    }

    /**
     * 当前应用分类（0桌面、1行车伴侣、2系列应用或无法判断、3其他）
     * @param context
     * @return
     */
    public static int getCurApp(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Only the top task is requested, and its top activity's package decides the category.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            String cPkgName = componentInfo.getPackageName();
            // 判断是否是行车伴侣
            if ("org.fenberex.driveyes".equals(cPkgName)) {
                return 1;
            }

            // 判断是否是同系列应用
            if (taskInfo.get(0).topActivity.getPackageName().contains("fenberex")) {
                return 2;
            }

            // 判断是否是桌面应用
            List<String> homePackageNames = getHomes(context);
            // When no launcher package can be resolved, the app cannot be classed and 2 is
            // returned.
            if (homePackageNames != null && homePackageNames.size() > 0) {
                // 判断前台应用是否是桌面
                if (homePackageNames.contains(taskInfo.get(0).topActivity.getPackageName())) {
                    return 0;
                }
                // 第三方应用
                return 3;
            }
            return 2;
        } else {
            return 2;
        }
    }
    /**
     * 获取手机的主页即桌面的包名
     * @param context
     * @return
     */
    private static List<String> getHomes(Context context) {
        List<String> names=new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Lists every activity that handles MAIN with CATEGORY_HOME and accepts default intents; a
        // package with several such activities appears more than once.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * 获取当前系统音量最大值
     * @param context
     * @return 最大音量：两位系统音量加两位媒体音量，获取失败为-1
     */
    public static String getMaxAudioVol(Context context) {
        int maxStreamSystem = -1;
        int maxStreamMusic = -1;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxStreamSystem = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            maxStreamMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Two-digit system value followed by two-digit music value, so 7 and 15 give "0715"; a
            // missing AudioManager gives "-1".
            return String.format(Locale.US, "%02d",
                    maxStreamSystem) + String.format(Locale.US, "%02d", maxStreamMusic);
        } else {
            return "-1";
        }
    }

    /**
     * 获取当前系统音量
     * @param context
     * @return 当前音量：两位系统音量加两位媒体音量，获取失败为-1
     */
    public static String getCurAudioVol(Context context) {
        int currentStreamSystem = -1;
        int currentStreamMusic = -1;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            currentStreamSystem = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            currentStreamMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Same layout as getMaxAudioVol: system 3 and music 10 give "0310".
            return String.format(Locale.US, "%02d",
                    currentStreamSystem) + String.format(Locale.US, "%02d", currentStreamMusic);
        } else {
            return "-1";
        }
    }

    /**
     * 获取移动网络累计收发流量（字节数除以1024再除以8）
     */
    public static long getNetBytes() {
        // The sum of received and sent bytes is divided by 8192 with integer division, so 81920
        // bytes gives 10.
        return (TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes()) / 1024
                / 8;
    }

    /**
     * 获取时间戳
     * @return 秒级时间戳
     */
    public static long getTimeStamp() {
        // Integer division drops the milliseconds, so 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
