package com.cyridor.library.yun.net.http.response;

/**
 * Answer of the type 10 user info request as CommonCallbackImpl hands it to the listener.
 */
public class UserInfo {
    public String accountID;
    public String nickName;
    public String headPic;
    public String sex;
    public String cityCode;
    public int isVIP;
    public String vipDate;
}
