/*
 * Builds the schema of a SQLite database whose file name and version the caller passes in;
 * SQLiteOpenHelper runs onCreate on first open and onUpgrade when the stored version is lower than
 * the given one. Every column name comes from the DbColumns classes, so a rename there changes
 * both the schema and the queries that use it.
 */
package com.melsadex.join.homed.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables of the offline database that dbHelper queries: table_search, table_user,
 * table_image, table_update and table_dataview. An upgrade drops them and creates them anew.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * The tables onUpgrade drops; a table added to onCreate but not here keeps its old schema
	 * after an upgrade, because CREATE TABLE IF NOT EXISTS then skips it.
	 */
	private static final String[] TABLES = {
			"table_search", "table_user", "table_image", "table_update", "table_dataview"
	};

	public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS table_search ("
				+ DbColumns.SearchColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DbColumns.SearchColumns.KEYWORD + " TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS table_user ("
				+ DbColumns.UserColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DbColumns.UserColumns.USER_ID + " TEXT, "
				+ DbColumns.UserColumns.NAME + " TEXT, "
				+ DbColumns.UserColumns.TOKEN + " TEXT, "
				+ DbColumns.UserColumns.EMAIL + " TEXT, "
				+ DbColumns.UserColumns.AVATAR + " TEXT, "
				+ DbColumns.UserColumns.PHONE + " TEXT, "
				+ DbColumns.UserColumns.LEVEL + " INTEGER, "
				+ DbColumns.UserColumns.STATUS + " INTEGER, "
				+ DbColumns.UserColumns.FLAG + " INTEGER)");

		// table_image takes _ID and its image columns from UserColumns, as it has no columns class
		// of its own.
		db.execSQL("CREATE TABLE IF NOT EXISTS table_image ("
				+ DbColumns.UserColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DbColumns.UserColumns.IMAGE_ID + " TEXT, "
				+ DbColumns.UserColumns.IMAGE_PATH + " TEXT, "
				+ DbColumns.UserColumns.THUMBNAIL_PATH + " TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS table_update ("
				+ DbColumns.UpdateColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DbColumns.UpdateColumns.TYPE + " TEXT, "
				+ DbColumns.UpdateColumns.KEY + " TEXT, "
				+ DbColumns.UpdateColumns.VALUE + " TEXT, "
				+ DbColumns.UpdateColumns.EXTRA + " TEXT, "
				+ DbColumns.UpdateColumns.ORDER + " INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS table_dataview ("
				+ DbColumns.DataViewColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DbColumns.DataViewColumns.TYPE + " TEXT, "
				+ DbColumns.DataViewColumns.KEY + " TEXT, "
				+ DbColumns.DataViewColumns.VALUE + " TEXT, "
				+ DbColumns.DataViewColumns.EXTRA + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored row, including search history, the user and
		// cached update data, with nothing carried over.
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
