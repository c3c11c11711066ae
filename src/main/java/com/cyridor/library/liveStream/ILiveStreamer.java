/*
 * Declares what a playable live stream offers: creating it from a URL, pausing, resuming and
 * releasing it, stepping its volume, and reporting created, playing, paused and released events to
 * one registered status listener.
 */
package com.cyridor.library.liveStream;

import android.content.Context;

public interface ILiveStreamer {

    void turnVolumeTo(int volume);

    int getVolume();
    void graduallyUp();
    void graduallyDown();

    void create(Context context,String url);
    boolean resume();
    boolean pause();
    boolean isPlaying();

    interface StatusListener {

        void onCreated();

        //正在播放
        void onPlaying();

        //播放暂停
        void onPause();

        void onRelease();


    }

    void initListener(boolean listener);
    boolean isWorking();
    void release();

    void setOnStatusListener(StatusListener listener);

    //如果当前是被stop的，则启动
    void checkNeedResume();

    void switchPlayingStatus();
}
