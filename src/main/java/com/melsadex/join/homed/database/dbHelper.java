/*
 * Stores search keywords, user records, image records and keyed update and data entries in one
 * SQLite file, behind a shared helper obtained through getInstance. The constructor opens a
 * writable connection once, and every public method reuses that database field: it opens a cursor,
 * reads or writes, and closes the cursor before returning. Most save methods follow one pattern:
 * query by the record's key, insert when the cursor is empty, otherwise update the matching rows.
 * Reads copy cursor columns onto UserInfo, ImageItem, UpdateInfo or DataViewInfo objects, and
 * return null or an empty list when nothing matches.
 */
package com.melsadex.join.homed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melsadex.join.homed.photo.ImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class dbHelper {

    /**
     * Created once per instance; the database below comes from it and is held open for the
     * lifetime of the object rather than reopened per call.
     */
    private DbOpenHelper openHelper;
    private SQLiteDatabase database;

    /**
     * Static, so it is shared by every instance; getInstance sets it to the application context,
     * and the constructor overwrites it with whatever context it receives.
     */
    private static Context context = null;
    private static dbHelper instance = null;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 构造函数
     *
     * @param context
     */
    public dbHelper(Context context) {
        // The file name and the version number 10 are passed to DbOpenHelper; rows written by
        // earlier builds live in this same file.
        openHelper = new DbOpenHelper(context, "db_offline.db", null, 10);
        // Obtained here once, so every later query runs on this single connection.
        database = openHelper.getWritableDatabase();

        this.context = context;
    }

    /**
     * Lazily creates the shared instance on the first call and returns it unchanged afterwards;
     * later calls ignore their argument. Passing the application context instead of the caller's
     * context keeps the helper from holding on to a short-lived context.
     */
    public static dbHelper getInstance(Context _context) {
        if (instance == null) {
            context = _context.getApplicationContext();
            instance = new dbHelper(context);
        }

        return instance;
    }

    /**
     * 删除表
     *
     * @return
     */
    public Boolean deleteTable(String tableName) {

        // Removes every row but keeps the table and its schema. The name is joined into the SQL
        // text, so it must be an exact table name; an SQLException from a bad name becomes a false
        // result instead of propagating.
        String sql = "DELETE FROM " + tableName;
        try {
            database.execSQL(sql);
        } catch (SQLException e) {

            return false;
        }

        return true;
    }

    //////////////////////以 下 为 搜 索 历 史 表 相 关 函 数/////////////////////////
	public static enum UpdateType {
		/**
		 * saveUpdate and getUpdate store and match these constants by their toString() name in the
		 * type column, so renaming a constant leaves its existing rows unreachable.
		 */
		UpdateVersion,
		UpdateHistory,
		UpdateFavorite,
		UpdateOrder,
		UpdateDownload,
		UpdateApplyRelevance,
		UpdateMessage
	}

	/**
	 * Empties the keyword table; returns false only if execSQL throws an SQLException.
	 */
	public Boolean clearSearch() {
		String sql = "DELETE FROM table_search";
		try {
			database.execSQL(sql);
		} catch (SQLException e) {

			return false;
		}

		return true;

	}


    /**
	 * 删除搜索表中已经存在的单个记录
	 *
	 * @param mSearhHistory
	 */
	public void deleteSearch(SearchHistory mSearhHistory) {

		// The lookup only decides whether a delete is needed; when no row has this keyword the
		// method returns without touching the table.
		Cursor cursor = database.query("table_search", null, DbColumns.SearchColumns.KEYWORD + " = ?",
				new String[]{mSearhHistory.getKeyword()}, null, null, null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}

		String whereUser = DbColumns.SearchColumns.KEYWORD + " = ? ";
		// Removes every row with this keyword, so duplicates of the same keyword all disappear
		// together.
		database.delete("table_search", whereUser, new String[]{mSearhHistory.getKeyword()});

		if (cursor != null) {
			cursor.close();
		}
	}


	/**
	 * 构造搜索表的Values
	 *
	 * @param mSearchHs
	 * @return
	 */
	private ContentValues buildsearchValues(SearchHistory mSearchHs) {
		ContentValues values = new ContentValues();

		// Only the keyword column is filled; any other columns of table_search keep their table
		// defaults on insert.
		values.put(DbColumns.SearchColumns.KEYWORD, mSearchHs.getKeyword());

		return values;
	}

	/**
	 * 存储搜索记录
	 */
	public void saveSearch(SearchHistory mSearch) {
		// Runs first so that any earlier row for the same keyword is removed before it is stored
		// again.
		deleteSearch(mSearch);

		Cursor cursor = database.query("table_search", null, DbColumns.SearchColumns.KEYWORD + " = ?",
				new String[]{mSearch.getKeyword()}, null, null, null);
		ContentValues values = buildsearchValues(mSearch);
		// Because deleteSearch has just removed rows with this keyword, the count is normally zero
		// and the keyword is inserted as a new row; the update branch is only reached if a
		// matching row is still present.
		if (cursor.getCount() == 0) {
			database.insert("table_search", null, values);
		} else {
			database.update("table_search", values, DbColumns.SearchColumns.KEYWORD + "=?", new String[]{mSearch.getKeyword()});
		}
		if (cursor != null) {
			cursor.close();
		}
	}


	/**
	 * last_program caps how many rows are returned and offset skips rows first; for example (10,
	 * 20) skips 20 rows and returns at most the next 10.
	 */
	public List<SearchHistory> getSearchHistory(int last_program, int offset) {

		String sql = "select * from table_search "
				+ "desc limit " + last_program + " offset " + offset;

		Cursor cursor = database.rawQuery(sql, null);

		List<SearchHistory> get_Searchhstory_List = new ArrayList<SearchHistory>();

		// Collects one SearchHistory per row with only its keyword set; the list is empty when the
		// table has no rows or the offset passes the end.
		while (cursor != null && cursor.moveToNext()) {
			SearchHistory mSearch = new SearchHistory();

			mSearch.setKeyword(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.SearchColumns.KEYWORD)));

			get_Searchhstory_List.add(mSearch);
		}
		if (cursor != null) {
			cursor.close();
		}

		return get_Searchhstory_List;
	}


    /**
     * 找到搜索表的记录数
     *
     * @return
     */
    public long getSearchCount() {

        long count = 0;
        String sql = "select count(*) from table_search";
        Cursor cursor = database.rawQuery(sql, null);

        // count(*) always yields one row, so moveToFirst reads it; count stays 0 if no cursor is
        // returned.
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return count;
    }

    /**
     * 构造用户表的Values
     *
     * @param userInfo
     * @return
     */
    private ContentValues buildUserValues(UserInfo userInfo) {
        // Shared by insert and update in saveUser, so every user column is rewritten on each save,
        // including nulls from unset fields.
        ContentValues values = new ContentValues();

        values.put(DbColumns.UserColumns.USER_ID, userInfo.getUserId());
        values.put(DbColumns.UserColumns.NAME, userInfo.getName());
        values.put(DbColumns.UserColumns.TOKEN, userInfo.getToken());
        values.put(DbColumns.UserColumns.EMAIL, userInfo.getEmail());
        values.put(DbColumns.UserColumns.AVATAR, userInfo.getAvatar());
        values.put(DbColumns.UserColumns.PHONE, userInfo.getPhone());
        values.put(DbColumns.UserColumns.LEVEL, userInfo.getLevel());
        values.put(DbColumns.UserColumns.STATUS, userInfo.getStatus());
        values.put(DbColumns.UserColumns.FLAG, userInfo.getFlag());

        return values;
    }

    /**
     * 存储用户信息
     *
     * @param userInfo
     */
    public void saveUser(UserInfo userInfo) {
        // User id is the upsert key: an existing id is overwritten with all fields of userInfo, a
        // new id adds a row.
        String sql = "select * from table_user"
                + " where " + DbColumns.UserColumns.USER_ID + " = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{userInfo.getUserId()});

        ContentValues values = buildUserValues(userInfo);
        if (cursor.getCount() == 0) {

            database.insert("table_user", null, values);
        } else {

            database.update("table_user", values, DbColumns.UserColumns.USER_ID + "=?", new String[]{userInfo.getUserId()});
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 删除用户信息
     *
     * @param userId
     */
    public Boolean deleteUser(String userId) {
        String sql = "select * from table_user"
                + " where " + DbColumns.UserColumns.USER_ID + " = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{userId});

        // A missing id returns false without deleting anything; otherwise all rows with that id
        // are removed and true is returned.
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        } else {
            String whereUser = DbColumns.UserColumns.USER_ID + "=?";
            database.delete("table_user", whereUser, new String[]{userId});
        }

        if (cursor != null) {
            cursor.close();
        }

        return true;
    }

    /**
     * 由userId获取用户信息
     *
     * @param userId
     * @return
     */
    public UserInfo getUser(String userId) {
        String sql = "select * from table_user"
                + " where " + DbColumns.UserColumns.USER_ID + " = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{userId});
        UserInfo userInfo = null;
        // Only the first matching row is read; the result stays null when the id is not stored.
        if (cursor != null && cursor.moveToNext()) {
            userInfo = new UserInfo();

            userInfo.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.USER_ID)));
            userInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.NAME)));
            userInfo.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.PHONE)));
            userInfo.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.EMAIL)));
            userInfo.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.AVATAR)));
            userInfo.setToken(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.TOKEN)));
            userInfo.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.LEVEL)));
            userInfo.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.STATUS)));
            userInfo.setFlag(cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.FLAG)));
        }

        if (cursor != null) {
            cursor.close();
        }

        return userInfo;
    }

    /**
     * 获取全部用户
     *
     * @return
     */
    public List<UserInfo> getAllUsers() {
        // where(1=1) matches every row, so this returns all users, or an empty list for an empty
        // table.
        String sql = "select * from table_user where(1=1)";

        Cursor cursor = database.rawQuery(sql, null);

        List<UserInfo> users = new ArrayList<UserInfo>();

        while (cursor != null && cursor.moveToNext()) {
            UserInfo userInfo = new UserInfo();

            userInfo.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.USER_ID)));
            userInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.NAME)));
            userInfo.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.PHONE)));
            userInfo.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.EMAIL)));
            userInfo.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.AVATAR)));
            userInfo.setToken(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.TOKEN)));
            userInfo.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.LEVEL)));
            userInfo.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.STATUS)));
            userInfo.setFlag(cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.FLAG)));

            users.add(userInfo);
        }

        if (cursor != null) {
            cursor.close();
        }

        return users;
    }

    /**
     * 构造图片表的Values
     *
     * @param imageItem
     * @return
     */
    private ContentValues buildImageValues(ImageItem imageItem) {
        ContentValues values = new ContentValues();

        // The image columns are named through DbColumns.UserColumns constants; saveImage,
        // deleteImage, getImage and getAllImages all use those same constants.
        values.put(DbColumns.UserColumns.IMAGE_ID, imageItem.imageId);
        values.put(DbColumns.UserColumns.IMAGE_PATH, imageItem.getImagePath());
        values.put(DbColumns.UserColumns.THUMBNAIL_PATH, imageItem.getThumbnailPath());

        return values;
    }

    /**
     * 存储图片
     *
     * @param imageItem
     */
    public void saveImage(ImageItem imageItem) {
        // Image path is the upsert key here, so saving the same path twice replaces the id and
        // thumbnail path instead of adding a row.
        String sql = "select * from table_image"
                + " where " + DbColumns.UserColumns.IMAGE_PATH + " =? ";

        Cursor cursor = database.rawQuery(sql, new String[]{imageItem.getImagePath()});

        ContentValues values = buildImageValues(imageItem);
        if (cursor.getCount() == 0) {

            database.insert("table_image", null, values);
        } else {

            database.update("table_image", values, DbColumns.UserColumns.IMAGE_PATH + "=?", new String[]{imageItem.imagePath});
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 删除图片
     *
     * @param path
     */
    public Boolean deleteImage(String path) {
        String sql = "select * from table_image"
                + " where " + DbColumns.UserColumns.IMAGE_PATH + " =? ";

        Cursor cursor = database.rawQuery(sql, new String[]{path});

        // Returns false when no row has this path; otherwise deletes every row with it and returns
        // true.
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        } else {
            String whereUser = DbColumns.UserColumns.IMAGE_PATH + "=?";
            database.delete("table_image", whereUser, new String[]{path});
        }

        if (cursor != null) {
            cursor.close();
        }

        return true;
    }

    /**
     * 由图片路径获取图片信息
     *
     * @param path
     * @return
     */
    public ImageItem getImage(String path) {
        String sql = "select * from table_image"
                + " where " + DbColumns.UserColumns.IMAGE_PATH + " = ?";

        Cursor cursor = database.rawQuery(sql, new String[]{path});
        ImageItem imageItem = null;
        // Reads only the first row for the path and returns null when the path is not stored.
        if (cursor != null && cursor.moveToNext()) {
            imageItem = new ImageItem();

            imageItem.setImageId(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.IMAGE_ID)));
            imageItem.setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.THUMBNAIL_PATH)));
            imageItem.setImagePath(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.IMAGE_PATH)));
        }

        if (cursor != null) {
            cursor.close();
        }

        return imageItem;
    }

    /**
     * 获取全部图片
     *
     * @return
     */
    public List<ImageItem> getAllImages() {
        // Returns every stored image with id, thumbnail path and image path filled, or an empty
        // list.
        String sql = "select * from table_image where(1=1)";

        Cursor cursor = database.rawQuery(sql, null);

        List<ImageItem> imageItems = new ArrayList<ImageItem>();

        while (cursor != null && cursor.moveToNext()) {
            ImageItem imageItem = new ImageItem();

            imageItem.setImageId(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.IMAGE_ID)));
            imageItem.setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.THUMBNAIL_PATH)));
            imageItem.setImagePath(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UserColumns.IMAGE_PATH)));

            imageItems.add(imageItem);
        }

        if (cursor != null) {
            cursor.close();
        }

        return imageItems;
    }

    /**
     * 找到图片表的记录数
     *
     * @return
     */
    public long getImageCount() {

        // Same single-row count(*) read as getSearchCount, over the image table.
        long count = 0;
        String sql = "select count(*) from table_image";
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return count;
    }

    /**
     * saveData and getData store these constants by their toString() name, so the constant names
     * are part of the stored key.
     */
    public enum DataType{
        DataVod,
        DataBackTv,
        DataMusic,
        DataNews
    }

    /**
     * 构造更新表的Values
     *
     * @return
     */
    private ContentValues buildUpdateValues(String type, String key, String value, String extra, int order) {
        // The order value is stored as an integer column next to the four text fields.
        ContentValues values = new ContentValues();

        values.put(DbColumns.UpdateColumns.TYPE, type);
        values.put(DbColumns.UpdateColumns.KEY, key);
        values.put(DbColumns.UpdateColumns.VALUE, value);
        values.put(DbColumns.UpdateColumns.EXTRA, extra);
        values.put(DbColumns.UpdateColumns.ORDER, order);

        return values;
    }

    public void saveUpdate(UpdateType type, String key, String value, String extra, int order) {
        System.out.println("=======insert========  ");
        // An entry is identified by the pair of type name and key; the same key under two
        // UpdateType values gives two separate rows.
        String sql = "select * from table_update"
                + " where " + DbColumns.UpdateColumns.TYPE + " = ? AND "
                + DbColumns.UpdateColumns.KEY + " = ? ";

        Cursor cursor = database.rawQuery(sql, new String[]{type.toString(), String.valueOf(key)});

        ContentValues values = buildUpdateValues(type.toString(), key, value, extra, order);
        // For example saveUpdate(UpdateVersion, "k", "1", null, 0) inserts a row, and a second
        // call with "k" and value "2" updates that row's value, extra and order in place.
        if (cursor.getCount() == 0) {
            database.insert("table_update", null, values);
        } else {
            database.update("table_update", values, DbColumns.UpdateColumns.TYPE + "=? AND "
                    + DbColumns.UpdateColumns.KEY + "=?", new String[]{type.toString(), key});
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    public UpdateInfo getUpdate(UpdateType type, String key) {
        String sql = "select * from table_update"
                + " where " + DbColumns.UpdateColumns.TYPE + " = ? AND "
                + DbColumns.UpdateColumns.KEY + " = ? ";

        Cursor cursor = database.rawQuery(sql, new String[]{type.toString(), String.valueOf(key)});
        UpdateInfo dataInfo = null;
        // Returns null when no entry exists for this type and key; otherwise the first matching
        // row is copied into a new UpdateInfo.
        if (cursor != null && cursor.moveToNext()) {
            dataInfo = new UpdateInfo();

            dataInfo.setType(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UpdateColumns.TYPE)));
            dataInfo.setKey(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UpdateColumns.KEY)));
            dataInfo.setExtra(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UpdateColumns.EXTRA)));
            dataInfo.setValue(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.UpdateColumns.VALUE)));
            dataInfo.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.UpdateColumns.ORDER)));
        }

        if (cursor != null) {
            cursor.close();
        }

        return dataInfo;
    }

    private ContentValues buildDataValues(String type, String key, String value, String extra) {
        ContentValues values = new ContentValues();

        values.put(DbColumns.DataViewColumns.TYPE, type);
        values.put(DbColumns.DataViewColumns.KEY, key);
        values.put(DbColumns.DataViewColumns.VALUE, value);
        values.put(DbColumns.DataViewColumns.EXTRA, extra);

        return values;
    }

    public void saveData(DataType type, String key, String value, String extra) {
        System.out.println("=======insert========  ");
        // Here the value is part of the key as well: an entry is identified by type, key and value
        // together.
        String sql = "select * from table_dataview"
                + " where " + DbColumns.DataViewColumns.TYPE + " = ? AND "
                + DbColumns.DataViewColumns.KEY + " = ? AND "
                + DbColumns.DataViewColumns.VALUE + " = ? ";

        Cursor cursor = database.rawQuery(sql,
                new String[]{type.toString(), String.valueOf(key), String.valueOf(value)});

        ContentValues values = buildDataValues(type.toString(), key, value, extra);
        // So a save only changes extra on an existing triple: saveData(DataVod, "a", "b", "x")
        // then saveData(DataVod, "a", "b", "y") leaves one row whose extra is "y", while
        // saveData(DataVod, "a", "c", "z") adds a second row.
        if (cursor.getCount() == 0) {
            database.insert("table_dataview", null, values);
        } else {
            database.update("table_dataview", values, DbColumns.DataViewColumns.TYPE + "=? AND "
                    + DbColumns.DataViewColumns.KEY + "=? AND " + DbColumns.DataViewColumns.VALUE + "=?",
                    new String[]{type.toString(), key, value});
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    public DataViewInfo getData(DataType type, String key, String value) {
        String sql = "select * from table_dataview"
                + " where " + DbColumns.DataViewColumns.TYPE + " = ? AND "
                + DbColumns.DataViewColumns.KEY + " = ? AND "
                + DbColumns.DataViewColumns.VALUE + " = ? ";

        Cursor cursor = database.rawQuery(sql,
                new String[]{type.toString(), String.valueOf(key), String.valueOf(value)});
        DataViewInfo dataInfo = null;
        // Matches the full type, key and value triple used by saveData; returns null when that
        // exact triple was never saved.
        if (cursor != null && cursor.moveToNext()) {
            dataInfo = new DataViewInfo();

            dataInfo.setType(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.DataViewColumns.TYPE)));
            dataInfo.setKey(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.DataViewColumns.KEY)));
            dataInfo.setExtra(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.DataViewColumns.EXTRA)));
            dataInfo.setValue(cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.DataViewColumns.VALUE)));
        }

        if (cursor != null) {
            cursor.close();
        }

        return dataInfo;
    }
}
