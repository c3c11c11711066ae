/*
 * Implements SocketCallback for the command socket. It reports the connection lifecycle to
 * SocketStatusManager under the key "command", forwards six account and session error codes to
 * MirrtalkIO, and parses each incoming message as MsgInfo before appending it to MtMsgList.
 */
package com.cyridor.library.yun.net.socket;

import com.cyridor.library.yun.MirrtalkIO;
import com.cyridor.library.yun.media.MtMsgList;
import com.cyridor.library.yun.net.socket.data.command.MsgInfo;
import com.cyridor.library.yun.net.socket.status.SocketStatusManager;

import org.cyridor.commonlibrary.json.GsonUtils;

public class CommandSocketImpl implements SocketCallback{

    @Override
    public void onConnecting() {
        SocketStatusManager.getInstance().setConnecting("command");
    }

    @Override
    public void onConnected() {
        SocketStatusManager.getInstance().setConnected("command");
    }

    @Override
    public void onReconnecting() {
        SocketStatusManager.getInstance().setReconnecting("command");
    }

    @Override
    public void onDisconnect() {
        SocketStatusManager.getInstance().setDisconnected("command");
    }

    /**
     * Only the six account and session codes are forwarded; unlike the chat socket, a general
     * response is ignored here.
     */
    @Override
    public void onErr(int biz, String msg) {
        switch (biz){
            case AliveSocket.TYPE_RELOGIN:
            case AliveSocket.TYPE_ACCOUNT_EXCEPTION:
            case AliveSocket.CB_NO_THIS_USER:
            case AliveSocket.CB_ERR_MSG_TOKEN:
            case AliveSocket.CB_USER_IS_OFFLINE:
            case AliveSocket.CB_NO_USER_IN_THIS_CHANNEL:
                MirrtalkIO.error(biz, msg);
                break;
        }
    }

    @Override
    public void onMsg(String dataType, String fromUser, String msg) {
        // dataType and fromUser are not used: every message is parsed as MsgInfo and appended,
        // with no type check and no self-filter.
        MsgInfo info = GsonUtils.gsonToBean(msg, MsgInfo.class);
        MtMsgList.addMsgList(info);
    }

    @Override
    public void onCmd(String msg, boolean isCmd) {

    }
}
