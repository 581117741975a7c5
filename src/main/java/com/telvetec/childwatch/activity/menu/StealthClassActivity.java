/*
 * Supplies WeekTimeListActivity with the stored class-time locks and builds lock requests for it.
 * Each lock has a start and an end time. The list is read again from LitePal whenever the base
 * asks for the count, which it does first on every redraw, and the row getters read that copy.
 */
package com.telvetec.childwatch.activity.menu;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.LockEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;

import java.util.List;

/**
 * Class-time locks (上课隐身, type 7): the watch is locked from the start to the end time on its
 * days.
 */
public class StealthClassActivity extends WeekTimeListActivity {

    private List<Lock> locks;

    /**
     * Loads the list on demand in case a getter runs before getItemCount has filled it.
     */
    private List<Lock> locks() {
        if (locks == null) {
            locks = LitePalHelper.findLocks();
        }
        return locks;
    }

    @Override
    protected int getTitleRes() {
        return R.string.stealth_class_title;
    }

    @Override
    protected boolean hasEndTime() {
        return true;
    }

    @Override
    protected int getItemCount() {
        // Reloaded on each redraw so positions match the store after the service's reply.
        locks = LitePalHelper.findLocks();
        return locks.size();
    }

    @Override
    protected boolean isItemEnabled(int position) {
        return locks().get(position).isEnable();
    }

    @Override
    protected int getItemWeekDay(int position) {
        return locks().get(position).getWeekDay();
    }

    @Override
    protected int getItemStartTime(int position) {
        return locks().get(position).getStartTime();
    }

    @Override
    protected int getItemEndTime(int position) {
        return locks().get(position).getEndTime();
    }

    @Override
    protected SmartWatch.Protocols buildRequest(int type, int position, boolean enable, int weekDay, int startTime, int endTime) {
        SmartWatch.Lock lock = null;
        // A delete (type 2) sends no lock body; the position alone names the entry.
        if (type != 2) {
            lock = SmartWatch.Lock.newBuilder().setEnable(enable).setWeekDay(weekDay)
                    .setStartTime(startTime).setEndTime(endTime).build();
        }
        return ProtocolHelper.initLock(type, position, lock);
    }

    @Override
    protected Boolean replySucceed(Object event) {
        return event instanceof LockEvent ? ((LockEvent) event).isSucceed() : null;
    }
}
