/*
 * Holds one friend-verification record; AddDetailActivity fills in and inserts one for each
 * request it sends.
 */
package org.cyridor.hello.imchat.database.entity;

public class VerifyFriendEntity {
    public String msgId;
    public String uid;
    public int joinType;
    public int addType;
    public int isAgree;
    public double lastTime;
    public double agreeTime;
    public int isRead = 0;
    public String verifyMsg;
}
