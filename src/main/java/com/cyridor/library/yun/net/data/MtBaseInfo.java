/*
 * Holds the socket server address and port, heartbeat frequency, packet timeout, a must-login flag
 * and a yunSDK value as plain fields with getters and setters. Nothing is validated: unset fields
 * keep Java defaults, so port, heart and askTime read 0, mustLogin false and msgServer null.
 */
package com.cyridor.library.yun.net.data;

/**
 * socket地址定义
 */
public final class MtBaseInfo {
    private int msgPort;// socket 服务器端口号
    private String msgServer;//socket 服务器地址
    private int heart;//心跳包发送频率
    private int askTime;//包超时时间
    private boolean mustLogin;
    private int yunSDK;

    public boolean isMustLogin() {
        return mustLogin;
    }

    public void setMustLogin(boolean mustLogin) {
        this.mustLogin = mustLogin;
    }

    public String getMsgServer() {
        return msgServer;
    }

    public void setMsgServer(String msgServer) {
        this.msgServer = msgServer;
    }

    public int getMsgPort() {
        return msgPort;
    }

    public void setMsgPort(int msgPort) {
        this.msgPort = msgPort;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public int getAskTime() {
        return askTime;
    }

    public void setAskTime(int askTime) {
        this.askTime = askTime;
    }

    public int getYunSDK() {
        return yunSDK;
    }

    public void setYunSDK(int yunSDK) {
        this.yunSDK = yunSDK;
    }
}
