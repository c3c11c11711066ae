/*
 * Gathers the login reply into one object: three strings for the token code, account id and
 * message token, and four nested beans for base, camera, user and chat settings.
 * CommonCallbackImpl builds this class from the reply JSON when the request type is 11, and
 * callers then read each part through its getter.
 */
package com.cyridor.library.yun.net.data.login;

import com.cyridor.library.yun.net.data.MtBaseInfo;

/**
 * @desc 登录返回实体类
 */
public final class MtLoginInfo {
    private String tokenCode;
    private String accountID;
    private String msgToken;
    /**
     * Nested objects are null until set, so a chained read such as getChat().getMsgPort() needs a
     * null check on an instance that was not filled in.
     */
    private MtBaseInfo base;
    private MtCameraInfo cameraInfo;
    private MtPersonableInfo userInfo;
    private MtChatInfo chat;

    public MtChatInfo getChat() {
        return chat;
    }

    public void setChat(MtChatInfo chat) {
        this.chat = chat;
    }

    public String getTokenCode() {
        return tokenCode;
    }

    public void setTokenCode(String tokenCode) {
        this.tokenCode = tokenCode;
    }

    public String getMsgToken() {
        return msgToken;
    }

    public void setMsgToken(String msgToken) {
        this.msgToken = msgToken;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public MtBaseInfo getBase() {
        return base;
    }

    public void setBase(MtBaseInfo base) {
        this.base = base;
    }

    public MtCameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(MtCameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public MtPersonableInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(MtPersonableInfo userInfo) {
        this.userInfo = userInfo;
    }
}
