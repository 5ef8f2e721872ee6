/*
 * Holds one key and value pair, written by ConfigDAO.insert(ConfigBean).
 */
package com.zennevia.pedometer.db;

public final class ConfigBean {
	public String key;
	public String value;
}
