package com.cyridor.library.yun.channel.bean;

/**
 * 推荐圈Item
 */
public class OneRecommendChannel {

    /** 频道ID */
    public String channelID;
    /** 频道名称 */
    public String channelName;
    /** 频道头像 */
    public String channelPic;
    /** 当前频道在线人数 */
    public int onlineNum;
    /** 频道背景 */
    public String bgImg;
    /** 俱乐部ID */
    public String leagueID;
    /** 俱乐部头像 */
    public String leaguePic;
    /** 俱乐部名字 */
    public String leagueName;

}
