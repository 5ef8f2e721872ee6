/*
 * ORMLite entity for one step sample: a caller-supplied string id, indexed day, hour and device
 * type columns, start and end times in milliseconds, totals for calories, metres and steps, a
 * synced flag and a link to its Session. Instances sort by step count through compareTo.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class Steps implements Comparable
{
	/**
	 * Not generated: setId must be given a unique value before the row is created, since this
	 * column is the primary key.
	 */
	@DatabaseField(id = true, dataType = DataType.STRING)
	String id;

	@DatabaseField(dataType = DataType.INTEGER, index = true)
	int day;

	@DatabaseField(dataType = DataType.INTEGER, index = true)
	int hour;

	@DatabaseField(dataType = DataType.STRING, index = true)
	String deviceType;

	@DatabaseField(dataType= DataType.LONG)
	long startTimeMillis;

	@DatabaseField(dataType= DataType.LONG)
	long endTimeMillis;

	@DatabaseField(dataType = DataType.DOUBLE)
	double calories;

	@DatabaseField(dataType = DataType.INTEGER)
	int distanceInMeter;

	@DatabaseField(dataType = DataType.INTEGER)
	int numberOfSteps;

	@DatabaseField(dataType= DataType.BOOLEAN)
	boolean synced;

	/**
	 * foreignAutoRefresh makes ORMLite load the linked Session whenever a Steps row is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	Session session;


	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public int getDay()
	{
		return day;
	}

	public int getHour()
	{
		return hour;
	}

	public void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	public void setEndTimeMillis(long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	/**
	 * Getters box the primitive fields and never return null; setters unbox, so passing null
	 * throws NullPointerException.
	 */
	public Double getCalories() {
		return calories;
	}

	public void setCalories(Double calories) {
		this.calories = calories;
	}

	public Integer getDistanceInMeter() {
		return distanceInMeter;
	}

	public void setDistanceInMeter(Integer distanceInMeter) {
		this.distanceInMeter = distanceInMeter;
	}

	public Integer getNumberOfSteps() {
		return numberOfSteps;
	}

	public void setNumberOfSteps(Integer numberOfSteps) {
		this.numberOfSteps = numberOfSteps;
	}

	public Boolean getSynced() {
		return synced;
	}

	public void setSynced(Boolean synced) {
		this.synced = synced;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}


	/**
	 * Orders by numberOfSteps only; equal counts compare as equal.
	 */
	public int compareTo(Object o)
	{
		// Anything that is not a Steps compares as equal instead of throwing. Example: 120 steps
		// against 80 gives 1, and 80 against 120 gives -1.
		if (!(o instanceof Steps))
		{
			return 0;
		}

		if (this.numberOfSteps > ((Steps)o).getNumberOfSteps())
		{
			return 1;
		}

		if (this.numberOfSteps == ((Steps)o).getNumberOfSteps())
		{
			return 0;
		}

		return -1;
	}
}
