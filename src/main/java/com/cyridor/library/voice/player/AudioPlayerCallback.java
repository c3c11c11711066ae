package com.cyridor.library.voice.player;

/**
 * 播放器回调
 */
public interface AudioPlayerCallback {
    /**
     * isStart is true when the player is ready and false when preparing failed. Returning true
     * lets playback start.
     */
    boolean onPrepared(boolean isStart);
}
