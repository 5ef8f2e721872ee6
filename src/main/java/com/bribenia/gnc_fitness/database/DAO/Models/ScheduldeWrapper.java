/*
 * Serializable map from each of the seven weekdays to a flag; a new instance starts with every day
 * false.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import java.io.Serializable;
import java.util.HashMap;

public class ScheduldeWrapper implements Serializable
{
	public enum Day
	{
		Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday
	}

	private static final long serialVersionUID = 1408277671232732733L;
	HashMap<Day, Boolean> schedule;

	public ScheduldeWrapper()
	{
		init();
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers alter this object's schedule.
	 */
	public HashMap<Day, Boolean> getSchedule() {
		return this.schedule;
	}

	private void init()
	{
		this.schedule = new HashMap<>();
		this.schedule.put(Day.Monday, false);
		this.schedule.put(Day.Tuesday, false);
		this.schedule.put(Day.Wednesday, false);
		this.schedule.put(Day.Thursday, false);
		this.schedule.put(Day.Friday, false);
		this.schedule.put(Day.Saturday, false);
		this.schedule.put(Day.Sunday, false);
	}

}
