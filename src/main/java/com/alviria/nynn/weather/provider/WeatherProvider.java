/*
 * Exposes the tables built by DBHelper to other components through a content provider. sUriMatcher
 * maps each URI to one of seven codes that selects a table, and the codes for table/# URIs also
 * limit the operation to the row whose _id is the second path segment. query goes through
 * SQLiteQueryBuilder, while insert, delete and update call the database directly, and all three
 * write methods notify observers of the URI whether or not a row changed. city_flags supports
 * query, insert and update but not delete.
 */
package com.alviria.nynn.weather.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class WeatherProvider extends ContentProvider {

	private static final String TAG = "ForecastProvider";

	/**
	 * Host part of every URI pattern registered in sUriMatcher.
	 */
	static final String AUTHORITY = "com.alviria.nynn.weather.provider";

	private DBHelper mDBHelper;

	/**
	 * Only added to in the static block at the end of the class, and shared by every instance.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * Opening the database here makes DBHelper create the schema on first run when the provider
	 * starts, rather than on the first request.
	 */
	@Override
	public boolean onCreate() {
		mDBHelper = new DBHelper(getContext());
		mDBHelper.getReadableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case CITY:
			qBuilder.setTables(DBHelper.TABLE_CITY);
			break;
		// Example: the URI city/5 has path segments city and 5, so the query gets _id=5, which
		// SQLiteQueryBuilder ANDs with the caller's selection. The # pattern matches only digits.
		case CITY_ID:
			qBuilder.setTables(DBHelper.TABLE_CITY);
			String cityId = uri.getPathSegments().get(1);
			qBuilder.appendWhere("_id=" + cityId);
			break;
		case WEATHER:
			qBuilder.setTables(DBHelper.TABLE_WEATHER);
			break;
		case WEATHER_ID:
			qBuilder.setTables(DBHelper.TABLE_WEATHER);
			String weatherId = uri.getPathSegments().get(1);
			qBuilder.appendWhere("_id=" + weatherId);
			break;
		case FORECAST:
			qBuilder.setTables(DBHelper.TABLE_FORECAST);
			break;
		case FORECAST_ID:
			qBuilder.setTables(DBHelper.TABLE_FORECAST);
			String forecastId = uri.getPathSegments().get(1);
			qBuilder.appendWhere("_id=" + forecastId);
			break;
		case CITY_FLAGS:
			qBuilder.setTables(DBHelper.TABLE_CITY_FLAGS);
			break;	
		default:
			break;
		}

		// No grouping or having clause; projection, selection, arguments and sort order come
		// straight from the caller.
		Cursor cursor = qBuilder.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();

		Uri result = null;
		long rowId;

		// db.insert returns -1 on failure, which leaves result null; otherwise the row id is
		// appended, so row 12 on the weather URI gives weather/12.
		switch (sUriMatcher.match(uri)) {
		case CITY:
			rowId = db.insert(DBHelper.TABLE_CITY, null, values);
			if (rowId != -1) {
				result = ContentUris.withAppendedId(uri, rowId);
			}
			break;
		case WEATHER:
			rowId = db.insert(DBHelper.TABLE_WEATHER, null, values);
			if (rowId != -1) {
				result = ContentUris.withAppendedId(uri, rowId);
			}
			break;
		case FORECAST:
			rowId = db.insert(DBHelper.TABLE_FORECAST, null, values);
			if (rowId != -1) {
				result = ContentUris.withAppendedId(uri, rowId);
			}
			break;
		case CITY_FLAGS:
			// The flags table holds a single row; only insert when it is empty
			Cursor c = db.query(DBHelper.TABLE_CITY_FLAGS, null,
					null,
					null, null, null, null);
			// When a row already exists, nothing is inserted and null is returned, so callers
			// change the flags through update.
			if (c.getCount() == 0) {
				rowId = db.insert(DBHelper.TABLE_CITY_FLAGS, null, values);
				if (rowId != -1) {
					result = ContentUris.withAppendedId(uri, rowId);
				}
			}
			c.close();
			break;
		default:
			break;
		}
		// Fires even when nothing was inserted or the URI did not match.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int result = 0;
		String path = null;

		// Deleting city rows also fires the DBHelper triggers, which remove the weather and
		// forecast rows they point to.
		switch (sUriMatcher.match(uri)) {
		case CITY:
			result = db.delete(DBHelper.TABLE_CITY, selection, selectionArgs);
			break;
		case CITY_ID:
			// The id is bound as an argument rather than joined into the SQL, and the caller's
			// selection is ignored for single-row URIs.
			path = uri.getPathSegments().get(1);
			result = db.delete(DBHelper.TABLE_CITY, "_id" + "=?",
					new String[] { path });
			break;
		case WEATHER:
			result = db
					.delete(DBHelper.TABLE_WEATHER, selection, selectionArgs);
			break;
		case WEATHER_ID:
			path = uri.getPathSegments().get(1);
			result = db.delete(DBHelper.TABLE_WEATHER, "_id" + "=?",
					new String[] { path });
			break;
		case FORECAST:
			result = db.delete(DBHelper.TABLE_FORECAST, selection, selectionArgs);
			break;
		case FORECAST_ID:
			path = uri.getPathSegments().get(1);
			result = db.delete(DBHelper.TABLE_FORECAST, "_id" + "=?",
					new String[] { path });
			break;
		default:
			// Unmatched URIs, city_flags included, delete nothing and return 0.
			break;
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int result = 0;
		String path = null;

		switch (sUriMatcher.match(uri)) {
		case CITY:
			result = db.update(DBHelper.TABLE_CITY, values, selection,
					selectionArgs);
			break;
		case CITY_ID:
			path = uri.getPathSegments().get(1);
			result = db.update(DBHelper.TABLE_CITY, values, "_id" + "=?",
					new String[] { path });
			break;
		case WEATHER:
			result = db.update(DBHelper.TABLE_WEATHER, values, selection,
					selectionArgs);
			break;
		case WEATHER_ID:
			path = uri.getPathSegments().get(1);
			result = db.update(DBHelper.TABLE_WEATHER, values, "_id" + "=?",
					new String[] { path });
			break;
		case FORECAST:
			result = db.update(DBHelper.TABLE_FORECAST, values, selection, selectionArgs);
			break;
		case FORECAST_ID:
			path = uri.getPathSegments().get(1);
			result = db.update(DBHelper.TABLE_FORECAST, values, "_id" + "=?",
					new String[] { path });
			break;
		case CITY_FLAGS:
			// Updates every row and ignores the caller's selection, which is enough while the
			// table holds its one row.
			result = db.update(DBHelper.TABLE_CITY_FLAGS, values,null,null);
			break;
		default:
			break;
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * Codes returned by sUriMatcher; only their being distinct from each other and from NO_MATCH
	 * matters.
	 */
	private static final int CITY = 1001;
	private static final int CITY_ID = 1002;
	private static final int WEATHER = 1003;
	private static final int WEATHER_ID = 1004;
	private static final int FORECAST = 1005;
	private static final int FORECAST_ID = 1006;
	private static final int CITY_FLAGS = 1007;


	static {
		// NO_MATCH is the code for the root; each table gets a plain pattern, and each except
		// city_flags also gets a /# pattern for a single row.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CITY, CITY);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CITY + "/#", CITY_ID);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_WEATHER, WEATHER);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_WEATHER + "/#", WEATHER_ID);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_FORECAST, FORECAST);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_FORECAST + "/#",
				FORECAST_ID);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CITY_FLAGS, CITY_FLAGS);
	}

}
