/*
 * Every call reaches the users table through the one database YnDBManager keeps open, and the
 * constructor's onInit sees to it that the helper exists first. The table's key is the chat id, so
 * replace overwrites a contact with the same id rather than adding a second row. YnHXSDKHelper
 * reads the whole map here once, then writes single contacts through saveContact.
 */
package com.alviria.nynn.business.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alviria.nynn.login.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat contacts in the app's chat database (YnDBManager): chat id, nick, header, avatar. */
public class UserDao {
	public static final String TABLE_NAME = "users";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEADER = "header";
	public static final String COLUMN_NAME_AVATAR = "avatar";

	public UserDao(Context context) {
		YnDBManager.getInstance().onInit(context);
	}

	private static SQLiteDatabase db() {
		return YnDBManager.getInstance().getDatabase();
	}

	/** Replaces every stored contact with these. */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = db();
		// The delete and the inserts share one transaction: if anything throws,
		// setTransactionSuccessful is skipped, endTransaction rolls back, and the old contacts
		// stay. An empty list leaves the table empty.
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				// Two users with the same chat id in the list leave one row, the later one.
				db.replace(TABLE_NAME, null, values(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Adds or updates one contact. */
	public void saveContact(User user) {
		// Replace inserts the row, or first deletes the row that has the same chat id, so the call
		// is the same for a new contact and a changed one.
		db().replace(TABLE_NAME, null, values(user));
	}

	/** The stored contacts by chat id. */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = db().query(TABLE_NAME, null, null, null, null, null, null);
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
}
