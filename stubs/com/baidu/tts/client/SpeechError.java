// Stand-in for the Baidu TTS SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.tts.client;

/** An error reported through SpeechSynthesizerListener.onError. */
public class SpeechError {
    public int code;
    public String description;
}
