// Stand-in for DKVideoPlayer 3.x (com.dueeeke packages, not served by any registry): plain Java in the library's package with only the members the app calls.
// Nothing is decoded: the view keeps its url, settings and play state and reports each state change to its
// OnStateChangeListeners. start() goes PREPARING, then PREPARED and PLAYING on the main looper; pause() PAUSED; release() IDLE.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

import java.util.ArrayList;
import java.util.List;

/** P is the player engine type in the library; the stand-in has no engine. */
public class VideoView<P> extends FrameLayout {

    public static final int SCREEN_SCALE_DEFAULT = 0;

    public static final int STATE_IDLE = 0;
    private static final int STATE_ERROR = -1;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    private static final int PLAYER_NORMAL = 10;
    private static final int PLAYER_FULL_SCREEN = 11;

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private BaseVideoController controller;
    private String url;
    private boolean looping;
    private int screenScaleType = SCREEN_SCALE_DEFAULT;
    private int playState = STATE_IDLE;
    private boolean fullScreen;

    private final Runnable preparedRunnable = new Runnable() {
        @Override
        public void run() {
            if (playState != STATE_PREPARING) return;
            setPlayState(STATE_PREPARED);
            if (playState == STATE_PREPARED) setPlayState(STATE_PLAYING);
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setScreenScaleType(int screenScaleType) {
        this.screenScaleType = screenScaleType;
    }

    /** The controller is laid over the video as a child of this view. */
    public void setVideoController(BaseVideoController controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        if (controller != null) {
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void start() {
        if (playState == STATE_PAUSED) {
            setPlayState(STATE_PLAYING);
        } else if (playState == STATE_IDLE || playState == STATE_ERROR) {
            if (TextUtils.isEmpty(url)) {
                setPlayState(STATE_ERROR);
                return;
            }
            setPlayState(STATE_PREPARING);
            mainHandler.post(preparedRunnable);
        }
    }

    public void pause() {
        if (playState == STATE_PLAYING) setPlayState(STATE_PAUSED);
    }

    public void release() {
        if (playState == STATE_IDLE) return;
        mainHandler.removeCallbacks(preparedRunnable);
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void startFullScreen() {
        if (fullScreen) return;
        fullScreen = true;
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    public void stopFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        setPlayerState(PLAYER_NORMAL);
    }

    /** Replaces every listener with this one. */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        listeners.clear();
        if (listener != null) listeners.add(listener);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void clearOnStateChangeListeners() {
        listeners.clear();
    }

    private void setPlayState(int state) {
        playState = state;
        for (OnStateChangeListener l : new ArrayList<>(listeners)) l.onPlayStateChanged(state);
    }

    private void setPlayerState(int state) {
        for (OnStateChangeListener l : new ArrayList<>(listeners)) l.onPlayerStateChanged(state);
    }
}
