/*
 * Converts a "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds, parsed in the device's default
 * time zone.
 */
package com.pelvolix.ksbsender.hleper;

import android.net.ParseException;

import java.text.SimpleDateFormat;

/**
 * @description 将日期格式的String转化成毫秒时间戳
 */
public class StrTodate {
		private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";
		public static Long convertStringToDate(String aMask)
		throws ParseException {
		    java.util.Date date = null;
		    SimpleDateFormat df = null;
		    Long dateTime = null; 
		    // A null or empty input returns 0 rather than null.
		    if (aMask == null || aMask.equals("")) {
		    	dateTime = 0L;
		    	return dateTime;
		    }
		    df = new SimpleDateFormat(dateFormat);
		    try {
		      date = df.parse(aMask);
		    } catch (Exception pe) {
		      return dateTime;
		    }
		    dateTime = date.getTime();
		    return dateTime;
		  }
}
