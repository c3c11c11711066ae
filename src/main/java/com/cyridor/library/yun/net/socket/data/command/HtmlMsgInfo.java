/*
 * Holds a MsgInfo in a public field, set by the constructor.
 */
package com.cyridor.library.yun.net.socket.data.command;

public class HtmlMsgInfo {
    public MsgInfo info;

    public HtmlMsgInfo(MsgInfo info) {
        this.info = info;
    }
}
