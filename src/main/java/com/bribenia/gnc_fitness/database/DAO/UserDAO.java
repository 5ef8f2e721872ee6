package com.bribenia.gnc_fitness.database.DAO;

import com.bribenia.gnc_fitness.database.DAO.Models.User;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO for User rows keyed by an Integer id; it adds nothing to the inherited operations.
 */
public class UserDAO extends BaseDaoImpl<User, Integer>
{

	/**
	 * Constructor for this DAO.
	 * 
	 * @param connectionSource
	 *          connection source to use for database access
	 * @throws SQLException
	 */
	public UserDAO(ConnectionSource connectionSource, Class<User> dataClass) throws SQLException
	{
		// Pass User.class here, since ORMLite reads the table layout from its annotations.
		super(connectionSource, dataClass);
	}


}
