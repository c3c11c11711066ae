// Stand-in for the FFmpegAndroid demo classes (never published to a registry): plain Java in their package with only the members the app calls.
// No native ffmpeg exists here, so nothing runs: the listener gets onBegin, then onEnd with a failure result, on the main looper.
package com.frank.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.frank.ffmpeg.listener.OnHandleListener;

import java.util.Collections;
import java.util.List;

public class FFmpegCmd {

    private static final int RESULT_FAIL = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(String[] commands, OnHandleListener listener) {
        execute(Collections.singletonList(commands), listener);
    }

    public static void execute(final List<String[]> commands, final OnHandleListener listener) {
        if (listener == null) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onBegin();
                listener.onEnd(RESULT_FAIL, "ffmpeg is not available (" + commands.size() + " command(s) not run)");
            }
        });
    }
}
