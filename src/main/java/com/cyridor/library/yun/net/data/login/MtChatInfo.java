/*
 * Mutable bean holding a message server address and port, a heart value, a chat token, askTime and
 * an int named yunSDK, each set and read only through its paired accessor.
 */
package com.cyridor.library.yun.net.data.login;

public final class MtChatInfo {
    private String msgServer;
    /**
     * Ints here default to 0, so an instance whose setters were never called reports port 0, heart
     * 0 and askTime 0.
     */
    private int msgPort;
    private int heart;
    private String chatMsgToken;
    private int askTime;
    private int yunSDK;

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

    public String getChatMsgToken() {
        return chatMsgToken;
    }

    public void setChatMsgToken(String chatMsgToken) {
        this.chatMsgToken = chatMsgToken;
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
