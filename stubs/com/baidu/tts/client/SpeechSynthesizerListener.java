// Stand-in for the Baidu TTS SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.tts.client;

/** Progress of synthesis and playback of one utterance. */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
