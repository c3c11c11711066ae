/*
 * Saves a bitmap as a JPEG in a "pic" folder under the app's external cache directory and returns
 * the file path, or null when the folder or file cannot be made. getAppCacheDir builds the folder
 * path with a trailing separator, and createDirIfNotExist makes it on demand.
 */
package org.cyridor.oauth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyridor.oauth.log.ALog;

public final class BitmapUtils {
    public static String saveBitmap(Context context, Bitmap bitmap) {
        String picPath = getAppCacheDir(context, "pic");
        if (TextUtils.isEmpty(picPath))
            return null;
        // The name is the current millisecond count plus ".jpg", so two saves in the same
        // millisecond write to the same file.
        picPath = picPath + System.currentTimeMillis() + ".jpg";

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(picPath));
            // Quality 70 on the 0–100 scale. compress's boolean result is not checked, so the path
            // is returned whenever the stream opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return picPath;
    }

    public static String getAppCacheDir(Context context, String childDir) {
        File appCacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable.
        if (appCacheDir == null) {
            ALog.w("no cache file");
            return null;
        }

        String path = appCacheDir.getAbsolutePath() + File.separator + childDir
                + File.separator;
        if (!createDirIfNotExist(path)) {
            return null;
        }
        return path;
    }

    public static boolean createDirIfNotExist(String path) {
        File file = new File(path);
        // An existing directory returns at once. mkdirs also creates missing parents, and fails if
        // a plain file sits at that path.
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        if (file.mkdirs()) {
            return true;
        }
        ALog.w("create dir err");
        return false;
    }

}
