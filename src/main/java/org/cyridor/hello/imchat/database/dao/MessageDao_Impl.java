/*
 * Stores and loads MessageEntity rows in the SQLite `message` table through Room. One insertion
 * adapter, one deletion adapter and one update adapter handle whole entities; five shared prepared
 * statements handle single-column updates and bulk deletes; the row-returning queries bind their
 * arguments into pooled RoomSQLiteQuery objects and copy each cursor row into a new MessageEntity.
 * Every member works against the single RoomDatabase passed to the constructor. Every write runs
 * inside its own beginTransaction/setTransactionSuccessful/endTransaction block, and every read
 * closes its cursor and releases its query in a finally block. The column order in each SQL
 * string, the bind indexes and the cursor reads must change together whenever a column is added or
 * moved.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.imchat.database.entity.MessageEntity;

/**
 * Implements every MessageDao operation with blocking calls on the caller's thread; each public
 * method first calls assertNotSuspendingTransaction, so none of them may be invoked from inside a
 * suspending (coroutine) Room transaction.
 */
public final class MessageDao_Impl implements MessageDao {
    /**
     * The database all adapters, shared statements and queries are bound to; it also supplies the
     * transaction calls that wrap each write.
     */
    private final RoomDatabase __db;

    /**
     * Turns a MessageEntity into an INSERT OR REPLACE, binding all sixteen columns in the order
     * listed in its SQL.
     */
    private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntity;

    /**
     * Deletes one row per entity, matching only on `m_mid`; the other fields of the passed entity
     * are ignored.
     */
    private final EntityDeletionOrUpdateAdapter<MessageEntity> __deletionAdapterOfMessageEntity;

    /**
     * Rewrites all sixteen columns of the row whose `m_mid` equals the entity's mid, using the
     * entity as the full new state.
     */
    private final EntityDeletionOrUpdateAdapter<MessageEntity> __updateAdapterOfMessageEntity;

    /**
     * Shared statement for updateStatus; acquire hands out the cached compiled statement when it
     * is free and compiles a new one when another caller holds it, so it must always be released.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    /**
     * Shared statement for updateStatusAndTime, with the same acquire/release contract as the
     * status-only statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatusAndTime;

    /**
     * Shared statement for updateThumb, which changes only the `m_l_thumb` column of one row.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateThumb;

    /**
     * Shared statement for deleteGroupMsg; it removes every row with the given receiver and
     * `m_r_type` 2.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteGroupMsg;

    /**
     * Shared statement for deleteUserMsg; its SQL takes three placeholders but the method feeds it
     * only two distinct values.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteUserMsg;

    /**
     * Builds every adapter and shared statement up front; none of them compiles SQL here, as each
     * createQuery is called by Room only when the statement is first needed.
     */
    public MessageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The insertion adapter's bind must set parameters 1 to 16 in exactly the column order
        // written in createQuery; a mismatch silently stores values in the wrong columns.
        this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a new row that conflicts with an existing one on a unique or
                // primary key deletes the old row and inserts this one, so re-inserting a known
                // message overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `message` (`m_mid`,`m_sender`,`m_r_type`,`m_receiver`,`m_m_type`,`m_content`,`m_url`,`m_l_thumb`,`m_l_path`,`m_duration`,`m_size`,`m_height`,`m_width`,`m_preview`,`m_status`,`m_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
                // Nullable string fields need an explicit bindNull because bindString does not
                // accept null; the same null check repeats for every String column below.
                if (value.mid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.mid);
                }
                if (value.sender == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.sender);
                }
                // Numeric fields are primitives, so they are bound directly with no null branch;
                // receiverType and msgType go in as SQLite integers.
                stmt.bindLong(3, value.receiverType);
                if (value.receiver == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.receiver);
                }
                stmt.bindLong(5, value.msgType);
                if (value.content == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.content);
                }
                if (value.url == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.url);
                }
                if (value.thumbPath == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.thumbPath);
                }
                if (value.path == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.path);
                }
                // duration, size, height, width, preview and status all go in through bindLong, so
                // int fields are widened and stored as SQLite integers.
                stmt.bindLong(10, value.duration);
                stmt.bindLong(11, value.size);
                stmt.bindLong(12, value.height);
                stmt.bindLong(13, value.width);
                stmt.bindLong(14, value.preview);
                stmt.bindLong(15, value.status);
                // mTime is stored as a REAL through bindDouble, and every time comparison in the
                // queries below is done against this double value.
                stmt.bindDouble(16, value.mTime);
            }
        };
        // Only parameter 1 is bound because the DELETE's WHERE clause is the sole placeholder.
        this.__deletionAdapterOfMessageEntity = new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `message` WHERE `m_mid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
                // A null mid binds NULL, and since `m_mid = NULL` is never true in SQL, deleting
                // an entity without a mid removes nothing.
                if (value.mid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.mid);
                }
            }
        };
        // The update adapter binds seventeen parameters: sixteen for the SET list plus the mid
        // again for the WHERE clause.
        this.__updateAdapterOfMessageEntity = new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE lets the update overwrite another row that would collide on a unique
                // key after the SET; because `m_mid` is set to the same value it is matched on,
                // the row keeps its identity.
                return "UPDATE OR REPLACE `message` SET `m_mid` = ?,`m_sender` = ?,`m_r_type` = ?,`m_receiver` = ?,`m_m_type` = ?,`m_content` = ?,`m_url` = ?,`m_l_thumb` = ?,`m_l_path` = ?,`m_duration` = ?,`m_size` = ?,`m_height` = ?,`m_width` = ?,`m_preview` = ?,`m_status` = ?,`m_time` = ? WHERE `m_mid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
                // Parameters 1 to 16 follow the SET list in the same order as the insert adapter,
                // so both bind bodies must be edited together.
                if (value.mid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.mid);
                }
                if (value.sender == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.sender);
                }
                stmt.bindLong(3, value.receiverType);
                if (value.receiver == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.receiver);
                }
                stmt.bindLong(5, value.msgType);
                if (value.content == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.content);
                }
                if (value.url == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.url);
                }
                if (value.thumbPath == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.thumbPath);
                }
                if (value.path == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.path);
                }
                stmt.bindLong(10, value.duration);
                stmt.bindLong(11, value.size);
                stmt.bindLong(12, value.height);
                stmt.bindLong(13, value.width);
                stmt.bindLong(14, value.preview);
                stmt.bindLong(15, value.status);
                stmt.bindDouble(16, value.mTime);
                // Parameter 17 is the WHERE key; with a null mid it binds NULL and the update
                // matches no row.
                if (value.mid == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.mid);
                }
            }
        };
        // Each shared statement only supplies its SQL; the public methods below bind its
        // parameters positionally, first placeholder first.
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE message SET m_status = ? WHERE m_mid = ?";
                return _query;
            }
        };
        // Placeholder order is status, then time, then mid, which updateStatusAndTime follows with
        // argument indexes 1, 2 and 3.
        this.__preparedStmtOfUpdateStatusAndTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE message SET m_status = ?, m_time = ? WHERE m_mid = ?";
                return _query;
            }
        };
        // Placeholder order is thumbnail path first, then mid.
        this.__preparedStmtOfUpdateThumb = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE message SET m_l_thumb = ? WHERE m_mid = ?";
                return _query;
            }
        };
        // The receiver type is fixed at 2 in the SQL, so rows with the same receiver but another
        // `m_r_type` survive this delete.
        this.__preparedStmtOfDeleteGroupMsg = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM message WHERE m_receiver = ? AND m_r_type = 2";
                return _query;
            }
        };
        // Deletes `m_r_type` 1 rows that are either addressed to the first value or sent by the
        // second value to the third; for peer "b" and userId "a" it removes rows received by "b"
        // and rows sent by "b" to "a".
        this.__preparedStmtOfDeleteUserMsg = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM message WHERE m_r_type = 1 AND (m_receiver = ? OR (m_sender=? AND m_receiver = ?))";
                return _query;
            }
        };
    }

    /**
     * Inserts all given entities in one transaction, so if any insert throws, endTransaction rolls
     * back every earlier insert from this call; an empty array commits an empty transaction.
     */
    @Override
    public void insertAll(MessageEntity... messages) {
        __db.assertNotSuspendingTransaction();
        // beginTransaction must come after the assertion and before the adapter call so that all
        // rows from the varargs share one commit.
        __db.beginTransaction();
        try {
            __insertionAdapterOfMessageEntity.insert(messages);
            // Reaching setTransactionSuccessful marks the work for commit; if the insert throws
            // first, this line is skipped and endTransaction rolls back.
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction runs on both paths and is what actually commits or rolls back, so it
            // must stay in the finally block.
            __db.endTransaction();
        }
    }

    /**
     * Deletes each entity's row by mid within one transaction; handleMultiple runs the DELETE once
     * per entity and the whole batch commits or rolls back together.
     */
    @Override
    public void delete(MessageEntity... messages) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfMessageEntity.handleMultiple(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * List form of delete with the same single-transaction rule; it reuses the same deletion
     * adapter, so only `m_mid` of each element matters.
     */
    @Override
    public void delete(List<MessageEntity> messages) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfMessageEntity.handleMultiple(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Overwrites each entity's row by mid in one transaction; an entity whose mid has no row
     * changes nothing and does not insert.
     */
    @Override
    public void update(MessageEntity... messages) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple executes the UPDATE once per entity, binding all seventeen parameters
            // from that entity each time.
            __updateAdapterOfMessageEntity.handleMultiple(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Sets only `m_status` on the row with this mid; every other column keeps its stored value,
     * and a null or unknown mid updates no row.
     */
    @Override
    public void updateStatus(String mid, int status) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction starts; binding does not
        // touch the database, so only the execute is inside the transaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        if (mid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, mid);
        }
        // The single UPDATE is wrapped in its own transaction so it commits on its own even when
        // no outer transaction is open.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // release follows endTransaction inside finally so the shared statement is handed back
            // even when the update throws; skipping it would force later callers to compile a new
            // statement each time.
            __preparedStmtOfUpdateStatus.release(_stmt);
        }
    }

    /**
     * Sets status and time together in one statement, so a reader never sees the new status paired
     * with the old time for this row.
     */
    @Override
    public void updateStatusAndTime(String mid, int status, double mTime) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusAndTime.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        // The time is bound as a double, matching how insert stores `m_time`, so later `<` and `>`
        // comparisons in the load queries see this exact value.
        _stmt.bindDouble(_argIndex, mTime);
        _argIndex = 3;
        if (mid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, mid);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateStatusAndTime.release(_stmt);
        }
    }

    /**
     * Replaces only the stored thumbnail path of one message; passing null writes SQL NULL into
     * `m_l_thumb`.
     */
    @Override
    public void updateThumb(String mid, String thumbPath) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateThumb.acquire();
        int _argIndex = 1;
        // Here null is a legitimate value for the new column, unlike the mid, where null makes the
        // WHERE clause match nothing.
        if (thumbPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, thumbPath);
        }
        _argIndex = 2;
        if (mid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, mid);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateThumb.release(_stmt);
        }
    }

    /**
     * Removes every `m_r_type` 2 row whose receiver is gid in one statement and one transaction; a
     * null gid matches no rows.
     */
    @Override
    public void deleteGroupMsg(String gid) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGroupMsg.acquire();
        int _argIndex = 1;
        if (gid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, gid);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteGroupMsg.release(_stmt);
        }
    }

    /**
     * Removes the `m_r_type` 1 rows between peer and userId as selected by the shared SQL; a null
     * peer makes both peer comparisons fail, so no row matches.
     */
    @Override
    public void deleteUserMsg(String peer, String userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserMsg.acquire();
        int _argIndex = 1;
        // Placeholder 1 is the receiver test on its own, so peer is bound here.
        if (peer == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, peer);
        }
        _argIndex = 2;
        // Placeholder 2 is the sender test, which also takes peer, so the same value is bound
        // twice.
        if (peer == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, peer);
        }
        _argIndex = 3;
        // Placeholder 3 is the receiver paired with the sender test; with userId "a" only rows
        // sent by peer to "a" match this branch.
        if (userId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteUserMsg.release(_stmt);
        }
    }

    /**
     * Returns the one row with this mid, or null when no row matches; a null mid binds NULL and
     * therefore always yields null.
     */
    @Override
    public MessageEntity loadMessage(String mid) {
        // LIMIT 1 lets the query stop at the first match, and only the first cursor row is read
        // below anyway.
        final String _sql = "SELECT * FROM message WHERE m_mid = ? LIMIT 1";
        // acquire takes a pooled query object sized for one argument; it must be released exactly
        // once, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (mid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, mid);
        }
        // The assertion comes after binding but before DBUtil.query, so a misuse from a suspending
        // transaction fails before any cursor is opened.
        __db.assertNotSuspendingTransaction();
        // The false flag asks DBUtil.query not to copy the cursor into memory, and null means the
        // query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, so the order of columns returned by
            // SELECT * does not matter; a missing column throws IllegalArgumentException here
            // instead of reading wrong data.
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "m_mid");
            final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "m_sender");
            final int _cursorIndexOfReceiveType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_r_type");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "m_receiver");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_m_type");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "m_content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "m_url");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_thumb");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "m_duration");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "m_size");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "m_height");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "m_width");
            final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "m_preview");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "m_status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "m_time");
            final MessageEntity _result;
            // moveToFirst is false for an empty result, which is the only path to a null return.
            if (_cursor.moveToFirst()) {
                _result = new MessageEntity();
                _result.mid = _cursor.getString(_cursorIndexOfMid);
                _result.sender = _cursor.getString(_cursorIndexOfSender);
                _result.receiverType = _cursor.getInt(_cursorIndexOfReceiveType);
                _result.receiver = _cursor.getString(_cursorIndexOfReceiver);
                _result.msgType = _cursor.getInt(_cursorIndexOfMsgType);
                _result.content = _cursor.getString(_cursorIndexOfContent);
                _result.url = _cursor.getString(_cursorIndexOfUrl);
                _result.thumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _result.path = _cursor.getString(_cursorIndexOfPath);
                _result.duration = _cursor.getLong(_cursorIndexOfDuration);
                _result.size = _cursor.getLong(_cursorIndexOfSize);
                _result.height = _cursor.getInt(_cursorIndexOfHeight);
                _result.width = _cursor.getInt(_cursorIndexOfWidth);
                _result.preview = _cursor.getInt(_cursorIndexOfPreview);
                _result.status = _cursor.getInt(_cursorIndexOfStatus);
                _result.mTime = _cursor.getDouble(_cursorIndexOfTime);
            } else {
                // Callers must handle null; no empty MessageEntity is created when the mid is
                // absent.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Pages through one receiver's rows newest first: limit 20 with offset 40 returns the 41st to
     * 60th newest rows, and an offset past the end returns an empty list, never null.
     */
    @Override
    public List<MessageEntity> loadMessage(String receiver, int limit, long offset) {
        // Unlike the time-based loads, this query filters neither by status nor by sender, so it
        // returns every row whose receiver matches.
        final String _sql = "SELECT * FROM message WHERE m_receiver = ? ORDER BY m_time DESC LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (receiver == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiver);
        }
        _argIndex = 2;
        // limit and offset are bound as integers; in SQLite a negative LIMIT means no upper bound
        // on the rows returned.
        _statement.bindLong(_argIndex, limit);
        _argIndex = 3;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "m_mid");
            final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "m_sender");
            final int _cursorIndexOfReceiveType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_r_type");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "m_receiver");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_m_type");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "m_content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "m_url");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_thumb");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "m_duration");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "m_size");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "m_height");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "m_width");
            final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "m_preview");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "m_status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "m_time");
            // The list is presized from getCount, so rows are added without resizing; an empty
            // cursor gives an empty list.
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop reads every row in the query's
            // m_time descending order and keeps that order in the list.
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                _item = new MessageEntity();
                _item.mid = _cursor.getString(_cursorIndexOfMid);
                _item.sender = _cursor.getString(_cursorIndexOfSender);
                _item.receiverType = _cursor.getInt(_cursorIndexOfReceiveType);
                _item.receiver = _cursor.getString(_cursorIndexOfReceiver);
                _item.msgType = _cursor.getInt(_cursorIndexOfMsgType);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.thumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.height = _cursor.getInt(_cursorIndexOfHeight);
                _item.width = _cursor.getInt(_cursorIndexOfWidth);
                _item.preview = _cursor.getInt(_cursorIndexOfPreview);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.mTime = _cursor.getDouble(_cursorIndexOfTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Loads up to limit rows of the peer conversation strictly older than time, newest first,
     * skipping rows whose status is 2 or 3; to fetch the next older page, pass the mTime of the
     * last row of the previous page.
     */
    @Override
    public List<MessageEntity> loadSingleMessage(String peer, String userId, double time, int limit) {
        // The strict `<` excludes rows equal to time: for rows at times 10, 9, 9 and 8 with time 9
        // and limit 2, only the row at 8 comes back, so a second row also stamped 9 would be
        // skipped by paging.
        final String _sql = "SELECT * FROM message WHERE (m_receiver = ? OR (m_sender=? AND m_receiver = ?)) AND m_time < ? AND (m_status != 2 AND m_status != 3) ORDER BY m_time DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        // peer fills placeholders 1 and 2 and userId fills 3, the same pattern as deleteUserMsg,
        // so both methods select the same conversation rows, except that this query does not
        // filter on `m_r_type`.
        if (peer == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, peer);
        }
        _argIndex = 2;
        if (peer == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, peer);
        }
        _argIndex = 3;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 4;
        // time is bound as a double so the comparison runs against the REAL values that insert and
        // updateStatusAndTime store.
        _statement.bindDouble(_argIndex, time);
        _argIndex = 5;
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "m_mid");
            final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "m_sender");
            final int _cursorIndexOfReceiveType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_r_type");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "m_receiver");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_m_type");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "m_content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "m_url");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_thumb");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "m_duration");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "m_size");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "m_height");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "m_width");
            final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "m_preview");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "m_status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "m_time");
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                _item = new MessageEntity();
                _item.mid = _cursor.getString(_cursorIndexOfMid);
                _item.sender = _cursor.getString(_cursorIndexOfSender);
                _item.receiverType = _cursor.getInt(_cursorIndexOfReceiveType);
                _item.receiver = _cursor.getString(_cursorIndexOfReceiver);
                _item.msgType = _cursor.getInt(_cursorIndexOfMsgType);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.thumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.height = _cursor.getInt(_cursorIndexOfHeight);
                _item.width = _cursor.getInt(_cursorIndexOfWidth);
                _item.preview = _cursor.getInt(_cursorIndexOfPreview);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.mTime = _cursor.getDouble(_cursorIndexOfTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Loads up to limit rows received by gid that are strictly older than time, newest first,
     * excluding status 2 and 3; an empty list means no older rows remain.
     */
    @Override
    public List<MessageEntity> loadGroupMessage(String gid, double time, int limit) {
        // Unlike deleteGroupMsg, this query does not restrict `m_r_type`, so any row with this
        // receiver and a matching time and status is returned.
        final String _sql = "SELECT * FROM message WHERE m_receiver = ? AND m_time < ? AND (m_status != 2 AND m_status != 3) ORDER BY m_time DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (gid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, gid);
        }
        _argIndex = 2;
        _statement.bindDouble(_argIndex, time);
        _argIndex = 3;
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "m_mid");
            final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "m_sender");
            final int _cursorIndexOfReceiveType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_r_type");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "m_receiver");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_m_type");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "m_content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "m_url");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_thumb");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "m_duration");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "m_size");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "m_height");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "m_width");
            final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "m_preview");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "m_status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "m_time");
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                _item = new MessageEntity();
                _item.mid = _cursor.getString(_cursorIndexOfMid);
                _item.sender = _cursor.getString(_cursorIndexOfSender);
                _item.receiverType = _cursor.getInt(_cursorIndexOfReceiveType);
                _item.receiver = _cursor.getString(_cursorIndexOfReceiver);
                _item.msgType = _cursor.getInt(_cursorIndexOfMsgType);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.thumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.height = _cursor.getInt(_cursorIndexOfHeight);
                _item.width = _cursor.getInt(_cursorIndexOfWidth);
                _item.preview = _cursor.getInt(_cursorIndexOfPreview);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.mTime = _cursor.getDouble(_cursorIndexOfTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row of the peer conversation strictly newer than time, with no limit, newest
     * first; with rows at 5, 7 and 9 and time 5, it returns the rows at 9 and 7.
     */
    @Override
    public List<MessageEntity> loadSingleLeastMessage(String peer, String userId, double time) {
        // There is no LIMIT here, so the result grows with the number of newer rows, and `>`
        // excludes a row stamped exactly at time.
        final String _sql = "SELECT * FROM message WHERE (m_receiver = ? OR (m_sender=? AND m_receiver = ?)) AND m_time > ? AND (m_status != 2 AND m_status != 3) ORDER BY m_time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (peer == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, peer);
        }
        _argIndex = 2;
        if (peer == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, peer);
        }
        _argIndex = 3;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 4;
        _statement.bindDouble(_argIndex, time);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "m_mid");
            final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "m_sender");
            final int _cursorIndexOfReceiveType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_r_type");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "m_receiver");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_m_type");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "m_content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "m_url");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_thumb");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "m_duration");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "m_size");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "m_height");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "m_width");
            final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "m_preview");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "m_status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "m_time");
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                _item = new MessageEntity();
                _item.mid = _cursor.getString(_cursorIndexOfMid);
                _item.sender = _cursor.getString(_cursorIndexOfSender);
                _item.receiverType = _cursor.getInt(_cursorIndexOfReceiveType);
                _item.receiver = _cursor.getString(_cursorIndexOfReceiver);
                _item.msgType = _cursor.getInt(_cursorIndexOfMsgType);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.thumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.height = _cursor.getInt(_cursorIndexOfHeight);
                _item.width = _cursor.getInt(_cursorIndexOfWidth);
                _item.preview = _cursor.getInt(_cursorIndexOfPreview);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.mTime = _cursor.getDouble(_cursorIndexOfTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row received by gid that is strictly newer than time, newest first, excluding
     * status 2 and 3, with no row limit.
     */
    @Override
    public List<MessageEntity> loadGroupLeastMessage(String gid, double time) {
        // The status filter and strict `>` match loadGroupMessage, so the two methods split the
        // rows at time without overlap but also both skip rows stamped exactly at time.
        final String _sql = "SELECT * FROM message WHERE m_receiver = ? AND m_time > ? AND (m_status != 2 AND m_status != 3) ORDER BY m_time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (gid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, gid);
        }
        _argIndex = 2;
        _statement.bindDouble(_argIndex, time);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "m_mid");
            final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "m_sender");
            final int _cursorIndexOfReceiveType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_r_type");
            final int _cursorIndexOfReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "m_receiver");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "m_m_type");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "m_content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "m_url");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_thumb");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "m_l_path");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "m_duration");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "m_size");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "m_height");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "m_width");
            final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "m_preview");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "m_status");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "m_time");
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                _item = new MessageEntity();
                _item.mid = _cursor.getString(_cursorIndexOfMid);
                _item.sender = _cursor.getString(_cursorIndexOfSender);
                _item.receiverType = _cursor.getInt(_cursorIndexOfReceiveType);
                _item.receiver = _cursor.getString(_cursorIndexOfReceiver);
                _item.msgType = _cursor.getInt(_cursorIndexOfMsgType);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.thumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.duration = _cursor.getLong(_cursorIndexOfDuration);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.height = _cursor.getInt(_cursorIndexOfHeight);
                _item.width = _cursor.getInt(_cursorIndexOfWidth);
                _item.preview = _cursor.getInt(_cursorIndexOfPreview);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.mTime = _cursor.getDouble(_cursorIndexOfTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts every row whose receiver matches, with no status or type filter; a null receiver
     * counts nothing and returns 0.
     */
    @Override
    public long count(String receiver) {
        // count(1) always yields exactly one row, even when no rows match, so the first-row read
        // below normally returns the count itself.
        final String _sql = "SELECT count(1) FROM message WHERE m_receiver = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (receiver == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiver);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            // The 0 fallback covers a cursor that unexpectedly has no row; column 0 is the only
            // column the aggregate returns.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns how many rows carry this mid, which is 0 when the mid is absent; callers can treat
     * any non-zero value as present.
     */
    @Override
    public int hasItem(String mid) {
        // LIMIT 1 applies to the single aggregate row, not to the rows being counted, so the value
        // is the full number of rows with this mid.
        final String _sql = "SELECT count(1) FROM message WHERE m_mid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (mid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, mid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // getInt reads the aggregate as an int; a null mid binds NULL, matches no row, and so
            // returns 0.
            if (_cursor.moveToFirst()) {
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
}
