package org.cyridor.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.cyridor.commonlibrary.JMCLLog;

/**
 * 读取本应用的版本号与版本名
 */
public final class VersionU {

    private VersionU() {
    }

    /**
     * @return versionCode, 0 if the package info cannot be read
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return versionName, null if the package info cannot be read
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            JMCLLog.w("no package info: " + e.getMessage());
            return null;
        }
    }
}
