/*
 * Gives the current time as milliseconds, as a java.sql.Timestamp, or as a "yyyy-MM-dd HH:mm:ss"
 * string in the device's default time zone.
 */
package com.cn.vallator.utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：字符串的格式为Timestamp.valueOf能读的 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    public static Timestamp getCurrentTimestamp() {
        return new Timestamp(getCurrentTimeInLong());
    }

    public static String getDateString() {
        return convertToTime(getCurrentTimeInLong());
    }

    /**
     * 毫秒转成时间字符串，例如 2016-03-01 08:05:09
     */
    public static String convertToTime(long time) {
        // A new SimpleDateFormat is built on each call, so no instance of that non-thread-safe
        // class is shared. Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(time));
    }
}
