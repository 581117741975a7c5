package com.telvetec.childwatch.view.calendar;

/**
 * Told which day was picked; date is a java.util.Calendar at that day's midnight.
 */
public interface ICalendar {
    /**
     * CalendarView passes a java.util.Calendar here, so receivers cast it.
     */
    void onCalendarclick(Object date);
}
