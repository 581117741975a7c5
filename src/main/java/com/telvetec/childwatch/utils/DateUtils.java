package com.telvetec.childwatch.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them and as the track store keys them (a day is yyyyMMdd).
 */
public class DateUtils {

    private static final String DAY = "yyyyMMdd";

    private static String format(String pattern, Date date) {
        // A new formatter on every call, because SimpleDateFormat is not safe to share across
        // threads. Locale.CHINA keeps output independent of the phone's locale.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Parses text in the given pattern; null when it does not fit.
     */
    public static Date StringToDate(String text, String pattern) {
        try {
            // Lenient by default, so an out-of-range day rolls into the next month instead of
            // giving null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            LogUtils.e("StringToDate: " + text);
            return null;
        }
    }

    /**
     * The current time, for the watch's "updated at" label.
     */
    public static String dateString() {
        return format("MM-dd HH:mm", new Date());
    }

    /**
     * The day of the date as yyyyMMdd.
     */
    public static String dateToStr(Date date) {
        return format(DAY, date);
    }

    /**
     * Today as the number yyyyMMdd.
     */
    public static long getToday() {
        // A number, so it compares directly with Point.date.
        return Long.parseLong(format(DAY, new Date()));
    }

    /**
     * Whether day (yyyyMMdd) is yesterday.
     */
    public static boolean isYesterday(String day) {
        Calendar yesterday = Calendar.getInstance();
        // Calendar carries the step back across month and year ends.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // day must not be null. trim lets a key with surrounding spaces still match.
        return format(DAY, yesterday.getTime()).equals(day.trim());
    }

    /**
     * A chat time: the hour today, "昨天" with the hour yesterday, else the date with the hour.
     */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String day = format(DAY, date);
        // Today is checked before yesterday, and the year comparison comes last, so each date gets
        // the narrowest label.
        if (day.equals(format(DAY, now.getTime()))) {
            return format("HH:mm", date);
        }
        if (isYesterday(day)) {
            return "昨天 " + format("HH:mm", date);
        }
        // Within the current year the year is left out of the label.
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format("M月d日 HH:mm", date);
        }
        return format("yyyy年M月d日 HH:mm", date);
    }
}
