/*
 * Holds one call-status record; st starts at -1 until a status is assigned.
 */
package com.cyridor.library.yun.net.socket.data.chat.send;

public class CallState {
	public String fromUser;   //状态方
	public String toUser;     //被状态方
	public long callTime;     //呼叫时间戳
	public int st = -1;       //通话状态
	public String roomName;
	public String appId;
}
