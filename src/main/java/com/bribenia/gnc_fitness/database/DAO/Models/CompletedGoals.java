/*
 * ORMLite entity holding a database-generated integer id, a date, an integer, a boolean and
 * several strings, with plain getters and setters over package-private fields. The empty
 * constructor lets ORMLite build instances when it reads rows. The full constructor fills every
 * column except id, which the database assigns on insert.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class CompletedGoals {

	@DatabaseField(generatedId = true, dataType = DataType.INTEGER)
	int id;

	@DatabaseField(dataType= DataType.DATE)
	Date age;

	@DatabaseField(dataType = DataType.INTEGER)
	int criticBPM;

	@DatabaseField(dataType= DataType.STRING)
	String gender;

	/**
	 * Height and weight are kept as strings, so parsing them and reading them with unitMeasure is
	 * left to callers.
	 */
	@DatabaseField(dataType= DataType.STRING)
	String height;

	@DatabaseField(dataType= DataType.STRING)
	String name;

	@DatabaseField(dataType= DataType.STRING)
	String picture;

	@DatabaseField(dataType = DataType.BOOLEAN)
	boolean registrationDone;

	@DatabaseField(dataType= DataType.STRING)
	String unitMeasure;

	@DatabaseField(dataType= DataType.STRING)
	String weight;

	public CompletedGoals(){}

	/**
	 * criticBPM and registrationDone are unboxed into primitive fields, so passing null for either
	 * throws NullPointerException.
	 */
	public CompletedGoals(
			Date age, Integer criticBPM, String gender,
			String height, String name, String picture,
			Boolean registrationDone, String unitMeasure, String weight)
	{
		this.age = age;
		this.criticBPM = criticBPM;
		this.gender = gender;
		this.height = height;
		this.name = name;
		this.picture = picture;
		this.registrationDone = registrationDone;
		this.unitMeasure = unitMeasure;
		this.weight = weight;

	}

	public Date getAge() {
		return age;
	}

	public void setAge(Date age) {
		this.age = age;
	}

	/**
	 * Boxes the primitive field, so it never returns null; a value never set reads as 0.
	 */
	public Integer getCriticBPM() {
		return criticBPM;
	}

	public void setCriticBPM(Integer criticBPM) {
		this.criticBPM = criticBPM;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * Boxes the primitive field, so it never returns null; a value never set reads as false.
	 */
	public Boolean getRegistrationDone() {
		return registrationDone;
	}

	public void setRegistrationDone(Boolean registrationDone) {
		this.registrationDone = registrationDone;
	}

	public String getUnitMeasure() {
		return unitMeasure;
	}

	public void setUnitMeasure(String unitMeasure) {
		this.unitMeasure = unitMeasure;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
