/*
 * Supplies WeekTimeListActivity with the stored alarms and builds alarm requests for it. An alarm
 * has one time and no end time. The list is read again from LitePal whenever the base asks for the
 * count, which it does first on every redraw; the row getters read that copy.
 */
package com.telvetec.childwatch.activity.menu;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.AlarmEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;

import java.util.List;

/**
 * The watch's alarms (type 6): each rings at its time on its days.
 */
public class AlarmSetActivity extends WeekTimeListActivity {

    private List<Alarm> alarms;

    /**
     * Loads the list on demand in case a getter runs before getItemCount has filled it.
     */
    private List<Alarm> alarms() {
        if (alarms == null) {
            alarms = LitePalHelper.findAlarms();
        }
        return alarms;
    }

    @Override
    protected int getTitleRes() {
        return R.string.alarm_title;
    }

    @Override
    protected boolean hasEndTime() {
        return false;
    }

    @Override
    protected int getItemCount() {
        // Reloaded here because showItems asks for the count first after each successful reply, so
        // the rows match what the store now holds.
        alarms = LitePalHelper.findAlarms();
        return alarms.size();
    }

    @Override
    protected boolean isItemEnabled(int position) {
        return alarms().get(position).isEnable();
    }

    @Override
    protected int getItemWeekDay(int position) {
        return alarms().get(position).getWeekDay();
    }

    @Override
    protected int getItemStartTime(int position) {
        return alarms().get(position).getTime();
    }

    @Override
    protected int getItemEndTime(int position) {
        // Returns the alarm time again because hasEndTime is false: the end is never shown, and
        // buildRequest ignores the end picker.
        return alarms().get(position).getTime();
    }

    @Override
    protected SmartWatch.Protocols buildRequest(int type, int position, boolean enable, int weekDay, int startTime, int endTime) {
        SmartWatch.Alarm alarm = null;
        if (type != 2) {
            // A changed alarm keeps its stored bell and a new one gets bell 0; a delete (type 2)
            // sends no alarm body, only the position.
            int bell = type == 1 ? alarms().get(position).getBell() : 0;
            alarm = SmartWatch.Alarm.newBuilder().setEnable(enable).setWeekDay(weekDay)
                    .setTime(startTime).setBell(bell).build();
        }
        return ProtocolHelper.initAlarm(type, position, alarm);
    }

    @Override
    protected Boolean replySucceed(Object event) {
        return event instanceof AlarmEvent ? ((AlarmEvent) event).isSucceed() : null;
    }
}
