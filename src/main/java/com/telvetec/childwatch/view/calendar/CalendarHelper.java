/*
 * Builds calendar grid data. getCalendarList walks forward one day at a time over five
 * Sunday-to-Saturday weeks, the last being the current week. Each day becomes a CalendarItem
 * through getCalendar and is flagged as marked when the marked-dates string contains its
 * yyyy-MM-dd text. getCalendar fills in the day number, a label on the first of each month, and
 * the midnight timestamp, and it cuts the passed Calendar to midnight in place. findLatestMarked
 * and getMarkedCalendar apply the same marking test to a walk or to a single date.
 */
package com.telvetec.childwatch.view.calendar;

import android.content.Context;
import android.text.format.DateFormat;

import com.telvetec.childwatch.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarHelper {

    private Context mContext;

    public CalendarHelper(Context context) {
        this.mContext = context;
    }

    /**
     * 获得有标记的日期字符串（格式 yyyy-MM-dd），目前未实现，始终返回 null
     */
    private String getMarkedDates() {
        return null;
    }

    /**
     * Expects a 1-based month from 1 to 12; any other value gives an empty string.
     */
    private String getMonthTxt(int monthID) {
        String monthTxt = "";
        switch (monthID) {
            case 1:
                monthTxt = mContext.getString(R.string.common_month_1);
                break;
            case 2:
                monthTxt = mContext.getString(R.string.common_month_2);
                break;
            case 3:
                monthTxt = mContext.getString(R.string.common_month_3);
                break;
            case 4:
                monthTxt = mContext.getString(R.string.common_month_4);
                break;
            case 5:
                monthTxt = mContext.getString(R.string.common_month_5);
                break;
            case 6:
                monthTxt = mContext.getString(R.string.common_month_6);
                break;
            case 7:
                monthTxt = mContext.getString(R.string.common_month_7);
                break;
            case 8:
                monthTxt = mContext.getString(R.string.common_month_8);
                break;
            case 9:
                monthTxt = mContext.getString(R.string.common_month_9);
                break;
            case 10:
                monthTxt = mContext.getString(R.string.common_month_10);
                break;
            case 11:
                monthTxt = mContext.getString(R.string.common_month_11);
                break;
            case 12:
                monthTxt = mContext.getString(R.string.common_month_12);
                break;
            default:
                monthTxt = "";
                break;
        }
        return monthTxt;
    }

    public CalendarItem getCalendar(Calendar cal1) {
        CalendarItem item = new CalendarItem();
        int years = cal1.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 range that getMonthTxt
        // expects.
        int month = cal1.get(Calendar.MONTH) + 1;
        int day = cal1.get(Calendar.DAY_OF_MONTH);//当前月天
        // The caller's Calendar is changed in place, so dateTime below is that day's midnight,
        // which CalendarItemView and CalendarListView compare by exact equality.
        cal1.set(Calendar.HOUR_OF_DAY, 0); // 忽略时分秒
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        item.day = day + "";
        // Only the first day of a month gets a label. On January 1 the label is the year, for
        // example "2020", and on other firsts it is the month name; every other day leaves month
        // null.
        if (day == 1) {
            if (month == 1) {
                item.month = years + "";
            }
            else {
                item.month = getMonthTxt(month);
            }
        }
        String curLang = mContext.getResources().getConfiguration().locale.getCountry();
        if ("CN".equals(curLang)) {
            // 暂不处理
        }
        item.dateTime = cal1.getTimeInMillis();
        return item;
    }

    public ArrayList<CalendarItem[]> getCalendarList() {
        ArrayList<CalendarItem[]> list = new ArrayList<CalendarItem[]>();
        Calendar cal1 = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. On a Wednesday (4), going back 4 days
        // reaches last Saturday and going back 28 more reaches the Saturday four weeks before
        // that. The first add inside the loop then lands on a Sunday, and 35 days later the walk
        // ends on this week's Saturday.
        cal1.add(Calendar.DAY_OF_YEAR, -cal1.get(Calendar.DAY_OF_WEEK));
        cal1.add(Calendar.DAY_OF_YEAR, -28);// 4周
        String str = getMarkedDates();
        String time;
        for (int i = 0; i < 5; i++) {
            CalendarItem[] lstDate = new CalendarItem[7];
            for (int j = 0; j < lstDate.length; j++) {
                cal1.add(Calendar.DAY_OF_YEAR, 1);
                lstDate[j] = getCalendar(cal1);
                // Formatted after getCalendar, so the text is the same day the item holds.
                time = DateFormat.format("yyyy-MM-dd", cal1).toString();
                // This is a plain substring test against the whole marked-dates string, and a null
                // string leaves every day unmarked.
                if (str != null && str.contains(time)) {
                    lstDate[j].marked = 1;
                }
                else {
                    lstDate[j].marked = 0;
                }

            }
            list.add(lstDate);
        }
        return list;
    }

    /**
     * Walks the same 35 days forward from the grid's first Sunday and returns the first day that
     * is marked, with marked set to 1, or null when none is. The counters run downward, but the
     * date always moves forward one day per step.
     */
    public CalendarItem findLatestMarked() {
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DAY_OF_YEAR, -cal1.get(Calendar.DAY_OF_WEEK));
        cal1.add(Calendar.DAY_OF_YEAR, -28);// 4周
        String str = getMarkedDates();
        String time;
        for (int i = 4; i >= 0; i--) {
            CalendarItem[] lstDate = new CalendarItem[7];
            for (int j = 6; j >= 0; j--) {
                cal1.add(Calendar.DAY_OF_YEAR, 1);
                CalendarItem item = getCalendar(cal1);
                time = DateFormat.format("yyyy-MM-dd", cal1).toString();
                lstDate[j] = item;
                if (str != null && str.contains(time)) {
                    lstDate[j].marked = 1;
                    return lstDate[j];
                }

            }
        }
        return null;
    }

    /**
     * Builds the item for one date and sets marked only on a hit; otherwise marked keeps its
     * default of 0.
     */
    public CalendarItem getMarkedCalendar(Calendar cal) {
        CalendarItem item = getCalendar(cal);
        String str = getMarkedDates();
        String time = DateFormat.format("yyyy-MM-dd", cal).toString();
        if (str != null && str.contains(time)) {
            item.marked = 1;
        }
        return item;
    }

}
