/*
 * Holds a single client ID string, which stays null until it is set.
 */
package com.cyridor.library.dcloud.data.response;

/**
 * 获取镜通客户端ID
 */
public class DCRspMirrTalkID {

    private String mirrtalkID = null;

    public String getMirrtalkID() {
        return mirrtalkID;
    }

    public void setMirrtalkID(String mirrtalkID) {
        this.mirrtalkID = mirrtalkID;
    }
}
