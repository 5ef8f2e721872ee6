/*
 * Keeps one process-wide SQLiteOpenHelper for the pedometer.db file and hands out connections from
 * it to the DAOs. getInstance creates the singleton on first use. close releases the helper and
 * clears the singleton, so the next getInstance builds a fresh one. When the file is first
 * created, the helper creates the config, day and half-hour tables.
 */
package com.zennevia.pedometer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennevia.pedometer.util.Log;

public class Database {
	private static Database sInstance = null;
	private DatabaseHelper mOpenHelper = null;

	private Database(Context context) {
		mOpenHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Synchronized so that two threads cannot each build a helper on first use; the context passed
	 * on later calls is ignored.
	 */
	public static synchronized Database getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Database(context);
		}
		

		return sInstance;
	}

	public SQLiteOpenHelper getSQLiteOpenHelper() {
		return mOpenHelper;
	}

	public SQLiteDatabase getDb(boolean writable) {
		if (writable) {
			return mOpenHelper.getWritableDatabase();
		}
		return mOpenHelper.getReadableDatabase();
	}

	public void close() {
		if (sInstance != null) {
			mOpenHelper.close();
			sInstance = null;
		}
	}

	private static void createAllTables(SQLiteDatabase db) {
		// If one statement throws, the tables after it are not created and the error is only
		// logged.
		try {
			db.execSQL(ConfigField.getCreateSQL());		
			db.execSQL(DayField.getCreateSQL());
			db.execSQL(HalfHourField.getCreateSQL());
			
		} catch (Exception ex) {
			Log.e(ex.toString());
		}
	}

	private static void dropAllTables(SQLiteDatabase db) {
		try {
			db.execSQL(ConfigField.getDropSQL());
			db.execSQL(DayField.getDropSQL());
			db.execSQL(HalfHourField.getDropSQL());
		} catch (Exception ex) {
			Log.e(ex.toString());
		}
	}

	private static void updateTables(SQLiteDatabase db) {
		
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "pedometer.db";
		private static final int DATABASE_VERSION = 1;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("---------------------------->Create Database.");
			createAllTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("---------------------------->Upgrade Database.");
			updateTables(db);
		}

	}	

}
