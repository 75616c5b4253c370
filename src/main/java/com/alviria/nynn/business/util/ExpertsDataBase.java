/*
 * Caches a user's expert list in a local SQLite file, one row per expert, with nine text columns
 * that mirror the fields of ExpertHolder. The helper opens the file on the first read or write and
 * creates the table at that point. Callers clear the table with deleteAll, refill it with
 * insertItem and read it back through select. Writes run one at a time under a class-wide lock,
 * while reads take no lock.
 */
package com.alviria.nynn.business.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alviria.nynn.business.model.ExpertHolder;

public class ExpertsDataBase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME_HAED = "experts_cache_";		
	private static final String DATABASE_NAME_TAIL = ".db";				//后缀
	private static final int DATABASE_VERSION = 1;						//版本号	
	private static final String TABLE_NAME = "experts_cache";		//数据库表名
	public static final String EXPERT_ID = "expert_id";			//专家ID
	public static final String EXPERT_NAME = "expert_name";		//专家姓名
	public static final String EXPERT_UNIT = "expert_unit";	//专家单位
	public static final String EXPERT_POST = "expert_post";	//专家职务
	public static final String EXPERT_PHONE = "expert_phone";
	public static final String EXPERT_EMAIL = "expert_email";
	public static final String EXPERT_HIGHLIGHTS = "expert_highlights";
	public static final String EXPERT_SPECIALTIES = "expert_specialties";
	public static final String EXPERT_IMAGE_URL = "expert_image_url";	//专家图片的URL
	
	private static final String TAG = "ExpertsDataBase";
	private static final Object sLock = new Object();
	int sub_id;

	/**
	 * The file name is built from the user string, so user "u1" gets experts_cache_u1.db and each
	 * account keeps its own cache.
	 */
	public ExpertsDataBase(Context context, String user) {
		super(context, (DATABASE_NAME_HAED + user + DATABASE_NAME_TAIL), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {			//创建表的SQL语句
		// Every column is text and there is no key or uniqueness constraint, so inserting the same
		// expert twice stores two rows.
		String sql = "CREATE TABLE " + TABLE_NAME + " ("+ EXPERT_ID + " text, "+ EXPERT_NAME + " text, "+ EXPERT_UNIT 
				+ " text, "+ EXPERT_POST + " text, "+EXPERT_PHONE+" text, "+EXPERT_EMAIL+" text, "+EXPERT_HIGHLIGHTS+" text, "+EXPERT_SPECIALTIES+" text, "+EXPERT_IMAGE_URL + " text);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any increase of DATABASE_VERSION drops the table and rebuilds it empty, which discards
		// every cached expert.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;					
		db.execSQL(sql);
		onCreate(db);
	}
	
	public Cursor select() {				//查询表的数据
		SQLiteDatabase db = getReadableDatabase();
		// No selection or ordering clause is passed, so the cursor holds every row in whatever
		// order SQLite returns it; the caller owns the cursor and must close it.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}
	
	public long insertItem(ExpertHolder expertHolder) {			//插入专家列表的一条数据
		Log.d("ALVIRIA", "ExpertsDataBase,insertItem------>expertHolder name = "+expertHolder.holder_expert_name);
		// sLock is static, so inserts and deletes from every ExpertsDataBase instance, whatever
		// the user, run one at a time.
		synchronized (sLock) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(EXPERT_ID, expertHolder.expert_id);
			cv.put(EXPERT_NAME, expertHolder.holder_expert_name);
			cv.put(EXPERT_UNIT, expertHolder.hoder_expert_unit);
			cv.put(EXPERT_POST, expertHolder.holder_expert_post);
			cv.put(EXPERT_PHONE, expertHolder.holder_expert_phone);
			cv.put(EXPERT_EMAIL, expertHolder.holder_expert_email);
			cv.put(EXPERT_HIGHLIGHTS, expertHolder.holder_expert_highlights);
			cv.put(EXPERT_SPECIALTIES, expertHolder.holder_expert_specialties);
			cv.put(EXPERT_IMAGE_URL, expertHolder.expert_image_url);
			// Returns the new row ID, or -1 if SQLite reports an error.
			long row = db.insert(TABLE_NAME, null, cv);
			return row;
		}
	}
	
	public void deleteAll(){						//删除该表的所有数据
		synchronized (sLock) {
			Log.d("ALVIRIA", "ExpertsDataBase,deleteAll------>REMOVE ALL");
			SQLiteDatabase db = getWritableDatabase();
			String sql = "DELETE FROM " + TABLE_NAME;
			db.execSQL(sql);
		}
	}
}
