package com.cyridor.library.yun.net.http.response;

/**
 * Answer of channel/getUserInfo: one user's profile.
 */
public class GetUserInfo {
    public String accountID;
    public String nickName;
    public String headPic;
    public String sex;
    public String cityCode;
    public int isVIP;
}
