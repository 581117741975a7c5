package com.telvetec.childwatch.activity.menu.offlinemap;

import android.view.View;

import com.telvetec.childwatch.view.dialog.EditDialog;

/**
 * @description 更新地图的点击监听: a city with a newer map is downloaded again
 */
public class viewUpdate implements View.OnClickListener {
    OfflineMapActivity activity;
    EditDialog dialog;
    cityBean city;

    viewUpdate(OfflineMapActivity activity, EditDialog dialog, cityBean city) {
        this.activity = activity;
        this.dialog = dialog;
        this.city = city;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.downMap(city);
    }
}
