package com.telvetec.childwatch.view.calendar;

/**
 * Told of a tap on a calendar day, with the day picked before; returns whether the pick is taken.
 */
public interface IClickListener {
    /**
     * CalendarView returns false for a null item and for any day after today.
     */
    boolean onItemClick(CalendarItem previous, CalendarItem item);
}
