/*
 * Generic mutable holder for an outgoing message. It has five plain fields for the operation,
 * sender, target group, hold time and message type, plus a payload of whatever type T the caller
 * chooses. Nothing is validated, so each string stays null and holdTime stays 0 until its setter
 * runs.
 */
package com.cyridor.library.yun.net.data.Send;

public final class CommonSendingMsg<T> {
    private String opt;
    private String fromUser;
    private String toGroup;
    private int holdTime;
    private String msgType;
    /**
     * The payload has no type bound, so any object can ride in it, and toString below prints it
     * through the payload's own toString.
     */
    private T msgObj;

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToGroup() {
        return toGroup;
    }

    public void setToGroup(String toGroup) {
        this.toGroup = toGroup;
    }

    public int getHoldTime() {
        return holdTime;
    }

    public void setHoldTime(int holdTime) {
        this.holdTime = holdTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public T getMsgObj() {
        return msgObj;
    }

    public void setMsgObj(T msgObj) {
        this.msgObj = msgObj;
    }

    /**
     * Builds a one-line debug string by concatenation; a null field prints as the text null
     * instead of throwing.
     */
    @Override
    public String toString() {
        return "CommonSendingMsg{" +
                "opt='" + opt + '\'' +
                ", formUser='" + fromUser + '\'' +
                ", toGroup='" + toGroup + '\'' +
                ", holdTime=" + holdTime +
                ", msgType='" + msgType + '\'' +
                ", msgObjectt=" + msgObj +
                '}';
    }
}
