/*
 * Handles a profile record that the pedometer sends over BLE. It checks three header bytes,
 * decodes the device clock and profile fields from fixed offsets, and chooses the reply it sends
 * through BleController. With no birthday saved in AccessPreferences, the device's birthday and
 * target and the weight and stride from preferences are written to the ConfigDAO table. The device
 * then gets either an upload-profile command with the phone's time or a checksum command, as
 * checkDatetime decides. With a birthday saved, a full profile built from preferences is uploaded.
 * to2bitYear gives the two-digit year used for outgoing dates and for comparisons.
 */
package com.zennevia.pedometer.ble;

import android.content.Context;

import com.zennevia.pedometer.db.ConfigDAO;
import com.zennevia.pedometer.util.FormatTransfer;
import com.zennevia.pedometer.util.Log;
import com.zennevia.pedometer.util.Tools;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

import java.util.Calendar;

public class CheckProfile {

	/**
	 * Reads recvBuffer at offsets 0 to 19 and sizes the reply to the same length. If any header
	 * byte does not match, ready stays false and the method returns without sending anything.
	 */
	public static void processBleProfile(Context context,BleController center,byte[] recvBuffer){
		Log.d("CheckProfile processBleProfile--------------->");
		String temp = FormatTransfer.toHexString(recvBuffer[0]);
		boolean ready = true;
		Log.d("processBleProfile--------------->"+temp);
		// Each header byte is compared as the hex text FormatTransfer produces, so the record must
		// start with 86, 2, 1 in that form.
		if(Tools.isEmpty(temp) || !temp.equals("86")){
			ready = false;
		}
		if(ready){
			temp = FormatTransfer.toHexString(recvBuffer[1]);
			Log.d("processBleProfile--------------->"+temp);
			if(Tools.isEmpty(temp) || !temp.equals("2")){
				ready = false;
			}
		}
		if(ready){
			temp = FormatTransfer.toHexString(recvBuffer[2]);
			Log.d("processBleProfile--------------->"+temp);
			if(Tools.isEmpty(temp) || !temp.equals("1")){
				ready = false;
			}
		}
		if(ready){
			int sYear = 3;
			temp = FormatTransfer.toHexString(recvBuffer[sYear]);
			// Date and time bytes are parsed as base 16 text, so a byte shown as "18" gives 24.
			int iYear = Integer.parseInt(temp, 16);
			Log.d("sYear-------->"+temp+" "+iYear);
			
			int sMonth = sYear+1;
			temp = FormatTransfer.toHexString(recvBuffer[sMonth]);
			int iMonth = Integer.parseInt(temp, 16);
			Log.d("sMonth-------->"+temp+" "+iMonth);
			
			int sDay = sMonth+1;
			temp = FormatTransfer.toHexString(recvBuffer[sDay]);
			int iDay = Integer.parseInt(temp, 16);
			Log.d("sDay-------->"+temp+" "+iDay);
			
			int sBirthYear = sDay+1;
			byte[] bYear = new byte[2];
			System.arraycopy(recvBuffer, sBirthYear, bYear, 0, 2);
			// The birth year spans offsets 6 and 7, which lBytesToShort combines into one short.
			short iBirthYear = FormatTransfer.lBytesToShort(bYear);
			Log.d("Year-------->"+iBirthYear);
			
			int sBirthMonth = sBirthYear+2;
			temp = FormatTransfer.toHexString(recvBuffer[sBirthMonth]);
			// The birth month is kept as hex text, not parsed, and is stored in the config table
			// as is.
			String profileMonth = temp;
			Log.d("sMonth-------->"+temp);
			
			int sWeight = sBirthMonth+1;
			byte[] bWeight = new byte[2];
			System.arraycopy(recvBuffer, sWeight, bWeight, 0, 2);
			// Integer division by 10 drops the tenths, so a raw 705 gives 70.
			int iWeight = FormatTransfer.lBytesToShort(bWeight)/10;
			Log.d("bWeight-------->"+iWeight);
			
			int sTarget = sWeight+2;
			byte[] bTarget = new byte[4];
			// Four target bytes are copied, but lBytesToShort returns a short, so the target is
			// held as a short.
			System.arraycopy(recvBuffer, sTarget, bTarget, 0, 4);
			short iTarget = FormatTransfer.lBytesToShort(bTarget);
			Log.d("bTarget-------->"+iTarget);
			
			int sStrideLength = sTarget+4;
			temp = FormatTransfer.toHexString(recvBuffer[sStrideLength]);
			int  iStride = Integer.parseInt(temp, 16);
			Log.d("sStride-------->"+temp+" "+iStride);
			
			int sMeasureUnit = sStrideLength+1;
			temp = FormatTransfer.toHexString(recvBuffer[sMeasureUnit]);
			Log.d("sMeasure-------->"+temp);
			
			int SHH = sMeasureUnit+1;
			temp = FormatTransfer.toHexString(recvBuffer[SHH]);
			int  sHH = Integer.parseInt(temp, 16);
			Log.d("sStride-------->"+temp+" "+sHH);
			
			int SMM = SHH+1;
			temp = FormatTransfer.toHexString(recvBuffer[SMM]);
			int  sMM = Integer.parseInt(temp, 16);
			Log.d("smm-------->"+temp+" "+sMM);
			
			int SSS = SMM+1;
			temp = FormatTransfer.toHexString(recvBuffer[SSS]);
			int  sSS = Integer.parseInt(temp, 16);
			Log.d("sdd-------->"+temp+" "+sSS);
			
			boolean result = true;
			 if(result){
					try {
						ConfigDAO configDAO = new ConfigDAO(context);
		
						// A stored value of 0 means no birthday is saved, which selects the branch
						// that saves the device record.
						long birthdaylong = AccessPreferences.get(context,"birthday",0L);
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(birthdaylong);
						
						
						// No birthday stored leaves the year empty; the month counts from 1.
						String birthday_year = birthdaylong == 0L ? "" : String.valueOf(c.get(Calendar.YEAR));
						String birthday_month = String.valueOf(c.get(Calendar.MONTH) + 1);
						
						int weight = Double.valueOf(AccessPreferences.get(context,"weight",0.0F)).intValue();		
						String measure_unit = AccessPreferences.get(context,"measure_unit","US");
						// With no birthday stored, the device's profile is kept in the config table.
						if(Tools.isEmpty(birthday_year)){
							configDAO.deleteValueByKey("measure");
							if(measure_unit!=null && measure_unit.equals("US")){
								configDAO.insert("measure", "Imperial");
								// For US units the weight is multiplied by 2.2046 (kilograms to
								// pounds) and rounded half up, so 70 becomes 154.
								weight = Tools.roundHalfUp(weight*2.2046);
								iStride = Tools.roundHalfUp(iStride*0.393700787401);
							}else{
								configDAO.insert("measure", "Metric");
							}
							configDAO.deleteValueByKey("birthday_year");
							configDAO.insert("birthday_year", String.valueOf(iBirthYear));
							configDAO.deleteValueByKey("birthday_month");
							configDAO.insert("birthday_month", profileMonth);
							configDAO.deleteValueByKey("birthday_day");
							configDAO.insert("birthday_day", "1");
							configDAO.deleteValueByKey("weight");
							configDAO.insert("weight", String.valueOf(weight));
							configDAO.deleteValueByKey("target");
							configDAO.insert("target",String.valueOf(iTarget));
							configDAO.deleteValueByKey("stride");
							// The stride saved here comes from the stride_length preference, not
							// from the stride decoded from the device.
							configDAO.insert("stride", String.valueOf(Double.valueOf(AccessPreferences.get(context,"stride_length",0.0F)).intValue()));
		
							Log.i("saved successfully.");
							// The reply depends only on the clock. If the device time differs from
							// now, it gets an upload with the phone's time; otherwise it gets a
							// checksum command.
							if(checkDatetime(iYear, iMonth, iDay, sHH, sMM)){
								byte[] buff = new byte[recvBuffer.length];
								buff[0] = 0X01;
								buff[1] = (byte) 0X01;
								buff[2] = (byte) 0X0;
								Calendar ca=Calendar.getInstance();
								int month=ca.get(Calendar.MONTH)+1;
								int day=ca.get(Calendar.DATE);
								// Year byte: 2024 gives 24 from to2bitYear and hex text "18", and
								// the first byte hexStringToBytes returns is stored.
								buff[3]=FormatTransfer.hexStringToBytes(Integer.toHexString(to2bitYear(ca)))[0];
								buff[4]=FormatTransfer.hexStringToBytes(Integer.toHexString(month))[0];
								buff[5]=FormatTransfer.hexStringToBytes(Integer.toHexString(day))[0];
							 	// Offsets 6 to 16 copy the device's own profile bytes back
							 	// unchanged, except offset 15, which is then overwritten with the
							 	// stride preference cast to a byte.
							 	for(int i=6;i<17;i++){
							 		buff[i]=recvBuffer[i];
				 				}
							 	buff[15]=(byte) Double.valueOf(AccessPreferences.get(context,"stride_length",0.0F)).intValue();
						   Log.d("SyncMonth------->"+month);
					        Log.d("SyncDay------->"+day);

							int h=ca.get(Calendar.HOUR_OF_DAY);
							int m=ca.get(Calendar.MINUTE);
							int s2=ca.get(Calendar.SECOND);
							buff[17]= FormatTransfer.hexStringToBytes(Integer.toHexString(h))[0];
							buff[18]= FormatTransfer.hexStringToBytes(Integer.toHexString(m))[0];
							buff[19]= FormatTransfer.hexStringToBytes(Integer.toHexString(s2))[0];
							Log.i("send a sync command");
							center.sendUploadProfileCommand(buff);
							}else{
								Log.i("send a checksum command");
								center.sendChecksumCommand();
							}
		
						}else{		
							byte[] buff = new byte[recvBuffer.length];
							buff[0] = 0X01;
							buff[1] = (byte) 0X01;
							buff[2] = (byte) 0X0;
							Calendar ca=Calendar.getInstance();
						    int month=ca.get(Calendar.MONTH)+1;
						    int day=ca.get(Calendar.DATE);
						    buff[3]=FormatTransfer.hexStringToBytes(Integer.toHexString(to2bitYear(ca)))[0];
							buff[4]=FormatTransfer.hexStringToBytes(Integer.toHexString(month))[0];
							buff[5]=FormatTransfer.hexStringToBytes(Integer.toHexString(day))[0];
							byte[] _temp;
							// The birth year's hex text (1990 is "7c6") is converted, and when two
							// bytes come back they are written to offsets 6 and 7 in reversed
							// order.
							_temp = FormatTransfer.hexStringToBytes(Integer.toHexString(Integer.parseInt(birthday_year)));
							if(_temp!=null&&_temp.length==2){
								buff[6]=_temp[1];
								buff[7]=_temp[0];
							}
							buff[8]=FormatTransfer.hexStringToBytes(Integer.toHexString(Integer.parseInt(birthday_month)))[0];
							weight = Double.valueOf(AccessPreferences.get(context,"weight",0.0F)).intValue();	
							int steps=Double.valueOf(AccessPreferences.get(context,"steps",0)).intValue();
						    // The steps preference becomes four bytes, written to offsets 11 to 14
						    // in reversed order.
						    _temp = FormatTransfer.hexStringToDWordBytes(Integer.toHexString(steps));
							if(_temp!=null && _temp.length==4){
								buff[11]=_temp[3];
								buff[12]=_temp[2];
								buff[13]=_temp[1];
								buff[14]=_temp[0];
							}
							int c_s = Double.valueOf(AccessPreferences.get(context,"stride_length",0.0F)).intValue();	
							String measure = AccessPreferences.get(context,"measure_unit","US");
							// Offset 16 holds the unit flag: 0 for Metric and 1 otherwise. For
							// non-Metric, the weight preference is also converted from pounds to
							// kilograms.
							if(measure.equals("Metric")){
								buff[15]=(byte) Double.valueOf(AccessPreferences.get(context,"stride_length",0.0F)).intValue();
								buff[16]=FormatTransfer.hexStringToBytes(Integer.toHexString(0))[0];
							}else{
								buff[15]=FormatTransfer.hexStringToBytes(Integer.toHexString(Tools.roundHalfUp(c_s*2.54)))[0];
								buff[16]=FormatTransfer.hexStringToBytes(Integer.toHexString(1))[0];
								weight = Tools.roundHalfUp(weight*0.45359237);
							}
							// Whichever branch ran above, offset 15 ends up holding the stride
							// preference cast to a byte.
							buff[15]=(byte) Double.valueOf(AccessPreferences.get(context,"stride_length",0.0F)).intValue();
							// Weight is sent in tenths: 70 becomes 700, hex "2bc", and the two
							// bytes returned are written to offsets 9 and 10 in reversed order.
							weight = weight*10;
							Log.d("SyncWieght------->"+weight);
							_temp = FormatTransfer.hexStringToWordBytes(Integer.toHexString(weight));
							if(_temp!=null &&_temp.length==2){
								buff[9]=_temp[1];
								buff[10]=_temp[0];
							}																			
							 Log.d("SyncMonth------->"+month);
					        Log.d("SyncDay------->"+day);

							int h=ca.get(Calendar.HOUR_OF_DAY);
							int m=ca.get(Calendar.MINUTE);
							int s2=ca.get(Calendar.SECOND);
							buff[17]= FormatTransfer.hexStringToBytes(Integer.toHexString(h))[0];
							buff[18]= FormatTransfer.hexStringToBytes(Integer.toHexString(m))[0];
							buff[19]= FormatTransfer.hexStringToBytes(Integer.toHexString(s2))[0];
							center.sendUploadProfileCommand(buff);
						}	 											
					} catch (Exception e) {
						// Any exception from reading preferences, writing config or building the
						// reply is logged and swallowed, so the caller sees a normal return.
						Log.e(CheckProfile.class,e);
					}
					
				}else{
					Log.d("Wirte profile : same");
					center.sendChecksumCommand();
				}
	 		 
		}
	}
	/**
	 * Keeps the year digits after the first two: 2024 gives "24" and returns 24, matching the
	 * device's one-byte year.
	 */
	public static int to2bitYear(Calendar ca){
		int year=ca.get(Calendar.YEAR);
		String yearStr=String.valueOf(year).substring(2);
		Log.d("yearStr----------->"+yearStr);
		return Tools.parseInt(yearStr);
	}
	// Returns true when the device clock or the stored profile differs from the current values
	public static boolean check(Context context,int oldYear, int oldMonth, int oldDate, short bDate, String bMonth, int weight, short target,int stride, String measure, int hh, int mm){
		Calendar ca=Calendar.getInstance();
		
		int year=to2bitYear(ca);
		if(oldYear!=year){
			Log.d("check---------->1");
			return true;
		}
		
		int month=ca.get(Calendar.MONTH)+1;
		Log.d("nowMonth----------->"+month);
		if(oldMonth!=month){
			Log.d("check---------->2");
			return true;
		}
		int day=ca.get(Calendar.DATE);
		Log.d("nowDay----------->"+day);
		if(oldDate!=day){
			Log.d("check---------->3");
			return true;
		}
		int h=ca.get(Calendar.HOUR_OF_DAY);
		Log.d("nowHH----------->"+h);
		if(hh!=h){
			Log.d("check---------->4");
			return true;
		}
		int m=ca.get(Calendar.MINUTE);
		Log.d("nowMM----------->"+m);
		if(mm!=m){
			Log.d("check---------->5");
			return true;
		}
		
		ConfigDAO configDAO = new ConfigDAO(context);
		String by = configDAO.getValueByKey("birthday_year");
		String bm = configDAO.getValueByKey("birthday_month");
		Log.d("by---------->"+by);
		Log.d("bm---------->"+bm);
		if(by!=null&&by.equals(String.valueOf(bDate))){			
			if(bm!=null&&bm.equals(bMonth)){
				// Unit flag "0" goes with Metric and "1" with non-Metric, matching the flag
				// processBleProfile writes at offset 16.
				String currMeasure = configDAO.getValueByKey("measure");
				int iWeight = Tools.parseInt(configDAO.getValueByKey("weight"));
				int iStride = Tools.parseInt(configDAO.getValueByKey("stride"));
				if(!currMeasure.equals("Metric")){
					if(measure.equals("0")){
						Log.d("check---------->8");
						return true;
					}else{
						// For non-Metric, the stored pounds are converted to kilograms to compare
						// with the device weight. The stored stride is replaced by the preference,
						// so the stride test then compares the preference with itself.
						iWeight = Tools.roundHalfUp(iWeight*0.45359237);
						iStride = Double.valueOf(AccessPreferences.get(context,"stride_length",0.0F)).intValue();
					}
				}else{
					if(measure.equals("1")){
						Log.d("check---------->9");
						return true;
					}
				}
				Log.d("iWieght------------>"+iWeight);
				Log.d("iStirde------------>"+iStride);
				int cStride = Double.valueOf(AccessPreferences.get(context,"stride_length",0.0F)).intValue();
				
				if(weight == iWeight && cStride == iStride){
					// The stored target text is compared with the decimal text of the device's
					// short target.
					String currTarget = configDAO.getValueByKey("target");
					Log.d("currTarget------------>"+currTarget);
					if(!currTarget.equals(String.valueOf(target))){
						Log.d("check---------->11");
						return true;
					}
					return false;
				}else{
					Log.d("check---------->10");
					return true;
				}
			}else{
				Log.d("check---------->7");
				return true;
			}
		}else{
			Log.d("check---------->6");
			return true;
		}
	}
	
	// Returns true when the given device time differs from now, compared down to the minute
	public static boolean checkDatetime(int oldYear, int oldMonth, int oldDate,int oldHH, int oldMM){
		Calendar ca=Calendar.getInstance();
		// The year is compared as two digits, so a device year of 24 matches 2024.
		int year=to2bitYear(ca);
		if(oldYear!=year){
			return true;
		}
		
		int month=ca.get(Calendar.MONTH)+1;
		Log.d("nowMonth----------->"+month);
		if(oldMonth!=month){
			return true;
		}
		int day=ca.get(Calendar.DATE);
		Log.d("nowDay----------->"+day);
		if(oldDate!=day){
			return true;
		}
		int h=ca.get(Calendar.HOUR_OF_DAY);
		Log.d("nowHH----------->"+h);
		if(oldHH!=h){
			return true;
		}
		int m=ca.get(Calendar.MINUTE);
		Log.d("nowMM----------->"+m);
		if(oldMM!=m){
			return true;
		}
		return false;
	} 
}
