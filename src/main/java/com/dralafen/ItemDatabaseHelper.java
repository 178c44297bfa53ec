/*
 * Keeps one shared SQLite helper that makes sure the app's database file exists, copying a bundled
 * asset over it on first use, then reads every row of the Pediadaily table into the application's
 * shared quote lists. getInstance sets the database name from MyApplication before the constructor
 * runs, so the file path follows that name. open opens the file directly and loads rows through
 * selectAllItems and loadItems. When that fails it falls back to readItems, which queries through
 * the helper's own connection, and failures in one path are routed into another. Whether the
 * Item_Cat column is read depends on app.isHasCategory.
 */
package com.dralafen;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanolix.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ItemDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The asset copied is always this name, whatever databaseName is later set to by getInstance.
	 */
	private static String assetName = "quanolix.db";
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static ItemDatabaseHelper instance = null;
	private Context context;
	/**
	 * Connection opened by open and set back to null by loadItems and close.
	 */
	private SQLiteDatabase database;
	private String databasePath;
	private static String databaseName = "quanolix.db";
	private final String tag = getClass().getName();
	/**
	 * Set in getInstance before the first constructor call; createTableSql, loadItems and
	 * readItems read it, so they need getInstance to have run first.
	 */
	private static MyApplication app;

	private ItemDatabaseHelper(Context context) {
		super(context, databaseName, null, 1);
		this.database = null;
		this.context = context;
		// The path is resolved once, from databaseName as it stands when the instance is built.
		this.databasePath = context.getDatabasePath(databaseName).getPath();
		Log.d(this.tag, "DB_PATH: " + this.databasePath);
		boolean dbExist = false;
		try {
			dbExist = databaseFileExists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the file is already present nothing is copied, and rows are loaded only later by
		// open.
		if (!dbExist) {
			Log.d(this.tag, "Database doesn't exist");
			try {
				// Opening the database creates the databases directory and an empty file. It is
				// closed before the asset copy overwrites that file.
				getWritableDatabase();
				close();
				copyDatabaseFromAssets();
				return;
			} catch (SQLiteException e2) {
				readItems();
				return;
			}
		}
	}

	/**
	 * The database name is read from MyApplication only on the first call; later calls return the
	 * same helper and ignore the context passed.
	 */
	public static ItemDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			app = MyApplication.getInstance();
			databaseName = app.getDataBaseName();
			instance = new ItemDatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * Both layouts use an autoincrement Item_ID, and the category layout adds a non-null Item_Cat
	 * column. For "Pediadaily" the placeholder DATABASE_TABLE_NAME becomes "Pediadaily".
	 */
	private String createTableSql(String tableName) {
		String sql = "create table DATABASE_TABLE_NAME(Item_txt text not null, Item_ID integer primary key autoincrement);";
		if (app.isHasCategory()) {
			sql = "create table DATABASE_TABLE_NAME(Item_ID integer primary key autoincrement, Item_txt text not null,Item_Cat text not null);";
		}
		return sql.replace("DATABASE_TABLE_NAME", tableName);
	}

	/**
	 * Replaces MyApplication.quotes and app.quoteCategories only when the cursor has at least one
	 * row, so an empty cursor leaves the earlier lists and count as they were. Each text is
	 * trimmed. Any exception, such as a null cursor or a missing column, falls back to readItems.
	 */
	private void loadItems(Cursor cursor) {
		try {
			if (cursor.moveToFirst()) {
				MyApplication.quotes = new ArrayList<String>();
				app.quoteCategories = new ArrayList<String>();
				app.quoteCount = cursor.getCount();
				do {
					MyApplication.quotes.add(cursor.getString(cursor.getColumnIndex("Item_txt")).trim());
					if (app.isHasCategory()) {
						app.quoteCategories.add(cursor.getString(cursor.getColumnIndex("Item_Cat")).trim());
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			readItems();
			e.printStackTrace();
		}
		// The database field is always cleared after a load, so open reopens the database next
		// time.
		if (this.database != null) {
			this.database.close();
			this.database = null;
		}
	}

	/**
	 * Queries through the helper's writable connection, with a projection that holds Item_Cat only
	 * in category mode. quoteCount is set before loading, so an empty table still records zero. If
	 * the query fails, the asset file is copied again.
	 */
	private void readItems() {
		String[] projection = new String[]{"Item_Cat", "Item_ID", "Item_txt"};
		String[] projectionItem = new String[]{"Item_ID", "Item_txt"};
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.query("Pediadaily", app.isHasCategory() ? projection : projectionItem, null, null, null, null, null);
			Log.d(this.tag, "read Assets: " + cursor.getCount());
			app.quoteCount = cursor.getCount();
			loadItems(cursor);
		} catch (Exception e) {
			Log.d(this.tag, "read Assets Exception: " + e.getMessage());
			e.printStackTrace();
			try {
				// Opening the helper first makes the databases directory and file exist before the
				// copy writes to them.
				getReadableDatabase();
				copyDatabaseFromAssets();
			} catch (SQLiteException e2) {
				e2.printStackTrace();
			}
		}
	}

	private boolean databaseFileExists() {
		boolean dbExist = false;
		try {
			dbExist = new File(this.databasePath).exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dbExist;
	}

	/**
	 * Streams the asset in 1024-byte chunks over the file at databasePath, creating the file first
	 * if it is absent. Any failure, such as a missing asset, falls back to readItems.
	 */
	private void copyDatabaseFromAssets() {
		try {
			InputStream myInput = this.context.getAssets().open(assetName);
			String outFileName = this.databasePath;
			File checkFile = new File(this.databasePath);
			if (!checkFile.exists()) {
				checkFile.createNewFile();
			}
			OutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			while (true) {
				int length = myInput.read(buffer);
				if (length <= 0) {
					break;
				}
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (Exception e) {
			Log.e(this.tag, "Exception Copydatabase" + e);
			readItems();
		}
	}

	/**
	 * Returns null when the query throws, including when database is null; loadItems treats a null
	 * cursor as a failure and falls back to readItems.
	 */
	private Cursor selectAllItems() {
		try {
			return this.database.rawQuery("SELECT * FROM Pediadaily", null);
		} catch (Exception e) {
			Log.d(this.tag, "exception selectItemDetails:" + e);
			return null;
		}
	}

	/**
	 * Opens the file read-write (flags 0) only if no connection is held. Because loadItems always
	 * closes it, each call reopens the file. When no rows were counted, readItems is tried.
	 */
	public void open() {
		try {
			String myPath = this.databasePath;
			if (this.database == null) {
				this.database = SQLiteDatabase.openDatabase(myPath, null, 0);
			}
			loadItems(selectAllItems());
			if (app.quoteCount == 0) {
				readItems();
			}
		} catch (SQLiteException e) {
			if (this.database != null) {
				this.database.close();
				this.database = null;
			}
			Log.e(this.tag, "Exception opendatabase:" + e);
			e.printStackTrace();
			this.database = getReadableDatabase();
			loadItems(selectAllItems());
		} catch (Exception e2) {
			readItems();
			e2.printStackTrace();
		}
	}

	/**
	 * Closes the directly opened connection as well as the one the helper manages.
	 */
	public synchronized void close() {
		if (this.database != null) {
			this.database.close();
			this.database = null;
		}
		super.close();
	}

	/**
	 * Runs only when the helper creates a new database file; the table name matches the one that
	 * open and readItems query.
	 */
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(createTableSql("Pediadaily"));
		} catch (Exception e) {
			Log.e(this.tag, "Exception onCreate:" + e);
		}
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
