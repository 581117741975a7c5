package com.telvetec.childwatch.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time strings in the service's digit-only forms.
 */
public class TimeUtils {

    /**
     * The current time as yyyyMMddHHmmss, digits only, so it can be read as a long.
     */
    public static String getCurrentDateString() {
        // HH counts 0 to 23, so the string always has 14 digits.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * A day given as yyyyMMdd as a Calendar; today when the text is not such a day.
     */
    public static Calendar formatTime(String day) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The time is midnight of that day; a null day throws from trim() and is not caught.
            calendar.setTime(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(day.trim()));
        } catch (ParseException e) {
            LogUtils.e("formatTime: " + day);
        }
        return calendar;
    }
}
