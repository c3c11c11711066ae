/*
 * Holds a single closing text string, with no behavior.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public class CloseChannel {
    public String closeText;
}
