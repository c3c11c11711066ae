/*
 * Creates the SQLite schema for the video database: a videoinfo table of file paths with start,
 * duration and stop times, and a commandinfo table.
 */
package com.cyridor.library.yun.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoInfoDatabase extends SQLiteOpenHelper {


    public VideoInfoDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables use an autoincrement integer id as the primary key; onCreate runs only when
        // the database file does not exist yet.
        String sql = "create table videoinfo (id integer primary key autoincrement, "
                + "path text, startTime integer, duration integer, stopTime integer)";
        db.execSQL(sql);

        String commandInfoSql = "create table commandinfo (id integer primary key autoincrement, "
                + "T text, AID text, MT integer, AR text, FT text, MP text)";
        db.execSQL(commandInfoSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database at version 1 or 2 gains only the commandinfo table and keeps its videoinfo
        // rows; any other older version is left unchanged.
        if (oldVersion == 1 || oldVersion == 2) {
            String sql = "create table commandinfo (id integer primary key autoincrement, "
                    + "T text, AID text, MT integer, AR text, FT text, MP text)";
            db.execSQL(sql);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}
