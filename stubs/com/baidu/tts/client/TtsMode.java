// Stand-in for the Baidu TTS SDK (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.baidu.tts.client;

/** Online, offline or mixed synthesis. */
public enum TtsMode {
    ONLINE,
    OFFLINE,
    MIX
}
