/*
 * Holds call details as public strings plus a list of User entries, each with an ID, head and
 * nickname.
 */
package com.cyridor.library.yun.net.socket.data.chat;

import java.util.ArrayList;

public class CallIn {
    public String toUser;
    public String fromUser;
    public String head;
    public String nickName;
    public String appId;
    public String roomName;
    public String roomToken;
    public String callTime;
    public String callType;
    public String reason;
    public ArrayList<User> userList;

    /**
     * Non-static inner class, so creating a User needs an enclosing CallIn instance.
     */
    public class User {
        public String userId;
        public String head;
        public String nickName;
    }
}
