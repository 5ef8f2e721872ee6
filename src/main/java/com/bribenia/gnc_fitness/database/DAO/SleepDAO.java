package com.bribenia.gnc_fitness.database.DAO;

import com.bribenia.gnc_fitness.database.DAO.Models.Sleep;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for Sleep rows keyed by an Integer id; it relies entirely on the inherited
 * BaseDaoImpl operations.
 */
public class SleepDAO extends BaseDaoImpl<Sleep, Integer>
{

	/**
	 * Constructor for this DAO.
	 * 
	 * @param connectionSource
	 *          connection source to use for database access
	 * @throws SQLException
	 */
	public SleepDAO(ConnectionSource connectionSource, Class<Sleep> dataClass) throws SQLException
	{
		super(connectionSource, dataClass);
	}

}
