// Stand-in for the FF ad SDK com.dordevel.ffadsdk (its remaining classes are not in the tree): plain Java in the SDK's packages with only the members the app calls; no ad is ever served.
package com.dordevel.ffadsdk.Common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dordevel.ffadsdk.Common.network.callback.HttpCallbackModelListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class HttpUtils {
    private HttpUtils() {}

    /** The stand-in never downloads, so no URL is ever in progress. */
    public static boolean isDownloading(String url) {
        return false;
    }

    /** Ad video downloads are part of the ad service; the stand-in answers with onError on the main looper. */
    public static void doGetAdVideo(Context context, String url, Map<String, String> params,
                                    HttpCallbackModelListener<File> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(new IOException("ad video not available: " + url));
        });
    }
}
