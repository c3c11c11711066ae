/*
 * Stores and reads contacts in the SQLite table contact for a RoomDatabase, turning rows into
 * ContactEntity objects or into the smaller User and Groups views. Writes take three routes: an
 * insertion adapter that binds all 27 columns for INSERT OR REPLACE, an update adapter that
 * rewrites every column of the row matched by c_c_id, and pooled one-column statements that change
 * a single column for a single id. Each write runs in its own transaction. Each read binds its
 * arguments, opens a cursor, maps columns by name, and closes the cursor and releases the query
 * object in a finally block. The bind order in each adapter must follow the column order in its
 * SQL text.
 */
package org.cyridor.hello.imchat.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.database.entity.PartialField.Groups;
import org.cyridor.hello.imchat.database.entity.PartialField.User;

/**
 * Holds one database handle and eleven write helpers. All of them are built in the constructor and
 * never reassigned, so every method below reuses the same adapters and pooled statements instead
 * of compiling its own, except the list form of updateStatus.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl implements ContactDao {
  // Every method opens cursors, compiles statements and runs transactions on this database, and
  // calls assertNotSuspendingTransaction on it first.
  private final RoomDatabase __db;

  // Writes a full ContactEntity with INSERT OR REPLACE. Both insertUser and insertGroup use it, so
  // the SQL they run is the same.
  private final EntityInsertionAdapter<ContactEntity> __insertionAdapterOfContactEntity;

  // Rewrites every column of an existing row, matched by the entity's own contactID. Only update
  // uses it.
  private final EntityDeletionOrUpdateAdapter<ContactEntity> __updateAdapterOfContactEntity;

  // Pooled statement that sets c_thumb for one id. It is handed out by acquire and must be
  // returned with release after each use so a later call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateThumbPath;

  // Pooled statement that sets the c_full_g_info flag, stored as 1 or 0, for one id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFullGroupInfo;

  // Pooled statement that sets c_status for one id. It serves only the single-id updateStatus; the
  // list form builds its own SQL.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // Pooled statement that sets the c_is_show_name flag for one id.
  private final SharedSQLiteStatement __preparedStmtOfShowName;

  // Pooled statement that sets the c_is_top flag for one id.
  private final SharedSQLiteStatement __preparedStmtOfIsTop;

  // Pooled statement that sets the c_ignore flag for one id.
  private final SharedSQLiteStatement __preparedStmtOfIgnore;

  // Pooled statement that deletes one id, but only when that row's c_type is 21.
  private final SharedSQLiteStatement __preparedStmtOfDeleteGroup;

  // Pooled statement that sets c_name for one id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateName;

  // Pooled statement that sets c_manager for one id. getGm reads the same column back.
  private final SharedSQLiteStatement __preparedStmtOfUpdateGm;

  // Builds the two entity adapters and the nine pooled statements against the given database. None
  // of them compiles SQL here; each compiles its createQuery text when first used.
  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the 27 fields of a ContactEntity in the order of the column list below, so parameter n
    // always fills the n-th listed column.
    this.__insertionAdapterOfContactEntity = new EntityInsertionAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that clashes with an existing row on a uniqueness constraint
        // makes SQLite delete the old row and write the new one, so re-inserting a known contact
        // overwrites it rather than failing. There are 27 columns and 27 placeholders; adding a
        // column means adding a placeholder and a bind call in the same position.
        return "INSERT OR REPLACE INTO `contact` (`c_c_id`,`c_type`,`c_name`,`c_manager`,`c_ren`,"
            + "`c_url`,`c_thumb`,`c_city_code`,`c_city_name`,`c_jid`,`c_py_cap`,`c_py`,`c_tag`,"
            + "`c_status`,`c_gender`,`c_desc`,`c_league`,`c_notice`,`c_full_g_info`,`c_ignore`"
            + ",`c_is_top`,`c_join_type`,`c_join_time`,`c_is_show_name`,`c_is_black`,`c_remark`,`c_ver`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Runs once per entity passed to insert. Indexes are fixed, so reordering a line here
      // without reordering the column list puts values into the wrong columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity entity) {
        // Each nullable String field goes through bindNull when it is null and through bindString
        // otherwise. The primitive fields (utype, status, gender, joinType, joinTime, ver) cannot
        // be null and are bound directly.
        if (entity.contactID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.contactID);
        }
        // utype goes into c_type. That column is what the queries below compare against 11 and 21.
        stmt.bindLong(2, entity.utype);
        if (entity.uname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.uname);
        }
        if (entity.groupManager == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.groupManager);
        }
        if (entity.remarkName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.remarkName);
        }
        if (entity.headIcon == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.headIcon);
        }
        if (entity.thumbnail == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.thumbnail);
        }
        if (entity.cityCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.cityCode);
        }
        if (entity.cityName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.cityName);
        }
        if (entity.JID == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.JID);
        }
        if (entity.pyInitial == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.pyInitial);
        }
        if (entity.quanPin == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.quanPin);
        }
        if (entity.tag == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.tag);
        }
        // status goes into c_status. Every friend and group listing filters on c_status = 1.
        stmt.bindLong(14, entity.status);
        stmt.bindLong(15, entity.gender);
        if (entity.description == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.description);
        }
        if (entity.leagueID == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.leagueID);
        }
        if (entity.notice == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.notice);
        }
        // Booleans are stored as 1 for true and 0 for false. The readers turn them back with a "!=
        // 0" test, so true round-trips as true.
        final int _tmp;
        _tmp = entity.isFullGroupInfo ? 1 : 0;
        stmt.bindLong(19, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.ignore ? 1 : 0;
        stmt.bindLong(20, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.isTop ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        stmt.bindLong(22, entity.joinType);
        // joinTime is the only floating value and is bound with bindDouble. The readers use
        // getDouble, and the friend listings sort on this column.
        stmt.bindDouble(23, entity.joinTime);
        final int _tmp_3;
        _tmp_3 = entity.isShowName ? 1 : 0;
        stmt.bindLong(24, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.isBlack ? 1 : 0;
        stmt.bindLong(25, _tmp_4);
        if (entity.remark == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, entity.remark);
        }
        // ver is the 27th and last parameter, bound as a long and read back with getLong.
        stmt.bindLong(27, entity.ver);
      }
    };
    // handleMultiple runs this statement once per entity. Its affected-row count is discarded by
    // update.
    this.__updateAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // Sets all 27 columns, then uses a 28th placeholder in the WHERE clause. Under UPDATE OR
        // REPLACE, a new value that clashes with another row's uniqueness constraint removes that
        // other row instead of aborting the update.
        return "UPDATE OR REPLACE `contact` SET `c_c_id` = ?,`c_type` = ?,`c_name` = ?,`c_manager`"
            + " = ?,`c_ren` = ?,`c_url` = ?,`c_thumb` = ?,`c_city_code` = ?,`c_city_name` = ?,`c_jid`"
            + " = ?,`c_py_cap` = ?,`c_py` = ?,`c_tag` = ?,`c_status` = ?,`c_gender` = ?,`c_desc` = "
            + "?,`c_league` = ?,`c_notice` = ?,`c_full_g_info` = ?,`c_ignore` = ?,`c_is_top` = ?,`c"
            + "_join_type` = ?,`c_join_time` = ?,`c_is_show_name` = ?,`c_is_black` = ?,`c_remark` ="
            + " ?,`c_ver` = ? WHERE `c_c_id` = ?";
      }

      // The first 27 binds mirror the insertion adapter exactly. Only parameter 28, the WHERE key,
      // is added.
      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity entity) {
        if (entity.contactID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.contactID);
        }
        stmt.bindLong(2, entity.utype);
        if (entity.uname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.uname);
        }
        if (entity.groupManager == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.groupManager);
        }
        if (entity.remarkName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.remarkName);
        }
        if (entity.headIcon == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.headIcon);
        }
        if (entity.thumbnail == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.thumbnail);
        }
        if (entity.cityCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.cityCode);
        }
        if (entity.cityName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.cityName);
        }
        if (entity.JID == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.JID);
        }
        if (entity.pyInitial == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.pyInitial);
        }
        if (entity.quanPin == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.quanPin);
        }
        if (entity.tag == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.tag);
        }
        stmt.bindLong(14, entity.status);
        stmt.bindLong(15, entity.gender);
        if (entity.description == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.description);
        }
        if (entity.leagueID == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.leagueID);
        }
        if (entity.notice == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.notice);
        }
        final int _tmp;
        _tmp = entity.isFullGroupInfo ? 1 : 0;
        stmt.bindLong(19, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.ignore ? 1 : 0;
        stmt.bindLong(20, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.isTop ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        stmt.bindLong(22, entity.joinType);
        stmt.bindDouble(23, entity.joinTime);
        final int _tmp_3;
        _tmp_3 = entity.isShowName ? 1 : 0;
        stmt.bindLong(24, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.isBlack ? 1 : 0;
        stmt.bindLong(25, _tmp_4);
        if (entity.remark == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, entity.remark);
        }
        stmt.bindLong(27, entity.ver);
        // The WHERE key is read from the same contactID that was just written to c_c_id, so an
        // update can only rewrite a row under the id it already has. A null contactID binds NULL,
        // and "c_c_id = NULL" matches no row in SQL, so nothing changes.
        if (entity.contactID == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, entity.contactID);
        }
      }
    };
    // For each pooled statement, acquire hands back the cached compiled statement when it is free
    // and compiles a fresh one when it is already in use. Each caller below rebinds every
    // parameter before executing it.
    this.__preparedStmtOfUpdateThumbPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new value is parameter 1 and the id is parameter 2. The methods bind in this order,
        // not in the order of their own arguments.
        String _query = "UPDATE contact SET c_thumb = ? WHERE c_c_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFullGroupInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE contact SET c_full_g_info = ? WHERE c_c_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE contact SET c_status = ? WHERE c_c_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfShowName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE contact SET c_is_show_name = ? WHERE c_c_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfIsTop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE contact SET c_is_top = ? WHERE c_c_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfIgnore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE contact SET c_ignore = ? WHERE c_c_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The c_type test is part of the WHERE clause. If id "x" exists with c_type 11,
        // deleteGroup("x") matches no row and deletes nothing.
        String _query = "DELETE FROM contact WHERE c_c_id = ? AND c_type = 21";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE contact SET c_name = ? WHERE c_c_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGm = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE contact SET c_manager = ? WHERE c_c_id = ?";
        return _query;
      }
    };
  }

  // Inserts or replaces all given rows in one transaction. If any row fails,
  // setTransactionSuccessful is skipped and endTransaction rolls back every row of the call. An
  // empty array opens and commits a transaction that writes nothing.
  @Override
  public void insertUser(final ContactEntity... users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes its statement once per entity, all inside the transaction
      // opened above.
      __insertionAdapterOfContactEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the same adapter and SQL as insertUser. Which c_type a row gets depends only on the utype
  // each entity carries, not on which of the two methods was called.
  @Override
  public void insertGroup(final ContactEntity... group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactEntity.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites every column of each given entity's row in one transaction. An entity whose id has no
  // row changes nothing and raises no error, because the per-row counts from handleMultiple are
  // thrown away.
  @Override
  public void update(final ContactEntity... contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfContactEntity.handleMultiple(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets c_thumb for one id. thumb binds to parameter 1 and contactID to parameter 2, following
  // the SQL rather than the argument order. A null thumb stores NULL. A null id matches no row.
  @Override
  public void updateThumbPath(final String contactID, final String thumb) {
    __db.assertNotSuspendingTransaction();
    // Parameters are bound before the transaction starts. The statement is released in the finally
    // block so it goes back to the pool even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateThumbPath.acquire();
    int _argIndex = 1;
    if (thumb == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, thumb);
    }
    _argIndex = 2;
    if (contactID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactID);
    }
    // If executeUpdateDelete throws, setTransactionSuccessful never runs and endTransaction rolls
    // back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement stays in use until the transaction
      // has fully finished.
      __preparedStmtOfUpdateThumbPath.release(_stmt);
    }
  }

  // Stores isFullGroupInfo as 1 or 0 in c_full_g_info for the row with this id. There is no row
  // count, so a missing id goes unnoticed.
  @Override
  public void updateFullGroupInfo(final String contactID,
      final boolean isFullGroupInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFullGroupInfo.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFullGroupInfo ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (contactID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFullGroupInfo.release(_stmt);
    }
  }

  // Sets c_status for one id and returns how many rows changed. A result of 0 means no row had
  // that id or the id was null, since executeUpdateDelete counts only matched rows.
  @Override
  public int updateStatus(final String contactID, final int joinStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, joinStatus);
    _argIndex = 2;
    if (contactID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactID);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      // The return sits inside try, but the finally block still ends the transaction and releases
      // the statement before the caller gets the count.
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  // Stores showName as 1 or 0 in c_is_show_name. loadMyGroupFields later reads this column back
  // into Groups.isShowName.
  @Override
  public void showName(final String contactID, final boolean showName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfShowName.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = showName ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (contactID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactID);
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

  // Stores top as 1 or 0 in c_is_top for one id. Follows the same bind, transaction and release
  // order as updateThumbPath.
  @Override
  public void isTop(final String contactID, final boolean top) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfIsTop.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = top ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (contactID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactID);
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

  // Stores ignoreIt as 1 or 0 in c_ignore for one id. A null id binds NULL and updates nothing.
  @Override
  public void ignore(final String contactID, final boolean ignoreIt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfIgnore.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = ignoreIt ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (contactID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactID);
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

  // Deletes the row with this id only when its c_type is 21. The id is the only bound parameter;
  // the type is fixed in the SQL.
  @Override
  public void deleteGroup(final String contactID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGroup.acquire();
    int _argIndex = 1;
    if (contactID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteGroup.release(_stmt);
    }
  }

  // Sets c_name for one id, and a null name stores NULL. getUserName and loadUserNames read this
  // column back.
  @Override
  public void updateName(final String contactID, final String uname) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
    int _argIndex = 1;
    if (uname == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uname);
    }
    _argIndex = 2;
    if (contactID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactID);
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

  // Sets c_manager for one id. The value is parameter 1 and the id parameter 2. getGm reads this
  // column.
  @Override
  public void updateGm(final String contactID, final String gm) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGm.acquire();
    int _argIndex = 1;
    if (gm == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, gm);
    }
    _argIndex = 2;
    if (contactID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contactID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGm.release(_stmt);
    }
  }

  // Loads the whole row for one id, or returns null when no row matches. A null contactID binds
  // NULL, which matches nothing, so it also gives null.
  @Override
  public ContactEntity loadContact(final String contactID) {
    final String _sql = "SELECT * FROM contact WHERE c_c_id = ? LIMIT 1";
    // RoomSQLiteQuery.acquire takes a query object from Room's shared pool, sized for one
    // argument. It must be handed back with release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contactID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactID);
    }
    __db.assertNotSuspendingTransaction();
    // The false flag asks for the cursor as SQLite returns it, without an in-memory copy. The null
    // means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. If a listed column is
      // missing from SELECT *, getColumnIndexOrThrow throws instead of reading the wrong column.
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUtype = CursorUtil.getColumnIndexOrThrow(_cursor, "c_type");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfGroupManager = CursorUtil.getColumnIndexOrThrow(_cursor, "c_manager");
      final int _cursorIndexOfRemarkName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ren");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "c_city_code");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_city_name");
      final int _cursorIndexOfJID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_jid");
      final int _cursorIndexOfPyInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "c_py_cap");
      final int _cursorIndexOfQuanPin = CursorUtil.getColumnIndexOrThrow(_cursor, "c_py");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "c_tag");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "c_status");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "c_gender");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "c_desc");
      final int _cursorIndexOfLeagueID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_league");
      final int _cursorIndexOfNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "c_notice");
      final int _cursorIndexOfIsFullGroupInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "c_full_g_info");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ignore");
      final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_top");
      final int _cursorIndexOfJoinType = CursorUtil.getColumnIndexOrThrow(_cursor, "c_join_type");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_join_time");
      final int _cursorIndexOfIsShowName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_show_name");
      final int _cursorIndexOfIsBlack = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_black");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "c_remark");
      final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ver");
      final ContactEntity _result;
      // LIMIT 1 makes the first row the only row. When the cursor is empty, the result is null,
      // not an empty entity.
      if(_cursor.moveToFirst()) {
        _result = new ContactEntity();
        // On Android's SQLite cursor, a NULL text column reads as null. A NULL integer column
        // reads as 0, so the primitive fields come back as 0 rather than failing.
        _result.contactID = _cursor.getString(_cursorIndexOfContactID);
        _result.utype = _cursor.getInt(_cursorIndexOfUtype);
        _result.uname = _cursor.getString(_cursorIndexOfUname);
        _result.groupManager = _cursor.getString(_cursorIndexOfGroupManager);
        _result.remarkName = _cursor.getString(_cursorIndexOfRemarkName);
        _result.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _result.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.cityCode = _cursor.getString(_cursorIndexOfCityCode);
        _result.cityName = _cursor.getString(_cursorIndexOfCityName);
        _result.JID = _cursor.getString(_cursorIndexOfJID);
        _result.pyInitial = _cursor.getString(_cursorIndexOfPyInitial);
        _result.quanPin = _cursor.getString(_cursorIndexOfQuanPin);
        _result.tag = _cursor.getString(_cursorIndexOfTag);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.gender = _cursor.getInt(_cursorIndexOfGender);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        _result.leagueID = _cursor.getString(_cursorIndexOfLeagueID);
        _result.notice = _cursor.getString(_cursorIndexOfNotice);
        final int _tmp;
        // Any nonzero stored value counts as true. A stored 1 and a stored 2 both give true; only
        // 0 and NULL give false.
        _tmp = _cursor.getInt(_cursorIndexOfIsFullGroupInfo);
        _result.isFullGroupInfo = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIgnore);
        _result.ignore = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTop);
        _result.isTop = _tmp_2 != 0;
        _result.joinType = _cursor.getInt(_cursorIndexOfJoinType);
        _result.joinTime = _cursor.getDouble(_cursorIndexOfJoinTime);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsShowName);
        _result.isShowName = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsBlack);
        _result.isBlack = _tmp_4 != 0;
        _result.remark = _cursor.getString(_cursorIndexOfRemark);
        _result.ver = _cursor.getLong(_cursorIndexOfVer);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first and the query object released after it. Once released,
      // _statement goes back to the pool and must not be touched again.
      _cursor.close();
      _statement.release();
    }
  }

  // Reads only c_c_id, c_name, c_url and c_thumb for one id into a User. Returns null when no row
  // matches.
  @Override
  public User loadFieldUser(final String contactID) {
    final String _sql = "SELECT c_c_id, c_name, c_url, c_thumb FROM contact WHERE c_c_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contactID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      final User _result;
      if(_cursor.moveToFirst()) {
        _result = new User();
        _result.contactID = _cursor.getString(_cursorIndexOfContactID);
        _result.uname = _cursor.getString(_cursorIndexOfUname);
        _result.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _result.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads User views for every id in the set that has a row. Ids with no row simply do not appear,
  // and because the SQL has no ORDER BY, the list order is not tied to the set's order.
  @Override
  public List<User> loadFieldUsers(final Set<String> userIDs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT c_c_id, c_name, c_url, c_thumb FROM contact WHERE c_c_id IN (");
    final int _inputSize = userIDs.size();
    // Writes one "?" per element, joined by commas. For a set of 3 ids, the SQL ends in "IN
    // (?,?,?)" and _argCount is 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds elements in the set's own iteration order to positions 1, 2, 3 and so on. The loop
    // binds exactly one value per element, matching the placeholder count written above.
    for (String _item : userIDs) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      // getCount sizes the list up front to the number of matched rows.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final User _item_1;
        _item_1 = new User();
        _item_1.contactID = _cursor.getString(_cursorIndexOfContactID);
        _item_1.uname = _cursor.getString(_cursorIndexOfUname);
        _item_1.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _item_1.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pages through rows with c_status 1 and c_type 11, sorted by c_py_cap from highest to lowest.
  // With limit 20 and offset 40, SQLite skips the first 40 rows of that order and returns at most
  // the next 20, rows 41 to 60.
  @Override
  public List<User> loadMyFriendFields(final int limit, final long offset) {
    final String _sql = "SELECT c_c_id, c_name, c_url, c_thumb FROM contact WHERE c_status = 1 AND c_type = 11 ORDER BY c_py_cap DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // limit is parameter 1 and offset parameter 2, matching the two placeholders in the order they
    // appear in the SQL.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final User _item;
        _item = new User();
        _item.contactID = _cursor.getString(_cursorIndexOfContactID);
        _item.uname = _cursor.getString(_cursorIndexOfUname);
        _item.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same paging and sort as loadMyFriendFields, but for rows with c_type 21. It also reads
  // c_is_show_name, turning a nonzero value into true.
  @Override
  public List<Groups> loadMyGroupFields(final int limit, final long offset) {
    final String _sql = "SELECT c_c_id, c_name, c_url, c_thumb, c_is_show_name FROM contact WHERE c_status = 1 AND c_type = 21 ORDER BY c_py_cap DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      final int _cursorIndexOfIsShowName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_show_name");
      final List<Groups> _result = new ArrayList<Groups>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Groups _item;
        _item = new Groups();
        _item.contactID = _cursor.getString(_cursorIndexOfContactID);
        _item.uname = _cursor.getString(_cursorIndexOfUname);
        _item.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsShowName);
        _item.isShowName = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same SQL and mapping as the Set overload. A list can hold duplicates: ["a","a","b"] builds "IN
  // (?,?,?)" and binds all three, but each matching row comes back once, so the result has at most
  // two entries.
  @Override
  public List<User> loadFieldUsers(final List<String> userIDs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT c_c_id, c_name, c_url, c_thumb FROM contact WHERE c_c_id IN (");
    final int _inputSize = userIDs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : userIDs) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final User _item_1;
        _item_1 = new User();
        _item_1.contactID = _cursor.getString(_cursorIndexOfContactID);
        _item_1.uname = _cursor.getString(_cursorIndexOfUname);
        _item_1.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _item_1.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads full entities for every id in the set that has a row, mapping all 27 columns by name.
  // Missing ids are skipped. The result order is SQLite's, not the set's.
  @Override
  public List<ContactEntity> loadContacts(final Set<String> userIDs) {
    // The prefix, the "*" and the rest of the clause are appended separately before the
    // placeholder list. The finished text reads "SELECT * FROM contact WHERE c_c_id IN (?,...)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM contact WHERE c_c_id IN (");
    final int _inputSize = userIDs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : userIDs) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUtype = CursorUtil.getColumnIndexOrThrow(_cursor, "c_type");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfGroupManager = CursorUtil.getColumnIndexOrThrow(_cursor, "c_manager");
      final int _cursorIndexOfRemarkName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ren");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "c_city_code");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_city_name");
      final int _cursorIndexOfJID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_jid");
      final int _cursorIndexOfPyInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "c_py_cap");
      final int _cursorIndexOfQuanPin = CursorUtil.getColumnIndexOrThrow(_cursor, "c_py");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "c_tag");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "c_status");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "c_gender");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "c_desc");
      final int _cursorIndexOfLeagueID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_league");
      final int _cursorIndexOfNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "c_notice");
      final int _cursorIndexOfIsFullGroupInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "c_full_g_info");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ignore");
      final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_top");
      final int _cursorIndexOfJoinType = CursorUtil.getColumnIndexOrThrow(_cursor, "c_join_type");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_join_time");
      final int _cursorIndexOfIsShowName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_show_name");
      final int _cursorIndexOfIsBlack = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_black");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "c_remark");
      final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ver");
      final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ContactEntity _item_1;
        _item_1 = new ContactEntity();
        _item_1.contactID = _cursor.getString(_cursorIndexOfContactID);
        _item_1.utype = _cursor.getInt(_cursorIndexOfUtype);
        _item_1.uname = _cursor.getString(_cursorIndexOfUname);
        _item_1.groupManager = _cursor.getString(_cursorIndexOfGroupManager);
        _item_1.remarkName = _cursor.getString(_cursorIndexOfRemarkName);
        _item_1.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _item_1.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item_1.cityCode = _cursor.getString(_cursorIndexOfCityCode);
        _item_1.cityName = _cursor.getString(_cursorIndexOfCityName);
        _item_1.JID = _cursor.getString(_cursorIndexOfJID);
        _item_1.pyInitial = _cursor.getString(_cursorIndexOfPyInitial);
        _item_1.quanPin = _cursor.getString(_cursorIndexOfQuanPin);
        _item_1.tag = _cursor.getString(_cursorIndexOfTag);
        _item_1.status = _cursor.getInt(_cursorIndexOfStatus);
        _item_1.gender = _cursor.getInt(_cursorIndexOfGender);
        _item_1.description = _cursor.getString(_cursorIndexOfDescription);
        _item_1.leagueID = _cursor.getString(_cursorIndexOfLeagueID);
        _item_1.notice = _cursor.getString(_cursorIndexOfNotice);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFullGroupInfo);
        _item_1.isFullGroupInfo = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIgnore);
        _item_1.ignore = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTop);
        _item_1.isTop = _tmp_2 != 0;
        _item_1.joinType = _cursor.getInt(_cursorIndexOfJoinType);
        _item_1.joinTime = _cursor.getDouble(_cursorIndexOfJoinTime);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsShowName);
        _item_1.isShowName = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsBlack);
        _item_1.isBlack = _tmp_4 != 0;
        _item_1.remark = _cursor.getString(_cursorIndexOfRemark);
        _item_1.ver = _cursor.getLong(_cursorIndexOfVer);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns those ids from the list that exist in the table, which works as a bulk existence
  // check. For ["a","b","c"] where only "b" is stored, the result is ["b"]. Duplicate inputs do
  // not repeat a row.
  @Override
  public List<String> loadContacts(final List<String> userIDs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT c_c_id FROM contact WHERE c_c_id IN (");
    final int _inputSize = userIDs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : userIDs) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item_1;
        // The single selected column is read by position 0. The isNull test keeps a NULL id as
        // null in the list.
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one c_name per matched row, not one per input id. Ids with no row drop out, so entry i
  // need not belong to userIDs[i]. A row whose name is NULL adds a null entry.
  @Override
  public List<String> loadUserNames(final List<String> userIDs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT c_name FROM contact WHERE c_c_id IN (");
    final int _inputSize = userIDs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : userIDs) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pages through full rows with c_status 1 and c_type 11, ordered by c_join_time with the largest
  // value first. The filter matches myFriendCount, so with a count of 45 and limit 20, offsets 0,
  // 20 and 40 cover every row.
  @Override
  public List<ContactEntity> loadMyFriends(final int limit, final long offset) {
    final String _sql = "SELECT * FROM contact WHERE c_status = 1 AND c_type = 11 ORDER BY c_join_time DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUtype = CursorUtil.getColumnIndexOrThrow(_cursor, "c_type");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfGroupManager = CursorUtil.getColumnIndexOrThrow(_cursor, "c_manager");
      final int _cursorIndexOfRemarkName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ren");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "c_city_code");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_city_name");
      final int _cursorIndexOfJID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_jid");
      final int _cursorIndexOfPyInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "c_py_cap");
      final int _cursorIndexOfQuanPin = CursorUtil.getColumnIndexOrThrow(_cursor, "c_py");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "c_tag");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "c_status");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "c_gender");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "c_desc");
      final int _cursorIndexOfLeagueID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_league");
      final int _cursorIndexOfNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "c_notice");
      final int _cursorIndexOfIsFullGroupInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "c_full_g_info");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ignore");
      final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_top");
      final int _cursorIndexOfJoinType = CursorUtil.getColumnIndexOrThrow(_cursor, "c_join_type");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_join_time");
      final int _cursorIndexOfIsShowName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_show_name");
      final int _cursorIndexOfIsBlack = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_black");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "c_remark");
      final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ver");
      final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ContactEntity _item;
        _item = new ContactEntity();
        _item.contactID = _cursor.getString(_cursorIndexOfContactID);
        _item.utype = _cursor.getInt(_cursorIndexOfUtype);
        _item.uname = _cursor.getString(_cursorIndexOfUname);
        _item.groupManager = _cursor.getString(_cursorIndexOfGroupManager);
        _item.remarkName = _cursor.getString(_cursorIndexOfRemarkName);
        _item.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.cityCode = _cursor.getString(_cursorIndexOfCityCode);
        _item.cityName = _cursor.getString(_cursorIndexOfCityName);
        _item.JID = _cursor.getString(_cursorIndexOfJID);
        _item.pyInitial = _cursor.getString(_cursorIndexOfPyInitial);
        _item.quanPin = _cursor.getString(_cursorIndexOfQuanPin);
        _item.tag = _cursor.getString(_cursorIndexOfTag);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.gender = _cursor.getInt(_cursorIndexOfGender);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.leagueID = _cursor.getString(_cursorIndexOfLeagueID);
        _item.notice = _cursor.getString(_cursorIndexOfNotice);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFullGroupInfo);
        _item.isFullGroupInfo = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIgnore);
        _item.ignore = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTop);
        _item.isTop = _tmp_2 != 0;
        _item.joinType = _cursor.getInt(_cursorIndexOfJoinType);
        _item.joinTime = _cursor.getDouble(_cursorIndexOfJoinTime);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsShowName);
        _item.isShowName = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsBlack);
        _item.isBlack = _tmp_4 != 0;
        _item.remark = _cursor.getString(_cursorIndexOfRemark);
        _item.ver = _cursor.getLong(_cursorIndexOfVer);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like loadMyFriends, but leaves out any id in exceptIds. The excluded ids fill the first
  // placeholders and limit and offset come after them, so their positions shift with the list
  // size.
  @Override
  public List<ContactEntity> loadMyFriendsExcept(final List<String> exceptIds,
      final int limit, final long offset) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The NOT IN list sits between the fixed filters and the ORDER BY. Its placeholders come first
    // in the text, so they take the lowest indexes.
    _stringBuilder.append(" FROM contact WHERE c_status = 1 AND c_type = 11 AND c_c_id NOT IN (");
    final int _inputSize = exceptIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY c_join_time DESC LIMIT ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OFFSET ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // For two excluded ids, _argCount is 4: the ids bind to 1 and 2, limit to 3 and offset to 4.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : exceptIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The positions come from _inputSize, not from the loop counter. For n excluded ids, limit
    // always lands at n + 1 and offset at n + 2.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUtype = CursorUtil.getColumnIndexOrThrow(_cursor, "c_type");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfGroupManager = CursorUtil.getColumnIndexOrThrow(_cursor, "c_manager");
      final int _cursorIndexOfRemarkName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ren");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "c_city_code");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_city_name");
      final int _cursorIndexOfJID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_jid");
      final int _cursorIndexOfPyInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "c_py_cap");
      final int _cursorIndexOfQuanPin = CursorUtil.getColumnIndexOrThrow(_cursor, "c_py");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "c_tag");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "c_status");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "c_gender");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "c_desc");
      final int _cursorIndexOfLeagueID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_league");
      final int _cursorIndexOfNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "c_notice");
      final int _cursorIndexOfIsFullGroupInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "c_full_g_info");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ignore");
      final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_top");
      final int _cursorIndexOfJoinType = CursorUtil.getColumnIndexOrThrow(_cursor, "c_join_type");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_join_time");
      final int _cursorIndexOfIsShowName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_show_name");
      final int _cursorIndexOfIsBlack = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_black");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "c_remark");
      final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ver");
      final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ContactEntity _item_1;
        _item_1 = new ContactEntity();
        _item_1.contactID = _cursor.getString(_cursorIndexOfContactID);
        _item_1.utype = _cursor.getInt(_cursorIndexOfUtype);
        _item_1.uname = _cursor.getString(_cursorIndexOfUname);
        _item_1.groupManager = _cursor.getString(_cursorIndexOfGroupManager);
        _item_1.remarkName = _cursor.getString(_cursorIndexOfRemarkName);
        _item_1.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _item_1.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item_1.cityCode = _cursor.getString(_cursorIndexOfCityCode);
        _item_1.cityName = _cursor.getString(_cursorIndexOfCityName);
        _item_1.JID = _cursor.getString(_cursorIndexOfJID);
        _item_1.pyInitial = _cursor.getString(_cursorIndexOfPyInitial);
        _item_1.quanPin = _cursor.getString(_cursorIndexOfQuanPin);
        _item_1.tag = _cursor.getString(_cursorIndexOfTag);
        _item_1.status = _cursor.getInt(_cursorIndexOfStatus);
        _item_1.gender = _cursor.getInt(_cursorIndexOfGender);
        _item_1.description = _cursor.getString(_cursorIndexOfDescription);
        _item_1.leagueID = _cursor.getString(_cursorIndexOfLeagueID);
        _item_1.notice = _cursor.getString(_cursorIndexOfNotice);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFullGroupInfo);
        _item_1.isFullGroupInfo = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIgnore);
        _item_1.ignore = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTop);
        _item_1.isTop = _tmp_2 != 0;
        _item_1.joinType = _cursor.getInt(_cursorIndexOfJoinType);
        _item_1.joinTime = _cursor.getDouble(_cursorIndexOfJoinTime);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsShowName);
        _item_1.isShowName = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsBlack);
        _item_1.isBlack = _tmp_4 != 0;
        _item_1.remark = _cursor.getString(_cursorIndexOfRemark);
        _item_1.ver = _cursor.getLong(_cursorIndexOfVer);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the ids of every row with c_status 1 and c_type 11, with no paging and no defined
  // order. Its length equals what myFriendCount reports for the same data.
  @Override
  public List<String> loadFriends() {
    final String _sql = "SELECT c_c_id FROM contact WHERE c_status = 1 AND c_type = 11";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns c_thumb for this id without checking c_type, so it works for any row. Returns null
  // both when no row matches and when the stored value is NULL. Callers cannot tell these two
  // cases apart.
  @Override
  public String getGroupThumbPath(final String gid) {
    final String _sql = "SELECT c_thumb FROM contact WHERE c_c_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // There is no LIMIT here, so moveToFirst takes whichever row SQLite returns first if more
      // than one matches.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns c_name for this id. It gives null when no row exists, when the name is NULL or when
  // fromId is null, since NULL matches no row.
  @Override
  public String getUserName(final String fromId) {
    final String _sql = "SELECT c_name FROM contact WHERE c_c_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fromId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fromId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns count(1) for this id. An aggregate with no GROUP BY always yields exactly one row, so
  // LIMIT 1 does not cap the count. The result is 0 when the id is absent.
  @Override
  public int hasItem(final String contactID) {
    final String _sql = "SELECT count(1) FROM contact WHERE c_c_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contactID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // An aggregate always returns one row, so this 0 is only a fallback for an empty cursor.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows with c_status 1 and c_type 11, the same filter used by loadMyFriends,
  // loadMyFriendFields and loadFriends.
  @Override
  public int myFriendCount() {
    final String _sql = "SELECT count(1) FROM contact WHERE c_status = 1 AND c_type = 11";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows with c_status 1 and c_type 21, the same filter loadMyGroupFields pages through.
  @Override
  public int myGroupCount() {
    final String _sql = "SELECT count(1) FROM contact WHERE c_status = 1 AND c_type = 21";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same SQL and column mapping as loadContact. It returns the full row for this id, or
  // null when none exists.
  @Override
  public ContactEntity loadByKey(final String contactID) {
    final String _sql = "SELECT * FROM contact WHERE c_c_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contactID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUtype = CursorUtil.getColumnIndexOrThrow(_cursor, "c_type");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfGroupManager = CursorUtil.getColumnIndexOrThrow(_cursor, "c_manager");
      final int _cursorIndexOfRemarkName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ren");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "c_city_code");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_city_name");
      final int _cursorIndexOfJID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_jid");
      final int _cursorIndexOfPyInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "c_py_cap");
      final int _cursorIndexOfQuanPin = CursorUtil.getColumnIndexOrThrow(_cursor, "c_py");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "c_tag");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "c_status");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "c_gender");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "c_desc");
      final int _cursorIndexOfLeagueID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_league");
      final int _cursorIndexOfNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "c_notice");
      final int _cursorIndexOfIsFullGroupInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "c_full_g_info");
      final int _cursorIndexOfIgnore = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ignore");
      final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_top");
      final int _cursorIndexOfJoinType = CursorUtil.getColumnIndexOrThrow(_cursor, "c_join_type");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_join_time");
      final int _cursorIndexOfIsShowName = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_show_name");
      final int _cursorIndexOfIsBlack = CursorUtil.getColumnIndexOrThrow(_cursor, "c_is_black");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "c_remark");
      final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "c_ver");
      final ContactEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new ContactEntity();
        _result.contactID = _cursor.getString(_cursorIndexOfContactID);
        _result.utype = _cursor.getInt(_cursorIndexOfUtype);
        _result.uname = _cursor.getString(_cursorIndexOfUname);
        _result.groupManager = _cursor.getString(_cursorIndexOfGroupManager);
        _result.remarkName = _cursor.getString(_cursorIndexOfRemarkName);
        _result.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _result.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.cityCode = _cursor.getString(_cursorIndexOfCityCode);
        _result.cityName = _cursor.getString(_cursorIndexOfCityName);
        _result.JID = _cursor.getString(_cursorIndexOfJID);
        _result.pyInitial = _cursor.getString(_cursorIndexOfPyInitial);
        _result.quanPin = _cursor.getString(_cursorIndexOfQuanPin);
        _result.tag = _cursor.getString(_cursorIndexOfTag);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.gender = _cursor.getInt(_cursorIndexOfGender);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        _result.leagueID = _cursor.getString(_cursorIndexOfLeagueID);
        _result.notice = _cursor.getString(_cursorIndexOfNotice);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFullGroupInfo);
        _result.isFullGroupInfo = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIgnore);
        _result.ignore = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTop);
        _result.isTop = _tmp_2 != 0;
        _result.joinType = _cursor.getInt(_cursorIndexOfJoinType);
        _result.joinTime = _cursor.getDouble(_cursorIndexOfJoinTime);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsShowName);
        _result.isShowName = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsBlack);
        _result.isBlack = _tmp_4 != 0;
        _result.remark = _cursor.getString(_cursorIndexOfRemark);
        _result.ver = _cursor.getLong(_cursorIndexOfVer);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same SQL and mapping as loadFieldUser. It fills a User with id, name, c_url and
  // c_thumb, or returns null when no row matches.
  @Override
  public User loadPartialByKey(final String contactID) {
    final String _sql = "SELECT c_c_id, c_name, c_url, c_thumb FROM contact WHERE c_c_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contactID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "c_c_id");
      final int _cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(_cursor, "c_name");
      final int _cursorIndexOfHeadIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "c_url");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "c_thumb");
      final User _result;
      if(_cursor.moveToFirst()) {
        _result = new User();
        _result.contactID = _cursor.getString(_cursorIndexOfContactID);
        _result.uname = _cursor.getString(_cursorIndexOfUname);
        _result.headIcon = _cursor.getString(_cursorIndexOfHeadIcon);
        _result.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns c_status for this id. A missing row gives 0, and so does a stored NULL, since getInt
  // reads NULL as 0. A stored 0 looks the same as both.
  @Override
  public int getStatus(final String cid) {
    final String _sql = "SELECT c_status FROM contact WHERE c_c_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // getInt(0) reads the single selected column by position.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns c_manager for this id, or null when no row matches or the stored value is NULL. The
  // value is the one updateGm writes.
  @Override
  public String getGm(final String cid) {
    final String _sql = "SELECT c_manager FROM contact WHERE c_c_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sets c_status on every listed id in one statement and one transaction. The placeholder count
  // depends on the list size, so the SQL is built and compiled on each call instead of using the
  // pooled single-id statement.
  @Override
  public void updateStatus(final List<String> cids, final int status) {
    __db.assertNotSuspendingTransaction();
    StringBuilder stringBuilder = StringUtil.newStringBuilder();
    stringBuilder.append("UPDATE contact SET c_status = ");
    stringBuilder.append("?");
    stringBuilder.append(" WHERE c_c_id in (");
    // status takes the first placeholder and the ids follow it. For three ids, the SQL ends in "in
    // (?,?,?)" with status at index 1 and the ids at 2, 3 and 4.
    StringUtil.appendPlaceholders(stringBuilder, cids.size());
    stringBuilder.append(")");
    String _sql = stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    // Indexing restarts at 2 because index 1 already holds status. Each id then takes the next
    // position in list order.
    _argIndex = 2;
    for (String _item : cids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // If the update throws, the transaction is rolled back, so none of the listed rows changes. A
    // successful call changes every matching row at once.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
