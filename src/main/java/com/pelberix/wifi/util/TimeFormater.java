/*
 * Formats epoch milliseconds with a pattern and parses text back, building a new SimpleDateFormat
 * on every call so threads share none. Locale.US keeps digits and month names fixed, and the
 * default time zone applies.
 */
package com.pelberix.wifi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具。
 */
public class TimeFormater {

    /** 文件名中的时间，如 JPG_20240102030405.JPG */
    public static final String format1 = "yyyyMMddHHmmss";
    /** 时钟显示 */
    public static final String format2 = "HH:mm:ss";

    public static String dateLongFormatString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * 先加上 offset（毫秒）再格式化
     */
    public static String dateLongFormatString(long time, String pattern, int offset) {
        // offset is an int, so it can shift by at most about 24.8 days either way; 3600000 moves
        // the time one hour later.
        return dateLongFormatString(time + offset, pattern);
    }

    public static String formatYMDHMS(long time) {
        return dateLongFormatString(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 按 pattern 解析为毫秒，解析失败返回 0（在 onDraw 中调用，不能抛异常）
     */
    public static long stringTolong(String date, String pattern) {
        if (date == null || pattern == null) {
            return 0;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields, so a month of 13 gives 0; an invalid
            // pattern throws IllegalArgumentException, which is also caught.
            sdf.setLenient(false);
            Date d = sdf.parse(date);
            return d == null ? 0 : d.getTime();
        } catch (ParseException e) {
            return 0;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
