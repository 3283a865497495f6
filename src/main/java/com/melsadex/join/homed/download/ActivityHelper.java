/*
 * Opens download_records.db at version 1; SQLiteOpenHelper runs onCreate only when the file is
 * new.
 */
package com.melsadex.join.homed.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download records database of DownloadRecordManager: one "records" table, one row per
 * downloaded programme.
 */
class ActivityHelper extends SQLiteOpenHelper {
    ActivityHelper(Context context) {
        super(context, "download_records.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // content_id is the primary key, so each programme has at most one row.
        db.execSQL("CREATE TABLE records (content_id INTEGER PRIMARY KEY, content_json TEXT, file TEXT,"
                + " file_size INTEGER, status INTEGER, type INTEGER, url TEXT, play_time INTEGER DEFAULT 0)");
    }

    /**
     * Empty: while the version stays 1 it is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
