package com.cyridor.library.voice.recorder;

import java.util.List;

/**
 * Holds one voice message. AudioPlayer plays voiceURL.get(0).getUrl() from the head of its queue.
 */
public class MtVoiceMsgInfo {
    private String opt; //操作码
    private String voiceID; //语音ID
    private String voiceType; //语音类型
    private String senderID; //发送者ID
    /**
     * Must be non-null with at least one entry before the message reaches AudioPlayer, which reads
     * index 0 without checking.
     */
    private List<URL> voiceURL;
    private double senderLat; //发送者纬度
    private double senderLon; //发送者经度
    /**
     * Despite the note, senderHead is a separate field.
     */
    private String senderNick; //发送者的昵称(或者头像URL)
    private String senderHead;
    private long sendTimestmp; //发送语音的时间戳，缺省为0
    private int isReadReport; //是否是已读回执
    private String bid;
    private int msgType; //0：拍拍，1：跟随指挥，2：跟随领队，3：跟随警长、4：校车，9：心跳
    private int isShowHead; //是否显示头像
    private String msgText; //语音发送后变成文字的内容
    private String callbackurl;

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getVoiceID() {
        return voiceID;
    }

    public void setVoiceID(String voiceID) {
        this.voiceID = voiceID;
    }

    public String getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(String voiceType) {
        this.voiceType = voiceType;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public List<URL> getVoiceURL() {
        return voiceURL;
    }

    public void setVoiceURL(List<URL> voiceURL) {
        this.voiceURL = voiceURL;
    }

    public double getSenderLat() {
        return senderLat;
    }

    public void setSenderLat(double senderLat) {
        this.senderLat = senderLat;
    }

    public double getSenderLon() {
        return senderLon;
    }

    public void setSenderLon(double senderLon) {
        this.senderLon = senderLon;
    }

    public String getSenderNick() {
        return senderNick;
    }

    public void setSenderNick(String senderNick) {
        this.senderNick = senderNick;
    }

    public String getSenderHead() {
        return senderHead;
    }

    public void setSenderHead(String senderHead) {
        this.senderHead = senderHead;
    }

    public long getSendTimestmp() {
        return sendTimestmp;
    }

    public void setSendTimestmp(long sendTimestmp) {
        this.sendTimestmp = sendTimestmp;
    }

    public int getIsReadReport() {
        return isReadReport;
    }

    public void setIsReadReport(int isReadReport) {
        this.isReadReport = isReadReport;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getIsShowHead() {
        return isShowHead;
    }

    public void setIsShowHead(int isShowHead) {
        this.isShowHead = isShowHead;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getCallbackurl() {
        return callbackurl;
    }

    public void setCallbackurl(String callbackurl) {
        this.callbackurl = callbackurl;
    }

    /**
     * Lists every field. voiceURL prints through the List's toString, and URL has no toString of
     * its own, so its entries print as default object identities.
     */
    @Override
    public String toString() {
        return "MtVoiceMsgInfo [opt=" + opt + ", voiceID=" + voiceID + ", voiceType=" + voiceType + ", senderID=" + senderID + ", voiceURL=" + voiceURL + ", senderLat=" + senderLat + ", senderLon=" + senderLon + ", senderNick=" + senderNick + ", senderHead=" + senderHead + ", sendTimestmp=" + sendTimestmp + ", isReadReport=" + isReadReport + ", bid=" + bid + ", msgType=" + msgType + ", isShowHead=" + isShowHead + ", msgText=" + msgText + ", callbackurl=" + callbackurl + "]";
    }

    /**
     * A non-static inner class, so each instance needs an enclosing MtVoiceMsgInfo to be created,
     * e.g. info.new URL().
     */
    public class URL {
        private int idx;
        private String url;

        public int getIdx() {
            return idx;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
