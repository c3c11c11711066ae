/*
 * Stores and reads friend-verification records in the `verify` table. The constructor builds two
 * reusable statements on the shared database: an insert-or-replace adapter and a bulk mark-as-read
 * update. The insert and update methods run these statements inside their own transactions. The
 * query methods bind their arguments, run through DBUtil on the same database, and copy row
 * columns by name onto VerifyFriendEntity fields. Every method asserts it is not inside a
 * suspending transaction, and every query closes its cursor and releases its pooled statement in a
 * finally block.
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

import org.cyridor.hello.imchat.database.entity.VerifyFriendEntity;

public final class VerifyFriendDao_Impl implements VerifyFriendDao {
  private final RoomDatabase __db;

  /**
   * Turns a VerifyFriendEntity into one row insert, and is reused for every entity passed to
   * either insertAll overload.
   */
  private final EntityInsertionAdapter<VerifyFriendEntity> __insertionAdapterOfVerifyFriendEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReadStatus;

  public VerifyFriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVerifyFriendEntity = new EntityInsertionAdapter<VerifyFriendEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row whose key conflicts with an existing row replaces that row
        // instead of failing the batch.
        return "INSERT OR REPLACE INTO `verify` (`v_msg_id`,`v_uid`,`v_join_type`,`v_add_type`,`v_msg`,`v_last_time`,`v_result`,`v_is_read`,`v_result_time`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VerifyFriendEntity value) {
        if (value.msgId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.msgId);
        }
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
        stmt.bindLong(3, value.joinType);
        stmt.bindLong(4, value.addType);
        if (value.verifyMsg == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.verifyMsg);
        }
        stmt.bindDouble(6, value.lastTime);
        // isAgree is written to v_result and isRead to v_is_read. The read paths below use the
        // same pairing.
        stmt.bindLong(7, value.isAgree);
        stmt.bindLong(8, value.isRead);
        // agreeTime is stored in v_result_time as a double, like lastTime.
        stmt.bindDouble(9, value.agreeTime);
      }
    };
    // A single shared statement is compiled once and handed out through acquire/release, so
    // repeated mark-as-read calls reuse it.
    this.__preparedStmtOfUpdateReadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes no parameters and flips only rows whose v_is_read is 0. Rows with any other value
        // are left as they are.
        final String _query = "UPDATE verify SET v_is_read = 1 WHERE v_is_read = 0";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(VerifyFriendEntity... entities) {
    __db.assertNotSuspendingTransaction();
    // Wrapping the whole batch in one transaction means all entities commit together. If insert
    // throws, setTransactionSuccessful is skipped and endTransaction rolls the batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVerifyFriendEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<VerifyFriendEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVerifyFriendEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReadStatus() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after
    // endTransaction in the finally block. This returns it to the shared slot even when the update
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReadStatus.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReadStatus.release(_stmt);
    }
  }

  @Override
  public VerifyFriendEntity loadVerifyByMid(String msgId) {
    // Because of LIMIT 1, at most one row is mapped. A null msgId is bound as NULL, and `v_msg_id
    // = NULL` matches no row, so the method returns null.
    final String _sql = "SELECT * FROM verify WHERE v_msg_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once, before any row is read. A missing column
      // throws here instead of returning wrong data.
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "v_msg_id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "v_uid");
      final int _cursorIndexOfJoinType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_join_type");
      final int _cursorIndexOfAddType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_add_type");
      final int _cursorIndexOfVerifyMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "v_msg");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "v_last_time");
      final int _cursorIndexOfIsAgree = CursorUtil.getColumnIndexOrThrow(_cursor, "v_result");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "v_is_read");
      final int _cursorIndexOfAgreeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "v_result_time");
      final VerifyFriendEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new VerifyFriendEntity();
        _result.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _result.uid = _cursor.getString(_cursorIndexOfUid);
        _result.joinType = _cursor.getInt(_cursorIndexOfJoinType);
        _result.addType = _cursor.getInt(_cursorIndexOfAddType);
        _result.verifyMsg = _cursor.getString(_cursorIndexOfVerifyMsg);
        _result.lastTime = _cursor.getDouble(_cursorIndexOfLastTime);
        _result.isAgree = _cursor.getInt(_cursorIndexOfIsAgree);
        _result.isRead = _cursor.getInt(_cursorIndexOfIsRead);
        _result.agreeTime = _cursor.getDouble(_cursorIndexOfAgreeTime);
      } else {
        // Returns null when no row has this message id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getUidByMsgId(String msgId) {
    // Selects only v_uid, so the value is read by position 0 and no full entity is built.
    final String _sql = "SELECT v_uid FROM verify WHERE v_msg_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VerifyFriendEntity> loadVerify(int limit, long offset) {
    // Rows are grouped by v_uid, so each user yields one row. HAVING keeps a group only when its
    // largest v_last_time is non-zero and non-null. Groups are sorted newest first and then paged.
    final String _sql = "SELECT * FROM verify GROUP BY v_uid HAVING max(v_last_time) ORDER BY v_last_time DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Both paging values are bound as integers. For example, limit 20 with offset 40 skips 40
    // grouped rows and returns at most the next 20.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "v_msg_id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "v_uid");
      final int _cursorIndexOfJoinType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_join_type");
      final int _cursorIndexOfAddType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_add_type");
      final int _cursorIndexOfVerifyMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "v_msg");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "v_last_time");
      final int _cursorIndexOfIsAgree = CursorUtil.getColumnIndexOrThrow(_cursor, "v_result");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "v_is_read");
      final int _cursorIndexOfAgreeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "v_result_time");
      // The list is presized to the cursor's row count, and an empty result gives an empty list
      // rather than null.
      final List<VerifyFriendEntity> _result = new ArrayList<VerifyFriendEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VerifyFriendEntity _item;
        _item = new VerifyFriendEntity();
        _item.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.joinType = _cursor.getInt(_cursorIndexOfJoinType);
        _item.addType = _cursor.getInt(_cursorIndexOfAddType);
        _item.verifyMsg = _cursor.getString(_cursorIndexOfVerifyMsg);
        _item.lastTime = _cursor.getDouble(_cursorIndexOfLastTime);
        _item.isAgree = _cursor.getInt(_cursorIndexOfIsAgree);
        _item.isRead = _cursor.getInt(_cursorIndexOfIsRead);
        _item.agreeTime = _cursor.getDouble(_cursorIndexOfAgreeTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int readOrUnread(int readStatus) {
    // count(1) yields exactly one row, so moveToFirst normally succeeds. For example, passing 0
    // counts unread rows, and passing 1 counts rows already read.
    final String _sql = "SELECT count(1) FROM verify WHERE v_is_read = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, readStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // Falls back to 0 only if the cursor has no row at all.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
