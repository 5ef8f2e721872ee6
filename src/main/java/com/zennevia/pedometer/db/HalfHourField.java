/*
 * Defines the half-hour table: type codes for its type column, its column names, and the SQL that
 * Database uses to create and drop it, laid out the same as the day table.
 */
package com.zennevia.pedometer.db;

public class HalfHourField {		
	  public final static int TYPE_STEPS = 1;
	  public final static int TYPE_CALORIES = 2;
	  public final static int TYPE_DISTANCE = 3;
	
	  public final static String TABLE_NAME="t_halfhour";
	  public final static String ID="_id";
	  public final static String DATE="date";
	  public final static String VALUE="value";	  
	  public final static String TYPE="type";
	  
	  
	  public static String getCreateSQL(){	  
		  StringBuffer sb=new StringBuffer();
		  sb.append("CREATE TABLE  IF NOT EXISTS ").append(TABLE_NAME).append('(');
		  // With _id first, select * puts date at index 1 and value at index 2, which HalfHourDAO
		  // reads.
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
