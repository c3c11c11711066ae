package org.cyridor.hello.service.model;

/**
 * One chat message shown in a service channel.
 */
public class ServiceListItem {

    private String msgId;
    private String msgType;
    private String msgObj;
    private String msgTime;
    private String fromUser;
    private String groupId;
    private String holdTime;
    private String opt;
    /** 1 = from another user, 0 = sent by the current user */
    private int direction;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgObj() {
        return msgObj;
    }

    public void setMsgObj(String msgObj) {
        this.msgObj = msgObj;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHoldTime(String holdTime) {
        this.holdTime = holdTime;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
