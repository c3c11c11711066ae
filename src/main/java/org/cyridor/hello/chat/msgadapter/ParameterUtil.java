/*
 * Caches pixel sizes read from dimension resources and display metrics in static fields that last
 * for the whole process. Each getter reads its value on the first call and then returns the cached
 * number. Any of the four screen getters fills both width and height together, so later calls keep
 * the first measured pair even if the display metrics change. normalAndDirverDiff is derived from
 * two other getters.
 */
package org.cyridor.hello.chat.msgadapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import org.cyridor.hello.R;

/**
 * Desc : save some parameter
 */

public class ParameterUtil {

    /**
     * A value of -1 marks a field as not loaded yet; any value of zero or less is read again on
     * the next call.
     */
    private static int shareButtonWidth = -1;
    private static int screenWidth = -1;
    private static int screenHeight = -1;
    private static int diffHeight = -1;
    private static int normalSpeakViewHeight = -1;
    private static int driveSpeakViewHeight = -1;
    private static int popUserListHeight = -1;
    private static int playbackViewHeight = -1;
    private static int chatRecordViewHeight = -1;
    private static int chatRecycleViewHeight = -1;
    private static int actionBarHeight = -1;

    public static int shareButtonWidth(Activity activity) {
        if (shareButtonWidth <= 0) {
            shareButtonWidth = activity.getResources().getDimensionPixelSize(R.dimen.share_button_width_and_height);
        }
        return shareButtonWidth;
    }

    public static int screenWidth(Activity activity) {
        if (screenWidth <= 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        return screenWidth;
    }

    /**
     * Reads metrics through the application context and shares the cache with the Activity
     * overload.
     */
    public static int screenWidth(Context applicationContext) {
        if (screenWidth <= 0) {
            DisplayMetrics dm = applicationContext.getApplicationContext().getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        return screenWidth;
    }

    public static int screenHeight(Activity activity) {
        if (screenHeight <= 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    public static int screenHeight(Context applicationContext) {
        if (screenHeight <= 0) {
            DisplayMetrics dm = applicationContext.getApplicationContext().getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    /**
     * The difference is drive height minus normal height; for example, 200 minus 120 caches 80. A
     * result of zero or less is computed again on each call and returned unchanged.
     */
    public static int normalAndDirverDiff(Activity activity) {
        if (diffHeight <= 0) {
            diffHeight = driveSpeakViewHeight(activity) - normalSpeakViewHeight(activity);
        }
        return diffHeight;
    }

    public static int normalSpeakViewHeight(Activity activity) {
        if (normalSpeakViewHeight <= 0) {
            normalSpeakViewHeight = activity.getResources().getDimensionPixelSize(R.dimen.activity_chat_bottom_normal_view_height);
        }
        return normalSpeakViewHeight;
    }

    public static int driveSpeakViewHeight(Activity activity) {
        if (driveSpeakViewHeight <= 0) {
            driveSpeakViewHeight = activity.getResources().getDimensionPixelSize(R.dimen.activity_chat_bottom_drive_view_height);
        }
        return driveSpeakViewHeight;
    }

    public static int playbackViewHeight(Activity activity) {
        if (playbackViewHeight <= 0) {
            playbackViewHeight = activity.getResources().getDimensionPixelSize(R.dimen.activity_chat_playback_view_height);
        }
        return playbackViewHeight;
    }

    public static int chatRecordViewHeight(Activity activity) {
        if (chatRecordViewHeight <= 0) {
            chatRecordViewHeight = activity.getResources().getDimensionPixelSize(R.dimen.activity_chat_chat_record_view_height);
        }
        return chatRecordViewHeight;
    }

    public static int chatRecycleViewHeight(Activity activity) {
        if (chatRecycleViewHeight <= 0) {
            chatRecycleViewHeight = activity.getResources().getDimensionPixelSize(R.dimen.activity_chat_chat_recycle_view_height);
        }
        return chatRecycleViewHeight;
    }

    public static int actionBarHeight(Activity activity) {
        if (actionBarHeight <= 0) {
            actionBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        }
        return actionBarHeight;
    }

    public static int popUserListHeight(Activity activity) {
        if (popUserListHeight <= 0) {
            popUserListHeight = activity.getResources().getDimensionPixelSize(R.dimen.pop_user_list_height);
        }
        return popUserListHeight;
    }
}
