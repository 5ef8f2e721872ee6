package com.bribenia.gnc_fitness.database.DAO;

import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for Device rows keyed by an Integer id; it relies entirely on the inherited
 * BaseDaoImpl operations.
 */
public class DeviceDAO extends BaseDaoImpl<Device, Integer>
{

	/**
	 * Constructor for this DAO.
	 * 
	 * @param connectionSource
	 *          connection source to use for database access
	 * @throws SQLException
	 */
	public DeviceDAO(ConnectionSource connectionSource, Class<Device> dataClass) throws SQLException
	{
		super(connectionSource, dataClass);
	}
}
