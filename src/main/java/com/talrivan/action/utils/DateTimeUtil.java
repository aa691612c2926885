/*
 * Turns a Unix timestamp in seconds into a localized "N units ago" string. Both getLatestTime
 * overloads compute the elapsed milliseconds against the current clock and hand them to
 * getDifference. getDifference peels off years, months, days, hours and minutes in turn using
 * fixed unit lengths, then reports only the largest nonzero unit. The suffixes come from string
 * resources through BaseApplication's context, so that application object must exist before any
 * call.
 */
package com.talrivan.action.utils;

import android.content.Context;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseApplication;

public class DateTimeUtil {

    private final static long minuteLevelValue  = 60000;
    private final static long hourLevelValue    = 3600000;
    private final static long dayLevelValue     = 86400000;
    /**
     * A month is a fixed 30 days (30 × 86,400,000 ms) and a year a fixed 365 days; no calendar is
     * consulted.
     */
    private final static long monthLevelValue   = 2592000000l;
    private final static long yearLevelValue    = 31536000000l;
    private final static long secondLevelValue  = 1000;

    public static String getLatestTime(String stringWithTimeInSeconds) {
        // Long.parseLong throws NumberFormatException for text that is not a plain integer.
        long timeInSeconds = Long.parseLong(stringWithTimeInSeconds);
        long nowTime = System.currentTimeMillis();
        // Seconds are scaled to milliseconds to match currentTimeMillis. A timestamp in the future
        // makes period negative.
        long period = nowTime - (timeInSeconds * 1000);
        return getDifference(period);
    }

    public static String getLatestTime(long timeInSeconds) {
        long nowTime = System.currentTimeMillis();
        long period = nowTime - (timeInSeconds * 1000);
        return getDifference(period);
    }

    private static String getDifference(long period) {
        String result = "";
        Context context = BaseApplication.getInstannce().context;
        int year = getYear(period);
        // Each step divides only what the larger units left over. For example, 90,000,000 ms gives
        // year 0, month 0, day 1, and a remainder of 3,600,000 that gives hour 1.
        int month = getMonth(period - yearLevelValue * year);
        int day = getDay(period - yearLevelValue * year - monthLevelValue * month);
        int hour = getHour(period - yearLevelValue * year - monthLevelValue * month - dayLevelValue * day);
        int minute = getMinute(period - yearLevelValue * year - monthLevelValue * month - dayLevelValue * day - hourLevelValue * hour);
        int second = getSecond(period - yearLevelValue * year - monthLevelValue * month - dayLevelValue * day - hourLevelValue * hour - minuteLevelValue * minute);
        // The first positive unit in the order year, month, day, hour, minute wins, so 90,000,000
        // ms yields "1" plus days_ago. Under one minute, and also for zero or negative periods,
        // the result is current_ago with no number.
        result = year>0?year+context.getString(R.string.years_ago):month>0?month+context.getString(R.string.months_ago):day>0?day+context.getString(R.string.days_ago):hour>0?hour+context.getString(R.string.hours_ago):minute>0?minute+context.getString(R.string.minutes_ago):second>0?context.getString(R.string.current_ago):context.getString(R.string.current_ago);
        return result;
    }

    /**
     * Integer division truncates toward zero and the result is cast to int.
     */
    public static int getYear(long period) {
        return (int)(period / yearLevelValue);
    }
    public static int getMonth(long period) {
        return (int)(period / monthLevelValue);
    }
    public static int getDay(long period) {
        return (int) (period / dayLevelValue);
    }
    public static int getHour(long period) {
        return (int)(period / hourLevelValue);
    }
    public static int getMinute(long period) {
        return (int)(period / minuteLevelValue);
    }
    public static int getSecond(long period) {
        return (int)(period / secondLevelValue);
    }

}
