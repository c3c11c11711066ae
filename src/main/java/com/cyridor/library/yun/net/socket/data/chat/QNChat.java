/*
 * Holds five public strings; toString prints all of them but puts reason after roomName, unlike
 * the field order.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public class QNChat {
    public String fromUser;
    public String toUser;
    public String permission;
    public String reason;
    public String roomName;

    @Override
    public String toString() {
        return "QNChat{" +
                "fromUser='" + fromUser + '\'' +
                ", toUser='" + toUser + '\'' +
                ", permission='" + permission + '\'' +
                ", roomName='" + roomName + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
