/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings in the device's default time zone and in UTC,
 * going through epoch milliseconds; each call builds its own SimpleDateFormat.
 */
package com.pelberix.cyx_drive_sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间转换
 */
public class TimeUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * CSV里的本地时间 "yyyy-MM-dd HH:mm:ss"（或 "yyyy/MM/dd HH:mm:ss"）转成UTC时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String parseToUTC(String localTime) {
		if (localTime == null)
			return null;
		// Slashes become dashes so both separators parse with the one FORMAT.
		String time = localTime.trim().replace('/', '-');
		try {
			// No time zone is set, so the text is read in the device's default zone.
			SimpleDateFormat local = new SimpleDateFormat(FORMAT, Locale.US);
			Date date = local.parse(time);
			SimpleDateFormat utc = new SimpleDateFormat(FORMAT, Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			return utc.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparsable input is returned exactly as passed in, untrimmed.
			return localTime;
		}
	}

	/**
	 * UTC时间 "yyyy-MM-dd HH:mm:ss" 转成毫秒，出错返回0
	 */
	public static long stringTolong(String utcTime) {
		if (utcTime == null)
			return 0;
		try {
			SimpleDateFormat utc = new SimpleDateFormat(FORMAT, Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			return utc.parse(utcTime.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * UTC时间 "yyyy-MM-dd HH:mm:ss" 转成本地时间显示，出错原样返回
	 */
	public static String utcToLocal(String utcTime) {
		// stringTolong uses 0 for both null and unparsable input, so either comes back unchanged.
		long ms = stringTolong(utcTime);
		if (ms == 0)
			return utcTime;
		// This formatter uses the default zone, so the same instant is rendered as local wall
		// time.
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(ms));
	}
}
