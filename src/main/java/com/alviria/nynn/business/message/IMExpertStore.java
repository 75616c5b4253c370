package com.alviria.nynn.business.message;

import android.content.Context;
import android.database.Cursor;

import com.alviria.nynn.business.message.db.YnDBManager;
import com.alviria.nynn.login.User;

/**
 * The expert chat accounts the chat part knows (a table of the app's chat database, YnDBManager):
 * chat id, nick and avatar path of each. UserUtils falls back on it when a contact has no nick or avatar of its own.
 */
public class IMExpertStore {
	public static final String TABLE_NAME = "im_experts";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";

	public IMExpertStore(Context context) {
		YnDBManager.getInstance().onInit(context);
	}

	/**
	 * The expert with that chat id; never null: an unknown id gives a bare User(username), whose
	 * nick and avatar are null.
	 */
	public User getIMEXpertInfo(String username) {
		User user = new User(username);
		Cursor cursor = YnDBManager.getInstance().getDatabase().query(TABLE_NAME, null, COLUMN_NAME_ID + " = ?",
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
}
