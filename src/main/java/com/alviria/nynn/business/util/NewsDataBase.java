/*
 * Caches news rows for one user and one subscription, each pair in its own SQLite file. Regular
 * news rows and headline rows go into the same seven-column text table; insertHeaderItem fills
 * only the ID, the titles and the image URL. Callers read rows through select and clear them with
 * deleteAll. All writes across instances share one static lock.
 */
package com.alviria.nynn.business.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alviria.nynn.business.model.HeaderNewsHolder;
import com.alviria.nynn.business.model.NewsHolder;

public class NewsDataBase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME_HAED = "news_cache_";		
	private static final String DATABASE_NAME_TAIL = ".db";				//后缀
	private static final int DATABASE_VERSION = 1;						//版本号
	
	private static final String TABLE_NAME = "news_cache";		//数据库表名
	public static final String NEWS_ID = "news_id";					//新闻ID
	public static final String NEWS_BIG_TITLE = "news_big_title";		//新闻大标题
	public static final String NEWS_SMALL_TITLE = "news_small_title";	//新闻小标题
	public static final String NEWS_COLLECT_COUNT = "news_collect_count";	//新闻收藏量
	public static final String NEWS_SHARE_COUNT = "news_share_count";		//新闻分享量
	public static final String NEWS_THUMBS_COUNT = "news_thumbs_count";		//新闻点赞量
	public static final String NEWS_IMAGE_URL = "news_image_url";		//新闻图片的URL
	
	private static final String TAG = "NewsDataBase";
	private static final Object sLock = new Object();
	int sub_id;

	public NewsDataBase(Context context, String user, int sub_id) {
		// Each user and subscription pair gets a separate file: user "u1" with sub_id 2 gives
		// news_cache_u1_2.db.
		super(context, (DATABASE_NAME_HAED + user + "_" + sub_id + DATABASE_NAME_TAIL), null, DATABASE_VERSION);
		this.sub_id = sub_id;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {			//创建表的SQL语句
		// The count columns are declared as text, so SQLite compares and sorts them as strings,
		// not as numbers.
		String sql = "CREATE TABLE " + TABLE_NAME + " ("+ NEWS_ID + " text, "+ NEWS_BIG_TITLE 
				+ " text, "+ NEWS_SMALL_TITLE + " text, "+ NEWS_COLLECT_COUNT + " text, "
				+NEWS_SHARE_COUNT+" text, "+NEWS_THUMBS_COUNT+" text, "+NEWS_IMAGE_URL + " text);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DATABASE_VERSION drops this cache and recreates it empty.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;					
		db.execSQL(sql);
		onCreate(db);
	}
	
	public Cursor select() {				//查询表的数据
		SQLiteDatabase db = getReadableDatabase();
		// Returns every row with no ordering clause; the caller owns the cursor and must close it.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}
	
	public long insertItem(NewsHolder newsHolder) {			//插入新闻列表的一条数据
		Log.d("ALVIRIA", "NewsDataBase,insertItem------>news big title = "+newsHolder.hoder_news_big_title);
		synchronized (sLock) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(NEWS_ID, newsHolder.holder_news_id);
			cv.put(NEWS_BIG_TITLE, newsHolder.hoder_news_big_title);
			cv.put(NEWS_SMALL_TITLE, newsHolder.holder_news_small_title);
			cv.put(NEWS_COLLECT_COUNT, newsHolder.holder_news_collect_count);
			cv.put(NEWS_SHARE_COUNT, newsHolder.holder_news_share_count);
			cv.put(NEWS_THUMBS_COUNT, newsHolder.holder_news_thumbs_count);
			cv.put(NEWS_IMAGE_URL, newsHolder.image_url);
			// Returns the new row ID, or -1 when SQLite reports a failure.
			long row = db.insert(TABLE_NAME, null, cv);
			return row;
		}
	}
	
	public long insertHeaderItem(HeaderNewsHolder newsHolder) {			//插入头条列表的一条数据
		Log.d("ALVIRIA", "NewsDataBase,insertHeaderItem------>news big title = "+newsHolder.hoder_news_big_title);
		synchronized (sLock) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Only four columns are set, so the three count columns of a headline row stay null,
			// and readers of this table must allow for null counts.
			cv.put(NEWS_ID, newsHolder.holder_news_id);
			cv.put(NEWS_BIG_TITLE, newsHolder.hoder_news_big_title);
			cv.put(NEWS_SMALL_TITLE, newsHolder.holder_news_small_title);
			cv.put(NEWS_IMAGE_URL, newsHolder.header_iamge_url);
			long row = db.insert(TABLE_NAME, null, cv);
			return row;
		}
	}
	
	public void deleteAll(){						//删除该表的所有数据
		synchronized (sLock) {
			Log.d("ALVIRIA", "NewsDataBase,deleteAll------>REMOVE ALL");
			SQLiteDatabase db = getWritableDatabase();
			// Empties the table but keeps the file and its schema.
			String sql = "DELETE FROM " + TABLE_NAME;
			db.execSQL(sql);
		}
	}
}
