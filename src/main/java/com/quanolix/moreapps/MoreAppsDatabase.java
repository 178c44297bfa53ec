/*
 * Stores the more-apps catalogue in SQLite, with one table of categories and one of apps with PNG
 * icons, and loads it into the shared MoreAppsMenu cache. getInstance must run first: it fixes the
 * database name and sets the static cache and application references that loadData uses. Each
 * write method opens and closes the database on its own call. loadData rebuilds the cache lists,
 * leaving out this app's own entry and recording its category instead. Errors in the load and
 * write methods are caught and printed or logged.
 */
package com.quanolix.moreapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quanolix.MyApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MoreAppsDatabase extends SQLiteOpenHelper {
	private final String logTag = this.getClass().getName();
	/**
	 * Static and set by each constructor call; loadData uses its package name to recognise this
	 * app's own row.
	 */
	private static Context appContext;
	public int appCount = 0;
	private static MoreAppsDatabase instance;
	private static MoreAppsMenu cache;
	private static MyApplication application;
	private static String databaseName = "databasedailypedia";

	public MoreAppsDatabase(Context context) {
		super(context, databaseName, null, 1);
		appContext = context;
	}

	private Bitmap decodeImage(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * A configured name "daily" gives "dailyapps", and an empty one keeps the default. Only the
	 * first call builds the instance, so contexts passed to later calls are ignored.
	 */
	public static MoreAppsDatabase getInstance(Context context) {
		if (instance == null) {
			cache = MoreAppsMenu.getInstance();
			application = MyApplication.getInstance();
			databaseName = application.getDataBaseName().length() == 0 ? databaseName
					: application.getDataBaseName() + "apps";
			instance = new MoreAppsDatabase(context);
		}
		return instance;
	}

	private byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
		return outputStream.toByteArray();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE quanolixCate(id INTEGER PRIMARY KEY,cate_info text,cate_no_ofapp INTEGER);");
		db.execSQL("CREATE TABLE quanolixApp(id INTEGER PRIMARY KEY,cate_index INTEGER,app_info text,image_data BLOB);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and discards all stored categories and apps.
		db.execSQL("DROP TABLE IF EXISTS quanolixApp");
		db.execSQL("DROP TABLE IF EXISTS quanolixCate");
		onCreate(db);
	}

	public void loadData() {
		SQLiteDatabase db = null;
		Cursor query = null;
		try {
			String query1 = "SELECT name FROM sqlite_master WHERE type='table' AND name='quanolixCate'";
			Log.i(logTag, "Start Reading the Daily Apps Info");
			db = this.getReadableDatabase();
			query = db.rawQuery(query1, null);
			// sqlite_master returns one row when the table exists; otherwise the cached category
			// lists are left as they were.
			if (1 == query.getCount()) {
				query.close();
				query1 = "SELECT * FROM quanolixCate";
				query = db.rawQuery(query1, null);
				cache.categoryNames = new ArrayList<String>();
				cache.categoryCounts = new ArrayList<Integer>();
				if (query.moveToFirst()) {
					do {
						// Columns are read by position, 1 for cate_info and 2 for cate_no_ofapp,
						// which matches the column order in onCreate.
						cache.categoryNames.add(query.getString(1));
						cache.categoryCounts.add(query.getInt(2));
					} while (query.moveToNext());
				}
				query.close();
				db.close();
			} else {
				Log.i(logTag, "Start Reading the Daily Apps Info cursor Count: " + query.getCount());
				query.close();
			}
			db = this.getReadableDatabase();
			query1 = "SELECT name FROM sqlite_master WHERE type='table' AND name='quanolixApp'";
			query = db.rawQuery(query1, null);
			if (1 == query.getCount()) {
				query1 = "SELECT * FROM quanolixApp";
			} else {
				query.close();
				db.close();
				return;
			}
			query.close();
			query = db.rawQuery(query1, null);
			// Counts all rows, so rows skipped below as this app's own are still counted and
			// appCount can exceed names.size().
			appCount = query.getCount();
			cache.names = new ArrayList<String>();
			cache.marketIds = new ArrayList<String>();
			cache.icons = new ArrayList<Bitmap>();
			cache.categoryIds = new ArrayList<Integer>();
			String appData = "";
			String marketId = "";
			if (query.moveToFirst()) {
				do {
					// app_info is stored as "name|package"
					appData = query.getString(2);
					// "Foo | com.x.foo" gives the market id "com.x.foo" and the name "Foo". A row
					// with no "|" keeps its whole text as the market id. Unless that text matches
					// this app, the name substring then throws, and the catch ends the load with
					// the lists filled only up to that row.
					marketId = appData.substring(appData.indexOf("|") + 1).trim();
					// Matching is by substring, so any market id that contains this package name
					// is treated as this app.
					if (!marketId.contains(appContext.getPackageName())) {
						cache.names.add(appData.substring(0, appData.indexOf("|")).trim());
						cache.categoryIds.add(query.getInt(1));
						cache.marketIds.add(marketId);
						cache.icons.add(decodeImage(query.getBlob(3)));
					} else {
						// Subtracts one, so a 1-based cate_index becomes a 0-based position.
						cache.selectedId = query.getInt(1) - 1;
					}
				} while (query.moveToNext());
			}
			query.close();
			db.close();
		} catch (Exception ea) {
			if (db != null) {
				db.close();
			}
			if (query != null) {
				query.close();
			}
			ea.printStackTrace();
		}
	}

	public void updateAppCount(int count, int categoryId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("cate_no_ofapp", count);
			// Rows are matched by id; an id with no row leaves the table unchanged and raises no
			// error.
			db.update("quanolixCate", contentValues, "id=" + categoryId, null);
			db.close();
		} catch (Exception e) {
			Log.e(logTag, "Exception updateDataBase:noOfApp, cate " + count + "," + categoryId);
			e.printStackTrace();
		}
	}

	public void insertCategory(String cateInfo) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("cate_info", cateInfo);
			// New categories start at zero apps; the id is assigned by SQLite through the INTEGER
			// PRIMARY KEY column.
			contentValues.put("cate_no_ofapp", 0);
			db.insert("quanolixCate", null, contentValues);
			db.close();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
	}

	public void insertApp(String categoryIndex, String appInfo, Bitmap bitmap) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("cate_index", categoryIndex);
			// appInfo must have the form name|package for loadData to split it.
			contentValues.put("app_info", appInfo);
			contentValues.put("image_data", toPngBytes(bitmap));
			db.insert("quanolixApp", null, contentValues);
			db.close();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
	}
}
