/*
 * Opens chat.db once per application context and keeps its helper in the one instance, so UserDao,
 * IMExpertStore and the invitation methods all work on the same database. Every public method
 * synchronizes on that instance. Statements that UserDao and IMExpertStore run on the database
 * from getDatabase fall outside this lock. Before onInit the helper is null, so nothing else may
 * be called first.
 */
package com.alviria.nynn.business.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alviria.nynn.business.message.IMExpertStore;
import com.alviria.nynn.business.message.domain.InviteMessage;
import com.alviria.nynn.business.message.domain.InviteMessage.InviteMessageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's chat database (chat.db), one a process: the invitation records of the table
 * new_friends_msgs, whose names InviteMessgeDao holds, and the tables of UserDao (the contacts) and
 * IMExpertStore (the expert chat accounts). onInit must come before any other call.
 */
public class YnDBManager {

	private static final String DATABASE_NAME = "chat.db";
	private static final int DATABASE_VERSION = 1;

	private static final YnDBManager INSTANCE = new YnDBManager();

	/**
	 * The helper remembers the context it was made for; onInit compares against that context.
	 */
	private Helper helper;

	private YnDBManager() {
	}

	public static YnDBManager getInstance() {
		return INSTANCE;
	}

	/** Opens the database of this context's application (again, when the application changed). */
	public synchronized void onInit(Context context) {
		Context app = context.getApplicationContext();
		// The check compares identity, not equality. A second Application in the same process has
		// a new context, so the old helper is closed and a new one opens chat.db for it. Repeated
		// calls from the same application do nothing.
		if (helper == null || helper.context != app) {
			if (helper != null) {
				helper.close();
			}
			helper = new Helper(app);
		}
	}

	/** The open database, for UserDao and IMExpertStore. */
	public synchronized SQLiteDatabase getDatabase() {
		// The first call opens or creates the file, and Helper.onCreate runs when the file is new.
		return helper.getWritableDatabase();
	}

	/** Stores an invitation and returns its new id. */
	public synchronized Integer saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put(InviteMessgeDao.COLUMN_NAME_FROM, message.getFrom());
		values.put(InviteMessgeDao.COLUMN_NAME_GROUP_ID, message.getGroupId());
		values.put(InviteMessgeDao.COLUMN_NAME_GROUP_Name, message.getGroupName());
		values.put(InviteMessgeDao.COLUMN_NAME_REASON, message.getReason());
		values.put(InviteMessgeDao.COLUMN_NAME_TIME, message.getTime());
		// The boolean is stored as 1 or 0; getMessagesList turns it back with == 1.
		values.put(InviteMessgeDao.COLUMN_NAME_ISINVITEFROMME, message.isInviteFromMe() ? 1 : 0);
		if (message.getStatus() != null) {
			// The status is stored as its ordinal; for example, BEAGREED is stored as 2.
			// Reordering the enum changes what stored rows mean. A null status leaves the column
			// NULL, which reads back as a null status.
			values.put(InviteMessgeDao.COLUMN_NAME_STATUS, message.getStatus().ordinal());
		}
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, and the cast keeps
		// that value.
		long id = helper.getWritableDatabase().insert(InviteMessgeDao.TABLE_NAME, null, values);
		return (int) id;
	}

	/** Changes the given columns of the invitation with that id. */
	public synchronized void updateMessage(int msgId, ContentValues values) {
		// If no row has that id, nothing changes.
		helper.getWritableDatabase().update(InviteMessgeDao.TABLE_NAME, values,
				InviteMessgeDao.COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(msgId) });
	}

	/** Every invitation, the newest first. */
	public synchronized List<InviteMessage> getMessagesList() {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		Cursor c = helper.getReadableDatabase().query(InviteMessgeDao.TABLE_NAME, null, null, null,
				null, null, InviteMessgeDao.COLUMN_NAME_ID + " DESC");
		try {
			while (c.moveToNext()) {
				InviteMessage m = new InviteMessage();
				m.setId(c.getInt(c.getColumnIndex(InviteMessgeDao.COLUMN_NAME_ID)));
				m.setFrom(c.getString(c.getColumnIndex(InviteMessgeDao.COLUMN_NAME_FROM)));
				m.setGroupId(c.getString(c.getColumnIndex(InviteMessgeDao.COLUMN_NAME_GROUP_ID)));
				m.setGroupName(c.getString(c.getColumnIndex(InviteMessgeDao.COLUMN_NAME_GROUP_Name)));
				m.setReason(c.getString(c.getColumnIndex(InviteMessgeDao.COLUMN_NAME_REASON)));
				m.setTime(c.getLong(c.getColumnIndex(InviteMessgeDao.COLUMN_NAME_TIME)));
				m.setInviteFromMe(c.getInt(c.getColumnIndex(InviteMessgeDao.COLUMN_NAME_ISINVITEFROMME)) == 1);
				int status = c.getColumnIndex(InviteMessgeDao.COLUMN_NAME_STATUS);
				if (!c.isNull(status)) {
					// This reverses saveMessage: a stored 2 gives BEAGREED.
					m.setStatus(InviteMessageStatus.values()[c.getInt(status)]);
				}
				messages.add(m);
			}
		} finally {
			c.close();
		}
		return messages;
	}

	/** Deletes every invitation from that sender. */
	public synchronized void deleteMessage(String from) {
		helper.getWritableDatabase().delete(InviteMessgeDao.TABLE_NAME,
				InviteMessgeDao.COLUMN_NAME_FROM + " = ?", new String[] { from });
	}

	private static class Helper extends SQLiteOpenHelper {
		final Context context;

		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		/**
		 * This runs only when chat.db does not yet exist, and it creates all three tables
		 * together.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
					+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
					+ InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
					+ InviteMessgeDao.COLUMN_NAME_GROUP_Name + " TEXT, "
					+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
					+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
					+ InviteMessgeDao.COLUMN_NAME_ISINVITEFROMME + " INTEGER, "
					+ InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER);");
			db.execSQL("CREATE TABLE " + UserDao.TABLE_NAME + " (" + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ UserDao.COLUMN_NAME_NICK + " TEXT, " + UserDao.COLUMN_NAME_HEADER + " TEXT, "
					+ UserDao.COLUMN_NAME_AVATAR + " TEXT);");
			db.execSQL("CREATE TABLE " + IMExpertStore.TABLE_NAME + " (" + IMExpertStore.COLUMN_NAME_ID
					+ " TEXT PRIMARY KEY, " + IMExpertStore.COLUMN_NAME_NICK + " TEXT, "
					+ IMExpertStore.COLUMN_NAME_AVATAR + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any change of DATABASE_VERSION drops the invitations, contacts and experts and
			// starts with empty tables.
			db.execSQL("DROP TABLE IF EXISTS " + InviteMessgeDao.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + UserDao.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + IMExpertStore.TABLE_NAME);
			onCreate(db);
		}
	}
}
