/*
 * Carries a text notice with its read, receipt and auto-close settings, printable through
 * toString.
 */
package com.cyridor.library.yun.net.socket.data.chat.send;

public class NoticeText {
	public String txid; //文字通知ID
	public String title; //通知的文字title
	public String text;  //通知的文字内容
	public int isread;    //是否已经读了
	public int ir; 		  //客户端是否需要回执消息
	public String bID; 	  //bundle id
	public int autoClose; //显示后自动关闭时间
	public String replyUrl; //回执请求地址
	/**
	 * Prints every field in declaration order and quotes the String ones, so a null String prints
	 * as 'null' inside the quotes.
	 */
	@Override
	public String toString() {
		return "NoticeText{" +
				"txid='" + txid + '\'' +
				", title='" + title + '\'' +
				", text='" + text + '\'' +
				", isread=" + isread +
				", ir=" + ir +
				", bID='" + bID + '\'' +
				", autoClose=" + autoClose +
				", replyUrl='" + replyUrl + '\'' +
				'}';
	}
}
