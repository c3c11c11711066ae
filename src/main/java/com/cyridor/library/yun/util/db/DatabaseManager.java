/*
 * Wraps one SQLite database holding two tables: recorded video clips with their start, duration
 * and stop times, and queued commands keyed by a time string. A single lazily created instance is
 * shared. init must run before any other call, since every query and write goes through the db
 * field it opens. Video rows are added from file metadata and searched by matchSource, which walks
 * a time range in fixed steps and returns clip offsets. Command rows go through the inner
 * CommandTable, which uses the same db handle, and the public wrappers are synchronized on the
 * manager.
 */
package com.cyridor.library.yun.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.net.socket.data.command.MsgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseManager {

    private static final String TAG = "DatabaseManager";
    private static final String DATABASE_NAME = "VideoInfo.db";

    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_NAME = "videoinfo";
    private static final String COMMAND_TABLE_NAME = "commandinfo";

    private static final String PATH = "path";
    private static final String START = "startTime";
    private static final String DURATION = "duration";
    private static final String STOP = "stopTime";

    /**
     * Package-visible SQL for the clip table; start, duration and stop are integer columns in the
     * units written by insertDataBase.
     */
    static final String CREATE_VIDEO_INFO = "create table " + TABLE_NAME + " (id integer primary key autoincrement, "
            + PATH + " text" + ", " + START + " integer" + ", " + DURATION + " integer" + ", "
            + STOP + " integer" + ")";

    public static final String MSG_TIME = "T";
    public static final String ACTION_ID = "AID";
    public static final String MEDIA_TYPE = "MT";
    public static final String ACTION_RULE = "AR";
    public static final String FILE_TYPE = "FT";
    public static final String MEDIA_PATH = "MP";

    /**
     * Package-visible SQL for the command table; T is stored as text and is the key used for
     * deleting and looking up commands.
     */
    static final String CREATE_COMMAND_INFO_TABLE = "create table " + COMMAND_TABLE_NAME
            + " (id integer primary key autoincrement, "
            + MSG_TIME + " text" + ", "
            + ACTION_ID + " text" + ", "
            + MEDIA_TYPE + " integer" + ", "
            + ACTION_RULE + " text" + ", "
            + FILE_TYPE + " text" + ", "
            + MEDIA_PATH + " text"
            + ")";

    private SQLiteDatabase db;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DatabaseManager instance;

    /**
     * Reassigned for every matched row, so it ends up holding only the last result created.
     */
    private MatchResult result;

    private CommandTable commandTable;

    /**
     * The null check always passes in a fresh object, so every instance gets its own CommandTable.
     */
    private DatabaseManager() {
        if (commandTable == null) {
            commandTable = new CommandTable();
        }
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens or creates VideoInfo.db at version 2 through VideoInfoDatabase.
     */
    public void init(Context context) {
        db = new VideoInfoDatabase(context, DATABASE_NAME, null, DATABASE_VERSION).getWritableDatabase();
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    public synchronized void insertDataBase(String path) {
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            // Missing or non-numeric duration metadata makes Integer.valueOf throw
            // NumberFormatException, a RuntimeException, so the catch below skips the insert and
            // only logs.
            long dur = Integer.valueOf(mmr.extractMetadata(mmr.METADATA_KEY_DURATION));

            long stop = VideoDirObserver.getTimestamp(mmr.extractMetadata(mmr.METADATA_KEY_DATE));
            ContentValues videoInfo = new ContentValues();
            videoInfo.put(PATH, path);
            // The metadata date is taken as the end of recording, so start is stop minus the
            // duration: stop 90000 and duration 30000 store start 60000.
            videoInfo.put(START, stop - dur);
            videoInfo.put(DURATION, dur);
            videoInfo.put(STOP, stop);
            Log.i(TAG, "insert db: " + path + " " + stop);
            db.insert(TABLE_NAME, null, videoInfo);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.i(TAG, "path:" + path + " " + e.toString());
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (RuntimeException | java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void deleteFromDatabase(String path) {

        if (!db.isOpen()) {
            Log.i(TAG, "database has been closed");
            return;
        }

        // A null path clears the whole clip table rather than matching nothing.
        if (path != null) {
            Log.i(TAG, "delete dbrow: " + path);
            db.delete(TABLE_NAME, PATH + " = ?", new String[]{path});
        } else {
            Log.i(TAG, "delete all table data");
            db.delete(TABLE_NAME, null, null);
        }
    }

    /**
     * Builds one MatchResult per clip row that covers each probed time. start is a probe time
     * compared against the stored START and STOP columns, step is the stride, and end is the last
     * time probed. The do-while probes at least once, even when start is already past end, and a
     * probe with no covering row just moves on by step. Each result holds the offset into the
     * clip, the step-aligned stop offset and the probe time that matched.
     */
    public List<MatchResult> matchSource(long start, long step, long end) {
        synchronized (this) {
            List<MatchResult> list = new ArrayList<>();
            do {
                Cursor cursor = db.query(TABLE_NAME, new String[]{PATH, START, DURATION, STOP}, START + "<=?" + " AND " + STOP + ">=?",
                        new String[]{start + "", start + ""}, null, null, null);
                if (cursor != null && cursor.getCount() != -1) {
                    if (cursor.moveToFirst()) {

                        do {
                            String clipPath = cursor.getString(cursor.getColumnIndex(PATH));
                            long clipStart = cursor.getLong(cursor.getColumnIndex(START));
                            long clipDuration = cursor.getLong(cursor.getColumnIndex(DURATION));
                            long clipStop = cursor.getLong(cursor.getColumnIndex(STOP));
                            Log.i(TAG, "p=" + clipPath + " b=" + clipStart + " s=" + clipDuration + " e=" + clipStop);
                            long offset = 0;
                            long st = 0;
                            result = new MatchResult();
                            offset = start - clipStart;
                            // E.g. clipStart 1000, clipDuration 10000, start 3000, step 2000 give offset 2000. If the
                            // clip ends by end, st = (8000/2000)*2000 + 2000 = 10000; otherwise
                            // only the span up to end is stepped.
                            st = clipStop <= end ? (((clipDuration - offset) / step) * step + offset) : (((end - clipStart - offset) / step) * step + offset);
                            result.setPath(clipPath);
                            result.setStart(offset);
                            result.setStop(st);
                            // Records the probe time that matched before start is moved forward
                            // below.
                            result.setRealStartTime(start);
                            list.add(result);
                            // This equals clipStart + st, the absolute time of that aligned point. The
                            // next row and the step added below continue from there.
                            start = start + st - offset;
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                start += step;
            } while (start <= end);
            return list;
        }

    }

    /**
     * A single insert without a transaction; time becomes the row's T key.
     */
    public synchronized void addCommand(String time, MsgInfo.MsgObject msgObject) {
        commandTable.insertCommand(time, msgObject);
    }

    public synchronized void addCommandList(List<MsgInfo> msgInfoList) {
        try {
            db.beginTransaction();
            // Each message gets the current millisecond plus its index as its T key, so keys
            // within one batch differ: 5000, 5001 and 5002 for three messages.
            long time = System.currentTimeMillis();
            for (MsgInfo msgInfo : msgInfoList) {
                commandTable.insertCommand(time + "", msgInfo.getMsgObject());
                time++;
            }
            // If an SQLException escapes before this line, endTransaction below runs without it
            // and the batch is rolled back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteCommand(String time) {
        commandTable.deleteCommand(time);
    }

    public synchronized Map<String, String> getCommand(String time) {

        return commandTable.queryCommand(time);
    }


    /**
     * An inner, non-static class, so each instance holds a reference to the manager; null and -1
     * mark fields not yet set.
     */
    public class MatchResult {
        private String path = null;
        private long start = -1;
        private long stop = -1;
        private long realStartTime = -1;

        public long getRealStartTime() {
            return realStartTime;
        }

        public void setRealStartTime(long realStartTime) {
            this.realStartTime = realStartTime;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getStop() {
            return stop;
        }

        public void setStop(long stop) {
            this.stop = stop;
        }

        @Override
        public String toString() {
            return "MatchResult{" +
                    "path='" + path + '\'' +
                    ", start=" + start +
                    ", stop=" + stop +
                    ", realStartTime=" + realStartTime +
                    '}';
        }
    }

    /**
     * Writes and reads the command table through the outer db field, so it needs init to have run.
     * Its methods are synchronized on this helper in addition to the manager's own lock.
     */
    private class CommandTable {

        private static final String TAG = "CommandTable";

        private synchronized void insertCommand(String time, MsgInfo.MsgObject msgObject) {
            ContentValues command = new ContentValues();
            command.put(MSG_TIME, time);
            command.put(ACTION_ID, msgObject.getActionID());
            command.put(MEDIA_TYPE, msgObject.getMediaType());
            command.put(ACTION_RULE, msgObject.getActionRules());
            command.put(FILE_TYPE, msgObject.getFileType());
            command.put(MEDIA_PATH, msgObject.getMediaDirPath());
            Log.i(TAG, "insert command: " + command.toString());
            db.insert(COMMAND_TABLE_NAME, null, command);
        }

        /**
         * A null time clears every command, and a closed database makes the call a no-op.
         */
        private synchronized void deleteCommand(String time) {

            if (!db.isOpen()) {
                Log.i(TAG, "database has been closed");
                return;
            }

            if (time != null) {
                Log.i(TAG, "delete command: " + time);
                db.delete(COMMAND_TABLE_NAME, MSG_TIME + " = ?", new String[]{time});
            } else {
                Log.i(TAG, "delete all command");
                db.delete(COMMAND_TABLE_NAME, null, null);
            }
        }

        /**
         * Scans every command row in the order the query returns them, and an empty time returns
         * the first row. The FILE_TYPE column is not copied into the map, and MEDIA_TYPE is turned
         * into a decimal string. Returns null when the table is empty or no row qualifies.
         */
        private synchronized Map<String, String> queryCommand(String time) {

            Map<String, String> command = null;

            boolean isFuzzyQuery = StringUtils.isEmpty(time);

            Cursor cursor = db.query(COMMAND_TABLE_NAME, null, null, null, null, null, null);
            if (cursor == null && cursor.getCount() == -1) {
                return command;
            }
            if (cursor.moveToFirst()) {
                do {
                    String nowTime = cursor.getString(cursor.getColumnIndex(MSG_TIME));
                    if (isFuzzyQuery) {
                        command = new HashMap<>();
                        command.put(MSG_TIME, nowTime);
                        command.put(ACTION_ID, cursor.getString(cursor.getColumnIndex(ACTION_ID)));
                        command.put(MEDIA_TYPE, cursor.getInt(cursor.getColumnIndex(MEDIA_TYPE)) + "");
                        command.put(ACTION_RULE, cursor.getString(cursor.getColumnIndex(ACTION_RULE)));
                        command.put(MEDIA_PATH, cursor.getString(cursor.getColumnIndex(MEDIA_PATH)));
                        Log.i(TAG, "match any: " + nowTime);
                        break;
                    } else if (!time.equals(nowTime)) {
                        // the first command whose time differs from the given one is returned
                        command = new HashMap<>();
                        command.put(MSG_TIME, nowTime);
                        command.put(ACTION_ID, cursor.getString(cursor.getColumnIndex(ACTION_ID)));
                        command.put(MEDIA_TYPE, cursor.getInt(cursor.getColumnIndex(MEDIA_TYPE)) + "");
                        command.put(ACTION_RULE, cursor.getString(cursor.getColumnIndex(ACTION_RULE)));
                        command.put(MEDIA_PATH, cursor.getString(cursor.getColumnIndex(MEDIA_PATH)));
                        Log.i(TAG, "match : " + nowTime);
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return command;
        }
    }
}
