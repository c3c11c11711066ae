// Stand-in for PLDroidMediaStreaming (not served by any registry): plain Java in the SDK's package with only the members the app calls.
// No capture, encoding or network runs here. The manager only moves through its states and reports each one to the
// StreamingStateChangedListener on the main looper: prepare -> PREPARING, resume -> READY, startStreaming -> CONNECTING then
// STREAMING (INVALID_STREAMING_URL without a publish URL), pause -> SHUTDOWN while streaming.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MediaStreamingManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AVCodecType codecType;
    private MicrophoneStreamingSetting microphoneSetting;
    private StreamingProfile profile;
    private StreamingSessionListener sessionListener;
    private StreamStatusCallback streamStatusCallback;
    private AudioSourceCallback audioSourceCallback;
    private StreamingStateChangedListener stateListener;
    private StreamingState state = StreamingState.UNKNOWN;

    public MediaStreamingManager(Context context, AVCodecType codecType) {
        this.codecType = codecType;
    }

    public synchronized boolean prepare(CameraStreamingSetting cameraSetting, MicrophoneStreamingSetting microphoneSetting,
                                        WatermarkSetting watermarkSetting, StreamingProfile profile) {
        this.microphoneSetting = microphoneSetting;
        this.profile = profile;
        setState(StreamingState.PREPARING, null);
        return true;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        this.sessionListener = listener;
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
        this.streamStatusCallback = callback;
    }

    public void setAudioSourceCallback(AudioSourceCallback callback) {
        this.audioSourceCallback = callback;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.stateListener = listener;
    }

    /** Ready once prepared; returns false before prepare. */
    public synchronized boolean resume() {
        if (state == StreamingState.UNKNOWN) return false;
        if (state != StreamingState.STREAMING && state != StreamingState.CONNECTING) {
            setState(StreamingState.READY, null);
        }
        return true;
    }

    public synchronized boolean startStreaming() {
        if (state != StreamingState.READY) return false;
        String url = profile == null ? null : profile.getPublishUrl();
        if (url == null || url.isEmpty()) {
            setState(StreamingState.INVALID_STREAMING_URL, url);
            state = StreamingState.READY;
            return false;
        }
        setState(StreamingState.CONNECTING, null);
        setState(StreamingState.STREAMING, null);
        return true;
    }

    public synchronized void pause() {
        if (state == StreamingState.STREAMING || state == StreamingState.CONNECTING) {
            setState(StreamingState.SHUTDOWN, null);
        }
    }

    /** Drops the listeners and any report not yet delivered. */
    public synchronized void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        sessionListener = null;
        streamStatusCallback = null;
        audioSourceCallback = null;
        stateListener = null;
        state = StreamingState.UNKNOWN;
    }

    private void setState(final StreamingState newState, final Object extra) {
        state = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamingStateChangedListener l = stateListener;
                if (l != null) l.onStateChanged(newState, extra);
            }
        });
    }
}
