/*
 * Offers small string helpers: emptiness tests, trimmed length, null-tolerant equality and GMT
 * date formatting.
 */
package com.cyridor.library.dcloud.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DCStrUtil {
    public static boolean isEmpty(byte[] data) {
        return null == data || 0 == data.length;
    }

    public static boolean isEmpty(String data) {
        // Whitespace-only strings count as empty because of trim().
        return null == data || 0 == data.trim().length();
    }

    public static int getLength(String data) {
        // Gives the length after trimming; a null data throws NullPointerException.
        return data.trim().length();
    }

    public static boolean isSame(String src, String dest) {
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(src, dest);
    }

    public static String getStringByFormat(long milliSeconds, String format) {
        String thisDateTime = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            // Formatting happens in GMT whatever the device zone; an invalid pattern is caught and
            // null is returned.
            formatter.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
            thisDateTime = formatter.format(milliSeconds);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return thisDateTime;
    }
}
