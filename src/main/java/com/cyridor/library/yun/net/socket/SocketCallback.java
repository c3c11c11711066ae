package com.cyridor.library.yun.net.socket;

/**
 * Receives connection state changes, server instructions, socket errors and incoming messages from
 * the socket layer.
 */
public interface SocketCallback {
    /**
     * 即将连接
     */
    void onConnecting();

    /**
     * 连接成功
     */
    void onConnected();

    /**
     * 重连
     */
    void onReconnecting();

    /**
     * 连接断开
     */
    void onDisconnect();

    /**
     * 收到服务器指令时触发此方法
     * @param cmd 指令内容
     * @param isCmd true 为 CMD 行, false 为 MSG 行
     */
    void onCmd(String cmd, boolean isCmd);

    /**
     * Socket 异常时触发此方法
     * @param type 异常类型
     * @param msg 异常详细内容
     */
    void onErr(int type, String msg);

    /**
     * 有消息到来时触发此方法
     * @param code
     * @param id
     * @param body
     */
    void onMsg(String code, String id, String body);
}
