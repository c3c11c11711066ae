/*
 * Declares the data-access contract for chat records keyed by a string id: inserting, updating
 * message, name, thumbnail and access fields, loading single records or time-bounded batches,
 * setting flags and deleting; timestamps are passed as doubles.
 */
package org.cyridor.hello.imchat.database.dao;

import java.util.List;

import org.cyridor.hello.imchat.database.entity.ChatsEntity;

public interface ChatsDao {


    /**
     * Varargs, so one call can insert any number of records, including none.
     */
    public void insertChats(ChatsEntity... friends);

    public void showName(String chatsId, boolean showName);

    public void updateMsgTime(String chatsId, double msgTime, String msg);

    public void updateMsgTimeCount(String chatsId, double msgTime, String msg);


    public void updateName(String chatsId, String chats, double last_access);

    public void updateThumbPath(String chatsId, String thumbPath, double time);

    public void updateLastAccess(String chatsId, double last_access);


    public ChatsEntity loadChats(String nid);

    /**
     * Takes a time bound plus a maximum result size for batched loading.
     */
    public List<ChatsEntity> loadOldChats(double time, int size);

    public List<ChatsEntity> loadLeastChats(double time, int size);

    /**
     * Returns an int rather than a boolean.
     */
    public int hasItem(String nid);



    public void isTop(String nid, boolean top);


    public void ignore(String nid, boolean ignore);

    public void delete(String nid);


}
