/*
 * Stores one daily total per date and type (steps, calories or distance) in the day table, with
 * the value kept as text. Writes go through DbDao.execSQL and reads through rawQuery.
 * updateValueByKey only changes existing rows, so a caller inserts the first value for a date and
 * type and then updates it.
 */
package com.zennevia.pedometer.db;

import android.content.Context;
import android.database.Cursor;

import com.zennevia.pedometer.util.Log;

public class DayDAO extends DbDao {

	public DayDAO(Context context) {
		super(context);
	}

	public void insert(String date, String value, int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ").append(DayField.TABLE_NAME).append('(');
		sb.append(DayField.DATE).append(',');
		sb.append(DayField.VALUE).append(',');		
		sb.append(DayField.TYPE).append(") values(?,?,?)");
		Object[] o = new Object[] { date, value, type };
		execSQL(sb.toString(), o);
	}

	public void deleteAll() {
		super.deleteAll(DayField.TABLE_NAME);
	}

	public String getValueByDate(String date, int type) {
		String value = null;
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(DayField.TABLE_NAME);
			sb.append(" where ").append(DayField.DATE);
			sb.append("=?");
			sb.append(" and ").append(DayField.TYPE);
			// The int type is appended straight into the SQL, while the date is bound as a
			// parameter.
			sb.append('=').append(type);
			Log.d("getValueByDate--->"+sb.toString());
			cursor = rawQuery(sb.toString(), new String[] { date });

			if (cursor != null && cursor.moveToNext()) {
				// Columns come in table order _id, date, value, type, so index 2 is the value.
				// When several rows share a date and type, only the first one returned is read.
				value = cursor.getString(2);
			}
		} catch (Exception ex) {
			Log.e(getClass(), ex);
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception ex) {
				}
		}
		return value;
	}		

	public void updateValueByKey(String value, String date, int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ").append(DayField.TABLE_NAME);
		sb.append(" set ").append(DayField.VALUE);
		sb.append("=? where ").append(DayField.DATE);
		sb.append("=?").append(" and ").append(DayField.TYPE);
		sb.append("=?");
		Object[] o = new Object[] { value, date, type };
		execSQL(sb.toString(), o);
	}

	public void remove(String date) {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ").append(DayField.TABLE_NAME);
		sb.append(" where ").append(DayField.DATE);
		sb.append("=?");
		Object[] o = new Object[] { date };
		execSQL(sb.toString(), o);
	}		

}
