/*
 * Holds a MsgInfo in a public field, assigned by the constructor and open to direct reassignment.
 */
package com.cyridor.library.yun.net.socket.data.command;

public class PictureMsgInfo {
    public MsgInfo info;

    public PictureMsgInfo(MsgInfo info) {
        this.info = info;
    }


}
