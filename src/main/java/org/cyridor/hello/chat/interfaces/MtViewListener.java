/*
 * Callbacks to send a voice file or voice stream, or to choose a channel.
 */
package org.cyridor.hello.chat.interfaces;

public interface MtViewListener {
    void sendVoice(String voiceFile);
    void choiceChannel(int channels, String imageUrl);
    void sendStreamVoice(String uri);//发送声音
}
