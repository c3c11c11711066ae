/*
 * Holds only a msgID string, with no behavior.
 */
package com.cyridor.library.yun.net.socket.data.chat;

//路牌失效
public class RoadInfoInvalid {
    public String msgID;
}
