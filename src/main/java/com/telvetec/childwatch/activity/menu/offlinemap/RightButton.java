/*
 * Confirm-button listener for an EditDialog: it dismisses the dialog first and then calls
 * startClearTimer on the offline-map activity.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.view.View;

import com.telvetec.childwatch.view.dialog.EditDialog;

/**
 * @description 对话框确认按钮点击事件监听
 */
public class RightButton implements View.OnClickListener
{
    OfflineMapActivity offlineMapActivity;
    EditDialog dialog;

    RightButton(OfflineMapActivity offlineMapActivity, EditDialog dialog) {
        this.offlineMapActivity = offlineMapActivity;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        offlineMapActivity.startClearTimer();
    }
}
