/*
 * Base for screens that list a watch's weekly time entries. Subclasses read the rows from their
 * store through the getters and build the requests; this class draws the rows and handles add,
 * edit, delete and switch toggles. Each action sends a request through MobileClient behind a wait
 * dialog and changes nothing locally. When replySucceed recognises a successful reply, showItems
 * rebuilds every row, starting with getItemCount. The positions the listeners hold are indexes
 * into the list as it was last drawn.
 */
package com.telvetec.childwatch.activity.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.SettingItemView;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import java.util.Locale;

/**
 * A watch's list of weekly times (alarms, class-time locks): one row each with its time, days and
 * on/off switch; "add" and a tap open the editor, a long press deletes. Every change goes to the
 * service as the whole list (add 0, change 1, delete 2 at a position) and the list is shown again
 * from the reply. Times are hour * 100 + minute; days are bits, bit 0 Sunday to bit 6 Saturday.
 */
public abstract class WeekTimeListActivity extends ScrollerBaseUIActivity {

    /**
     * The index equals the day bit, so index 0 is Sunday and index 6 is Saturday.
     */
    private static final int[] WEEK_NAMES = {R.string.common_week_0, R.string.common_week_1,
            R.string.common_week_2, R.string.common_week_3, R.string.common_week_4,
            R.string.common_week_5, R.string.common_week_6};

    private LinearLayout llItems;
    private TextView tvEmpty;

    protected abstract int getTitleRes();

    /**
     * Whether an item has an end time besides its start time.
     */
    protected abstract boolean hasEndTime();

    /**
     * Called first on every redraw, before any row getter; subclasses reload their list here.
     */
    protected abstract int getItemCount();

    protected abstract boolean isItemEnabled(int position);

    protected abstract int getItemWeekDay(int position);

    protected abstract int getItemStartTime(int position);

    protected abstract int getItemEndTime(int position);

    /**
     * Builds the request for the whole list: type 0 add, 1 change, 2 delete (only the position
     * counts then).
     */
    protected abstract SmartWatch.Protocols buildRequest(int type, int position, boolean enable,
                                                         int weekDay, int startTime, int endTime);

    /**
     * Whether the event is this list's reply; null when it is another event.
     */
    protected abstract Boolean replySucceed(Object event);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getTitleRes());
        backListener();
        TextView tvAdd = new TextView(this);
        tvAdd.setText(R.string.week_time_add);
        tvAdd.setGravity(Gravity.CENTER);
        tvAdd.setTextColor(getResources().getColor(R.color.white));
        mTitleBar.setRightLayoutListener(tvAdd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(-1);
            }
        });
        View view = mInflater.inflate(R.layout.activity_week_time_list, null);
        addMainView(view);
        llItems = (LinearLayout) view.findViewById(R.id.ll_time_items);
        tvEmpty = (TextView) view.findViewById(R.id.tv_time_empty);
        showItems();
    }

    /**
     * For example, 730 gives "07:30" and 5 gives "00:05".
     */
    protected static String formatTime(int time) {
        return String.format(Locale.CHINA, "%02d:%02d", time / 100, time % 100);
    }

    /**
     * For example, 34 (bits 1 and 5) gives the names at index 1 and 5 separated by a space; 0
     * gives an empty string.
     */
    private String formatWeekDay(int weekDay) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((weekDay & (1 << i)) != 0) {
                sb.append(getString(WEEK_NAMES[i])).append(' ');
            }
        }
        return sb.toString().trim();
    }

    private void showItems() {
        // All rows are rebuilt from scratch so every row's position matches the freshly counted
        // list.
        llItems.removeAllViews();
        int count = getItemCount();
        tvEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < count; i++) {
            final int position = i;
            SettingItemView item = (SettingItemView) mInflater.inflate(R.layout.item_week_time, llItems, false);
            String time = formatTime(getItemStartTime(i));
            if (hasEndTime()) {
                time = time + " - " + formatTime(getItemEndTime(i));
            }
            item.setTitle(time);
            item.setSummary(formatWeekDay(getItemWeekDay(i)));
            item.setSwitchSelected(isItemEnabled(i));
            item.setItemOnClicListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditDialog(position);
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(position);
                    return true;
                }
            });
            item.getRightLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch flips only the enable and resends the stored days and times as a
                    // change (type 1).
                    send(buildRequest(1, position, !isItemEnabled(position), getItemWeekDay(position),
                            getItemStartTime(position), getItemEndTime(position)));
                }
            });
            llItems.addView(item);
        }
    }

    private void send(SmartWatch.Protocols protocol) {
        MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    /**
     * position -1 adds a new item (switched on), otherwise the item at position is changed.
     */
    private void showEditDialog(final int position) {
        View view = mInflater.inflate(R.layout.dialog_week_time, null);
        final TimePicker tpStart = (TimePicker) view.findViewById(R.id.tp_start);
        final TimePicker tpEnd = (TimePicker) view.findViewById(R.id.tp_end);
        tpStart.setIs24HourView(true);
        tpEnd.setIs24HourView(true);
        // The end picker is only hidden, and its value is still sent; subclasses without an end
        // time ignore it.
        view.findViewById(R.id.ll_end_time).setVisibility(hasEndTime() ? View.VISIBLE : View.GONE);
        LinearLayout llWeek = (LinearLayout) view.findViewById(R.id.ll_week);
        final CheckBox[] days = new CheckBox[7];
        // A new entry starts with no day checked.
        int weekDay = position < 0 ? 0 : getItemWeekDay(position);
        for (int i = 0; i < 7; i++) {
            days[i] = new CheckBox(this);
            days[i].setText(WEEK_NAMES[i]);
            days[i].setChecked((weekDay & (1 << i)) != 0);
            llWeek.addView(days[i]);
        }
        // For a new entry the pickers keep the TimePicker default, which is the current time.
        if (position >= 0) {
            setPickerTime(tpStart, getItemStartTime(position));
            setPickerTime(tpEnd, getItemEndTime(position));
        }
        CommonDialog dialog = new CommonDialog(mBaseActivity);
        dialog.setTitle(getTitleRes());
        dialog.setContent(view);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int newWeekDay = 0;
                for (int i = 0; i < 7; i++) {
                    if (days[i].isChecked()) {
                        // Each checked box sets its own bit, so Monday and Friday give 2 | 32 =
                        // 34.
                        newWeekDay |= 1 << i;
                    }
                }
                // New entries are sent switched on; an edit keeps the entry's current switch.
                boolean enable = position < 0 || isItemEnabled(position);
                // Position -1 sends an add (type 0); any other position sends a change (type 1) at
                // that position.
                send(buildRequest(position < 0 ? 0 : 1, position, enable, newWeekDay,
                        getPickerTime(tpStart), getPickerTime(tpEnd)));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    private static void setPickerTime(TimePicker picker, int time) {
        picker.setCurrentHour(time / 100);
        picker.setCurrentMinute(time % 100);
    }

    private static int getPickerTime(TimePicker picker) {
        return picker.getCurrentHour() * 100 + picker.getCurrentMinute();
    }

    private void showDeleteDialog(final int position) {
        CommonDialog dialog = new CommonDialog(mBaseActivity);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(R.string.really_delete);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A delete needs only the position, so the other values are zeros.
                send(buildRequest(2, position, false, 0, 0, 0));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    @Override
    public void onEventMainThread(Object event) {
        // Null means the event is not this list's reply, so the wait dialog stays up.
        Boolean succeed = replySucceed(event);
        if (succeed != null) {
            hideWaitDialog();
            if (succeed) {
                showItems();
            } else {
                // On failure the rows stay as last drawn.
                ToastUtils.showShortToast(mBaseActivity, R.string.text_failed);
            }
        }
    }
}
