/*
 * Shows and edits the watch's single timed power-on and power-off setting held in LitePal. Tapping
 * a row opens a 24-hour time picker, and the switch area toggles that side. Each change sends both
 * enables and both times, taking the untouched side from powerSwitch. The rows are redrawn from
 * storage only when a PowerSwitchEvent reports success, so they show what the store holds, not
 * what was sent.
 */
package com.telvetec.childwatch.activity.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.PowerSwitchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.PowerSwitch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.SettingItemView;
import com.telvetec.childwatch.view.dialog.CommonDialog;

/**
 * The watch's timed power on and off (type 11): a row for each with its time and switch; every
 * change sends both whole. Equal on and off times are refused, since the request would then carry
 * no schedule.
 */
public class PowerSwitchActivity extends ScrollerBaseUIActivity {

    private SettingItemView itemOpen;
    private SettingItemView itemClose;
    /**
     * The last loaded setting. After showPowerSwitch it is never null, and every request is built
     * from it.
     */
    private PowerSwitch powerSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(R.string.power_switch_title);
        backListener();
        View view = mInflater.inflate(R.layout.activity_power_switch, null);
        addMainView(view);
        itemOpen = (SettingItemView) view.findViewById(R.id.item_power_open);
        itemClose = (SettingItemView) view.findViewById(R.id.item_power_close);
        itemOpen.setItemOnClicListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(true);
            }
        });
        itemClose.setItemOnClicListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(false);
            }
        });
        // The switch flips only the on-enable; the other enable and both times are resent
        // unchanged.
        itemOpen.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(!powerSwitch.isOpenEnable(), powerSwitch.isCloseEnable(),
                        powerSwitch.getOpenTime(), powerSwitch.getCloseTime());
            }
        });
        itemClose.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(powerSwitch.isOpenEnable(), !powerSwitch.isCloseEnable(),
                        powerSwitch.getOpenTime(), powerSwitch.getCloseTime());
            }
        });
        showPowerSwitch();
    }

    private void showPowerSwitch() {
        powerSwitch = LitePalHelper.getPowerSwitch();
        // With nothing stored, a default PowerSwitch is shown, and its values become the base of
        // the first request.
        if (powerSwitch == null) {
            powerSwitch = new PowerSwitch();
        }
        itemOpen.setContent(WeekTimeListActivity.formatTime(powerSwitch.getOpenTime()));
        itemOpen.setSwitchSelected(powerSwitch.isOpenEnable());
        itemClose.setContent(WeekTimeListActivity.formatTime(powerSwitch.getCloseTime()));
        itemClose.setSwitchSelected(powerSwitch.isCloseEnable());
    }

    private void send(boolean openEnable, boolean closeEnable, int openTime, int closeTime) {
        // Equal times are refused before anything is sent, for example on 07:00 and off 07:00.
        // This also applies to a switch toggle.
        if (openTime == closeTime) {
            ToastUtils.showShortToast(mBaseActivity, R.string.power_switch_same_time);
            return;
        }
        MobileClient.send(ProtocolHelper.initPowerSwitch(openEnable, closeEnable, openTime, closeTime),
                mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    private void showTimeDialog(final boolean isOpen) {
        final TimePicker picker = new TimePicker(this);
        picker.setIs24HourView(true);
        int time = isOpen ? powerSwitch.getOpenTime() : powerSwitch.getCloseTime();
        // The stored hhmm value is split, so 730 gives hour 7 and minute 30.
        picker.setCurrentHour(time / 100);
        picker.setCurrentMinute(time % 100);
        CommonDialog dialog = new CommonDialog(mBaseActivity);
        dialog.setTitle(isOpen ? R.string.power_switch_open : R.string.power_switch_close);
        dialog.setContent(picker);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker is folded back the same way, so 22:05 becomes 2205.
                int newTime = picker.getCurrentHour() * 100 + picker.getCurrentMinute();
                if (isOpen) {
                    // Choosing a new time also switches that side on; the other side keeps its
                    // stored enable and time.
                    send(true, powerSwitch.isCloseEnable(), newTime, powerSwitch.getCloseTime());
                } else {
                    send(powerSwitch.isOpenEnable(), true, powerSwitch.getOpenTime(), newTime);
                }
                // The dialog closes even when send refused equal times.
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    @Override
    public void onEventMainThread(Object event) {
        // Other events are ignored, and the wait dialog stays until this reply arrives.
        if (event instanceof PowerSwitchEvent) {
            hideWaitDialog();
            if (((PowerSwitchEvent) event).isSucceed()) {
                showPowerSwitch();
            } else {
                ToastUtils.showShortToast(mBaseActivity, R.string.text_failed);
            }
        }
    }
}
