package com.alviria.nynn.business.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alviria.nynn.login.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat contacts in the database contacts.db: chat id, nick, header, avatar. */
public class UserDao {
	public static final String TABLE_NAME = "users";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEADER = "header";
	public static final String COLUMN_NAME_AVATAR = "avatar";

	private final Helper helper;

	public UserDao(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	/** Replaces every stored contact with these. */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				db.replace(TABLE_NAME, null, values(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Adds or updates one contact. */
	public void saveContact(User user) {
		helper.getWritableDatabase().replace(TABLE_NAME, null, values(user));
	}

	/** The stored contacts by chat id. */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				User user = new User(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
				user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
				user.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR)));
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	private static ContentValues values(User user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put(COLUMN_NAME_NICK, user.getNick());
		values.put(COLUMN_NAME_HEADER, user.getHeader());
		values.put(COLUMN_NAME_AVATAR, user.getAvatar());
		return values;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "contacts.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_HEADER + " TEXT, "
					+ COLUMN_NAME_AVATAR + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
