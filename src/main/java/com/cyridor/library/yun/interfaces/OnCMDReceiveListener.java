package com.cyridor.library.yun.interfaces;

import com.cyridor.library.yun.net.socket.data.command.MsgInfo;

import java.util.List;

/**
 * 对Socket的连接服务器以及收到服务器发给客户端的指令的处理
 */
public interface OnCMDReceiveListener {
    /**
     * 收到的服务器发来的指令信息
     */
    void onMsgReceive(MsgInfo info);

    /**
     * 异常回调  错误代码以及错误信息
     */
    void error(int code, String msg);

    /**
     * 收到一批 pullMedia 类型的消息
     */
    void onReceivePullmediaList(List<MsgInfo> msgInfoList);

    /**
     * 账号登录之后 与Socket建立连接的操作的结果回调
     *
     * @param connected true 连接到服务器 false:无法连接服务器
     */
    void onConnect(boolean connected);

    /**
     * 是否必须登录
     */
    void mustLogin(boolean mustLogin);

    /**
     * 账号登录后检测到GPS发生变化的回调
     */
    void onGPSChange(int gpsStatus);

    /**
     * 游客账号登录时连接服务器结果的回调
     */
    void onAnonymConnect(boolean connected);
}
