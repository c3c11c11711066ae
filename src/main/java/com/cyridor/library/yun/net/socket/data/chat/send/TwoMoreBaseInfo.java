/*
 * Wraps a payload of any type T with the sender, receiver, operation, message type and hold time.
 */
package com.cyridor.library.yun.net.socket.data.chat.send;

public class TwoMoreBaseInfo<T> {
	public String opt;            //操作类型
	public String fromUser;       //发送者
	public String toUser;     	  //接收者
	public String msgType;        //消息类型
	public int holdTime;          //保留时间
	public T msgObj;
}
