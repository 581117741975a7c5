/*
 * Turns phone call-state changes into EventBus events. Idle posts PlayEvent, while ringing or
 * off-hook posts PauseEvent, so subscribers can pause during a call and resume after it. listen
 * registers a fresh instance with TelephonyManager for call-state changes only.
 */
package com.telvetec.childwatch.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telvetec.childwatch.eventbus.PauseEvent;
import com.telvetec.childwatch.eventbus.PlayEvent;
import com.telvetec.childwatch.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class MyPhoneStateListener extends PhoneStateListener {


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // States other than these three post nothing.
        switch (state) {
            //手机无任何状态时：如果没有任何电话，挂断
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtils.i("MyPhoneStateListener.CALL_STATE_IDLE");
                EventBus.getDefault().post(new PlayEvent());
                break;
            //来电响铃时
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtils.i("MyPhoneStateListener.CALL_STATE_RINGING");
                EventBus.getDefault().post(new PauseEvent());
                break;
            //来电接通时,或者去电，去电接通  但是没法区分 拨出和通话
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtils.i("MyPhoneStateListener.CALL_STATE_OFFHOOK");
                EventBus.getDefault().post(new PauseEvent());
                break;
        }
    }

    /**
     * Each call creates and registers a new listener instance.
     */
    public static void listen(Context mContext) {
        TelephonyManager tpm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        tpm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

}
