package com.bribenia.gnc_fitness.database.DAO;

import com.bribenia.gnc_fitness.database.DAO.Models.CompletedGoals;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for CompletedGoals rows keyed by an Integer id; all behaviour comes from BaseDaoImpl
 * with no extra queries.
 */
public class CompletedGoalsDAO extends BaseDaoImpl<CompletedGoals, Integer>
{

	/**
	 * Constructor for this DAO.
	 * 
	 * @param connectionSource
	 *          connection source to use for database access
	 * @throws SQLException
	 */
	public CompletedGoalsDAO(ConnectionSource connectionSource, Class<CompletedGoals> dataClass) throws SQLException
	{
		super(connectionSource, dataClass);
	}
}
