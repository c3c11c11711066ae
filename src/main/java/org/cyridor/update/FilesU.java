/*
 * Returns the path of a subfolder of the app's external cache directory, with a trailing
 * separator, creating it if needed. It returns null when external storage is unavailable or the
 * folder cannot be made.
 */
package org.cyridor.update;

import android.content.Context;

import java.io.File;

import org.cyridor.commonlibrary.JMCLLog;

public final class FilesU {
    /**
     * 获取APP subPath 路径, 不存在则创建
     *
     * @param context ctx
     * @param subPath   目录
     * @return 文件路径
     */
    public static String getAppCacheDir(Context context, String subPath) {
        File appCacheDir = context.getExternalCacheDir();
        if (appCacheDir == null) {
            JMCLLog.w("no cache file");
            return null;
        }

        // For example, a cache dir ".../cache" and a subPath "apk" give ".../cache/apk/".
        String path = appCacheDir.getAbsolutePath() + File.separator + subPath + File.separator;
        if (!createDirIfNotExist(path)) {
            return null;
        }
        return path;
    }

    public static boolean createDirIfNotExist(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        // mkdirs also creates missing parent folders.
        if (file.mkdirs()) {
            return true;
        }
        JMCLLog.w("create dir err");
        return false;
    }

}
