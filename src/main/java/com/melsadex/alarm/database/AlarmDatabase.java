/*
 * Every call opens a new helper on the application context and closes it before returning, so no
 * connection stays open between calls. One row per alarm and manager pair is kept, because
 * (alarm_id, user_id) is the primary key. saveRecord writes the current time, and findRecord reads
 * it back or gives null.
 */
package com.melsadex.alarm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsadex.join.homed.application.BaseApplication;

/**
 * The alarms a manager has submitted from this phone ("本地提交记录"): such an alarm may be
 * relieved without calling the alarmer first.
 */
public final class AlarmDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "submit_record";
    private AlarmDatabase(Context context) {
        // Schema version 1 of file alarm_records.db; onCreate builds the table on first open.
        super(context, "alarm_records.db", null, 1);
    }

    private static AlarmDatabase open() {
        return new AlarmDatabase(BaseApplication.instance);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key lets the same alarm hold one row for each manager.
        db.execSQL("CREATE TABLE " + TABLE + " (alarm_id INTEGER NOT NULL, user_id TEXT NOT NULL,"
                + " time INTEGER NOT NULL, PRIMARY KEY (alarm_id, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The manager submitted this alarm now. */
    public static void saveRecord(long alarmId, String userId) {
        ContentValues values = new ContentValues();
        values.put("alarm_id", alarmId);
        values.put("user_id", userId);
        values.put("time", System.currentTimeMillis());
        AlarmDatabase db = open();
        try {
            // CONFLICT_REPLACE makes a second submit by the same manager overwrite the row with
            // the new time instead of failing.
            db.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /** The manager's submit record of this alarm, or null. */
    public static Record findRecord(long alarmId, String userId) {
        AlarmDatabase db = open();
        Cursor cursor = db.getReadableDatabase().query(TABLE, new String[]{"time"},
                "alarm_id = ? AND user_id = ?", new String[]{String.valueOf(alarmId), userId},
                null, null, null);
        try {
            // The key allows at most one row, so the first row is the whole answer; with no row
            // the result is null.
            return cursor.moveToFirst() ? new Record(alarmId, userId, cursor.getLong(0)) : null;
        } finally {
            cursor.close();
            // The cursor is closed before the helper that owns the database.
            db.close();
        }
    }

    public static final class Record {
        public final long alarmId;
        public final String userId;
        public final long time;

        Record(long alarmId, String userId, long time) {
            this.alarmId = alarmId;
            this.userId = userId;
            this.time = time;
        }
    }
}
