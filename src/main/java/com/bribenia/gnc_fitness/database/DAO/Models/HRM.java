/*
 * ORMLite row of one heart-rate sample. The session field is stored as a foreign-key column, and
 * foreignAutoRefresh loads the whole Session whenever a sample is read.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * One heart-rate sample of a heart-rate Session, with the name of its heart-rate zone.
 */
public class HRM {

	/**
	 * The database assigns this key when the row is created.
	 */
	@DatabaseField(generatedId = true, dataType = DataType.INTEGER)
	int id;

	@DatabaseField(dataType = DataType.LONG)
	long date;

	@DatabaseField(dataType = DataType.STRING)
	String type;

	@DatabaseField(dataType = DataType.INTEGER)
	int heartRate;

	@DatabaseField(dataType = DataType.DOUBLE)
	double calories;

	/**
	 * Only the Session's id is written, so the Session has to be created first for the sample to
	 * point at it.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	Session session;

	public HRM(){}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Session's average and maximum heart rate read samples through this getter.
	 */
	public Integer getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(Integer heartRate) {
		this.heartRate = heartRate;
	}

	public void setCalories(Double calories) {
		this.calories = calories;
	}

	public void setSession(Session session) {
		this.session = session;
	}
}
