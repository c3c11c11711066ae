/*
 * Callback interface with three methods: one passes a channel choice by position and title, and
 * two pass a voice send by path.
 */
package org.cyridor.hello.interfaces;

public interface MtViewListener {
    public void choiceChannel(int pos, String title);

    public void sendVoice(String path);

    public void sendStreamVoice(String path);
}
