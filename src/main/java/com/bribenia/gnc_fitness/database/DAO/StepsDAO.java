/*
 * Data access for Steps rows: one method deletes samples lying wholly inside a time window, and
 * one reads low-count samples of sleep sessions by joining steps to session in raw SQL.
 */
package com.bribenia.gnc_fitness.database.DAO;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class StepsDAO extends BaseDaoImpl<Steps, Integer>
{

	/**
	 * Constructor for this DAO.
	 * 
	 * @param connectionSource
	 *          connection source to use for database access
	 * @throws SQLException
	 */
	public StepsDAO(ConnectionSource connectionSource, Class<Steps> dataClass) throws SQLException
	{
		super(connectionSource, dataClass);
	}



	public void deleteStepsInTimeRange(Calendar begin, Calendar end)
	{
		try
		{
			// The delete builder comes from the DAO held by DatabaseSingleton's manager, not from
			// this instance. Any exception is caught and dropped, so the caller gets no sign of
			// failure.
			DeleteBuilder<Steps, Integer> deleteBuilder = (DeleteBuilder<Steps, Integer>) DatabaseSingleton.getManager()
					.getDAO(Steps.class)
					.deleteBuilder();
			// Only samples fully inside the window go: with begin 1000 and end 5000, one from 2000
			// to 4000 is deleted and one from 2000 to 6000 stays.
			deleteBuilder.where().ge("startTimeMillis", begin.getTimeInMillis()).and().le("endTimeMillis", end.getTimeInMillis());
			deleteBuilder.delete();
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Returns rows linked to a session whose type equals the text of Session.Type.Sleep, lying
	 * inside the interval and with fewer than 10 steps, so 9 is kept and 10 is not. Every argument
	 * is passed as a string.
	 */
	List<Steps> getSleepStepsForPeriod(Calendar startInterval, Calendar endInterval) throws SQLException
	{
		Session.Type type = Session.Type.Sleep;
		GenericRawResults<Steps> results = queryRaw(
			        "SELECT steps.* FROM steps INNER JOIN session ON steps.session_id = session.id WHERE session.type = ?" +
			        "AND steps.startTimeMillis >= ? AND steps.endTimeMillis <= ?" +
							"AND steps.numberOfSteps < ?",
			        this.getRawRowMapper(),
			        // query arguments
							type.toString(),
							String.valueOf(startInterval.getTimeInMillis()),
							String.valueOf(endInterval.getTimeInMillis()),
							String.valueOf(10));

			return results.getResults();
	}
}
