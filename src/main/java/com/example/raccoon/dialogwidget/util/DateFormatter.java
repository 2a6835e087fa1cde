/*
 * Formats epoch milliseconds either as a yyyy-MM-dd date or as a whole-day distance from today.
 * The day distance compares local midnights, so the time of day on either side never changes the
 * result.
 */
package com.example.raccoon.dialogwidget.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateFormatter {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The date, yyyy-MM-dd. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** The friendly time from today to the given moment, in whole calendar days: "N天后", "N天前" or "今天". */
    public static String format(long millis) {
        // Both moments are moved to local midnight first, and rounding absorbs a 23- or 25-hour
        // day at a daylight-saving change. For example, tomorrow 08:00 against now at 23:00 gives
        // one day between midnights, so the result is "1天后".
        long days = Math.round((startOfDay(millis) - startOfDay(System.currentTimeMillis())) / (double) DAY);
        if (days > 0) return days + "天后";
        if (days < 0) return -days + "天前";
        return "今天";
    }

    /**
     * Uses the default time zone, so "a day" means a calendar day where the device is.
     */
    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long toMillis(Calendar calendar) {
        return calendar.getTimeInMillis();
    }
}
