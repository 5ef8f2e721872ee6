package com.bribenia.gnc_fitness.database.DAO;

import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for HRM rows keyed by an Integer id; it relies entirely on the inherited BaseDaoImpl
 * operations.
 */
public class HrmDAO extends BaseDaoImpl<HRM, Integer>
{

	/**
	 * Constructor for this DAO.
	 * 
	 * @param connectionSource
	 *          connection source to use for database access
	 * @throws SQLException
	 */
	public HrmDAO(ConnectionSource connectionSource, Class<HRM> dataClass) throws SQLException
	{
		super(connectionSource, dataClass);
	}


}
