/*
 * Records which news items a user has voted on, as a one-column SQLite table of news IDs kept in a
 * per-user file. isVoted checks whether an ID is present, insertItem adds one and DelItem removes
 * one. Writes run under one class-wide lock, while reads take none.
 */
package com.alviria.nynn.business.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NewsVoteDataBase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME_HAED = "news_vote_cache_" ;		
	private static final String DATABASE_NAME_TAIL = ".db";
	private static final int DATABASE_VERSION = 1;						//版本号
	
	private static final String TABLE_NAME = "news_vote_cache";		//数据库表名
	public static final String NEWS_ID = "news_id";					//新闻ID
	
	private static final String TAG = "NewsVoteDataBase";
	private static final Object sLock = new Object();

	public NewsVoteDataBase(Context context,String user) {
		// With the underscore before the suffix, user "u1" maps to news_vote_cache_u1_.db.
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
	public boolean isVoted(String newsId) {				//查询表的数据
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, NEWS_ID+ "=?", new String[] {newsId}, null, null, null);
		// True when at least one row matches the bound ID. The cursor is closed before the result
		// is returned, so this check leaves no cursor open.
		boolean b = cursor.moveToFirst();
		cursor.close();
		return b;
	}
	
	
	/**
	 * Duplicate IDs are not rejected, so voting twice without checking isVoted adds a second row.
	 * The return is the row ID, or -1 on failure.
	 */
	public long insertItem(String newsId) {			//插入点赞新闻列表的一条数据
		Log.d("ALVIRIA", "NewsVoteDataBase,insertNewsVoteItem------>newsId = "+newsId);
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
			Log.d("ALVIRIA", "NewsVoteDataBase,deleteAll------>REMOVE ALL");
			SQLiteDatabase db = getWritableDatabase();
			String sql = "DELETE FROM " + TABLE_NAME;
			db.execSQL(sql);
		}
	}
	
	public int DelItem(String newsId) {						//删除指定数据
		synchronized (sLock) {
			SQLiteDatabase db = getWritableDatabase();
			// Deletes every row with this ID and returns how many were removed, so 0 means there
			// was no vote to remove.
			int id = db.delete(TABLE_NAME, NEWS_ID + "=?",new String[]{newsId});
			Log.e("ALVIRIA","NewsVoteDataBase,deleteItem-----"+id);
			return id;
		}
		
	}
}
