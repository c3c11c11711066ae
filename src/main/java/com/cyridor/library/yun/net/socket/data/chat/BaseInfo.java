/*
 * Generic envelope for a chat message. It holds routing strings such as sender, recipient and
 * group ID, an int msgTime, and a typed payload in msgObj, with a toString that prints every
 * field.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public final class BaseInfo<T> {
    public String opt;
    public String fromUser;
    public String toUser;
    public String groupID;
    public int msgTime;
    public String msgID;
    public String msgType;
    public T msgObj;

    @Override
    public String toString() {
        return "BaseInfo{" +
                "opt='" + opt + '\'' +
                ", fromUser='" + fromUser + '\'' +
                ", toUser='" + toUser + '\'' +
                ", groupID='" + groupID + '\'' +
                ", msgTime=" + msgTime +
                ", msgID='" + msgID + '\'' +
                ", msgType='" + msgType + '\'' +
                ", msgObj=" + msgObj +
                '}';
    }
}
