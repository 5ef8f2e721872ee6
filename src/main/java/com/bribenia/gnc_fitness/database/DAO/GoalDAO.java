/*
 * Keeps one Goals row per day, matched through a "date" column compared as the text of a
 * millisecond timestamp. getGoalsForDay reads a day and createOrUpdateGoal upserts one, while
 * addMissingGoals uses getLastRecordedGoalDate to backfill every day up to yesterday with a given
 * goal.
 */
package com.bribenia.gnc_fitness.database.DAO;

import android.content.Context;

import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Calendar;

public class GoalDAO extends BaseDaoImpl<Goals, Integer>
{

	/**
	 * Constructor for this DAO.
	 * 
	 * @param connectionSource
	 *          connection source to use for database access
	 * @throws SQLException
	 */
	public GoalDAO(ConnectionSource connectionSource, Class<Goals> dataClass) throws SQLException
	{
		super(connectionSource, dataClass);
	}

	/**
	 * The match is on the exact millisecond value, so day must carry the same time of day as the
	 * stored dates. With no match or a failed query it returns a new Goals built from context and
	 * the current time, without storing it.
	 */
	public Goals getGoalsForDay(Context context, Calendar day)
	{
		Goals goals = null;

		try
		{
			QueryBuilder<Goals, Integer> queryBuilder = queryBuilder();
			goals = queryBuilder.where().eq("date", String.valueOf(day.getTimeInMillis())).queryForFirst();
		}
		catch (SQLException ignored)
		{
		}

		if (goals == null)
			goals = new Goals(context, Calendar.getInstance());

		return goals;
	}

	/**
	 * createIfNotExists runs only when the date-matched update changes no row, which includes an
	 * update that threw; it inserts unless a row with the goal's id already exists.
	 */
	public void createOrUpdateGoal(Goals goal)
	{
		int changedRow = 0;
		UpdateBuilder<Goals, Integer> updateBuilder = updateBuilder();
		try
		{
			updateBuilder.updateColumnValue("calories", goal.getCalories());
			updateBuilder.updateColumnValue("sleepTime", goal.getSleepTime());
			updateBuilder.updateColumnValue("distance", goal.getDistance());
			updateBuilder.updateColumnValue("steps", goal.getSteps());
			updateBuilder.where().eq("date", String.valueOf(goal.getDate()));

			changedRow = updateBuilder.update();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		if (changedRow == 0)
		{
			try
			{
				createIfNotExists(goal);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Yields the newest date by sorting descending, or 0 for an empty table or a failed query.
	 */
	long getLastRecordedGoalDate()
	{
		try
		{
			Goals lastGoal = queryBuilder().orderBy("date", false).queryForFirst();
			if (lastGoal != null)
			{
				return lastGoal.getDate();
			}

		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	public void addMissingGoals(Goals currentGoal) throws SQLException
	{
		long startTime = getLastRecordedGoalDate();
		long lastRecordedGoalDate = startTime;

		if (startTime == 0)
		{
			SessionDAO sessionDao = DatabaseSingleton.getDAO(Session.class);
			startTime = sessionDao.getFirstSessionTime();
		}

		if (startTime == 0)
		{
			startTime = Calendar.getInstance().getTimeInMillis();
		}

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		c = Converter.getBeginOfDay(c);

		Calendar today = Converter.getBeginOfDay(Calendar.getInstance());

		// The last recorded day already holds a goal, so filling starts the day after it, while a
		// start taken from a session or from now is filled itself. Example: last goal on day D
		// with today D+3 writes D+1 and D+2.
		if ((c.getTimeInMillis() < today.getTimeInMillis()) && lastRecordedGoalDate != 0)
			c = Converter.getNextDay(c);

		// Fill every day up to (but excluding) today with the current goal
		while (c.getTimeInMillis() < today.getTimeInMillis())
		{
			// The same object is reused, so afterwards currentGoal holds the date of the last
			// filled day.
			currentGoal.setDate(c.getTimeInMillis());
			createOrUpdate(currentGoal);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
