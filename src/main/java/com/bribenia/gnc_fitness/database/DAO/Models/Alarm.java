package com.bribenia.gnc_fitness.database.DAO.Models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * An alarm of the bracelet: time, on/off and the weekdays it rings on. The entity state is kept
 * in memory only, to tell the repository what to write.
 */
public class Alarm implements Serializable {

	/**
	 * ADDED, CHANGED and DELETED tell the repository to insert, update or remove the row;
	 * NOT_CHANGED leaves it as it is.
	 */
	public enum EntityState {
		ADDED, CHANGED, DELETED, NOT_CHANGED
	}

	@DatabaseField(generatedId = true, dataType = DataType.INTEGER)
	int id;

	@DatabaseField(dataType = DataType.INTEGER)
	int hour;

	@DatabaseField(dataType = DataType.INTEGER)
	int min;

	@DatabaseField(dataType = DataType.BOOLEAN)
	boolean enabled;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	ScheduldeWrapper schedule;

	/**
	 * This field has no DatabaseField, so it is never stored, and an alarm read back from the
	 * database has a null state until one is set.
	 */
	EntityState entityState;

	/**
	 * ORMLite needs this no-argument constructor to build rows.
	 */
	public Alarm()
	{
		// A new alarm starts with an empty schedule, so getSchedule is not null before any weekday
		// is set.
		schedule = new ScheduldeWrapper();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getHour() {
		return hour;
	}

	/**
	 * A null hour throws NullPointerException when it is unboxed into the int field; setMin does
	 * the same.
	 */
	public void setHour(Integer hour) {
		this.hour = hour;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ScheduldeWrapper getSchedule() {
		return schedule;
	}

	public EntityState getEntityState() {
		return entityState;
	}

	public void setEntityState(EntityState entityState) {
		this.entityState = entityState;
	}
}
