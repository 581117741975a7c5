/*
 * Sends every click on its view to the tool bar's listener as playHistoryTrack(15); that listener
 * is not null-checked, so it must be set before any click.
 */
package com.telvetec.childwatch.view.listener;

import android.view.View;

import com.telvetec.childwatch.view.widget.TimeHelperToolsBar;

public class TimeHelperListener implements View.OnClickListener {

    TimeHelperToolsBar mToolsBar;

    public TimeHelperListener(TimeHelperToolsBar toolBar) {
        mToolsBar = toolBar;
    }

    @Override
    public void onClick(View v) {

        mToolsBar.mITimeHelperToolsBarListener.playHistoryTrack(15);

    }
}
