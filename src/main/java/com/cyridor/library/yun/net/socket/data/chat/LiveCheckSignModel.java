/*
 * Bean of private fields with one plain getter and setter per field, none of which validates its
 * value.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public class LiveCheckSignModel {

    private String checkSignID;
    private String checkTip;
    private String btnTitle;
    private String checkType;
    /**
     * Boxed, so it stays null until set; unboxing an unset value into an int throws
     * NullPointerException.
     */
    private Integer holdTime;
    private String title;
    private String content;
    /**
     * Boxed Boolean read through isIsRead, and null when never set.
     */
    private Boolean isRead;
    private String voiceUrl;
    private String lv;
    /**
     * Boxed like holdTime, so an unset vip is null rather than 0.
     */
    private Integer vip;

    public String getCheckSignID() {
        return checkSignID;
    }

    public void setCheckSignID(String checkSignID) {
        this.checkSignID = checkSignID;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public Integer getHoldTime() {
        return holdTime;
    }

    public void setHoldTime(Integer holdTime) {
        this.holdTime = holdTime;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the Boolean as stored, so callers that test it in a condition need a null check
     * first.
     */
    public Boolean isIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getCheckTip() {
        return checkTip;
    }

    public void setCheckTip(String checkTip) {
        this.checkTip = checkTip;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

}
