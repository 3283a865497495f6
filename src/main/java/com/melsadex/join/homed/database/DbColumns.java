package com.melsadex.join.homed.database;

import android.provider.BaseColumns;

/**
 * Column names of the offline database, shared by DbOpenHelper (which creates the tables) and
 * dbHelper (which queries them). Names that are SQL keywords on their own (order, key, value) are
 * given a prefix so they can be written unquoted.
 */
public final class DbColumns {

	private DbColumns() {
	}

	/** table_search */
	public static final class SearchColumns implements BaseColumns {
		public static final String KEYWORD = "keyword";
	}

	/** table_user, and the columns of table_image */
	public static final class UserColumns implements BaseColumns {
		public static final String USER_ID = "user_id";
		public static final String NAME = "name";
		public static final String TOKEN = "token";
		public static final String EMAIL = "email";
		public static final String AVATAR = "avatar";
		public static final String PHONE = "phone";
		public static final String LEVEL = "level";
		public static final String STATUS = "status";
		public static final String FLAG = "flag";

		public static final String IMAGE_ID = "image_id";
		public static final String IMAGE_PATH = "image_path";
		public static final String THUMBNAIL_PATH = "thumbnail_path";
	}

	/** table_update */
	public static final class UpdateColumns implements BaseColumns {
		public static final String TYPE = "update_type";
		public static final String KEY = "update_key";
		public static final String VALUE = "update_value";
		public static final String EXTRA = "update_extra";
		public static final String ORDER = "update_order";
	}

	/** table_dataview */
	public static final class DataViewColumns implements BaseColumns {
		public static final String TYPE = "data_type";
		public static final String KEY = "data_key";
		public static final String VALUE = "data_value";
		public static final String EXTRA = "data_extra";
	}
}
