// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.ui;

import android.content.Context;

/** Opens the SDK's video player pages; the stand-in has no player page, so nothing is opened. */
public final class FFJumpUtil {
    private FFJumpUtil() {}

    public static void jumpRewardVideo(Context context, String videoPath, String data, String iconText,
                                       String uuid, int orientation) {
    }

    public static void jumpFullScreenVideo(Context context, String videoPath, String data, String iconText,
                                           String uuid, int orientation) {
    }
}
