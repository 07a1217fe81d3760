/*
 * Static helpers that convert the day, time and timestamp strings used elsewhere into Date
 * objects, format dates, times and currency for display, and compare or merge dates. Each parser
 * returns null instead of throwing when the text does not match its pattern.
 * combineDateAndTime(String, String) builds on stringToDate and stringToTime and returns null if
 * either of them fails.
 */
package com.daldevel.mensamax.core;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ObjectHandling {

	public ObjectHandling(){}
	
	public static Date stringToDate(String sDate){
		try {
			// The input is trimmed first, so surrounding whitespace does not cause a
			// ParseException.
			return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(sDate.trim());
		} catch (ParseException e) {
			return null;
		}		
	}
	
	public static Date stringToTime(String sDate){	
		try {
			SimpleDateFormat prsFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
			// The parsed value is wrapped in java.sql.Time, a Date subclass, so callers still
			// receive a Date.
			return new java.sql.Time(prsFormat.parse(sDate).getTime());
		} catch (ParseException e) {
			return null;
		}		
	}
	
	public static Date stringToCompleteDate(String sDate){	
		try {
			SimpleDateFormat prsFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
			return prsFormat.parse(sDate);
		} catch (ParseException e) {
			return null;
		}		
	}	
	
	public static String dateToString(Date dDate){	
		SimpleDateFormat prsFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		return prsFormat.format(dDate);
	}
	
	public static String dateToStringMitWochenTag(Date dDate){	
		SimpleDateFormat prsFormat = new SimpleDateFormat("dd.MM.yyyy - EEEE", Locale.getDefault());
		return prsFormat.format(dDate);
	}
	
	/**
	 * Both dates are cut to midnight before comparing, so only the calendar day counts. The result
	 * is negative, zero or positive, as with compareTo.
	 */
	public static int compareDate(Date datum1, Date datum2){
		Calendar cal1 = Calendar.getInstance(Locale.GERMANY);
		cal1.setTime(datum1);
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);
		cal1.set(Calendar.MILLISECOND, 0);
		Calendar cal2 = Calendar.getInstance(Locale.GERMANY);
		cal2.setTime(datum2);
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.MILLISECOND, 0);
		return cal1.compareTo(cal2);
	}
	
	public static String timeToString(Date dDate){
		Calendar gc = Calendar.getInstance(Locale.GERMANY);
		gc.setTime(dDate);
		// Hours are not padded but minutes are, so 9:05 gives "9:05" and 14:30 gives "14:30".
		String hh = Integer.toString(gc.get(Calendar.HOUR_OF_DAY));
		String mm = Integer.toString(gc.get(Calendar.MINUTE));
		if(mm.length() < 2){
			//wenn nur eine ziffer, setze eine 0 davor
			mm = "0" + mm;
		}
		return hh + ":" + mm;
	}
	
	public static String getCurrency(double betrag){
		return NumberFormat.getCurrencyInstance(Locale.getDefault()).format(betrag);
	}

	/**
	 * Takes year, month and day from dDate and hour, minute and second from dTime. Milliseconds
	 * stay as they were in dDate.
	 */
	public static Date combineDateAndTime(Date dDate, Date dTime){        
		Calendar cDate = Calendar.getInstance(Locale.GERMANY);
		cDate.setTime(dDate);
		
		Calendar cTime = Calendar.getInstance(Locale.GERMANY);
		cTime.setTime(dTime);
       
		cDate.set(Calendar.HOUR_OF_DAY, cTime.get(Calendar.HOUR_OF_DAY));
		cDate.set(Calendar.MINUTE, cTime.get(Calendar.MINUTE));
		cDate.set(Calendar.SECOND, cTime.get(Calendar.SECOND));

		return cDate.getTime();
    }
	
	public static Date combineDateAndTime(String date, String time){        
		Date d = ObjectHandling.stringToDate(date);
		Date t = ObjectHandling.stringToTime(time);
		if(d != null && t != null)
			return ObjectHandling.combineDateAndTime(d, t);
		return null;
    }
}
