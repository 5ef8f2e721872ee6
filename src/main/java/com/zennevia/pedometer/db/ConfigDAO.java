/*
 * Reads and writes string settings in the config table, one row per key, through the connection
 * handling inherited from DbDao. Inserts, updates and deletes go through execSQL with bound
 * parameters, and reads go through rawQuery and take the value column. A key must be inserted
 * before updateValueByKey can change it, because an update on a missing key changes no rows.
 */
package com.zennevia.pedometer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteMisuseException;

import com.zennevia.pedometer.util.Log;

public class ConfigDAO extends DbDao {

	public ConfigDAO(Context context) {
		super(context);
	}

	/**
	 * The key column is UNIQUE NOT NULL, so a duplicate or null key makes SQLite reject the
	 * insert, and that exception reaches the caller.
	 */
	public void insert(ConfigBean bean) {

		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ").append(ConfigField.TABLE_NAME).append('(');
		sb.append(ConfigField.KEY).append(',');
		sb.append(ConfigField.VALUE).append(") values(?,?)");
		Object[] o = new Object[] { bean.key, bean.value };
		execSQL(sb.toString(), o);

	}

	public void insert(String key, String value) {

		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ").append(ConfigField.TABLE_NAME).append('(');
		sb.append(ConfigField.KEY).append(',');
		sb.append(ConfigField.VALUE).append(") values(?,?)");
		Object[] o = new Object[] { key, value };
		execSQL(sb.toString(), o);

	}

	public void deleteAll() {
		super.deleteAll(ConfigField.TABLE_NAME);
	}

	/**
	 * Returns null when the key is absent or the lookup fails; failures are logged, not thrown.
	 */
	public String getValueByKey(String key) {
		String value = null;
		try {
			value = getValueByKey2(key);
		} catch (SQLiteMisuseException ex) {
			// retry once after a misuse error
			Log.e(getClass(), ex);
			try {
				value = getValueByKey2(key);
			} catch (Exception ex2) {
				Log.e(getClass(), ex2);
			}
		} catch (Exception ex) {
			Log.e(getClass(), ex);
		}		
		return value;
	}
	
	private String getValueByKey2(String key) throws Exception{
		String value = null;
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(ConfigField.TABLE_NAME);
			sb.append(" where ").append(ConfigField.KEY);
			sb.append("=?");
			String[] params = new String[] { key };

			cursor = rawQuery(sb.toString(), params);

			if (cursor != null && cursor.moveToNext()) {
				// select * yields columns in table order, key then value, so index 1 is the value.
				value = cursor.getString(1);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception ex) {
				}
		}
		return value;
	}

	public void updateValueByKey(String key, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ").append(ConfigField.TABLE_NAME);
		sb.append(" set ").append(ConfigField.VALUE);
		sb.append("=? where ").append(ConfigField.KEY);
		sb.append("=?");
		Object[] o = new Object[] { value, key };
		execSQL(sb.toString(), o);
	}

	public void deleteValueByKey(String key) {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ").append(ConfigField.TABLE_NAME);
		sb.append(" WHERE ").append(ConfigField.KEY);
		sb.append("=?");
		Object[] o = new Object[] { key };
		execSQL(sb.toString(), o);
	}

}
