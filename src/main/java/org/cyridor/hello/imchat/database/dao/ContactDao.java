/*
 * Declares the operations on ContactEntity rows for both users and groups. Lookups return whole
 * entities, PartialField.User or PartialField.Groups projections, or plain strings. Several
 * methods are overloads that take a Set or a List of ids. The two updateStatus methods differ: one
 * targets a single id and returns an int, the other takes a list of ids and returns nothing.
 */
package org.cyridor.hello.imchat.database.dao;

import java.util.List;
import java.util.Set;

import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.database.entity.PartialField;

public interface ContactDao {

    //插入好友
    void insertUser(ContactEntity... contactEntities);

    //插入群组
    void insertGroup(ContactEntity... contactEntities);

    void update(ContactEntity... contactEntities);

    void updateFullGroupInfo(String groupId, boolean full);

    int updateStatus(String imId, int status);

    void updateName(String imId, String name);

    void updateThumbPath(String imId, String path);

    void showName(String imId, boolean show);

    void isTop(String imId, boolean time);

    void ignore(String imId, boolean ignore);

    void updateGm(String groupId, String gmIds);

    String getGm(String groupId);

    void deleteGroup(String groupId);

    void updateStatus(List<String> userId, int type);

    List<ContactEntity> loadContacts(Set<String> ids);

    List<PartialField.User> loadFieldUsers(Set<String> ids);

    /**
     * Same name as the Set overload above, but it takes a List and returns strings rather than
     * entities.
     */
    List<String> loadContacts(List<String> ids);

    List<String> loadUserNames(List<String> ids);

    List<PartialField.User> loadFieldUsers(List<String> ids);

    List<ContactEntity> loadMyFriends(int limit, long time);

    List<PartialField.User> loadMyFriendFields(int limit, long time);

    List<PartialField.Groups> loadMyGroupFields(int size, long exitTime);

    List<ContactEntity> loadMyFriendsExcept(List<String> list, int limit, long time);

    List<String> loadFriends();

    int myFriendCount();

    int myGroupCount();

    ContactEntity loadContact(String imId);

    int getStatus(String imId);

    String getUserName(String imId);

    String getGroupThumbPath(String imId);

    PartialField.User loadFieldUser(String imId);

    PartialField.User loadPartialByKey(String imId);

    ContactEntity loadByKey(String imId);

    int hasItem(String imId);
}
