/*
 * Records which news items a user has collected, as a one-column SQLite table of news IDs kept in
 * a per-user file. isCollect checks whether an ID is present, insertItem adds one and DelItem
 * removes one. Writes share one class-wide lock, while reads do not lock.
 */
package com.alviria.nynn.business.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NewsCollectDataBase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME_HAED = "news_collect_cache_" ;		
	private static final String DATABASE_NAME_TAIL = ".db";
	private static final int DATABASE_VERSION = 1;						//版本号
	
	private static final String TABLE_NAME = "news_collect_cache";		//数据库表名
	public static final String NEWS_ID = "news_id";					//新闻ID
	
	private static final String TAG = "NewsCollectDataBase";
	private static final Object sLock = new Object();

	public NewsCollectDataBase(Context context,String user) {
		// An underscore comes before the suffix, so user "u1" gets news_collect_cache_u1_.db.
		super(context, (DATABASE_NAME_HAED + user + "_" + DATABASE_NAME_TAIL), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {			//创建表的SQL语句
		String sql = "CREATE TABLE " + TABLE_NAME + " ("+ NEWS_ID + " text);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;					
		db.execSQL(sql);
		onCreate(db);
	}
	
	public Cursor select() {				//查询表的数据
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}
	
	/**
	 * 查询表中，指定newsId的值是否存在
	 */
	public boolean isCollect(String newsId) {				//查询表的数据
		SQLiteDatabase db = getReadableDatabase();
		// The ID is passed as a bound argument. moveToFirst is true when at least one matching row
		// exists, and the cursor is closed before the result is returned.
		Cursor cursor = db.query(TABLE_NAME, null, NEWS_ID + "=?", new String[] {newsId}, null, null, null);
		boolean b = cursor.moveToFirst();
		cursor.close();
		return b;
	}
	
	
	/**
	 * Nothing stops duplicates: inserting an ID that is already present stores a second row, which
	 * isCollect still reports as a single collected item. The return is the row ID, or -1 on
	 * failure.
	 */
	public long insertItem(String newsId) {			//插入收藏新闻列表的一条数据
		Log.d("ALVIRIA", "NewsCollectDataBase,insertNewsCollectItem------>newsId = "+newsId);
		synchronized (sLock) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(NEWS_ID, newsId);
			long row = db.insert(TABLE_NAME, null, cv);
			return row;
		}
	}
	
	public void deleteAll(){						//删除该表的所有数据
		synchronized (sLock) {
			Log.d("ALVIRIA", "NewsCollectDataBase,deleteAll------>REMOVE ALL");
			SQLiteDatabase db = getWritableDatabase();
			String sql = "DELETE FROM " + TABLE_NAME;
			db.execSQL(sql);
		}
	}
	
	public int DelItem(String newsId) {						//删除指定数据
		synchronized (sLock) {
			SQLiteDatabase db = getWritableDatabase();
			// Returns the number of rows removed, so all duplicates of the ID are deleted
			// together, and 0 means the ID was not collected.
			int id = db.delete(TABLE_NAME, NEWS_ID + "=?",new String[]{newsId});
			Log.e("ALVIRIA","NewsCollectDataBase,deleteItem-----"+id);
			return id;
		}
		
	}
}
