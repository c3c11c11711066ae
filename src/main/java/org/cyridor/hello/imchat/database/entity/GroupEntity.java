/*
 * Holds a uid and gid pair with its groupNick, joinType and joinTime.
 */
package org.cyridor.hello.imchat.database.entity;

public class GroupEntity{
    public String uid;

    public String gid;

    public String groupNick;

    public int joinType;

    public double joinTime;
}
