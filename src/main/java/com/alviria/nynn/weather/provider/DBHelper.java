/*
 * Creates the SQLite schema behind the weather provider: a city table whose weather_id and
 * forecast0 to forecast9 columns hold _id values of rows in the weather and forecast tables, those
 * two tables, a single-row city_flags table, and two triggers that carry city deletions over to
 * the linked rows. SQLiteOpenHelper calls onCreate only when the database file is first created.
 */
package com.alviria.nynn.weather.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; opening an existing file whose stored version is lower makes it
	 * call onUpgrade.
	 */
	private static final int DATABASE_VERSION = 2000;

	private static final String DATABASE_NAME = "forecasts.db";

	public static final String TABLE_CITY = "city";

	public static final String TABLE_CITY_FLAGS = "city_flags";

	public static final String TABLE_WEATHER = "weather";

	public static final String TABLE_FORECAST = "forecast";

	private Context mContext;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Ten fixed forecast slots per city; adding a slot means changing this table and the forecast
	 * trigger together.
	 */
	private void createCityTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CITY + " (" + "_id"
				+ " INTEGER PRIMARY KEY," + "city_id" + " INTEGER,"
				+ "sort_id" + " INTEGER," + "name" + " TEXT,"
				+ "weather_id" + " INTEGER," + "forecast0"
				+ " INTEGER," + "forecast1" + " INTEGER,"
				+ "forecast2" + " INTEGER," + "forecast3"
				+ " INTEGER," + "forecast4" + " INTEGER,"
				+ "forecast5" + " INTEGER," + "forecast6"
				+ " INTEGER," + "forecast7" + " INTEGER,"
				+ "forecast8" + " INTEGER," + "forecast9"
				+ " INTEGER);");
	}

	/**
	 * No key columns; the provider keeps this table to one row by inserting only when it is empty
	 * and updating without a where clause.
	 */
	private void createCityFlagsTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CITY_FLAGS + " ("+ "current_city"+" INTEGER,"+"located_city"+" INTEGER);");
	}

	private void createWeatherTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_WEATHER + " (" + "_id"
				+ " INTEGER PRIMARY KEY," + "city_id" + " INTEGER,"
				+ "update_millis" + " TEXT," + "forecast_date"
				+ " TEXT," + "condition" + " TEXT," + "temperature"
				+ " INTEGER," + "humidity" + " TEXT,"
				+ "wind_speed" + " TEXT," + "wind_direction"
				+ " INTEGER," + "pressure" + " TEXT," + "sunrise"
				+ " TEXT," + "sunset" + " TEXT" + ");");
	}

	private void createForecastTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_FORECAST + " (" + "_id"
				+ " INTEGER PRIMARY KEY," + "low" + " INTEGER,"
				+ "high" + " INTEGER," + "condition" + " TEXT,"
				+ "dayofweek" + " TEXT" + ");");
	}

	// Removing a city also removes its weather and forecast rows
	private void createDeleteCityTrigger(SQLiteDatabase db) {
		// old is the city row being deleted, so only the weather row that this city points to is
		// removed.
		db.execSQL(" CREATE TRIGGER city_weather_cleanup "
				+ " DELETE ON "
				+ TABLE_CITY
				+ " "
				+ " BEGIN "
				+ " DELETE FROM "
				+ TABLE_WEATHER
				+ " WHERE "
				+ "_id"
				+ " =old."
				+ "weather_id"
				+ "; "
				+ "END;");
		// A forecast row is removed when its _id equals any of the deleted city's ten slots; a
		// NULL slot matches nothing, since a comparison with NULL is never true.
		db.execSQL(" CREATE TRIGGER city_forecast_cleanup "
				+ " DELETE ON "
				+ TABLE_CITY
				+ " "
				+ " BEGIN "
				+ " DELETE FROM "
				+ TABLE_FORECAST
				+ " WHERE "
				+ "_id" + " =old." + "forecast0"
				+ " OR " + "_id" + " =old." + "forecast1"
				+ " OR " + "_id" + " =old." + "forecast2"
				+ " OR " + "_id" + " =old." + "forecast3"
				+ " OR " + "_id" + " =old." + "forecast4"
				+ " OR " + "_id" + " =old." + "forecast5"
				+ " OR " + "_id" + " =old." + "forecast6"
				+ " OR " + "_id" + " =old." + "forecast7"
				+ " OR " + "_id" + " =old." + "forecast8"
				+ " OR " + "_id" + " =old." + "forecast9"
				+ "; " + "END;");
	}

	/**
	 * The tables are created before the triggers, which attach to the city table and cannot be
	 * created without it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createCityTable(db);
		createCityFlagsTable(db);
		createWeatherTable(db);
		createForecastTable(db);
		createDeleteCityTrigger(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
