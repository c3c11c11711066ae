/*
 * Plain holder of identity, contact, content and location fields, with int flags and a long
 * holdTime; no behavior.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public class SosInfo {
    public String accountID;
    public String headPic;
    public String nickName;
    public String phone;
    public String content;
    public int isReal;
    public double lat;
    public double lng;
    public long holdTime;
    public String callRoom;
    public String socUrl;
    public int userLv;
}
