/*
 * Reports whether the running app has the cloud application's package name, keeping the answer in
 * private SharedPreferences under a day string so a positive result is reused for the rest of that
 * day.
 */
package com.cyridor.library.yun;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyridor.library.log.MtLogUtil;

import java.util.Calendar;

public class CloudState {

    // 云应用包名
    private static final String PACKAGE_NAME = "org.fenberex.cloud";

    private static final String CLOUD_APP_TAG = "cloudapp";

    private static final String TAG_KEY = "isInstalled";

    private static final String EXPIRE_DATE = "expireDate";

    // 添加一份缓存策略,同一天内不重复check是否安装云应用
    public static boolean isCloudInstalled(Context context) {
        MtLogUtil.i("check cloud whether installed.");
        SharedPreferences sp = context.getSharedPreferences(CLOUD_APP_TAG, Context.MODE_PRIVATE);
        if (sp.getBoolean(TAG_KEY, false) && getDate().equals(sp.getString(EXPIRE_DATE, ""))) {
            return true;
        }

        String packageName = MirrtalkIO.getPackageName(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(EXPIRE_DATE, getDate());
        if (PACKAGE_NAME.equals(packageName)) {
            editor.putBoolean(TAG_KEY, true);
            editor.apply();
            return true;
        } else {
            editor.putBoolean(TAG_KEY, false);
            editor.apply();
            return false;
        }
    }

    /**
     * Joins year, zero-based month and day with no separator.
     */
    private static String getDate() {
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = calendar.get(Calendar.MONTH) + "";
        String date = calendar.get(Calendar.DATE) + "";
        return year + month + date;
    }
}
