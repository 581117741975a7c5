/*
 * Maps seek bar progress to a fence radius and redraws the zone circle through Paint when the
 * radius changes.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.widget.SeekBar;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    SetSafeZoneActivity zoneActivity;

    SeekBarListener(SetSafeZoneActivity activity){
        zoneActivity = activity;
     }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Steps of 50 starting at 300: progress 0 gives 300 and progress 4 gives 500. Paint runs
        // only when a circle exists.
        int value = (progress + 6) * 50;
        if (value != zoneActivity.radius && zoneActivity.mCircle != null) {
            zoneActivity.Paint(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
