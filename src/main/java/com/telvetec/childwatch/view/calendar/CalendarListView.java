/*
 * Hosts a ListView of week rows fed by CalendarAdapter, which reads this view's public list,
 * context, density and click listener fields. setItemsList installs the week arrays.
 * setSelectedDate and markSelected flag each item whose timestamp equals the stored select time,
 * refresh the rows and can scroll to that week. Day clicks come back through DayClickListener,
 * which asks the registered IClickListener whether to accept and, if so, moves the selected and
 * previous items along.
 */
package com.telvetec.childwatch.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvetec.childwatch.R;

import java.util.ArrayList;

public class CalendarListView extends LinearLayout {

    /**
     * Null until setItemsList supplies a list; CalendarAdapter reads it for every row.
     */
    public ArrayList<CalendarItem[]> calendarItemlist;
    public Context mContext;
    public float mDensity;
    public View.OnClickListener itemClickListener = new DayClickListener(this);
    private IClickListener clickListener;
    private CalendarAdapter mCalendarAdapter;
    private ListView listView;
    private CalendarItem selectedItem;
    private CalendarItem previousItem;
    /**
     * Compared by exact equality with each item's dateTime, so only a midnight timestamp can match
     * a day.
     */
    private long mSelectTime;

    public CalendarListView(Context c) {
        super(c);
        initView(c);
    }

    public CalendarListView(Context c, AttributeSet attrs) {
        super(c, attrs);
        initView(c);
    }

    public CalendarListView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs);
        initView(c);
    }

    private void initView(Context c) {
        this.mContext = c;
        mDensity = c.getResources().getDisplayMetrics().density;
        LayoutInflater layoutInflater = LayoutInflater.from(c);
        // Inflating with this as the root attaches the layout to this view, so the lookup below
        // searches inside it.
        View view = layoutInflater.inflate(R.layout.calendar_list_view_layout, this);
        listView = (ListView) view.findViewById(R.id.list);
        mCalendarAdapter = new CalendarAdapter(this);
        listView.setAdapter(mCalendarAdapter);
    }

    public void setSelectedDate(long time, boolean flag) {
        this.mSelectTime = time;
        markSelected(flag);
    }

    /**
     * 设置选中的具体日期
     *
     * @param isNeedSetSelect
     *         :是否需要自动选中
     */
    public void markSelected(boolean isNeedSetSelect) {
        // Nothing happens while no list is set.
        if (calendarItemlist != null) {
            int selectedPosition = -1;
            for (int i = 0; i < calendarItemlist.size(); i++) {
                CalendarItem[] currentList = calendarItemlist.get(i);
                for (int j = 0; j < currentList.length; j++) {
                    CalendarItem item = currentList[j];
                    // Every item is rewritten, which clears any earlier selection; if several
                    // items share the time, the last matching week's index is used for scrolling.
                    if (item.dateTime == mSelectTime) {
                        item.selected = true;
                        selectedPosition = i;
                    }
                    else {
                        item.selected = false;
                    }
                }
            }
            mCalendarAdapter.notifyDataSetChanged();
            // Scrolling happens only when asked for and when some week holds the time.
            if (isNeedSetSelect && selectedPosition >= 0 && listView != null) {
                listView.setSelection(selectedPosition);
            }
        }
    }

    /**
     * 获取列表中最后一天的日期
     */
    public long getLastDate() {
        // Returns 0 when the list is null or empty or its last week is empty; the catch swallows
        // the index errors from the last two cases.
        long time = 0;

        if (calendarItemlist != null) {
            try {
                CalendarItem[] currentArray = calendarItemlist.get(calendarItemlist.size() - 1);
                CalendarItem items = currentArray[currentArray.length - 1];
                time = items.dateTime;
            } catch (Exception e) {

            }
        }

        return time;
    }

    public long getSelectItemDate() {
        return mSelectTime;
    }

    /**
     * 初始化日期列表
     */
    public void setItemsList(final ArrayList<CalendarItem[]> list) {
        // A null list is ignored and the current one is kept.
        if (list != null) {
            this.calendarItemlist = list;
            mCalendarAdapter.notifyDataSetChanged();
        }
    }

    public void setOnCalendarItemClickListener(IClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Holds the list view and reaches into its private fields; the single instance in
     * itemClickListener serves every day cell.
     */
    class DayClickListener implements View.OnClickListener {
        CalendarListView calendarListView;

        DayClickListener(CalendarListView calendarListView) {
            this.calendarListView = calendarListView;
        }

        /**
         * Expects only CalendarItemView clicks; a cast failure is printed. The listener gets the
         * item selected before, and the selection history moves on only when it returns true.
         */
        @Override
        public void onClick(View v) {
            if (calendarListView.clickListener != null) {
                try {
                    CalendarItemView itemView = (CalendarItemView) v;
                    CalendarItem item = itemView.getCalendarItem();
                    if (calendarListView.clickListener.onItemClick(calendarListView.selectedItem,
                            item)) {
                        calendarListView.previousItem = calendarListView.selectedItem;
                        calendarListView.selectedItem = item;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
