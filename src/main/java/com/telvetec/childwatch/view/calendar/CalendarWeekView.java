package com.telvetec.childwatch.view.calendar;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One calendar row: seven equally wide day cells.
 */
public class CalendarWeekView extends LinearLayout {

    public CalendarWeekView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Fills the cells with items (up to seven); a tap on a cell goes to listener. */
    public void setView(CalendarItem[] items, OnClickListener listener) {
        removeAllViews();
        // Always seven cells, so a short week keeps its days in line with the header. Cells past
        // items stay empty and take no taps, and items past the seventh are not shown.
        for (int i = 0; i < 7; i++) {
            CalendarItemView cell = new CalendarItemView(getContext());
            if (i < items.length) {
                cell.setCalendarItem(items[i]);
                cell.setOnClickListener(listener);
            }
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
