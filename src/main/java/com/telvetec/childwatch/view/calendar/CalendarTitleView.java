/*
 * A title bar that shows the chosen day and opens a dropdown CalendarView popup for picking
 * another. bindTitle builds the popup once, wires its item and dismiss listeners and hooks the
 * title click, so clicks do nothing before bindTitle runs. Picking a day no later than now
 * dismisses the popup and goes through selectDay. selectDay stores the Calendar and runs the
 * shared CalendarListener, which updates the text and forwards the date to the ICalendar given to
 * bindTitle. The arrow icon flips up when the popup opens and back down on dismiss.
 */
package com.telvetec.childwatch.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.ToastUtils;

import java.util.Calendar;

public class CalendarTitleView extends LinearLayout {

    /**
     * Set by bindTitle; CalendarListener sends it the accepted date.
     */
    public ICalendar calendarListener;
    public Context mContext;
    /**
     * Held by reference: selectDay and setCurrDay store the caller's Calendar itself, and
     * CalendarListener may move it back a day in place.
     */
    public Calendar mCalendar;
    private LinearLayout titleLayout;
    private TextView calendarTitle;
    private ImageView stateImage;
    private PopupWindow popup;
    private CalendarView calendarView;
    /**
     * When false, a title click shows a toast instead of opening the popup.
     */
    private boolean expandable = true;
    /**
     * Not attached to any view; it runs only when selectDay calls it.
     */
    private OnClickListener titleClickListener = new CalendarListener(this);

    public CalendarTitleView(Context c) {
        super(c);
        mContext = c;
        initView();
    }

    public CalendarTitleView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mContext = c;
        initView();
    }

    /**
     * 获取星期标题
     */
    private String weekTitle(int num) {
        // num is Calendar.DAY_OF_WEEK, from Sunday = 1 to 7, so DAY_OF_WEEK 2 gives the prefix
        // followed by common_week_1. Out-of-range values give an empty title.
        String weekTitle = mContext.getString(R.string.common_week_s);
        switch (num) {
            case 1:
                weekTitle += mContext.getString(R.string.common_week_0);
                break;
            case 2:
                weekTitle += mContext.getString(R.string.common_week_1);
                break;
            case 3:
                weekTitle += mContext.getString(R.string.common_week_2);
                break;
            case 4:
                weekTitle += mContext.getString(R.string.common_week_3);
                break;
            case 5:
                weekTitle += mContext.getString(R.string.common_week_4);
                break;
            case 6:
                weekTitle += mContext.getString(R.string.common_week_5);
                break;
            case 7:
                weekTitle += mContext.getString(R.string.common_week_6);
                break;
            default:
                weekTitle = "";
                break;
        }
        return weekTitle;
    }

    /**
     * 设置头部title
     */
    public void setTitle() {
        Calendar current = Calendar.getInstance();
        current.set(Calendar.HOUR_OF_DAY, 0); // 忽略时分秒
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);

        String title;
        // Any day before today's midnight shows the weekday and MM-dd: Calendar.MONTH 2 and day 5
        // give "… 03-05". Today or later shows the today text.
        if (mCalendar.getTimeInMillis() < current.getTimeInMillis()) {
            title = String.format("%s %02d-%02d",
                    weekTitle(mCalendar.get(Calendar.DAY_OF_WEEK)),
                    mCalendar.get(Calendar.MONTH) + 1,
                    mCalendar.get(Calendar.DAY_OF_MONTH));
        }
        else {
            title = mContext.getString(R.string.navi_bar_text_today);
        }
        calendarTitle.setText(title);
    }

    public void initView() {
        LayoutInflater layoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_calendar_title_view, this);
        titleLayout = (LinearLayout) view.findViewById(R.id.layout_title_item);
        calendarTitle = (TextView) view.findViewById(R.id.item_calendar_title);
        stateImage = (ImageView) view.findViewById(R.id.item_calendar_state);
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 0); // 忽略时分秒
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        // Setting the time to its own value makes the Calendar recompute its fields after the set
        // calls above.
        mCalendar.setTimeInMillis(mCalendar.getTimeInMillis());
    }

    /**
     * 绑定日期选择title
     *
     * @param text
     *         :日期选择title例："今天"
     */
    public void bindTitle(String text, ICalendar listener) {
        calendarListener = listener;
        // The popup and calendar view are built once; later calls only replace the listener, the
        // text and the click handler.
        if (popup == null) {
            calendarView = new CalendarView(mContext);
            calendarView.setOnCalendarItemClickListener(new CalendarItemListener(this));
            // The popup is focusable, so it takes focus while it is open.
            popup = new PopupWindow(calendarView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.mipmap.ic_titlebar_bg_transparent));
            popup.setOnDismissListener(new MDismissListener(this));
        }
        calendarTitle.setText(text);
        titleLayout.setOnClickListener(new ClickListener(this));
    }

    /**
     * 选择日期
     */
    public void selectDay(Calendar cal) {
        mCalendar = cal;
        // The click on titleLayout only runs CalendarListener's checks; that handler never reads
        // the view argument.
        titleClickListener.onClick(titleLayout);
    }

    /**
     * 创建日历视图
     */
    public void createCalendarView() {
        if (calendarView != null) {
            calendarView.initCalendar();
        }
    }

    /**
     * 获取当前日期
     */
    public Calendar getCurrDay() {
        return mCalendar;
    }

    /**
     * 获取title
     *
     * @return title
     */
    public String getTitle() {
        return calendarTitle.getText().toString();
    }

    /**
     * 设置title
     */
    public void setCalendarTitleText(String text) {
        calendarTitle.setText(text);
    }

    /**
     * 设置当前显示的日期
     *
     * @param cal:当前日期
     */
    public void setCurrDay(Calendar cal) {
        mCalendar = cal;
        // calendarView is created in bindTitle, so bindTitle must run before this method.
        calendarView.refreshItemsIfStale();
        calendarView.setSelected(mCalendar);
        setTitle();
    }

    /**
     * 是否可展开开关
     */
    public void setExpandFlag(boolean flag) {
        expandable = flag;
    }

    class ClickListener implements OnClickListener {

        CalendarTitleView titleView;

        ClickListener(CalendarTitleView titleView) {
            this.titleView = titleView;
        }

        @Override
        public void onClick(View v) {
            if (titleView.expandable) {
                if (titleView.popup != null) {
                    Calendar current = Calendar.getInstance();
                    Calendar base = Calendar.getInstance();
                    base.set(2013, 6, 1);
                    // This is the same clock check CalendarListener makes; while the clock is
                    // wrong, the popup stays closed.
                    if (current.getTimeInMillis() < base.getTimeInMillis()) {
                        ToastUtils.showShortToast(titleView.mContext, R.string.system_time_error);
                    }
                    else if (!titleView.popup.isShowing()) {
                        titleView.calendarView.refreshItemsIfStale();
                        titleView.calendarView.setSelected(titleView.mCalendar);
                        titleView.popup.setAnimationStyle(R.style.Animation_dropdown_Calendar);
                        titleView.stateImage.setImageResource(R.mipmap.titlebar_arrow_up);
                        // Shown 1 px below the title view, aligned to its left edge.
                        titleView.popup.showAsDropDown(v, 0, 1);
                    }
                }
            }
            else {
                ToastUtils.showShortToast(titleView.mContext, R.string.single_screen_mode_switch_on_error);
            }
        }
    }

    class CalendarItemListener implements ICalendar {
        CalendarTitleView titleView;

        CalendarItemListener(CalendarTitleView titleView) {
            this.titleView = titleView;
        }

        @Override
        public void onCalendarclick(Object date) {
            Calendar current = Calendar.getInstance();
            Calendar selected = (Calendar) date;
            // 只接受不晚于当前时间的日期
            if (current.getTimeInMillis() >= selected.getTimeInMillis()) {
                // Dismissing the popup also runs MDismissListener, which turns the arrow back down
                // before the date is applied.
                titleView.popup.dismiss();
                titleView.selectDay(selected);
            }
        }
    }

    class MDismissListener implements PopupWindow.OnDismissListener {

        CalendarTitleView titleView;

        MDismissListener(CalendarTitleView titleView) {
            this.titleView = titleView;
        }

        @Override
        public void onDismiss() {
            titleView.stateImage.setImageResource(R.mipmap.titlebar_arrow_down);
        }

    }

}
