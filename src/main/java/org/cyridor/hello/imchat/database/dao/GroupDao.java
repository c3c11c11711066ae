/*
 * Declares the operations on GroupEntity rows keyed by a gid together with a user id, with inserts
 * taking a whole list. Reads return user ids ordered under a limit and an optional offset,
 * nicknames as PartialField.Alias projections for one user or for a Set or List of users, a user
 * count, and the user that follows a given last user.
 */
package org.cyridor.hello.imchat.database.dao;

import java.util.List;
import java.util.Set;

import org.cyridor.hello.imchat.database.entity.GroupEntity;
import org.cyridor.hello.imchat.database.entity.PartialField;

public interface GroupDao {

    void insertGroup(List<GroupEntity> list);

    List<String> loadOrderedUsers(String gid, int limit);

    List<String> loadOrderedUsers(String gid, int limit, int offset);

    List<String> loadAllUserIds(String gid);

    void delete(String gid);

    void delete(String gid, String owner);

    List<String> loadGroup(String gid, List<String> userIds);

    List<PartialField.Alias> loadPartialGroupNick(String gid, Set<String> set);

    List<PartialField.Alias> loadPartialGroupNick(String gid, List<String> list);

    PartialField.Alias loadPartialGroupNick(String gid, String user);

    String loadGroupNick(String gid, String user);

    int countGroupUser(String gid);

    void updateAlias(String user, String gid, String alias);

    int hasItem(String gid, String user);

    String loadNextUser(String gid, String lastUser);
}
