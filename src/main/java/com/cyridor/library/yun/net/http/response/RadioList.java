package com.cyridor.library.yun.net.http.response;

/**
 * One entry of radio/getRadioList.
 */
public class RadioList {
    public String channelID;
    public String radioName;
    public String radioLogo;
    public String radioDesc;
    /**
     * 电台类型
     */
    public String radioType;
    /**
     * "channel", "stream" or "list"; channel needs channelID and stream needs surl.
     */
    public String playType;
    /**
     * 流地址
     */
    public String surl;
    public boolean loop;
}
