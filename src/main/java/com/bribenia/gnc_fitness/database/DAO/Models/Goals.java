package com.bribenia.gnc_fitness.database.DAO.Models;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.CaloriesProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.DistanceProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.SleepTimeProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StepsProvider;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Calendar;

/**
 * The goals of one day, keyed by the day's first millisecond, so each day has one row.
 * Distance is in kilometres and sleep time in minutes.
 */
public class Goals {

	/**
	 * The day's start is the id, so goals written twice for one day land on the same row.
	 */
	@DatabaseField(id = true, dataType = DataType.LONG)
	long date;

	@DatabaseField(dataType = DataType.INTEGER)
	int calories;

	@DatabaseField(dataType = DataType.FLOAT)
	float distance;

	@DatabaseField(dataType = DataType.LONG)
	long sleepTime;

	@DatabaseField(dataType = DataType.INTEGER)
	int steps;

	/**
	 * ORMLite needs this no-argument constructor to build rows.
	 */
	public Goals(){}

	/**
	 * The goals set now in the preferences, for the day of the given calendar.
	 */
	public Goals(Context context, Calendar day)
	{
		// Midnight is taken in the calendar's own time zone.
		this.date = Converter.getBeginOfDay(day).getTimeInMillis();
		this.calories = new CaloriesProvider(context).load();
		this.distance = new DistanceProvider(context).load();
		// The stored value is in milliseconds and the column holds minutes, e.g. 28,800,000 / 1000
		// / 60 = 480 minutes, which is 8 hours.
		this.sleepTime = new SleepTimeProvider(context).load() / 1000 / 60;
		this.steps = new StepsProvider(context).load();
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public Integer getCalories() {
		return calories;
	}

	public Float getDistance() {
		return distance;
	}

	public Long getSleepTime() {
		return sleepTime;
	}

	public Integer getSteps() {
		return steps;
	}
}
