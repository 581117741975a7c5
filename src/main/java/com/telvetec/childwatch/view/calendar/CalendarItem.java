/*
 * Holds plain data for one calendar cell: CalendarHelper fills it, CalendarItemView draws it and
 * CalendarListView sets selected.
 */
package com.telvetec.childwatch.view.calendar;

public class CalendarItem {
    public long dateTime; // 该日零点的时间戳
    public String day;
    public String month;
    public int marked = 0;// 0=默认，1=已标记
    public String description;
    public String festival;
    public String remark;
    public boolean selected = false;
}
