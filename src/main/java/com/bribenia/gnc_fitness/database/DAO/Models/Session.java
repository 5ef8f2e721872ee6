package com.bribenia.gnc_fitness.database.DAO.Models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

/**
 * One recorded steps, sleep or heart-rate session of a device. Its Steps and HRM rows point at it
 * through their session_id column. The type is stored by name.
 */
public class Session {

	public enum Type {
		Steps, Sleep, HRM
	}

	@DatabaseField(generatedId = true, dataType = DataType.INTEGER)
	int id;

	@DatabaseField(dataType = DataType.ENUM_STRING)
	Type type;

	@DatabaseField(dataType = DataType.INTEGER)
	int deviceId;

	@DatabaseField(dataType = DataType.LONG)
	long startTimeMillis;

	@DatabaseField(dataType = DataType.LONG)
	long endTimeMillis;

	@DatabaseField(dataType = DataType.DOUBLE)
	double calories;

	/**
	 * Both collections are lazy, so each loop over one runs a query. ORMLite fills them when the
	 * Session is read through its DAO.
	 */
	@ForeignCollectionField(eager = false)
	ForeignCollection<Steps> steps;

	@ForeignCollectionField(eager = false)
	ForeignCollection<HRM> heartRates;

	/**
	 * ORMLite needs this no-argument constructor to build rows.
	 */
	public Session(){}

	public void setType(Type type) {
		this.type = type;
	}

	public Integer getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public void setEndTimeMillis(long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	public Double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public ForeignCollection<Steps> getSteps() {
		return steps;
	}

	public ForeignCollection<HRM> getHeartRates() {
		return heartRates;
	}

	/**
	 * Average of the session's heart-rate samples, truncated to a whole number; 0 without samples.
	 */
	public int getAverageHeartRate() {
		int sum = 0;
		int count = 0;
		// This runs one query over the session's HRM rows, and getMaxHeartRate runs another of its
		// own.
		for (HRM hrm : heartRates) {
			sum += hrm.getHeartRate();
			count++;
		}
		// The average uses integer division, e.g. samples 70, 71 and 73 give 214 / 3 = 71.
		return count == 0 ? 0 : sum / count;
	}

	/**
	 * Highest heart-rate sample of the session; 0 without samples.
	 */
	public int getMaxHeartRate() {
		// Starting at 0 makes 0 the result when there are no samples; a sample of 0 or below never
		// becomes the maximum.
		int max = 0;
		for (HRM hrm : heartRates) {
			if (hrm.getHeartRate() > max) {
				max = hrm.getHeartRate();
			}
		}
		return max;
	}
}
