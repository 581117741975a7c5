/*
 * Click listener that first dismisses its dialog and then asks the offline-map screen to delete
 * its city's map, passing the city name and code.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.view.View;

import com.telvetec.childwatch.view.dialog.EditDialog;

/**
 * @description 删除地图的点击监听
 */
public class viewDelete implements View.OnClickListener {
    OfflineMapActivity activity;
    EditDialog dialog;
    cityBean city;

    viewDelete(OfflineMapActivity activity, EditDialog dialog, cityBean city) {
        this.activity = activity;
        this.dialog = dialog;
        this.city = city;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.deleteCity(city.cName, city.code);
    }
}
