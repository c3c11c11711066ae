package org.cyridor.hello.imchat.database.dao;

import java.util.List;

import org.cyridor.hello.imchat.database.entity.VerifyFriendEntity;

/**
 * Friend verification requests, keyed by their message id.
 */
public interface VerifyFriendDao {

    void insertAll(VerifyFriendEntity... entities);

    void insertAll(List<VerifyFriendEntity> entities);

    /**
     * Marks every unread request as read.
     */
    void updateReadStatus();

    VerifyFriendEntity loadVerifyByMid(String msgId);

    String getUidByMsgId(String msgId);

    List<VerifyFriendEntity> loadVerify(int limit, long offset);

    /**
     * Counts the requests whose read flag equals readStatus.
     */
    int readOrUnread(int readStatus);
}
