// Stand-in for the FFmpegAndroid demo classes (never published to a registry): plain Java in their package with only the members the app calls.
package com.frank.ffmpeg.listener;

public interface OnHandleListener {

    void onBegin();

    void onProgress(int progress, int progressTime);

    void onEnd(int resultCode, String resultMsg);
}
