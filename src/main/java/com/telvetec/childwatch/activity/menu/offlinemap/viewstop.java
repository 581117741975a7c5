/*
 * Pause-dialog listener: it dismisses the dialog and, unless the city's status is -4, stops the
 * download. After 500 ms it sets the bean to status -2 with the paused info text and refreshes the
 * views.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.view.dialog.EditDialog;

/**
 * @description 暂停下载的点击监听
 */
public class viewstop implements View.OnClickListener
{
    OfflineMapActivity activity;
    EditDialog dialog;
    cityBean city;

    viewstop(OfflineMapActivity activity, EditDialog dialog, cityBean city) {
        this.activity = activity;
        this.dialog = dialog;
        this.city = city;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        if (city.status != -4) {
            activity.stopDown();

            activity.mHandler.postDelayed(new PauseStatusRunnable(this), 500);
        }
    }

    class PauseStatusRunnable implements Runnable {
        viewstop parent;

        PauseStatusRunnable(viewstop parent) {
            this.parent = parent;
        }

        @Override
        public void run() {

            // The delayed task can run after the activity has begun finishing, so it returns
            // without touching the bean or the views.
            if (parent.activity.isFinishing()) {
                return;
            }
            parent.city.status = -2;
            parent.city.downloadInfo = parent.activity.mContext.getString(R.string.offline_map_city_info_paused);
            parent.activity.refreshViews();
        }
    }
}
