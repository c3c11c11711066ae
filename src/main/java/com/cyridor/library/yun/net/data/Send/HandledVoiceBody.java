/*
 * Mutable bean with two string identifiers, an int state and two doubles named la and lo. It has
 * no logic beyond its getters and setters, so unset strings read as null and unset numbers as 0.
 */
package com.cyridor.library.yun.net.data.Send;

public final class HandledVoiceBody {

    private String msgid;
    private String voiceid;

    private int state;
    private double la;
    private double lo;


    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getVoiceid() {
        return voiceid;
    }

    public void setVoiceid(String voiceid) {
        this.voiceid = voiceid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getLa() {
        return la;
    }

    public void setLa(double la) {
        this.la = la;
    }

    public double getLo() {
        return lo;
    }

    public void setLo(double lo) {
        this.lo = lo;
    }


}
