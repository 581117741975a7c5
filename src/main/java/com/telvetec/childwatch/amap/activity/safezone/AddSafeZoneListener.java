/*
 * Forwards any click to SetSafeZoneActivity.addSafeZone, whatever view it is set on.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.view.View;

public class AddSafeZoneListener implements android.view.View.OnClickListener
{
    private SetSafeZoneActivity setSafeZoneActivity;

    public AddSafeZoneListener(SetSafeZoneActivity setsafezoneactivity)
    {
        setSafeZoneActivity = setsafezoneactivity;
    }

    public void onClick(View view)
    {
        setSafeZoneActivity.addSafeZone();
    }
}
