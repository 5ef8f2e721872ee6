/*
 * Defines the day table: the type codes stored in its type column, its column names, and the SQL
 * that Database runs to create and drop it.
 */
package com.zennevia.pedometer.db;

public class DayField {		
	  public final static int TYPE_STEPS = 1;
	  public final static int TYPE_CALORIES = 2;
	  public final static int TYPE_DISTANCE = 3;
	
	  public final static String TABLE_NAME="t_day";
	  public final static String ID="_id";
	  public final static String DATE="date";
	  public final static String VALUE="value";	  
	  public final static String TYPE="type";
	  
	  
	  public static String getCreateSQL(){	  
		  StringBuffer sb=new StringBuffer();
		  sb.append("CREATE TABLE  IF NOT EXISTS ").append(TABLE_NAME).append('(');
		  // The AUTOINCREMENT _id comes first, which puts date, value and type at cursor indexes
		  // 1, 2 and 3 under select *.
		  sb.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		  sb.append(DATE).append(" TEXT NOT NULL,");
		  sb.append(VALUE).append(" TEXT,");		  
		  sb.append(TYPE).append(" INT);");
		  return sb.toString();
	  }
	  static public String getDropSQL(){
	    return "DROP TABLE  IF EXISTS "+TABLE_NAME;
      }
}
