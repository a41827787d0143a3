/*
 * Formats dates for display and converts dates to and from the text forms a .NET-style JSON
 * service uses: a today-only short form, an ISO-like parse, and the /Date(millis+offset)/ form.
 */
package com.solritro.chevrolet.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	private static final DateFormat FMT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
	private static final DateFormat FMT_TIME  = new SimpleDateFormat("HH:mm");
	
	private static final SimpleDateFormat FMT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	public static String format(Date t) {
		Date now = new Date();
		String s;
		// Compares year, month and day in the default time zone, so a date from today prints like
		// 09:30 and any other day like yyyy-MM-dd 09:30.
		if(now.getYear() == t.getYear() 
				&& now.getMonth() == t.getMonth()
				&& now.getDate() == t.getDate()) {
			s = FMT_TIME.format(t);
		} else {
			s = FMT_DATE.format(t);
		}
		return s;
	}
	
	public static Date parseJsonFromDotNet(String src) {
		Date res;
		try {
			res = FMT_DATE_TIME.parse(src);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable string yields the current time, so callers always get a Date.
			res = new Date();
		}
		return res;
		
	}
	
	public static String writeJsonForDotNet(long t) {
		StringBuilder sb = new StringBuilder();
		// The offset suffix is fixed, so 1000 becomes /Date(1000+0800)/.
		sb.append("/Date(").append(t).append("+0800)/");
		return sb.toString();
	}
	
	public static String writeJsonForDotNet(Date t) {
		long millis;
		if(null == t) {
			// A null date is written as millisecond 0.
			millis = 0;
		} else {
			millis = t.getTime();
		}
		return writeJsonForDotNet(millis);
	}
}
