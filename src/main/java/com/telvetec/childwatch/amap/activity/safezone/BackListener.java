/*
 * Calls goBack on the given safe-zone activity for any click, without checking which view was
 * clicked.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.view.View;

public class BackListener implements android.view.View.OnClickListener
{
    SetSafeZoneActivity safeActivity;

    BackListener(SetSafeZoneActivity setsafezoneactivity)
    {
        safeActivity = setsafezoneactivity;
    }

    public void onClick(View view)
    {
        safeActivity.goBack();
    }
}
