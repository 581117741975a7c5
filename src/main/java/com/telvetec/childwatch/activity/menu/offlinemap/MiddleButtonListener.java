/*
 * Click listener that only dismisses the edit dialog it was built with.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.view.View;

import com.telvetec.childwatch.view.dialog.EditDialog;

/**
 * @description 对话框取消按钮点击事件监听
 */
public class MiddleButtonListener implements View.OnClickListener {
    EditDialog dialog;

    MiddleButtonListener(OfflineMapActivity offlineMapActivity, EditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
