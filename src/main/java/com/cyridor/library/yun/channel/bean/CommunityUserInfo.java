/*
 * Holds a community user's profile fields as plain mutable values, with no behaviour.
 */
package com.cyridor.library.yun.channel.bean;

public class CommunityUserInfo {

    public String accountID;
    public String nickName;
    public String sign;
    public String headPic;
    public int sex;
    public String birthday;
    public String cityCode;

}
