/*
 * Turns each week array in the owning CalendarListView's calendarItemlist into one list row. It
 * reads that view's list, context, density and day click listener straight from its fields, and
 * builds a new CalendarWeekView for every row.
 */
package com.telvetec.childwatch.view.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class CalendarAdapter extends BaseAdapter {

    CalendarListView mlistView;

    public CalendarAdapter(CalendarListView view) {
        this.mlistView = view;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list can be shown before setItemsList has supplied
        // any weeks.
        return mlistView.calendarItemlist == null ? 0 : mlistView.calendarItemlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlistView.calendarItemlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is 50 dp high, since mDensity holds the screen density; for example, density 2.0
        // gives 100 px.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (50.0f * mlistView.mDensity));
        // convertView is not reused, so each call builds a new week view.
        CalendarWeekView view = new CalendarWeekView(mlistView.mContext);
        view.setBaselineAligned(false);
        view.setLayoutParams(params);
        // Every row gets the same listener instance, so all day clicks go through the list view's
        // DayClickListener.
        view.setView(mlistView.calendarItemlist.get(position), mlistView.itemClickListener);
        return view;
    }

}
