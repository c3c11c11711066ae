package com.cyridor.library.yun.net.socket.data.chat.send;

/**
 * Outgoing call data; callTime is long, unlike the int msgTime in MsgInfo.
 */
public class CallOut {
    public String fromUser;   //呼叫方
    public String toUser;     //被呼叫方
    public String callType;   //呼叫类型
    public long callTime;     //呼叫时间戳
    public String roomName;   //房间号
    public String appId;	  //应用Id
    public String reason;     //拒绝类型
}
