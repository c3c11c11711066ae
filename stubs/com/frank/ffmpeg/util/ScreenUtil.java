// Stand-in for the FFmpegAndroid demo classes (never published to a registry): plain Java in their package with only the members the app calls.
package com.frank.ffmpeg.util;

import android.content.Context;

public class ScreenUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
