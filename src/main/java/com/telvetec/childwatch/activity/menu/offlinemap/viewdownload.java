/*
 * Handles a click on a dialog's confirm button: it closes the EditDialog it was given, then asks
 * OfflineMapActivity to download the city's map.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.view.View;

import com.telvetec.childwatch.view.dialog.EditDialog;

/**
 * @description 开始(继续)下载的点击监听
 */
public class viewdownload implements View.OnClickListener {
    OfflineMapActivity activity;
    EditDialog dialog;
    cityBean city;

    viewdownload(OfflineMapActivity activity, EditDialog dialog, cityBean city) {
        this.activity = activity;
        this.dialog = dialog;
        this.city = city;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before downMap runs, so it is already gone when the download
        // starts.
        dialog.dismiss();
        activity.downMap(city);
    }
}
