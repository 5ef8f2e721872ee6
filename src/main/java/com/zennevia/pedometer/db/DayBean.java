/*
 * Holds one row of the day table: date, value, type and id.
 */
package com.zennevia.pedometer.db;

public final class DayBean {
	public String date;
	public String value;
	public int type;
	public int id;
}
