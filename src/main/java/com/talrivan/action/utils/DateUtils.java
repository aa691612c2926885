/*
 * Formats chat message times relative to the current day, and decides when two messages are close
 * enough in time to share one timestamp. getTimestampString compares the message's calendar date
 * with today and with yesterday before it picks a pattern.
 */
package com.talrivan.action.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 聊天消息的时间显示
 */
public class DateUtils {

    /**
     * Messages closer than this are shown under one timestamp.
     */
    private static final long INTERVAL_IN_MILLISECONDS = 60 * 1000;

    /**
     * 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM-dd HH:mm", 更早 "yyyy-MM-dd HH:mm"
     */
    public static String getTimestampString(Date messageDate) {
        Calendar message = Calendar.getInstance();
        message.setTime(messageDate);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls over months and years, so on 1 January yesterday is 31 December of
        // the year before and the 昨天 case still matches.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String format;
        if (isSameDay(message, today)) {
            format = "HH:mm";
        } else if (isSameDay(message, yesterday)) {
            format = "昨天 HH:mm";
        } else if (message.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            format = "MM-dd HH:mm";
        } else {
            format = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(messageDate);
    }

    public static boolean isCloseEnough(long time1, long time2) {
        // The gap is measured either way round and must be strictly under one minute: 59,999 ms
        // apart is close, 60,000 is not.
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        // YEAR is compared as well because DAY_OF_YEAR alone repeats every year.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
