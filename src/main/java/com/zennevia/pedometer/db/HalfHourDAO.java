/*
 * Stores and reads per-half-hour values by date and type in the half-hour table, with insert,
 * lookup and update shaped like DayDAO's, plus range queries. Dates are TEXT, so every date filter
 * compares strings, and ordering or range tests hold only as far as the stored strings sort the
 * way the caller expects. Single lookups and updates match date and type exactly, while remove
 * drops every type for a date. The query methods log their errors and return null or false instead
 * of throwing.
 */
package com.zennevia.pedometer.db;

import android.content.Context;
import android.database.Cursor;

import com.zennevia.pedometer.util.Log;

import java.util.ArrayList;

public class HalfHourDAO extends DbDao {

	public HalfHourDAO(Context context) {
		super(context);
	}

	public void insert(String date, String value, int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ").append(HalfHourField.TABLE_NAME).append('(');
		sb.append(HalfHourField.DATE).append(',');
		sb.append(HalfHourField.VALUE).append(',');		
		sb.append(HalfHourField.TYPE).append(") values(?,?,?)");
		Object[] o = new Object[] { date, value, type };
		execSQL(sb.toString(), o);
	}

	public void deleteAll() {
		super.deleteAll(HalfHourField.TABLE_NAME);
	}

	public String getValueByDate(String date, int type) {
		String value = null;
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(HalfHourField.TABLE_NAME);
			sb.append(" where ").append(HalfHourField.DATE);
			sb.append("=?");
			sb.append(" and ").append(HalfHourField.TYPE);
			sb.append('=').append(type);
			cursor = rawQuery(sb.toString(), new String[] { date });

			if (cursor != null && cursor.moveToNext()) {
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

	/**
	 * Changes the value of existing rows for that date and type; when nothing matches, nothing is
	 * written.
	 */
	public void updateValueByKey(String value, String date, int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ").append(HalfHourField.TABLE_NAME);
		sb.append(" set ").append(HalfHourField.VALUE);
		sb.append("=? where ").append(HalfHourField.DATE);
		sb.append("=?").append(" and ").append(HalfHourField.TYPE);
		sb.append("=?");
		Object[] o = new Object[] { value, date, type };
		execSQL(sb.toString(), o);
	}		
	
	/**
	 * Reports whether any row of this type has a date string that sorts strictly before startDate.
	 * For example, "10" sorts before "9" because the comparison goes character by character.
	 */
	public boolean hasValues(String startDate, int type){
		boolean ret=false;
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(HalfHourField.TABLE_NAME);			
			sb.append(" where ").append(HalfHourField.DATE);
			sb.append("<?");
			sb.append(" and ").append(HalfHourField.TYPE);
			sb.append('=').append(type);
			Log.d("getValueByDate--->"+sb.toString());
			cursor = rawQuery(sb.toString(), new String[] { startDate });

			if (cursor != null && cursor.getCount()>0) {
				ret=true;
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
		return ret;
	}
	
	/**
	 * Both bounds are inclusive. The result is an empty list when nothing matches, and null when
	 * the query fails or rawQuery returns null. Type and id in each bean are left at 0.
	 */
	public ArrayList<HalfHourBean> getValues(String startDate, String endDate, int type){
		ArrayList<HalfHourBean> list = null;
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(HalfHourField.TABLE_NAME);
			
			sb.append(" where ").append(HalfHourField.DATE);
			sb.append(">=?");
			sb.append(" and ").append(HalfHourField.DATE);
			sb.append("<=?");
			
			sb.append(" and ").append(HalfHourField.TYPE);
			sb.append('=').append(type);
			
			Log.d("getValueByDate--->"+sb.toString());
			cursor = rawQuery(sb.toString(), new String[] { startDate, endDate });

			if (cursor != null) {
				// Sizes the list to the row count so that adding the rows does not grow it.
				list=new ArrayList<HalfHourBean>(cursor.getCount());
				HalfHourBean bean;
				while (cursor.moveToNext()) {
					bean=new HalfHourBean();					
					bean.date = cursor.getString(1);
					bean.value=cursor.getString(2);
					list.add(bean);
				}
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
		return list;
	}
	
	/**
	 * Returns every row of the type regardless of date, with the same empty-versus-null results as
	 * the range query.
	 */
	public ArrayList<HalfHourBean> getValues(int type){
		ArrayList<HalfHourBean> list = null;
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(HalfHourField.TABLE_NAME);			
			
			sb.append(" where ").append(HalfHourField.TYPE);
			sb.append('=').append(type);
			
			Log.d("getValueByDate--->"+sb.toString());
			cursor = rawQuery(sb.toString(), null);

			if (cursor != null) {
				list=new ArrayList<HalfHourBean>(cursor.getCount());
				HalfHourBean bean;
				while (cursor.moveToNext()) {
					bean=new HalfHourBean();					
					bean.date = cursor.getString(1);
					bean.value=cursor.getString(2);
					list.add(bean);
				}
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
		return list;
	}

	/**
	 * Removes the rows of every type for the date, since type is not part of the filter.
	 */
	public void remove(String date) {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ").append(HalfHourField.TABLE_NAME);
		sb.append(" where ").append(HalfHourField.DATE);
		sb.append("=?");
		Log.d(sb.toString());
		Object[] o = new Object[] { date };
		execSQL(sb.toString(), o);
	}		

}
