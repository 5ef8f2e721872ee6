/*
 * ORMLite entity for a user profile in which only the annotated fields map to columns, keyed by a
 * database-generated id.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Date;

public class User {

	@DatabaseField(generatedId = true, dataType = DataType.INTEGER)
	int id;

	@DatabaseField(dataType= DataType.DATE)
	Date age;

	@DatabaseField(dataType = DataType.INTEGER)
	int criticBPM;

	@DatabaseField(dataType= DataType.STRING)
	String gender;

	@DatabaseField(dataType= DataType.STRING)
	String height;

	@DatabaseField(dataType= DataType.STRING)
	String name;

	@DatabaseField(dataType= DataType.STRING)
	String picture;

	@DatabaseField(dataType = DataType.BOOLEAN)
	boolean registrationDone;

	@DatabaseField(dataType= DataType.STRING)
	String weight;

	/**
	 * These three lists carry no DatabaseField annotation, so ORMLite neither stores nor loads
	 * them.
	 */
	ArrayList<CompletedGoals> completedGoals;

	ArrayList<Goals> goals;

	ArrayList<Session> workouts;

}
