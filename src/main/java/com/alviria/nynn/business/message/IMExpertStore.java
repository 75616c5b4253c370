package com.alviria.nynn.business.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alviria.nynn.login.User;

/**
 * The expert chat accounts the chat part knows (database im_experts.db): chat id, nick and avatar
 * path of each. UserUtils falls back on it when a contact has no nick or avatar of its own.
 */
public class IMExpertStore {
	public static final String TABLE_NAME = "im_experts";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";

	private final Helper helper;

	public IMExpertStore(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	/**
	 * The expert with that chat id; never null: an unknown id gives a bare User(username), whose
	 * nick and avatar are null.
	 */
	public User getIMEXpertInfo(String username) {
		User user = new User(username);
		Cursor cursor = helper.getReadableDatabase().query(TABLE_NAME, null, COLUMN_NAME_ID + " = ?",
				new String[] { username }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				user.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR)));
			}
		} finally {
			cursor.close();
		}
		return user;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "im_experts.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_AVATAR + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
