/*
 * Answers and acts on running services by fully qualified class name: isServiceRunning scans the
 * ActivityManager's running services for an exact class-name match, and stopRunningService loads
 * the class by name and asks the context to stop it.
 */
package com.cyridor.library.dcloud.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 常用关于应用的操作
 */
public class DCAppUtil {

    /**
     * 判断该服务是否存活,根据服务运行的类名
     * @param serviceClassName
     *          服务运行的类名
     * @return
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        // Integer.MAX_VALUE asks for every running service rather than a capped list, so the scan
        // cannot stop short of a match.
        List<ActivityManager.RunningServiceInfo>    services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null || services.isEmpty()) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            // The match is exact and case-sensitive on the full class name, so "MyService" never
            // matches a service whose class is "com.x.MyService".
            if (serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 停止运行的服务,根据服务运行的类名
     * @param serviceClassName 服务运行的类名
     * @return
     *          true停止成功
     */
    public static boolean stopRunningService(Context context, String serviceClassName) {
        Intent intent = null;
        try {
            // Class.forName needs a fully qualified name this app can load; any failure is printed
            // and leaves intent null, so the method returns false.
            intent = new Intent(context, Class.forName(serviceClassName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent != null) {
            return context.stopService(intent);
        }
        return false;
    }
}
