/*
 * Sends messages to Logcat under the fixed tag "DCLogUtil" through d, w and e, so callers cannot
 * pass their own tag. Static fields resolve a log folder under external storage and a dated file
 * name once, when the class is loaded.
 */
package com.cyridor.library.dcloud.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DCLogUtil {
    private static final boolean LOG_FLAG = false;
    private static final String TAG = "DCLogUtil";

    /**
     * 云文件夹，参见DCFileUtil.getFile(File directory, String... names)注释
     */
    private static final String DK_FENBEREX_FOLDER = DCFileUtil
            .getFile(Environment.getExternalStorageDirectory(), "fenberex", "cloud")
            .getAbsolutePath();

    /**
     * The day-only pattern feeds the file name; Locale.CHINA fixes the digits and separators
     * whatever the device locale.
     */
    private static final SimpleDateFormat dkLogFile = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat dkLogDateTime = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA);

    /**
     * 存放log文件的文件夹名
     */
    private static final String DKLOG_PATH_SDCARD_DIR = DCLogUtil.DK_FENBEREX_FOLDER;
    /**
     * 存放log文件的名称
     */
    private static final String DK_LOG_FILE_NAME = dkLogFile.format(new Date()) + ".log";

    /**
     * 将log写到指定文件中
     *
     * @param level
     * @param tag
     * @param desc
     */
    private static void writeLogtoFile(String level, String tag, String desc) {
        BufferedWriter bw = null;

        String logTime = dkLogDateTime.format(new Date());
        String log = logTime + " " + level + " " + tag + " :" + desc; // log信息
        File file = new File(DKLOG_PATH_SDCARD_DIR, DK_LOG_FILE_NAME);

        File filePparent = file.getParentFile();
        if (filePparent == null) {
            return;
        }
        if (!filePparent.exists()) {
            filePparent.mkdirs();
        }

        try {
            FileWriter fw = new FileWriter(file, true);
            bw = new BufferedWriter(fw);
            bw.write(log);
            bw.newLine();
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * debug级别的log
     * @param desc
     *          log信息
     */
    public static void d(String desc) {
        // Every level uses the same TAG, so messages from all callers share one Logcat tag.
        Log.d(TAG, desc);
    }

    /**
     * warn级别的log
     * @param desc
     *          log信息
     */
    public static void w(String desc) {
        Log.w(TAG, desc);
    }

    /**
     * info级别的log
     * @param desc
     *          log信息
     */
    public static void i(String desc) {
    }

    /**
     * error级别的log
     * @param desc
     *          log信息
     */
    public static void e(String desc) {
        Log.e(TAG, desc);
    }
}
