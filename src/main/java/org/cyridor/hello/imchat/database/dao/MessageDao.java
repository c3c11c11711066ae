package org.cyridor.hello.imchat.database.dao;

import java.util.List;

import org.cyridor.hello.imchat.database.entity.MessageEntity;

/**
 * Messages of single and group chats, keyed by mid.
 */
public interface MessageDao {

    void insertAll(MessageEntity... messages);

    void delete(MessageEntity... messages);

    void delete(List<MessageEntity> messages);

    void update(MessageEntity... messages);

    void updateStatus(String mid, int status);

    void updateStatusAndTime(String mid, int status, double mTime);

    void updateThumb(String mid, String thumbPath);

    void deleteGroupMsg(String gid);

    void deleteUserMsg(String peer, String userId);

    MessageEntity loadMessage(String mid);

    List<MessageEntity> loadMessage(String receiver, int limit, long offset);

    List<MessageEntity> loadSingleMessage(String peer, String userId, double time, int limit);

    List<MessageEntity> loadGroupMessage(String gid, double time, int limit);

    List<MessageEntity> loadSingleLeastMessage(String peer, String userId, double time);

    List<MessageEntity> loadGroupLeastMessage(String gid, double time);

    long count(String receiver);

    int hasItem(String mid);
}
