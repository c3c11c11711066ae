// Stand-in for the Baidu TTS SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton synthesizer that keeps its settings and plays nothing: speak() returns 0 and reports
 * onSynthesizeStart, onSynthesizeFinish, onSpeechStart and onSpeechFinish on the main looper.
 * pause() holds utterances not yet reported until resume(); stop() and release() drop them.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE = "HIGH_SPEED_SYNTHESIZE";

    private static SpeechSynthesizer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final List<String> held = new ArrayList<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode mode;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean paused;
    private int nextId;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int initTts(TtsMode mode) {
        this.mode = mode;
        return 0;
    }

    public int setStereoVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        return 0;
    }

    public int speak(String text) {
        return speak(text, String.valueOf(nextId++));
    }

    public int speak(String text, String utteranceId) {
        mainHandler.post(() -> report(utteranceId));
        return 0;
    }

    public int pause() {
        paused = true;
        return 0;
    }

    public int resume() {
        paused = false;
        List<String> ids = new ArrayList<>(held);
        held.clear();
        for (String id : ids) {
            mainHandler.post(() -> report(id));
        }
        return 0;
    }

    public int stop() {
        mainHandler.removeCallbacksAndMessages(null);
        held.clear();
        paused = false;
        return 0;
    }

    public void release() {
        stop();
        listener = null;
        params.clear();
    }

    private void report(String utteranceId) {
        if (paused) {
            held.add(utteranceId);
            return;
        }
        SpeechSynthesizerListener l = listener;
        if (l != null) {
            l.onSynthesizeStart(utteranceId);
            l.onSynthesizeFinish(utteranceId);
            l.onSpeechStart(utteranceId);
            l.onSpeechFinish(utteranceId);
        }
    }
}
