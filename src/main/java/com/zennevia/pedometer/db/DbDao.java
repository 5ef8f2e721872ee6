/*
 * Base class for the table DAOs: each instance takes the shared Database singleton and a writable
 * SQLiteDatabase from it, and runs its statements through execSQL or rawQuery. All DAOs get their
 * handle from one shared helper. A close by one DAO, or by Database.close, can therefore leave
 * another DAO holding a closed handle, so each entry point checks isOpen and fetches a new handle
 * first.
 */
package com.zennevia.pedometer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennevia.pedometer.util.Log;

public class DbDao {
	protected Database db;
	protected SQLiteDatabase sqlite;

	public DbDao(Context context) {
		db = Database.getInstance(context);
		sqlite = db.getDb(true);

		Log.v("Database getDb " + this.getClass().getName());
	}

	
	/**
	 * Closes the handle, which other DAOs share, and nulls the field so that the next execSQL or
	 * rawQuery fetches one again.
	 */
	public void close() {
		try {
			Log.v("Database closing..."+this.getClass().getName());
			sqlite.close();
			Log.v("Database closed."+this.getClass().getName());
		} catch (Exception e) {
			Log.e(getClass(), e);
		}
		sqlite = null;
	}

	public void execSQL(String string, Object[] args) {
		// reopen the database if it has been closed
		if (sqlite == null || !sqlite.isOpen()) {
			sqlite = null;
			sqlite = db.getDb(true);

			Log.v("Database regetDB " + this.getClass().getName());
		}

		try {
			sqlite.execSQL(string, args);
		} catch (IllegalStateException ise) {
			String mes = ise.getMessage();
			if(mes!=null && mes.indexOf("not open")!=-1){
				Log.v("Database regetDB " + this.getClass().getName());
				sqlite.execSQL(string, args);
			}
		}
	}

	public void execSQL(String string) {
		if (sqlite == null || !sqlite.isOpen()) {
			sqlite = null;
			sqlite = db.getDb(true);

			Log.v("Database regetDB " + this.getClass().getName());
		}

		try {
			sqlite.execSQL(string);
		} catch (IllegalStateException ise) {
			String mes = ise.getMessage();
			if(mes!=null && mes.indexOf("not open")!=-1){
				Log.v("Database regetDB " + this.getClass().getName());
				sqlite.execSQL(string);
			}
		}
	}

	public Cursor rawQuery(String query, String[] params) {
		if (sqlite == null || !sqlite.isOpen()) {
			sqlite = null;
			sqlite = db.getDb(true);

			Log.v("Database rawQuery " + this.getClass().getName());
		}

		Cursor c = null;
		try {
			c=sqlite.rawQuery(query, params);			
		} catch (IllegalStateException ise) {
			String mes = ise.getMessage();
			// When the message mentions close, the handle is fetched again and the query is run
			// once more. For any other IllegalStateException the method returns null, which is why
			// callers test the cursor for null.
			if(mes!=null && mes.indexOf("close")!=-1){
				Log.v("Database rawQuery2 " + this.getClass().getName());
				sqlite = null;
				sqlite = db.getDb(true);
				c=sqlite.rawQuery(query, params);
			}
		}
		return c;
	}

	public Database getDatabase() {
		return db;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return sqlite;
	}

	public void deleteAll(String table) {
		String sql = "delete from ".concat(table);
		execSQL(sql);
	}
	
	/**
	 * Returns 0 for an empty table or when the query fails.
	 */
	protected int getCount(String tableName){
		 int count=0;
		 Cursor cursor=null;
		 try{
		  StringBuffer sb=new StringBuffer();
		  sb.append("SELECT count(*) FROM ").append(tableName);
		  cursor=rawQuery(sb.toString(),null);
		  if(cursor!=null && cursor.moveToNext()){
		    count=cursor.getInt(0);
		  }
		 }
		 catch(Exception ex){
		  Log.e(getClass(),ex);
		 }
		 finally{
		   if(cursor!=null) try{cursor.close();}catch(Exception ex2){}
		 }
		 return count;
	}

	
}
