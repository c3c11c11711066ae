/*
 * Declares the chat database as an abstract RoomDatabase with five abstract accessors, so callers
 * get the chat, message, contact, group and friend-verification DAOs from one database instance.
 */
package org.cyridor.hello.imchat.database.database;

import androidx.room.RoomDatabase;

import org.cyridor.hello.imchat.database.dao.ChatsDao;
import org.cyridor.hello.imchat.database.dao.ContactDao;
import org.cyridor.hello.imchat.database.dao.GroupDao;
import org.cyridor.hello.imchat.database.dao.MessageDao;
import org.cyridor.hello.imchat.database.dao.VerifyFriendDao;

public abstract class ImDatabase extends RoomDatabase {

    public abstract ChatsDao chatsDao();

    public abstract MessageDao messageDao();

    public abstract ContactDao contactDao();

    public abstract GroupDao groupDao();

    public abstract VerifyFriendDao verifyFriendDao();
}
