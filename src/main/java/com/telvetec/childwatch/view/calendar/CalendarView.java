package com.telvetec.childwatch.view.calendar;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

import java.util.Calendar;

/**
 * The date picker that CalendarTitleView drops down: a row of weekday names over the weeks that
 * CalendarHelper builds, shown in a CalendarListView. A tap on a day not after today selects it
 * and hands that day's midnight, as a Calendar, to the ICalendar.
 */
public class CalendarView extends LinearLayout implements IClickListener {

    /**
     * Seven names, one per column, each as wide as a day cell of CalendarWeekView.
     */
    private static final int[] WEEK_DAYS = {R.string.common_week_0, R.string.common_week_1, R.string.common_week_2,
            R.string.common_week_3, R.string.common_week_4, R.string.common_week_5, R.string.common_week_6};
    private final CalendarHelper helper;
    private final CalendarListView listView;
    private ICalendar calendarListener;

    public CalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        helper = new CalendarHelper(context);
        LinearLayout header = new LinearLayout(context);
        for (int day : WEEK_DAYS) {
            TextView name = new TextView(context);
            name.setText(day);
            name.setGravity(Gravity.CENTER);
            header.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new CalendarListView(context);
        listView.setOnCalendarItemClickListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initCalendar();
    }

    public void setOnCalendarItemClickListener(ICalendar listener) {
        calendarListener = listener;
    }

    /** Builds the weeks again, ending with the current week. */
    public void initCalendar() {
        listView.setItemsList(helper.getCalendarList());
    }

    /** Rebuilds the weeks when today has moved past the last day shown. */
    public void refreshItemsIfStale() {
        // Days are compared by their midnight in milliseconds. If the view outlives a day change,
        // today falls after the last day shown and the weeks are built again.
        if (midnight(Calendar.getInstance()) > listView.getLastDate()) {
            initCalendar();
        }
    }

    /** Marks cal's day as the selected one and scrolls to it. */
    public void setSelected(Calendar cal) {
        // Cut to midnight first, because days are matched by their midnight and the time in cal
        // would otherwise miss.
        listView.setSelectedDate(midnight(cal), true);
    }

    @Override
    public boolean onItemClick(CalendarItem previous, CalendarItem item) {
        // A day after today is refused and the selection stays as it was; today itself may be
        // picked.
        if (item == null || item.dateTime > midnight(Calendar.getInstance())) {
            return false;
        }
        listView.setSelectedDate(item.dateTime, false);
        if (calendarListener != null) {
            // A new Calendar in the default time zone for each pick, so the listener may keep it.
            Calendar picked = Calendar.getInstance();
            picked.setTimeInMillis(item.dateTime);
            calendarListener.onCalendarclick(picked);
        }
        return true;
    }

    private static long midnight(Calendar cal) {
        // Cloned, so the caller's Calendar keeps its time; midnight is taken in that Calendar's
        // own time zone.
        Calendar day = (Calendar) cal.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
