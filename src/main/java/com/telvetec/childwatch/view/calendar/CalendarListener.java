/*
 * Handles the date check for the title view. A device clock earlier than the fixed base date shows
 * an error toast. Otherwise, a date later than now is stepped back one day in place, and any other
 * date refreshes the title and is passed to the title view's ICalendar listener.
 */
package com.telvetec.childwatch.view.calendar;

import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.ToastUtils;

import java.util.Calendar;

public class CalendarListener implements View.OnClickListener {

    CalendarTitleView mCTitleView;

    CalendarListener(CalendarTitleView titleView) {
        this.mCTitleView = titleView;
    }

    @Override
    public void onClick(View v) {
        Calendar current = Calendar.getInstance();
        Calendar base = Calendar.getInstance();
        // Months count from 0 here, and set keeps the current time of day.
        base.set(2013, 6, 1);

        // 如果当前时间比基础时间更小，非法时间
        if (current.getTimeInMillis() < base.getTimeInMillis()) {
            ToastUtils.showShortToast(mCTitleView.mContext, R.string.system_time_error);
        }
        else {
            // 如果当前时间早于所选日期
            if (current.getTimeInMillis() < mCTitleView.mCalendar.getTimeInMillis()) {
                // 自动往前减一天
                mCTitleView.mCalendar.add(Calendar.DAY_OF_YEAR, -1);
            }
            else {
                // setTitle and the callback run only on this branch; stepping back a day changes
                // mCalendar alone.
                mCTitleView.setTitle();
                if (mCTitleView.calendarListener != null) {
                    mCTitleView.calendarListener.onCalendarclick(mCTitleView.mCalendar);
                }
            }
        }
    }

}
