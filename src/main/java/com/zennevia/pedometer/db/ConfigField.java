/*
 * Names the config table and its columns, and builds the SQL that Database uses to create and drop
 * it.
 */
package com.zennevia.pedometer.db;

public class ConfigField {

	public final static String TABLE_NAME = "t_config";
	public final static String KEY = "key";
	public final static String VALUE = "value";
	
	public static String getCreateSQL(){
		  StringBuffer sb=new StringBuffer();
		  sb.append("CREATE TABLE  IF NOT EXISTS ").append(TABLE_NAME).append('(');		  
		  // UNIQUE on key keeps one row per setting.
		  sb.append(KEY).append(" TEXT UNIQUE NOT NULL,");		  
		  sb.append(VALUE).append(" TEXT );");
		  return sb.toString();
	  }
	static public String getDropSQL(){
	    return "DROP TABLE  IF EXISTS "+TABLE_NAME;
    }
	static public String[] getIndexColumns(){
	    return new String[]{KEY,VALUE};
	}
}
