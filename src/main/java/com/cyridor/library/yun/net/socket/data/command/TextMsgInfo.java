/*
 * Holds a MsgInfo privately; it is set only by the constructor and read through getInfo.
 */
package com.cyridor.library.yun.net.socket.data.command;

public class TextMsgInfo {
    private MsgInfo info;

    public TextMsgInfo(MsgInfo info) {
        this.info = info;

    }


    public MsgInfo getInfo() {
        return info;
    }
}
