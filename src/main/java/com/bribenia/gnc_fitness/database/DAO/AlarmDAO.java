package com.bribenia.gnc_fitness.database.DAO;

import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for Alarm rows keyed by an Integer id; it adds nothing to the inherited create,
 * query, update and delete operations.
 */
public class AlarmDAO extends BaseDaoImpl<Alarm, Integer>
{

	/**
	 * Constructor for this DAO.
	 * 
	 * @param connectionSource
	 *          connection source to use for database access
	 * @throws SQLException
	 */
	public AlarmDAO(ConnectionSource connectionSource, Class<Alarm> dataClass) throws SQLException
	{
		super(connectionSource, dataClass);
	}


}
