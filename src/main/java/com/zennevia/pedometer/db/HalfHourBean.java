/*
 * Holds one half-hour row; getValues fills only date and value.
 */
package com.zennevia.pedometer.db;

public final class HalfHourBean {
	public String date;
	public String value;
	public int type;
	public int id;
}
