/*
 * Posts a SwitchSIMEvent on the default EventBus and logs it for every broadcast it receives,
 * without reading the intent.
 */
package com.telvetec.childwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvetec.childwatch.eventbus.SwitchSIMEvent;
import com.telvetec.childwatch.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class SimStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        /**
         * SIM卡状态发生改变时通知切换
         */
        LogUtils.i("SIM_STATE_CHANGED");
        EventBus.getDefault().post(new SwitchSIMEvent());
    }
}
