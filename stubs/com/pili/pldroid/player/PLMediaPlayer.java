// Stand-in for PLDroidPlayer (not served by any registry): plain Java in the SDK's package with only the members the app calls.
// Nothing is decoded or played: the player keeps its data source, volume and state; prepareAsync answers onPrepared on the main looper.
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

public class PLMediaPlayer {

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, RELEASED }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AVOptions options;
    private State state = State.IDLE;
    private String dataSource;
    private boolean looping;
    private float leftVolume = 1f, rightVolume = 1f;
    private int wakeMode;
    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;

    public PLMediaPlayer(Context context, AVOptions options) {
        this.options = options;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setWakeMode(Context context, int mode) {
        this.wakeMode = mode;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
        state = State.INITIALIZED;
    }

    public void prepareAsync() {
        state = State.PREPARING;
        final long begin = SystemClock.uptimeMillis();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.PREPARING) return;
                state = State.PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared((int) (SystemClock.uptimeMillis() - begin));
                }
            }
        });
    }

    public void start() {
        if (state == State.PREPARED || state == State.PAUSED || state == State.STARTED) state = State.STARTED;
    }

    public void pause() {
        if (state == State.STARTED) state = State.PAUSED;
    }

    public void stop() {
        if (state != State.RELEASED && state != State.IDLE) state = State.STOPPED;
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        state = State.RELEASED;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }
}
