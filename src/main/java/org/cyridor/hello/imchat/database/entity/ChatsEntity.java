/*
 * Holds one chat-list row: the conversation's id and name, its display flags, its last message and
 * times, and its unread count.
 */
package org.cyridor.hello.imchat.database.entity;

public class ChatsEntity {

    public String talkID;

    public String talkName;//可能是自己，好友或者群组的名称

    public int chatType;

    public String talkIcon;

    public boolean isShowName = false;

    //置顶
    public boolean isTop = false;

    //忽略
    public boolean ignore = false;

    public String lastMsg;

    public double lastTime;

    public double lastAccess;

    public String talkThumb;

    public int unreadCount;

    /**
     * Equality uses talkID alone, so list lookups match rows for the same conversation even when
     * other fields differ.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ChatsEntity){
            ChatsEntity entity=(ChatsEntity)obj;
            return entity.talkID.equals(talkID);
        }
        return false;
    }
}
