/*
 * ORMLite entity for one sleep record: a generated integer id, integer start, finish and hour
 * columns, a string payload, a synced flag and a foreign link to a Session.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class Sleep {

	@DatabaseField(generatedId = true, dataType = DataType.INTEGER)
	int id;

	@DatabaseField(dataType = DataType.INTEGER)
	int finishSleep;

	@DatabaseField(dataType = DataType.INTEGER)
	int hour;

	@DatabaseField(dataType= DataType.STRING)
	String sleepData;

	@DatabaseField(dataType = DataType.INTEGER)
	int startSleep;

	@DatabaseField(dataType = DataType.BOOLEAN)
	boolean synced;

	/**
	 * Stored as the session's id; foreignAutoRefresh makes ORMLite load the full Session whenever
	 * a Sleep is read. No accessor for it exists here.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	Session session;

	public Sleep(){}

	/**
	 * The Integer and Boolean arguments are unboxed, so null for any of them throws
	 * NullPointerException; id and session stay unset.
	 */
	public Sleep(
			Integer finishSleep, Integer hour,
			String sleepData, Integer startSleep, Boolean synced)
	{
		this.finishSleep = finishSleep;
		this.hour = hour;
		this.sleepData = sleepData;
		this.startSleep = startSleep;
		this.synced = synced;

	}

	public Integer getFinishSleep() {
		return finishSleep;
	}

	public void setFinishSleep(Integer finishSleep) {
		this.finishSleep = finishSleep;
	}

	public Integer getHour() {
		return hour;
	}

	public void setHour(Integer hour) {
		this.hour = hour;
	}

	public String getSleepData() {
		return sleepData;
	}

	public void setSleepData(String sleepData) {
		this.sleepData = sleepData;
	}

	public Integer getStartSleep() {
		return startSleep;
	}

	public void setStartSleep(Integer startSleep) {
		this.startSleep = startSleep;
	}

	public Boolean getSynced() {
		return synced;
	}

	public void setSynced(Boolean synced) {
		this.synced = synced;
	}

}
