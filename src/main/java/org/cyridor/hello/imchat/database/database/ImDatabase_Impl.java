/*
 * Implements the Room database for the chat store, with five tables (chats, contact, group,
 * message, verify) and one DAO per table. When Room asks for an open helper, the delegate built
 * here creates the tables in a new file. On later opens it checks the file against the expected
 * column layout, and once the file is open it starts the invalidation tracker that watches the
 * same five table names. Each DAO accessor builds its implementation on first use and caches it in
 * a volatile field, so every caller of one database instance shares a single DAO per table.
 */
package org.cyridor.hello.imchat.database.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.cyridor.hello.imchat.database.dao.ChatsDao;
import org.cyridor.hello.imchat.database.dao.ChatsDao_Impl;
import org.cyridor.hello.imchat.database.dao.ContactDao;
import org.cyridor.hello.imchat.database.dao.ContactDao_Impl;
import org.cyridor.hello.imchat.database.dao.GroupDao;
import org.cyridor.hello.imchat.database.dao.GroupDao_Impl;
import org.cyridor.hello.imchat.database.dao.MessageDao;
import org.cyridor.hello.imchat.database.dao.MessageDao_Impl;
import org.cyridor.hello.imchat.database.dao.VerifyFriendDao;
import org.cyridor.hello.imchat.database.dao.VerifyFriendDao_Impl;

/**
 * Concrete database class that Room instantiates for ImDatabase, supplying schema creation,
 * validation, invalidation tracking, table clearing and the cached DAO instances.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImDatabase_Impl extends ImDatabase {
  // This and the four DAO fields below stay null until their accessor first runs. They are
  // volatile so the unlocked first read in each accessor sees an instance fully published by
  // another thread inside the lock.
  private volatile ChatsDao _chatsDao;

  private volatile ContactDao _contactDao;

  private volatile GroupDao _groupDao;

  private volatile MessageDao _messageDao;

  private volatile VerifyFriendDao _verifyFriendDao;

  // Called by Room while it builds the database. It wraps a schema delegate in a RoomOpenHelper
  // callback and asks the configured factory for the SQLite helper that will use it.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. The two strings after the delegate are the
    // identity hash and legacy hash that RoomOpenHelper compares with the value stored in
    // room_master_table to detect a changed schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every primitive-backed column is NOT NULL and every String column is nullable.
        // Timestamps are stored as REAL. The onValidateSchema maps must list the same types and
        // nullability or a later open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`im_talk` TEXT NOT NULL, `im_type` INTEGER NOT NULL, `im_is_show_name` INTEGER NOT NULL, `im_is_top` INTEGER NOT NULL, `im_ignore` INTEGER NOT NULL, `im_talk_name` TEXT, `im_talk_thumb` TEXT, `im_talk_icon` TEXT, `im_unread_count` INTEGER NOT NULL, `im_last_msg` TEXT, `im_last_access` REAL NOT NULL, `im_last_time` REAL NOT NULL, PRIMARY KEY(`im_talk`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`c_c_id` TEXT NOT NULL, `c_type` INTEGER NOT NULL, `c_name` TEXT, `c_manager` TEXT, `c_ren` TEXT, `c_url` TEXT, `c_thumb` TEXT, `c_city_code` TEXT, `c_city_name` TEXT, `c_jid` TEXT, `c_py_cap` TEXT, `c_py` TEXT, `c_tag` TEXT, `c_status` INTEGER NOT NULL, `c_gender` INTEGER NOT NULL, `c_desc` TEXT, `c_league` TEXT, `c_notice` TEXT, `c_full_g_info` INTEGER NOT NULL, `c_ignore` INTEGER NOT NULL, `c_is_top` INTEGER NOT NULL, `c_join_type` INTEGER NOT NULL, `c_join_time` REAL NOT NULL, `c_is_show_name` INTEGER NOT NULL, `c_is_black` INTEGER NOT NULL, `c_remark` TEXT, `c_ver` INTEGER NOT NULL, PRIMARY KEY(`c_c_id`))");
        // The table name is back-quoted because GROUP is an SQL keyword. One row is keyed by the
        // pair (g_gid, g_uid), so the same g_uid may appear once under each distinct g_gid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group` (`g_uid` TEXT NOT NULL, `g_gid` TEXT NOT NULL, `g_g_alias` TEXT, `g_join_type` INTEGER NOT NULL, `g_join_time` REAL NOT NULL, PRIMARY KEY(`g_gid`, `g_uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`m_mid` TEXT NOT NULL, `m_sender` TEXT, `m_r_type` INTEGER NOT NULL, `m_receiver` TEXT, `m_m_type` INTEGER NOT NULL, `m_content` TEXT, `m_url` TEXT, `m_l_thumb` TEXT, `m_l_path` TEXT, `m_duration` INTEGER NOT NULL, `m_size` INTEGER NOT NULL, `m_height` INTEGER NOT NULL, `m_width` INTEGER NOT NULL, `m_preview` INTEGER NOT NULL, `m_status` INTEGER NOT NULL, `m_time` REAL NOT NULL, PRIMARY KEY(`m_mid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `verify` (`v_msg_id` TEXT NOT NULL, `v_uid` TEXT, `v_join_type` INTEGER NOT NULL, `v_add_type` INTEGER NOT NULL, `v_msg` TEXT, `v_last_time` REAL NOT NULL, `v_result` INTEGER NOT NULL, `v_is_read` INTEGER NOT NULL, `v_result_time` REAL NOT NULL, PRIMARY KEY(`v_msg_id`))");
        // The bookkeeping table holds one fixed row whose identity_hash is the same string passed
        // to RoomOpenHelper below. INSERT OR REPLACE keeps it to that one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c7d3e780722553fb7afb6cff8980200')");
      }

      // Runs when Room falls back to a destructive migration. It drops only the five data tables,
      // not room_master_table, and then tells each registered callback, in registration order,
      // that a destructive migration happened.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `chats`");
        _db.execSQL("DROP TABLE IF EXISTS `contact`");
        _db.execSQL("DROP TABLE IF EXISTS `group`");
        _db.execSQL("DROP TABLE IF EXISTS `message`");
        _db.execSQL("DROP TABLE IF EXISTS `verify`");
        // mCallbacks is null when no callbacks were added to the builder, so the loop is skipped
        // in that case.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once for a newly created file after createAllTables, letting each registered callback
      // seed or inspect the fresh database.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is set up so that RoomDatabase methods called
        // from the tracker or from callbacks have a live handle.
        mDatabase = _db;
        // Sets up change tracking before user callbacks run, so writes made inside onOpen
        // callbacks are already tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes any FTS sync triggers before migrations alter tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing runs after a migration for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table in the opened file with the layout this code expects. Tables are
      // checked in the order chats, contact, group, message, verify, and the first mismatch
      // returns a failure, so later tables are not inspected. RoomOpenHelper treats a false result
      // as an invalid schema and does not open the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity equals the column count (12). In each Column, the boolean is NOT
        // NULL and the next number is the column's position in the primary key, where 0 means not
        // part of the key and 1 means the sole or first key column.
        final HashMap<String, TableInfo.Column> _columnsChats = new HashMap<String, TableInfo.Column>(12);
        _columnsChats.put("im_talk", new TableInfo.Column("im_talk", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_type", new TableInfo.Column("im_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_is_show_name", new TableInfo.Column("im_is_show_name", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_is_top", new TableInfo.Column("im_is_top", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_ignore", new TableInfo.Column("im_ignore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_talk_name", new TableInfo.Column("im_talk_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_talk_thumb", new TableInfo.Column("im_talk_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_talk_icon", new TableInfo.Column("im_talk_icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_unread_count", new TableInfo.Column("im_unread_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_last_msg", new TableInfo.Column("im_last_msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_last_access", new TableInfo.Column("im_last_access", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChats.put("im_last_time", new TableInfo.Column("im_last_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expectation lists no foreign keys and no indices for this table, matching the CREATE
        // statement above.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChats = new TableInfo("chats", _columnsChats, _foreignKeysChats, _indicesChats);
        // Reads the columns, keys and indices the file actually has for the table name, to compare
        // with the expected TableInfo.
        final TableInfo _existingChats = TableInfo.read(_db, "chats");
        // On a mismatch, the message names the table and entity class and prints both the expected
        // and the found description, which shows exactly which column differs.
        if (!_infoChats.equals(_existingChats)) {
          return new RoomOpenHelper.ValidationResult(false, "chats(org.cyridor.hello.imchat.database.entity.ChatsEntity).\n"
                  + " Expected:\n" + _infoChats + "\n"
                  + " Found:\n" + _existingChats);
        }
        // Same check for contact: 27 columns, with c_c_id as the single primary-key column at
        // position 1.
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(27);
        _columnsContact.put("c_c_id", new TableInfo.Column("c_c_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_type", new TableInfo.Column("c_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_name", new TableInfo.Column("c_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_manager", new TableInfo.Column("c_manager", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_ren", new TableInfo.Column("c_ren", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_url", new TableInfo.Column("c_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_thumb", new TableInfo.Column("c_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_city_code", new TableInfo.Column("c_city_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_city_name", new TableInfo.Column("c_city_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_jid", new TableInfo.Column("c_jid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_py_cap", new TableInfo.Column("c_py_cap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_py", new TableInfo.Column("c_py", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_tag", new TableInfo.Column("c_tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_status", new TableInfo.Column("c_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_gender", new TableInfo.Column("c_gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_desc", new TableInfo.Column("c_desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_league", new TableInfo.Column("c_league", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_notice", new TableInfo.Column("c_notice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_full_g_info", new TableInfo.Column("c_full_g_info", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_ignore", new TableInfo.Column("c_ignore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_is_top", new TableInfo.Column("c_is_top", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_join_type", new TableInfo.Column("c_join_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_join_time", new TableInfo.Column("c_join_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_is_show_name", new TableInfo.Column("c_is_show_name", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_is_black", new TableInfo.Column("c_is_black", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_remark", new TableInfo.Column("c_remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("c_ver", new TableInfo.Column("c_ver", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        final TableInfo _existingContact = TableInfo.read(_db, "contact");
        if (!_infoContact.equals(_existingContact)) {
          return new RoomOpenHelper.ValidationResult(false, "contact(org.cyridor.hello.imchat.database.entity.ContactEntity).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        // Same check for group, whose key spans two columns.
        final HashMap<String, TableInfo.Column> _columnsGroup = new HashMap<String, TableInfo.Column>(5);
        // The key positions follow PRIMARY KEY(`g_gid`, `g_uid`): g_gid is 1 and g_uid is 2. If
        // these numbers were swapped, the expected key order would no longer match the file and
        // validation would fail.
        _columnsGroup.put("g_uid", new TableInfo.Column("g_uid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("g_gid", new TableInfo.Column("g_gid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("g_g_alias", new TableInfo.Column("g_g_alias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("g_join_type", new TableInfo.Column("g_join_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("g_join_time", new TableInfo.Column("g_join_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroup = new TableInfo("group", _columnsGroup, _foreignKeysGroup, _indicesGroup);
        final TableInfo _existingGroup = TableInfo.read(_db, "group");
        if (!_infoGroup.equals(_existingGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "group(org.cyridor.hello.imchat.database.entity.GroupEntity).\n"
                  + " Expected:\n" + _infoGroup + "\n"
                  + " Found:\n" + _existingGroup);
        }
        // Same check for message: 16 columns keyed by m_mid. Size, duration and dimension columns
        // are NOT NULL integers.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(16);
        _columnsMessage.put("m_mid", new TableInfo.Column("m_mid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_sender", new TableInfo.Column("m_sender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_r_type", new TableInfo.Column("m_r_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_receiver", new TableInfo.Column("m_receiver", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_m_type", new TableInfo.Column("m_m_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_content", new TableInfo.Column("m_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_url", new TableInfo.Column("m_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_l_thumb", new TableInfo.Column("m_l_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_l_path", new TableInfo.Column("m_l_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_duration", new TableInfo.Column("m_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_size", new TableInfo.Column("m_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_height", new TableInfo.Column("m_height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_width", new TableInfo.Column("m_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_preview", new TableInfo.Column("m_preview", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_status", new TableInfo.Column("m_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("m_time", new TableInfo.Column("m_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(_db, "message");
        if (!_infoMessage.equals(_existingMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "message(org.cyridor.hello.imchat.database.entity.MessageEntity).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        // Same check for verify: 9 columns keyed by v_msg_id. v_uid and v_msg may be null.
        final HashMap<String, TableInfo.Column> _columnsVerify = new HashMap<String, TableInfo.Column>(9);
        _columnsVerify.put("v_msg_id", new TableInfo.Column("v_msg_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerify.put("v_uid", new TableInfo.Column("v_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerify.put("v_join_type", new TableInfo.Column("v_join_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerify.put("v_add_type", new TableInfo.Column("v_add_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerify.put("v_msg", new TableInfo.Column("v_msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerify.put("v_last_time", new TableInfo.Column("v_last_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerify.put("v_result", new TableInfo.Column("v_result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerify.put("v_is_read", new TableInfo.Column("v_is_read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerify.put("v_result_time", new TableInfo.Column("v_result_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVerify = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVerify = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVerify = new TableInfo("verify", _columnsVerify, _foreignKeysVerify, _indicesVerify);
        final TableInfo _existingVerify = TableInfo.read(_db, "verify");
        if (!_infoVerify.equals(_existingVerify)) {
          return new RoomOpenHelper.ValidationResult(false, "verify(org.cyridor.hello.imchat.database.entity.VerifyFriendEntity).\n"
                  + " Expected:\n" + _infoVerify + "\n"
                  + " Found:\n" + _existingVerify);
        }
        // Reached only when all five tables match, so the open proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6c7d3e780722553fb7afb6cff8980200", "cb368ea6da5a1f7cc986c3a7f942a479");
    // The helper uses the database name and context from Room's configuration, with the
    // RoomOpenHelper above as its callback, so table creation, migration and validation all run
    // through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen on the Room builder decides the concrete SQLite helper. The helper's
    // callbacks run only when the database is first actually opened.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Observers are notified for writes to these five table names. No shadow tables or views are
  // mapped, so the two maps are empty.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chats","contact","group","message","verify");
  }

  // Empties all five tables in one transaction, so the tables are cleared together or left
  // unchanged.
  @Override
  public void clearAllTables() {
    // Clearing is a blocking write, so calling this on the main thread throws unless the builder
    // allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is opened through RoomDatabase rather than directly on the handle, so
      // Room's invalidation tracker is kept in step with the deletes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `chats`");
      _db.execSQL("DELETE FROM `contact`");
      _db.execSQL("DELETE FROM `group`");
      _db.execSQL("DELETE FROM `message`");
      _db.execSQL("DELETE FROM `verify`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even if a DELETE throws, and rolls back unless
      // setTransactionSuccessful was reached.
      super.endTransaction();
      // A full WAL checkpoint copies the deletions from the write-ahead log back into the main
      // file before it is compacted. The cursor is closed at once because only the side effect
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when this call is nested in
      // an outer transaction still in progress. In that case the file keeps its freed pages.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: the unlocked read returns at once once the DAO exists. Otherwise
  // the lock on this database makes sure only one ChatsDao_Impl is built even if several threads
  // arrive together.
  @Override
  public ChatsDao chatsDao() {
    if (_chatsDao != null) {
      return _chatsDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the DAO between the
        // first check and acquiring the lock.
        if(_chatsDao == null) {
          _chatsDao = new ChatsDao_Impl(this);
        }
        return _chatsDao;
      }
    }
  }

  // Same lazy, locked creation as chatsDao, for contacts.
  @Override
  public ContactDao contactDao() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  // Same lazy, locked creation, for group membership rows.
  @Override
  public GroupDao groupDao() {
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }

  // Same lazy, locked creation, for messages.
  @Override
  public MessageDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  // Same lazy, locked creation, for verification requests. All five accessors share this object's
  // lock.
  @Override
  public VerifyFriendDao verifyFriendDao() {
    if (_verifyFriendDao != null) {
      return _verifyFriendDao;
    } else {
      synchronized(this) {
        if(_verifyFriendDao == null) {
          _verifyFriendDao = new VerifyFriendDao_Impl(this);
        }
        return _verifyFriendDao;
      }
    }
  }
}
