/*
 * Reads and writes rows of the chats table through one RoomDatabase, one row per conversation
 * found by its im_talk value. The constructor builds one insert adapter and nine reusable update
 * or delete statements up front. Each write method acquires its statement, binds arguments, runs
 * it inside its own transaction and releases it in a finally block. The three query methods
 * instead take a pooled RoomSQLiteQuery, map each cursor row field by field into a ChatsEntity,
 * then close the cursor and release the query. Several updates also move im_last_time, the column
 * the two list queries filter and sort on.
 */
package org.cyridor.hello.imchat.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.imchat.database.entity.ChatsEntity;

/**
 * Every method checks that it is not inside a suspending transaction before it touches the
 * database; writes open their own transaction, while reads run a plain query.
 */
@SuppressWarnings("unchecked")
public final class ChatsDao_Impl implements ChatsDao {
  /**
   * Shared by the adapter, every prepared statement and every query; its begin, success and end
   * calls are what each write wraps its statement in.
   */
  private final RoomDatabase __db;

  /**
   * Binds a ChatsEntity into the twelve placeholders of an INSERT OR REPLACE, so an insert that
   * hits an existing unique key replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<ChatsEntity> __insertionAdapterOfChatsEntity;

  /**
   * Each SharedSQLiteStatement field compiles its SQL once and lends the same statement out
   * through acquire and back through release; every method below pairs the two, with release in a
   * finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastAccess;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMsgTimeCount;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMsgTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateThumbPath;

  private final SharedSQLiteStatement __preparedStmtOfShowName;

  private final SharedSQLiteStatement __preparedStmtOfIsTop;

  private final SharedSQLiteStatement __preparedStmtOfIgnore;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ChatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatsEntity = new EntityInsertionAdapter<ChatsEntity>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind indexes in bind below, from 1 for im_talk to 12 for
        // im_last_time; reordering one list without the other writes values into the wrong
        // columns.
        return "INSERT OR REPLACE INTO `chats` (`im_talk`,`im_type`,`im_is_show_name`,`im_is_top`,`im_ignore`,`im_talk_name`,`im_talk_thumb`,`im_talk_icon`,`im_unread_count`,`im_last_msg`,`im_last_access`,`im_last_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatsEntity value) {
        // Null strings go through bindNull, so the column is stored as SQL NULL; columns 6, 7, 8
        // and 10 repeat the same pattern.
        if (value.talkID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.talkID);
        }
        // The chat type and, at index 9, the unread count are bound as longs straight from their
        // int fields, with no null case.
        stmt.bindLong(2, value.chatType);
        final int _tmp;
        // Booleans are stored as 1 or 0, and the loaders turn any non-zero value back into true.
        _tmp = value.isShowName ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isTop ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.ignore ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        if (value.talkName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.talkName);
        }
        if (value.talkThumb == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.talkThumb);
        }
        if (value.talkIcon == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.talkIcon);
        }
        stmt.bindLong(9, value.unreadCount);
        if (value.lastMsg == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.lastMsg);
        }
        // Both times are bound as doubles, so any fractional part the caller passes is kept.
        stmt.bindDouble(11, value.lastAccess);
        stmt.bindDouble(12, value.lastTime);
      }
    };
    this.__preparedStmtOfUpdateLastAccess = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Opening a chat clears its unread counter and records the access time in one statement,
        // so the two never change separately.
        final String _query = "UPDATE chats SET im_unread_count = 0, im_last_access = ? WHERE im_talk = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMsgTimeCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The counter is raised inside SQL rather than read and written back, so an unread count
        // of 3 becomes 4 with no separate query.
        final String _query = "UPDATE chats SET im_unread_count = im_unread_count + 1, im_last_time = ?, im_last_msg = ? WHERE im_talk = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMsgTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same as the counting update but leaves im_unread_count as it is.
        final String _query = "UPDATE chats SET im_last_time = ?, im_last_msg = ? WHERE im_talk = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Renaming also sets im_last_time, which moves the chat within the time-ordered lists
        // returned by the loaders.
        final String _query = "UPDATE chats SET im_talk_name = ?, im_last_time = ? WHERE im_talk = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateThumbPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // As with renaming, changing the thumbnail also moves the chat in the time-ordered lists.
        final String _query = "UPDATE chats SET im_talk_thumb = ?, im_last_time = ? WHERE im_talk = ?";
        return _query;
      }
    };
    this.__preparedStmtOfShowName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the display flag changes; im_last_time stays, so the chat keeps its place in the
        // lists.
        final String _query = "UPDATE chats SET im_is_show_name = ? WHERE im_talk = ?";
        return _query;
      }
    };
    this.__preparedStmtOfIsTop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chats SET im_is_top = ? WHERE im_talk = ?";
        return _query;
      }
    };
    this.__preparedStmtOfIgnore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chats SET im_ignore = ? WHERE im_talk = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the row outright; no other table is touched by this statement.
        final String _query = "DELETE FROM chats WHERE im_talk = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertChats(final ChatsEntity... chatsEntity) {
    // The whole varargs array goes in under one transaction, so if any row fails none of them is
    // kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatsEntity.insert(chatsEntity);
      // Reached only when insert returned without throwing; endTransaction then commits, otherwise
      // it rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds lastAccess to placeholder 1 and talkId to placeholder 2. A null talkId binds NULL, and
   * because im_talk = NULL is never true in SQL, no row changes.
   */
  @Override
  public void updateLastAccess(final String talkId, final double lastAccess) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement is the one shared instance; the finally block releases it even when
    // the update throws, so later callers can acquire it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastAccess.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, lastAccess);
    _argIndex = 2;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so a talkId with no row passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastAccess.release(_stmt);
    }
  }

  /**
   * Arguments are bound in placeholder order, not parameter order: lastTime first, msg second,
   * talkId third. For talkId "a", lastTime 10.5 and msg "hi", row a gets im_last_time 10.5,
   * im_last_msg "hi" and one more unread.
   */
  @Override
  public void updateMsgTimeCount(final String talkId, final double lastTime, final String msg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMsgTimeCount.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, lastTime);
    _argIndex = 2;
    if (msg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msg);
    }
    _argIndex = 3;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMsgTimeCount.release(_stmt);
    }
  }

  /**
   * Binds exactly like updateMsgTimeCount but runs the statement that leaves the unread count
   * alone.
   */
  @Override
  public void updateMsgTime(final String talkId, final double lastTime, final String msg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMsgTime.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, lastTime);
    _argIndex = 2;
    if (msg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msg);
    }
    _argIndex = 3;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMsgTime.release(_stmt);
    }
  }

  /**
   * Placeholders run name, lastTime, talkId: the SET columns first, then the WHERE key.
   */
  @Override
  public void updateName(final String talkId, final String name, final double lastTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, lastTime);
    _argIndex = 3;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateName.release(_stmt);
    }
  }

  /**
   * Same layout as updateName: path at 1, lastTime at 2, talkId at 3.
   */
  @Override
  public void updateThumbPath(final String talkId, final String path, final double lastTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateThumbPath.acquire();
    int _argIndex = 1;
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, lastTime);
    _argIndex = 3;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateThumbPath.release(_stmt);
    }
  }

  /**
   * Stores showName as 1 or 0. The three flag setters differ only in the statement they acquire
   * and the column it sets.
   */
  @Override
  public void showName(final String talkId, final boolean showName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfShowName.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = showName ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfShowName.release(_stmt);
    }
  }

  /**
   * Same as showName, but the flag goes into im_is_top.
   */
  @Override
  public void isTop(final String talkId, final boolean isTop) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfIsTop.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isTop ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfIsTop.release(_stmt);
    }
  }

  /**
   * Same as showName, but the flag goes into im_ignore.
   */
  @Override
  public void ignore(final String talkId, final boolean ignore) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfIgnore.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = ignore ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfIgnore.release(_stmt);
    }
  }

  /**
   * setTransactionSuccessful runs only after the delete, so a thrown error rolls back and leaves
   * the row in place.
   */
  @Override
  public void delete(final String talkId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (talkId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, talkId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Returns chats strictly newer than time, newest first, at most limit rows. With rows at times
   * 5, 8 and 12, time 6 and limit 1 return only the row at 12. SQLite treats a negative limit as
   * no limit.
   */
  @Override
  public List<ChatsEntity> loadLeastChats(final double time, final int limit) {
    final String _sql = "SELECT * FROM chats WHERE im_last_time > ? ORDER BY im_last_time DESC LIMIT ?";
    // Takes a pooled query sized for two arguments; the finally block closes the cursor first and
    // then returns the query to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, time);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // The query runs outside any transaction the method opens itself, unlike the writes above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and the lookup throws if the
      // result lacks any of them.
      final int _cursorIndexOfTalkID = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "im_type");
      final int _cursorIndexOfIsShowName = CursorUtil.getColumnIndexOrThrow(_cursor, "im_is_show_name");
      final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "im_is_top");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "im_ignore");
      final int _cursorIndexOfTalkName = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk_name");
      final int _cursorIndexOfTalkThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk_thumb");
      final int _cursorIndexOfTalkIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk_icon");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "im_unread_count");
      final int _cursorIndexOfLastMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "im_last_msg");
      final int _cursorIndexOfLastAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "im_last_access");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_last_time");
      // Presized to the row count. An empty result gives an empty list, never null.
      final List<ChatsEntity> _result = new ArrayList<ChatsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatsEntity _item;
        _item = new ChatsEntity();
        _item.talkID = _cursor.getString(_cursorIndexOfTalkID);
        _item.chatType = _cursor.getInt(_cursorIndexOfChatType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsShowName);
        // Any non-zero integer reads back as true.
        _item.isShowName = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsTop);
        _item.isTop = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnore);
        _item.ignore = _tmp_2 != 0;
        _item.talkName = _cursor.getString(_cursorIndexOfTalkName);
        _item.talkThumb = _cursor.getString(_cursorIndexOfTalkThumb);
        _item.talkIcon = _cursor.getString(_cursorIndexOfTalkIcon);
        _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.lastMsg = _cursor.getString(_cursorIndexOfLastMsg);
        _item.lastAccess = _cursor.getDouble(_cursorIndexOfLastAccess);
        _item.lastTime = _cursor.getDouble(_cursorIndexOfLastTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns chats strictly older than time, still newest first. With rows at 5, 8 and 12, time 10
   * and limit 2 give 8 then 5. Passing the last returned lastTime back in fetches the next older
   * page, but rows that share exactly that time are skipped by the strict comparison.
   */
  @Override
  public List<ChatsEntity> loadOldChats(final double time, final int limit) {
    final String _sql = "SELECT * FROM chats WHERE im_last_time < ? ORDER BY im_last_time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, time);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTalkID = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "im_type");
      final int _cursorIndexOfIsShowName = CursorUtil.getColumnIndexOrThrow(_cursor, "im_is_show_name");
      final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "im_is_top");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "im_ignore");
      final int _cursorIndexOfTalkName = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk_name");
      final int _cursorIndexOfTalkThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk_thumb");
      final int _cursorIndexOfTalkIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk_icon");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "im_unread_count");
      final int _cursorIndexOfLastMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "im_last_msg");
      final int _cursorIndexOfLastAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "im_last_access");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_last_time");
      final List<ChatsEntity> _result = new ArrayList<ChatsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatsEntity _item;
        _item = new ChatsEntity();
        _item.talkID = _cursor.getString(_cursorIndexOfTalkID);
        _item.chatType = _cursor.getInt(_cursorIndexOfChatType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsShowName);
        _item.isShowName = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsTop);
        _item.isTop = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnore);
        _item.ignore = _tmp_2 != 0;
        _item.talkName = _cursor.getString(_cursorIndexOfTalkName);
        _item.talkThumb = _cursor.getString(_cursorIndexOfTalkThumb);
        _item.talkIcon = _cursor.getString(_cursorIndexOfTalkIcon);
        _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.lastMsg = _cursor.getString(_cursorIndexOfLastMsg);
        _item.lastAccess = _cursor.getDouble(_cursorIndexOfLastAccess);
        _item.lastTime = _cursor.getDouble(_cursorIndexOfLastTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose im_talk equals talkId, or null when none matches; a null talkId
   * never matches.
   */
  @Override
  public ChatsEntity loadChats(final String talkId) {
    final String _sql = "SELECT * FROM chats WHERE im_talk = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (talkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, talkId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTalkID = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "im_type");
      final int _cursorIndexOfIsShowName = CursorUtil.getColumnIndexOrThrow(_cursor, "im_is_show_name");
      final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "im_is_top");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "im_ignore");
      final int _cursorIndexOfTalkName = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk_name");
      final int _cursorIndexOfTalkThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk_thumb");
      final int _cursorIndexOfTalkIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "im_talk_icon");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "im_unread_count");
      final int _cursorIndexOfLastMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "im_last_msg");
      final int _cursorIndexOfLastAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "im_last_access");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_last_time");
      final ChatsEntity _result;
      // moveToFirst is false on an empty cursor, the only path to a null result.
      if(_cursor.moveToFirst()) {
        _result = new ChatsEntity();
        _result.talkID = _cursor.getString(_cursorIndexOfTalkID);
        _result.chatType = _cursor.getInt(_cursorIndexOfChatType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsShowName);
        _result.isShowName = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsTop);
        _result.isTop = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIgnore);
        _result.ignore = _tmp_2 != 0;
        _result.talkName = _cursor.getString(_cursorIndexOfTalkName);
        _result.talkThumb = _cursor.getString(_cursorIndexOfTalkThumb);
        _result.talkIcon = _cursor.getString(_cursorIndexOfTalkIcon);
        _result.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _result.lastMsg = _cursor.getString(_cursorIndexOfLastMsg);
        _result.lastAccess = _cursor.getDouble(_cursorIndexOfLastAccess);
        _result.lastTime = _cursor.getDouble(_cursorIndexOfLastTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns how many rows match talkId. count(1) always yields exactly one row, so LIMIT 1 caps
   * that row and not the count. The result is 0 when nothing matches.
   */
  @Override
  public int hasItem(final String talkId) {
    final String _sql = "SELECT count(1) FROM chats WHERE im_talk = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (talkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, talkId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // Column 0 is the count itself, read by position because the expression has no named
        // column.
        _result = _cursor.getInt(0);
      } else {
        // The zero fallback matters only if the cursor comes back with no rows.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
