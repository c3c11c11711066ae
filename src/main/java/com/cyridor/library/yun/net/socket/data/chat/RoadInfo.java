/*
 * Payload whose formatVoice copies its fields into a new VoiceInfo, turning the int fields vip and
 * isread into booleans.
 */
package com.cyridor.library.yun.net.socket.data.chat;

import com.cyridor.library.yun.channel.bean.VoiceInfo;

public class RoadInfo {

    /**
     * String fields start as empty strings, so unset values reach VoiceInfo as empty rather than
     * null.
     */
    public String riid = "";
    public String sh = "";
    public String sn = "";
    public int isread;
    public double la;
    public double lo;
    public String roadText = "";
    public String roadVoice = "";
    public String roadURL = "";
    public int time;
    public int vip;
    public int invalidTime;

    /**
     * Arguments run ID, timestamp, msgID, the reverse of GroupVoiceInfo.formatFirst; isread 2
     * gives readText true and 0 gives false.
     */
    public VoiceInfo formatVoice(String ID, int receiveTimeStamp, String msgID) {
        VoiceInfo info = new VoiceInfo();
        info.lon = lo;
        info.lat = la;
        info.sn = sn;
        info.sh = sh;
        info.voice = roadVoice;
        info.msgID = msgID;
        info.ID = ID;
        info.receiveTimeStamp = receiveTimeStamp;
        info.isVip = (vip > 0);
        info.readText = (isread > 0);
        info.text = roadText;
        info.invalidTime = invalidTime;
        info.radioUrl = roadURL;
        return info;
    }
}
