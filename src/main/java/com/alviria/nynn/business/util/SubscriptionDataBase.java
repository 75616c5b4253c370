/*
 * Keeps one SQLite database file per user, holding a single subscription table of title, id and
 * icon rows. The constructor picks the file from the user string. onCreate builds the table on
 * first open, and onUpgrade drops and rebuilds it, losing every row. Writers take one static lock
 * shared by all instances, so writes to different users' files are serialized too. select and
 * insertAll run without that lock.
 */
package com.alviria.nynn.business.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SubscriptionDataBase extends SQLiteOpenHelper {
    public static final String SUB_TITLE = "sub_title";
    public static final String SUB_ID = "sub_id";
    public static final String SUB_ICON = "sub_ion";
    /**
     * Raising this makes onUpgrade run on the next open, which discards all stored subscriptions.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME_HAED = "user_subsciption_";
    private static final String DATABASE_NAME_TAIL = ".db";
    private static final String TABLE_NAME = "subscription";
    private static final String TAG = "SubscriptionDataBase";
    private static final Object sLock = new Object();

    public SubscriptionDataBase(Context context, String user) {
        // For user "42" the file is user_subsciption_42.db, so each user string gets a separate
        // database.
        super(context, DATABASE_NAME_HAED + user + DATABASE_NAME_TAIL, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so the same sub_id can be stored more
        // than once.
        String sql = "CREATE TABLE " + TABLE_NAME + " ("
                + SUB_TITLE + " text, "
                + SUB_ID + " int, "
                + SUB_ICON + " int);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * The caller owns the returned cursor, which holds every row and column, and must close it.
     */
    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        return cursor;
    }

    public long insertItem(String sub_title, int sub_id, int sub_icon) {
        synchronized (sLock) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(SUB_TITLE, sub_title);
            cv.put(SUB_ID, sub_id);
            cv.put(SUB_ICON, sub_icon);
            // Returns the new row id, or -1 when the insert fails.
            long row = db.insert(TABLE_NAME, null, cv);
            return row;
        }
    }

    public long insertAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        long row = db.insert(TABLE_NAME, null, cv);
        return row;
    }

    public void deleteAll() {
        synchronized (sLock) {
            Log.d("SubLog","SubscriptionDataBase,deleteAll------>REMOVE ALL");
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "DELETE FROM " + TABLE_NAME;
            db.execSQL(sql);
        }
    }

    public void deleteItem(int sub_id) {
        synchronized (sLock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // The id is bound as text, and SQLite converts it for the integer column. Every row
            // with that id is removed, duplicates included.
            db.delete(TABLE_NAME, SUB_ID + "=?", new String[]{"" + sub_id});
        }
    }
}
