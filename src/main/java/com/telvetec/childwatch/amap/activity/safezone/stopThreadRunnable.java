/*
 * Sleeps sixty seconds on whatever thread runs it, then calls interruptThread on the activity; if
 * the sleep is interrupted, that call is skipped.
 */
package com.telvetec.childwatch.amap.activity.safezone;

public class stopThreadRunnable implements Runnable{
    SetSafeZoneActivity mSetSafeZoneActivity;
    stopThreadRunnable(SetSafeZoneActivity setSafeZoneActivity){
        mSetSafeZoneActivity = setSafeZoneActivity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(60000);
            mSetSafeZoneActivity.interruptThread();
        } catch (InterruptedException e) {

        }

    }
}
